/*
 * Lets the user pick one of six fixed reward amounts for a book, shows the current coin balance,
 * and either sends the reward request or, when the balance is short, opens a recharge page after a
 * login check. onViewCreated loads the text and amount arrays from resources, then binds the six
 * option rows and tags each button with its amount, which getSelectedAmount later reads back.
 * updateRewardButton recomputes the balanceEnough flag on every selection change and on each
 * account info update, and doReward branches on that flag. The host must call setNetTask and
 * setBookId before a reward click, since doReward uses both.
 */
package com.baidu.shucheng.ui.bookdetail.supportbook;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.UserInfoBean;
import com.baidu.shucheng.net.response.LoginResponse;
import com.baidu.shucheng.net.url.LoginUrlBuilder;
import com.baidu.shucheng.net.url.ServerConfig;
import com.baidu.shucheng.ui.account.UserInfoChangeListener;
import com.baidu.shucheng.ui.account.AccountDataChangeListener;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.baidu.shucheng.ui.account.AccountManager;
import com.nd.android.pandareader.R;

public class RewardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Supplied through setNetTask; doReward calls pullData on it without a null check, so it must
     * be set before the reward button is clicked.
     */
    private DataPullover netTask;

    private TextView balanceView;
    private TextView refreshBalanceView;
    /**
     * Parallel arrays indexed 0 to 5: entry i of each view array shows option i, whose amount is
     * rewardMoneys[i] and whose label is rewardTexts[i].
     */
    private View[] rewardButtons;
    private ImageView[] rewardImages;
    private TextView[] rewardTextViews;
    private TextView[] rewardMoneyViews;

    private Button rewardButton;

    /**
     * Filled from resource arrays in loadResources; the binding loops index them up to 5, so each
     * resource array needs at least six entries.
     */
    private String[] rewardTexts;
    private int[] rewardMoneys;
    private int[] rewardIcons = {
            R.drawable.icon_reward1,
            R.drawable.icon_reward2,
            R.drawable.icon_reward3,
            R.drawable.icon_reward4,
            R.drawable.icon_reward5,
            R.drawable.icon_reward6,
    };
    /**
     * Set through setBookId; when it is empty or null, doReward sends nothing.
     */
    private String bookId;
    /**
     * Cached result of the last updateRewardButton comparison; it starts true, so a reward click
     * before any comparison takes the request path.
     */
    private boolean balanceEnough = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the account listener so balance refreshes from AccountManager reach this
        // fragment; onDestroyView removes it.
        AccountManager.getInstance().addUserInfoListener((AccountDataChangeListener) loginCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reward, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // loadResources must run first, because bindRewardButtons and bindRewardMoneys read
        // rewardMoneys and bindRewardTexts reads rewardTexts.
        loadResources();
        bindViews(view);
    }

    private void loadResources() {
        rewardTexts = getHostActivity().getResources().getStringArray(R.array.reward_text_list);
        rewardMoneys = getHostActivity().getResources().getIntArray(R.array.reward_money_list);
    }

    private void bindViews(View rootView) {
        balanceView = (TextView) rootView.findViewById(R.id.balance);
        refreshBalanceView = (TextView) rootView.findViewById(R.id.refresh_balance);
        rewardButton = (Button) rootView.findViewById(R.id.reward_button);
        rewardButton.setOnClickListener(this);

        // Buttons are bound before updateRewardButton runs, so getSelectedAmount finds the first
        // option preselected with its amount tag in place.
        bindRewardButtons(rootView);
        bindRewardImages(rootView);
        bindRewardTexts(rootView);
        bindRewardMoneys(rootView);
        loadBalance();
        bindRefreshListener();
        updateRewardButton();
    }

    /**
     * Compares the selected amount with the current coin count, and an equal balance counts as
     * enough. For example, selecting 100 with 50 coins sets balanceEnough false and labels the
     * button as not enough; with 100 coins the button shows the reward action.
     */
    private void updateRewardButton() {
        if (rewardButton != null) {
            int selectedAmount = getSelectedAmount();
            int currentCoin = getCurrentCoin();
            if (currentCoin < selectedAmount) {
                balanceEnough = false;
                rewardButton.setText(R.string.balance_not_enough);
            } else {
                balanceEnough = true;
                rewardButton.setText(R.string.user_do_reward);
            }
        }
    }

    /**
     * Shows whatever UserInfoBean AccountManager holds now; a newer value arrives later through
     * loginCallback after a refresh.
     */
    private void loadBalance() {
        UserInfoBean userInfoBean = AccountManager.getInstance().getUserInfo();
        showBalance(userInfoBean);
    }

    /**
     * Reads the coin count from AccountManager's current bean rather than from the displayed text,
     * and returns 0 when no user info exists.
     */
    private int getCurrentCoin() {
        int pandaCoin = 0;
        UserInfoBean userInfoBean = AccountManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            pandaCoin = userInfoBean.getUserPandaCoin();
        }
        return pandaCoin;
    }

    /**
     * A null bean shows 0; the view check lets this run from loginCallback even when the views are
     * not bound.
     */
    private void showBalance(UserInfoBean userInfoBean) {
        int pandaCoin = 0;
        if (userInfoBean != null) {
            pandaCoin = userInfoBean.getUserPandaCoin();
        }
        if (balanceView != null) {
            balanceView.setText(String.valueOf(pandaCoin));
        }
    }

    private void bindRefreshListener() {
        refreshBalanceView.setOnClickListener(this);
    }

    private void bindRewardButtons(View rootView) {
        rewardButtons = new View[]{
                rootView.findViewById(R.id.reward_button1),
                rootView.findViewById(R.id.reward_button2),
                rootView.findViewById(R.id.reward_button3),
                rootView.findViewById(R.id.reward_button4),
                rootView.findViewById(R.id.reward_button5),
                rootView.findViewById(R.id.reward_button6),
        };

        // Only option 0 starts selected; each button's tag holds its amount as an Integer so
        // getSelectedAmount can read it back.
        for (int i = 0; i < rewardButtons.length; i++) {
            if (i == 0) {
                rewardButtons[0].setSelected(true);
            }
            rewardButtons[i].setTag(rewardMoneys[i]);
            rewardButtons[i].setOnClickListener(this);
        }
    }

    private void bindRewardImages(View rootView) {
        rewardImages = new ImageView[]{
                ((ImageView) rootView.findViewById(R.id.reward_image1)),
                ((ImageView) rootView.findViewById(R.id.reward_image2)),
                ((ImageView) rootView.findViewById(R.id.reward_image3)),
                ((ImageView) rootView.findViewById(R.id.reward_image4)),
                ((ImageView) rootView.findViewById(R.id.reward_image5)),
                ((ImageView) rootView.findViewById(R.id.reward_image6)),
        };

        int imageCount = rewardImages.length;
        for (int i = 0; i < imageCount; i++) {
            // rewardIcons has exactly six drawables, one for each of the six image views.
            rewardImages[i].setImageResource(rewardIcons[i]);
        }
    }

    private void bindRewardTexts(View rootView) {
        rewardTextViews = new TextView[]{
                ((TextView) rootView.findViewById(R.id.reward_text1)),
                ((TextView) rootView.findViewById(R.id.reward_text2)),
                ((TextView) rootView.findViewById(R.id.reward_text3)),
                ((TextView) rootView.findViewById(R.id.reward_text4)),
                ((TextView) rootView.findViewById(R.id.reward_text5)),
                ((TextView) rootView.findViewById(R.id.reward_text6)),
        };

        int imageCount = rewardTextViews.length;
        for (int i = 0; i < imageCount; i++) {
            rewardTextViews[i].setText(rewardTexts[i]);
        }
    }

    private void bindRewardMoneys(View rootView) {
        rewardMoneyViews = new TextView[]{
                ((TextView) rootView.findViewById(R.id.reward_money1)),
                ((TextView) rootView.findViewById(R.id.reward_money2)),
                ((TextView) rootView.findViewById(R.id.reward_money3)),
                ((TextView) rootView.findViewById(R.id.reward_money4)),
                ((TextView) rootView.findViewById(R.id.reward_money5)),
                ((TextView) rootView.findViewById(R.id.reward_money6)),
        };

        int imageCount = rewardMoneyViews.length;
        for (int i = 0; i < imageCount; i++) {
            TextView rewardMoneyView = rewardMoneyViews[i];
            int rewardMoney = (rewardMoneys[i]);
            // The whole text comes from the panda_coin resource, with the amount passed as its
            // format argument.
            SpannableString spannableString = new SpannableString(getHostActivity()
                    .getString(R.string.panda_coin, rewardMoney));
            // Colors only the first N characters, where N is the digit count of the amount: for
            // 100 the span covers characters 0 to 3. The number is highlighted only when the
            // formatted string begins with it.
            spannableString.setSpan(new ForegroundColorSpan(ApplicationInit.instance.getResources()
                    .getColor(R.color.yellow16)), 0, String.valueOf(rewardMoney).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            rewardMoneyView.setText(spannableString);
            rewardMoneyView.setTag(rewardMoney);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reward_button1:
            case R.id.reward_button2:
            case R.id.reward_button3:
            case R.id.reward_button4:
            case R.id.reward_button5:
            case R.id.reward_button6:
                // Selects the tapped option and clears the rest, so exactly one option is selected
                // after any tap, then recomputes the button label and balanceEnough.
                int buttonCount = rewardButtons.length;
                for (int i = 0; i < buttonCount; i++) {
                    rewardButtons[i].setSelected(view == rewardButtons[i]);
                }
                updateRewardButton();
                break;
            case R.id.refresh_balance:
                // The refresh proceeds only when UrlUtil.isClickAllowed accepts this fragment's
                // hash code with 500; the new balance comes back through loginCallback rather than
                // here.
                if (UrlUtil.isClickAllowed(hashCode(), 500)) {
                    AccountManager.getInstance().refreshUserInfo(true);
                }
                break;
            case R.id.reward_button:
                if (UrlUtil.isClickAllowed(hashCode(), 500)) {
                    doReward();
                }
                break;
            default:
                break;
        }
    }

    /**
     * With enough balance, sends the reward request for the selected amount; otherwise opens the
     * recharge page behind a login check.
     */
    private void doReward() {
        if (balanceEnough) {
            // amount is final so the callback subtracts exactly the amount that was sent, even if
            // the selection changes while the request runs.
            final int amount = getSelectedAmount();
            // A missing book id or a zero amount (nothing selected, or a tag that is not an
            // Integer) skips the request without any message.
            if (!TextUtils.isEmpty(bookId) && amount != 0) {
                netTask.pullData(DataPullover.ActionType.ACT, 7001, LoginUrlBuilder.getRewardUrl(bookId, amount)
                        , LoginResponse.class, null, null, new ActionCallback() {
                    @Override
                    public void onPulled(
                            int taskId, @Nullable Object dataObj,
                            @Nullable DataPullover.ResponseInfo responseInfo
                    ) {
                        handleResponse(taskId, (LoginResponse) dataObj, responseInfo);
                    }

                    public void handleResponse(
                            int taskId, @Nullable LoginResponse responseInfo,
                            @Nullable DataPullover.ResponseInfo error) {
                        // Success needs a non-null response with code 0; a null response or a
                        // nonzero code shows the failure toast.
                        if (responseInfo != null && responseInfo.getCode() == 0) {
                            // 打赏成功
                            ToastUtil.show(R.string.reward_succ);

                            // 减少熊猫币
                            AccountManager accountManager = AccountManager.getInstance();
                            UserInfoBean userInfoBean = accountManager.getUserInfo();
                            if (userInfoBean != null) {
                                // Deducts the coins locally instead of fetching them again, so 500
                                // coins minus a 100 reward leaves 400, then passes the change to
                                // accountManager.updateUserInfo.
                                userInfoBean.setUserPandaCoin(userInfoBean.getUserPandaCoin() - amount);
                                accountManager.updateUserInfo();
                            }

                            // The host activity is closed after a successful reward; the null
                            // check covers a reply that arrives after the fragment has detached.
                            FragmentActivity activity = getHostActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        } else {
                            ToastUtil.show(R.string.reward_fail);
                        }
                    }

                    @Override
                    public void onError(int taskId, int
                            resultState, @Nullable DataPullover.ResponseInfo responseInfo
                    ) {
                        ToastUtil.show(R.string.reward_fail);
                    }

                }, true);
            }
        } else {
            // Reached when the last comparison found the balance short; the recharge URL is built
            // with a null argument.
            loginThenOpen(ServerConfig.getRechargeUrl(null));
        }
    }

    /**
     * Scans all options and returns the tag of a selected one; if several were selected the last
     * one wins, and 0 is returned when none is selected or the tag is not an Integer.
     */
    private int getSelectedAmount() {
        int amount = 0;
        if (rewardButtons != null && rewardButtons.length != 0) {
            int length = rewardButtons.length;
            for (int i = 0; i < length; i++) {
                if (rewardButtons[i].isSelected()) {
                    Object rewardAmountObj = rewardButtons[i].getTag();
                    if (rewardAmountObj instanceof Integer) {
                        amount = (Integer) rewardAmountObj;
                    }
                }
            }
        }

        return amount;
    }

    /**
     * Once logged in, opens url in the web view activity with request code 101; on login failure,
     * starts LoginActivity only when the host is a BaseActivity.
     */
    private void loginThenOpen(final String url) {
        AccountManager.getInstance().checkLogin(getHostActivity(), new AccountManager.LoginCallback() {
            @Override
            public void logined() {
                CommWebViewActivity.start(getHostActivity(), url, "", 101);
            }

            @Override
            public void loginFail(boolean isCancel) {
                if (getHostActivity() instanceof BaseActivity) {
                    LoginActivity.start(getHostActivity());
                }
            }
        });
    }

    /**
     * Initialized at construction, so it already exists when onCreate registers it. Null user info
     * is ignored, which leaves the previous balance on screen.
     */
    final UserInfoChangeListener loginCallback = new UserInfoChangeListener() {
        @Override
        public void onUserInfo(final UserInfoBean userInfo) {
            super.onUserInfo(userInfo);
            if (userInfo != null) {
                // The update touches views, so it is posted through runOnHostUiThread instead of
                // running directly in the callback.
                runOnHostUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBalance(userInfo);
                        updateRewardButton();
                    }
                });
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the listener added in onCreate so account updates stop reaching this
        // fragment's views.
        AccountManager.getInstance().removeUserInfoListener(loginCallback);
    }

    public void setNetTask(DataPullover netTask) {
        this.netTask = netTask;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * The arguments bundle is empty; the book id and the network task come only through the
     * setters.
     */
    public static RewardFragment newInstance() {
        Bundle args = new Bundle();
        RewardFragment fragment = new RewardFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
