/*
 * Renders the welfare sign-in page as a lazily loaded fragment that a WelfarePresenter drives
 * through the ViewCallback methods. The presenter loads data and calls back into the show*
 * methods, which fill assets, draw-reward rows, sign tasks, banners, the marquee, task cards and
 * dialogs. onLazyLoad creates the presenter, binds the views and makes the first
 * presenter.loadData call. Later calls come from pull-to-refresh, onResume, refreshState, retry
 * buttons and closing the sign dialog. The sign-result dialog (signDialog) is shared state:
 * several methods swap content into its frame and do nothing while it is absent. Scrolling fades
 * the header and switches the status bar and title colors, and a GiftBoxHelper created at first
 * load gets its callbacks through adapterListener.
 */
package app.welfare.sign;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.shucheng91.R;
import com.baidu.netprotocol.SignReplenishBean;
import com.baidu.netprotocol.WelfareSignBean;
import com.baidu.shucheng.ad.videoad.TensionInterpolator;
import com.baidu.shucheng.modularize.bean.TasksBean;
import com.baidu.shucheng.modularize.card.BookShelfCard;
import com.baidu.shucheng.modularize.card.TaskCard;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.modularize.common.placeholder.LoadingPlaceholder;
import com.baidu.shucheng.modularize.common.placeholder.ModuleHelper;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookdetail.FullShowListView;
import com.baidu.shucheng.ui.bookshelf.importmenu.GiftBoxHelper;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.main.BaseWebFragment;
import com.baidu.shucheng.ui.main.HomeFragment;
import com.baidu.shucheng.ui.main.MainActivity;
import com.baidu.shucheng.ui.view.scrollview.ObservableScrollView;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.view.HeaderRefreshListener;
import com.baidu.shucheng91.common.view.RefreshGroup;
import com.baidu.shucheng91.util.ImmersiveHelper;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;

import lib.core.base.net.url.UrlConfig;
import com.baidu.shucheng91.common.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class WelfareSignFragment extends BaseWebFragment implements WelfarePresenter.ViewCallback {
    /**
     * Host activity, cast in onAttach and used for inflating, routing and stat logging.
     * attachedActivity from the base class is used next to it for status bar and login calls.
     */
    protected BaseActivity activity;
    /**
     * Null until onLazyLoad. The polling helpers check for null, but the show* callbacks use it
     * directly because only the presenter calls them.
     */
    private WelfarePresenter presenter;
    private ObservableScrollView scrollView;
    private View headerView;
    private TextView titleView;
    private ImageButton backButton;
    private TextView giftCountView;
    private TextView coinCountView;
    private TextView cashCountView;

    private TextView giftLabelView;
    private TextView coinLabelView;
    private TextView cashLabelView;

    private TextView giftTextView;
    private TextView coinTextView;
    private TextView cashTextView;

    private View giftClickView;
    private View coinClickView;
    private View cashClickView;
    private LinearLayout taskContainer;

    private ModuleHelper moduleHelper;
    private View loginTipView;
    private View contentView;
    /**
     * guideDialog holds the most recent replenish dialog. signDialog holds the sign-result dialog,
     * whose custom view contains the frame that setDialogContent replaces.
     */
    private CustomDialog guideDialog, signDialog;
    private RelativeLayout rootView;
    /**
     * Created once, at the end of the first onLazyLoad. It is null before that, so every use
     * checks for null first.
     */
    private GiftBoxHelper bookshelfHelper;
    private RefreshGroup refreshGroup;

    /**
     * TaskCard instances cached by list position and reused by showTasks across reloads. The list
     * only grows, so cards beyond the current task count stay unused.
     */
    private ArrayList<TaskCard> taskModels = new ArrayList<>();
    /**
     * Callbacks for the GiftBoxHelper created in onLazyLoad. Most of them are no-ops or return
     * null; only load completion, page tag, gift opening and visibility carry behaviour.
     */
    GiftBoxHelper.GiftBoxListener adapterListener = new GiftBoxHelper.GiftBoxListener() {
        @Override
        public BaseActivity getOwnerActivity() {
            return attachedActivity;
        }


        @Override
        public void onLoadFinished(@Nullable String urlTag, boolean isEnd) {
            // Stops the pull-to-refresh indicator and hides the module placeholder only on the
            // final load callback; intermediate ones are ignored.
            if (isEnd) {
                finishRefresh();
            }
        }

        @Override
        public String getPageTag() {
            // Must match the tag passed to the GiftBoxHelper constructor in onLazyLoad.
            return "__WELFARE__";
        }

        @Override
        public void onShow() {
        }

        @Override
        public Map<String, String> getHeaderParams() {
            return null;
        }

        @Override
        public Map<String, String> getExtraParams() {
            return null;
        }

        @Override
        public void onHide() {
        }

        @Override
        public void refresh() {
        }

        @Override
        public void onRefreshStart() {
        }

        @Override
        public boolean isRefreshing() {
            return false;
        }

        @Override
        public void onRefreshEnd() {
        }

        @Override
        public ArrayList<Integer> getHiddenPositions() {
            return null;
        }

        // Refreshes the parent fragment only when it is a HomeFragment.
        @Override
        public void onGiftOpened(@Nullable String url) {
            WelfareSignFragment.this.refreshHome();
        }

        // Uses presenter without a null check. This is safe in practice because the helper
        // receiving this listener is created only after onLazyLoad has set presenter.
        @Override
        public boolean isPageVisible() {
            return presenter.needShowGuide() && userVisible;
        }
    };

    /**
     * Unchecked generic lookup in rootView. A wrong target type fails with ClassCastException at
     * the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    /**
     * Only indexes 1 to 3 have a progress bar. Index 0, the first sign task, gets null, which
     * updateProgress treats as nothing to draw.
     */
    private ProgressBar getProgressBar(int index) {
        switch (index) {
            default:
                return null;
            case 1:
                return (ProgressBar) findView(R.id.task_progress_1_t);
            case 2:
                return (ProgressBar) findView(R.id.task_progress_2_t);
            case 3:
                return (ProgressBar) findView(R.id.task_progress_3_t);
        }
    }

    /**
     * Four fixed task slots in the layout. Any index outside 0 to 3 returns null, and
     * showSignTasks then stops binding.
     */
    private View getTaskView(int index) {
        switch (index) {
            default:
                return null;
            case 0:
                return findView(R.id.task1_v);
            case 1:
                return findView(R.id.task2_v);
            case 2:
                return findView(R.id.task3_v);
            case 3:
                return findView(R.id.task4_v);
        }
    }

    /**
     * Every condition must hold before the guide is shown: an attached activity, a helper with a
     * scan bean, the guide enabled, and the presenter asking for it.
     */
    private void tryShowGuide() {
        if (getActivity() == null) {
            return;
        }
        if (!canShowGuide()) {
            return;
        }
        if (!presenter.needShowGuide()) {
            return;
        }
        // Shows the guide after a 200 ms delay. showGuideView re-checks getActivity because the
        // fragment may detach during the wait.
        Utils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showGuideView();
            }
        }, 200);
    }

    /**
     * Inflates the guide overlay from a ViewStub and reports it to the presenter. The close button
     * only hides the inflated view; it does not remove it.
     */
    public void showGuideView() {
        if (getActivity() == null) {
            return;
        }
        ViewStub guideStub;
        // Inside MainActivity the stub lives in the activity layout; otherwise it is looked up in
        // this fragment's own view.
        if (getActivity() instanceof MainActivity) {
            guideStub = (ViewStub) getActivity().findViewById(R.id.welfare_guide_stub_main);
        } else {
            guideStub = (ViewStub) getView().findViewById(R.id.welfare_guide_stub);
        }
        // A ViewStub can be inflated only once and then leaves the hierarchy. When the stub is not
        // found, for example after an earlier inflate, this returns without showing anything.
        if (guideStub == null) {
            return;
        }
        View guideView = guideStub.inflate();
        if (guideView == null) {
            return;
        }
        guideView.findViewById(R.id.btn_guide_close).setOnClickListener(v -> guideView.setVisibility(View.GONE));
        presenter.onGuideShown();
    }

    /**
     * Resolves strings through the application context, so formatting still works when the
     * fragment is detached. Arguments follow the placeholders of the string resource.
     */
    private String formatString(int id, Object... formatArgs) {
        return ApplicationInit.baseContext.getString(id, formatArgs);
    }

    private String getAppString(int id) {
        return ApplicationInit.baseContext.getString(id);
    }

    /**
     * Builds the content that showGuideSuccess places in the sign dialog. Its button asks the
     * presenter to retry loading. Because it is inflated with a null parent, the root's layout_
     * attributes are not applied.
     */
    private View createRetryView() {
        View view = getLayoutInflater().inflate(R.layout.widget_load_error_retry_back_view, null);
        Button button = view.findViewById(R.id.load_fail_btn);
        button.setOnClickListener(v -> presenter.retryLoad());
        return view;
    }

    /**
     * Reads the recommend_type extra from the host activity's intent for book click handling. It
     * needs activity to be set, which happens in onAttach.
     */
    private String getRecommendType() {
        Intent intent = activity.getIntent();
        if (intent != null) {
            return intent.getStringExtra("recommend_type");
        } else {
            return null;
        }
    }

    /**
     * Shows the back button, which finishes the host, only when the arguments carry
     * native_activity_page = true. Without arguments or with false, the button keeps its layout
     * visibility.
     */
    private void initBackButton() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        boolean nativeActivityPage = arguments.getBoolean("native_activity_page");
        if (nativeActivityPage) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(view -> getHostActivity().finish());
        }
    }

    /**
     * Looks up and wires the page views. It needs rootView from onCreateView and must run before
     * showContent or updateTitleAlpha, which use the fields set here.
     */
    private void initViews() {
        // The retry layer stays hidden until showError makes it visible.
        rootView.findViewById(R.id.root_retry).setVisibility(View.INVISIBLE);

        titleView = rootView.findViewById(R.id.main_title_tv);
        headerView = rootView.findViewById(R.id.header);
        // The header starts fully transparent, and updateTitleAlpha raises its alpha as the page
        // scrolls.
        headerView.setAlpha(0);

        backButton = rootView.findViewById(R.id.bt_back);
        initBackButton();
        ImmersiveHelper.setDarkStatusBar(attachedActivity, false);

        giftCountView = rootView.findViewById(R.id.gift_count);
        coinCountView = rootView.findViewById(R.id.coin_count);
        cashCountView = rootView.findViewById(R.id.cash_count);

        giftLabelView = rootView.findViewById(R.id.gift_label);
        coinLabelView = rootView.findViewById(R.id.coin_label);
        cashLabelView = rootView.findViewById(R.id.cash_label);

        giftTextView = rootView.findViewById(R.id.gift_text);
        coinTextView = rootView.findViewById(R.id.coin_text);
        cashTextView = rootView.findViewById(R.id.cash_text);

        giftClickView = rootView.findViewById(R.id.gift_click_circle_root);
        coinClickView = rootView.findViewById(R.id.coin_click_circle_root);
        cashClickView = rootView.findViewById(R.id.cash_click_circle_root);

        taskContainer = rootView.findViewById(R.id.welfare_task_ll);
        loginTipView = rootView.findViewById(R.id.login_tip_rl);
        contentView = rootView.findViewById(R.id.welfare_container);

        rootView.findViewById(R.id.welfare_rule).setOnClickListener(view -> CommWebViewActivity.open(getContext(), UrlConfig.getWelfareRuleUrl()));

        if (activity != null) {
            activity.updateTopViewForFixedHeight(headerView);
            activity.updateTopView(contentView);
        }

        refreshGroup = rootView.findViewById(R.id.welfare_header);
        refreshGroup.setRefreshStylePandaHeader();
        refreshGroup.setMode(3);
        // Starting a pull asks the presenter to load again. The refresh ends when finishRefresh
        // calls refreshComplete, either from the presenter or from the gift box listener.
        refreshGroup.setOnHeaderViewRefreshListener(new HeaderRefreshListener() {
            @Override
            public void onStart() {
                startPolling();
            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onPull(int percent) {

            }
        });

        scrollView = rootView.findViewById(R.id.welfare_sv);
        // Each scroll step recomputes header alpha and colors.
        scrollView.setScrollViewListener((scrollX, scrollY, oldScrollX, oldScrollY) -> updateTitleAlpha());

    }

    /**
     * Reuses an existing placeholder helper across reloads but attaches it to the current activity
     * and root view on every call.
     */
    private void initModuleHelper() {
        if (moduleHelper == null) {
            moduleHelper = new LoadingPlaceholder(null);
        }
        moduleHelper.attach(activity, rootView);
    }

    /**
     * The guide needs the gift box helper to exist and hold a scan bean, and the presenter to
     * report the guide as enabled.
     */
    private boolean canShowGuide() {
        return bookshelfHelper != null
            && bookshelfHelper.hasScanBean()
            && presenter.isGuideEnabled();
    }

    /**
     * Calls presenter.loadData with false; startPolling below passes true. What the flag changes
     * is decided inside the presenter.
     */
    private void stopPolling() {
        if (presenter != null) {
            presenter.loadData(false);
        }
    }

    private void startPolling() {
        if (presenter != null) {
            presenter.loadData(true);
        }
    }

    public static WelfareSignFragment newInstance() {
        return new WelfareSignFragment();
    }

    /**
     * Fades the header and switches status bar, title, back icon, divider and ring highlight from
     * the scroll position. When the login or network tip is showing, it only forces the dark
     * status bar and leaves everything else as is.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void updateTitleAlpha() {
        if (scrollView == null || headerView == null || titleView == null) {
            return;
        }

        if (loginTipView != null && loginTipView.getVisibility() == View.VISIBLE) {
            ImmersiveHelper.setDarkStatusBar(attachedActivity, true);
            return;
        }

        // Fade distance of 100 dp converted to pixels.
        final float maxDistance = Utils.dp2px(100.0f);

        // Alpha grows linearly with scroll. For example, a scroll of 50 dp gives 50 / 100 = 0.5,
        // and anything from 100 dp on is fully opaque.
        if (scrollView.getScrollY() < maxDistance) {
            float alpha = scrollView.getScrollY() / maxDistance;
            headerView.setAlpha(alpha);
        } else {
            headerView.setAlpha(1.0f);
        }

        // Below a third of the fade distance (about 33 dp) the header sits over a dark background,
        // so white title and back icon, no divider and a highlighted ring are used. Past it, the
        // dark variants are used.
        if (scrollView.getScrollY() < maxDistance / 3) {
            ImmersiveHelper.setDarkStatusBar(attachedActivity, false);
            titleView.setTextColor(activity.getResources().getColor(R.color.white));
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.customview_metntop_white_back_bt));
            refreshGroup.setShowDivider(false);
            if (bookshelfHelper != null) {
                bookshelfHelper.setRingHighlight(true);
            }
        } else {
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.customview_metntop_back_bt));
            ImmersiveHelper.setDarkStatusBar(attachedActivity, true);
            titleView.setTextColor(activity.getResources().getColor(R.color.f7));
            refreshGroup.setShowDivider(true);
            if (bookshelfHelper != null) {
                bookshelfHelper.setRingHighlight(false);
            }
        }
    }

    /**
     * Called once from onLazyLoad after initViews, because loginTipView and contentView must
     * already be bound.
     */
    private void showContent() {
        ImmersiveHelper.setDarkStatusBar(attachedActivity, true);
        loginTipView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Wobbles the view from 0 to 20 degrees around its center over 2 s, after a 2 s start offset,
     * repeating forever. setAnimation only attaches the animation, and bindTaskState clears the
     * previous one before rebinding.
     */
    private void startRotateAnimation(View view) {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 20, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new TensionInterpolator(4));
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setStartOffset(2000);
        rotateAnimation.setDuration(2000);
        view.setAnimation(rotateAnimation);
    }

    /**
     * Public refresh entry point. It always recomputes the header, reloads data only once
     * onLazyLoad has finished, and shows the gift box helper when it exists.
     */
    public void refreshState() {
        updateTitleAlpha();
        if (initialized) {
            stopPolling();
        }
        if (bookshelfHelper != null) {
            bookshelfHelper.show();
        }
    }

    /**
     * Writes to the welfare_sign_title view, not to the header's titleView field.
     */
    @Override
    public void setTitle(String title) {
        TextView titleView = rootView.findViewById(R.id.welfare_sign_title);
        titleView.setText(title);
    }

    /**
     * Binds bookshelf module data into a single BookShelfCard kept in the container's tag. The
     * first call builds the card with a 10 dp top margin; later calls only rebind data.
     */
    @Override
    public void showModule(ModuleData test) {
        LinearLayout moduleContainer = findView(R.id.banner_bookshelf_f);
        BookShelfCard lastCard = null;
        Object card = moduleContainer.getTag();
        // A non-card tag, including null on the first call, leads to clearing the container and
        // building a new card.
        if (card instanceof BookShelfCard) {
            lastCard = (BookShelfCard) card;
        }
        if (lastCard != null) {
            lastCard.bindData(test);
        } else {
            moduleContainer.removeAllViews();

            BookShelfCard bookShelfCard = new BookShelfCard(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.dp2pxInt(10);
            moduleContainer.addView(bookShelfCard.createView(null, moduleContainer, false), params);

            bookShelfCard.bindData(test);
            moduleContainer.setTag(bookShelfCard);
        }
    }

    @Override
    public Boolean isVisibleToUser() {
        return userVisible;
    }

    /**
     * One-line, 12 sp text item for the marquee flipper, colored with the item content color.
     */
    private TextView createTipView(String tip) {
        TextView textView = new TextView(activity);
        textView.setText(tip);
        textView.setTextColor(ApplicationInit.baseContext.getResources().getColor(R.color.nd_item_content_color));
        textView.setTextSize(12);
        textView.setLines(1);
        return textView;
    }

    /**
     * Shows the VIP icon and intro only when the config text is non-empty. Clicking the intro
     * routes to the config URL and logs a click. A null config leaves the views untouched.
     */
    @Override
    public void showConfig(WelfareSignBean.Config config) {
        if (config == null) {
            return;
        }
        ImageView vipIconView = findView(R.id.activity_title_iv);
        TextView vipIntroView = findView(R.id.vip_intro_tv);

        findView(R.id.welfare_see_example).setOnClickListener(view -> CommWebViewActivity.openPage(activity, UrlConfig.getSeeExampleUrl(), "", ""));

        if (TextUtils.isEmpty(config.getText())) {
            vipIntroView.setVisibility(View.GONE);
            vipIconView.setVisibility(View.GONE);
        } else {
            vipIntroView.setVisibility(View.VISIBLE);
            vipIconView.setVisibility(View.VISIBLE);
            presenter.loadImage(config.getImg(), vipIconView, R.drawable.vip_icon_default);
            vipIntroView.setText(config.getText());
            vipIntroView.setOnClickListener(v -> {
                ModuleRouter.route(activity, config.getUrl());
                StatHelper.logClick(attachedActivity, "vipWord", "benefitsPage", null);
            });
        }

    }

    /**
     * Rebuilds the draw-reward row from scratch on every call. A null list leaves it empty. Days
     * are numbered from 1, so item i shows day i + 1.
     */
    @Override
    public void showDrawList(List<WelfareSignBean.DrawListBean> drawList, int currentDay) {
        LinearLayout drawListContainer = rootView.findViewById(R.id.draw_list_ll);
        drawListContainer.removeAllViews();

        if (drawList == null) {
            return;
        }
        for (int i = 0; i < drawList.size(); i++) {
            WelfareSignBean.DrawListBean drawListBean = drawList.get(i);
            // inflate with a root attaches the item and returns the container, so the new item is
            // fetched by index. This relies on the container being emptied above and on each item
            // adding exactly one child.
            getLayoutInflater().inflate(R.layout.item_draw_sign_layout, drawListContainer);


            View child = drawListContainer.getChildAt(i);
            bindDrawItem(child, drawListBean, i + 1, currentDay);
        }
    }

    /**
     * Puts a full list of recommended books into the sign dialog's frame. If no sign dialog
     * exists, setDialogContent drops it.
     */
    @Override
    public void showFullBookList(List<WelfareSignBean.SuccessBean.BookListBean> bookList) {
        View view = getLayoutInflater().inflate(R.layout.item_full_list, null);
        FullShowListView booksView = view.findViewById(R.id.full_show_lv);
        booksView.setAdapter(new BookListAdapter(activity, bookList));
        booksView.setOnItemClickListener((itemView, position, id) -> {
            presenter.onBookItemClick(itemView, position, getRecommendType());
        });
        setDialogContent(view);
    }

    /**
     * Binds one draw-reward item. It first resets the item to a non-clickable look, then sets the
     * icon from imgType and the click behaviour from signType. Unknown imgType values keep the
     * layout's icon; unknown signType values keep the reset state with no click listener.
     */
    private void bindDrawItem(View root, WelfareSignBean.DrawListBean drawListBean, int day, int currentDay) {
        ImageView goodIcon = root.findViewById(R.id.good_icon_iv);
        TextView dayCount = root.findViewById(R.id.day_count_tv);
        TextView drawBnt = root.findViewById(R.id.draw_bnt_tv);

        dayCount.setTextSize(13);
        // The day label is the 1-based day number with the 天 suffix, for example 3天.
        dayCount.setText(day + "天");

        root.setBackgroundResource(R.drawable.draw_no_click_bg);
        drawBnt.setVisibility(View.INVISIBLE);
        drawBnt.setEnabled(true);

        switch (drawListBean.getImgType()) {
            case 1:
                goodIcon.setImageResource(R.drawable.gift_icon);
                break;
            case 2:
                goodIcon.setImageResource(R.drawable.draw_good_icon);
                drawBnt.setText(getAppString(R.string.draw_gold));
                break;
            case 3:
                goodIcon.setImageResource(R.drawable.gift_icon);
                break;
        }

        switch (drawListBean.getSignType()) {
            case -1:
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Chooses the toast by comparing this item's day with the current day.
                        // With currentDay 5, day 3 shows confirm_cant_draw and day 7 shows
                        // sign_before_draw.
                        int toast = day <= currentDay ? R.string.confirm_cant_draw : R.string.sign_before_draw;
                        ToastUtil.show(getAppString(toast));
                    }
                });
                break;
            case -2:
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.show(getAppString(R.string.confirm_cant_draw));
                    }
                });
                break;
            case 1:
                // Only a gold-type item (imgType 2) with drawStatus 0 can be claimed, and tapping
                // it asks the presenter to draw the reward for that item's needed days. Any other
                // case is shown as already drawn, with its views disabled and the listener
                // removed.
                if (drawListBean.getImgType() == 2 && drawListBean.getDrawStatus() == 0) {
                    goodIcon.setEnabled(true);
                    root.setOnClickListener(v -> presenter.drawReward(drawListBean.getNeedDays()));
                    drawBnt.setText(R.string.draw_gold);
                    drawBnt.setVisibility(View.VISIBLE);
                    root.setBackgroundResource(R.drawable.draw_can_click_bg);
                } else {
                    goodIcon.setEnabled(false);
                    drawBnt.setEnabled(false);
                    root.setOnClickListener(null);
                    root.setBackgroundResource(R.drawable.draw_unclaimed_bg);
                    dayCount.setEnabled(false);
                    dayCount.setText(R.string.has_draw);
                }

                break;
            // Missed day: the button shows the add/replenish text, the icon switches to the add
            // icon, and a tap opens the replenish flow.
            case 0:
                drawBnt.setVisibility(View.VISIBLE);
                drawBnt.setText(getAppString(R.string.add_draw));
                root.setOnClickListener(v -> presenter.showReplenish());
                goodIcon.setImageResource(R.drawable.gift_add_icon);
                break;
        }
    }

    /**
     * Fills the left banner column. Child ImageViews are reused when the count matches the banner
     * count; otherwise the column is cleared and rebuilt. A null or empty list hides the column.
     */
    @Override
    public void showLeftBanners(List<WelfareSignBean.BannerBean> bannerList) {
        LinearLayout leftImgContainer = findView(R.id.left_img_container_ll);
        if (bannerList == null || bannerList.size() <= 0) {
            leftImgContainer.setVisibility(View.GONE);
            return;
        }
        leftImgContainer.setVisibility(View.VISIBLE);

        if (leftImgContainer.getChildCount() != bannerList.size()) {
            leftImgContainer.removeAllViews();
        }

        for (int i = 0; i < bannerList.size(); i++) {
            WelfareSignBean.BannerBean bannerBean = bannerList.get(i);

            ImageView leftImgView = (ImageView) leftImgContainer.getChildAt(i);
            // A missing child is inflated into the container and fetched by index, which needs
            // item_left_img to have an ImageView root.
            if (leftImgView == null) {
                // 动态添加view
                LayoutInflater.from(activity).inflate(R.layout.item_left_img, leftImgContainer);
                leftImgView = (ImageView) leftImgContainer.getChildAt(i);
            }

            presenter.loadImage(bannerBean.getImg(), leftImgView, R.drawable.customview_loading_icon_bg);
            String statType;
            // The first two banners log their own fixed event code, and any later banner logs an
            // empty code.
            if (i == 0) {
                statType = "762";
            } else if (i == 1) {
                statType = "763";
            } else {
                statType = "";
            }
            leftImgView.setOnClickListener(v -> {
                StatHelper.logEvent(activity, statType, "", "url", "", "", "");
                presenter.openUrl(activity, bannerBean.getOriLink());
            });
        }

    }

    /**
     * Fills the right banner column using only the ImageViews already in the layout; no views are
     * added. With three children and five banners, only the first three are shown.
     */
    @Override
    public void showRightBanners(List<WelfareSignBean.BannerBean> bannerList) {
        LinearLayout rightImgContainer = findView(R.id.right_img_container_ll);
        if (bannerList == null || bannerList.size() <= 0) {
            rightImgContainer.setVisibility(View.GONE);
            return;
        }
        rightImgContainer.setVisibility(View.VISIBLE);

        // The loop is bounded by both the banner count and the child count, so every index
        // reaching the body is valid in both.
        for (int i = 0; i < bannerList.size() && i < rightImgContainer.getChildCount(); i++) {
            ImageView rightImgView = (ImageView) rightImgContainer.getChildAt(i);

            if (i >= bannerList.size()) {
                rightImgView.setVisibility(View.INVISIBLE);
                continue;
            }
            rightImgView.setVisibility(View.VISIBLE);

            WelfareSignBean.BannerBean bannerBean = bannerList.get(i);
            presenter.loadImage(bannerBean.getImg(), rightImgView, R.drawable.customview_loading_rectangle_bg);

            String statType;
            if (i == 0) {
                statType = "758";
            } else if (i == 1) {
                statType = "759";
            } else if (i == 2) {
                statType = "760";
            } else {
                statType = "";
            }
            rightImgView.setOnClickListener(v -> {
                StatHelper.logEvent(activity, statType, "", "url", "", "", "");
                presenter.openUrl(activity, bannerBean.getOriLink());
            });
        }

    }

    /**
     * Turns an open sign dialog into the success state with a countdown text built from signCount,
     * and hides the extra-benefit block. It does nothing without a sign dialog.
     */
    @Override
    public void updateGuideDays(int signCount) {
        if (signDialog == null) {
            return;
        }
        View dialogView = signDialog.getCustomView();
        TextView describe = (TextView) dialogView.findViewById(R.id.welcome_welfare_content);
        View myIncrease = dialogView.findViewById(R.id.welfare_sign_my_increase);
        if (myIncrease != null) {
            myIncrease.setVisibility(View.GONE);
        }
        ((ImageView) dialogView.findViewById(R.id.welfare_sign_state_iv)).setImageResource(R.drawable.sign_success_bg);
        describe.setText(formatString(R.string.sign_success_count_down_des, String.valueOf(signCount)));
    }

    /**
     * Sets the welcome text with the reward amount, shows the double-reward image, and replaces
     * the dialog frame with a retry button view.
     */
    @Override
    public void showGuideSuccess(int reward) {
        if (signDialog == null) {
            return;
        }
        View dialogView = signDialog.getCustomView();
        TextView describe = dialogView.findViewById(R.id.welcome_welfare_content);
        describe.setText(formatString(R.string.welcome_welfare_guide, reward));
        ImageView state = dialogView.findViewById(R.id.welfare_sign_state_iv);
        state.setImageResource(R.drawable.sign_double);
        setDialogContent(createRetryView());
    }

    /**
     * An empty or null tip hides the bottom line. Otherwise the line shows the text and opens the
     * replenish flow when tapped.
     */
    @Override
    public void showBottomTip(String content) {
        TextView bottomTipView = rootView.findViewById(R.id.welfare_bottom_tip);
        if (TextUtils.isEmpty(content)) {
            bottomTipView.setVisibility(View.GONE);
        } else {
            bottomTipView.setVisibility(View.VISIBLE);
            bottomTipView.setText(content);
            bottomTipView.setOnClickListener(v -> {
                presenter.showReplenish();
            });
        }

    }

    /**
     * Replaces whatever is inside the sign dialog's up_do frame. It silently returns when there is
     * no sign dialog or no content, so callers that run before showSignSuccess have no effect.
     */
    private void setDialogContent(View content) {
        if (signDialog == null || content == null) {
            return;
        }
        FrameLayout parent = signDialog.getCustomView().findViewById(R.id.up_do);
        parent.removeAllViews();
        parent.addView(content);
    }

    /**
     * Builds and shows the sign-result dialog. It is skipped while one is already showing, so
     * repeated callbacks do not stack dialogs.
     */
    @Override
    public void showSignSuccess(WelfareSignBean.SignInfoBean signInfoBean) {
        if (signDialog != null && signDialog.isShowing()) {
            return;
        }
        // Each nested level must be present; a missing sign or success object shows nothing.
        if (signInfoBean == null || signInfoBean.getSign() == null || signInfoBean.getSign().getSuccess() == null) {
            return;
        }
        WelfareSignBean.SuccessBean success = signInfoBean.getSign().getSuccess();

        View successView = getLayoutInflater().inflate(R.layout.dialog_welfare_sign_result, null);

        successView.findViewById(R.id.bt_upgrade_to_member).setOnClickListener(v -> dismissSignDialog());
        // 关闭按钮
        successView.findViewById(R.id.iv_close).setOnClickListener(v -> dismissSignDialog());

        TextView welcomeContentTv = successView.findViewById(R.id.welcome_welfare_content);
        welcomeContentTv.setText(success.getIntro());

        bindSignSuccess(successView, signInfoBean);

        // getCustomView is overridden to return the inflated result view. Later lookups, including
        // setDialogContent's frame, go through this view.
        signDialog = new CustomDialog(activity) {
            @Override
            public View getCustomView() {
                return successView;
            }
        };
        signDialog.show();

        // Closing the dialog in any way makes the presenter load again.
        signDialog.setOnDismissListener(dialog -> startPolling());
    }

    /**
     * Shows the extra-benefit block only when extraIntro text exists. Its check button appears
     * only with a URL; tapping it routes there and closes the dialog.
     */
    private void bindSignSuccess(View root, WelfareSignBean.SignInfoBean signInfoBean) {
        WelfareSignBean.SuccessBean success = signInfoBean.getSign().getSuccess();
        View extraIntroContainer = root.findViewById(R.id.welfare_sign_my_increase);
        TextView extraIntroTv = root.findViewById(R.id.welfare_describe);
        View increaseLayout = root.findViewById(R.id.bt_sign_success_check_increase);

        WelfareSignBean.SuccessBean.ExtraIntroBean extraIntro = success.getExtraIntro();
        if (extraIntro == null || TextUtils.isEmpty(extraIntro.getText())) {
            extraIntroContainer.setVisibility(View.GONE);
            return;
        }

        extraIntroContainer.setVisibility(View.VISIBLE);
        extraIntroTv.setText(extraIntro.getText());
        if (TextUtils.isEmpty(extraIntro.getUrl())) {
            increaseLayout.setVisibility(View.GONE);
        } else {
            increaseLayout.setVisibility(View.VISIBLE);
            increaseLayout.setOnClickListener(v -> {
                ModuleRouter.route(getContext(), extraIntro.getUrl());
                dismissSignDialog();
            });
        }
    }

    @Override
    public void bindHeaderClick() {
        findView(R.id.welfare_see_example).setOnClickListener(view -> CommWebViewActivity.openPage(activity, UrlConfig.getSeeExampleUrl(), "", ""));
    }

    /**
     * Smoothly scrolls so that the sign task title's top offset lands at the top of the scroll
     * view. It does nothing before initViews has set scrollView.
     */
    @Override
    public void scrollToTask() {
        View taskTitle = findView(R.id.sign_task_titles);
        if (taskTitle != null && scrollView != null) {
            scrollView.smoothScrollTo(0, taskTitle.getTop());
        }
    }

    @Override
    public void dismissSignDialog() {
        if (signDialog != null && signDialog.isShowing()) {
            signDialog.dismiss();
        }
    }

    @Override
    public void dismissGuideDialog() {
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }
    }

    @Override
    public Boolean isAttached() {
        return isAdded();
    }

    @Override
    public void hideGifPlaceholder() {
        rootView.findViewById(R.id.signLoadAnim).setVisibility(View.GONE);
    }

    /**
     * Ends the pull-to-refresh animation when the group exists and always hides the loading
     * placeholder.
     */
    @Override
    public void finishRefresh() {
        if (refreshGroup != null) {
            refreshGroup.refreshComplete();
        }

        stopModule();
    }

    /**
     * Despite its name, this shows the loading placeholder through moduleHelper.show(); stopModule
     * hides it again.
     */
    @Override
    public void hideModule() {
        if (moduleHelper != null) {
            moduleHelper.show();
        }
    }

    @Override
    public void refreshHome() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof HomeFragment) {
            ((HomeFragment) parentFragment).refresh();
        }
    }

    /**
     * Error state: hides the gift box layout, the login tip and the content, then shows the retry
     * layer. It recomputes the header because the visibility of the login tip affects
     * updateTitleAlpha.
     */
    @Override
    public void showError() {
        if (bookshelfHelper != null) {
            bookshelfHelper.hideLayout();
        }
        loginTipView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);

        rootView.findViewById(R.id.root_retry).setVisibility(View.VISIBLE);
        updateTitleAlpha();
    }

    /**
     * Replaces all marquee items. A null or empty list hides the flipper.
     */
    @Override
    public void showMarquee(List<String> msgList) {
        ViewFlipper viewFlipper = rootView.findViewById(R.id.view_flipper);
        if (msgList == null || msgList.size() == 0) {
            viewFlipper.setVisibility(View.GONE);
            return;
        }

        viewFlipper.removeAllViews();
        viewFlipper.setVisibility(View.VISIBLE);
        for (String msg : msgList) {
            viewFlipper.addView(createTipView(msg));
        }

        // Automatic flipping starts only with more than two messages and when not already
        // flipping. With one or two messages the first stays in view.
        if (msgList.size() > 2 && !viewFlipper.isFlipping()) {
            viewFlipper.startFlipping();
        }
    }

    /**
     * Rebuilds the task container from cached TaskCards. Each card creates a fresh view, is
     * rebound to the current task, and gets its enter and sync scene codes with the presenter's
     * task key.
     */
    @Override
    public void showTasks(List<TasksBean> tasks) {
        taskContainer.removeAllViews();
        if (tasks == null || tasks.size() <= 0) {
            return;
        }

        for (int i = 0; i < tasks.size(); i++) {
            // A card is created only for positions not yet cached. Existing cards keep their
            // instance and get the new data through bindTask below.
            if (i >= taskModels.size()) {
                TaskCard taskSecondCard = new TaskCard(activity, tasks.get(i));
                taskModels.add(taskSecondCard);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = 0;
            params.bottomMargin = 0;
            taskContainer.addView(taskModels.get(i).createView(null, taskContainer, false), params);
            taskModels.get(i).bindTask(tasks.get(i));
            taskModels.get(i).setEnterScene(presenter.getTaskKey(), 1002);
            taskModels.get(i).setSyncScene(presenter.getTaskKey(), 1011);
        }
    }

    /**
     * Assumes any FragmentActivity host is a BaseActivity; otherwise the cast throws. Other
     * contexts leave activity unchanged.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            this.activity = (BaseActivity) context;
        }
    }

    /**
     * Keeps one root view for the fragment's whole lifetime. When the view is recreated, the
     * earlier root is returned instead of being inflated again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A view can have only one parent, so the cached root is detached from its old
            // container before being handed back.
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_welfare_sign, container,
                false);
        return rootView;
    }

    /**
     * Each time the page becomes visible, it checks again whether the guide overlay should appear.
     */
    @Override
    public void onVisible() {
        tryShowGuide();
    }

    /**
     * Releases presenter resources and the gift box helper's progress, when each exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }

        if (bookshelfHelper != null) {
            bookshelfHelper.releaseProgress();
        }
    }

    /**
     * Reloads and shows the gift box only after the first lazy load and while the page is visible
     * to the user.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (initialized && userVisible) {
            if (bookshelfHelper != null) {
                bookshelfHelper.show();
            }

            stopPolling();
        }
    }

    /**
     * One-time setup once the base class reports the view as prepared. Order matters: initViews
     * needs the presenter-backed callbacks, showContent needs the views bound, and startPolling
     * needs the presenter.
     */
    @Override
    protected void onLazyLoad() {
        if (isPrepared()) {
            presenter = new WelfarePresenter(WelfareSignFragment.this);
            initModuleHelper();
            initViews();
            showContent();
            startPolling();
            // Set after the first load request so that refreshState and onResume start issuing
            // reloads.
            initialized = true;

            // The helper is created last. Its listener reads presenter, which now exists.
            if (bookshelfHelper == null) {
                bookshelfHelper = new GiftBoxHelper(attachedActivity, "__WELFARE__", adapterListener);
            }
        }
    }

    @Override
    public void stopModule() {
        if (moduleHelper != null) {
            moduleHelper.hide();
        }
    }

    /**
     * Shows the sign banner loaded from url with a local placeholder. Tapping it logs an event and
     * forwards the click to the presenter.
     */
    @Override
    public void showGifFromUrl(String url) {
        GifImageView signLoadAnimIv = (GifImageView) rootView.findViewById(R.id.signLoadAnim);
        signLoadAnimIv.setVisibility(View.VISIBLE);
        presenter.loadImage(url, signLoadAnimIv, R.drawable.customview_loading_banner_bg);
        signLoadAnimIv.setOnClickListener(v -> {
            StatHelper.logEvent(activity, "757", "", "url", "", "", "");
            presenter.onSignBannerClick();
        });
    }

    /**
     * Shows the local sign banner image and clears the view's tag. Tapping it shows the loading
     * placeholder and asks the presenter to reload the banner.
     */
    @Override
    public void showGifPlaceholder() {
        GifImageView signLoadAnimIv = (GifImageView) rootView.findViewById(R.id.signLoadAnim);
        signLoadAnimIv.setVisibility(View.VISIBLE);
        signLoadAnimIv.setImageResource(R.drawable.sign_banner_bg);
        signLoadAnimIv.setTag(null);
        signLoadAnimIv.setOnClickListener(v -> {
            hideModule();
            presenter.reloadSignBanner();
        });
    }

    @Override
    public BaseActivity getBaseActivity() {
        return activity;
    }

    @Override
    public Boolean isSignDialogShowing() {
        return null != signDialog && signDialog.isShowing();
    }

    /**
     * Fills the bottom banner strip the same way as the left column: matching children are reused,
     * otherwise the strip is cleared and rebuilt. A null or empty list hides it.
     */
    @Override
    public void showWelfareBanners(List<WelfareSignBean.BannerBean> bannerList) {
        LinearLayout bottomBanner = findView(R.id.bottom_banner_fl);
        if (bannerList == null || bannerList.size() <= 0) {
            bottomBanner.setVisibility(View.GONE);
            return;
        }
        bottomBanner.setVisibility(View.VISIBLE);

        if (bottomBanner.getChildCount() != bannerList.size()) {
            bottomBanner.removeAllViews();
        }

        for (int i = 0; i < bannerList.size(); i++) {
            WelfareSignBean.BannerBean bannerBean = bannerList.get(i);

            ImageView bottomBannerView = (ImageView) bottomBanner.getChildAt(i);
            if (bottomBannerView == null) {
                // 动态添加view
                LayoutInflater.from(activity).inflate(R.layout.item_left_img, bottomBanner);
                bottomBannerView = (ImageView) bottomBanner.getChildAt(i);
            }

            presenter.loadImage(bannerBean.getImg(), bottomBannerView, R.drawable.customview_loading_icon_bg);
            // A per-iteration copy of i, so the lambda can capture it. The third banner logs
            // position 2.
            int position = i;
            bottomBannerView.setOnClickListener(v -> {
                StatHelper.logEvent(activity, "756", String.valueOf(position), "url", "", "", "");
                presenter.openUrl(activity, bannerBean.getOriLink());
            });
        }
    }

    /**
     * Swaps in a text-and-button view inside the sign dialog. The button confirms through the
     * presenter and closes the dialog. Any exception while building the view is printed and the
     * dialog is left as it was.
     */
    @Override
    public void showSpannableTip(SpannableString content) {
        try {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_sign_success_done_task_ignore_back, null);
            TextView describe = itemView.findViewById(R.id.describe_tv);
            describe.setText(content);
            Button bntOk = itemView.findViewById(R.id.load_fail_btn);
            bntOk.setOnClickListener(v -> {
                presenter.onTipConfirm();
                this.dismissSignDialog();
            });
            bntOk.setText(getAppString(R.string.again_load));
            setDialogContent(itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds gift, coin and cash blocks. A missing asset skips only its own block; a null asset
     * object changes nothing.
     */
    @Override
    public void showAssets(WelfareSignBean.AssetInfoBean assets) {
        if (assets == null) {
            return;
        }

        // bindAsset takes the label view second and the count view third. In these calls each
        // *CountView receives the asset label and each *LabelView receives the numeric value.
        bindAsset(assets.getGift(), giftCountView, giftLabelView, giftTextView, giftClickView);
        bindAsset(assets.getCoin(), coinCountView, coinLabelView, coinTextView, coinClickView);
        bindAsset(assets.getCash(), cashCountView, cashLabelView, cashTextView, cashClickView);

        WelfareSignBean.AssetInfoBean.AssetBean cash = assets.getCash();
        if (cash != null) {
            // Overwrites the cash value text with the amount divided by 100. For example, 1234
            // becomes priceFormat.format(12.34f).
            cashLabelView.setText(Utils.priceFormat.format(cash.getValue() / 100f));
        }
    }

    /**
     * Fills one asset block: an empty label is hidden, the value is shown as an integer string,
     * and tapping the block opens the asset's protocol link.
     */
    private void bindAsset(WelfareSignBean.AssetInfoBean.AssetBean asset, TextView labelView, TextView countView, TextView textView,
        View clickView) {
        if (asset == null) {
            return;
        }
        String label = asset.getLabel();
        String text = asset.getText();
        String protocol = asset.getProtocol();

        // INVISIBLE rather than GONE, so the block keeps its height when there is no label.
        if (TextUtils.isEmpty(label)) {
            labelView.setVisibility(View.INVISIBLE);
        } else {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(label);
        }

        countView.setText(String.valueOf(asset.getValue()));
        textView.setText(text);
        clickView.setOnClickListener(v -> openLink(protocol));
    }

    /**
     * Routes links that ModuleRouter accepts inside the app and opens any other non-empty URL in a
     * web view. An empty URL that cannot be routed does nothing.
     */
    private void openLink(String url) {
        if (ModuleRouter.canRoute(url)) {
            ModuleRouter.route(activity, url);
        } else if (!TextUtils.isEmpty(url)) {
            CommWebViewActivity.open((Context) activity, url);
        }
    }

    /**
     * Builds and shows the replenish dialog. replenishData must be non-null. hasBookmark selects
     * the title and description strings. The number of available replenishments compared with the
     * missed days picks the action button text or a list of tasks that earn them.
     */
    @Override
    public void showReplenishDialog(int replenishDays, boolean hasBookmark, SignReplenishBean replenishData) {
        View mainView = getLayoutInflater().inflate(R.layout.dialog_replenish_layout, null);
        TextView replenishTitle = mainView.findViewById(R.id.main_title_tv);
        TextView replenishDescribe = mainView.findViewById(R.id.replenish_describe);
        TextView replenishTips = mainView.findViewById(R.id.replenish_tips);
        Button actionButton = mainView.findViewById(R.id.replenish_btn);
        LinearLayout taskContainer = mainView.findViewById(R.id.task_container_ll);

        if (hasBookmark) {
            replenishDescribe.setText(formatString(R.string.replenish_full_title, replenishData.getNum(), replenishDays));
            replenishTitle.setText(getAppString(R.string.replenish_continue_reading));
        } else {
            replenishDescribe.setText(formatString(R.string.replenish_subtitle, replenishData.getNum(), replenishDays));
            replenishTitle.setText(getAppString(R.string.replenish_title));
        }

        replenishDescribe.setOnClickListener(v -> presenter.openUrl(activity, replenishData.getUrl()));

        // Days the tip counts: the smaller of available replenishments and missed days, or all
        // missed days when none are available. With num 2 and 5 missed days the count is 2, and
        // the gift and coin totals are 2 times their per-day amounts.
        int count = Math.min(replenishData.getNum(), replenishDays);
        if (count == 0) {
            count = replenishDays;
        }
        replenishTips.setText(
            formatString(R.string.sign_replenish_tip, count, replenishData.getGift_amount() * count,
                replenishData.getGold_coin_amount() * count));

        List<SignReplenishBean.ListBean> replenishLists = replenishData.getList();
        taskContainer.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        replenishTips.setTextColor(ApplicationInit.baseContext.getResources().getColor(R.color.aas));
        replenishTips.setTextSize(18);
        // If num covers all missed days, the button is go-replenish. If it covers only some, the
        // button is the new-user text. With num 0 or less, the tip shrinks, and a non-empty task
        // list replaces the button.
        if (replenishDays <= replenishData.getNum()) {
            actionButton.setText(getAppString(R.string.dialog_sign_btn_go_replenish));
        } else if (replenishDays > replenishData.getNum() && replenishData.getNum() > 0) {
            actionButton.setText(getAppString(R.string.dialog_sign_btn_go_new_user));
        } else {
            replenishTips.setTextColor(ApplicationInit.baseContext.getResources().getColor(R.color.nd_item_content_color));
            replenishTips.setTextSize(12);
            if (replenishLists != null && replenishLists.size() > 0) {
                taskContainer.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                showReplenishList(replenishLists, taskContainer);
            }
        }

        actionButton.setOnClickListener(v -> {
            presenter.replenish();
        });

        // A new dialog is created each time and stored in guideDialog, so dismissGuideDialog
        // reaches only the latest one.
        guideDialog = new CustomDialog(activity) {
            @Override
            public View getCustomView() {
                return mainView;
            }
        };
        guideDialog.show();

        mainView.findViewById(R.id.close_btn).setOnClickListener(v -> {
            guideDialog.dismiss();
        });

    }

    /**
     * Adds one task row per entry to container. Fetching rows by index assumes the container
     * started empty, as it does in a freshly inflated dialog.
     */
    private void showReplenishList(List<SignReplenishBean.ListBean> replenishLists, LinearLayout container) {
        for (int i = 0; i < replenishLists.size(); i++) {
            SignReplenishBean.ListBean data = replenishLists.get(i);

            getLayoutInflater().inflate(R.layout.item_replenish_task_layout, container);
            TextView taskContent = container.getChildAt(i).findViewById(R.id.text);
            Button taskBtn = container.getChildAt(i).findViewById(R.id.bt_action);

            taskContent.setText(data.getIntro());
            taskBtn.setText(data.getButton());

            // Only tasks with status 0 get an enabled button; other statuses show the button text
            // disabled.
            taskBtn.setEnabled(data.getStatus() == 0);
            taskBtn.setOnClickListener(v -> {
                presenter.onTaskButtonClick(taskBtn, data.getUrl());
            });
        }
    }

    /**
     * Shows a reward image inside the sign dialog and reports it as shown. It does nothing without
     * a sign dialog or with an empty URL. Tapping the image forwards to the presenter.
     */
    @Override
    public void showRewardDialog(String rewardImgUrl) {
        if (signDialog == null || TextUtils.isEmpty(rewardImgUrl)) {
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.item_sign_done_reward, null);
        GifImageView imageView = (GifImageView) view.findViewById(R.id.iv);
        imageView.setImageResource(R.drawable.customview_loading_icon_bg);
        presenter.loadImage(rewardImgUrl, imageView, R.drawable.customview_loading_icon_bg);
        imageView.setOnClickListener(v -> {
            presenter.onRewardClick();
        });
        setDialogContent(view);
        presenter.onRewardShown();
    }

    /**
     * Binds up to four sign tasks into the fixed task slots. Each slot reuses the same child ids,
     * so lookups go through each slot's root. An empty or null list hides the task title section.
     */
    @Override
    public void showSignTasks(List<WelfareSignBean.SignInfoBean.SignTaskBean> signTasks, int signCount) {
        View taskView = findView(R.id.sign_task_titles);
        if (signTasks == null || signTasks.size() == 0) {
            taskView.setVisibility(View.GONE);
            return;
        } else {
            taskView.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < signTasks.size(); i++) {
            WelfareSignBean.SignInfoBean.SignTaskBean signTask = signTasks.get(i);

            // A fifth or later task has no slot, so binding stops there.
            View root = getTaskView(i);
            if (root == null) {
                return;
            }

            TextView bonusView = root.findViewById(R.id.task_bonus_1_t);
            TextView bonusSubView = root.findViewById(R.id.task_bonus_sub_1_t);

            ImageView taskBntView = root.findViewById(R.id.task_bnt_1_t);
            TextView taskCountView = root.findViewById(R.id.task_count_1_t);

            View extView = root.findViewById(R.id.task_ext_gold);
            // The extra-gold mark is shown only when extGoldCoin equals 1.
            extView.setVisibility(signTask.getExtGoldCoin() == 1 ? View.VISIBLE : View.GONE);

            ProgressBar taskProgressView = getProgressBar(i);
            updateProgress(taskProgressView, signTasks, i, signCount);
            bindTaskState(taskBntView, taskCountView, signTask.getStatus());

            bonusSubView.setText(formatString(R.string.sign_task_bonus_t, signTask.getGoal()));
            bonusView.setText(formatString(R.string.sign_task_bonus, signTask.getBonus()));
        }
    }

    /**
     * Reuses the login tip panel for a network error. It shows a retry text and button that start
     * a new load, and hides the gift box layout. It needs initViews to have run.
     */
    @Override
    public void showNetworkError() {
        if (loginTipView == null || contentView == null) {
            return;
        }
        ImmersiveHelper.setDarkStatusBar(attachedActivity, true);
        loginTipView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        TextView tip = loginTipView.findViewById(R.id.login_tip_log_in_tv);
        tip.setText(getAppString(R.string.welfare_network_error_guide));
        Button loginBt = loginTipView.findViewById(R.id.welfare_login_bnt);
        loginBt.setText(getAppString(R.string.retry));
        loginTipView.findViewById(R.id.welfare_login_bnt).setOnClickListener(view -> startPolling());

        if (bookshelfHelper != null) {
            bookshelfHelper.hideLayout();
        }
    }

    /**
     * Puts a clickable image into the sign dialog. Tapping opens URL through the presenter and
     * logs the event with that URL.
     */
    @Override
    public void showImageDialog(String imgUrl, String URL) {
        if (getActivity() == null) {
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.item_sign_done_reward, null);
        ImageView imageView = view.findViewById(R.id.iv);
        presenter.loadImage(imgUrl, imageView, R.drawable.customview_loading_icon_bg);
        imageView.setOnClickListener(v -> {
            presenter.openUrl(activity, URL);
            StatHelper.logEvent(activity, "586", null, "url", null, null, URL);
        });
        setDialogContent(view);
    }

    /**
     * Reuses the tip panel to ask the user to log in. The button opens the login screen and the
     * gift box layout is hidden.
     */
    @Override
    public void showLoginPrompt() {
        if (loginTipView == null || contentView == null) {
            return;
        }

        ImmersiveHelper.setDarkStatusBar(attachedActivity, true);
        loginTipView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        TextView tip = loginTipView.findViewById(R.id.login_tip_log_in_tv);
        tip.setText(getAppString(R.string.welfare_login_tip));
        Button loginBt = loginTipView.findViewById(R.id.welfare_login_bnt);
        loginBt.setText(getAppString(R.string.welfare_sign_btn_tip_login));
        loginTipView.findViewById(R.id.welfare_login_bnt).setOnClickListener(view -> LoginActivity.start(attachedActivity));

        if (bookshelfHelper != null) {
            bookshelfHelper.hideLayout();
        }
    }

    /**
     * Progress of the bar in front of task cur, shown as a percentage of the way from the previous
     * task's goal to this task's goal. Lists with at most one task, and the first task, which has
     * no bar, are left untouched.
     */
    private void updateProgress(ProgressBar progressBar, List<WelfareSignBean.SignInfoBean.SignTaskBean> taskList, int cur, int signCount) {
        if (progressBar == null || taskList.size() <= 1) {
            return;
        }

        int max = taskList.get(cur).getGoal();

        // Reaching this task's goal fills the bar, whatever the previous goal.
        if (signCount >= max) {
            progressBar.setProgress(100);
            return;
        }

        if (cur == 0) {
            return;
        }

        int min = taskList.get(cur - 1).getGoal();
        if (signCount > min) {
            // Multiplying by 1f forces float division. With goals 3 and 7 and 5 signs, the result
            // is (5 - 3) / (7 - 3) * 100 = 50. At or below the previous goal the bar is 0.
            progressBar.setProgress((int) ((signCount * 1f - min) / ((max - min)) * 100));
        } else {
            progressBar.setProgress(0);
        }
    }

    /**
     * Sets a task's icon, counter and click behaviour from status. Status 1 is not yet reached and
     * shows a toast, status 2 wobbles and claims the reward, status 3 is disabled. Other statuses
     * leave the container without a listener.
     */
    private void bindTaskState(ImageView taskBnt, TextView taskCount, int status) {
        if (taskBnt == null) {
            return;
        }

        // Removes any wobble from an earlier binding so that only status 2 animates.
        taskBnt.clearAnimation();

        // The click target is the icon's grandparent, which the layout must make a LinearLayout;
        // its listener is cleared before each rebinding.
        LinearLayout taskContainer = (LinearLayout) taskBnt.getParent().getParent();
        taskContainer.setOnClickListener(null);

        switch (status) {
            case 1:
                taskBnt.setEnabled(true);
                taskBnt.setImageResource(R.drawable.sign_dad);
                taskCount.setVisibility(View.GONE);
                taskContainer.setOnClickListener(v -> ToastUtil.show(getAppString(R.string.sign_before_draw)));
                break;
            case 2:
                taskBnt.setEnabled(true);
                startRotateAnimation(taskBnt);
                taskBnt.setImageResource(R.drawable.sign_dad);
                taskCount.setVisibility(View.VISIBLE);
                taskContainer.setOnClickListener(v -> presenter.receiveTaskReward());
                break;
            case 3:
                taskBnt.setImageResource(R.drawable.draw_g);
                taskBnt.setEnabled(false);
                taskCount.setVisibility(View.GONE);
                break;

        }
    }
}
