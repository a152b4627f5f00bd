/*
 * Shows an advertisement page between reader chapters, styled like the current reading page, and
 * lets the reader leave it the way they would turn a page. A caller must store the ad in the
 * static pendingAdData before calling launch, because onCreate reads the ad only from there and
 * finishes at once if it is null. onCreate builds the ad configuration, and setupViews then sizes
 * the ad card from the AdData geometry and binds the ad in one of two ways: an SDK-rendered feed
 * view, or a loaded image plus reportExposure. Exposure and click reports are guarded by flags
 * stored on the AdData, so that repeated taps or rebinding do not report again. onDestroy detaches
 * the SDK view, removes the listeners and clears pendingAdData.
 */
package com.baidu.shucheng.ad.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netprotocol.AdConfiguration;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.pandareader.engine.ad.AdAdapter;
import com.baidu.pandareader.engine.ad.AdData;
import com.baidu.pandareader.engine.util.EngineUtils;
import com.baidu.shucheng.ad.AdSdk;
import com.baidu.shucheng.ad.AdConfigHelper;
import com.baidu.shucheng.ad.AdStatistics;
import com.baidu.shucheng.ad.BaiduAdAdapter;
import com.baidu.shucheng.ad.BlockAdUrlBuilder;
import com.baidu.shucheng.ad.QqAdAdapter;
import com.baidu.shucheng.ad.TtAdAdapter;
import com.baidu.shucheng.ad.view.TouchClickRelativeLayout;
import com.baidu.shucheng.modularize.common.ActivityNavigator;
import lib.core.book.reader.background.BackgroundType;
import lib.core.book.reader.background.BackgroundStyle;
import lib.core.book.reader.background.BackgroundManager;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.AccountDataChangeListener;
import com.baidu.shucheng.ui.account.UserInfoChangeListener;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng.ui.view.textview.TextViewerTextView;
import com.baidu.shucheng.util.permission.PermissionUtils;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.text.textpanel.background.WallpaperHelper;
import com.baidu.shucheng91.bookread.text.textpanel.TextPanelManager;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.common.BitmapUtils;
import com.baidu.shucheng91.common.ScreenBrightness;
import com.baidu.shucheng91.common.DialogHelper;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.download.DownloadUtils;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.setting.power.SavePower;
import com.nd.android.pandareader.util.DensityUtil;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader.util.DisplayUtils;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is the click listener for the continue-reading button; onClick finishes the
 * page when that button is pressed.
 */
public class ChapterHeadAdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static handoff slot that is filled before launch, read once in onCreate and reset to null in
     * onDestroy, so an ad is never carried over to a later launch of this page.
     */
    public static AdData pendingAdData = null;

    private TouchClickRelativeLayout adContainerLayout;
    private TextView adTitleView;
    private TextView adBrandView;
    private FrameLayout adContainer;
    private RoundImageView adImageView;
    private TextViewerTextView titleView;
    private TextViewerTextView contentView;
    private Button continueReadButton;
    private TextView adFlagView;
    /**
     * Scaled touch slop in pixels: a finger must move farther than this between ACTION_DOWN and
     * ACTION_UP before handleSwipe counts the gesture as a swipe.
     */
    private int touchSlop;
    /**
     * Pointer position recorded on ACTION_DOWN by touchListener and compared against the ACTION_UP
     * position in handleSwipe.
     */
    float downX, downY;
    /**
     * Root view size used to split taps into thirds; stays 0 until the posted runnable in onCreate
     * or the first tap measures it.
     */
    private int viewWidth, viewHeight;
    private GestureDetector gestureDetector;

    private AdConfiguration adConfiguration;
    /**
     * Set only when the ad's native object is a TTFeedAd; setupViews takes the SDK-rendered path
     * only when this is non-null.
     */
    private TTFeedAd feedAd;
    private AdData adData;
    /**
     * View obtained from feedAd and added to adContainer; kept so onDestroy can detach it again.
     */
    private View adView;
    private Handler handler = new Handler();
    /**
     * VIP state when the page opened; userInfoListener finishes the page only when this was false
     * and the account later becomes VIP.
     */
    private boolean isVip = false;

    /**
     * Order matters here: the pending ad must be read first, the configuration and feedAd must be
     * ready before setupViews, and the listeners are registered so onDestroy can remove them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies immersive system UI flags before the content is laid out, so the layout matches
        // the reader's full-screen pages.
        applySystemUi(true);

        adData = pendingAdData;
        // Without an ad there is nothing to show; returning early also skips registering the
        // broadcast and account listeners.
        if (adData == null) {
            finish();
            return;
        }

        // Any local broadcast with this action closes the page.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
                new IntentFilter("action.changeAssetRefresh"));

        try {
            // A failed SDK initialisation is only printed; the page still opens and shows what it
            // can.
            AdSdk.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run before setupViews, because the click handlers and exposure reports read
        // adConfiguration; it stays null when the adapter's config is not an AdConfiguration.
        prepareAdConfiguration();

        setContentView(R.layout.activity_chapter_head);

        // feedAd must be assigned before setupViews, which chooses between the SDK path and the
        // image path based on it.
        Object adBean = adData.getNativeAd();
        if (adBean instanceof TTFeedAd) {
            feedAd = (TTFeedAd) adBean;
        }

        final ViewConfiguration configuration = ViewConfiguration.get(this);
        touchSlop = configuration.getScaledTouchSlop();

        setupViews();

        // Posted so it runs after onCreate returns, when the root view may have a size; if the
        // size is still 0, onSingleTapUp measures again on the first tap.
        handler.post(new Runnable() {
            @Override
            public void run() {
                View view = findViewById(R.id.root_view);
                if (view != null) {
                    viewWidth = view.getWidth();
                    viewHeight = view.getHeight();
                }
            }
        });

        UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
        if (userInfo != null) {
            isVip = userInfo.isVip();
        }
        // The page is now a listener of the account singleton; onDestroy removes it again.
        AccountManager.getInstance().addListener((AccountDataChangeListener) userInfoListener);
    }

    /**
     * Normalises the adapter's AdConfiguration and stamps the ad type used for reporting: source
     * type 5 gets 11; other ads get 10 when full-screen and 9 otherwise. If the config is of
     * another type, adConfiguration stays null.
     */
    private void prepareAdConfiguration() {
        if (adData.adapter instanceof AdAdapter) {
            AdAdapter adapter = adData.adapter;
            final Object config = adapter.getConfig();
            if (config instanceof AdConfiguration) {
                AdConfiguration configuration = (AdConfiguration) config;
                adConfiguration = AdConfigHelper.normalize(configuration);
                if (adData.getSourceType() == 5) {
                    adConfiguration.setAd_type(Integer.parseInt("11"));
                } else {
                    adConfiguration.setAd_type(Integer.parseInt(adData.isFullscreen() ? "10" : "9"));
                }
            }
        }
    }

    /**
     * Re-applies reader display settings each time the page returns to the front. Brightness -1
     * means follow the system; otherwise the power-save mode is refreshed, and either the system
     * brightness is restored or the reader's stored brightness is applied.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DensityUtil.applyNavigationBar(this, ReaderSettings.isHideNavigationBar());

        if (ReaderSettings.isFollowSystemBrightness()) {
            ScreenBrightness.setBrightness(this, -1);
        } else {
            SavePower.getPowerState().setMode(SavePower.getMode(this));
            if (ReaderSettings.getPowerSaveMode() == SavePower.MODE_SYSTEM) {
                SavePower.getInstance().restoreBrightness();
                SavePower.applySystemBrightness(this);
            } else {
                SavePower.applyBrightness(this, ReaderSettings.getBrightness());
            }
        }
    }

    /**
     * Immersive flags are re-applied whenever the window regains focus, for example after a dialog
     * closes; losing focus leaves them as they are.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        applySystemUi(hasFocus);
    }

    /**
     * No enter animation, so the ad page appears in place like the next reading page.
     */
    @Override
    protected void enterAnimation() {
        overridePendingTransition(0, 0);
    }

    /**
     * Left empty so that the only exit animations are those chosen in exitHorizontally and
     * exitVertically.
     */
    @Override
    protected void exitAnimation() {
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Builds the whole page from the AdData geometry and the reader's text settings. The card's
     * height comes from adBottom - adTop - contentRect.top; its inner content is inset by the ad's
     * padding rect, and the continue button's bottom margin is a fraction of the content height.
     */
    private void setupViews() {
        // The page background copies the current reading background: a solid colour, or the
        // wallpaper bitmap when it is valid; otherwise the layout's own background stays.
        final BackgroundStyle themeSetting = BackgroundManager.getCurrent();
        BackgroundType themeMode = themeSetting.getMode();

        final View rootView = findViewById(R.id.root_view);
        if (themeMode == BackgroundType.color) {
            rootView.setBackgroundColor(themeSetting.getColor());
        } else {
            Bitmap wallpaper = WallpaperHelper.getWallpaper();
            if (!BitmapUtils.isBitmapInvalid(wallpaper)) {
                rootView.setBackgroundDrawable(new BitmapDrawable(wallpaper));
            }
        }

        // Taps in the outer thirds act like page turns. For example, with width 1080 and
        // horizontal mode, x=200 (<360) exits with +1 (out_to_right), x=900 (>720) exits with -1
        // (out_to_left), and x=500 does nothing. Vertical mode does the same with y and the top
        // and bottom animations.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                final int x = (int) e.getX();
                final int y = (int) e.getY();
                // The fallback measurement for the case where the posted runnable ran before
                // layout and stored 0.
                if (viewWidth == 0) {
                    viewWidth = rootView.getWidth();
                    viewHeight = rootView.getHeight();
                }
                if (TextPanelManager.getInstance().isHorizontal()) {
                    if (x < viewWidth / 3 || x > viewWidth * 2 / 3) {
                        exitHorizontally(x < viewWidth / 3 ? 1 : -1);
                    }
                } else {
                    if (y < viewHeight / 3 || y > viewHeight * 2 / 3) {
                        exitVertically(y < viewHeight / 3 ? 1 : -1);
                    }
                }
                // The tap is always consumed, including middle-third taps that do nothing.
                return true;
            }
        });

        final TextPanelManager config = TextPanelManager.getInstance();
        // Day and night palettes: night mode uses the reader's text colour and more transparent
        // variants of the card, accent and download-label colours.
        int textColor = config.isDayMode() ? 0xFF9A9AA7 : config.getTextColor();
        int cardBackgroundColor = config.isDayMode() ? 0xCCFFFFFF : 0x1AFFFFFF;
        int accentColor = config.isDayMode() ? 0xFF33C3A5 : 0xB333C3A5;
        int downloadTextColor = config.isDayMode() ? 0xFFFFFFFF : 0x99FFFFFF;

        adContainerLayout = (TouchClickRelativeLayout) findViewById(R.id.container);
        // Card tap handling. Ads other than source type 5 go through handleAdClick. For source
        // type 5, download ads on a non-Wi-Fi network first ask for confirmation; otherwise, or
        // after confirming, the click is handed to the view's standard click handling, and the
        // click is reported once when a configuration exists.
        adContainerLayout.setCustomOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adData.getSourceType() != 5) {
                    handleAdClick(adContainerLayout, adData, adConfiguration);

                } else if (adData.isDownloadAd() && (!DownloadUtils.isWifi())) {
                    DialogHelper.showDownloadConfirmDialog(ChapterHeadAdActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            adContainerLayout.performClick();

                            if (!adData.isClickReported() && adConfiguration != null) {
                                adData.setClickReported(true);
                                AdStatistics.reportClick(adData, adConfiguration);
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing
                        }
                    });

                } else {
                    adContainerLayout.performClick();

                    if (!adData.isClickReported() && adConfiguration != null) {
                        adData.setClickReported(true);
                        AdStatistics.reportClick(adData, adConfiguration);
                    }
                }
            }
        });

        adTitleView = (TextView) findViewById(R.id.tv_listitem_ad_title);
        adFlagView = (TextView) findViewById(R.id.tv_ad_flag);
        adBrandView = (TextView) findViewById(R.id.tv_ad_brand);
        adImageView = (RoundImageView) findViewById(R.id.iv_listitem_image);
        adContainer = (FrameLayout) findViewById(R.id.ad_content_contaienr);

        titleView = (TextViewerTextView)findViewById(R.id.title_view);
        contentView = (TextViewerTextView)findViewById(R.id.content_view);

        continueReadButton = (Button) findViewById(R.id.btn_continue_read);
        // The button's rounded outline takes a 1dp stroke in the accent colour when its background
        // is a GradientDrawable; other backgrounds are left unchanged.
        if (continueReadButton.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) continueReadButton.getBackground()).setStroke(EngineUtils.dipToPx(this, 1), accentColor);
        }
        DensityUtil.applyFont(continueReadButton);
        continueReadButton.setTextColor(accentColor);
        continueReadButton.setOnClickListener(this);
        // For source type 5, the continue button stays disabled for three seconds. The "(3)" label
        // is set by hand, and each tick then writes the whole seconds left (integer division of
        // the remaining milliseconds); onFinish enables the button and drops the counter.
        if (adData.getSourceType() == 5) {
            continueReadButton.setEnabled(false);
            continueReadButton.setText(getString(R.string.viewer_ad_continue_read) + " (3)");
            new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    continueReadButton.setText(getString(R.string.viewer_ad_continue_read) + " (" + (int)(millisUntilFinished / 1000) + ")");
                }

                @Override
                public void onFinish() {
                    continueReadButton.setEnabled(true);
                    continueReadButton.setText(getString(R.string.viewer_ad_continue_read));
                }
            }.start();
        }

        // A screen counts as tall when contentHeight / screenWidth >= 1.8. For example, 2160/1080
        // = 2.0 is tall.
        final ViewGroup.LayoutParams buttonLayoutParams = continueReadButton.getLayoutParams();
        final int screenWidth = DisplayUtils.getScreenWidth(this);
        final int contentHeight = DensityUtil.getContentHeight(this, DisplayUtils.getScreenHeight(this));
        float slim = contentHeight * 1.0f / screenWidth;
        final boolean deviceFull = slim >= 18f / 10f;
        // The button margin is contentHeight divided by 4 (full-screen, tall), 8 (full-screen, not
        // tall), 10/3 (card, tall) or 5 (card, not tall). For example, 2160 / 4 = 540 px.
        if (buttonLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) buttonLayoutParams).bottomMargin =
                    (int) (contentHeight / (adData.isFullscreen() ? (deviceFull ? 4 : 8) : (deviceFull ? 10f / 3f : 5)));
        }

        // The padding rect gives the inner insets of the ad content inside the card; a missing
        // rect means zero insets on all sides.
        Rect clipRect = adData.getPaddingRect();
        if (clipRect == null) {
            clipRect = new Rect();
        }
        int leftMargin = clipRect.left;
        int topMargin = clipRect.top;
        int rightMargin = clipRect.right;
        int bottomMargin = clipRect.bottom;

        final boolean isFullscreen = adData.isFullscreen();
        applyTextStyle(isFullscreen, config);
        applyCopyrightStyle(deviceFull, isFullscreen, config);

        // Outer card size: the height comes from the ad's vertical span minus the content top
        // offset; the width is the screen minus the ad's outer margins. For example, 1080 - 40 -
        // 40 = 1000.
        int layoutHeight = adData.getAdBottom() - adData.getAdTop() - adData.getContentRect().top;
        int layoutWidth = screenWidth - adData.getRightMargin() - adData.getLeftMargin();

        // Tap and swipe exits are wired only for ads other than source type 5. Since back is
        // ignored and onKeyDown gives those ads default key handling, a source type 5 page is left
        // through the continue button after its countdown, or when a broadcast or VIP change
        // closes it.
        if (adData.getSourceType() != 5) {
            rootView.setOnTouchListener(touchListener);
        }
        // The optional block-ad strip uses the card's outer margins as its margins and the inner
        // insets as its padding, so it lines up with the card.
        if (HomeConfig.isShowBlockAd()) {
            setupBlockAd(config, adData.getLeftMargin(), adData.getRightMargin(), leftMargin, rightMargin);
        }

        // mutate() gives this card its own drawable state, so changing the radius and colour does
        // not alter other views that use the same resource.
        Drawable background = getResources().getDrawable(R.drawable.bg_white_round_corner).mutate();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setCornerRadius(DensityUtil.dipToPx(this, 3));
            ((GradientDrawable) background).setColor(cardBackgroundColor);
        }
        adContainerLayout.setBackgroundDrawable(background);

        RelativeLayout.LayoutParams contianerLayoutParams = new RelativeLayout.LayoutParams(layoutWidth, adData.getAdBottom() - adData.getAdTop() - adData.getContentRect().top);
        contianerLayoutParams.leftMargin = adData.getLeftMargin();
        contianerLayoutParams.rightMargin = adData.getRightMargin();
        contianerLayoutParams.addRule(RelativeLayout.ABOVE, (deviceFull || !isFullscreen) ? R.id.tv_copyright : R.id.btn_continue_read);
        if (!deviceFull && isFullscreen) {
            contianerLayoutParams.bottomMargin = DensityUtil.dipToPx(this, 30);
        }
        adContainerLayout.setLayoutParams(contianerLayoutParams);

        // In full-screen style the title and flag are hidden. Otherwise the title spans the card
        // minus the inner insets, and its height equals the top inset, which puts it in the strip
        // above the ad content.
        if(isFullscreen) {
            adTitleView.setVisibility(View.GONE);
            adFlagView.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(layoutWidth - leftMargin - rightMargin, topMargin);
            titleLayoutParams.leftMargin = leftMargin;
            titleLayoutParams.rightMargin = rightMargin;
            adTitleView.setLayoutParams(titleLayoutParams);
        }

        // Inner content size is the screen minus the outer and inner margins on both sides, and
        // the card height minus the top and bottom insets. For example, 1080 - 40 - 20 - 40 - 20 =
        // 960 px wide.
        RelativeLayout.LayoutParams adContainerParams =
                new RelativeLayout.LayoutParams(screenWidth - adData.getLeftMargin() - leftMargin - adData.getRightMargin() - rightMargin,
                        layoutHeight - topMargin  - bottomMargin);

        adContainerParams.topMargin = topMargin;
        adContainerParams.leftMargin = leftMargin;
        adContainerParams.rightMargin = rightMargin;
        adContainer.setLayoutParams(adContainerParams);

        ImageView logo = (ImageView) findViewById(R.id.iv_ad_logo);
        final ViewGroup.LayoutParams logoParams = logo.getLayoutParams();
        if (adContainerParams != null) {
            int width;
            int height;
            // The logo box is 53x18 dp for QqAdAdapter ads and 20x20 dp for every other adapter;
            // the drawable itself comes from the adapter.
            if (adData.adapter instanceof QqAdAdapter) {
                width = DensityUtil.dipToPx(53);
                height = DensityUtil.dipToPx(18);
            } else {
                width = DensityUtil.dipToPx(20);
                height = DensityUtil.dipToPx(20);
            }
            logoParams.width = width;
            logoParams.height = height;
        }
        logo.setImageDrawable(adData.adapter.getLogo());

        config.getTextColor();
        Drawable flagBackground = adFlagView.getBackground();
        // The flag border is a 1 px stroke in the same muted text colour that the flag, title and
        // brand texts use.
        if (flagBackground instanceof GradientDrawable) {
            ((GradientDrawable) flagBackground).setStroke(1, textColor);
        }
        adFlagView.setTextColor(textColor);
        adTitleView.setTextColor(textColor);
        adBrandView.setTextColor(textColor);
        TextView downloadButton = (TextView) findViewById(R.id.tv_download);
        // In full-screen style the brand text sits on the left, up to the download button. The
        // button is a fixed 58x26 dp box at the right edge, inset by the right padding, and both
        // are centred vertically.
        if (isFullscreen) {
            RelativeLayout.LayoutParams adBrandLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            adBrandLayoutParams.leftMargin = leftMargin;
            adBrandLayoutParams.addRule(RelativeLayout.LEFT_OF, downloadButton.getId());
            adBrandLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            adBrandLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            adBrandView.setLayoutParams(adBrandLayoutParams);

            int width = DensityUtil.dipToPx(this, 58);
            int height = DensityUtil.dipToPx(this, 26);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.leftMargin = DensityUtil.dipToPx(this, 5);
            layoutParams.rightMargin = rightMargin;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            downloadButton.setLayoutParams(layoutParams);
        }
        // Download ads show the download label; all other ads show the view-now label.
        if (adData.isDownloadAd()) {
            downloadButton.setText(R.string.batch_buy_download_immediately);
        } else {
            downloadButton.setText(R.string.show_immediately);
        }
        downloadButton.setTextColor(downloadTextColor);
        Drawable downloadBackGround = downloadButton.getBackground();
        if (downloadBackGround instanceof GradientDrawable) {
            ((GradientDrawable) downloadBackGround).setColor(accentColor);
        }

        bindAdText(adContainerLayout);

        // This is the SDK path, taken only for source type 5 when the native ad is a TTFeedAd; any
        // other case, including source type 5 without a feed ad, falls through to the image path
        // below.
        if (adData.getSourceType() == 5 && feedAd != null) {
            List<View> parentViews = new ArrayList<>();
            parentViews.add(adContainerLayout);

            List<View> clickViews = new ArrayList<>();
            final TouchClickRelativeLayout clickArea = (TouchClickRelativeLayout) findViewById(R.id.click_area);
            // The click area mirrors the card's source type 5 handling: on a non-Wi-Fi network,
            // download ads ask for confirmation before the click is passed on and reported once.
            clickArea.setCustomOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adData.isDownloadAd() && (!DownloadUtils.isWifi())) {
                        DialogHelper.showDownloadConfirmDialog(ChapterHeadAdActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clickArea.performClick();

                                if (!adData.isClickReported() && adConfiguration != null) {
                                    adData.setClickReported(true);
                                    AdStatistics.reportClick(adData, adConfiguration);
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //do nothing
                            }
                        });

                    } else {
                        clickArea.performClick();

                        if (!adData.isClickReported() && adConfiguration != null) {
                            adData.setClickReported(true);
                            AdStatistics.reportClick(adData, adConfiguration);
                        }
                    }
                }
            });
            clickArea.setVisibility(View.VISIBLE);

            clickViews.add(clickArea);
            // The card's parent is the root, the card is the exposure view and the click area is
            // the only click view; the SDK callbacks are no-ops, because reporting is done here
            // through AdStatistics.
            feedAd.registerViewForInteraction((ViewGroup) adContainerLayout.getParent(), parentViews, clickViews, new EmptyAdInteractionListener());

            if (adContainer != null) {
                adView = feedAd.getAdView();
                // The view is added only when it has no parent, since Android will not add a view
                // that is already attached elsewhere; on a non-Wi-Fi network its inner image is
                // hidden first.
                if (adView != null && adView.getParent() == null) {
                    if (!DownloadUtils.isWifi()) {
                        hideInnerImage(adView);
                    }
                    adContainer.removeAllViews();
                    adContainer.addView(adView);

                    // Exposure is reported once, and only after the SDK view has actually been
                    // added and a configuration exists.
                    if (!adData.isExposureReported() && adConfiguration != null) {
                        AdStatistics.reportExposure(adData, adConfiguration);
                        adData.setExposureReported(true);
                    }
                }
            }

        } else if (adImageView != null) {
            //设置广告
            ImageLoader adImageFetch = new ImageLoader();
            // When the fetched drawable is invalid, the image view keeps its layout image; the
            // exposure is still reported below.
            Drawable bitmap = adImageFetch.fetchDrawable(null, adData.getImageUrl(), 0);
            if (!BitmapUtils.isDrawableInvalid(bitmap)) {
                adImageView.setImageDrawable(bitmap);
            }

            reportExposure(adContainerLayout, adData, adConfiguration);
        }
    }

    private void applyCopyrightStyle(boolean screenFull, boolean fullScreenStyle, TextPanelManager config) {
        TextView copyright = (TextView) findViewById(R.id.tv_copyright);
        if (screenFull || !fullScreenStyle) {
            copyright.setTextColor(EngineUtils.applyAlpha(config.getTextColor(), 153));
        } else {
            copyright.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the chapter header look like the reader's page. The top margin is the reader's top
     * margin plus its offset, and the bottom margin is 30dp in the large style and 20dp otherwise.
     * The title formats the key_title extra into the next-chapter string, sized at the large text
     * size plus 4dp, or at the normal title size.
     */
    private void applyTextStyle(boolean largeCaptionStyle, TextPanelManager config) {
        View container = findViewById(R.id.text_container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = config.getTopMargin() + config.getTopOffset();
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = largeCaptionStyle ? DensityUtil.dipToPx(this, 30) : DensityUtil.dipToPx(this, 20);
        }

        titleView.setPadding(config.getPaddingLeft(), 0, config.getPaddingRight(), 0);
        titleView.setText(getString(R.string.viewer_ad_next_chapter, getIntent().getStringExtra("key_title")));
        titleView.setTextColor(config.getTitleColor());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                largeCaptionStyle ? (config.getLargeTextSize() + DensityUtil.dipToPx(this, 4)) : config.getTitleTextSize());
        titleView.setWordSpacing(config.getWordSpacing());
        titleView.setVerticalSpacing(config.getLineSpacing());
        titleView.setEllipsize(true);

        // The content preview from the key_content extra appears only in card style, with the
        // reader's padding, spacing and a gradient fade at the end.
        if (!largeCaptionStyle) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setPadding(config.getPaddingLeft(), 0, config.getPaddingRight(), 0);
            contentView.setText(getIntent().getStringExtra("key_content"));
            contentView.setTextColor(config.getTextColor());
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    largeCaptionStyle ? config.getLargeTextSize() : config.getSmallTextSize());
            contentView.setWordSpacing(config.getWordSpacing());
            contentView.setVerticalSpacing(config.getLineSpacing());
            contentView.setShowGradient(true);
        }
    }

    /**
     * leftMargin and rightMargin place the strip; paddingLeft and paddingRight inset its contents.
     * Tapping it opens the URL built from the key_book_id extra, and its colours and button
     * drawable follow day or night mode.
     */
    private void setupBlockAd(TextPanelManager config, int leftMargin, int rightMargin, int paddingLeft, int paddingRight) {
        final View blockAd = findViewById(R.id.block_ad_container);
        ViewGroup.LayoutParams params = blockAd.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).leftMargin = leftMargin;
            ((ViewGroup.MarginLayoutParams) params).rightMargin = rightMargin;
        }
        blockAd.setPadding(paddingLeft, 0, paddingRight, 0);
        blockAd.setVisibility(View.VISIBLE);
        blockAd.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.open(ChapterHeadAdActivity.this, BlockAdUrlBuilder.build(getIntent().getStringExtra("key_book_id")));
            }
        });
        TextView blockAdText = (TextView) findViewById(R.id.block_ad_desc);
        TextView blockAdBtn = (TextView) findViewById(R.id.btn_block_ad);
        DensityUtil.applyFont(blockAdText);
        DensityUtil.applyFont(blockAdBtn);
        blockAdText.setText(HomeConfig.getBlockAdText());

        boolean dayMode = config.isDayMode();
        blockAdText.setTextColor(dayMode ? 0xFFF4E3C5 : 0xB3F4E3C5);
        blockAdBtn.setTextColor(dayMode ? 0xFF85682F : 0xB385682F);
        blockAd.setBackgroundResource(R.drawable.bg_block_ad_container);
        blockAdBtn.setBackgroundResource(dayMode ? R.drawable.bg_block_ad_btn_day : R.drawable.bg_block_ad_btn_night);
    }

    private void hideInnerImage(View view) {
        try {
            // getDeclaredField looks only at the view's own runtime class, not its superclasses.
            // If the field is missing, inaccessible or not an ImageView, nothing is hidden, and
            // any Throwable is printed and ignored.
            Field declaredField = view.getClass().getDeclaredField("i");
            declaredField.setAccessible(true);
            final Object imageViewObj = declaredField.get(view);
            if (imageViewObj instanceof ImageView) {
                // Hiding is posted to the UI thread, since views may only be changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView) imageViewObj).setVisibility(View.GONE);
                    }
                });
            }
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }

    private void bindAdText(View view) {
        // The brand line appends the ad's extra info only when shouldShowBrand allows it.
        adTitleView.setText(adData.getTitle());
        // 品牌
        adBrandView.setText(adData.getBrand()
                + (DensityUtil.shouldShowBrand() && adData != null ? adData.getExtraInfo() : ""));
    }

    /**
     * Back is ignored, so this page cannot be dismissed with the back key.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    /**
     * Cleanup runs in a try block so that a failure in one step is logged instead of crashing;
     * pendingAdData is cleared afterwards in every case.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            // Detaching the SDK view lets a later page add the same view again, since setupViews
            // only adds it when it has no parent.
            if (adContainer != null && adView != null) {
                adContainer.removeView(adView);
            }
            AccountManager.getInstance().removeListener(userInfoListener);
        } catch (Exception e) {
            LogUtils.logError(e);
        }

        pendingAdData = null;
    }

    /**
     * Passes the book id, chapter title and content preview as extras; pendingAdData must already
     * be set. A failed start is logged rather than thrown.
     */
    public static void launch(Context context, String bookId, String title, String content) {
        try {
            Intent intent = new Intent(context, ChapterHeadAdActivity.class);
            intent.putExtra("key_book_id", bookId);
            intent.putExtra("key_title", title);
            intent.putExtra("key_content", content);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_continue_read:
                finish();
                break;
        }
    }

    /**
     * Immersive flags are set only when the reader hides the navigation bar, the window has focus
     * and the API level is at least KITKAT. When the setting is off, the flags are reset to
     * visible; when it is on but focus is lost, nothing changes.
     */
    private void applySystemUi(boolean fullscreen) {
        try {
            boolean hideVisibletNavigation = ReaderSettings.isHideNavigationBar();
            if (hideVisibletNavigation && fullscreen
                    && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            if (!hideVisibletNavigation) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        } catch (final Exception e) {
            LogUtils.logError(e);
        }
    }

    /**
     * 广告展示上报
     */
    public void reportExposure(View container, AdData adData,
                                   AdConfiguration configuration) {
        // Reports an exposure according to the adapter type, and does nothing for other adapters
        // or when the ad was already reported. The TtAdAdapter branch registers the container as
        // both the exposure view and the click view before reporting; the QqAdAdapter and
        // BaiduAdAdapter branches pass the container to their native objects and then report.
        if (adData.adapter instanceof TtAdAdapter) {
            if (adData == null || adData.getNativeAd() == null || adData.isExposureReported()) {
                return;
            }
            TTFeedAd feedAd = (TTFeedAd) adData.getNativeAd();

            // 用户浏览到了这条广告，你需要上报这个事件
            List<View> mediaAdExposureView = new ArrayList<View>();
            mediaAdExposureView.add(container);
            // 触发创意广告的view（点击下载或拨打电话）
            List<View> mediaAdClickView = new ArrayList<View>();
            mediaAdClickView.add(container);

            feedAd.registerViewForInteraction((ViewGroup) container.getParent(), mediaAdExposureView,
                    mediaAdClickView, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                        }
                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                        }
                        @Override
                        public void onAdShow(TTNativeAd ad) {
                        }
                    });

            //上报统计
            if (!adData.isExposureReported()) {
                adData.setExposureReported(true);
                AdStatistics.reportExposure(adData, configuration);
            }

        } else if (adData.adapter instanceof QqAdAdapter) {
            if (adData == null || adData.getNativeAd() == null || adData.isExposureReported()) {
                return;
            }
            NativeADDataRef data = (NativeADDataRef) adData.getNativeAd();
            if (!adData.isExposureReported()) {
                data.onExposured(container);

                //上报统计
                adData.setExposureReported(true);
                AdStatistics.reportExposure(adData, configuration);
            }

        }  else if (adData.adapter instanceof BaiduAdAdapter) {
            // Failures in this branch, such as a native object of an unexpected class, are printed
            // and ignored.
            try {
                if (adData == null || adData.getNativeAd() == null || adData.isExposureReported()) {
                    return;
                }
                com.baidu.a.a.e baiduAd = (com.baidu.a.a.e) adData.getNativeAd();
                if (!adData.isExposureReported()) {
                    baiduAd.a(container);

                    //上报统计
                    adData.setExposureReported(true);
                    AdStatistics.reportExposure(adData, configuration);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 广告点击上报
     */
    public void handleAdClick(final View clickView, final AdData adData,
                              final AdConfiguration  configuration) {
        // Dialogs need an Activity: the click view's context is used when it is one, otherwise the
        // top of the ActivityStack. Download ads on a non-Wi-Fi network ask first; for TtAdAdapter
        // and QqAdAdapter, such a click is dropped when no Activity is found.
        if (adData.adapter instanceof TtAdAdapter) {
            if (adData.isDownloadAd() && (!DownloadUtils.isWifi())) {
                Activity activity = null;
                if (clickView != null && clickView.getContext() instanceof Activity) {
                    activity = (Activity) clickView.getContext();
                } else {
                    activity = ActivityStack.getInstance().getTopActivity();
                }
                if (activity != null) {
                    DialogHelper.showDownloadConfirmDialog(activity, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clickView.performClick();

                                    if (!adData.isClickReported()) {
                                        adData.setClickReported(true);
                                        AdStatistics.reportClick(adData, configuration);
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //do nothing
                                }
                            });
                }
            } else {
                clickView.performClick();

                if (!adData.isClickReported()) {
                    adData.setClickReported(true);
                    AdStatistics.reportClick(adData, configuration);
                }
            }

        } else if (adData.adapter instanceof QqAdAdapter) {
            if (adData.isDownloadAd() && (!DownloadUtils.isWifi())) {
                Activity activity = null;
                if (clickView != null && clickView.getContext() instanceof Activity) {
                    activity = (Activity) clickView.getContext();
                } else {
                    activity = ActivityStack.getInstance().getTopActivity();
                }
                if (activity != null) {
                    final Activity finalActivity = activity;
                    // After confirmation, storage permissions are requested, the click is passed
                    // to the native ad, and the click is reported once.
                    DialogHelper.showDownloadConfirmDialog(activity, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    PermissionUtils.forPermissions(PermissionUtils.STORAGE_PERMISSIONS).requestPermissions(finalActivity);

                                    NativeADDataRef data = (NativeADDataRef) adData.getNativeAd();
                                    data.onClicked(clickView);

                                    if (!adData.isClickReported()) {
                                        adData.setClickReported(true);
                                        AdStatistics.reportClick(adData, configuration);
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //do nothing
                                }
                            });
                }
            } else {
                NativeADDataRef data = (NativeADDataRef) adData.getNativeAd();
                data.onClicked(clickView);

                if (!adData.isClickReported()) {
                    adData.setClickReported(true);
                    AdStatistics.reportClick(adData, configuration);
                }
            }

        } else if (adData.adapter instanceof BaiduAdAdapter) {
            // Unlike the branches above, this branch falls through to an immediate click when no
            // Activity is found, and only requests storage permissions when it has an Activity and
            // the ad is a download ad.
            try {
                Activity activity = null;
                if (clickView != null && clickView.getContext() instanceof Activity) {
                    activity = (Activity) clickView.getContext();
                } else {
                    activity = ActivityStack.getInstance().getTopActivity();
                }

                if (activity != null && adData.isDownloadAd() && (!DownloadUtils.isWifi())) {
                    final Activity finalActivity = activity;
                    DialogHelper.showDownloadConfirmDialog(activity, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    PermissionUtils.forPermissions(PermissionUtils.STORAGE_PERMISSIONS).requestPermissions(finalActivity);

                                    com.baidu.a.a.e baiduAd = (com.baidu.a.a.e) adData.getNativeAd();
                                    baiduAd.b(clickView);

                                    if (!adData.isClickReported()) {
                                        AdStatistics.reportClick(adData, configuration);
                                    }
                                    // The click flag is set after every click in this branch,
                                    // whether or not a report was sent.
                                    adData.setClickReported(true);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //do nothing
                                }
                            });
                } else {
                    if (activity != null && adData.isDownloadAd()) {
                        PermissionUtils.forPermissions(PermissionUtils.STORAGE_PERMISSIONS).requestPermissions(activity);
                    }

                    com.baidu.a.a.e baiduAd = (com.baidu.a.a.e) adData.getNativeAd();
                    baiduAd.b(clickView);

                    if (!adData.isClickReported()) {
                        AdStatistics.reportClick(adData, configuration);
                    }
                    adData.setClickReported(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For ads other than source type 5, the volume keys act as page turns when the reader setting
     * is on. Up exits with +1 (out_to_right or out_to_bottom) and down with -1, and returning true
     * stops the volume from changing.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result;
        if (adData != null && adData.getSourceType() == 5) {
            result = super.onKeyDown(keyCode, event);
        } else {
            if (ReaderSettings.isVolumeKeyTurnPage() && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (TextPanelManager.getInstance().isHorizontal()) {
                    exitHorizontally(1);
                } else if (!TextPanelManager.getInstance().isHorizontal()) {
                    exitVertically(1);
                }
                result = true;
            } else if (ReaderSettings.isVolumeKeyTurnPage() && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (TextPanelManager.getInstance().isHorizontal()) {
                    exitHorizontally(-1);
                } else if (!TextPanelManager.getInstance().isHorizontal()) {
                    exitVertically(-1);
                }
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        }
        return result;
    }

    /**
     * A swipe must move beyond the touch slop. In horizontal mode the x movement must be at least
     * the y movement, and in vertical mode the reverse; equal distances qualify in both. For
     * example, a down at x=500 and an up at x=300 give an offset of -200, which exits through
     * out_to_left.
     */
    private void handleSwipe(final MotionEvent event) {
        float upX = event.getX();
        float upY = event.getY();
        float offsetX = upX - downX;
        float offsetY = upY - downY;
        float xDistance = Math.abs(offsetX);
        float yDistance = Math.abs(offsetY);
        if (xDistance > touchSlop || yDistance > touchSlop) {
            if (TextPanelManager.getInstance().isHorizontal()) {
                if (xDistance >= yDistance) {
                    exitHorizontally(offsetX);
                }
            } else if (!TextPanelManager.getInstance().isHorizontal()) {
                if (xDistance <= yDistance) {
                    exitVertically(offsetY);
                }
            }
        }
    }

    /**
     * The isFinishing guard stops a second exit path from finishing again and replacing the
     * animation. The transition is set right after finish, with no enter animation and a slide-out
     * in the direction of the offset.
     */
    private void exitHorizontally(float offsetX) {
        if (!isFinishing()) {
            finish();
            if (offsetX > 0) {
                overridePendingTransition(0, R.anim.out_to_right);
            } else {
                overridePendingTransition(0, R.anim.out_to_left);
            }
        }
    }

    /**
     * A positive offset (a downward swipe, a top-third tap or the volume-up key) slides the page
     * out to the bottom; anything else slides it out to the top.
     */
    private void exitVertically(float offsetY) {
        if (!isFinishing()) {
            finish();
            if (offsetY > 0) {
                overridePendingTransition(0, R.anim.out_to_bottom);
            } else {
                overridePendingTransition(0, R.anim.out_to_top);
            }
        }
    }

    /**
     * Finishes only on a change from non-VIP to VIP; isVip is never updated here, so the first
     * such change closes the page.
     */
    UserInfoChangeListener userInfoListener = new UserInfoChangeListener() {
        @Override
        public void onUserInfoChange(UserInfoBean userInfo) {
            super.onUserInfoChange(userInfo);
            if (userInfo != null && !isVip && userInfo.isVip()) {
                finish();
            }
        }
    };

    /**
     * Registered in onCreate for the asset-refresh action and removed in onDestroy.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * The SDK takes an interaction listener at registration; every callback here is empty, because
     * reporting goes through AdStatistics instead.
     */
    private static class EmptyAdInteractionListener implements TTNativeAd.AdInteractionListener {
        @Override
        public void onAdClicked(View view, TTNativeAd ad) {

        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ad) {

        }

        @Override
        public void onAdShow(TTNativeAd ad) {

        }
    }

    /**
     * Installed only for ads other than source type 5. Each event goes to the gesture detector
     * first, for tap detection; the down point is recorded and the swipe is evaluated on up.
     * Returning true keeps the later events of the gesture arriving here.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    handleSwipe(event);
                    break;
                default:
                    break;
            }
            return true;
        }
    };
}
