package com.baidu.shucheng91.bookread.text;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.baidu.pandareader.engine.render.line.FirstLineHeadInfo;
import com.baidu.pandareader.engine.render.line.NoteDrawInfo;
import com.baidu.pandareader.engine.render.page.PageBitmapCreator;
import com.baidu.pandareader.engine.render.page.PageView;
import com.baidu.shucheng.setting.popupmenu.BrightnessMenu;
import com.baidu.shucheng.setting.popupmenu.ReaderMenuPopup;
import com.baidu.shucheng.setting.popupmenu.CommentPopupMenu;
import com.baidu.shucheng.setting.popupmenu.NoteDetailPopup;
import com.baidu.shucheng.setting.popupmenu.NoBookMenu;
import com.baidu.shucheng.setting.popupmenu.BrightnessPopup;
import com.baidu.shucheng.setting.popupmenu.CommentPopupMenu2;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.text.callback.ReaderCallback;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.TextPanelManager;
import com.baidu.shucheng91.bookread.text.textpanel.page.BookTextPanelView;
import com.baidu.shucheng91.bookread.text.textpanel.page.turn.PageChangeCallback;
import com.baidu.shucheng91.bookread.text.cover.ProgressRefresher;
import com.baidu.shucheng91.browser.compressfile.CompressFileActivity;
import com.baidu.shucheng91.common.guide.GuideManager;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.payment.CheckBuyDialogController;
import com.baidu.shucheng91.share.ShareDialog2;
import com.baidu.shucheng91.share.weibo.WeiboShareHelper;
import com.baidu.shucheng91.bookread.ndb.touch.TouchEventHelper;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.ndaction.NdActionHandler;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.third.compat.cmread.chapter.GeneralChapterLoaderCompat;
import display.util.ScreenUtils;

/**
 * Reader screen for text books. It turns a pinch into a font size change, sends other file types
 * to their own readers, and routes returned activity results to the matching popup or controller.
 */
public class TextViewerActivity extends ViewerActivity implements PageNavigator.Listener, BookDetailCallback.BookDetailListener, RewardDialogHelper.RewardCallback, ReaderLoadEvents.ReaderLoadListener, ReaderCallback.ReaderCallbackListener {

    private static final int REQUEST_APP_LOGIN = 8301;
    private static final int REQUEST_WATCH_AD_FOR_AD_STEP = 10040;

    private static final int INTENT_REQUEST_CODE_THEME = 1655;
    // pinch-zoom state values
    private static final int SCALE = 2;
    private static final int NOT_SCALE = 0;
    public static boolean chapterJumping = false;
    public static int batteryReceiverId;

    private static final int REQUEST_CODE_NOTE_DETAIL = 8300;
    private static final int REQUEST_CODE_EPUB_READER = 10000;
    private TextDraw textDraw = null;
    private boolean isFirstInit = true;
    private boolean firstRun = true;
    private NoteDrawInfo currentNoteDrawInfo;
    private com.baidu.shucheng91.setting.power.ReaderPowerManager powerManager;
    private int currentPageIndex = 0;
    private ReaderMenuPopup popupMenu;
    private NoBookMenu brightnessPopup;
    private BrightnessPopup brightnessPopup2;
    private BrightnessMenu settingPopup;
    private ProgressRefresher bookmarkPanel;
    private float brightnessLevel2 = -1f;
    private NoteDetailPopup settingsPopup2;
    private float initialTouchDistance;
    private float lastTouchDistance;
    private int displayedScale = 0;
    private CommentPopupMenu2 actionPopupMenu;
    private CommentPopupMenu contextPopupMenu;
    private Boolean chapterReady = false;
    private long lastActionTime = 0;
    private ShareDialog2 shareHelper;
    private boolean hasBookmarkData;
    private boolean isChapterLocked;
    private int screenWidth = -1;
    private int screenHeight = -1;
    private boolean autoPlay = false;
    private boolean isLoadingPayment = false;
    private CheckBuyDialogController paymentHelper;
    /**
     * Progress is saved before the 200 ms click throttle, so even a rejected click saves it.
     */
    private View.OnClickListener bookShelfClickListener = view -> {
        if (GeneralChapterLoaderCompat.isBookShelfOff(getBookId())) {
            saveReadingProgress();
        }
        if (Utils.isClickAllowed(200)) {
            viewerHandler.sendEmptyMessage(6);
            viewerHandler.sendEmptyMessage(2);
        }
    };
    private TtsController ttsController2;
    private boolean isBookDeleted = false;
    private View overlayView;
    private boolean isAutoPageTurnEnabled = false;
    /**
     * The save is posted to the main handler. If mainHandler is null, nothing is saved.
     */
    private PageChangeCallback pageTurnCallback = () -> {
        if (mainHandler != null) {
            mainHandler.post(() -> {
                saveReadingProgress();
            });
        }
    };
    private NdActionHandler ndActionHandler;
    private TextView fontSizeText;
    private boolean isAudioBook;
    private View bottomBar;

    /**
     * Calls closer than 2000 ms apart are ignored. For example, last 10000 and now 11500 gives
     * 1500, which is dropped. The absolute value also enforces the gap if the clock moves
     * backwards.
     */
    public void handleReaderOpen() {
        long currentTime = System.currentTimeMillis();
        long timeDiff = Math.abs(currentTime - lastActionTime);
        if (timeDiff >= 2000) {
            lastActionTime = System.currentTimeMillis();
            // A visible panel with a book id always opens the online chapter. Otherwise the source
            // and the file extension decide.
            if (isAnyPanelVisible() && !TextUtils.isEmpty(getBookId())) {
                openChapterWithWaiting();
            } else {
                FirstLineHeadInfo encryptedData = textDraw.getFirstLineHeadInfo();
                // From the chapter list, only an online read action opens anything. Other cases
                // fall through with no action.
                if (TextUtils.equals(fromWhere, "chapteractivity")) {
                    if (isOnlineReadAction()) {
                        openChapterWithWaiting();
                    }
                } else if (TextUtils.equals(fromWhere, "online") || isOnlineReadAction()) {
                    openChapterWithWaiting();
                } else if (isFileType(".ndz")) {
                    openOtherFormatReader();
                } else if (isFileType(".ndb")) {
                    openOtherFormatReader();
                } else if (isFileType(".umd")) {
                    openOtherFormatReader();
                } else if (isFileType(".chm")) {
                    openOtherFormatReader();
                } else if (isFileType(".epub")) {
                    openOtherFormatReader();
                } else if (isFileType(".rar") || isFileType(".zip")) {
                    Intent intent = new Intent(this, CompressFileActivity.class);
                    intent.putExtra("compressfilepath", filePath);
                    String tag = getBookId();
                    intent.putExtra("filepath", filePath);
                    intent.putExtra("markBookId", tag);
                    intent.putExtra("chapterIndex", chapterIndex);
                    intent.putExtra("chapterName", chapterName);
                    if (encryptedData != null) {
                        intent.putExtra("read_location", encryptedData.location);
                        intent.putExtra("percent", encryptedData.percent);
                        intent.putExtra("_index", encryptedData.index);
                    }
                    intent.putExtra("from_where", "from_reader");
                    startActivityForResult(intent, 10000);
                } else {
                    startChapterIdentify();
                }
            }

        }
    }

    public void finishIfReaderNotReady() {
        // chapterReady is a Boolean, and null counts as ready. The activity finishes only when it
        // is explicitly false.
        if (chapterReady == null || chapterReady) {
            return;
        }
        finish();
    }

    /**
     * This is skipped after the book is deleted and before first init. isFinishing tells
     * recordReadProgress whether this is the final save.
     */
    protected void saveReadingProgress2() {
        if (isBookDeleted) {
            return;
        }
        if (textDraw != null && !isFirstInit) {
            boolean completeRead = isFinishing();
            FirstLineHeadInfo encryptedData = textDraw.getFirstLineHeadInfo();
            if (encryptedData != null) {
                recordReadProgress(completeRead, encryptedData);
            }
        }
    }

    /**
     * The 200 ms delay lets the menu appear before its sub panel animates. The null checks matter
     * because a configuration change clears these popups.
     */
    public void showMenuWithDelay() {
        if (!TextUtils.isEmpty(getBookId())) {
            showSettingsMenu();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (popupMenu != null) {
                        popupMenu.animateSubPanelItem();
                    }
                }
            }, 200L);
        } else {
            showMenu();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (brightnessPopup != null) {
                        brightnessPopup.animateSubPanelItem();
                    }
                }
            }, 200L);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent param2KeyEvent) {
        // Keys are swallowed while bookmark data is pending or the chapter is locked. They are
        // also swallowed while no footer, panel, content or guide is up, so nothing acts on an
        // unready page.
        if (hasBookmarkData) {
            return true;
        }
        if (isChapterLocked) {
            return true;
        }
        if (!isFooterVisible() && !isAnyPanelVisible() && (textDraw == null || !textDraw.isContentReady()) && !GuideManager.isGuideShown(GuideManager.GuideType.text_viewer)) {
            return true;
        }
        return super.dispatchKeyEvent(param2KeyEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (hasBookmarkData) {
            return true;
        }
        // On a locked chapter, only touches inside the panel's containsPoint area go through.
        // Every other touch is consumed here.
        if (isChapterLocked) {
            PageView pageView = textDraw.getCurrentShowingPageBitmap();
            if (pageView instanceof BookTextPanelView) {
                boolean publishCommentClicked = ((BookTextPanelView) pageView).containsPoint(event.getX(), event.getY());
                if (publishCommentClicked) {
                    return super.dispatchTouchEvent(event);
                }
                return true;
            } else {
                return true;
            }
        }
        // The touch is recorded before the audio, autoplay and waiting checks, so touches that get
        // swallowed still count.
        ReaderTouchMonitor.getInstance().onTouch();
        if (isAudioBook) {
            return true;
        }
        if (autoPlay) {
            return true;
        }
        if (isWaiting()) {
            return true;
        }
        // Children get every event before the pinch tracking below, so taps and page turns still
        // reach them during a gesture.
        super.dispatchTouchEvent(event);
        RelativeLayout mainView = (RelativeLayout) findViewById(R.id.viewer_readerview);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: // 多个手指同时按
                if (isTwoFingerGesture(event)) {
                    initialTouchDistance  = TouchEventHelper.getFingerDistance(event);
                    lastTouchDistance = initialTouchDistance;

                    // Scale starts once per gesture and never before first init. The font size
                    // captured here is the base that handlePinchZoom adjusts and ACTION_UP
                    // applies.
                    if (currentPageIndex != SCALE && !isFirstInit) {
                        brightnessLevel2 = ReaderSettings.getFontSize();
                        displayedScale = NOT_SCALE;
                        currentPageIndex = SCALE;
                        closeTouchPanel();
                        textDraw.onScaleStart();
                        if (ReaderSettings.isScaleForZoom()) {
                            fontSizeText.setText(String.valueOf( (int) brightnessLevel2));
                            bottomBar.setVisibility(View.VISIBLE);

                            Matrix matrix = new Matrix();
                            matrix.postTranslate(0, 0);
                            // A scale of 1 around the screen centre gives an identity preview. The
                            // centre comes from screenWidth and screenHeight, which start at -1.
                            matrix.postScale(1.0f, 1f, screenWidth/2, screenHeight/2);
                            textDraw.setScaleMode(true);
                            textDraw.setScaleMatrix(matrix);
                            textDraw.invalidate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handlePinchZoom(event);
                break;

            case MotionEvent.ACTION_UP:
                if (currentPageIndex == SCALE) {
                    if (ReaderSettings.isScaleForZoom()) {
                        mainView.setDrawingCacheEnabled(false);
                        mainView.destroyDrawingCache();
                        textDraw.setKeepScreenOn(true);
                        bottomBar.setVisibility(View.GONE);
                        int fontSize = clampTextSize(brightnessLevel2);

                        // The first visible line is captured and kept before the font size
                        // changes, so the relayout reopens on the same text instead of the chapter
                        // start.
                        FirstLineHeadInfo encryptedData = textDraw.getFirstLineHeadInfo();
                        if (encryptedData != null) {
                            textDraw.keepPosition(encryptedData.position);
                        }

                        ReaderSettings.setFontSize(fontSize);
                        TextPanelManager.getInstance().refreshSettings();
                        PageBitmapCreator pageBitmapCreator = textDraw.getPageBitmapCreator();
                        // Epub content is reloaded as a whole. Other formats jump back to the
                        // saved location and index, which only works when first-line info existed.
                        if (pageBitmapCreator != null && "epub".equals(pageBitmapCreator.format)) {
                            textDraw.setScaleMode(false);
                            textDraw.reload();
                        } else if (encryptedData != null) {
                            textDraw.setOffset(encryptedData.location, encryptedData.index, true, false);
                            textDraw.setScaleMode(false);
                            textDraw.invalidate();
                        }
                        mainView.setVisibility(View.VISIBLE);
                    }
                    initialTouchDistance = 0;
                    currentPageIndex = NOT_SCALE;
                    textDraw.onScaleEnd();
                }
                // This resets on every ACTION_UP, even without a scale. A value of -1 means no
                // font size is captured.
                brightnessLevel2 = -1f;
                displayedScale = NOT_SCALE;
                break;


            default:

                break;
        }
        // super already received the event above, so this return value only reports whether a
        // pinch scale is in progress.
        return currentPageIndex == SCALE;
    }

    @Override
    protected void enterAnimation() {
        if (isBlacklistedDevice()) {
            overridePendingTransition(R.anim.activity_slide_up_in, R.anim.activity_slide_down_out_book);
        } else {
            overridePendingTransition(R.anim.activity_slide_up_in, R.anim.activity_fade_out);
        }
    }

    @Override
    protected void exitAnimation() {
        if (isBlacklistedDevice()) {
            overridePendingTransition(2130772011, R.anim.activity_slide_up_out);
        } else {
            overridePendingTransition(R.anim.activity_fade_out, R.anim.activity_slide_up_out);
        }
    }

    @Override
    public BaseActivity.ActivityType getActivityType() {
        return BaseActivity.ActivityType.text_view;
    }

    public ViewGroup getReaderParentView() {
        return (ViewGroup) findViewById(R.id.viewer_readerview);
    }

    @Override
    public void hideWaiting() {
        firstRun = false;
        if (isFooterVisible()) {
            hideLoadingView();
        }
        super.hideWaiting();
    }

    @Override
    public boolean isWaiting() {
        return isFooterVisible() || super.isWaiting();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-zero login result reopens the settings menu, and all other handling is skipped.
        if (requestCode == REQUEST_APP_LOGIN && resultCode != 0) {
            showSettingMenu(false);
        } else {
            if (null != shareHelper) {
                shareHelper.handleActivityResult(requestCode, resultCode, data);
            }

            // A request code claimed by the TTS controller ends handling here.
            if (ttsController2.handleCommand(requestCode)) {
                return;
            }
            // 设置后刷新
            if (settingPopup != null && settingPopup.handleActivityResult(requestCode, resultCode, data)) {
                textDraw.refresh();
                return;
            }
            if (requestCode == INTENT_REQUEST_CODE_THEME) {
                applyThemeChange();
                setScreen(getOrientation());
                if (textDraw != null) {
                    // A reload happens only when the layout is invalid. A refresh always follows.
                    if (!textDraw.isLayoutValid()) {
                        textDraw.reload();
                    }
                    textDraw.refresh();
                }
                GuideManager.showGuide(this, GuideManager.GuideType.text_viewer);
                return;
            }
            if (requestCode == REQUEST_CODE_NOTE_DETAIL) {
                // The context menu is hidden whatever the result is.
                if (contextPopupMenu != null && contextPopupMenu.isShowing()) {
                    contextPopupMenu.hideNow();
                }

                if (resultCode == Activity.RESULT_OK) {
                    if (currentNoteDrawInfo != null) {
                        com.baidu.pandareader.engine.bean.BookNote noteBean = currentNoteDrawInfo.note;
                        if (null != data && null != data.getExtras()) {
                            noteBean.setNoteText(data.getStringExtra("user_input_note"));
                            // A new note is drawn only when its type is 0, but notes are refreshed
                            // either way. An existing note is saved and redrawn.
                            if (currentNoteDrawInfo.isNew) {
                                currentNoteDrawInfo.isNew = false;
                                checkFavoriteOverdue(currentNoteDrawInfo);
                                com.baidu.pandareader.engine.bean.BookNote b4 = currentNoteDrawInfo.note;
                                if (b4 != null && b4.getNoteType() == 0) {
                                    textDraw.addNote(currentNoteDrawInfo);
                                }
                                textDraw.refreshNotes(true);
                            } else {
                                saveNote(noteBean);
                                textDraw.updateNote(currentNoteDrawInfo);
                            }
                        }
                    }
                    // This is cleared only on RESULT_OK. Other results keep the note info.
                    currentNoteDrawInfo = null;
                }
            }

            if (requestCode == REQUEST_WATCH_AD_FOR_AD_STEP && resultCode == Activity.RESULT_OK) {
                // The pass-through type picks what resumes. 0 runs the pending action, 1 loads a
                // non-negative chapter index, and 3 downloads by chapter string. Any type still
                // schedules the text preload.
                int type = data.getIntExtra("callback_type_pass_through", -1);
                switch (type) {
                    case 0:
                        if (ndActionHandler != null) {
                            NdAction target = ndActionHandler.getPendingAction();
                            ndActionHandler.performAction(target);
                            viewerHandler.sendEmptyMessage(2);
                        }
                        break;

                    case 1:
                        int chapterID = data.getIntExtra("callback_int_pass_through", -1);
                        if (chapterID >= 0) {
                            loadChapter(chapterID, false, 0, true, false, true);
                        }
                        break;

                    case 3:
                        String chapterAction = data.getStringExtra("callback_string_pass_through");
                        if (chapterAction != null) {
                            downloadChapter(chapterAction, 5);
                        }
                        break;
                }
                scheduleTextPreload();
            }

            // The Weibo SSO handler sees every result that an earlier branch did not return on.
            SsoHandler ssoHandler = WeiboShareHelper.ssoHandler;
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
            if (requestCode == 1239) {
                if (resultCode == REQUEST_WATCH_AD_FOR_AD_STEP) {
                    scheduleTextPreload();
                }
            } else if (requestCode == REQUEST_CODE_EPUB_READER) {
                if (data != null && data.getBooleanExtra("isNotice", false)) {
                    if (pageNoticeController != null) {
                        pageNoticeController.refresh();
                    }
                }
                // RESULT_OK with data applies the returned state. A result of 1, which is
                // Activity.RESULT_FIRST_USER, restores the previous page.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    applyReaderResult(data);
                } else if (resultCode == 1) {
                    textDraw.restorePage();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen size is refreshed first because the pinch preview pivots on its centre.
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        if (paymentHelper != null) {
            paymentHelper.onConfigurationChanged(newConfig);
        }
        if (popupMenu != null) {
            popupMenu.checkMultiWindowState();
        }
        // Popup references are dropped so they are rebuilt for the new configuration. The
        // remaining popups are only closed and stay referenced.
        popupMenu = null;
        brightnessPopup = null;
        brightnessPopup2 = null;
        if (settingPopup != null) {
            settingPopup.dismissMenu();
        }
        settingPopup = null;
        if (contextPopupMenu != null && contextPopupMenu.isShowing()) {
            contextPopupMenu.closeMenu();
        }
        if (settingsPopup2 != null && settingsPopup2.isShowing()) {
            settingsPopup2.closePopup();
        }
        if (actionPopupMenu != null && actionPopupMenu.isShowing()) {
            actionPopupMenu.closeMenu();
        }
    }

}
