package com.baidu.shucheng91.bookread.text.textpanel.reader;

import com.baidu.shucheng.reader.BookInformation;

/**
 * The page that asks the reader to bind a phone number before a chapter can be read.
 */
public class BindPhonePage {

    public interface OnBindPhoneListener {
        void onBindPhone();

        BookInformation getBookInformation();

        void onExit();

        void onProgressRequest();
    }
}
