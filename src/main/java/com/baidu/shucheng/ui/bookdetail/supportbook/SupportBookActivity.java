/*
 * Shows three support pages for one book (reward, monthly ticket and recommendation) in a
 * ViewPager under a row of tabs. The launch and startForResult paths pass the same extras.
 * onCreate wires the tabs and the pager, then loadSupportInfo fetches the book's support data.
 * Only on success does showPages build the fragments and the pager adapter; any failure shows a
 * toast and closes the page. Tapping a tab moves the pager, and each page change marks the
 * matching tab as selected.
 */
package com.baidu.shucheng.ui.bookdetail.supportbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.baidu.netprotocol.SupportBookBean;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

/**
 * Supporting a book from its detail screen: the reward, monthly ticket and recommendation pages
 * (tabs 0, 1, 2) over the book's support data from the book service.
 */
public class SupportBookActivity extends SlidingBackActivity implements View.OnClickListener {

    /**
     * One instance is shared by all three fragments for their own requests.
     */
    private final DataPullover requestManager = new DataPullover();
    private String bookId;
    private String bookName;
    private ViewPager pager;
    /**
     * The tab order is the page order: 0 is reward, 1 is ticket and 2 is recommendation.
     */
    private TextView[] tabs;

    public static void startForResult(Activity activity, String bookId, String bookName, boolean isBookFromSite,
                                      int requestCode) {
        activity.startActivityForResult(createIntent(activity, bookId, bookName, isBookFromSite), requestCode);
    }

    public static void launch(Context context, String bookId, String bookName, boolean isBookFromSite) {
        context.startActivity(createIntent(context, bookId, bookName, isBookFromSite));
    }

    /**
     * Both start paths build their intent here, so the extras read in onCreate stay the same for
     * either path.
     */
    private static Intent createIntent(Context context, String bookId, String bookName, boolean isBookFromSite) {
        Intent intent = new Intent(context, SupportBookActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("isBookFromSite", isBookFromSite);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_book);
        bookId = getIntent().getStringExtra("bookId");
        bookName = getIntent().getStringExtra("bookName");
        ((TextView) findViewById(R.id.title)).setText(bookName);
        findViewById(R.id.back_layout).setOnClickListener(this);
        pager = (ViewPager) findViewById(R.id.support_pager);
        tabs = new TextView[] {
                (TextView) findViewById(R.id.support_tab_reward),
                (TextView) findViewById(R.id.support_tab_ticket),
                (TextView) findViewById(R.id.support_tab_recommend),
        };
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // This keeps the tab highlight right for swipes as well as for tab taps.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        loadSupportInfo();
    }

    private void loadSupportInfo() {
        // The waiting indicator stays up until one of the two callbacks hides it.
        showWaiting(false, 0);
        new NetRequest().request(NetRequest.RequestType.ACT, 7001, UrlBuilder.getSupportInfoUrl(bookId),
                ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse data, NetRequest.ResponseInfo info) {
                        hideWaiting();
                        // A bean is built only from a non-null response with code 0. Otherwise,
                        // code 10001 shows the not-logged-in message, any other failure shows the
                        // generic load error, and the page closes.
                        SupportBookBean bean = data != null && data.getCode() == 0
                                ? SupportBookBean.getIns(data.getData()) : null;
                        if (bean == null) {
                            ToastUtil.show(data != null && data.getCode() == 10001
                                    ? R.string.change_nickname_not_login : R.string.support_load_failed);
                            finish();
                            return;
                        }
                        showPages(bean);
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                        hideWaiting();
                        ToastUtil.show(R.string.support_load_failed);
                        finish();
                    }
                }, true);
    }

    private void showPages(SupportBookBean bean) {
        // Each fragment gets the book id and the shared request object before the pager shows it.
        RewardFragment reward = RewardFragment.newInstance();
        reward.setBookId(bookId);
        reward.setNetTask(requestManager);
        MonthlyTicketFragment ticket = MonthlyTicketFragment.newInstance();
        ticket.setBookId(bookId);
        ticket.setRequestManager(requestManager);
        ticket.setTicketBean(bean.getTicket());
        RecommendBookFragment recommend = RecommendBookFragment.newInstance();
        recommend.setBookId(bookId);
        recommend.setBookName(bookName);
        recommend.setRequestManager(requestManager);
        recommend.setBookPuller(new ImageLoader());
        recommend.setRecommendBean(bean.getRecommend());
        final Fragment[] pages = {reward, ticket, recommend};
        // A limit equal to the page count keeps all three pages alive, so the fragments built here
        // are not torn down while the user swipes.
        pager.setOffscreenPageLimit(pages.length);
        // getItem returns the prebuilt fragments from the array instead of creating new ones.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // The pager starts on page 0, so the first tab is marked to match it.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_layout) {
            finish();
        } else if (pager.getAdapter() != null) {
            for (int i = 0; i < tabs.length; i++) {
                // The tapped view is matched by identity, and its index becomes the page to show.
                if (tabs[i] == v) {
                    pager.setCurrentItem(i);
                }
            }
        }
    }
}
