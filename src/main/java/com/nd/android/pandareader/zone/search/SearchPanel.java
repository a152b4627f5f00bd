package com.nd.android.pandareader.zone.search;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.zone.SearchActivity;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.panel.Panel;

/**
 * The older store's search bar, laid over the store: a word typed and sent opens the app's search
 * (zone.SearchActivity) on it. The screen's "keyword" extra fills the field.
 */
public class SearchPanel extends Panel {

    /** The style page of a search form: this prefix and the form's act number. */
    public static String urlPrefix = UrlBuilder.build("/api/style/page?id=search&act=");

    private EditText field;

    public SearchPanel(Activity activity, Bundle extras, ViewGroup parent) {
        super(activity, extras, parent);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.panel_search, null);
        field = (EditText) view.findViewById(R.id.search_panel_field);
        view.findViewById(R.id.search_panel_go).setOnClickListener(v -> {
            String keyword = field.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                SearchActivity.start(activity, keyword);
            }
        });
        refresh();
        return view;
    }

    @Override
    public void reset() {
        if (field != null) {
            field.setText("");
        }
    }

    @Override
    public void refresh() {
        if (field != null && TextUtils.isEmpty(field.getText())) {
            field.setText(extras.getString("keyword", ""));
        }
    }
}
