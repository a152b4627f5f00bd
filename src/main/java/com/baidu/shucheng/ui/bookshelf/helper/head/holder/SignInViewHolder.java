/*
 * Binds the sign-in header card to one of three looks based on the current account. Logged-out
 * users get bindNotSignedInState. A drawStatus of 1 gets bindDrawableState, and any other
 * signed-in state gets bindDrawnState. A click navigates using the button's current label, so the
 * label chosen at bind time decides where the tap leads.
 */
package com.baidu.shucheng.ui.bookshelf.helper.head.holder;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.bookshelf.BookshelfStat;
import com.baidu.shucheng.ui.bookshelf.importmenu.ShelfNavigator;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.util.Utils;

public class SignInViewHolder extends BaseItemViewHolder {

    /**
     * Converted from dp to pixels once, when the class loads.
     */
    private static final int paddingEnd = Utils.dipToPx(7f);
    private static final int paddingStart = Utils.dipToPx(11f);
    private static final int paddingSmall = Utils.dipToPx(5f);
    private static final int drawablePadding = Utils.dipToPx(3f);

    private final TextView titleView;
    private final TextView subtitleView;
    private final Button actionButton;


    public SignInViewHolder(View view) {
        super(view);
        titleView = view.findViewById(2131299571);
        subtitleView = view.findViewById(2131299572);
        actionButton = view.findViewById(2131299570);
    }

    private boolean isDrawn() {
        // Reads user info without a null check; it is only safe to call after isNotSignedIn has
        // returned false, as bindItem does.
        return AccountManager.getInstance().getUserInfo().getDrawStatus() == 1;
    }

    private boolean isNotSignedIn() {
        return AccountManager.getInstance().getUserInfo() == null || !AccountManager.getInstance().getUserInfo().isSignIn();
    }

    private void bindDrawableState() {
        titleView.setText(2131625035);
        subtitleView.setText(2131625034);
        actionButton.setText(2131625036);
        // Each bind method resets text, padding, drawable padding and icon, so a recycled holder
        // keeps nothing from its previous state.
        actionButton.setPadding(paddingSmall, 0, paddingEnd, 0);
        actionButton.setCompoundDrawablePadding(0);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(2131231253, 0, 0, 0);
    }

    private void bindNotSignedInState() {
        titleView.setText(2131625602);
        subtitleView.setText(2131625603);
        actionButton.setText(2131624379);
        actionButton.setPadding(paddingSmall, 0, paddingEnd, 0);
        actionButton.setCompoundDrawablePadding(0);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(2131231295, 0, 0, 0);
    }

    private void bindDrawnState() {
        titleView.setText(2131625617);
        subtitleView.setText(2131625618);
        actionButton.setText(2131625586);
        // This state puts the icon on the right, with a wider start padding and a 3 dp gap instead
        // of a left icon with no gap.
        actionButton.setPadding(paddingStart, 0, paddingEnd, 0);
        actionButton.setCompoundDrawablePadding(drawablePadding);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131231913, 0);
    }

    @Override
    public void bindItem(Object entry, int index) {
        itemView.setOnClickListener(this);
        if (isNotSignedIn()) {
            bindNotSignedInState();
        } else if (isDrawn()) {
            bindDrawableState();
        } else {
            bindDrawnState();
        }
    }

    @Override
    public void onRecycled() {
        // The exposure statistic is sent when the holder is recycled, not when it is bound.
        BookshelfStat.reportExposure("shelf_today_sign");
    }

    @Override
    public void onClick(View v) {
        // Taps within the 200 ms click interval are dropped.
        if (!Utils.checkClickInterval(200)) {
            return;
        }
        // The click statistic is sent only when the network is up, but navigation below happens
        // either way.
        if (NetworkUtils.isNetworkAvailable()) {
            BookshelfStat.reportClick("shelf_today_sign");
        }
        // Assumes the view sits in an Activity context; the label set by the bind methods is the
        // navigation key.
        ShelfNavigator.navigate((Activity) v.getContext(), (String) actionButton.getText());
    }
}
