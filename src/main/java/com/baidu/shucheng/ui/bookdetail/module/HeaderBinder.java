package com.baidu.shucheng.ui.bookdetail.module;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baidu.shucheng91.R;

/** Puts the detail header's top section (background, cover, name, author, price) into the header. */
public class HeaderBinder {

    private final Activity activity;

    public HeaderBinder(Activity activity) {
        this.activity = activity;
    }

    public void bind(ViewGroup header) {
        header.addView(LayoutInflater.from(activity).inflate(R.layout.book_detail_module_header, header, false), 0);
    }
}
