/*
 * Shows a book's monthly-ticket total and rank and lets the user vote 1, 3 or all of their own
 * tickets for it. Before the view is created, the host must supply the ticket bean, the request
 * manager and the book id through the setters. onViewCreated copies the bean's counts into fields
 * and then binds every view from those fields. Which amount is chosen is kept only as the selected
 * state of three button views, whose tags hold the amounts. getSelectedTicketCount reads them,
 * updateVoteButton and voteTicket compare the result against the user's tickets, and a successful
 * vote finishes the host activity.
 */
package com.baidu.shucheng.ui.bookdetail.supportbook;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.netprotocol.SupportBookBean;
import com.baidu.shucheng.net.response.LoginResponse;
import com.baidu.shucheng.net.url.LoginUrlBuilder;
import com.baidu.shucheng.net.url.ServerConfig;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng.ui.view.textview.BoldTextButton;
import com.baidu.shucheng.ui.view.textview.NoBlankTextView;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;

public class MonthlyTicketFragment extends BaseFragment implements View.OnClickListener {
    
    private NoBlankTextView monthlyTicketNumView,
            monthlyTicketDescView,
            rankDescView,
            currentRankView,
            voteTicketView;
    
    private View leftTicketView,
            middleTicketView,
            rightTicketView;
    /**
     * Holds the left, middle and right buttons in that order; it is filled in initTicketButtons
     * and walked by onClick and getSelectedTicketCount.
     */
    private View[] ticketViews;
    
    private TextView myTicketText, howToGetTicketView;
    private BoldTextButton voteButton;
    
    /**
     * If this is never set, the three counts below stay 0, so the screen shows no tickets, no rank
     * and a disabled vote button.
     */
    private SupportBookBean.TicketBean ticketBean;
    /**
     * Not created here and only used in voteTicket, so setRequestManager must be called before a
     * vote can be sent.
     */
    private DataPullover requestManager;
    private String bookId;
    
    private int userTicket;
    private int bookTicket;
    private int ranking;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_monthly_ticket, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Must run before initViews because every update method there reads bookTicket, ranking
        // and userTicket.
        loadTicketData();
        initViews(view);
    }
    
    private void loadTicketData() {
        if (ticketBean != null) {
            this.bookTicket = ticketBean.getBookticket();
            this.ranking = ticketBean.getRanking();
            this.userTicket = ticketBean.getUserticket();
        }
    }
    
    private void initViews(View view) {
        monthlyTicketNumView = view.findViewById(R.id.monthly_ticket_num);
        monthlyTicketDescView = view.findViewById(R.id.monthly_ticket_desc);
        
        rankDescView = view.findViewById(R.id.monthly_ticket_rank_desc);
        currentRankView = view.findViewById(R.id.current_rank);
        
        voteTicketView = view.findViewById(R.id.tv_vote_monthly_ticket);
        
        leftTicketView = view.findViewById(R.id.button_left_view);
        middleTicketView = view.findViewById(R.id.button_middle_view);
        rightTicketView = view.findViewById(R.id.button_right_view);
        
        
        myTicketText = view.findViewById(R.id.my_monthly_tikcet);
        howToGetTicketView = view.findViewById(R.id.how_to_get_ticket);
    
        voteButton = view.findViewById(R.id.vote_monthly_ticket);
        
        howToGetTicketView.setOnClickListener(this);
        voteButton.setOnClickListener(this);

        updateTicketViews();
        updateRankViews();
        initTicketButtons();
        updateMyTicketText();
        
    }

    private void updateTicketViews() {
        // A total of 0 hides the number and shows the no-ticket text in the darker color; any
        // other value, negative included, is shown as a number.
        if (bookTicket == 0) {
            monthlyTicketNumView.setVisibility(View.GONE);
            monthlyTicketDescView.setTextColor(getHostActivity().getResources().getColor(R.color.black60));
            monthlyTicketDescView.setText(R.string.no_monthly_ticket);
        } else {
            monthlyTicketNumView.setText(String.valueOf(bookTicket));
            monthlyTicketNumView.setVisibility(View.VISIBLE);
            monthlyTicketDescView.setTextColor(getHostActivity().getResources().getColor(R.color.gray71));
            monthlyTicketDescView.setText(R.string.monthly_ticket_desc);
        }
    }
    
    private void updateRankViews() {
        // Rank 0 means unranked: the number is hidden and the no-rank text is shown.
        if (ranking == 0) {
            currentRankView.setVisibility(View.GONE);
            rankDescView.setText(R.string.no_rank);
        } else {
            currentRankView.setText(String.valueOf(ranking));
            currentRankView.setVisibility(View.VISIBLE);
            rankDescView.setText(R.string.monthly_rank);
        }
    }
    
    private void initTicketButtons() {
        ticketViews = new View[] {
                leftTicketView,
                middleTicketView,
                rightTicketView
        };
    
        ((TextView) leftTicketView.findViewById(R.id.ticket_num)).setText("1");
        ((TextView) middleTicketView.findViewById(R.id.ticket_num)).setText("3");
        ((TextView) rightTicketView.findViewById(R.id.ticket_num)).setText("");
        ((TextView) leftTicketView.findViewById(R.id.tv_unit)).setText("张");
        ((TextView) middleTicketView.findViewById(R.id.tv_unit)).setText("张");
        ((TextView) rightTicketView.findViewById(R.id.tv_unit)).setText("全部");
    
        // Each button's tag holds the number of tickets it votes.
        leftTicketView.setTag(1);
        middleTicketView.setTag(3);
        // The "all" button votes the user's ticket count as it was when the view was built; with 0
        // tickets its tag is 0.
        rightTicketView.setTag(userTicket);
        
        leftTicketView.setOnClickListener(this);
        middleTicketView.setOnClickListener(this);
        rightTicketView.setOnClickListener(this);
    
        // The 1-ticket button starts selected, so getSelectedTicketCount returns 1 until the user
        // picks another button.
        leftTicketView.setSelected(true);
        updateVoteButton();
    }
    
    private void updateMyTicketText() {
        myTicketText.setText(String.valueOf(userTicket));
    }
    
    @Override
    public void onClick(View view) {
        // UrlUtil.canClick is given this view's hash and 500; when it rejects the click, the click
        // is dropped, which keeps rapid repeat taps from sending duplicate votes.
        if (!UrlUtil.canClick(view.hashCode(), 500)) {
            return;
        }
        switch (view.getId()) {
            case R.id.button_left_view:
            case R.id.button_middle_view:
            case R.id.button_right_view:
                // Selects only the tapped button and clears the other two, so exactly one amount
                // is selected afterwards.
                for (View v : ticketViews) {
                    v.setSelected(v == view);
                }
                updateVoteButton();
                break;
            case R.id.how_to_get_ticket:
                CommWebViewActivity.start(view.getContext(), ServerConfig.getTicketHelpUrl());
                break;
            case R.id.vote_monthly_ticket:
                voteTicket();
                break;
            default:
                break;
        }
    }
    
    private void updateVoteButton() {
        // Example: with 2 tickets, choosing 3 fails 2 < 3 and disables the button, while choosing
        // 1 enables it. With 0 tickets and "all" chosen, 0 < 0 is false, so the first test is what
        // disables it.
        if (userTicket == 0 || userTicket < getSelectedTicketCount()) {
            voteButton.setEnabled(false);
            voteButton.setText(R.string.enough_monthly_ticket);
        } else {
            voteButton.setEnabled(true);
            voteButton.setText(R.string.vote);
        }
    }
    
    private void voteTicket() {
        // Read before the book id check, but only used once a request is about to be sent.
        int count = getSelectedTicketCount();
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        // Checked again here because userTicket and the selection can differ from what the button
        // state showed.
        if (userTicket < count) {
            ToastUtil.showToast(R.string.ticket_enough);
        } else {
            // Sends the book id and the selected amount under request code 7001 and parses the
            // reply as a LoginResponse; the reply is delivered to the callback below.
            requestManager.pullData(DataPullover.ActionType.ACT,
                    7001,
                    LoginUrlBuilder.getSendTicketUrl(bookId, count),
                    LoginResponse.class,
                    null,
                    null,
                    new ActionCallback() {
                        @Override
                        public void onPulled(int requestCode, Object bean, DataPullover.ResponseInfo responseInfo) {
                            handleResponse(requestCode, (LoginResponse) bean, responseInfo);
                        }
                        public void handleResponse(int requestCode, LoginResponse bean, DataPullover.ResponseInfo responseInfo) {
                            // Only result code 0 counts as success; a missing bean or any other
                            // code shows the failure toast.
                            if (bean == null || bean.getResultCode() != 0) {
                                ToastUtil.showToast(R.string.send_ticket_fail);
                            } else {
                                ToastUtil.showToast(R.string.send_ticket_succ);
                                // On success the screen closes instead of refreshing its counts,
                                // so the local counts are never updated after a vote.
                                getHostActivity().finish();
                            }
                        }

                        @Override
                        public void onError(int requestCode, int errorCode, DataPullover.ResponseInfo responseInfo) {
                            ToastUtil.showToast(R.string.send_ticket_fail);
                        }
                    },
                    true
            );
        }
    }
    
    /**
     * Returns the tag of the first selected view. If no view is selected, or the selected view's
     * tag is not an Integer, it returns 0.
     */
    private int getSelectedTicketCount() {
        for (View v : ticketViews) {
            if (v.isSelected()) {
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    return (int) tag;
                }
                break;
            }
        }
        return 0;
    }
    
    public static MonthlyTicketFragment newInstance() {
        // The arguments bundle stays empty; all state comes from the setters below.
        Bundle arg = new Bundle();

        MonthlyTicketFragment fragment = new MonthlyTicketFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    public void setTicketBean(SupportBookBean.TicketBean ticketBean) {
        this.ticketBean = ticketBean;
    }

    public void setRequestManager(DataPullover requestManager) {
        this.requestManager = requestManager;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
