/*
 * Runs a daily sign-in page. Each resume or pull-to-refresh posts a sign request, parses the reply
 * into SignedNewBean, and rebuilds the header, streak days, level gifts, tasks, recommendations
 * and video entry from it. A reply whose sign status is 0 opens a result dialog; dismissing that
 * dialog sends another sign request. A rewarded video runs as load, show and complete, then
 * loadAdSuccess requests the reward with a hashed signature and swaps the dialog body to success,
 * retry or plain content. The replenish and task-claim requests each call signNow after success,
 * so the page is always redrawn from a fresh server reply rather than patched locally.
 */
package com.baidu.shucheng91.zone.personal;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.computron.stat.Analytics;

import com.baidu.netprotocol.SignReplenishBean;
import com.baidu.netprotocol.SignedAdConfBean;
import com.baidu.netprotocol.SignedNewBean;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.netprotocol.VideoAdConfBean;
import com.baidu.shucheng.ad.AdEventReporter;
import com.baidu.shucheng.ad.videoad.ShakeInterpolator;
import com.baidu.shucheng.ad.video.WelfareVideoAdLoader;
import com.baidu.shucheng.ad.video.RewardVideoAdLoader;
import com.baidu.shucheng.ad.video.RewardVideoAdListener;
import com.baidu.shucheng.ad.video.RewardVideoAd;
import com.baidu.shucheng.ad.video.WelfareVideoAd;
import com.baidu.shucheng.modularize.common.UrlManager;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.bookdetail.FullShowListView;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.common.CommonListAdapter;
import com.baidu.shucheng.ui.common.CommonViewHolder;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.ToastHelper;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.pullover.DrawablePullover;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.common.view.HeaderRefreshListener;
import com.baidu.shucheng91.common.view.RefreshGroup;
import com.baidu.shucheng91.util.FileDownloader;
import com.baidu.shucheng91.util.StatReporter;
import com.baidu.shucheng91.util.StatusBarUtils;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;

import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.shucheng.net.response.ResponseResult;
import app.framework.core.net.url.UrlFactory;
import lib.core.base.net.url.UrlConfig;
import com.baidu.shucheng91.common.widget.dialog.CustomDialog;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SignActivity extends SlidingBackActivity implements View.OnClickListener {

    /**
     * Reply code that signNow treats as an expired or missing login: it opens the login dialog
     * instead of the retry view.
     */
    private static final int CODE_TOKEN_EXCEPTION = 9000;
    private static final int LOGIN_FOR_SIGN = 100;
    /**
     * Appended as the last field of the string that getSignare hashes, so the reward signature
     * depends on it.
     */
    private static String secretKey = "YOUR_SIGN_SECRET";
    /**
     * drawablePullover loads every image on the page; dataPullover carries every request, all sent
     * with request code 7001.
     */
    private DrawablePullover drawablePullover = new DrawablePullover();
    private DataPullover dataPullover = new DataPullover();

    private View mRetryView;
    private View mRetryParent;
    private FrameLayout mContentParent;
    private TextView mSignedCouponCount;
    private TextView mCouponDesc;
    private ImageView mSignedHeader;
    /**
     * Reassigned each time getContentView inflates an ad entrance, so setAdEntrance and
     * downloadGif always draw into the newest dialog's view.
     */
    private GifImageView mGifImageView;
    /**
     * Cached once downloadGif decodes the file, so later dialogs show the GIF at once instead of
     * downloading it again.
     */
    private GifDrawable mGifDrawable;
    /**
     * Null until loadVideoAd runs and set back to null on close or skip, so the next tap in
     * showVideoAd loads a new ad instead of showing a used one.
     */
    private RewardVideoAd mVideoAdNative;
    /**
     * Guards initOnce so the page-view stat and the video preload happen once per activity
     * instance, not on every refresh.
     */
    boolean isInitView = false;
    private RefreshGroup mPullLayout;

    /**
     * Replaced by each showSignedDialog call; the ad callbacks check isShowing on it to decide
     * whether to reopen the dialog before changing its body.
     */
    private CustomDialog mSignDialog;

    /**
     * 补签对话框
     */
    private CustomDialog mReplenishDialog;
    /**
     * 签到接口返回
     */
    private SignedNewBean mSignedNewBean;
    /**
     * 视频奖励
     */
    private SignedAdConfBean mSignedAdConfBean;
    private boolean isGifDownloaded = false;
    private int mDayNum; //补签天数
    private boolean isThisWeek; //补签是本周还是上周
    /**
     * Set to true when a video finishes, and nothing here clears it, so from then on every entry
     * tap and the retry button go straight to the reward request without replaying the video.
     */
    private boolean isCompleted;
    private String mAdSource;
    /**
     * Filled from onADShow; getBrandName turns null into an empty string.
     */
    private String mBrandName;
    /**
     * Key prefix; saveSignTime appends the user ID, so each account keeps its own last sign day in
     * the same preferences file.
     */
    public static final String LAST_RECORD_DAY = "last_record_day";
    private ImageView mExpandIcon;
    public static final String SP_USER_INFO = "sp_user_info";
    /**
     * Intent extra with the caller's source tag; start stores it and the book-list click in the
     * sign dialog reads it back for click stats.
     */
    public static final String RECOMMEND_TYPE = "recommendType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBackGroundColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        StatusBarUtils.setDarkStatusBar(this, false);
        // Content stays hidden until the first reply: initView or showRetryView makes it visible
        // again.
        findViewById(R.id.sign_content).setVisibility(View.INVISIBLE);
        mRetryView = findViewById(R.id.sign_retry_view);
        mRetryParent = findViewById(R.id.sign_retry_parent);
        mPullLayout = findViewById(R.id.sign_pull_layout);
        mPullLayout.setShowDivider(false);
        mPullLayout.setRefreshStylePandaHeader();
        mPullLayout.setMode(3);
        // Only onStart does work: pulling the header fires a new sign request, and both callbacks
        // of that request call finishRefresh to close the header.
        mPullLayout.setOnHeaderViewRefreshListener(new HeaderRefreshListener() {
            @Override
            public void onScrollChanged(int mScrollY) {
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public void onStart() {
                signNow();
            }
        });
        updateTopView(mRetryParent);
        updateTopViewForFixedHeight(findViewById(R.id.title));
        addStatusBarHeighMargin(mPullLayout);
        StatReporter.reportPageView(this, "mySignPage", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first load also happens here rather than in onCreate, so coming back from login, a
        // web page or a video always refetches the sign state.
        signNow();
    }

    /**
     * 签到
     */
    private void signNow() {
        // Flow: code 0 with data parses the bean and redraws; a null bean shows a toast and the
        // retry view; code 9000 opens the login dialog; any other code shows the retry view. Code
        // 0 with null data only closes the refresh header and waiting dialog.
        Analytics.onEvent(this, "sign_button_click");
        showWaiting(0);
        dataPullover.pull(DataPullover.ActionType.ACT, 7001, UrlFactory.getSignUrl(),
                ResponseResult.class, null, null, new PullCallback<ResponseResult>() {
                    @Override
                    public void onError(int requestCode, int errorCode, DataPullover.ResponseInfo params) {
                        // Returns before hideWaiting when the activity is finishing, so no view is
                        // touched after teardown starts.
                        if (isFinishing()) {
                            return;
                        }
                        mPullLayout.finishRefresh();
                        showRetryView();
                        ToastHelper.show(R.string.sign_failed_retry);
                        hideWaiting();
                    }

                    @Override
                    public void onPulled(int requestCode, ResponseResult result, DataPullover.ResponseInfo params) {
                        // Hidden before the isFinishing check, unlike onError, so the waiting
                        // dialog is closed even while the activity is closing.
                        hideWaiting();
                        if (isFinishing()) {
                            return;
                        }
                        mPullLayout.finishRefresh();
                        try {
                            if (result.getCode() == 0) {
                                //获取签到信息成功
                                if (result.getData() != null) {
                                    Logger.debug(result.getData());
                                    String response = result.getData();
                                    mSignedNewBean = SignedNewBean.getIns(response);
                                    if (mSignedNewBean != null) {
                                        // Retry views are hidden before the sections are rebuilt,
                                        // so a successful refresh after a failure shows only
                                        // content.
                                        showContentView();
                                        // The ad config is replaced only when the reply carries
                                        // one; if a later reply lacks it, the earlier
                                        // mSignedAdConfBean and mAdSource are kept.
                                        if (mSignedNewBean.getAd() != null) {
                                            mSignedAdConfBean = mSignedNewBean.getAd();
                                            mAdSource = mSignedAdConfBean.getAd_source();
                                        }
                                        SignedNewBean.SignBean sign = mSignedNewBean.getSign();
                                        // initView runs before initOnce, and mSignedAdConfBean is
                                        // already set above, so the preload in loadVideoAd reads
                                        // the current ad config.
                                        initView(mSignedNewBean);
                                        initOnce();
                                        // Status 0 is the case treated as a fresh sign: it shows
                                        // the result dialog, reports the finish page, marks the
                                        // account signed and stores the day. The dismiss listener
                                        // of that dialog calls signNow again, and the dialog
                                        // appears again only if that reply also has status 0.
                                        if (sign != null && sign.getStatus() == 0) {
                                            showSignedDialog(mSignedNewBean, true);
                                            StatReporter.reportPageView(SignActivity.this, "signFinishPage", null);
                                            AccountManager.getInstance().setSigned(true);
                                            saveSignTime();
                                        }
                                    } else {
                                        ToastHelper.show(R.string.sign_no_data);
                                        showRetryView();
                                    }

                                }
                            } else {
                                if (result.getCode() == CODE_TOKEN_EXCEPTION) {
                                    //token异常，未登录
                                    showLoginDialog(SignActivity.this);
                                } else {
                                    showRetryView();
                                    ToastHelper.show(R.string.sign_failed_retry);
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                            ToastHelper.show(R.string.sign_failed_retry);
                            showRetryView();
                        }
                    }
                }, true);
    }

    /**
     * Stores only the day of the year under LAST_RECORD_DAY plus the user ID in SP_USER_INFO; with
     * no user info nothing is written. Example: user ID 123 signing on February 1 writes key
     * last_record_day123 with value 32.
     */
    private void saveSignTime() {
        UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
        if (userInfo != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(System.currentTimeMillis()));
            int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            SharedPreferences spUserInfo = getSharedPreferences(SP_USER_INFO, Context.MODE_PRIVATE);
            spUserInfo.edit().putInt(LAST_RECORD_DAY + userInfo.getUserID(), dayOfYear).apply();
        }
    }

    /**
     * 首次加载成功后只执行一次：页面统计与视频广告预加载
     */
    private void initOnce() {
        // The preload uses enforce false and runs only when the ad code is non-empty; a tap later
        // calls loadVideoAd(true) through showVideoAd if no ad object is held.
        if (!isInitView) {
            StatReporter.reportPageView(this, "signPage", null);
            if (mSignedNewBean.getAd() != null && !TextUtils.isEmpty(mSignedNewBean.getAd().getAd_code())) {
                loadVideoAd(false);
            }
            isInitView = true;
        }
    }

    /**
     * 初始化页面
     *
     * @param bean 接口返回数据
     */
    private void initView(SignedNewBean bean) {
        // The content is made visible even when sign is null; in that case the method returns
        // before any section is filled, so the sections keep whatever the last redraw left.
        findViewById(R.id.sign_content).setVisibility(View.VISIBLE);
        SignedNewBean.SignBean sign = bean.getSign();
        List<SignedNewBean.TaskBean> task = bean.getTask();
        SignedNewBean.RecommendBean recommend = bean.getRecommend();
        if (sign == null) {
            return;
        }
        setHeader(sign);
        setDrawInfo(sign);
        setGiftInfo(sign);
        setVideoAdInfo(bean.getAd());
        // sign.getCount() is passed as the current streak length, which setTaskGift compares
        // against each task goal to fill the progress bars.
        setTaskGift(task, sign.getCount());
        setRecommend(recommend);
        setTaskDrawInfo(bean.getTask_img_info());
    }

    /**
     * 活动图配置
     */
    private void setTaskDrawInfo(final SignedNewBean.TaskDrawBean info) {
        // The image is hidden when there is no URL; otherwise it is shown and clicks report stat
        // 761 and open the configured URL.
        final ImageView imageView = findViewById(R.id.sign_task_draw_image);
        if (info == null || TextUtils.isEmpty(info.getImg())) {
            imageView.setVisibility(View.GONE);
        } else {
            // With both sizes known, the height is set after layout through post, because the
            // view's width is only known then. Example: width 1000 px and a 750 by 300 image give
            // 1000 * 300 / 750 = 400 px. If either size is 0, the layout's own height is kept.
            if (info.getWidth() != 0 && info.getHeight() != 0) {
                imageView.setVisibility(View.VISIBLE);
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        layoutParams.height = imageView.getWidth() * info.getHeight() / info.getWidth();
                        imageView.setLayoutParams(layoutParams);
                    }
                });
            }
            setImage(info.getImg(), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatReporter.reportClick(SignActivity.this, "761", "", "url", "", "", "");
                    doUrl(info.getUrl());
                }
            });
        }
    }


    /**
     * A null recommend block leaves all three sections untouched rather than hiding them.
     */
    private void setRecommend(SignedNewBean.RecommendBean recommend) {
        if (recommend != null) {
            setTopRecommend(recommend.getTop());
            setMiddleRecommend(recommend.getMiddle());
            setBottomRecommend(recommend.getBottom());
        }
    }

    /**
     * 顶部新书推荐
     */
    private void setTopRecommend(final List<SignedNewBean.RecommendBean.RecommendItemBean> topList) {
        // Cleared and refilled on every redraw. Inflating with the container as root attaches the
        // new item, and because the container was emptied first, child i is the item just added
        // for entry i.
        LinearLayout recommendItemView = findViewById(R.id.sign_top_recommend);
        recommendItemView.removeAllViews();
        if (topList != null && topList.size() > 0) {
            recommendItemView.setVisibility(View.VISIBLE);
            for (int i = 0; i < topList.size(); i++) {
                final SignedNewBean.RecommendBean.RecommendItemBean itemBean = topList.get(i);
                LayoutInflater.from(this).inflate(R.layout.item_sign_recommend_image, recommendItemView);
                ImageView imageView = (ImageView) recommendItemView.getChildAt(i);
                setImage(itemBean.getImg(), imageView);
                final int finalI = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position index goes into the click stat so each slot of the top row
                        // can be told apart.
                        StatReporter.reportClick(SignActivity.this, "756", String.valueOf(finalI), "url", "", "", "");
                        doUrl(itemBean.getOriLink());
                    }
                });
            }
        } else {
            recommendItemView.setVisibility(View.GONE);
        }
    }

    /**
     * 中间部分新书推荐
     */
    private void setMiddleRecommend(final List<SignedNewBean.RecommendBean.RecommendItemBean> middleList) {
        // Unlike the top and bottom rows, this row reuses image views already in the layout and
        // removes none. Entries beyond the number of children are ignored. Children beyond the
        // list size become INVISIBLE, not GONE, so the remaining images keep their width and
        // places.
        LinearLayout recommendItemView = findViewById(R.id.sign_middle_recommend);
        if (middleList != null && middleList.size() > 0) {
            recommendItemView.setVisibility(View.VISIBLE);
            for (int i = 0; i < recommendItemView.getChildCount(); i++) {
                ImageView imageView = (ImageView) recommendItemView.getChildAt(i);
                if (i < middleList.size()) {
                    imageView.setVisibility(View.VISIBLE);
                    final SignedNewBean.RecommendBean.RecommendItemBean itemBean = middleList.get(i);
                    setImage(itemBean.getImg(), imageView);
                    // Stat IDs are fixed per slot; a fourth or later slot reports an empty ID.
                    final String actionId = (i == 0) ? "758" : (i == 1) ? "759" : (i == 2) ? "760" : "";
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatReporter.reportClick(SignActivity.this, actionId, "", "url", "", "", "");
                            doUrl(itemBean.getOriLink());
                        }
                    });
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            recommendItemView.setVisibility(View.GONE);
        }
    }

    /**
     * 底部新书推荐
     */
    private void setBottomRecommend(List<SignedNewBean.RecommendBean.RecommendItemBean> bottomList) {
        // Built the same way as the top row, but each of the first two slots has its own stat ID
        // and any later slot reports an empty one.
        LinearLayout recommendItemView = findViewById(R.id.sign_bottom_recommend);
        recommendItemView.removeAllViews();
        if (bottomList != null && bottomList.size() > 0) {
            recommendItemView.setVisibility(View.VISIBLE);
            for (int i = 0; i < bottomList.size(); i++) {
                final SignedNewBean.RecommendBean.RecommendItemBean itemBean = bottomList.get(i);
                LayoutInflater.from(this).inflate(R.layout.item_sign_recommend_image, recommendItemView);
                ImageView imageView = (ImageView) recommendItemView.getChildAt(i);
                setImage(itemBean.getImg(), imageView);
                final String actionId = (i == 0) ? "762" : (i == 1) ? "763" : "";
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatReporter.reportClick(SignActivity.this, actionId, "", "url", "", "", "");
                        doUrl(itemBean.getOriLink());
                    }
                });
            }
        } else {
            recommendItemView.setVisibility(View.GONE);
        }
    }

    /**
     * 连续签到数据
     *
     * @param bean SignedNewBean.SignBean
     */
    private void setDrawInfo(SignedNewBean.SignBean bean) {
        // Builds one day cell per draw_list entry in order. img_type 1, 2 or 3 picks gift, gold or
        // box art; any other value keeps the layout defaults. sign_type -1 means not yet reached:
        // the cell shakes unless it is a gift and a tap shows a toast. sign_type 0 means missed:
        // the label becomes the make-up text and a tap opens the replenish dialog. sign_type 1
        // means done: the cell is disabled.
        LinearLayout drawContainer = findViewById(R.id.sign_draw_list);
        drawContainer.removeAllViews();
        List<SignedNewBean.SignBean.DrawListBean> drawList = bean.getDraw_list();
        if (drawList != null) {
            for (int i = 0; i < drawList.size(); i++) {
                final SignedNewBean.SignBean.DrawListBean item = drawList.get(i);
                getLayoutInflater().inflate(R.layout.item_sign_draw_day, drawContainer);
                View itemView = drawContainer.getChildAt(i);
                ImageView header = (ImageView) itemView.findViewById(R.id.sign_day_icon);
                TextView coinTxt = (TextView) itemView.findViewById(R.id.sign_day_text);
                View extraView = itemView.findViewById(R.id.sign_extra_gold);
                if (item.getImg_type() == 1) {
                    header.setImageResource(R.drawable.sign_day_gift);
                    coinTxt.setText(getText(R.string.sign_day_gift_text));
                } else if (item.getImg_type() == 2) {
                    header.setImageResource(R.drawable.sign_day_gold);
                    coinTxt.setText(getText(R.string.sign_day_gold_text));
                } else if (item.getImg_type() == 3) {
                    header.setImageResource(R.drawable.sign_day_box);
                    coinTxt.setText(getText(R.string.sign_day_box_text));
                }
                if (item.getSign_type() == -1) {
                    if (item.getImg_type() != 1) {
                        setAnimation(header);
                    }
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastHelper.show(getString(R.string.sign_not_reached));
                        }
                    });
                } else if (item.getSign_type() == 0) {
                    coinTxt.setText(getString(R.string.sign_make_up));
                    coinTxt.setSelected(true);
                    if (item.getImg_type() != 1) {
                        setAnimation(header);
                    }
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // mDayNum and isThisWeek are read at click time, so the values set by
                            // the latest setHeader call are used, not those from when the cell was
                            // built.
                            getReplenishInfo(mDayNum, isThisWeek);
                        }
                    });
                } else if (item.getSign_type() == 1) {
                    header.setEnabled(false);
                    coinTxt.setEnabled(false);
                    itemView.setOnClickListener(null);
                    coinTxt.setText(R.string.sign_day_signed);
                }
                if (item.getExt_gold_coin() == 1) {
                    extraView.setVisibility(View.VISIBLE);
                } else {
                    extraView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 连续签到奖品
     *
     * @param bean SignedNewBean.SignBean
     */
    private void setGiftInfo(SignedNewBean.SignBean bean) {
        // Every redraw collapses the level list, resets the expand label and hides both the
        // current and next containers, so only the branch chosen below shows.
        LinearLayout levelContainer = findViewById(R.id.sign_level_list);
        levelContainer.setVisibility(View.GONE);
        mExpandIcon = findViewById(R.id.sign_expand_icon);
        TextView expandTxt = findViewById(R.id.sign_expand_text);
        expandTxt.setText(R.string.sign_expand_more);
        levelContainer.removeAllViews();
        final View encourageContainer = findViewById(R.id.sign_encourage_area);
        List<SignedNewBean.SignBean.UserSignDrawInfoBean> levelList = bean.getUser_sign_draw_info();
        View currentDrawContainer = findViewById(R.id.sign_current_draw); //进度条区域
        View nextDrawContainer = findViewById(R.id.sign_next_draw);
        currentDrawContainer.setVisibility(View.GONE);
        nextDrawContainer.setVisibility(View.GONE);
        // The expand area appears only with two or more entries, because the first entry goes to
        // the top area and the rest fill the expandable list.
        if (levelList != null && levelList.size() > 0) {
            if (levelList.size() < 2) {
                encourageContainer.setVisibility(View.GONE);
            } else {
                encourageContainer.setVisibility(View.VISIBLE);
            }
            int start;
            int count = 0;
            // The first entry picks the top area. If done_days is at least need_days and need_days
            // is positive, the claim button is shown. If need_days is positive but not reached
            // yet, a progress bar is shown. Otherwise the date is shown with no bar. Each of these
            // branches consumes the entry, so the list loop starts after it.
            final SignedNewBean.SignBean.UserSignDrawInfoBean nextLevelInfo = levelList.get(0);
            if (nextLevelInfo != null && nextLevelInfo.getNeed_days() > 0
                    && nextLevelInfo.getDone_days() >= nextLevelInfo.getNeed_days()) {
                count++;
                nextDrawContainer.setVisibility(View.VISIBLE);
                TextView getPrize = findViewById(R.id.sign_get_prize);
                TextView nextLevelTxt = findViewById(R.id.sign_next_level_text);
                nextLevelTxt.setText(nextLevelInfo.getRecommendation());
                getPrize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The claim dialog gets signNow as its callback, so the page is refetched
                        // after the prize flow ends.
                        PrizeDrawDialog.start(SignActivity.this, nextLevelInfo.getNeed_days(), () -> signNow());
                    }
                });
            } else if (nextLevelInfo != null && nextLevelInfo.getNeed_days() > 0) {
                currentDrawContainer.setVisibility(View.VISIBLE);
                TextView encourageTxt = findViewById(R.id.sign_encourage_text);
                encourageTxt.setText(nextLevelInfo.getRecommendation());
                ProgressBar levelProgress = findViewById(R.id.sign_level_progress);
                levelProgress.setVisibility(View.VISIBLE);
                // Percent through float math truncated to int. Example: 3 of 7 days gives 3 / 7 *
                // 100 = 42.857, shown as 42, with text "3/7".
                levelProgress.setProgress((int) (nextLevelInfo.getDone_days() * 1.0f / nextLevelInfo.getNeed_days() * 100));
                TextView levelTxt = findViewById(R.id.sign_level_text);
                levelTxt.setText(nextLevelInfo.getDone_days() + "/" + nextLevelInfo.getNeed_days());
                count++;
            } else if (nextLevelInfo != null) {
                currentDrawContainer.setVisibility(View.VISIBLE);
                TextView encourageTxt = findViewById(R.id.sign_encourage_text);
                encourageTxt.setText(nextLevelInfo.getRecommendation());
                ProgressBar levelProgress = findViewById(R.id.sign_level_progress);
                levelProgress.setVisibility(View.GONE);
                TextView levelTxt = findViewById(R.id.sign_level_text);
                levelTxt.setText(nextLevelInfo.getDate());
                count++;
            }
            start = count;
            // Entries with an empty recommendation are skipped, so the new row is fetched as the
            // last child rather than by index i.
            for (int i = start; i < levelList.size(); i++) {
                SignedNewBean.SignBean.UserSignDrawInfoBean item = levelList.get(i);
                String recommendation = item.getRecommendation();
                if (!TextUtils.isEmpty(recommendation)) {
                    getLayoutInflater().inflate(R.layout.item_sign_level, levelContainer);
                    View view = levelContainer.getChildAt(levelContainer.getChildCount() - 1);
                    TextView info = view.findViewById(R.id.text);
                    TextView time = view.findViewById(R.id.sign_level_date);
                    info.setText(item.getRecommendation());
                    time.setText(item.getDate());
                }
            }
            // The click toggles the list, swaps the expand label and rotates the arrow icon to
            // match.
            encourageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (levelContainer.getVisibility() == View.VISIBLE) {
                        levelContainer.setVisibility(View.GONE);
                        expandTxt.setText(R.string.sign_expand_more);
                        closeAnimation();
                    } else {
                        levelContainer.setVisibility(View.VISIBLE);
                        expandTxt.setText(R.string.sign_expand_less);
                        openAnimation();

                    }
                }
            });
        } else {
            encourageContainer.setVisibility(View.GONE);
        }
    }

    private void openAnimation() {
        // Rotates the expand arrow from 0 to 180 degrees over 500 ms; closeAnimation runs the same
        // rotation backwards, so the icon's rotation matches whether the list is open.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mExpandIcon, "rotation", 0, 180);
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    private void closeAnimation() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mExpandIcon, "rotation", 180, 0);
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    /**
     * 连续签到任务奖品
     *
     * @param taskList 任务列表 最多4个
     */
    private void setTaskGift(List<SignedNewBean.TaskBean> taskList, int count) {
        // The task area has four fixed slots; a fifth or later entry makes the loop return, so
        // those tasks are not drawn.
        if (taskList == null || taskList.size() == 0) {
            findViewById(R.id.sign_task_area).setVisibility(View.GONE);
            return;
        } else {
            findViewById(R.id.sign_task_area).setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < taskList.size(); i++) {
            final SignedNewBean.TaskBean bean = taskList.get(i);
            View itemView = null;
            TextView dayValue = null;
            TextView dayValueExt = null;
            ImageView taskHeader = null;
            View extraView = null;
            ProgressBar progressBar = null;
            // Slot 0 has no progress bar; the bar for slot i shows the way from task i-1's goal to
            // task i's goal.
            if (i == 0) {
                itemView = findViewById(R.id.sign_task_1);
            } else if (i == 1) {
                itemView = findViewById(R.id.sign_task_2);
                progressBar = findViewById(R.id.sign_task_progress_1);
            } else if (i == 2) {
                itemView = findViewById(R.id.sign_task_3);
                progressBar = findViewById(R.id.sign_task_progress_2);
            } else if (i == 3) {
                itemView = findViewById(R.id.sign_task_4);
                progressBar = findViewById(R.id.sign_task_progress_3);
            }
            if (itemView == null) {
                return;
            }
            dayValue = itemView.findViewById(R.id.sign_task_bonus);
            dayValueExt = itemView.findViewById(R.id.sign_task_goal);
            taskHeader = itemView.findViewById(R.id.sign_task_icon);
            extraView = itemView.findViewById(R.id.sign_extra_gold);
            if (bean.getExt_gold_coin() == 1) {
                extraView.setVisibility(View.VISIBLE);
            } else {
                extraView.setVisibility(View.GONE);
            }
            if (progressBar != null  && taskList.size() > 1) {
                // Example: goals 3 and 7 with a streak of 5. For slot 1, 5 is below 7 but above 3,
                // so the bar shows (5 - 3) / (7 - 3) * 100 = 50. A streak of 3 or less shows 0,
                // and 7 or more shows 100.
                if (count >= bean.getGoal()) {
                    progressBar.setProgress(100);
                } else if (count > taskList.get(i - 1).getGoal()) {
                    progressBar.setProgress((int) ((count * 1.0f - taskList.get(i - 1).getGoal()) / (taskList.get(i).getGoal() - taskList.get(i - 1).getGoal()) * 100));
                } else {
                    progressBar.setProgress(0);
                }
            }
            if (taskHeader == null) {
                return;
            } else {
                // The old shake and click listener are cleared first because the slots are reused
                // on every redraw; status 3 then leaves the slot with no listener.
                taskHeader.clearAnimation();
                ((LinearLayout)taskHeader.getParent()).setOnClickListener(null);
            }

            // Status 1 is waiting and a tap shows a toast; status 2 is ready, so the icon shakes
            // and a tap claims the prize; status 3 is done and the icon is disabled.
            if (bean.getStatus() == 1) {
                taskHeader.setEnabled(true);
                taskHeader.setImageResource(R.drawable.sign_task_waiting);
                ((LinearLayout)taskHeader.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastHelper.show(getString(R.string.sign_not_reached));
                    }
                });
            } else if (bean.getStatus() == 2) {
                taskHeader.setEnabled(true);
                setAnimation(taskHeader);
                taskHeader.setImageResource(R.drawable.sign_task_ready);
                ((LinearLayout)taskHeader.getParent()).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        taskReceive();
                    }
                });
            } else if (bean.getStatus() == 3) {
                taskHeader.setImageResource(R.drawable.sign_task_done);
                taskHeader.setEnabled(false);
            }
            if (dayValueExt != null) {
                dayValueExt.setText(getString(R.string.sign_task_goal_fmt, bean.getGoal()));
            }
            if (dayValue != null) {
                dayValue.setText(getString(R.string.sign_task_bonus_fmt, bean.getBonus()));
            }
        }
    }

    /**
     * 设置动画
     */
    private void setAnimation(View view) {
        // Swings the view 0 to 20 degrees around its center, shaped by the shake interpolator. The
        // first run waits 2 s, each run takes 2 s, and it repeats forever until clearAnimation is
        // called.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 20f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5F);
        Interpolator interpolator = new ShakeInterpolator(4f);
        rotateAnimation.setInterpolator(interpolator);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setStartOffset(2000);
        rotateAnimation.setDuration(2000);
        view.setAnimation(rotateAnimation);
    }

    /**
     * 视频奖励配置
     */
    private void setVideoAdInfo(SignedAdConfBean adBean) {
        // Hidden when there is no ad code. The image comes from the field rather than the
        // parameter; signNow has just set that field from the same bean whenever the bean is
        // non-null.
        final GifImageView gifImageView = findViewById(R.id.sign_video_entry);
        if (adBean == null || TextUtils.isEmpty(adBean.getAd_code())) {
            gifImageView.setVisibility(View.GONE);
        } else {
            gifImageView.setVisibility(View.VISIBLE);
            setImage(mSignedAdConfBean.getUrl_v86(), gifImageView);
            gifImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // After a completed video, a tap only repeats the reward request; before that,
                    // it shows or loads the video.
                    if (isCompleted) {
                        loadAdSuccess();
                    } else {
                        showVideoAd();
                    }
                    StatReporter.reportClick(SignActivity.this, "757", "", "url", "", "", "");
                }
            });
        }

    }

    /**
     * 获取签到成功弹框的内容
     *
     * @param isShot 是否展示视频广告入口
     */
    private View getContentView(boolean isShot, SignedNewBean.SignBean.SuccessBean info) {
        // Picks the dialog body in this order: the retry view when a shown video already
        // completed; the video entrance when the ad type is non-zero and the code is neither empty
        // nor "0"; the draw intro; the banner; and finally the book list. An ad code of "0" falls
        // through to the later choices.
        if (isShot && isCompleted) {
            if (mSignedCouponCount != null && mSignedHeader != null && mSignedAdConfBean != null) {
                // These views belong to the current dialog, because showSignedDialog assigns them
                // before it calls this method.
                mSignedCouponCount.setText(getString(R.string.sign_ad_retry_fmt, mSignedAdConfBean.getSign_ad_num()));
                mSignedHeader.setImageResource(R.drawable.sign_ad_retry);
            }
            return getAdRetryView();
        }
        if (isShot && mSignedAdConfBean != null && mSignedAdConfBean.getSign_ad_type() != 0) {
            View adEntranceView = getLayoutInflater().inflate(R.layout.sign_dialog_banner, null);
            mGifImageView =  adEntranceView.findViewById(R.id.sign_dialog_banner);
            String code_id = mSignedAdConfBean.getAd_code();
            if (!TextUtils.isEmpty(code_id) && !TextUtils.equals(code_id, "0")) {
                // A GIF URL not yet cached is downloaded first; downloadGif then calls
                // setAdEntrance when the file is decoded, so the entrance is filled once either
                // way.
                if (isGif(mSignedAdConfBean.getUrl()) && mGifDrawable == null) {
                    downloadGif(mSignedAdConfBean.getUrl());
                } else {
                    setAdEntrance();
                }
                return adEntranceView;
            }
        }
        SignedNewBean.SignBean.SuccessBean.BannerBean bannerBean = info.getBanner();
        View dialogContentView;
        if (info.getDraw_intro() != null && !TextUtils.isEmpty(info.getDraw_intro().getContent())) {
            dialogContentView = getLayoutInflater().inflate(R.layout.sign_dialog_draw_intro, null);
            TextView signedCouponDesc = dialogContentView.findViewById(R.id.sign_draw_intro);
            setSignedInfo(info.getDraw_intro().getContent(), signedCouponDesc);
            Button getPrize = dialogContentView.findViewById(R.id.sign_prize_button);
            getPrize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The prize dialog refetches the page through signNow, and the sign dialog is
                    // closed at once, which through its dismiss listener also calls signNow.
                    PrizeDrawDialog.start(SignActivity.this, info.getDraw_intro().getNeed_days(), () -> signNow());
                    dismissDialog();
                }
            });
            getPrize.setText(getResources().getText(R.string.sign_draw_prize));
        } else if (bannerBean != null && !TextUtils.isEmpty(bannerBean.getImg())) {
            View bannerContainer = getLayoutInflater().inflate(R.layout.sign_dialog_banner, null);
            final ImageView bannerView = bannerContainer.findViewById(R.id.sign_dialog_banner);
            final String bannerImg = bannerBean.getImg();
            final String bannerUrl = bannerBean.getOri_link();
            // Blank or whitespace-only image URLs leave the banner view empty, but the banner
            // container is still returned.
            if (!TextUtils.isEmpty(bannerImg) && !TextUtils.isEmpty(bannerImg.trim())) {
                setBanner(bannerView, bannerImg, bannerUrl, "586");
            }
            return bannerContainer;
        } else {
            View recommendView = getLayoutInflater().inflate(R.layout.sign_dialog_recommend, null);
            FullShowListView recommendListView = recommendView.findViewById(R.id.sign_recommend_list);
            ListAdapter adapter = getRecommendBookAdapter(this, info.getBook_list());
            recommendListView.setAdapter(adapter);
            recommendListView.setOnItemClickListener((view, position, id) -> {
                // Taps are throttled to one per 500 ms so a double tap does not open two detail
                // pages.
                if (!Utils.isClickAllowed(500)) {
                    return;
                }
                Analytics.onEvent(SignActivity.this, "sign_recommend_book_click");
                Object tag = view.getTag(R.id.sign_book_id_tag);
                // The book ID comes from the tag set in the adapter's getView. The click stat is
                // sent only when the launching intent carried a source, and the position is sent
                // as the sort string.
                if (tag != null) {
                    Intent intent = getIntent();
                    if (intent != null) {
                        String source = intent.getStringExtra(RECOMMEND_TYPE);
                        String sort = "" + position;
                        if (!TextUtils.isEmpty(source)) {
                            StatReporter.reportClick(view.getContext(), source, sort, "book", tag.toString(), tag.toString(), null);
                        }
                    }
                    BaseBookDetailActivity.start(view.getContext(), tag.toString(), null);
                    dismissDialog();
                }
            });
            return recommendView;
        }
        return dialogContentView;

    }

    /**
     * With no usable URL no click listener is set, so the banner shows its image and does nothing
     * when tapped.
     */
    private void setBanner(ImageView bannerView, final String bannerImg, final String bannerUrl, final String eventId) {
        if (!TextUtils.isEmpty(bannerImg)) {
            setNetImg(bannerView, bannerImg);
        }
        if (!TextUtils.isEmpty(bannerUrl) && !TextUtils.isEmpty(bannerUrl.trim())) {
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(eventId)) {
                        StatReporter.reportClick(SignActivity.this, eventId, null,
                                "url", null, null, bannerUrl);
                    }
                    // App routes go through UrlManager; anything else opens in the in-app web
                    // view. The dialog is closed either way.
                    if (UrlManager.canHandle(bannerUrl)) {
                        UrlManager.handle(SignActivity.this, bannerUrl);
                    } else if (!TextUtils.isEmpty(bannerUrl)) {
                        loadUrl(bannerUrl);
                    }
                    dismissDialog();
                }
            });
        }
    }

    public ListAdapter getRecommendBookAdapter(final Context context, final List<SignedNewBean.SignBean.SuccessBean.BookListBean> list) {
        return new CommonListAdapter<SignedNewBean.SignBean.SuccessBean.BookListBean>(context, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each getView starts a cover load. The convert view is tagged with the book ID,
                // which the list's item click reads to open the book.
                CommonViewHolder holder = CommonViewHolder.get(SignActivity.this, convertView, parent, R.layout.item_sign_book, position);
                final ImageView imageView = (ImageView) holder.findView(R.id.sign_book_cover);
                final SignedNewBean.SignBean.SuccessBean.BookListBean b = list.get(position);
                drawablePullover.pullDrawable(-1, null, b.getFrontcover(), 0, 0, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(int requestCode, Drawable drawable, String resultUrl) {
                        if (!DrawableUtils.isInvalid(drawable)) {
                            imageView.setImageDrawable(drawable);
                        }
                    }
                });
                TextView title = (TextView) holder.findView(R.id.sign_book_name);
                title.setText(b.getBookname());
                View view = holder.getConvertView();
                view.setTag(R.id.sign_book_id_tag, b.getBookid());
                return view;
            }
        };
    }

    /**
     * 连续签到头部信息
     *
     * @param signBean SignBean
     */
    private void setHeader(SignedNewBean.SignBean signBean) {
        // Picks which missed days the replenish dialog targets. This week's count wins when
        // positive; last week's is used only when this week has none and it lies from 1 to 6.
        // Example: this week 0 and last week 3 give mDayNum 3 with isThisWeek false. Otherwise the
        // label is hidden and mDayNum stays 0.
        TextView thisWeekLost = findViewById(R.id.sign_week_lost);
        int this_week_forget_day_num = signBean.getThis_week_forget_day_num();
        int last_week_forget_day_num = signBean.getLast_week_forget_day_num();
        thisWeekLost.setVisibility(View.VISIBLE);
        mDayNum = 0;
        isThisWeek = false;
        if (this_week_forget_day_num > 0) {
            mDayNum = this_week_forget_day_num;
            isThisWeek = true;
            thisWeekLost.setText(getString(R.string.sign_lost_this_week_fmt, this_week_forget_day_num));
        } else if (this_week_forget_day_num == 0 && last_week_forget_day_num > 0 && last_week_forget_day_num < 7) {
            mDayNum = last_week_forget_day_num;
            thisWeekLost.setText(getString(R.string.sign_lost_last_week));
        } else {
            thisWeekLost.setVisibility(View.GONE);
        }

        // Attached even when the label is hidden, so the listener always reflects the latest
        // mDayNum and isThisWeek.
        thisWeekLost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getReplenishInfo(mDayNum, isThisWeek);
            }
        });
        TextView headerCoinCount = findViewById(R.id.sign_header_coins);
        int gold_coin = signBean.getGold_coin_amount();
        // A positive gold amount selects the format that shows coupons and gold together;
        // otherwise only coupons are shown.
        if (gold_coin > 0) {
            setSignedInfo(getResources().getString(R.string.sign_total_coupons_coins_fmt, signBean.getTotal_amount(), String.valueOf(gold_coin)), headerCoinCount);
        } else {
            setSignedInfo(getResources().getString(R.string.sign_total_coupons_fmt, signBean.getTotal_amount()), headerCoinCount);

        }
        TextView headerDayCount = findViewById(R.id.sign_header_days);
        headerDayCount.setText(getResources().getString(R.string.sign_header_days_fmt, signBean.getCumulative_count(), signBean.getCount()));
        TextView headerGiftCount = findViewById(R.id.sign_total_gift);
        headerGiftCount.setText(String.valueOf(signBean.getMy_total_gift()));
        TextView headerCoinValue = findViewById(R.id.sign_total_coin);
        headerCoinValue.setText(String.valueOf(signBean.getMy_total_gold_coin()));

        // These four header controls are handled by the activity's own onClick.
        findViewById(R.id.sign_back).setOnClickListener(this);
        findViewById(R.id.sign_rule).setOnClickListener(this);

        findViewById(R.id.sign_coupon_entry).setOnClickListener(this);
        findViewById(R.id.sign_coin_entry).setOnClickListener(this);
    }

    /**
     * 签到头部数字配色
     */
    private void setSignedInfo(String text, TextView tv) {
        // Colors number runs in a header string. Splitting on single digits gives the text pieces
        // between digits, with empty strings between neighbouring digits. Any Throwable is caught,
        // leaving the text as set so far.
        try {
            Pattern pattern = Pattern.compile("[0-9]");
            String[] list = pattern.split(text);
            SpannableString spannableString = new SpannableString(text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.sign_number_color));
            // Fewer than two pieces means no digit sits between two text pieces, so the plain text
            // is shown.
            if (list.length < 2) {
                tv.setText(text);
                return;
            } else {
                // Text containing the replenish word gets one fixed span: the two characters
                // before the first digit plus that digit. Example: for "补签3天" the first piece is
                // "补签", so the span covers indexes 0 to 3, which is "补签3".
                if (text.contains("补签")) {
                    spannableString.setSpan(colorSpan, list[0].length() - 2, list[0].length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    // Each colored span runs from the end of one non-empty piece to the start of
                    // the next non-empty piece, which is the digit run between them. Example:
                    // "共12张" splits into "共", "", "张"; start = 1 and from = 3, so "12" is colored.
                    // from moves forward so that repeated pieces are found in order.
                    int from = 0;
                    for (int i = 0; i < list.length - 1; i++) {
                        String num = list[i];
                        if (!TextUtils.isEmpty(num)) {
                            int index = i + 1;
                            while (index < list.length) {
                                if (TextUtils.isEmpty(list[index])) {
                                    index++;
                                } else {
                                    break;
                                }
                            }
                            int start = text.indexOf(num, from) + num.length();
                            from = text.indexOf(list[index], start);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sign_number_color)), start, from, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                tv.setText(spannableString);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private String getBrandName() {
        if (mBrandName == null) {
            mBrandName = "";
        }
        return mBrandName;
    }

    /**
     * Returns an empty string when there is no ad config or its code is empty, so callers always
     * get a non-null ad position.
     */
    private String getCodeId() {
        if (mSignedAdConfBean == null || TextUtils.isEmpty(mSignedAdConfBean.getAd_code())) {
            return "";
        }
        return mSignedAdConfBean.getAd_code();

    }

    // 视频奖励请求的签名，未登录时为 null
    private String getSignare(SignedAdConfBean bean) {
        // Builds the fields in a fixed order: sign_ad_num, sign_ad_type, sign_time, uid, then the
        // key. It hashes them with Utils.hashString and upper-cases the result. With no logged-in
        // user it returns null, and loadAdSuccess still passes that null into the reward URL.
        UserInfoBean userInfoBean = AccountManager.getInstance().getUserInfo();
        if (userInfoBean == null) {
            return null;
        }
        return Utils.hashString("sign_ad_num=" + bean.getSign_ad_num() + "&sign_ad_type=" + bean.getSign_ad_type() +
                "&sign_time=" + bean.getSign_time() + "&uid=" + userInfoBean.getUserID() +
                "&sercet=" + secretKey).toUpperCase();
    }

    /**
     * The retry button asks for the reward again through loadAdSuccess without replaying the
     * video.
     */
    private View getAdRetryView() {
        View dialogContent = getLayoutInflater().inflate(R.layout.sign_dialog_ad_retry, null);
        Button retryBtn = dialogContent.findViewById(R.id.sign_prize_button);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAdSuccess();
            }
        });
        return dialogContent;
    }

    /**
     * 签到成功的弹框
     *
     * @param bean   SignedNewBean
     * @param isShot 是否展示视频广告入口
     */
    private void showSignedDialog(SignedNewBean bean, boolean isShot) {
        // Returns quietly when the reply has no success block, so no dialog appears.
        if (bean == null || bean.getSign() == null || bean.getSign().getSuccess() == null) {
            return;
        }
        SignedNewBean.SignBean.SuccessBean item = bean.getSign().getSuccess();
        // A fresh dialog view is inflated on every call. The header, count, description and
        // content fields are reassigned to it, and the ad callbacks later change these same
        // fields.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_sign_result, null);
        dialogView.findViewById(R.id.sign_dialog_ok).setOnClickListener(mOnClickListenr);
        View closeTxt = dialogView.findViewById(R.id.sign_dialog_close_text);
        mSignedHeader = dialogView.findViewById(R.id.sign_dialog_header);
        closeTxt.setOnClickListener(mOnClickListenr);
        mContentParent = dialogView.findViewById(R.id.sign_dialog_content);
        // The count text is set before getContentView runs, because its retry branch overwrites
        // this text with the retry wording.
        mSignedCouponCount = dialogView.findViewById(R.id.sign_dialog_count);
        mSignedCouponCount.setText(item.getIntro());
        mCouponDesc = dialogView.findViewById(R.id.sign_dialog_desc);
        // The extra description is shown only for a fresh sign with non-empty text.
        if (TextUtils.isEmpty(item.getExtra_intro()) || bean.getSign().getStatus() != 0) {
            mCouponDesc.setVisibility(View.GONE);
        } else {
            mCouponDesc.setVisibility(View.VISIBLE);
            mCouponDesc.setText(item.getExtra_intro());
        }
        View viewContent = getContentView(isShot, item);
        mContentParent.removeAllViews();
        mContentParent.addView(viewContent);
        mSignDialog = new CustomDialog(this) {
            @Override
            public View getCustomView() {
                return dialogView;
            }
        };
        mSignDialog.show();
        // Every way of closing this dialog, including OK, close, a banner or book tap, or the
        // prize button, ends in signNow, which refetches the page.
        mSignDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                signNow();
            }
        });
    }

    /**
     * dayNum and isThisWeek are the caller's copies of mDayNum and isThisWeek. A non-zero code
     * shows the server's message; a reply that fails to parse shows nothing.
     */
    private void getReplenishInfo(final int dayNum, final boolean isThisWeek) {
        showWaiting(0);
        dataPullover.pull(DataPullover.ActionType.ACT, 7001, UrlFactory.getReplenishInfoUrl(),
                ResponseResult.class, null, null, new PullCallback<ResponseResult>() {
                    @Override
                    public void onError(int requestCode, int errorCode, DataPullover.ResponseInfo params) {
                        hideWaiting();
                        ToastHelper.show(R.string.sign_request_failed);
                    }

                    @Override
                    public void onPulled(int requestCode, ResponseResult result, DataPullover.ResponseInfo params) {
                        hideWaiting();
                        if (isFinishing()) {
                            return;
                        }
                        String response = result.getData();
                        if (result.getCode() == 0 && !TextUtils.isEmpty(response)) {
                            SignReplenishBean bean = SignReplenishBean.getIns(response);
                            if (bean != null) {
                                // A dialog that is already open is kept, so a quick second tap
                                // does not stack two replenish dialogs.
                                if (mReplenishDialog !=null && mReplenishDialog.isShowing()) {
                                    return;
                                }
                                showReplenishDialog(dayNum, isThisWeek, bean);
                            }
                        } else {
                            ToastHelper.show(result.getMessage());
                        }
                    }
                }, true);
    }

    /**
     * 补签dialog
     *
     * @param dayNum     断签天数
     * @param isThisWeek true 本周 false 上周
     * @param replenish  SignReplenishBean
     */
    private void showReplenishDialog(final int dayNum, boolean isThisWeek, final SignReplenishBean replenish) {
        LayoutInflater inflater = getLayoutInflater();
        View replenishView = inflater.inflate(R.layout.dialog_sign_replenish, null);
        TextView thisWeekLost = replenishView.findViewById(R.id.replenish_week_lost);
        TextView headerMsg = replenishView.findViewById(R.id.replenish_header_msg);
        TextView coinMsg = replenishView.findViewById(R.id.replenish_coin_msg);
        Button signReplenish = replenishView.findViewById(R.id.replenish_sign_button);
        LinearLayout encourageContainer = replenishView.findViewById(R.id.replenish_task_list);
        if (isThisWeek) {
            headerMsg.setText(getString(R.string.replenish_header_this_fmt, replenish.getNum(), dayNum));
            thisWeekLost.setText(getString(R.string.replenish_this_week_title));
        } else {
            headerMsg.setText(getString(R.string.replenish_header_last_fmt, replenish.getNum(), dayNum));
            thisWeekLost.setText(getString(R.string.replenish_last_week_title));
        }
        headerMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(replenish.getUrl())) {
                    loadUrl(replenish.getUrl());
                }
            }
        });
        // Days shown are the smaller of the replenish count and the missed days, or all missed
        // days when that is 0. Example: 4 missed with 2 available gives 2 days, with gift and gold
        // each multiplied by 2. With 0 available, all 4 days are shown.
        int num = Math.min(replenish.getNum(), dayNum);
        int signedDay = 0;
        if (num == 0) {
            signedDay = dayNum;
        } else {
            signedDay = num;
        }
        coinMsg.setText(getString(R.string.replenish_coin_fmt, signedDay, signedDay * replenish.getGift_amount(),
                signedDay * replenish.getGold_coin_amount()));
        List<SignReplenishBean.ListBean> replenishList = replenish.getList();
        encourageContainer.setVisibility(View.GONE);
        signReplenish.setVisibility(View.VISIBLE);
        coinMsg.setTextColor(getResources().getColor(R.color.sign_coin_color));
        coinMsg.setTextSize(18);
        // "All" when the count covers every missed day, "some" when it covers part of them. With
        // no count the text turns grey and small; if tasks that earn more are listed, the sign
        // button is hidden and the task rows replace it.
        if (dayNum <= replenish.getNum()) {
            signReplenish.setText(getString(R.string.replenish_button_all));
        } else if (dayNum > replenish.getNum() && replenish.getNum() > 0) {
            signReplenish.setText(getString(R.string.replenish_button_some));
        } else {
            coinMsg.setTextColor(getResources().getColor(R.color.sign_text_gray));
            coinMsg.setTextSize(12);
            if (replenishList != null && replenishList.size() > 0) {
                encourageContainer.setVisibility(View.VISIBLE);
                signReplenish.setVisibility(View.GONE);
                for (int i = 0; i < replenishList.size(); i++) {
                    final SignReplenishBean.ListBean item = replenishList.get(i);
                    getLayoutInflater().inflate(R.layout.item_sign_replenish_task, encourageContainer);
                    View itemView = encourageContainer.getChildAt(i);
                    TextView itemTxt = itemView.findViewById(R.id.text);
                    final Button openBtn = itemView.findViewById(R.id.sign_item_action);
                    itemTxt.setText(item.getIntro());
                    openBtn.setText(item.getButton());
                    // A row's button is enabled only when its status is 0.
                    if (item.getStatus() == 0) {
                        openBtn.setEnabled(true);
                    } else {
                        openBtn.setEnabled(false);
                    }
                    openBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String url = item.getUrl();
                            // Welfare-video links load that video by the id query parameter, and
                            // both noAd and success disable the button; other links go through
                            // doUrl. The replenish dialog is closed in every case.
                            if (url != null && url.contains("/welfare_video")) {
                                if (!TextUtils.isEmpty(url)) {
                                    Uri uri = Uri.parse(url);
                                    WelfareVideoAdLoader.load(SignActivity.this, uri.getQueryParameter("id"), new WelfareVideoAd.Callback() {
                                        @Override
                                        public void noAd() {
                                            openBtn.setEnabled(false);
                                        }

                                        @Override
                                        public void onSuccess() {
                                            openBtn.setEnabled(false);

                                        }

                                        @Override
                                        public void onFail() {

                                        }
                                    });
                                }
                            } else {
                                doUrl(item.getUrl());
                            }
                            if (mReplenishDialog != null) {
                                mReplenishDialog.dismiss();
                            }
                        }
                    });
                }
            }
        }
        // Attached even when the button is hidden; it sends the replenish request.
        signReplenish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replenishSign();
            }
        });
        mReplenishDialog = new CustomDialog(this) {
            @Override
            public View getCustomView() {
                return replenishView;
            }
        };
        mReplenishDialog.show();
        replenishView.findViewById(R.id.sign_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time; it still points to this dialog because the field
                // is reassigned just before show.
                mReplenishDialog.dismiss();
            }
        });
    }

    /**
     * 跳转url
     */
    private void doUrl(String url) {
        // Empty URLs are ignored; app routes go to UrlManager and the rest open in the in-app web
        // view.
        if (!TextUtils.isEmpty(url)) {
            if (UrlManager.canHandle(url)) {
                UrlManager.handle(SignActivity.this, url);
            } else {
                loadUrl(url);
            }
        }
    }

    private void loadUrl(String url) {
        // The URL is passed through UrlFactory.buildWebUrl before the web view opens it.
        CommWebViewActivity.start((Context) this, UrlFactory.buildWebUrl(url), "");
    }

    /**
     * 补签
     */
    private void replenishSign() {
        // On success it closes the dialog, shows a toast and refetches the page. Then, if the data
        // has a metadata_toast object, it opens the gift dialog with that object's JSON. A null
        // result or a non-zero code shows the failure toast.
        showWaiting(0);
        dataPullover.pull(DataPullover.ActionType.ACT, 7001, UrlFactory.getReplenishSignUrl(),
                ResponseResult.class, null, null, new PullCallback<ResponseResult>() {
                    @Override
                    public void onError(int requestCode, int errorCode, DataPullover.ResponseInfo params) {
                        hideWaiting();
                        ToastHelper.show(R.string.replenish_failed);
                    }

                    @Override
                    public void onPulled(int requestCode, ResponseResult result, DataPullover.ResponseInfo params) {
                        hideWaiting();
                        try {
                            if (result != null && result.getCode() == 0) {
                                if (mReplenishDialog != null) {
                                    mReplenishDialog.dismiss();
                                }
                                ToastHelper.show(R.string.replenish_done);
                                signNow();
                                String response = result.getData();
                                if (!TextUtils.isEmpty(response)) {
                                    JSONObject signedDialogInfo = new JSONObject(response).optJSONObject("metadata_toast");
                                    if (signedDialogInfo != null) {
                                        GiftAssetsDialog.start(SignActivity.this, signedDialogInfo.toString());
                                    }
                                }
                            } else {
                                ToastHelper.show(R.string.replenish_failed);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, true);
    }

    /**
     * 领取任务奖品
     */
    private void taskReceive() {
        showWaiting(0);
        dataPullover.pull(DataPullover.ActionType.ACT, 7001, UrlFactory.getTaskReceiveUrl(),
                ResponseResult.class, null, null, new PullCallback<ResponseResult>() {
                    @Override
                    public void onError(int requestCode, int errorCode, DataPullover.ResponseInfo params) {
                        hideWaiting();
                        ToastHelper.show(R.string.sign_request_failed);
                    }

                    @Override
                    public void onPulled(int requestCode, ResponseResult result, DataPullover.ResponseInfo params) {
                        hideWaiting();
                        try {
                            // The raw data string goes to the gift dialog, and signNow redraws the
                            // task slots with their new status. Any exception shows the
                            // open-failed toast.
                            if (result.getCode() == 0) {
                                String response = result.getData();
                                GiftAssetsDialog.start(SignActivity.this, response);
                                signNow();
                            } else {
                                ToastHelper.show(result.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastHelper.show(R.string.sign_open_failed);
                        }
                    }
                }, true);
    }

    /**
     * 设置视频广告入口
     */
    private void setAdEntrance() {
        // The placeholder goes in first. A GIF URL uses the cached drawable, and without one the
        // placeholder stays until downloadGif calls back. Any other URL loads through
        // ImageLoader2.
        if (mGifImageView !=  null) {
            mGifImageView.setImageResource(R.drawable.sign_image_default);
        }

        if (mSignedAdConfBean != null && mGifImageView != null) {
            if (isGif(mSignedAdConfBean.getUrl())) {
                if (mGifDrawable != null) {
                    mGifImageView.setImageDrawable(mGifDrawable);
                }
            } else {
                ImageLoader2.loadImage(drawablePullover, mSignedAdConfBean.getUrl(), mGifImageView, R.drawable.sign_image_default);
            }
            mGifImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCompleted) {
                        loadAdSuccess();
                    } else {
                        showVideoAd();
                    }
                    StatReporter.reportClick(SignActivity.this, "765", "", "url", "", "", "");
                }
            });
            // Maps sign_ad_type 1 to "3" and 2 to "4" for the ad event; any other type reports an
            // empty string.
            String adType = "";
            if (mSignedAdConfBean.getSign_ad_type() == 1) {
                adType = "3";
            } else if (mSignedAdConfBean.getSign_ad_type() == 2) {
                adType = "4";
            }
            AdEventReporter.report("signFinishVideoAd", mSignedAdConfBean.getAd_source(),
                    "download", adType, "", "", "", getCodeId());
        }
    }

    /**
     * 展示广告
     */
    private void showVideoAd() {
        // With no loaded ad object, it loads one with enforce true; otherwise it shows the held
        // ad.
        if (mSignedAdConfBean == null) {
            return;
        }
        if (mVideoAdNative == null) {
            loadVideoAd(true);
        } else {
            mVideoAdNative.show();
        }
    }

    /**
     * Only the exact endings gif or GIF count, so a URL such as a.gif?x=1 is treated as a still
     * image.
     */
    private boolean isGif(String url) {
        return !TextUtils.isEmpty(url)
                && (url.endsWith("gif") || url.endsWith("GIF"));
    }


    public void downloadGif(String url) {
        if (mGifImageView != null) {
            mGifImageView.setImageResource(R.drawable.sign_image_default);
        }
        // The callback's resultUrl is used as the path of the downloaded file. A decode failure is
        // routed to onError, which swaps the dialog body to non-ad content.
        FileDownloader.download(this, url, new FileDownloader.Callback() {
            @Override
            public void onFinish(String resultUrl, String requestUrl, boolean fromNet, Drawable drawable) {
                try {
                    mGifDrawable = new GifDrawable(resultUrl);
                    isGifDownloaded = true;
                    setAdEntrance();
                } catch (IOException e) {
                    e.printStackTrace();
                    onError(0, e);
                }
            }

            @Override
            public void onError(int requestCode, Exception e) {
                showAdCancelDialog();
            }
        });
    }

    /**
     * Reopens the dialog if it was closed. It then swaps the body to non-ad content, hides the
     * extra text, and shows the success art with sign_ad_num as the coupon count.
     */
    private void showAdSuccessDialog() {
        if (mSignedAdConfBean == null) {
            return;
        }
        if (mSignDialog == null ||!mSignDialog.isShowing()) {
            showSignedDialog(mSignedNewBean, false);
        }
        showAdCancelDialog();
        if (mCouponDesc != null) {
            mCouponDesc.setVisibility(View.GONE);
        }
        mSignedHeader.setImageResource(R.drawable.sign_ad_success);
        mSignedCouponCount.setText(getResources().getString(R.string.sign_total_coupons_fmt,
                String.valueOf(mSignedAdConfBean.getSign_ad_num())));
    }

    /**
     * 广告播放全部完成
     */
    private void loadAdSuccess() {
        // Requests the reward with the count, type and signature. A status field of 1 shows
        // success, and any other status shows the not-done toast. A non-zero code, empty data, a
        // missing status field or any exception shows the retry dialog.
        if (mSignedAdConfBean == null) {
            return;
        }
        showWaiting(0);
        int signNum = mSignedAdConfBean.getSign_ad_num();
        int adType = mSignedAdConfBean.getSign_ad_type();
        String signare = getSignare(mSignedAdConfBean);
        dataPullover.pull(DataPullover.ActionType.ACT, 7001, UrlFactory.getVideoRewardUrl(signNum, adType, signare),
                ResponseResult.class, null, null, new PullCallback<ResponseResult>() {
                    @Override
                    public void onError(int requestCode, int errorCode, DataPullover.ResponseInfo params) {
                        // When the activity is finishing, it returns before hideWaiting and
                        // touches no views.
                        if (isFinishing()) {
                            return;
                        }
                        hideWaiting();
                        ToastHelper.show(R.string.sign_video_reward_failed);
                        showRetryDialog();
                    }

                    @Override
                    public void onPulled(int requestCode, ResponseResult result, DataPullover.ResponseInfo params) {
                        try {
                            if (isFinishing()) {
                                return;
                            }
                            hideWaiting();
                            String response = result.getData();
                            if (result.getCode() == 0 && !TextUtils.isEmpty(response)) {
                                JSONObject signedAdConfBean = new JSONObject(response);
                                int status = signedAdConfBean.getInt("status");
                                if (status == 1) {
                                    showAdSuccessDialog();
                                } else {
                                    ToastHelper.show(R.string.sign_video_not_done);
                                }
                            } else {
                                showRetryDialog();
                                ToastHelper.show(R.string.sign_video_reward_failed);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showRetryDialog();
                            ToastHelper.show(R.string.sign_video_reward_failed);
                        }
                    }
                }, true);
    }
    /**
     * Needs a stored bean. It reopens the sign dialog if needed, then replaces its body with the
     * retry view and sets the retry header and count.
     */
    private void showRetryDialog() {
        if (mSignedNewBean != null) {
            if (mSignDialog == null ||!mSignDialog.isShowing()) {
                showSignedDialog(mSignedNewBean, false);
            }
            if (mContentParent != null) {
                mContentParent.removeAllViews();
                mContentParent.addView(getAdRetryView());
            }
            if (mSignedCouponCount !=  null && mSignedHeader != null && mSignedAdConfBean != null) {
                mSignedCouponCount.setText(getString(R.string.sign_ad_retry_fmt, mSignedAdConfBean.getSign_ad_num()));
                mSignedHeader.setImageResource(R.drawable.sign_ad_retry);
            }
        }
    }

    /**
     * Acts only while the sign dialog is showing. It replaces the body with the non-ad content,
     * which is the draw intro, banner or book list.
     */
    private void showAdCancelDialog() {
        if (mSignedNewBean == null || mContentParent == null ||
                mSignDialog == null || !mSignDialog.isShowing()) {
            return;
        }
        SignedNewBean.SignBean signBean = mSignedNewBean.getSign();
        if (signBean == null || signBean.getSuccess() == null) {
            return;
        } else {
            View viewContent = getContentView(false, signBean.getSuccess());
            mContentParent.removeAllViews();
            mContentParent.addView(viewContent);
        }
    }

    private void loadVideoAd(boolean enforce) {
        VideoAdConfBean videoAdConfBean = new VideoAdConfBean();
        videoAdConfBean.setAd_position(getCodeId());
        // mSignedAdConfBean is non-null on both paths here: initOnce checks that the bean's ad is
        // non-null, and signNow copied that ad into the field; showVideoAd checks the field
        // itself.
        videoAdConfBean.setAd_source(mSignedAdConfBean.getAd_source());
        videoAdConfBean.setVideo_type(mSignedAdConfBean.getSign_ad_type());
        mVideoAdNative = RewardVideoAdLoader.load(this, videoAdConfBean, new RewardVideoAdListener(){

            @Override
            public void onADLoaded() {
                Logger.debug("-----rewardVideoAd loaded");
            }

            @Override
            public void onADShow(String brandName) {
                SignActivity.this.mBrandName = brandName;
            }

            @Override
            public void onADClick() {
                Logger.debug("-----rewardVideoAd bar click");
            }

            @Override
            public void onADClose() {
                // Cleared so that the next tap loads a new ad instead of reusing this one.
                mVideoAdNative = null;
                Logger.debug("-----rewardVideoAd close");
            }

            @Override
            public void onADPlatformShow() {
            }

            @Override
            public void onADComplete() {
                // The flag is set before the reward request, so if that request fails, a later
                // entry tap or the retry button asks again instead of replaying.
                isCompleted = true;
                loadAdSuccess();
            }

            @Override
            public void onADError(String code, String message) {
                Logger.debug("--------" + message);
                // On an error or a skip, the dialog falls back to its non-ad body;
                // showAdCancelDialog does nothing if the dialog is closed.
                showAdCancelDialog();
            }

            @Override
            public void onADSkip() {
                mVideoAdNative = null;
                Logger.debug("-----rewardVideoAd skip");
                showAdCancelDialog();

            }

            @Override
            public void onStartLoading() {

            }

            @Override
            public void onADCached() {

            }
        });
        // load runs only when the loader returned an ad object; enforce is passed through
        // unchanged.
        if (mVideoAdNative != null) {
            mVideoAdNative.load(enforce);
        }
    }

    private void showContentView() {
        StatusBarUtils.setDarkStatusBar(this, false);
        mRetryView.setVisibility(View.GONE);
        mRetryParent.setVisibility(View.GONE);
    }

    /**
     * Null views are ignored. GIF URLs go into a GifImageView through a file download, and other
     * images are drawn with rounded corners. A GIF URL aimed at a plain ImageView is loaded by
     * drawablePullover.
     */
    private void setImage(String url, final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        imageView.setImageResource(R.drawable.sign_image_default);
        if (isGif(url) && imageView instanceof pl.droidsonroids.gif.GifImageView) {
            setGifImage(url, (GifImageView) imageView);
        } else {
            drawablePullover.pullDrawable(-1, null, url, 0, 0, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onImageLoaded(int requestCode, Drawable drawable, String requestUrl) {
                    try {
                        if (!DrawableUtils.isInvalid(drawable)) {
                            // The cast assumes a BitmapDrawable; any other drawable type throws,
                            // the catch logs it, and the placeholder stays.
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            imageView.setImageDrawable(rectRoundBitmap(bitmap));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Download or decode failures end in the empty onError, so the placeholder set by setImage
     * stays.
     */
    private void setGifImage(String url, final GifImageView imageView) {
        FileDownloader.download(this, url, new FileDownloader.Callback() {
            @Override
            public void onFinish(String resultUrl, String requestUrl, boolean fromNet, Drawable drawable) {
                try {
                    GifDrawable gifDrawable = new GifDrawable(resultUrl);
                    if (imageView != null) {
                        imageView.setImageDrawable(gifDrawable);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    onError(0, e);
                }
            }

            @Override
            public void onError(int requestCode, Exception e) {

            }
        });
    }


    private void setNetImg(final ImageView view, String url) {
        // The scale type changes to FIT_XY only after a valid image arrives, so the placeholder
        // keeps the layout's scaling.
        drawablePullover.pullNetDrawable(null, url, 0, (requestCode, drawable, requestUrl) -> {
            if (!DrawableUtils.isInvalid(drawable)) {
                view.setImageDrawable(drawable);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        });
    }


    /**
     * Shows the retry view over the content with a dark status bar. Retry sends the sign request
     * again, and back closes the page through finishBySuper.
     */
    private void showRetryView() {
        StatusBarUtils.setDarkStatusBar(this, true);
        findViewById(R.id.sign_content).setVisibility(View.VISIBLE);
        mRetryView.setVisibility(View.VISIBLE);
        mRetryParent.setVisibility(View.VISIBLE);
        View retryButton = mRetryView.findViewById(R.id.sign_retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signNow();
            }
        });
        mRetryParent.findViewById(R.id.sign_retry_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishBySuper();
            }
        });

    }

    /**
     * Shared by the dialog's OK and close controls and throttled to one tap per second. Both close
     * the dialog, which triggers signNow through its dismiss listener.
     */
    private View.OnClickListener mOnClickListenr = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!Utils.isClickAllowed(1000)) {
                return;
            }
            switch (view.getId()) {
                case R.id.sign_dialog_close_text:
                case R.id.sign_dialog_ok:
                    dismissDialog();
                    break;
                default:
                    break;

            }
        }
    };

    private void dismissDialog() {
        if (mSignDialog != null && mSignDialog.isShowing()) {
            mSignDialog.dismiss();
        }
    }

    /**
     * Static so that start can show it before any SignActivity exists. Both buttons close the
     * dialog, and when the context is this activity, as on the token-error path, they also finish
     * it so the page is not left without a login.
     */
    private static void showLoginDialog(final Context context) {
        if (context == null) {
            return;
        }
        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_sign_login, null);
        final CustomDialog dialog = new CustomDialog(context) {
            @Override
            public View getCustomView() {
                return contentView;
            }
        };
        dialog.show();
        View loginBtn = contentView.findViewById(R.id.sign_item_action);
        View cancelBtn = contentView.findViewById(R.id.sign_dialog_close);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.start(context);
                dialog.dismiss();
                if (context instanceof SignActivity) {
                    ((SignActivity) context).finish();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (context instanceof SignActivity) {
                    ((SignActivity) context).finish();
                }
            }
        });
    }

    /**
     * Wraps the bitmap with 5 dp rounded corners and anti-aliasing; setImage uses it for every
     * non-GIF image.
     */
    private RoundedBitmapDrawable rectRoundBitmap(Bitmap bitmap) {
        RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        roundDrawable.setAntiAlias(true);
        roundDrawable.setCornerRadius(Utils.dipToPx(5));
        return roundDrawable;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_coupon_entry: {
                // The coupon and coin entries both open app routes through UrlManager.
                UrlManager.handle(this, "pandareader://action/navweb?path=%2Fprofile%2Fcoupons");
                break;
            }
            case R.id.sign_coin_entry: {
                UrlManager.handle(this, "pandareader://action/navweb?path=%2Fuser%2Fcoin");
                break;
            }
            case R.id.sign_back:
            case R.id.sign_encourage_text:
                finish();
                break;
            case R.id.sign_rule: {
                CommWebViewActivity.start(this, UrlConfig.getSignRuleUrl(), "", "");
                break;
            }

            default:
                break;
        }
    }

    /**
     * A logged-out user gets only the login dialog and the page does not open. Otherwise the
     * source goes in as RECOMMEND_TYPE along with an extra named key_do_not_show_anim set to "no".
     * Any exception shows the open-failed toast.
     */
    public static void start(Context context, String source) {
        try {
            if (!AccountManager.isLoggedIn()) {
                showLoginDialog(context);
            } else {
                Intent intent = new Intent(context, SignActivity.class);
                intent.putExtra(RECOMMEND_TYPE, source);
                intent.putExtra("key_do_not_show_anim", "no");
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Logger.error(e);
            ToastHelper.show(R.string.sign_open_failed);
        }
    }
}
