/*
 * Builds the item-picker view of the buy dialog and reports the user's choice through
 * OnSelectListener. createView inflates the layout, wires its buttons to this object's onClick,
 * sizes the list and attaches a PaymentItemAdapter. A data-set observer on that adapter keeps the
 * confirm button's enabled state in step with the single selected id. onClick sends the adapter's
 * selection on confirm, null on cancel and createView's preset id on the not-update button, and
 * opens the tagged URL for the title and download views. createView must run before a confirm
 * click, since that click reads the adapter.
 */
package com.baidu.shucheng91.payment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.ui.common.ListDataAdapter;
import com.baidu.shucheng.ui.common.ViewHolder;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.CheckBuyResultMessage;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.Utils;

import java.util.List;

public class BuyItemView implements View.OnClickListener {

    private Context context;
    private ListView itemList;
    private Button confirmButton;
    private PaymentItemAdapter adapter;
    private Button cancelButton;
    private Button downloadButton;
    private TextView titleView;
    private OnSelectListener listener;
    /**
     * The id passed to createView: it is the adapter's initial selection and the value the
     * not-update button sends back.
     */
    private String pendingToken;

    public interface OnSelectListener {
        public void onSelect(String str);
    }

    public BuyItemView(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Clicks are throttled through Utils.isClickAllowed(500); a rejected click does nothing.
        if (Utils.isClickAllowed(500)) {
            switch (v.getId()) {
                case R.id.confirmButton:
                    if (listener != null) {
                        String id = adapter.getSelectedId();
                        // An empty selection shows a hint toast instead of calling the listener.
                        if (TextUtils.isEmpty(id)) {
                            ToastUtil.showShort(context.getString(R.string.online_batchbuy_item_selected));
                            return;
                        } else {
                            listener.onSelect(id);
                            return;
                        }
                    }
                    return;
                case R.id.titleTextView:
                case R.id.downloadButton:
                    // The title and download views carry their URL as a tag set in createView; a
                    // tag that is not a String is ignored.
                    Object url = v.getTag();
                    if (context != null && url instanceof String) {
                        ModuleRouter.openUrl(context, (String) url);
                    }
                    return;
                case R.id.cancelButton:
                    if (listener != null) {
                        listener.onSelect(null);
                        return;
                    }
                    return;
                case R.id.notUpdateButton:
                    if (listener != null) {
                        // Sends the id given to createView, not the current adapter selection.
                        listener.onSelect(pendingToken);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    public View createView(ViewGroup container, CheckBuyResultMessage.BuyDialogInfo dialogInfo, String selectedId) {
        pendingToken = selectedId;
        View container2 = LayoutInflater.from(context).inflate(R.layout.view_buy_items, container, false);
        Resources resources = context.getResources();
        int itemHeight = (int) resources.getDimension(R.dimen.account_buy_item_height);
        titleView = (TextView) container2.findViewById(R.id.titleTextView);
        titleView.setTag(dialogInfo.getTitleUrl());
        titleView.setOnClickListener(this);
        downloadButton = (Button) container2.findViewById(R.id.downloadButton);
        downloadButton.setTag(dialogInfo.getDownloadUrl());
        downloadButton.setOnClickListener(this);
        cancelButton = (Button) container2.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        confirmButton = (Button) container2.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(this);
        // Confirm starts enabled only when a preset id is non-empty; after that the adapter
        // observer controls it.
        confirmButton.setEnabled(!TextUtils.isEmpty(selectedId));
        container2.findViewById(R.id.notUpdateButton).setOnClickListener(this);
        List<CheckBuyResultMessage.BuyItem> items = dialogInfo.getItems();
        itemList = (ListView) container2.findViewById(R.id.itemsList);
        // Checks only the requested orientation.
        boolean isLandscape = (context instanceof Activity) && ((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        FrameLayout itemListLayout = (FrameLayout) container2.findViewById(R.id.itemListLayout);
        // With no items the placeholder replaces the list, and the confirm button loses its click
        // listener, so nothing can be confirmed.
        if (items == null || items.isEmpty()) {
            View emptyPlaceHolder = container2.findViewById(R.id.emptyPlaceHolder);
            if (isLandscape) {
                // Weight 1 lets the list area take the remaining space.
                emptyPlaceHolder.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                itemListLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            }
            itemList.setVisibility(View.GONE);
            emptyPlaceHolder.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(null);
            confirmButton.setEnabled(false);
        } else {
            itemList.setFadingEdgeLength(0);
            if (isLandscape) {
                itemListLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            } else if (itemList.getLayoutParams() != null) {
                // Portrait height is capped at three rows; for example, 5 items give 3 ×
                // itemHeight and 2 items give 2 × itemHeight.
                itemList.getLayoutParams().height = itemHeight * Math.min(3, items.size());
            }
        }
        adapter = new PaymentItemAdapter(context, dialogInfo.getItems());
        adapter.setSelectedId(pendingToken);
        // Each tap calls notifyDataSetChanged, so this keeps confirm enabled exactly while some id
        // is selected.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (!(confirmButton == null || adapter == null)) {
                    boolean z;
                    Button button = confirmButton;
                    if (TextUtils.isEmpty(adapter.getSelectedId())) {
                        z = false;
                    } else {
                        z = true;
                    }
                    button.setEnabled(z);
                }
            }
        });
        itemList.setAdapter(adapter);
        return container2;
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Single-choice adapter: it holds one selected id, and each row's check mark is drawn from
     * that id.
     */
    public static class PaymentItemAdapter extends ListDataAdapter<CheckBuyResultMessage.BuyItem> {
        private String selectedId = null;
        /**
         * Tapping toggles the row's check; selecting stores the row's tagged id and deselecting
         * clears it. The redraw then unchecks the other rows; for example, with A selected,
         * tapping B leaves only B checked.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View imageView = view.findViewById(R.id.check);
                boolean isSeleced = !imageView.isSelected();
                imageView.setSelected(isSeleced);
                if (isSeleced) {
                    Object selectedId = view.getTag(R.id.CheckState);
                    if (selectedId instanceof String) {
                        PaymentItemAdapter.this.selectedId = (String) selectedId;
                    }
                } else {
                    PaymentItemAdapter.this.selectedId = null;
                }
                PaymentItemAdapter.this.notifyDataSetChanged();
            }
        };

        public PaymentItemAdapter(Context context, List<CheckBuyResultMessage.BuyItem> list) {
            super(context, list);
        }

        public String getSelectedId() {
            return this.selectedId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = ViewHolder.get(this.context, convertView, parent, R.layout.view_buy_chapter_list_item, position);
            TextView titleView = (TextView) holder.getView(R.id.title);
            TextView priceTextView = (TextView) holder.getView(R.id.coinCount);
            TextView textView = (TextView) holder.getView(R.id.word_count);
            TextView memo = (TextView) holder.getView(R.id.memo);
            ImageView checkView = (ImageView) holder.getView(R.id.check);
            CheckBuyResultMessage.BuyItem item = getItem(position);
            titleView.setText(item.getTitle());
            priceTextView.setText(item.getCoinCount());
            textView.setText(item.getWordCount());
            memo.setText(item.getMemo());
            // The check state is recomputed from selectedId on every bind, so a recycled row never
            // keeps a stale check.
            checkView.setSelected(TextUtils.equals(this.selectedId, item.getId()));
            View view = holder.getConvertView();
            // The click listener reads this id back when the row is tapped.
            view.setTag(R.id.CheckState, item.getId());
            view.setOnClickListener(this.itemClickListener);
            return view;
        }

        public void setSelectedId(String selectedId) {
            this.selectedId = selectedId;
        }
    }
}
