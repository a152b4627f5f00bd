package com.baidu.shucheng91.bookread.cartoon.ui;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.MultiGroupBean;
import com.baidu.shucheng91.R;

/**
 * One panel of options of the comic download pop-up: a row per (label, option) pair, the option as
 * the row's tag. A tapped row becomes the picked one and is handed to the listener.
 */
public class PanelAdapter {

    /** Told which row was tapped (the row carries its option as tag). */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final LinearLayout view;
    private OnItemClickListener listener;
    private int selectedIndex;

    private PanelAdapter(Context context) {
        this.context = context;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
    }

    public static PanelAdapter create(Context context) {
        return new PanelAdapter(context);
    }

    public void setData(Pair<String, Object>[] data) {
        view.removeAllViews();
        for (int i = 0; data != null && i < data.length; i++) {
            TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.item_cartoon_download_group,
                    view, false);
            row.setText(data[i].first);
            row.setTag(data[i].second);
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(position);
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
            view.addView(row);
        }
        setSelectedIndex(selectedIndex);
    }

    public View getView() {
        return view;
    }

    /** Marks the row as the picked one. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < view.getChildCount(); i++) {
            view.getChildAt(i).setSelected(i == index);
        }
    }

    /**
     * Whether the picked option is the whole book, which is asked of the service from the first
     * chapter with its free chapters included; false for the free chapters' own option (the pop-up
     * downloads those itself).
     */
    public boolean hasFreeChapters() {
        View row = view.getChildAt(selectedIndex);
        Object option = row == null ? null : row.getTag();
        return option instanceof MultiGroupBean.GroupBean && ((MultiGroupBean.GroupBean) option).isAll();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
