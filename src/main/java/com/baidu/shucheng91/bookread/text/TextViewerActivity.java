package com.baidu.shucheng91.bookread.text;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import cn.computron.stat.Analytics;
import com.baidu.netprotocol.CloudReadProgressBean;
import com.baidu.netprotocol.SameAudioBook;
import com.baidu.pandareader.engine.bean.BookMarkData;
import com.baidu.pandareader.engine.bean.NoteInfo;
import com.baidu.pandareader.engine.layout.note.NoteDrawInfo;
import com.baidu.pandareader.engine.layout.page.PageInfo;
import com.baidu.pandareader.engine.layout.render.RenderFlags;
import com.baidu.pandareader.engine.note.NoteController;
import com.baidu.shucheng.ad.view.TouchClickRelativeLayout;
import com.baidu.shucheng91.bookread.text.TtsController;
import com.baidu.shucheng.setting.popupmenu.BrightnessMenu;
import com.baidu.shucheng.setting.popupmenu.BrightnessPopup;
import com.baidu.shucheng.setting.popupmenu.ColorPickerPopupMenu;
import com.baidu.shucheng.setting.popupmenu.CommentPopupMenu;
import com.baidu.shucheng.setting.popupmenu.CommentPopupMenu2;
import com.baidu.shucheng.setting.popupmenu.EyeProtectMenu;
import com.baidu.shucheng.setting.popupmenu.FloatInputPopupMenu;
import com.baidu.shucheng.setting.popupmenu.NoBookMenu;
import com.baidu.shucheng.setting.popupmenu.NoteActionPopup;
import com.baidu.shucheng.setting.popupmenu.NoteDetailPopup;
import com.baidu.shucheng.setting.popupmenu.NoteMenuPopup;
import com.baidu.shucheng.setting.popupmenu.ReadSettingPopupMenu;
import com.baidu.shucheng.setting.popupmenu.ReaderMenuPopup;
import com.baidu.shucheng.setting.popupmenu.SearchPopupMenu;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.util.ScreenUtils;
import com.baidu.shucheng91.bookread.text.plugin.ReaderPlugin;
import com.baidu.shucheng91.bookread.text.cover.ProgressRefresher;
import com.baidu.shucheng91.bookread.text.readerhelper.ReaderCallback;
import com.baidu.shucheng91.bookread.text.readerhelper.ReaderHelper;
import com.baidu.shucheng91.bookread.text.textpanel.BottomMentionLayout;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.TextPanelManager;
import com.baidu.shucheng91.bookread.text.textpanel.widget.BookReceiver;
import com.baidu.shucheng91.common.BookDownloadDialog;
import com.baidu.shucheng91.common.ReadingTracker;
import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.common.content.ThemeAttrs;
import com.baidu.shucheng91.common.reading.ReadingSession;
import com.baidu.shucheng91.common.timer.ReadTimer;
import com.baidu.shucheng91.common.widget.dialog.CustomAlertDialog;
import com.baidu.shucheng91.menu.ReaderMenu;
import com.baidu.shucheng91.payment.PaymentHelper;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.setting.power.PowerController;
import com.baidu.shucheng91.share.ShareHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.loder.BuyChapterHelper;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.baidu.shucheng91.zone.ndaction.NdActionHandler;
import com.baidu.shucheng91.zone.ndaction.helper.ClickActionHelper;
import com.third.compat.cmread.chapter.GeneralChapterLoaderCompat;
import ext.core.base.ad.AdLayout;
import ext.core.base.data.book.chapter.ChapterListener;
import ext.core.base.stat.DialogStats;
import ext.tools.android.base.cache.ReaderCache;
import ext.tools.android.base.log.Logger;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Reading screen for text books: owns the reader popups, the chapter purchase dialogs, the binding
 * to the book sync service and the deferred offset jumps.
 */
public class TextViewerActivity extends ViewerActivity implements ReaderMenu.MenuListener,
        BookDetailCallback.BookDetailListener, RewardDialogHelper.RewardCallback, ReaderLoadEvents.ReaderLoadListener,
        ReaderCallback.ReaderCallbackListener {
    private boolean isLoading = false;
    private boolean isBookDeleted = false;
    /**
     * Ignored until textDraw exists; afterwards every chapter change reloads the chapter and
     * redraws.
     */
    ChapterListener chapterListener = new ChapterListener() {
        @Override
        public void onChapterChanged(String str) {
            if (TextViewerActivity.this.textDraw != null) {
                TextViewerActivity.this.textDraw.reloadChapter();
                TextViewerActivity.this.textDraw.refresh();
            }
        }
    };

    /**
     * State of a pending jump; hasLast is set only after offsetHandler has applied an offset.
     */
    private class ChapterState {
        public ReadPosition end;
        public ReadPosition prevChapter;
        public boolean hasLast;
        public boolean checked = false;
    }

    // Holds the activity weakly so a pending chapter load does not leak it.
    private static class WeakActivityCallback extends ChapterLoader.Callback {
        private Reference<TextViewerActivity> activityRef;

        public WeakActivityCallback(TextViewerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * The activity may already have been collected by the time a load finishes; then the
         * result is dropped.
         */
        @Override
        public void onChapterReady(ChapterLoader loader, int i) {
            TextViewerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.refreshPageDraw();
        }

        @Override
        public void onDismiss() {}

        @Override
        public void onMessage(String str) {}
    }
    public static boolean chapterJumping;
    public static boolean isDebugMode;
    public static String EMPTY_SEARCH_KEY = "";
    public static int jumpMode;
    static final Object lock = new Object();
    private NoteDrawInfo currentNoteDrawInfo;
    private float lastTouchY;
    private WeakActivityCallback activityListener;
    private NdActionHandler ndActionHandler;
    private boolean isFirstResume;
    ReadingSession readingSession;
    private BookReceiver bookReceiver;
    private FrameLayout rootLayout;
    private ViewGroup containerLayout;
    private View overlayView;
    private ReaderMenuPopup popupMenu;
    private NoBookMenu brightnessPopup;
    private ProgressRefresher bookmarkPanel;
    private ReadSettingPopupMenu colorPopup;
    private BrightnessMenu settingPopup;
    private BrightnessPopup brightnessPopup2;
    private ColorPickerPopupMenu chapterListPopup;
    public boolean isBrightnessOpen;
    private SearchPopupMenu settingsPopup;
    private FloatInputPopupMenu localJumpPopup;
    private PopupWindow popupWindow;
    private NoteActionPopup contentsPopup;
    private NoteMenuPopup bookmarkPopup;
    private NoteDetailPopup settingsPopup2;
    private FrameLayout adContainer;
    private EyeProtectMenu brightnessPanel;
    private CommentPopupMenu contextPopupMenu;
    private CommentPopupMenu2 actionPopupMenu;
    private PowerController powerManager;
    private IBookSyncService bookStateHolder;
    private float brightnessLevel;
    private ReaderMenuHelper menuHelper;
    private float lastTouchX;
    private ClickActionHelper clickActionHelper;
    private BottomMentionLayout bottomMentionLayout;
    CustomAlertDialog alertDialog;
    private boolean isMenuVisible;
    private boolean isChapterLoaded;
    private ShareHelper shareHelper;
    private boolean isTtsPending;
    private PaymentHelper paymentHelper;
    private CloudReadProgressBean.CloudReadProgress cloudReadProgress;
    private boolean isSwitchingChapter;
    private PageInfo pageInfo;
    private ReaderPlugin readerPlugin;
    private boolean isCloudProgressChecked;
    String lastChapterName;
    private AdLayout adLayout;
    private boolean isAutoBuy;
    private boolean isAudioBook;
    private boolean isFromShelf;
    private boolean isNoteEditing;
    private TouchClickRelativeLayout touchClickLayout;
    private View guideView;
    private SameAudioBook sameAudioBook;
    private volatile boolean isDestroyed;
    private TextView tipTextView;
    private Boolean isAutoBuyEnabled;
    private ReadingTracker readingTracker;
    private float lastTouchDistance;
    private ChapterDataLoader dataLoader;
    private TtsController ttsController;
    private String chapterTitle;
    private PageTurnHelper pageTurnHelper;
    private boolean isAdShowing;
    private ReaderHelper readerHelper;
    private int lastProgress;
    private boolean isRewardShown;
    public int currentMode = 0;
    private ReaderCache readerCache = null;
    private TextDraw textDraw = null;
    private volatile boolean hasLoadedText = false;
    private ReadTimer readTimer = new ReadTimer();
    private boolean isChapterLocked = true;
    private boolean firstRun = true;
    private boolean isWaitingForAd = false;
    private boolean firstOpenPending = true;
    private boolean isFirstDraw = true;
    /**
     * Callback handed to the sync service once it connects.
     */
    IBookSyncCallback progressCallback = new IBookSyncCallback() {
        @Override
        public void onSyncFinished(int i) throws RemoteException {
            // Sync finished: unbind first, then release and null the holder so nothing more is
            // sent to the service.
            TextViewerActivity activity = TextViewerActivity.this;
            activity.unbindService(activity.serviceConnection);
            TextViewerActivity.this.bookStateHolder.release();
            TextViewerActivity.this.bookStateHolder = null;
        }

        @Override
        public void onSyncProgress(int i) throws RemoteException {
            // Progress at or above 100 counts as complete: the cached list is cleared so
            // loadBookmarks rereads it instead of keeping the pre-sync bookmarks.
            if (i >= 100) {
                TextViewerActivity.this.bookMarks = null;
                TextViewerActivity.this.loadBookmarks();
            }
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The callback is registered before start so progress reported by start reaches it; a
            // failure in either call is only logged and the holder stays set.
            TextViewerActivity.this.bookStateHolder = IBookSyncService.Stub.asInterface(binder);
            try {
                TextViewerActivity.this.bookStateHolder.setCallback(TextViewerActivity.this.progressCallback);
                TextViewerActivity.this.bookStateHolder.start();
            } catch (Exception e) {
                Logger.print(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // release may throw on a dead binder; the reference is cleared either way.
            try {
                TextViewerActivity.this.bookStateHolder.release();
            } catch (Exception e) {
                Logger.print(e);
            }
            TextViewerActivity.this.bookStateHolder = null;
        }
    };
    private BookDownloadDialog downloadDialog = new BookDownloadDialog();
    private boolean isBookLoaded = false;
    private int currentPageIndex = 0;
    private float lastTouchEventX = -1.0F;
    private int displayedScale = 0;
    private long lastBitmapOpCount = 0L;
    private boolean initialized = false;
    private Boolean chapterReady = false;
    private PendingMessage chapterListState = null;
    private long lastActionTime = 0L;
    private int screenWidth = -1;
    private int screenHeight = -1;
    private int startOffsetIndex = -1;
    private boolean autoPlay = false;
    private ArrayList<BookMarkData> bookMarks = null;
    private boolean isTtsPlaying = true;
    private boolean firstLoad = true;
    private boolean firstShow = true;
    private int lastChapterIndex = -1;
    private boolean hasShownRecharge = false;
    private BroadcastReceiver fontRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action counts, and only once textDraw exists; the refresh runs through the
            // shared panel manager with the font flag.
            if (TextUtils.equals("action.refreshFont", intent.getAction()) && TextViewerActivity.this.textDraw != null) {
                TextPanelManager.getInstance().refresh(RenderFlags.FONT);
            }
        }
    };
    /**
     * Every message, whatever its what, just refreshes the chapter shown in the popup menu.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            TextViewerActivity.this.refreshPopupMenuChapter();
        }
    };
    // 4301 shows the purchase confirmation dialog, 4302 handles the purchase result.
    private Handler purchaseHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Payloads that are not a ResultMessage skip this branch and fall through to the
            // checks below.
            if (message.what == 4301) {
                Object obj = message.obj;
                if (obj != null && obj instanceof ResultMessage) {
                    ResultMessage resultMessage = (ResultMessage) obj;
                    long buyCount = resultMessage.getBuyCount();
                    // Nothing to buy: no dialog is shown.
                    if (buyCount == 0L) {
                        return;
                    }
                    View view = View.inflate(TextViewerActivity.this, 2131427528, null);
                    if (view != null) {
                        ((TextView) view.findViewById(2131296659))
                                .setText(TextViewerActivity.this.getString(2131624139, Long.valueOf(buyCount)));
                        long originalPrice = resultMessage.getOriginalPrice();
                        long price = resultMessage.getPrice();
                        // Equal prices show one price and hide the second price view (8 is
                        // View.GONE).
                        if (originalPrice == price) {
                            ((TextView) view.findViewById(2131296839))
                                    .setText(TextViewerActivity.this.getString(2131624188, Long.valueOf(originalPrice)));
                            view.findViewById(2131296840).setVisibility(8);
                        } else {
                            TextView originalPriceView = (TextView) view.findViewById(2131296839);
                            originalPriceView.setText(TextViewerActivity.this.getString(2131624188, Long.valueOf(originalPrice)));
                            // 16 is Paint.STRIKE_THRU_TEXT_FLAG, so the original price shows
                            // struck through next to the current price.
                            originalPriceView.getPaint().setFlags(16);
                            ((TextView) view.findViewById(2131296840))
                                    .setText(TextViewerActivity.this.getString(2131624188, Long.valueOf(price)));
                        }
                        long balance = resultMessage.getBalance();
                        long giftBalance = resultMessage.getGiftBalance();
                        TextView balanceView = (TextView) view.findViewById(2131300111);
                        // Both balances positive: their sum is shown, e.g. 30 plus 20 gift shows
                        // 50; one positive shows that one; neither shows 0.
                        if (balance > 0L && giftBalance > 0L) {
                            balanceView.setText(TextViewerActivity.this.getString(2131624187, Long.valueOf(balance + giftBalance)));
                        } else if (balance > 0L) {
                            balanceView.setText(TextViewerActivity.this.getString(2131624188, Long.valueOf(balance)));
                        } else if (giftBalance > 0L) {
                            balanceView.setText(TextViewerActivity.this.getString(2131624198, Long.valueOf(giftBalance)));
                        } else {
                            balanceView.setText(TextViewerActivity.this.getString(2131624188, Integer.valueOf(0)));
                        }
                        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(TextViewerActivity.this);
                        builder.setTitle(2131624237);
                        builder.setView(view);
                        // Cancel runs the same three steps as the cancel listener below: end the
                        // purchase unconfirmed, refresh the menu chapter, and leave the reader if
                        // it is not ready.
                        builder.setNegativeButton(2131624260, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.cancel();
                                BuyChapterHelper.finishBuy(TextViewerActivity.this.getBookId(), false, false);
                                TextViewerActivity.this.refreshPopupMenuChapter();
                                TextViewerActivity.this.finishIfReaderNotReady();
                            }
                        });
                        // Result code 5 hides that part of the layout and offers a confirm button;
                        // any other code shows it and goes the recharge route.
                        if (resultMessage.getResultCode() == 5) {
                            view.findViewById(2131296393).setVisibility(8);
                            builder.setPositiveButton(2131624381, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    Analytics.onEvent(TextViewerActivity.this, "confirmBuyPopup_confirmBuyBtn_click");
                                    // Confirming once turns the confirmation requirement off
                                    // before buying, so later purchases skip this dialog.
                                    BuyChapterHelper.setConfirmRequired(false);
                                    BuyChapterHelper.buy(TextViewerActivity.this.getBookId());
                                }
                            });
                        } else {
                            view.findViewById(2131296393).setVisibility(0);
                            builder.setNegativeButton("\u5145\u503c", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    Analytics.onEvent(TextViewerActivity.this, "confirmBuyPopup_rechargeBtn_click");
                                    BuyChapterHelper.recharge(TextViewerActivity.this, resultMessage);
                                }
                            });
                            // On the recharge route the dialog cannot be cancelled with back; only
                            // a button closes it.
                            builder.setCancelable(false);
                        }
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                BuyChapterHelper.finishBuy(TextViewerActivity.this.getBookId(), false, false);
                                TextViewerActivity.this.refreshPopupMenuChapter();
                                TextViewerActivity.this.finishIfReaderNotReady();
                            }
                        });
                        CustomAlertDialog dialog = builder.create();
                        // Touches outside never dismiss the dialog, in either route.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        DialogStats.record(TextViewerActivity.this);
                    }
                    // A handled 4301 ends here even if inflation failed, so it never reaches the
                    // base handler.
                    return;
                }
            }
            if (message.what == 4302) {
                Object obj = message.obj;
                if (obj != null && obj instanceof ResultMessage) {
                    ResultMessage resultMessage = (ResultMessage) obj;
                    // Code 0 buys at once; -9 only hides the waiting indicator; 5 and every other
                    // code are re-posted as 4301 to show the dialog.
                    if (resultMessage.getResultCode() == 0) {
                        BuyChapterHelper.buy(TextViewerActivity.this.getBookId());
                        return;
                    }
                    if (resultMessage.getResultCode() == 5) {
                        sendMessage(obtainMessage(4301, resultMessage));
                        return;
                    }
                    if (resultMessage.getResultCode() == -9) {
                        TextViewerActivity.this.hideWaiting();
                        return;
                    }
                    sendMessage(obtainMessage(4301, resultMessage));
                    return;
                }
            }
            super.handleMessage(message);
        }
    };
    /**
     * Loader results are posted to purchaseHandler as 4302, so dialog work runs on the thread that
     * owns that handler rather than in the loader callback.
     */
    private ChapterLoader.Callback purchaseCallback = new ChapterLoader.Callback() {
        @Override
        public void onResultMessage(ResultMessage message) {
            if (TextViewerActivity.this.purchaseHandler != null) {
                TextViewerActivity.this.purchaseHandler.sendMessage(TextViewerActivity.this.purchaseHandler.obtainMessage(4302, message));
            }
        }

        @Override
        public void onChapterReady(ChapterLoader loader, int i) {
            // A ready chapter only checks whether the reader can stay open; it does not redraw.
            TextViewerActivity.this.finishIfReaderNotReady();
        }

        @Override
        public void onDismiss() {}

        @Override
        public void onMessage(String str) {}
    };
    private BrightnessPopup.Callback brightnessCallback = new BrightnessPopup.Callback() {
        @Override
        public void onPause() {
            TextViewerActivity.this.textDraw.pauseAutoScroll();
        }

        @Override
        public void onResume() {
            TextViewerActivity.this.textDraw.resumeAutoScroll(ReaderSettings.getRollSpeed());
        }

        @Override
        public void onSpeedChanged(int i) {
            TextViewerActivity.this.textDraw.changeAutoScrollSpeed(i, ReaderSettings.getRollSpeed());
        }

        // Ends auto scroll: clear the loading and open flags, disable the power controller, stop
        // scrolling and restore the saved page mode, then refresh notes.
        @Override
        public void onExit(boolean clearState) {
            TextViewerActivity.this.setLoading(false);
            TextViewerActivity activity = TextViewerActivity.this;
            activity.isBrightnessOpen = false;
            activity.powerManager.setEnabled(false);
            TextViewerActivity.this.textDraw.stopAutoScroll();
            TextViewerActivity.this.textDraw.setPageMode(TextViewerActivity.this.pageMode);
            // Only a clearing exit drops the stored auto scroll state.
            if (clearState) {
                BrightnessPopup.clearAutoScroll();
            }
            ReaderNoteManager.getInstance().refresh();
        }

        @Override
        public void onModeChanged(int i) {}
    };
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off before any text has loaded is ignored; afterwards it stops auto play.
            if (TextUtils.equals(intent.getAction(), "android.intent.action.SCREEN_OFF") && TextViewerActivity.this.hasLoadedText) {
                TextViewerActivity.this.setAutoPlay(false);
            }
        }
    };
    private ChapterState jumpRequest = new ChapterState();
    // Jumps to the requested offset once the page is no longer animating.
    private Handler offsetHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // While a page animates the request is re-posted every 500 ms; a copy is posted
            // because the looper recycles the original once handleMessage returns.
            if (TextViewerActivity.this.textDraw != null && TextViewerActivity.this.textDraw.isAnimating()) {
                sendMessageDelayed(Message.obtain(message), 500L);
            } else {
                // Only what 113 with a ReadPosition payload jumps; other messages go to the base
                // handler.
                if (message.what == 113) {
                    Object obj = message.obj;
                    if (obj instanceof ReadPosition) {
                        try {
                            long offset = ((ReadPosition) obj).getActualOffset();
                            TextViewerActivity.this.textDraw.setOffset(offset, 0, false, true);
                            // Set only after setOffset succeeds; a failed jump is logged and
                            // leaves hasLast as it was.
                            TextViewerActivity.this.jumpRequest.hasLast = true;
                            TextViewerActivity.this.refreshPage();
                            return;
                        } catch (Exception e) {
                            Logger.error(e);
                            return;
                        }
                    }
                }
                super.handleMessage(message);
            }
        }
    };
    private boolean isLoadingPayment = false;
    private View.OnClickListener bookShelfClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Progress is saved first when isBookShelfOff holds for this book, before the leave
            // messages are sent.
            if (GeneralChapterLoaderCompat.isBookShelfOff(TextViewerActivity.this.getBookId())) {
                TextViewerActivity.this.saveReadingProgress();
            }
            // Taps within 200 ms of the last allowed one are dropped; otherwise 6 is sent before
            // 2, in that order.
            if (Utils.isClickAllowed(200)) {
                TextViewerActivity.this.viewerHandler.sendEmptyMessage(6);
                TextViewerActivity.this.viewerHandler.sendEmptyMessage(2);
            }
        }
    };
    private EyeProtectMenu.OnEyeProtectChangeListener eyeCareListener = new EyeProtectMenu.OnEyeProtectChangeListener() {
        @Override
        public void onChanged(boolean enabled) {
            Analytics.onEvent(TextViewerActivity.this, "reader_eye");
            TextViewerActivity.this.setEyeCareMode(enabled);
        }
    };
    private NoteController.Listener noteTouchListener = new NoteController.Listener() {
        @Override
        public void onNoteSelected(NoteDrawInfo info, float top, float bottom) {
            // A note with empty content gets the action popup; every other selection gets the menu
            // popup.
            boolean hasNote = info.hasNote;
            boolean isAbove = true;
            if (hasNote) {
                NoteInfo note = info.note;
                if (note != null && TextUtils.isEmpty(note.getContent())) {
                    // An open action popup is dismissed before it is replaced, so the old window
                    // is not left on screen.
                    if (TextViewerActivity.this.contentsPopup != null && TextViewerActivity.this.contentsPopup.isShowing()) {
                        TextViewerActivity.this.contentsPopup.dismiss();
                    }
                    TextViewerActivity.this.contentsPopup = new NoteActionPopup(TextViewerActivity.this, TextViewerActivity.this.searchMenuListener);
                    int popupHeight = (int) TextViewerActivity.this.getResources().getDimension(2131165648);
                    float height = popupHeight;
                    // Preferred spot is above the selection, e.g. top 400 px, height 120 px and 18
                    // dp at density 3 (54 px) give y 226.
                    float y = top - height - Utils.dipToPx(18.0F);
                    // Not enough room above the selection: place the popup below it, or center it if that does not fit either.
                    if (y < 0.0F) {
                        y = Utils.dipToPx(10.0F) + bottom;
                        if (height + y + Utils.dipToPx(30.0F) > TextViewerActivity.this.textDraw.getHeight()) {
                            // Centring leaves isAbove true, so the popup is drawn as if above the
                            // selection.
                            y = TextViewerActivity.this.textDraw.getHeight() / 2 - popupHeight;
                        } else {
                            isAbove = false;
                        }
                    }
                    TextViewerActivity.this.contentsPopup.showNote(info, isAbove);
                    // Gravity 49 is Gravity.TOP | Gravity.CENTER_HORIZONTAL: centred horizontally,
                    // y measured from the top.
                    TextViewerActivity.this.contentsPopup.showAtLocation(TextViewerActivity.this.textDraw, 49, 0, (int) y);
                    return;
                }
            }
            if (TextViewerActivity.this.contentsPopup != null && TextViewerActivity.this.contentsPopup.isShowing()) {
                TextViewerActivity.this.contentsPopup.dismiss();
            }
            // Same placement as above with the menu popup's height; an open action popup is closed
            // first.
            TextViewerActivity.this.bookmarkPopup = new NoteMenuPopup(TextViewerActivity.this, TextViewerActivity.this.searchMenuListener);
            int popupHeight = (int) TextViewerActivity.this.getResources().getDimension(2131165650);
            float height = popupHeight;
            float y = top - height - Utils.dipToPx(18.0F);
            if (y < 0.0F) {
                y = Utils.dipToPx(10.0F) + bottom;
                if (height + y + Utils.dipToPx(30.0F) > TextViewerActivity.this.textDraw.getHeight()) {
                    y = TextViewerActivity.this.textDraw.getHeight() / 2 - popupHeight;
                } else {
                    isAbove = false;
                }
            }
            TextViewerActivity.this.bookmarkPopup.showNote(info, isAbove);
            TextViewerActivity.this.bookmarkPopup.showAtLocation(TextViewerActivity.this.textDraw, 49, 0, (int) y);
        }

        @Override
        public void onNoteDetail(NoteDrawInfo info, float top, float bottom) {
            TextViewerActivity.this.settingsPopup2 = new NoteDetailPopup(TextViewerActivity.this, TextViewerActivity.this.searchMenuListener);
            // On cutout screens under screen control, clipping is turned off so the popup may
            // extend into the cutout area.
            if (ReaderSettings.isScreenControl() && ScreenUtils.hasCutout()) {
                TextViewerActivity.this.settingsPopup2.setClippingEnabled(false);
            }
            boolean isAbove = true;
            TextViewerActivity activity = TextViewerActivity.this;
            int contentHeight = activity.measureNoteHeight(info, activity.getResources().getDimensionPixelSize(2131165669));
            int extraHeight = Utils.dipToPx(105.0F);
            // Height is the base dimension plus the measured note text plus 105 dp; the fit check
            // below adds no 30 dp margin, unlike the two popups above.
            int popupHeight = (int) TextViewerActivity.this.getResources().getDimension(2131165649) + contentHeight + extraHeight;
            float height = popupHeight;
            float y = top - height - Utils.dipToPx(18.0F);
            if (y < 0.0F) {
                y = Utils.dipToPx(10.0F) + bottom;
                if (height + y > TextViewerActivity.this.textDraw.getHeight()) {
                    y = TextViewerActivity.this.textDraw.getHeight() / 2 - popupHeight;
                } else {
                    isAbove = false;
                }
            }
            TextViewerActivity.this.settingsPopup2.showNote(info, isAbove);
            // The popup is shown at y 0 and placed by this padding instead of by the show offset.
            TextViewerActivity.this.settingsPopup2.setPanelPadding((int) y);
            TextViewerActivity.this.settingsPopup2.setBackgroundDrawable(new ColorDrawable(ThemeAttrs.getColor(TextViewerActivity.this.getTheme(),
                    2130969286)));
            TextViewerActivity.this.settingsPopup2.showAtLocation(TextViewerActivity.this.textDraw, 49, 0, 0);
        }

        @Override
        public boolean dismissNotePopup() {
            if (TextViewerActivity.this.contentsPopup != null && TextViewerActivity.this.contentsPopup.isShowing()) {
                TextViewerActivity.this.contentsPopup.dismiss();
                TextViewerActivity.this.currentNoteDrawInfo = null;
                return true;
            }
            if (TextViewerActivity.this.bookmarkPopup != null && TextViewerActivity.this.bookmarkPopup.isShowing()) {
                TextViewerActivity.this.bookmarkPopup.dismiss();
                TextViewerActivity.this.currentNoteDrawInfo = null;
                return true;
            }
            if (TextViewerActivity.this.settingsPopup2 != null && TextViewerActivity.this.settingsPopup2.isShowing()) {
                TextViewerActivity.this.settingsPopup2.dismiss();
                TextViewerActivity.this.currentNoteDrawInfo = null;
                return true;
            }
            return false;
        }

        @Override
        public boolean dismissPopupWindow() {
            if (TextViewerActivity.this.popupWindow != null && TextViewerActivity.this.popupWindow.isShowing()) {
                TextViewerActivity.this.popupWindow.dismiss();
                TextViewerActivity.this.currentNoteDrawInfo = null;
                return true;
            }
            return false;
        }

        @Override
        public boolean dismissAll() {
            return dismissNotePopup();
        }
    };
}
