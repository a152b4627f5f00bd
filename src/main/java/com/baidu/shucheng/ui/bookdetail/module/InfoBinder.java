package com.baidu.shucheng.ui.bookdetail.module;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baidu.shucheng91.R;

/** Puts the detail header's info section (description, recommendation, catalogue, similar books) at its end. */
public class InfoBinder {

    private final Activity activity;

    public InfoBinder(Activity activity) {
        this.activity = activity;
    }

    public void bind(ViewGroup header) {
        header.addView(LayoutInflater.from(activity).inflate(R.layout.book_detail_module_info, header, false));
    }
}
