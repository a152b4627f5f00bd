/*
 * Shows a benefits screen built from one server request. onCreate binds the views, starts the
 * request, and then wires the back and retry buttons. On success the parsed response fills a
 * banner, two info cards and a six-slot book grid. On any failure a retry panel is shown instead.
 * Every link click goes through loadUrl, which checks login before opening a web page, and
 * pressing retry runs the whole request again.
 */
package com.baidu.shucheng91.zone.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.BannerBean;
import com.baidu.netprotocol.DrawInfo;
import com.baidu.netprotocol.UserBenefitBookBean;
import com.baidu.shucheng.net.response.LoginResponse;
import com.baidu.shucheng.net.url.LoginUrlBuilder;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.view.framelayout.UserBenefitBookView;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.DrawableUtil;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.util.StatUtil;
import com.baidu.shucheng.ui.account.AccountManager;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.List;

public class UserbenefitActivity extends SlidingBackActivity implements View.OnClickListener {

    private ImageView mBanner;
    private TextView mTitle;
    private ImageView mBack;
    private ImageView mClose;
    private LinearLayout mViewContainer;
    private LinearLayout mRetryContainer;
    private Button mRetry;
    /**
     * One puller serves the first load and every retry.
     */
    private DataPullover dataPullover = new DataPullover();
    /**
     * Loads the network images for the banner and the two info cards.
     */
    private ImageLoader drawablePullover = new ImageLoader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData changes the visibility of containers
        // that initView looks up; in the other order those fields would still be null.
        super.onCreate(savedInstanceState);
        StatUtil.onEvent(this, "signWelfarePage", null);
        setContentView(R.layout.activity_user_benefit);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mClose = (ImageView) findViewById(R.id.iv_benefit_close);
        mBanner = (ImageView) findViewById(R.id.iv_benefit_banner);
        mBack = (ImageView) findViewById(R.id.left_view);
        mTitle = (TextView) findViewById(android.support.compat.R.id.title);
        mTitle.setText(R.string.user_benefit);
        mViewContainer = ((LinearLayout) findViewById(R.id.ll_content_container));
        mRetryContainer = ((LinearLayout) findViewById(R.id.retry_container));
        mRetry = (Button) findViewById(R.id.retry);
    }

    private void initData() {
        // Both panels are hidden before the request so that, on a retry, only the waiting
        // indicator shows until one of the callbacks picks a panel.
        showWaiting(0);
        mRetryContainer.setVisibility(View.GONE);
        mViewContainer.setVisibility(View.GONE);
        dataPullover.pull(DataPullover.ActionType.ACT, 7001, LoginUrlBuilder.getBenefitUrl(), LoginResponse.class, null, null, new ActionCallback<LoginResponse>() {
            @Override
            public void onPulled(int actiontype, LoginResponse loginResponse, DataPullover.ResponseInfo responseInfo) {
                // Each callback path hides the waiting indicator first, so it never stays up after
                // a response or an error.
                hideWaiting();
                try {

                    // Only code 0 is treated as success; any other code shows the retry panel.
                    if (loginResponse.getCode() == 0) {
                        mViewContainer.setVisibility(View.VISIBLE);

                        String data = loginResponse.getData();
                        // Exceptions thrown while parsing the data or filling the views are caught
                        // below and also show the retry panel.
                        UserBenefitBookBean userBenefitBookBean = UserBenefitBookBean.getIns(data);
                        showUi(userBenefitBookBean);

                        Logger.log(data);
                    }else {
                        mRetryContainer.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mRetryContainer.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onError(int actiontype, int errorType, DataPullover.ResponseInfo errorInfo) {
                hideWaiting();
                mRetryContainer.setVisibility(View.VISIBLE);
            }
        }, true);
    }

    /**
     * Fills the banner, then the draw card, the task card and the book grid, all from the one
     * parsed bean.
     */
    private void showUi(UserBenefitBookBean data) {
        setBanner(mBanner, data.getTopBanner());
        setDrawInfo(data.getDrawInfo());
        setTaskInfo(data.getTaskInfo());
        setRecommendBook(data.getBookList());

    }

    private void setRecommendBook(List<UserBenefitBookBean.BenefitBook> beans) {

        // A null list leaves both rows as they were.
        if (beans != null) {

            LinearLayout llBookContainer = (LinearLayout) findViewById(R.id.ll_book_container1);
            LinearLayout llBookContainer2 = (LinearLayout) findViewById(R.id.ll_book_container2);
            // Clearing both rows first keeps books from a previous load from piling up when retry
            // reloads the page.
            llBookContainer.removeAllViews();
            llBookContainer2.removeAllViews();
            // Always show exactly six books: pad with empty entries or keep the last six
            if (beans.size() < 6) {
                while (beans.size() < 6) {
                    // For example, 4 books get two empty entries appended, so slots 4 and 5 show
                    // blank book views; this adds to the list the bean returned.
                    beans.add(new UserBenefitBookBean.BenefitBook());
                }
            } else if (beans.size() > 6) {
                // For example, with 9 books subList(3, 9) keeps indices 3 to 8, so the first three
                // are dropped.
                beans = beans.subList(beans.size()-6, beans.size());
            }

            // Slots 0 to 2 fill the first row and slots 3 to 5 the second; each view gets its slot
            // index and equal layout weight 1.
            for (int i = 0; i < 6; i++) {
                UserBenefitBookView userBenefitBookView = new UserBenefitBookView(this, i);
                userBenefitBookView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                userBenefitBookView.setBookData(beans.get(i));
                if (i < 3) {
                    llBookContainer.addView(userBenefitBookView);
                } else {
                    llBookContainer2.addView(userBenefitBookView);

                }
            }
        }


    }

    /**
     * Works the same way as setDrawInfo but on the task card's views; the button opens the bean's
     * URL after it passes through buildUrl and the login check.
     */
    private void setTaskInfo(final DrawInfo userBenefitTaskInfoBean) {
        ImageView imageView = (ImageView) findViewById(R.id.iv_benefit_taskinfo_icon);
        TextView tvTaskInfoTitle = (TextView) findViewById(R.id.tv_taskinfo_title);
        TextView tvTaskInfoDesc = (TextView) findViewById(R.id.tv_taskinfo_desc);
        Button btnTaskInfoToView = (Button) findViewById(R.id.btn_taskinfo_to_view);

        setNetImg(imageView, userBenefitTaskInfoBean.getImage());
        tvTaskInfoTitle.setText(userBenefitTaskInfoBean.getTitle());
        tvTaskInfoDesc.setText(userBenefitTaskInfoBean.getContent());
        btnTaskInfoToView.setOnClickListener(view -> loadUrl(LoginUrlBuilder.buildUrl(userBenefitTaskInfoBean.getUrl())));

    }

    /**
     * The button opens the draw info's URL through buildUrl and loadUrl.
     */
    private void setDrawInfo(final DrawInfo userBenefitTaskInfoBean) {
        ImageView imageView = (ImageView) findViewById(R.id.iv_benefit_drawinfo_icon);
        TextView tvDrawInfoTitle = (TextView) findViewById(R.id.tv_drawinfo_title);
        TextView tvDrawInfoDesc = (TextView) findViewById(R.id.tv_drawinfo_desc);
        Button btnDrawInfoToView = (Button) findViewById(R.id.btn_drawinfo_to_view);

        setNetImg(imageView, userBenefitTaskInfoBean.getImage());
        tvDrawInfoTitle.setText(userBenefitTaskInfoBean.getTitle());
        tvDrawInfoDesc.setText(userBenefitTaskInfoBean.getContent());
        btnDrawInfoToView.setOnClickListener(view -> loadUrl(LoginUrlBuilder.buildUrl(userBenefitTaskInfoBean.getUrl())));

    }

    private void setBanner(ImageView banner, final BannerBean topBanner) {
        // With no image URL, both the banner and its divider are hidden and no click listener is
        // set.
        if (TextUtils.isEmpty(topBanner.getImg())) {
            findViewById(R.id.view_banner_divider).setVisibility(View.GONE);
            banner.setVisibility(View.GONE);
        } else {
            setNetImg(banner, topBanner.getImg());
            final String link = topBanner.getLink();
            // A blank link such as "  " trims to empty, so the banner shows but does nothing when
            // tapped.
            if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(link.trim())) {
                banner.setOnClickListener(view -> {
                    // The click is logged with the built URL before the page opens.
                    StatUtil.onEvent(UserbenefitActivity.this, "587", null, "url", null, null, LoginUrlBuilder.buildUrl(link));
                    loadUrl(LoginUrlBuilder.buildUrl(link));
                });
            }
        }
    }

    private void setNetImg(final ImageView imageView, String smallLogoUrl) {

        // The callback runs when the load finishes; an empty drawable is ignored, so the view
        // keeps whatever image it already had.
        drawablePullover.load(null, smallLogoUrl, 0, (i, drawable, s) -> {
            if (DrawableUtil.isEmpty(drawable)) {
                return;
            }
            imageView.setImageDrawable(drawable);

        });
    }

    private void loadUrl(String url) {
        // Only a logged-in user reaches the web page.
        AccountManager.getInstance().checkLogin(this, new AccountManager.LoginCallback() {
            @Override
            public void logined() {
                CommWebViewActivity.start((Context) UserbenefitActivity.this, url);
            }

            @Override
            public void loginFail(boolean networkError) {
                // Any login failure, network-related or not, opens the login screen; the requested
                // URL is not opened afterwards.
                LoginActivity.start(UserbenefitActivity.this);
            }
        });

    }

    private void initEvent() {
        mBack.setOnClickListener(this);
        mRetry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back and retry buttons are handled; clicks from any other view fall through the
        // switch.
        switch (id) {
            case R.id.left_view:
                finish();
                break;
            case R.id.retry:
                // Retry repeats the whole request and, on success, rebuilds the page.
                initData();
                break;
        }
    }

    /**
     * Starts this screen from any Context with no extras; nothing on the screen reads the intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UserbenefitActivity.class);
        context.startActivity(intent);
    }
}
