package com.baidu.shucheng91.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;

/**
 * The search page. Its search box shows the keyword it was started with, else the hint the
 * caller gives (the store's hint of the day).
 */
public class SearchActivity extends BaseActivity {

    public static final String EXTRA_KEYWORD = "keyword";
    public static final String EXTRA_HINT = "hint";

    public static void start(Context context, String keyword) {
        start(context, keyword, null);
    }

    public static void start(Context context, String keyword, String hint) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        intent.putExtra(EXTRA_HINT, hint);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        EditText input = (EditText) findViewById(R.id.search_input);
        String hint = getIntent().getStringExtra(EXTRA_HINT);
        if (!TextUtils.isEmpty(hint)) {
            input.setHint(hint);
        }
        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        if (!TextUtils.isEmpty(keyword)) {
            input.setText(keyword);
        }
    }
}
