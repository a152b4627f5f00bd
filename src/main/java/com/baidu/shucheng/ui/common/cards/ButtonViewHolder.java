/*
 * Shows ButtonItemData in the no-data layout, with its views found once in the constructor.
 * bindItem overwrites a view only when the matching value is set, so a recycled holder keeps the
 * icon, texts and listener of an earlier bind when the new data leaves them empty.
 */
package com.baidu.shucheng.ui.common.cards;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.shucheng91.R;

public class ButtonViewHolder extends BaseItemViewHolder<ButtonItem.ButtonItemData> {

    private final ProgressBar progressBar;
    private final Button actionButton;
    private final TextView titleView;
    private final View loadingContainer;
    private final TextView subtitleView;

    public ButtonViewHolder(View itemView) {
        super(itemView);
        loadingContainer = itemView.findViewById(R.id.loading_view);
        // Made visible once here; bindItem never changes it.
        loadingContainer.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) itemView.findViewById(R.id.no_data_progress);
        titleView = (TextView) itemView.findViewById(R.id.no_data_title);
        subtitleView = (TextView) itemView.findViewById(R.id.no_data_subtitle);
        actionButton = (Button) itemView.findViewById(R.id.retry);
    }

    @Override
    public void bindItem(ButtonItem.ButtonItemData data, int position) {
        // Null data leaves every view as it was.
        if (data == null) {
            return;
        }

        // An id of 0 or less keeps the layout's own progress drawable.
        if (data.getIconRes() > 0) {
            progressBar.setIndeterminateDrawable(itemView.getResources().getDrawable(data.getIconRes()));
        }

        if (!TextUtils.isEmpty(data.getButtonText())) {
            actionButton.setText(data.getButtonText());
        }

        if (!TextUtils.isEmpty(data.getTitle())) {
            titleView.setText(data.getTitle());
        }

        if (!TextUtils.isEmpty(data.getSubtitle())) {
            subtitleView.setText(data.getSubtitle());
        }

        // A null listener keeps whatever listener the button already had.
        if (data.getClickListener() != null) {
            actionButton.setOnClickListener(data.getClickListener());
        }
    }
}
