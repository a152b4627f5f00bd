/*
 * Shows a member channel page built from a VipChannelBean passed in the intent. onCreate reads the
 * bean and adds a ModularFragment for its page id. onStart, once the fragment has a view, takes
 * its RecyclerView and RefreshGroup, inserts a status-specific header as an adapter header view
 * and attaches a scroll listener that fades in the action bar. Clicks open purchase, the bean's
 * URL, search, or close the page. Account changes make the shared VipChannelHelper refetch the
 * data, which it hands back through onUpdateHeader to rebuild the header.
 */
package com.baidu.shucheng91.zone.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.netprotocol.VipChannelBean;
import com.baidu.shucheng.modularize.ModularFragment;
import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.modularize.common.ModuleUtils;
import com.baidu.shucheng.modularize.common.placeholder.ModularFragmentListener;
import com.baidu.shucheng.modularize.common.placeholder.ModularPageView;
import com.baidu.shucheng.ui.account.AccountDataChangeListener;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.UserInfoChangeListener;
import com.baidu.shucheng.ui.member.PurchaseMemberActivity;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.view.RefreshGroup;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.zone.SearchActivity;

public class VipChannelActivity extends SlidingBackActivity implements ModularPageView
        , View.OnClickListener, VipChannelHelper.IView, ModuleUtils.StateListener, ModuleUtils.TitleListener {
    /**
     * Intent extra key for the serializable bean; start writes it, and onCreate and onNewIntent
     * read it.
     */
    public static final String VIP_KEY = "vip_key";

    /**
     * Container created in setVipHeader and inserted into the adapter; changeHeader swaps its
     * content. It stays null until the first onStart setup, while onShowContent, onShowRetry and
     * onUpdateHeader use it directly.
     */
    private FrameLayout mVipHeader;
    private ImageView mVipIcon;//会员图标
    private TextView mTitle;//会员主标题
    private TextView mSubtitle;//会员副标题
    private TextView mButton;//开通会员button按钮
    private TextView mButtonDesc;//开通会员button按钮描述
    private TextView mVipDesc;
    private TextView mPromoInfo;//优惠信息
    private View mBtnContainer;//button容器


    private VipChannelBean mVipChannelBean;//Vip渠道页数据
    private RecyclerView mRecyclerView;
    private RefreshGroup mRefreshGroup;
    /**
     * Makes the onStart setup run once. onStart repeats each time the page returns to the
     * foreground, and without this flag the header would be added again and another scroll
     * listener attached.
     */
    private boolean isInitalized;
    /**
     * Header background that createVipHeader and the refresh touch handler shift upward by the
     * action bar height.
     */
    private ImageView mHeaderBg;

    private View mVipBg;
    private ModularFragment mFragment;
    private View mTitleContainer;

    private TextView mRightView;
    private ImageView mSearchButton;
    private TextView mPageTitle;

    /**
     * 用户会员信息监听器
     */
    private AccountDataChangeListener accountDataChangeListener = new UserInfoChangeListener() {
        @Override
        public void onUserInfoChange(UserInfoBean userInfoBean) {
            runOnUiThread(() -> VipChannelHelper.getInstance().updateHeader(VipChannelActivity.this));
        }
    };

    /**
     * 修改Header
     */
    private void changeHeader(VipChannelBean vipChannelBean) {
        // Clearing first keeps exactly one header layout in the container when the header is
        // rebuilt.
        mVipHeader.removeAllViews();
        mVipHeader.addView(createVipHeader(vipChannelBean));
    }

    /**
     * 创建fragment
     */
    private void createFragment(VipChannelBean vipChannelBean) {
        // Creates the fragment at most once, and not at all for a null bean.
        if (mFragment == null && vipChannelBean != null) {
            mFragment = ModularFragment.newInstance(vipChannelBean.getPage_id());
            mFragment.setListener(new ModularFragmentListener(this));
            // commitAllowingStateLoss lets the add go through even after the activity state has
            // been saved.
            getSupportFragmentManager().beginTransaction().add(R.id.layout_container, mFragment).commitAllowingStateLoss();
            mFragment.setUserVisibleHint(true);
            //滚动到指定Card
            setScrollToCard();
        }
    }

    /**
     * 创建VIP Header
     */
    private View createVipHeader(VipChannelBean vipChannelBean) {
        View header;
        // Status 0 uses the banner layout at its inflated size. Every other status uses the member
        // layout with a fixed height of 110 dp.
        if (vipChannelBean.getStatus() == 0) {
            header = LayoutInflater.from(this).inflate(R.layout.header_vip_channel_banner, null);
        } else {
            header = LayoutInflater.from(VipChannelActivity.this).inflate(R.layout.header_vip_channel_member, null);
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPx(110)));
        }
        mHeaderBg = header.findViewById(R.id.header_bg);
        // Posted so the action bar has been measured, since its height is 0 before layout. The
        // background then starts one bar height above the header and extends behind the bar.
        mTitleContainer.post(() -> mHeaderBg.setTop(-mTitleContainer.getHeight()));
        mVipIcon = header.findViewById(R.id.vip_icon);
        mTitle = header.findViewById(R.id.vip_title);
        mSubtitle = header.findViewById(R.id.subtitle);
        mBtnContainer = header.findViewById(R.id.btn_container);
        mButton = header.findViewById(R.id.button);
        mButtonDesc = header.findViewById(R.id.button_desc);
        mVipDesc = header.findViewById(R.id.vip_desc);
        mPromoInfo = header.findViewById(R.id.promo_info);
        // Needs initView to have run first, because mTitleContainer and the mRightView used by
        // setHeaderData come from it.
        mVipDesc.setOnClickListener(this);
        setHeaderData(vipChannelBean);
        return header;
    }

    private void initView() {
        mTitleContainer = findViewById(R.id.action_bar);
        mVipBg = findViewById(R.id.vip_header_bg);
        findViewById(R.id.btn_back).setOnClickListener(this);
        mRightView = findViewById(R.id.right_text);
        mPageTitle = findViewById(R.id.title);
        mRightView.setOnClickListener(this);
        mSearchButton = findViewById(R.id.img_search);
        mSearchButton.setOnClickListener(this);
    }

    /**
     * Every view set here must exist in both header layouts. mRightView sits in the action bar,
     * not the header.
     */
    private void setHeaderData(VipChannelBean data) {
        // The description link is shown only when a URL exists and status is not 0. Otherwise it
        // is hidden.
        if (!TextUtils.isEmpty(data.getUrl()) && data.getStatus() != 0) {
            mVipDesc.setVisibility(View.VISIBLE);
        } else {
            mVipDesc.setVisibility(View.GONE);
        }
        mTitle.setText(data.getMain_title());
        mSubtitle.setText(data.getSub_title());
        mButton.setText(data.getButton());
        // Only the non-empty case changes the button container; an empty description leaves its
        // height and background as they already are.
        if (!TextUtils.isEmpty(data.getDesc())) {
            mButtonDesc.setVisibility(View.VISIBLE);
            mButtonDesc.setText(data.getDesc());
            //有描述时加高按钮容器
            ViewGroup.LayoutParams layoutParams = mBtnContainer.getLayoutParams();
            layoutParams.height = Utils.dipToPx(VipChannelActivity.this, 48);
            mBtnContainer.setLayoutParams(layoutParams);
            mBtnContainer.setBackgroundResource(R.drawable.vip_channel_make_sub);
        }
        if (!TextUtils.isEmpty(data.getPromoInfo())) {
            mPromoInfo.setVisibility(View.VISIBLE);
            mPromoInfo.setText(data.getPromoInfo());
        } else {
            mPromoInfo.setVisibility(View.GONE);
        }

        mBtnContainer.setOnClickListener(this);
        // Status 0 shows the open-member text and always hides the description link. Status 1
        // shows the renew text. Status 3 hides the right button. Any other status leaves the icon
        // and right button untouched.
        switch (data.getStatus()) {
            case 0: {
                mVipIcon.setImageResource(R.drawable.vip_channel_vip);
                mVipDesc.setVisibility(View.GONE);
                mRightView.setVisibility(View.VISIBLE);
                mRightView.setText(getText(R.string.open_member));
                break;
            }
            case 1: {
                mVipIcon.setImageResource(R.drawable.vip_channel_vipnormal);
                mRightView.setVisibility(View.VISIBLE);
                mRightView.setText(getText(R.string.to_xudin));
                break;
            }

            case 3: {
                mVipIcon.setImageResource(R.drawable.vip_channel_letter);
                mRightView.setVisibility(View.GONE);
                break;
            }

        }
    }

    /**
     * The action bar alpha follows the header's scrolled distance over half of hideHeight, the
     * header height minus the bar height. For a 300 px header and a 100 px bar, hideHeight is 200,
     * so scrolling 50 px gives alpha 0.5 and 100 px or more gives 1.
     */
    private void setScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private float mDy;
            private float hideHeight;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mVipHeader != null) {
                    // The header's top turns negative as it scrolls up, so its absolute value is
                    // the distance scrolled.
                    mDy = Math.abs(mVipHeader.getTop());
                }
                // Computed lazily and retried while it is not positive, because the heights are 0
                // before layout.
                if (hideHeight <= 0) {
                    hideHeight = mVipHeader.getHeight() - mTitleContainer.getHeight();
                }
                if (mDy <= hideHeight / 2) {
                    float alphy = mDy / (hideHeight / 2);
                    mTitleContainer.setAlpha(alphy);
                    // Below 0.1 alpha the bar is nearly invisible, so its right button is made
                    // unclickable to prevent taps on a hidden control.
                    if (alphy > 0.1) {
                        mRightView.setClickable(true);
                    } else {
                        mRightView.setClickable(false);
                    }
                } else {
                    mTitleContainer.setAlpha(1);
                    mRightView.setClickable(true);
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                    // Once the header at position 0 has scrolled off, its top no longer tracks
                    // scrolling, so the bar is forced fully opaque.
                    if (firstVisibleItemPosition > 0) {
                        mTitleContainer.setAlpha(1);
                        mRightView.setClickable(true);
                    }
                }
            }
        });
    }

    /**
     * 滚动到指定CARD
     */
    private void setScrollToCard() {
        // Scrolls to the card whose id matches the bean's cardId, and does nothing when no id is
        // set or there is no fragment yet.
        String cardId = mVipChannelBean.getCardId();
        if (TextUtils.isEmpty(cardId)) {
            return;
        }
        if (mFragment == null) {
            return;
        }
        // A one-element array gives the lambda a mutable flag. The flag and the cleared cardId
        // make only the first match scroll, even though the callback can run on every load.
        final boolean[] scrolled = {false};
        mFragment.setOnCardsLoaded(cards -> {
            for (int i = 0; i < cards.size(); i++) {
                CardBean cardBean = (CardBean) cards.get(i).getExtendObj();
                if (!scrolled[0] && cardBean != null && TextUtils.equals(cardId, cardBean.getCardid())) {
                    // Uses i + 1 because the header view occupies adapter position 0.
                    mRecyclerView.scrollToPosition(i + 1);
                    mVipChannelBean.setCardId(null);
                    scrolled[0] = true;
                }

            }
        });
    }

    /**
     * 跳转到Vip渠道页面
     */
    public static void start(Context context, VipChannelBean vipChannelBean) {
        // A null bean shows an error toast and launches nothing.
        if (vipChannelBean == null) {
            ToastUtil.showToast(R.string.data_exception);
            return;
        }
        Intent intent = new Intent(context, VipChannelActivity.class);
        intent.putExtra(VIP_KEY, vipChannelBean);
        context.startActivity(intent);
    }

    /**
     * This overload first fetches the bean through the helper, which then calls the two-argument
     * start.
     */
    public static void start(Context context) {
        VipChannelHelper.getInstance().startVipChannel(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_container:
            case R.id.right_text:
                PurchaseMemberActivity.start(v.getContext());
                // The event name depends on whether the status is 0.
                StatHelper.onEvent(this, mVipChannelBean.getStatus() == 0 ? "kaitong" : "xuding", "monthlyPackagePage", "button");
                break;
            case R.id.vip_desc:
                ModuleRouter.open(this, mVipChannelBean.getUrl());
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.img_search:
                SearchActivity.start(this, "", "", true, 3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_channel_activity);
        // A missing extra, or one of another type, shows an error and closes the page before any
        // view or fragment is set up.
        Object key = getIntent().getSerializableExtra(VIP_KEY);
        if (!(key instanceof VipChannelBean)) {
            ToastUtil.showToast(R.string.data_exception);
            finish();
            return;
        }
        mVipChannelBean = (VipChannelBean) key;
        initView();
        createFragment(mVipChannelBean);
        AccountManager.getInstance().addListener(accountDataChangeListener);
        // Registers this page so that helper header refreshes reach it.
        VipChannelHelper.getInstance().setView(this);
        StatHelper.onEvent(this, "monthlyPackagePage", null);
        updateTopViewForFixedHeight(findViewById(R.id.ll_top), mTitleContainer);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFragment != null) {
            mFragment.onDestroyView();
        }
        // Drops the helper's reference so that later network results are not delivered to this
        // destroyed page.
        VipChannelHelper.getInstance().setView(null);
        mFragment = null;
        AccountManager.getInstance().removeListener(accountDataChangeListener);
    }


    /**
     * 跳转到Vip渠道页面，如果当前是Vip渠道页面刷新新页面。
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the header texts and buttons are refreshed. The header layout is not re-chosen by
        // status, the fragment keeps its page, and a new cardId is not scrolled to.
        Object serializable = intent.getSerializableExtra(VIP_KEY);
        if (serializable != null && serializable instanceof VipChannelBean) {
            mVipChannelBean = (VipChannelBean) serializable;
            setHeaderData(mVipChannelBean);
        }
    }

    @Override
    public void onShowContent(ModuleUtils moduleUtils) {
        mVipBg.setVisibility(View.VISIBLE);
        mVipHeader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShowRetry(ModuleUtils moduleUtils) {
        // INVISIBLE hides the header while keeping its space.
        mVipBg.setVisibility(View.INVISIBLE);
        mVipHeader.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Setup is skipped until the fragment has a view and is then done only once.
        if (mFragment.getView() != null && !isInitalized) {
            mRecyclerView = mFragment.getView().findViewById(R.id.recycler_view);
            mRecyclerView.setBackgroundResource(R.color.white);
            mRefreshGroup = mFragment.getView().findViewById(R.id.refresh_group);
            mRefreshGroup.setRefreshStylePandaHeader();
            // While touching, the background follows the pull-down offset, and on release it
            // returns to one bar height up. Returning false lets the refresh group still handle
            // the touch.
            mRefreshGroup.setOnTouchListener((v, event) -> {
                mHeaderBg.setTop(mRefreshGroup.getScrollY() - mTitleContainer.getHeight());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        mHeaderBg.setTop(-mTitleContainer.getHeight());

                    default:
                        break;
                }
                return false;
            });
            // Assumes the fragment's adapter is a ModularAdapter.
            setVipHeader((ModuleUtils.ModularAdapter) mRecyclerView.getAdapter(), mVipChannelBean);
            setScrollListener(mRecyclerView);
            isInitalized = true;
        }
    }


    @Override
    public void onTitleChanged(String title) {
        mPageTitle.setText(title);
    }

    @Override
    public void onUpdateHeader(VipChannelBean vipChannelBean) {
        // Storing the new bean makes later clicks use its status and URL.
        mVipChannelBean = vipChannelBean;
        changeHeader(vipChannelBean);
    }
    @Override
    public void showWaitting() {
        showWaiting(false, 0);
    }

    /**
     * 设置vip顶部
     */
    private void setVipHeader(ModuleUtils.ModularAdapter adapter, VipChannelBean mVipChannelBean) {
        mVipHeader = new FrameLayout(this);
        changeHeader(mVipChannelBean);
        // Added as a header view, so cards start at adapter position 1, which setScrollToCard
        // relies on.
        adapter.addHeaderView(mVipHeader);
    }
}
