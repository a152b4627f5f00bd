/*
 * Shows a support screen for one book with six tier items, the user's coin balance and the book's
 * ticket count, and sends the chosen support to the server. A tier whose value is 0 means voting
 * all the user's remaining monthly tickets through sendMonthTicket. Any other value is a coin
 * amount sent by submitSupport, or, when the balance is too low, a recharge page opened after a
 * login check. setRequester, setBookId and setTicketBean must be called before the view is
 * created, because onViewCreated reads the ticket data and submitting uses the requester. The
 * account listener registered in onCreate and removed in onDestroy keeps the balance and button
 * text current.
 */
package com.baidu.shucheng.ui.bookdetail.supportbook;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.netprotocol.SupportBookBean;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.shucheng.ui.account.AccountDataChangeListener;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.UserInfoChangeListener;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.util.Utils;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.net.url.LoginUrlBuilder;
import com.baidu.shucheng.net.url.ServerConfig;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.nd.android.pandareader.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportBookFragment extends BaseFragment implements View.OnClickListener {

    private TextView balanceView;
    private TextView rechargeView;
    private View[] ticketViews;
    private Button
            submitButton;
    private NetRequest requester;
    private String bookId;
    /**
     * Source of bookTicketCount and userTicketCount. Read once in loadTicketResources, so setting
     * it after the view exists has no effect on them.
     */
    private SupportBookBean.TicketBean ticketBean;
    private int bookTicketCount;
    private int[] ticketValues;
    private String[] ticketTitles;
    private int userTicketCount;
    /**
     * Set by updateSubmitButton and read by submitSupport to choose between sending coins and
     * opening recharge.
     */
    private boolean enoughCoins = true;

    private void submitSupport() {
        // For example, balance 500 and a selected tier of 1000 leave enoughCoins false, so this
        // tap opens the recharge page instead.
        if (enoughCoins) {
            final int coins = getSelectedTicketCount();
            // Zero coins is not sent here; that value is routed to sendMonthTicket by onClick.
            if (TextUtils.isEmpty(bookId) || coins == 0) {
                return;
            }
            requester.request(NetRequest.RequestType.ACT, 7001, LoginUrlBuilder.getRewardUrl(bookId, coins), ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
                @Override
                public void onPulled(int index, ApiResponse result, NetRequest.ResponseInfo responseInfo) {
                    if (result != null && result.getCode() == 0) {
                        Activity host = getHostActivity();
                        final String data = result.getData();
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                JSONObject json = new JSONObject(data);
                                String des = json.getString("toast_desc");
                                // getString and getInt throw JSONException when a key is missing.
                                // The catch then skips the rest of this block, but the balance
                                // deduction below still runs.
                                int bookTicket = json.getInt("is_ticket");
                                if (host != null) {
                                    // is_ticket 0 sets RESULT_OK for the caller. Any other value
                                    // only shows the server's toast text.
                                    if (bookTicket == 0) {
                                        host.setResult(Activity.RESULT_OK);
                                    } else {
                                        if (!TextUtils.isEmpty(des)) {
                                            ToastUtil.show(des);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        AccountManager manager = AccountManager.getInstance();
                        UserInfoBean bean = manager.getUserInfo();
                        if (bean != null) {
                            // Deducts the sent coins from the cached account locally and saves it,
                            // without waiting for a refresh from the server.
                            bean.setUserPandaCoin(bean.getUserPandaCoin() - coins);
                            manager.saveUserInfo();
                        }
                        if (host != null) {
                            host.finish();
                        }
                    } else {
                        ToastUtil.show(R.string.support_failed);
                    }
                }

                @Override
                public void onError(int index, int errorCode, NetRequest.ResponseInfo responseInfo) {
                    ToastUtil.show(R.string.support_failed);
                }
            }, true);
        } else {
            // Recharge opens through openUrlAfterLogin, which requires a logged-in account first.
            final String url = ServerConfig.getRechargeUrl(null);
            openUrlAfterLogin(url);

        }
    }

    private void refreshBalance() {
        showBalance(AccountManager.getInstance().getUserInfo());
    }

    private void bindClickListeners() {
        rechargeView.setOnClickListener(this);
    }

    /**
     * 根据余额和所选档位更新提交按钮的文字；选中的档位值为 0 时表示投月票
     */
    private void updateSubmitButton() {
        // Safe to call before initViews: it does nothing until the button exists.
        if (submitButton == null) {
            return;
        }
        // Worked case: balance 300 with tier 500 gives the recharge text and enoughCoins false.
        // Balance 800 with tier 500 gives the submit text. Tier 0 always ends with the
        // vote-tickets text, whatever the balance.
        final int selectedCount = getSelectedTicketCount();
        if (getUserCoin() < selectedCount) {
            enoughCoins = false;
            submitButton.setText(R.string.buy_recharge);
        } else {
            enoughCoins = true;
            submitButton.setText(R.string.support_submit);
        }
        if (selectedCount == 0) {
            submitButton.setText(R.string.support_vote_tickets);
        }
    }

    /**
     * 发送月票
     * <p>
     * 投当前书籍的月票最少需要有一张
     */
    private void sendMonthTicket() {
        // userTicketCount comes from ticketBean, so a missing ticket bean blocks this call as
        // well.
        if (TextUtils.isEmpty(bookId) || userTicketCount <= 0) {
            return;
        }
        // Sends all the user's remaining tickets at once rather than a chosen number.
        requester.request(NetRequest.RequestType.ACT, 7001, LoginUrlBuilder.getSendTicketUrl(bookId, userTicketCount), ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int index, ApiResponse result, NetRequest.ResponseInfo responseInfo) {
                if (result != null && result.getCode() == 0) {
                    ToastUtil.show(ApplicationInit.baseContext.getString(R.string.support_tickets_given, userTicketCount));
                    Activity host = getHostActivity();
                    if (host != null) {
                        host.finish();
                    }
                } else {
                    ToastUtil.show(R.string.support_tickets_failed);
                }
            }

            @Override
            public void onError(int index, int errorCode, NetRequest.ResponseInfo responseInfo) {
                ToastUtil.show(R.string.support_tickets_failed);
            }
        }, true);
    }

    private void openUrlAfterLogin(final String url) {
        com.baidu.shucheng.ui.account.AccountManager.getInstance().checkLogin(getHostActivity(), new com.baidu.shucheng.ui.account.AccountManager.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                // Request code 101 lets the host activity recognise the result returned from the
                // recharge page.
                CommWebViewActivity.openForResult(getHostActivity(), url, "", 101);
            }

            @Override
            public void onLoginFailed(boolean cancled) {
                // LoginActivity is started only when the host is a BaseActivity; otherwise a
                // failed or cancelled login does nothing.
                if (getHostActivity() instanceof BaseActivity) {
                    LoginActivity.start(getHostActivity());
                }
            }
        });
    }

    private int getUserCoin() {
        final UserInfoBean bean = AccountManager.getInstance().getUserInfo();
        // No cached account counts as zero coins, so any non-zero tier shows the recharge text.
        return bean != null ? bean.getUserPandaCoin() : 0;
    }

    /**
     * Returns the Integer tag of the last selected tier view. It also returns 0 when no view is
     * selected or the views are not created yet, and callers treat 0 as the monthly-ticket choice.
     */
    private int getSelectedTicketCount() {
        int count = 0;
        if (ticketViews != null && ticketViews.length != 0) {
            for (int i = 0; i < ticketViews.length; i++) {
                if (ticketViews[i].isSelected()) {
                    Object tag = ticketViews[i].getTag();
                    if (tag instanceof Integer) {
                        count = (int) tag;
                    }
                }
            }
        }
        return count;
    }

    private void loadTicketResources() {
        // Both arrays are indexed 0 to 5 in initTicketItems, so each must hold at least six
        // entries.
        ticketTitles = getHostActivity().getResources().getStringArray(R.array.support_tier_titles);
        ticketValues = getHostActivity().getResources().getIntArray(R.array.support_tier_values);

        // Without a ticket bean both counts stay 0, which hides the ticket count and blocks the
        // sixth tier.
        if (null != ticketBean) {
            bookTicketCount = ticketBean.getBookticket();
            userTicketCount = ticketBean.getUserticket();
        }
    }

    public static SupportBookFragment newInstance() {
        Bundle args = new Bundle();
        SupportBookFragment fragment = new SupportBookFragment();
        // The arguments bundle is empty; the book data arrives through the setters instead.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 刷新余额
            case R.id.support_refresh:
                // Refreshing the account brings the new balance back through userInfoListener, not
                // through this method.
                if (Utils.isIntervalPassed(hashCode(), 500)) {
                    AccountManager.getInstance().refresh(true);
                } else {
                    return;
                }
                break;
            // 档位选择
            case R.id.support_tier1:
            case R.id.support_tier2:
            case R.id.support_tier3:
            case R.id.support_tier4:
            case R.id.support_tier5:
            case R.id.support_tier6: {
                // The sixth tier cannot be selected when the user has no tickets, so the current
                // selection stays.
                if (v.getId() == R.id.support_tier6 && userTicketCount == 0) {
                    return;
                }
                for (int i = 0, length = ticketViews.length; i < length; ++i) {
                    // Exactly one tier is selected afterwards: the clicked one.
                    // getSelectedTicketCount relies on this.
                    setTicketItemSelected(ticketViews[i], (v == ticketViews[i]));
                }
                updateSubmitButton();
                break;
            }
            // 提交
            case R.id.support_submit:
                // Shares the same hashCode-based throttle key as the refresh action, so a refresh
                // shortly before a submit can swallow the submit.
                if (Utils.isIntervalPassed(hashCode(), 500)) {
                    if (getSelectedTicketCount() == 0) {
                        sendMonthTicket();
                    } else {
                        submitSupport();
                    }
                } else {
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener lives for the fragment's lifetime, not the view's, and is removed in
        // onDestroy.
        AccountManager.getInstance().addListener((AccountDataChangeListener) userInfoListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.support_book_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().removeListener(userInfoListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initViews, which reads the tier arrays and bookTicketCount.
        loadTicketResources();
        initViews(view);
    }

    private void initViews(View view) {
        balanceView = (TextView) view.findViewById(R.id.batch_buy_balance);
        rechargeView = (TextView) view.findViewById(R.id.support_refresh);
        submitButton = (Button) view.findViewById(R.id.support_submit);
        submitButton.setOnClickListener(this);
        TextView support_book_ticket = (TextView) view.findViewById(R.id.support_book_ticket);
        support_book_ticket.setText(String.valueOf(bookTicketCount));

        // Tiers are set up before updateSubmitButton, which reads their selected state.
        initTicketItems(view);
        refreshBalance();
        bindClickListeners();
        updateSubmitButton();
    }

    final UserInfoChangeListener userInfoListener = new UserInfoChangeListener() {
        @Override
        public void onUserInfoChange(final UserInfoBean userInfoBean) {
            super.onUserInfoChange(userInfoBean);
            if (userInfoBean != null) {
                // Posts the balance and button refresh to the UI thread before touching views.
                SupportBookFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBalance(userInfoBean);
                        updateSubmitButton();
                    }
                });
            }
        }
    };

    private void showBalance(UserInfoBean userInfoBean) {
        // A null account shows a balance of 0. balanceView is null before initViews, in which case
        // nothing is shown.
        int coins = userInfoBean != null ? userInfoBean.getUserPandaCoin() : 0;
        if (balanceView != null) {
            balanceView.setText(String.valueOf(coins));
        }
    }

    private void initTicketItems(View root) {
        ticketViews = new View[]{root.findViewById(R.id.support_tier1), root.findViewById(R.id.support_tier2),
                root.findViewById(R.id.support_tier3), root.findViewById(R.id.support_tier4), root.findViewById(R.id.support_tier5),
                root.findViewById(R.id.support_tier6)};
        for (int i = 0; i < ticketViews.length; i++) {
            // The first tier starts selected, so the initial button text matches its value.
            if (i == 0) {
                setTicketItemSelected(ticketViews[0], true);
            }
            ticketViews[i].setTag(ticketValues[i]);
            ticketViews[i].setOnClickListener(this);

            TextView ticketNum = (TextView) ticketViews[i].findViewById(R.id.support_tier_title);
            ticketNum.setText(ticketTitles[i]);
            TextView ticketValue = (TextView) ticketViews[i].findViewById(R.id.support_tier_value);
            // 10000 and 100000 are shown in 万 units; for example, 100000 becomes "10万" plus the
            // coin suffix. Value 0 replaces the tier title with the user's ticket count. Any other
            // value is printed as is with the suffix.
            switch (ticketValues[i]) {
                case 10000:
                    ticketValue.setText("1万" + getHostActivity().getString(R.string.coin_suffix));
                    break;
                case 100000:
                    ticketValue.setText("10万" + getHostActivity().getString(R.string.coin_suffix));
                    break;
                case 0:
                    ticketNum.setText(userTicketCount + "月票");
                    ticketValue.setText("投剩余月票");
                    break;
                default:
                    ticketValue.setText(ticketValues[i] + getHostActivity().getString(R.string.coin_suffix));
                    break;
            }
        }
    }

    private void setTicketItemSelected(View item, boolean selected) {
        // The view's selected state is what getSelectedTicketCount reads, so this call also
        // changes what gets submitted.
        item.setSelected(selected);
        TextView ticketViewValue = (TextView) item.findViewById(R.id.support_tier_value);
        TextView ticketViewTitle = (TextView) item.findViewById(R.id.support_tier_title);
        View selectedIndicatior = item.findViewById(R.id.support_tier_selected);
        if (selected) {
            selectedIndicatior.setVisibility(View.VISIBLE);
            // Selected tiers show the indicator and use the accent colour for both texts;
            // unselected tiers use two separate colours for title and value.
            ticketViewValue.setTextColor(getResources().getColor(R.color.file_browser_accent));
            ticketViewTitle.setTextColor(getResources().getColor(R.color.file_browser_accent));
        } else {
            selectedIndicatior.setVisibility(View.GONE);
            ticketViewValue.setTextColor(getResources().getColor(R.color.file_browser_tip_text));
            ticketViewTitle.setTextColor(getResources().getColor(R.color.file_added_text));
        }
    }

    public void setRequester(NetRequest requester) {
        this.requester = requester;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setTicketBean(SupportBookBean.TicketBean ticketBean) {
        this.ticketBean = ticketBean;
    }
}
