package com.baidu.shucheng91.setting.Typeface;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng91.R;

/** A tap on a font's row is a tap on its name. */
class TypefaceItemClickListener implements AdapterView.OnItemClickListener {

    private final TypefaceActivity activity;

    TypefaceItemClickListener(TypefaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        View name = view.findViewById(R.id.typeface_name);
        if (name != null) {
            activity.onFontSelected(name);
        }
    }
}
