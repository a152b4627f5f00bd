/*
 * Binds the screen's font list to typeface_item rows. The screen hands it a copy of its fonts and
 * a visible count, and getCount shows the smaller of the two, so the list grows by raising the
 * count. Each row tags its name and action views with the font, so the shared click listeners set
 * once by the screen know which font was tapped. A fetched font shows whether it is the
 * AppSettings font; otherwise the action shows a buy price for an unpaid font, or download.
 */
package com.baidu.shucheng91.setting.Typeface;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.payment.PaymentTask;
import com.baidu.shucheng91.setting.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The font rows: the font's name (a tap uses the font), its state (in use or not, shown once the
 * font is in the fonts folder) and, for a font not fetched yet, a download button, or a buy button
 * with its price for a priced font not bought.
 */
class TypefaceAdapter extends BaseAdapter {

    private final TypefaceActivity activity;
    private final List<TypefaceEntity> data = new ArrayList<>();
    /**
     * How many rows may show; rows beyond data.size() are never shown.
     */
    private int itemCount;
    /**
     * Set while a fetch runs; the adapter only stores it for callers.
     */
    private boolean loading;
    private boolean showWifiButton;
    private View.OnClickListener fontClickListener;
    private View.OnClickListener downloadClickListener;
    private View.OnClickListener buyClickListener;

    TypefaceAdapter(TypefaceActivity activity) {
        this.activity = activity;
    }

    void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    void setData(List<TypefaceEntity> fonts) {
        // Passing the adapter's own list is skipped, since clearing it first would empty it before
        // the copy.
        if (fonts != data) {
            data.clear();
            if (fonts != null) {
                data.addAll(fonts);
            }
        }
    }

    void setFontClickListener(View.OnClickListener listener) {
        this.fontClickListener = listener;
    }

    void setDownloadClickListener(View.OnClickListener listener) {
        this.downloadClickListener = listener;
    }

    void setBuyClickListener(View.OnClickListener listener) {
        this.buyClickListener = listener;
    }

    void setShowWifiButton(boolean show) {
        this.showWifiButton = show;
    }

    boolean isLoading() {
        return loading;
    }

    void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public int getCount() {
        // For example, itemCount 20 with 13 fonts gives 13 rows, and itemCount 10 with 13 fonts
        // gives 10.
        return Math.min(itemCount, data.size());
    }

    @Override
    public TypefaceEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row may hold another font's state, so every view's visibility, text and
        // listener is set again below in both branches.
        View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.typeface_item, parent, false);
        TypefaceEntity font = getItem(position);
        TextView name = row.findViewById(R.id.typeface_name);
        TextView status = row.findViewById(R.id.font_status);
        TextView action = row.findViewById(R.id.typeface_action);
        name.setText(font.getName());
        name.setTag(font);
        name.setOnClickListener(fontClickListener);
        action.setTag(font);
        // Checked on each bind by looking for a .ttf or .otf file of that name in the fonts
        // folder.
        if (TypefaceHelper.isDownloaded(font.getName())) {
            action.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);
            // Compares names exactly; TextUtils.equals treats two nulls as equal.
            boolean inUse = TextUtils.equals(font.getName(), AppSettings.getTypefaceName());
            status.setSelected(inUse);
            status.setText(inUse ? R.string.typeface_in_use : R.string.typeface_use);
        } else {
            status.setVisibility(View.GONE);
            action.setVisibility(View.VISIBLE);
            // Any price state other than unpaid falls to the download button.
            if (font.getPriceState() == PaymentTask.PRICE_STATE_UNPAID) {
                action.setText(activity.getString(R.string.typeface_buy, font.getPrice()));
                action.setOnClickListener(buyClickListener);
            } else {
                action.setText(R.string.typeface_download);
                action.setOnClickListener(downloadClickListener);
            }
        }
        return row;
    }
}
