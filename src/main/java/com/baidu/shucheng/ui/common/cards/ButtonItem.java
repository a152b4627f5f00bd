/*
 * Describes a single-span card that inflates R.layout.layout_no_data and binds through
 * ButtonViewHolder, with its count capped by the static maxItems. ButtonItemData carries the icon,
 * texts and click listener, and only the listener has a setter.
 */
package com.baidu.shucheng.ui.common.cards;

import android.view.View;

import com.baidu.shucheng91.R;

public class ButtonItem extends BaseItem<ButtonItem.ButtonItemData> {

    /**
     * Static and mutable, so one change alters the cap that getMaxItems reports for every
     * ButtonItem.
     */
    public static int maxItems = 1024;

    static {
        new ButtonItemData();
    }

    public static class ButtonItemData {
        private int iconRes;

        private String buttonText;

        private String title;

        private String subtitle;
        private View.OnClickListener clickListener;

        public String getButtonText() {
            return buttonText;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

    public ButtonItem(ButtonItemData data) {
        super(data);
    }

    @Override
    public BaseItemViewHolder createViewHolder(View view) {
        return new ButtonViewHolder(view);
    }

    @Override
    public int getMaxItems() {
        return maxItems;
    }

    @Override
    public int getLayoutRes() {
        // The same no-data layout ViewStateController expects, so ButtonViewHolder finds
        // loading_view, retry and the no_data views in it.
        return R.layout.layout_no_data;
    }

    @Override
    public int getSpanCount() {
        return 1;
    }
}
