package com.baidu.shucheng91.bookread.text.textpanel.reader;

/**
 * The page that asks the reader to bind a phone number before a chapter can be read.
 */
public class BindPhonePage {

    public interface OnBindPhoneListener {
        void onBindPhone();
    }
}
