package com.baidu.shucheng91.bookread.text;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import com.baidu.shucheng91.setting.Setting;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.shucheng91.util.Utils;
import ads.platform.sdk.common.AdTypeBanner;
import ads.platform.sdk.common.AdTypeCard;
import ads.platform.sdk.common.AdTypeFeed;
import app.reader.base.ad.AdDownloadHandler;
import app.reader.base.ad.BookshelfAdHelper;
import sdk.core.base.stat.PageStatistics;
import cn.computron.stat.Analytics;
import com.baidu.netprotocol.AdConfiguration;
import com.baidu.netprotocol.BookChapterCatalogBean;
import com.baidu.netprotocol.BookGuide;
import com.baidu.netprotocol.BookPriceBean;
import com.baidu.netprotocol.CloudReadProgressBean;
import com.baidu.netprotocol.CommonResponse;
import com.baidu.netprotocol.EpubBuyInfoBean;
import com.baidu.netprotocol.SameAudioBook;
import com.baidu.netprotocol.SameAudioBookBean;
import com.baidu.netprotocol.SingleBookAdConfig;
import com.baidu.netprotocol.TtsConfigBean;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.netprotocol.VideoAdConfBean;
import com.baidu.pandareader.engine.ad.AdItem;
import com.baidu.pandareader.engine.ad.cache.AdCache;
import com.baidu.pandareader.engine.ad.loader.AdLoader;
import com.baidu.pandareader.engine.ad.loader.AdLoaderFactory;
import com.baidu.pandareader.engine.bean.BookMarkData;
import com.baidu.pandareader.engine.bean.BookNoteData;
import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.pandareader.engine.bean.BookNote;
import com.baidu.pandareader.engine.bean.BookNote;
import com.baidu.pandareader.engine.bean.PageElement;
import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.pandareader.engine.layout.note.NoteDrawInfo;
import com.baidu.pandareader.engine.layout.note.NoteItem;
import com.baidu.pandareader.engine.note.NoteColors;
import com.baidu.pandareader.engine.document.selection.TextPoint;
import com.baidu.pandareader.engine.draw.page.PageElementInfo;
import com.baidu.pandareader.engine.draw.page.PageItem;
import com.baidu.pandareader.engine.text.control.EngineController;
import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.pandareader.engine.layout.note.NoteDrawInfo;
import com.baidu.pandareader.engine.layout.page.PageData;
import com.baidu.pandareader.engine.layout.page.PageInfo;
import com.baidu.pandareader.engine.text.control.EngineController;
import com.baidu.pandareader.engine.note.BookNoteChapterLike;
import com.baidu.pandareader.engine.note.ChapterEndInfo;
import com.baidu.pandareader.engine.note.Note;
import com.baidu.pandareader.engine.note.NoteAd;
import com.baidu.pandareader.engine.note.NoteController;
import com.baidu.pandareader.engine.note.NotePointer;
import com.baidu.pandareader.engine.note.like.OnChapterLikeListener;
import com.baidu.pandareader.engine.text.control.EngineController;
import com.baidu.pandareader.engine.render.page.PageBitmapCreator;
import com.baidu.pandareader.engine.render.page.PageView;
import com.baidu.pandareader.engine.txt.contentinfo.AdConfBean;
import com.baidu.shucheng.reader.chapter.ChapterInfo;
import com.baidu.pandareader.engine.txt.contentinfo.ContentInfo;
import com.baidu.pandareader.engine.txt.contentinfo.ContentInfoRequest;
import com.baidu.shucheng91.bookread.text.textpanel.source.TextSource;
import com.baidu.pandareader.engine.txt.contentinfo.ContentInfoRequest;
import com.baidu.pandareader.engine.txt.contentinfo.RecommendInfoLoader;
import com.baidu.pandareader.engine.util.ColorUtils;
import com.baidu.pandareader.engine.util.ScreenUtils;
import com.baidu.shucheng.ad.videoad.VideoAd;
import com.baidu.shucheng.ad.videoad.VideoAdLoader;
import com.baidu.shucheng.ad.videoad.VideoAdPlayer;
import com.baidu.shucheng.ad.view.TouchClickRelativeLayout;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.net.status.NetworkChangeReceiver;
import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.reader.jump.JumpEvent;
import com.baidu.shucheng.reader.search.SearchResult;
import com.baidu.shucheng.reader.tts.NotificationIntents;
import com.baidu.shucheng.reader.tts.TtsServiceConnector;
import com.baidu.shucheng.setting.popupmenu.BrightnessMenu;
import com.baidu.shucheng.setting.popupmenu.BrightnessPopup;
import com.baidu.shucheng.setting.popupmenu.ColorPickerPopupMenu;
import com.baidu.shucheng.setting.popupmenu.CommentPopupMenu;
import com.baidu.shucheng.setting.popupmenu.CommentPopupMenu2;
import com.baidu.shucheng.setting.popupmenu.FloatInputPopupMenu;
import com.baidu.shucheng.setting.popupmenu.NoBookMenu;
import com.baidu.shucheng.setting.popupmenu.NoteActionPopup;
import com.baidu.shucheng.setting.popupmenu.NoteDetailPopup;
import com.baidu.shucheng.setting.popupmenu.NoteMenuPopup;
import com.baidu.shucheng.setting.popupmenu.PowerLevelPopupMenu;
import com.baidu.shucheng.setting.popupmenu.ReadSettingMenu;
import com.baidu.shucheng.setting.popupmenu.ReadSettingPopupMenu;
import com.baidu.shucheng.setting.popupmenu.ReaderMenuPopup;
import com.baidu.shucheng.setting.popupmenu.ReportPopupMenu;
import com.baidu.shucheng.setting.popupmenu.SearchPopupMenu;
import com.baidu.shucheng.ui.account.AccountDataChangeListener;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.BindPhoneActivity;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.UserInfoChangeListener;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.BookshelfHelper;
import com.baidu.shucheng.ui.bookshelf.BookshelfItem;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookdetail.CommentInputActivity;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.download.DownloadStatusUtils;
import com.baidu.shucheng.ui.listen.ChapterMenu;
import com.baidu.shucheng.ui.teenagemode.TeenageModeManager;
import com.baidu.shucheng.util.CutoutUtils;
import com.nd.android.pandareaderlib.util.ScreenUtil;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.LockManager;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.ReaderEnvironment;
import com.baidu.shucheng91.bookread.CloudProgressHelper;
import com.baidu.shucheng91.bookread.EyestrainReminder;
import com.baidu.shucheng91.bookread.ReaderMenuState;
import com.baidu.shucheng91.bookread.chm.CHMIndex2Activity;
import com.baidu.shucheng91.bookread.epub.EpubBook;
import com.baidu.shucheng91.bookread.epub.EpubBook;
import com.baidu.shucheng91.bookread.epub.EpubBuyInfoHelper;
import com.baidu.shucheng91.bookread.epub.EpubBook;
import com.baidu.shucheng91.bookread.epub.EpubBook;
import com.baidu.shucheng91.bookread.epub.EpubChapter;
import com.baidu.shucheng91.bookread.epub.EpubConfig;
import com.baidu.shucheng91.bookread.epub.EpubContentInfo;
import com.baidu.shucheng91.bookread.epub.EpubContentInfo;
import com.baidu.shucheng91.bookread.epub.EpubTextSource;
import com.baidu.shucheng91.bookread.epub.EpubInfoActivity;
import com.baidu.shucheng91.bookread.epub.EpubBook;
import com.baidu.shucheng91.bookread.epub.EpubPart;
import com.baidu.shucheng91.bookread.epub.EpubTextSource;
import com.baidu.shucheng91.bookread.epub.EpubTextSource;
import com.baidu.shucheng91.bookread.epub.download.BookFormatChecker;
import com.baidu.shucheng91.bookread.epub.download.BookFormatChecker;
import com.baidu.shucheng91.bookread.epub.download.BookFormatChecker;
import com.baidu.shucheng91.bookread.download.BookFileValidator;
import com.baidu.shucheng91.bookread.ndb.NdbType1Activity;
import com.baidu.shucheng91.bookread.ndb.gesture.TouchHelper;
import com.baidu.shucheng91.bookread.ndb.view.anim.AnimationEndListener;
import com.baidu.shucheng91.bookread.ndz.NDZContents;
import com.baidu.shucheng91.bookread.ndz.NdzHelper;
import com.baidu.shucheng91.bookread.text.TtsController;
import com.baidu.shucheng91.bookread.text.callback.ReaderCallback;
import com.baidu.shucheng91.bookread.text.cover.CoverViews;
import com.baidu.shucheng91.bookread.text.cover.ProgressRefresher;
import com.baidu.shucheng91.bookread.text.data.BookDataLoader;
import com.baidu.shucheng91.bookread.text.helper.BookPageHelper;
import com.baidu.shucheng91.bookread.text.readerhelper.ReaderHelper;
import com.baidu.shucheng91.bookread.text.readfile.ChapterIdentify;
import com.baidu.shucheng91.bookread.text.textpanel.BottomMentionLayout;
import com.baidu.shucheng91.bookread.text.textpanel.ModeToggleListener;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.TextPanelManager;
import com.baidu.shucheng91.bookread.text.textpanel.assist.TextPanelAssistant;
import com.baidu.shucheng91.bookread.text.textpanel.assist.callback.RedrawCallback;
import com.baidu.shucheng91.bookread.text.textpanel.draw.DrawConfig;
import com.baidu.shucheng91.bookread.text.textpanel.draw.DrawConfig;
import com.baidu.shucheng91.bookread.text.textpanel.draw.DrawHelper;
import com.baidu.shucheng91.bookread.text.textpanel.TextDrawRegistry;
import com.baidu.shucheng91.bookread.text.textpanel.draw.DrawUtils;
import com.baidu.shucheng91.bookread.text.textpanel.draw.DrawStyleLoader;
import com.baidu.shucheng91.bookread.text.textpanel.draw.TextDrawHelper;
import com.baidu.shucheng91.bookread.text.textpanel.draw.PageHeaderDrawer;
import com.baidu.shucheng91.bookread.text.textpanel.model.BookProvider;
import com.baidu.shucheng91.bookread.text.textpanel.model.event.LayoutChangeListener;
import com.baidu.shucheng91.bookread.text.textpanel.page.BookTextPanelView;
import com.baidu.shucheng91.bookread.text.textpanel.page.SpecialPageBitmap;
import com.baidu.shucheng91.bookread.text.textpanel.source.TextSource;
import com.baidu.shucheng91.bookread.text.textpanel.page.PicturePageBitmap;
import com.baidu.shucheng91.bookread.text.textpanel.page.ReadablePageBitmap;
import com.baidu.shucheng91.bookread.text.textpanel.page.SpecialPageBitmap;
import com.baidu.shucheng91.bookread.text.textpanel.page.listener.PageChangeCallback;
import com.baidu.shucheng91.bookread.text.textpanel.pages.AdPage;
import com.baidu.shucheng91.bookread.text.textpanel.pages.EndPage;
import com.baidu.shucheng91.bookread.text.textpanel.pages.LockPage;
import com.baidu.shucheng91.bookread.text.textpanel.pages.TextLinkAdRecorder;
import com.baidu.shucheng91.bookread.text.textpanel.reader.BindPhonePage;
import com.baidu.shucheng91.bookread.text.textpanel.reader.PurchasePage;
import com.baidu.shucheng91.bookread.text.textpanel.source.LocalTextSource;
import com.baidu.shucheng91.bookread.text.textpanel.source.CachedBookSource;
import com.baidu.shucheng91.bookread.text.textpanel.source.RemoteBookSource;
import com.baidu.shucheng91.bookread.text.textpanel.source.TextSource;
import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.shucheng91.bookread.text.theme.ReadTheme;
import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.shucheng91.bookread.tts.TtsConfigLoader;
import com.baidu.shucheng91.bookread.umd.UMDContents;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.browser.compressfile.CompressFileActivity;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.common.AppSwitches;
import com.baidu.shucheng91.common.BookDownloadDialog;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.bookread.text.ReadingTimeTracker;
import com.baidu.shucheng91.common.RemedyRewardWindow;
import com.baidu.shucheng91.common.ResTypes;
import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.common.ServiceBindHelper;
import com.baidu.shucheng91.bookread.text.ReadingTimeTracker;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.content.AttrUtils;
import com.baidu.shucheng91.common.data.FavoriteListItem;
import com.baidu.shucheng91.common.guide.GuideManager;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.bookread.text.ReadingTimeTracker;
import com.baidu.shucheng91.bookread.text.ReadingTimeTracker;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.network.NetworkState;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.favorite.BaseBookMarkFragment;
import com.baidu.shucheng91.favorite.FavoriteManager;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.favorite.BookMarkDao;
import com.baidu.shucheng91.favorite.BookmarkStore;
import com.baidu.shucheng91.favorite.FavoriteBook;
import com.baidu.shucheng91.bookread.data.ReadHistoryDb;
import com.baidu.shucheng.ui.cloud.NoteCacheManager;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.favorite.FavoriteManager;
import com.baidu.shucheng91.favorite.FavoriteManager;
import com.baidu.shucheng91.favorite.NoteMarkDao;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.favorite.db.FreeInfo;
import com.baidu.shucheng91.favorite.db.FreeInfoDao;
import com.baidu.shucheng91.favorite.db.RemindDb;
import com.baidu.shucheng91.favorite.db.RemindRecord;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.menu.AbsPopupMenu;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.payment.BaseBuyPayment;
import com.baidu.shucheng91.payment.BookBuyService;
import com.baidu.shucheng91.favorite.FavoriteChapterStore;
import com.baidu.shucheng91.payment.CheckBuyDialogController;
import com.baidu.shucheng91.payment.PaymentHelper;
import com.baidu.shucheng91.payment.UserLoginCache;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.setting.Typeface.TypefaceActivity;
import com.baidu.shucheng91.setting.power.PowerSaveController;
import com.baidu.shucheng91.setting.power.PowerSaveController;
import com.baidu.shucheng91.setting.power.PowerSaveController;
import com.baidu.shucheng91.setting.power.PowerSaveController;
import com.baidu.shucheng91.share.MessageDialog;
import com.baidu.shucheng91.share.ShareDialog2;
import com.baidu.shucheng91.share.weibo.WeiboShareHelper;
import com.baidu.shucheng91.util.AnalyticsUtils;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.loder.BatchChapterLoader;
import com.baidu.shucheng91.zone.loder.BuyChapterHelper;
import com.baidu.shucheng91.zone.loder.ChapterDownloader;
import com.baidu.shucheng91.zone.novelzone.ChapterListLoader;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.baidu.shucheng91.zone.loder.ChapterLoaderManager;
import com.baidu.shucheng91.zone.loder.LoaderConfig;
import com.baidu.shucheng91.zone.loder.LoaderRegistry;
import com.baidu.shucheng91.zone.loder.LoaderUrls;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.baidu.shucheng91.zone.loder.ZoneLoader;
import com.baidu.pandareader.engine.pageturn.PageTurnHelper;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.ndaction.NdActionHandler;
import com.baidu.shucheng91.LockManager;
import com.nd.android.pandareader.zone.novelzone.ChapterCache;
import com.baidu.shucheng91.zone.novelzone.ChapterDownloadManager;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.baidu.shucheng91.LockManager;
import com.baidu.shucheng91.zone.novelzone.ChapterManager;
import com.baidu.shucheng91.zone.novelzone.NovelZone;
import com.baidu.shucheng91.zone.novelzone.NovelZoneFiles;
import com.baidu.shucheng91.zone.novelzone.ROChapterActivity;
import com.baidu.shucheng91.zone.novelzone.TROChapterActivity;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.baidu.wx.pagerlib.util.compat.LayerCompat;
import com.nd.android.pandareader.zg.sdk.client.AdError;
import com.nd.android.pandareader.zg.sdk.client.NativeAdData;
import com.nd.android.pandareader.zg.sdk.client.NativeAdListener;
import com.nd.android.pandareader.zone.sessionmanage.UserSession;
import com.nd.android.pandareaderlib.parser.chm.CHMIndex;
import com.nd.android.pandareaderlib.parser.chm.ChmParser;
import com.baidu.shucheng91.bookread.chm.catalog.ChmCatalogFactory;
import com.baidu.shucheng91.bookread.chm.catalog.model.ChmCatalog;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.third.compat.cmread.CMReadCompat;
import com.third.compat.cmread.chapter.ChapterLoaderCompat;
import com.third.compat.cmread.chapter.GeneralChapterLoaderCompat;
import com.zongheng.media.state.PlayState;
import com.baidu.shucheng91.util.DisplayUtil;
import common.reader.service.book.BookshelfEvents;
import common.reader.service.book.RequestQueue;
import common.reader.service.book.TaskScheduler;
import com.baidu.shucheng91.util.StatHelper;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import lib.app.common.ad.AdChapterRegistry;
import lib.app.common.ad.AdManager;
import lib.app.common.display.filter.EyeCareFilter;
import lib.app.common.reader.ad.AdPageContent;
import lib.core.book.reader.background.BackgroundStyle;
import lib.core.book.reader.background.BackgroundManager;
import lib.core.book.reader.background.BackgroundType;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import lib.common.app.core.book.BookCache;
import com.nd.android.pandareader.ApiUrls;
import lib.core.base.ad.SingleBookAdLoader;
import sdk.core.reader.ad.BottomAdManager;
import lib.core.base.net.api.ApiClient;
import lib.reader.base.core.util.BitmapTracker;
import com.nd.android.pandareaderlib.util.LogUtil;
import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.shucheng91.bookread.text.textpanel.source.OnlineTextSource;
import com.baidu.shucheng.net.model.ApiResponse;
import lib.core.base.net.url.UrlConfig;
import common.ad.mask.data.AdUrlBuilder;
import sdk.common.base.lib.text.EncodingDetector;
import sdk.core.reader.content.result.ChapterLoadResult;
import ads.platform.sdk.common.AdConfigReporter;
import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

/**
 * Reading screen for text books: owns the reader popups, the chapter purchase dialogs, the binding
 * to the book sync service and the deferred offset jumps.
 */
public class TextViewerActivity extends ViewerActivity implements
        BookDetailCallback.BookDetailListener, RewardDialogHelper.RewardCallback, ReaderLoadEvents.ReaderLoadListener,
        ReaderCallback.ReaderCallbackListener, PageNavigator.TouchDelegate {
    private boolean isLoading = false;
    private boolean isBookDeleted = false;
    /**
     * A chapter update invalidates cached layout, so the cache is cleared before redrawing. Page
     * and book updates only redraw.
     */
    OnlineTextSource.OnChapterUpdateListener chapterListener = new OnlineTextSource.OnChapterUpdateListener() {
        @Override
        public void onUpdate(String id) {
            if (TextViewerActivity.this.textDraw != null) {
                TextViewerActivity.this.textDraw.clearCache();
                TextViewerActivity.this.textDraw.redraw();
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
    public static boolean readTextTapped;
    public static String EMPTY_SEARCH_KEY = "";
    public static int jumpMode;
    static final Object lock = new Object();
    private NoteDrawInfo currentNoteDrawInfo;
    private float lastTouchY;
    private WeakActivityCallback activityListener;
    private NdActionHandler ndActionHandler;
    private boolean isFirstResume;
    ReadingTimeTracker readingSession;
    private TextPanelAssistant bookReceiver;
    private FrameLayout rootLayout;
    private ViewGroup containerLayout;
    private View overlayView;
    private ReaderMenuPopup popupMenu;
    private NoBookMenu brightnessPopup;
    private ProgressRefresher bookmarkPanel;
    private ReadSettingPopupMenu composingPopup;
    private ColorPickerPopupMenu colorPickerMenu;
    private BrightnessMenu settingPopup;
    private BrightnessMenu brightnessPopup2;
    private ColorPickerPopupMenu chapterListPopup;
    public boolean isBrightnessOpen;
    private SearchPopupMenu searchMenu;
    private FloatInputPopupMenu localJumpPopup;
    private PopupWindow popupWindow;
    private NoteActionPopup noteActionPopup;
    private NoteMenuPopup noteMenuPopup;
    private NoteDetailPopup noteContentPopup;
    private FrameLayout adContainer;
    private BrightnessMenu brightnessPanel;
    private CommentPopupMenu contextPopupMenu;
    private CommentPopupMenu2 actionPopupMenu;
    private PowerSaveController powerManager;
  private IBookSyncService syncService;
    private float progressRatio;
  private EpubBuyCallback epubBuyCallback;
    private float lastTouchX;
  private NdAction entryAction;
    private BottomMentionLayout bottomMentionLayout;
    AlertDialogBuilder alertDialog;
    private boolean isMenuVisible;
    private boolean isChapterLoaded;
    private ShareDialog2 shareHelper;
    private boolean isTtsPending;
    private PaymentHelper paymentHelper;
    private CloudReadProgressBean.CloudReadProgress cloudReadProgress;
    private boolean isSwitchingChapter;
    private PageInfo pageInfo;
    private boolean isCloudProgressChecked;
    String lastChapterName;

    private BottomAdManager bottomAdManager;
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
    private ReadingTimeTracker readingTracker;
    private float lastTouchDistance;
  NetRequest dataLoader;
    private TtsServiceConnector ttsServiceConnection;
    private String chapterTitle;
    private PageTurnHelper pageTurnHelper;
    private boolean isAdShowing;
    private ReaderHelper readerHelper;
    private int lastProgress;
    private boolean isRewardShown;
    public int currentMode = 0;
    private TextDraw textDraw = null;
    private volatile boolean hasLoadedText = false;
    private ReadingTimeTracker readTimer = ReadingTimeTracker.getInstance();
  private boolean isChapterLocked;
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
            TextViewerActivity.this.unbindService(TextViewerActivity.this.serviceConnection);
            TextViewerActivity.this.syncService.release();
            TextViewerActivity.this.syncService = null;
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
            TextViewerActivity.this.syncService = IBookSyncService.Stub.asInterface(binder);
            try {
                TextViewerActivity.this.syncService.setCallback(TextViewerActivity.this.progressCallback);
                TextViewerActivity.this.syncService.start();
            } catch (Exception e) {
                Logger.print(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // release may throw on a dead binder; the reference is cleared either way.
            try {
                TextViewerActivity.this.syncService.release();
            } catch (Exception e) {
                Logger.print(e);
            }
            TextViewerActivity.this.syncService = null;
        }
    };
    private BookDownloadDialog downloadDialog = new BookDownloadDialog();
    private boolean isBookLoaded;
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
                TextPanelManager.getInstance().refresh(EngineController.REFRESH_LAYOUT);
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
                    View view = View.inflate(TextViewerActivity.this, R.layout.dialog_buy_confirm, null);
                    if (view != null) {
                        ((TextView) view.findViewById(R.id.buy_confirm_count))
                                .setText(TextViewerActivity.this.getString(R.string.reader_buy_count, Long.valueOf(buyCount)));
                        long originalPrice = resultMessage.getOriginalPrice();
                        long price = resultMessage.getPrice();
                        // Equal prices show one price and hide the second price view.
                        if (originalPrice == price) {
                            ((TextView) view.findViewById(R.id.buy_confirm_original_price))
                                    .setText(TextViewerActivity.this.getString(R.string.reader_coin_amount, Long.valueOf(originalPrice)));
                            view.findViewById(R.id.buy_confirm_price).setVisibility(View.GONE);
                        } else {
                            TextView originalPriceView = (TextView) view.findViewById(R.id.buy_confirm_original_price);
                            originalPriceView.setText(TextViewerActivity.this.getString(R.string.reader_coin_amount, Long.valueOf(originalPrice)));
                            // The original price shows struck through next to the current price.
                            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            ((TextView) view.findViewById(R.id.buy_confirm_price))
                                    .setText(TextViewerActivity.this.getString(R.string.reader_coin_amount, Long.valueOf(price)));
                        }
                        long balance = resultMessage.getBalance();
                        long giftBalance = resultMessage.getGiftBalance();
                        TextView balanceView = (TextView) view.findViewById(R.id.buy_balance);
                        // Both balances positive: their sum is shown, e.g. 30 plus 20 gift shows
                        // 50; one positive shows that one; neither shows 0.
                        if (balance > 0L && giftBalance > 0L) {
                            balanceView.setText(TextViewerActivity.this.getString(R.string.reader_balance_with_gift, Long.valueOf(balance + giftBalance)));
                        } else if (balance > 0L) {
                            balanceView.setText(TextViewerActivity.this.getString(R.string.reader_coin_amount, Long.valueOf(balance)));
                        } else if (giftBalance > 0L) {
                            balanceView.setText(TextViewerActivity.this.getString(R.string.reader_gift_coin_amount, Long.valueOf(giftBalance)));
                        } else {
                            balanceView.setText(TextViewerActivity.this.getString(R.string.reader_coin_amount, Integer.valueOf(0)));
                        }
                        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(TextViewerActivity.this);
                        builder.setTitle(R.string.reader_buy_chapters_title);
                        builder.setView(view);
                        // Cancel runs the same three steps as the cancel listener below: end the
                        // purchase unconfirmed, refresh the menu chapter, and leave the reader if
                        // it is not ready.
                        builder.setNegativeButton(R.string.download_cancel, new DialogInterface.OnClickListener() {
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
                            view.findViewById(R.id.buy_confirm_recharge_hint).setVisibility(View.GONE);
                            builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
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
                            view.findViewById(R.id.buy_confirm_recharge_hint).setVisibility(View.VISIBLE);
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
                        AlertDialogBuilder dialog = builder.create();
                        // Touches outside never dismiss the dialog, in either route.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        StatHelper.record(TextViewerActivity.this);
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
            TextViewerActivity.this.isBrightnessOpen = false;
            TextViewerActivity.this.powerManager.setEnabled(false);
            TextViewerActivity.this.textDraw.stopAutoScroll();
            TextViewerActivity.this.textDraw.setPageMode(ReaderSettings.getPageTurnMode());
            // Only a clearing exit drops the stored auto scroll state.
            if (clearState) {
                BrightnessPopup.clearAutoScroll();
            }
            NoteCacheManager.getInstance().refresh();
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
                TextViewerActivity.this.saveReadingProgressUnlessFinishing();
            }
            // Taps within 200 ms of the last allowed one are dropped; otherwise 6 is sent before
            // 2, in that order.
            if (Utils.isClickAllowed(200)) {
                TextViewerActivity.this.handler.sendEmptyMessage(6);
                TextViewerActivity.this.handler.sendEmptyMessage(2);
            }
        }
    };
    private NoBookMenu.OnToggleListener eyeCareListener = new NoBookMenu.OnToggleListener() {
        @Override
        public void onEyeProtectChanged(boolean enabled) {
            Analytics.onEvent(TextViewerActivity.this, "reader_eye");
            TextViewerActivity.this.setEyeCareMode(enabled);
        }
    };
    /** The height the note's text takes in a line of that width (the reader's text size). */
    private int measureNoteHeight(NoteDrawInfo info, int width) {
        String text = info != null && info.note != null ? info.note.getNoteText() : null;
        if (TextUtils.isEmpty(text) || width <= 0) {
            return 0;
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(Utils.dipToPx(14.0F));
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false).getHeight();
    }

    private NoteController.Listener noteTouchListener = new NoteController.Listener() {
        @Override
        public void onNoteSelected(NoteDrawInfo info, float top, float bottom) {
            // A note with empty content gets the action popup; every other selection gets the menu
            // popup.
            boolean hasNote = info.hasNote;
            boolean isAbove = true;
            if (hasNote) {
                BookNote note = info.note;
                if (note != null && TextUtils.isEmpty(note.getContent())) {
                    // An open action popup is dismissed before it is replaced, so the old window
                    // is not left on screen.
                    if (TextViewerActivity.this.noteActionPopup != null && TextViewerActivity.this.noteActionPopup.isShowing()) {
                        TextViewerActivity.this.noteActionPopup.dismiss();
                    }
                    TextViewerActivity.this.noteActionPopup = new NoteActionPopup(TextViewerActivity.this, TextViewerActivity.this.noteActionCallback);
                    int popupHeight = (int) TextViewerActivity.this.getResources().getDimension(R.dimen.note_action_popup_height);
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
                    TextViewerActivity.this.noteActionPopup.showActions(info, isAbove);
                    // Centred horizontally, y measured from the top.
                    TextViewerActivity.this.noteActionPopup.showAtLocation(TextViewerActivity.this.textDraw, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) y);
                    return;
                }
            }
            if (TextViewerActivity.this.noteActionPopup != null && TextViewerActivity.this.noteActionPopup.isShowing()) {
                TextViewerActivity.this.noteActionPopup.dismiss();
            }
            // Same placement as above with the menu popup's height; an open action popup is closed
            // first.
            TextViewerActivity.this.noteMenuPopup = new NoteMenuPopup(TextViewerActivity.this, TextViewerActivity.this.noteActionCallback);
            int popupHeight = (int) TextViewerActivity.this.getResources().getDimension(R.dimen.note_menu_popup_height);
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
            TextViewerActivity.this.noteMenuPopup.showMenu(info, isAbove);
            TextViewerActivity.this.noteMenuPopup.showAtLocation(TextViewerActivity.this.textDraw, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) y);
        }

        @Override
        public void onNoteDetail(NoteDrawInfo info, float top, float bottom) {
            TextViewerActivity.this.noteContentPopup = new NoteDetailPopup(TextViewerActivity.this, TextViewerActivity.this.noteActionCallback);
            // On cutout screens under screen control, clipping is turned off so the popup may
            // extend into the cutout area.
            if (ReaderSettings.isScreenControl() && ScreenUtils.hasCutout()) {
                TextViewerActivity.this.noteContentPopup.setClippingEnabled(false);
            }
            boolean isAbove = true;
            int contentHeight = TextViewerActivity.this.measureNoteHeight(info, TextViewerActivity.this.getResources().getDimensionPixelSize(R.dimen.note_detail_text_size));
            int extraHeight = Utils.dipToPx(105.0F);
            // Height is the base dimension plus the measured note text plus 105 dp; the fit check
            // below adds no 30 dp margin, unlike the two popups above.
            int popupHeight = (int) TextViewerActivity.this.getResources().getDimension(R.dimen.note_detail_popup_height) + contentHeight + extraHeight;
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
            TextViewerActivity.this.noteContentPopup.showNote(info, isAbove);
            // The popup is shown at y 0 and placed by this padding instead of by the show offset.
            TextViewerActivity.this.noteContentPopup.setPanelPadding((int) y);
            TextViewerActivity.this.noteContentPopup.setBackgroundDrawable(new ColorDrawable(AttrUtils.getColor(TextViewerActivity.this.getTheme(),
                    R.attr.reader_note_detail_background)));
            TextViewerActivity.this.noteContentPopup.showAtLocation(TextViewerActivity.this.textDraw, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        @Override
        public boolean dismissNotePopup() {
            if (TextViewerActivity.this.noteActionPopup != null && TextViewerActivity.this.noteActionPopup.isShowing()) {
                TextViewerActivity.this.noteActionPopup.dismiss();
                TextViewerActivity.this.currentNoteDrawInfo = null;
                return true;
            }
            if (TextViewerActivity.this.noteMenuPopup != null && TextViewerActivity.this.noteMenuPopup.isShowing()) {
                TextViewerActivity.this.noteMenuPopup.dismiss();
                TextViewerActivity.this.currentNoteDrawInfo = null;
                return true;
            }
            if (TextViewerActivity.this.noteContentPopup != null && TextViewerActivity.this.noteContentPopup.isShowing()) {
                TextViewerActivity.this.noteContentPopup.dismiss();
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
    NetRequest netRequest = new NetRequest();
    public boolean pendingRefresh;
    private CommentPopupMenu commentPopup;
    private boolean pendingResume;
    private boolean pendingReload;
    String pendingChapterId;
    private boolean pendingTtsStart;
    private int savedOrientation;
    private BookCache bookCache = null;
    private FavoriteListItem bookDataManager = new FavoriteListItem();
    private boolean isFirstInit = true;
    private boolean chapterLoading = false;
    private boolean bookSwitching = false;

    private LayoutChangeListener layoutChangeListener = () -> {
        // posted to the main thread; the handler may not exist yet while the activity is being built
        Handler handler = this.mainHandler;
        if (handler != null) {
            handler.post(() -> refreshPageLayout());
        }
    };

    /**
     * The chapter id is not used. Every cached page bitmap is dropped and then redrawn.
     */
    OnlineTextSource.RefreshListener chapterRefreshListener = new OnlineTextSource.RefreshListener() {
        @Override
        public void onRefresh(String chapterId) {
            if (TextViewerActivity.this.textDraw != null) {
                TextViewerActivity.this.textDraw.resetPageBitmaps();
                TextViewerActivity.this.textDraw.redraw();
            }
        }
    };

    /**
     * What the note pop-ups (NoteActionPopup, NoteMenuPopup, NoteDetailPopup) ask of the reader. Their
     * notes are the page's NoteDrawInfo; the work is the selection listener's (noteMenuListener).
     */
    private NoteMenuPopup.NoteActionCallback noteActionCallback = new NoteMenuPopup.NoteActionCallback() {
        @Override
        public void onColorSelected(NoteItem content, int selectedColorIndex) {
            int[] colors = NoteColors.getColors();
            if (content instanceof NoteDrawInfo && selectedColorIndex >= 0 && selectedColorIndex < colors.length) {
                noteMenuListener.onColorChanged((NoteDrawInfo) content, selectedColorIndex);
            }
        }

        @Override
        public void onShare(String shareText) {
            NoteDrawInfo note = currentNoteDrawInfo != null ? currentNoteDrawInfo : textDraw.getSelectedNote();
            if (note != null) {
                noteMenuListener.onShareIdea(note);
            }
        }

        @Override
        public void onQuote(String shareText, boolean showQuote) {
            NoteDrawInfo note = currentNoteDrawInfo != null ? currentNoteDrawInfo : textDraw.getSelectedNote();
            if (note != null) {
                noteMenuListener.onIdea(note);
            }
        }

        @Override
        public void onLike(NoteItem content) {
            StatHelper.onEvent(TextViewerActivity.this, "idea_like");
        }

        @Override
        public void onEdit() {
            if (textDraw != null) {
                textDraw.clearSelection();
            }
        }

        @Override
        public void onLoadContent(NoteItem content) {
            if (content instanceof NoteDrawInfo) {
                currentNoteDrawInfo = (NoteDrawInfo) content;
            }
        }

        @Override
        public void onOpen(NoteItem note) {
            if (note instanceof NoteDrawInfo) {
                noteMenuListener.onShareIdea((NoteDrawInfo) note);
            }
        }

        @Override
        public void delete(NoteItem content) {
            if (content instanceof NoteDrawInfo) {
                noteMenuListener.delete((NoteDrawInfo) content);
            }
        }

        @Override
        public boolean canEdit() {
            return noteMenuListener.canReport();
        }
    };
    protected NoteMenuPopup.NoteActionListener noteMenuListener = new NoteMenuPopup.NoteActionListener() {
        @Override
        public void onSearch(String text, boolean clearSelection) {
            String url = "https://search.example/s?from=1429b&word=" + text;
            CommWebViewActivity.start((Context) TextViewerActivity.this, url, "");
            // The selection is dropped only when the caller asks for it.
            if (clearSelection) {
                TextViewerActivity.this.textDraw.setSelectionActive(false);
                TextViewerActivity.this.textDraw.invalidate();
            }
            StatHelper.onEvent(TextViewerActivity.this, "search");
        }

        @Override
        public void onShareIdea(NoteDrawInfo selection) {
            TextViewerActivity.this.currentNoteDrawInfo = selection;
            ZoneChapter chapter = FavoriteHelper.getChapter(TextViewerActivity.this.getBookId(),
                    String.valueOf(selection.chapterIndex));
            // If the store has no entry for the selection's chapter index, the current chapter id
            // is used.
            String chapterId = chapter != null ? chapter.getChapterId() : String.valueOf(TextViewerActivity.this.getCurrentChapterId());
            TextPoint endPoint = selection.endPoint;
            String text;
            int paragraphIndex;
            // Without an end point, the share uses empty text and paragraph 0.
            if (endPoint != null) {
                paragraphIndex = endPoint.getParagraphIndex();
                text = endPoint.getText();
            } else {
                text = "";
                paragraphIndex = 0;
            }
            NoteShareActivity.startNoteShare(TextViewerActivity.this, selection.note.getSelectedText(), selection.note.getNoteText(),
                    TextViewerActivity.this.getOrientation(), REQUEST_CODE_NOTE_DETAIL, TextViewerActivity.this.getBookId(), chapterId,
                    paragraphIndex, (int) selection.note.getStartOffset(), (int) selection.note.getEndOffset(),
                    Utils.filterText(text.trim()), TextViewerActivity.this.isOnlineBook());
            // The chapter's cached bitmap is dropped so it renders again with the note. A chapter
            // index of -1 skips this.
            if (selection.chapterIndex != -1) {
                TextViewerActivity.this.textDraw.getPageBitmapCreator().chapterBitmaps.remove(Integer.valueOf(selection.chapterIndex));
            }
            StatHelper.onEvent(TextViewerActivity.this, "idea");
        }

        @Override
        public void onDraw(NoteDrawInfo selection) {
            // Here the selection must have both start and end points. Their rectangles place the
            // note panel between the top of the start and the bottom of the end.
            selection.isSelecting = false;
            TextViewerActivity.this.saveNote(selection);
            TextViewerActivity.this.textDraw.setSelectionState(false, false);
            TextViewerActivity.this.textDraw.addNote(selection);
            if (selection.chapterIndex != -1) {
                TextViewerActivity.this.textDraw.getPageBitmapCreator().chapterBitmaps.remove(Integer.valueOf(selection.chapterIndex));
            }
            float top = selection.startPoint.getRect().top;
            float bottom = selection.endPoint.getRect().bottom;
            TextViewerActivity.this.noteTouchListener.onNoteSelected(selection, top, bottom);
            StatHelper.onEvent(TextViewerActivity.this, "draw");
        }

        @Override
        public void delete(NoteDrawInfo selection) {
            CacheLoader noteDb = new CacheLoader();
            noteDb.open();
            // A failed delete is only logged. The note is still removed from the view, and the
            // store is always closed.
            try {
                noteDb.deleteNote(selection.note.getId());
            } catch (Exception e) {
                Logger.printStack(e);
            } finally {
                noteDb.close();
            }
            TextViewerActivity.this.textDraw.removeNote(selection);
            TextViewerActivity.this.textDraw.invalidate();
        }

        @Override
        public void onColorChanged(NoteDrawInfo selection, int color) {
            selection.note.setColor(color);
            TextViewerActivity.this.updateNoteRecord(selection.note);
            // The chosen colour is also saved as the reader's note colour setting.
            ReaderSettings.setNoteColor(color);
            TextViewerActivity.this.textDraw.updateNote(selection);
            TextViewerActivity.this.textDraw.invalidate();
        }

        @Override
        public void onStartSelect() {
            TextViewerActivity.this.textDraw.setSelectionActive(true);
        }

        @Override
        public void onReport(String text) {
            boolean online = TextViewerActivity.this.isOnlineBook();
            String empty = "";
            String chapterId;
            String chapterName;
            // Online books report the current chapter id and its name, or an empty name if there
            // is no current chapter. Local books report the chapter index as the id. Any other
            // book sends empty strings for both.
            if (online) {
                chapterId = String.valueOf(TextViewerActivity.this.getCurrentChapterId());
                ZoneChapter chapter = TextViewerActivity.this.bookView.getCurrentChapter();
                chapterName = chapter != null ? chapter.getChapterName() : empty;
            } else if (TextViewerActivity.this.isLocalBook()) {
                chapterId = String.valueOf(TextViewerActivity.this.chapterIndex);
                chapterName = TextViewerActivity.this.chapterTitle;
            } else {
                chapterId = "";
                chapterName = "";
            }
            new ReportPopupMenu(TextViewerActivity.this, TextViewerActivity.this.getBookId(), chapterId, text, chapterName).show();
        }

        @Override
        public boolean canReport() {
            // Reporting is offered only when the book id is not empty.
            return !TextUtils.isEmpty(TextViewerActivity.this.getBookId());
        }

        @Override
        public void onIdea(NoteDrawInfo selection) {
            // Writing an idea takes the same path as sharing one.
            TextViewerActivity.this.noteMenuListener.onShareIdea(selection);
        }
    };

    private ModeToggleListener modeToggleListener = new ModeToggleListener() {
        @Override
        public void setEnabled(boolean enabled) {
            Utils.applyMode(enabled);
            // bookDataManager is opened before the server sync, and the finally block closes it
            // once the local flag and pages are updated.
            TextViewerActivity.this.bookDataManager.open(TextViewerActivity.this);
            syncToServer(enabled);
            try {
                TextViewerActivity.this.bookDataManager.setEnabled(TextViewerActivity.this.getBookId(), enabled);
                // Disabling also clears the mode cache before the pages are reloaded.
                if (enabled) {
                    TextViewerActivity.this.textDraw.enableMode();
                } else {
                    TextViewerActivity.this.textDraw.disableMode();
                    TextViewerActivity.this.textDraw.clearModeCache();
                }
                TextViewerActivity.this.textDraw.reloadPages();
            } finally {
                TextViewerActivity.this.bookDataManager.close();
            }
        }

        // Each query opens and closes bookDataManager around a single read.
        @Override
        public boolean isEnabled() {
            TextViewerActivity.this.bookDataManager.open(TextViewerActivity.this);
            try {
                return TextViewerActivity.this.bookDataManager.isEnabled(TextViewerActivity.this.getBookId());
            } finally {
                TextViewerActivity.this.bookDataManager.close();
            }
        }

        private void syncToServer(boolean enabled) {
            String url = UrlBuilder.buildModeUrl(TextViewerActivity.this.getBookId(), enabled);
            // The server reply is ignored: both callbacks are empty, and the local state is set
            // whatever the outcome.
            TextViewerActivity.this.netRequest.pull(NetRequest.RequestType.QT, 0, url, ApiResponse.class, null, null,
                    new PullCallback<ApiResponse>() {
                @Override
                public void onPulled(int requestCode, ApiResponse response, NetRequest.ResponseInfo info) {}

                @Override
                public void onError(int requestCode, int errorCode, NetRequest.ResponseInfo info) {}
            }, true, true);
        }

        @Override
        public int getState() {
            TextViewerActivity.this.bookDataManager.open(TextViewerActivity.this);
            try {
                return TextViewerActivity.this.bookDataManager.getState(TextViewerActivity.this.getBookId());
            } finally {
                TextViewerActivity.this.bookDataManager.close();
            }
        }
    };

    private boolean isLoginRequested = false;

    /** The full settings screen (the menu's further settings). */
    private void showAdvancedSettings() {
        startActivity(new Intent(this, Setting.class));
    }

    private NoBookMenu.MenuActions noBookMenuActions = new NoBookMenu.MenuActions() {
        @Override
        public void onCustomComposing() {
            // The composing popup is built once, on first use, with its listener and dismiss
            // handler. Later clicks only show it again.
            if (composingPopup == null) {
                composingPopup = new ReadSettingPopupMenu(TextViewerActivity.this,
                        isLocalBook() ? ReadSettingPopupMenu.MODE_DRAG : ReadSettingPopupMenu.MODE_RELEASE);
                composingPopup.setListener(TextPanelManager.getInstance());
                // On dismiss, drawing resumes after the menu. If the popup asks for it, the
                // setting menu is shown again.
                composingPopup.setOnDismissListener(dialog -> {
                    textDraw.resumeAfterMenu();
                    if (composingPopup != null && composingPopup.isShowParentOnDismiss()) {
                        showSettingMenu(false);
                    }
                });
            }
            composingPopup.show();
        }

        @Override
        public void onThemeChanged() {
            applyOverlayTextColor();
            updateThemeColors();
        }

        @Override
        public void onBrightnessClick() {
            if (popupMenu != null) {
                popupMenu.dismiss();
            }
            Analytics.onEvent(TextViewerActivity.this, "reader_senior");
            showAdvancedSettings();
        }

        @Override
        public void onSelectTypeface() {
            if (popupMenu != null) {
                popupMenu.dismiss();
            }
            Intent intent = new Intent(TextViewerActivity.this, TypefaceActivity.class);
            intent.putExtra("from", "reader");
            startActivityForResult(intent, REQUEST_SELECT_TYPEFACE);
        }

        @Override
        public void onSwitchOrientation() {
            // Reading progress is saved before the orientation changes.
            saveReadingProgress();
            setScreen(getOrientation(), false);
        }

        public void onMenuClose() {
            showSettingMenu(false);
        }

        @Override
        public void onPageTurnerChanged() {
            updateLayerType();
            clearFontCache();
            // The layer type and font cache are updated before the layout is refreshed, so the new
            // flip mode is laid out with them.
            if (textDraw != null) {
                textDraw.refreshLayout();
            }
        }

        @Override
        public void onShowContents() {
            openBookCatalog();
        }

        @Override
        public void onMoreThemes() {
            showSettingPopup();
        }

        @Override
        public void onSettingChanged(boolean showHide, boolean showIt) {
            setPlayMode(showHide, showIt);
        }

        /** The play-mode switch changed: auto play follows it. */
        private void setPlayMode(boolean changed, boolean play) {
            if (changed) {
                setAutoPlay(play);
            }
        }

        @Override
        public boolean onTextPanelToggle(boolean check) {
            // Enabling the mode needs a logged-in account. Without one, login is started, the
            // request is remembered in isLoginRequested, and false is returned without applying
            // the toggle. Disabling never needs a login.
            if (!AccountManager.isLoggedIn() && check) {
                isLoginRequested = true;
                LoginActivity.start(TextViewerActivity.this);
                return false;
            }
            modeToggleListener.setEnabled(check);
            return true;
        }
    
        @Override
        public void onFavoriteOrientation() {
            onSwitchOrientation();
        }
    };

    private ReadSettingMenu.Listener readSettingListener = new ReadSettingMenu.Listener() {
        @Override
        public void onThemeChanged() {
            noBookMenuActions.onThemeChanged();
        }

        @Override
        public void openMoreThemes(boolean dayMode, boolean background) {
            showChapterPopup(dayMode, background);
        }

        @Override
        public void onBack() {
            showSettingMenu(false);
        }
    };

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("xxxxxx", "onReceive " + intent.getAction());
            switch (intent.getAction()) {
                case "com.nd.android.pandareader.rerenderTextDraw":
                    // Rerender broadcasts are throttled through Utils.checkInterval, keyed on the
                    // action's hash code with 300.
                    if (!Utils.checkInterval(intent.getAction().hashCode(), 300)) {
                        return;
                    }
                    try {
                        // A failure to load the draw style is only logged. The page is still
                        // redrawn.
                        DrawStyleLoader.load(FavoriteHelper.getChapterFile(TextViewerActivity.this.getBookId(),
                                TextViewerActivity.this.bookView.getChapterId()));
                    } catch (Exception e) {
                        Logger.printStack(e);
                    }
                    TextViewerActivity.this.refreshPageDraw();
                    break;
                case "download_chapters": {
                    String bookId = intent.getStringExtra("book_id");
                    TextViewerActivity.this.onBookChanged(bookId);
                    break;
                }
                case "action.buyChapter": {
                    String bookId = intent.getStringExtra("markBookId");
                    TextViewerActivity.this.onBookChanged(bookId);
                    break;
                }
                case "action.refreshChargeChapter": {
                    int chapterInfoHashCode = intent.getIntExtra("chapterInfoHashCode", 0);
                    TextViewerActivity.this.refreshPageBitmap(chapterInfoHashCode);
                    break;
                }
                case "action_bind_device": {
                    // The bind state is reset for every provider. Only OnlineTextSource and EpubBook
                    // also reset their device state and redraw, and OnlineTextSource breaks out early.
                    CacheLoader.resetBindState(TextViewerActivity.this.getBookId(), 0);
                    BookProvider provider = TextViewerActivity.this.bookView;
                    if (provider instanceof OnlineTextSource) {
                        ((OnlineTextSource) provider).setDeviceState(0);
                        TextViewerActivity.this.textDraw.clearPages();
                        TextViewerActivity.this.textDraw.setNeedInitPageBitmap(true);
                        TextViewerActivity.this.textDraw.invalidate();
                        break;
                    }
                    if (provider instanceof EpubBook) {
                        ((EpubBook) provider).setDeviceState(0);
                        TextViewerActivity.this.refreshPageDraw();
                    }
                    break;
                }
                case "action.changeAssetRefresh":
                    // This acts only when the broadcast's book id matches this book. The chapter
                    // is loaded on a background thread via ThreadUtils.
                    if (TextUtils.equals(TextViewerActivity.this.getBookId(), intent.getStringExtra("markBookId"))) {
                        TextViewerActivity.this.hideOverlayView(false);
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                TextViewerActivity.this.loadChapterInBackground();
                            }
                        });
                    }
                    break;
                case "action_audio_play":
                    // Exit statistics are recorded before resetAfterClear, and only when TTS is
                    // currently playing.
                    if (TextViewerActivity.this.ttsServiceConnection != null && TextViewerActivity.this.ttsServiceConnection.isPlaying()) {
                        TtsExitStatisticManager instance = TtsExitStatisticManager.getInstance();
                        instance.setExit_state("3");
                        instance.setReason("6");
                        instance.statistic();
                        TextViewerActivity.this.resetAfterClear();
                    }
                    break;
                case "action_balance_enough":
                    // The extra defaults to true, so a broadcast without it never shows the
                    // prompt. The prompt also needs a network and hasShownRecharge still false.
                    if (NetworkUtils.isNetworkAvailable() && !TextViewerActivity.this.hasShownRecharge
                            && !intent.getBooleanExtra("key_balance_enough", true)) {
                        TextViewerActivity.this.showDownloadPrompt();
                    }
                    break;
                case "action.recharge.succ":
                    TextViewerActivity.this.showDownloadPrompt();
                    TextViewerActivity.this.loadBookPriceForMenu();
                    break;
                case "com.nd.android.pandareader.action.PurchaseSuccess": {
                    String bookId = intent.getStringExtra("com.nd.android.pandareader.action.PurchaseBookId");
                    String chapterId = intent.getStringExtra("com.nd.android.pandareader.action.PurchaseChapterId");
                    String purchaseUrl = intent.getStringExtra("com.nd.android.pandareader.action.PurchaseUrl");
                    TextViewerActivity.this.saveNovelZoneChapter(bookId, chapterId, purchaseUrl);
                    break;
                }
                // Both purchase error actions reload the book price.
                case "com.nd.android.pandareader.action.PurchaseError":
                case "com.nd.android.pandareader.action.PurchaseGiveError":
                    TextViewerActivity.this.loadBookPrice();
                    break;
                case "com.nd.android.pandareader.action.PurchaseGiveSuccess":
                    TextViewerActivity.this.markChapterDirty();
                    break;
                default:
                    break;
            }
        }
    };

    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Every message clears the waiting state first, including a what that matches no case.
            hideWaiting();
            TextDraw draw = textDraw;
            if (draw != null) {
                textDraw.setWaiting(false);
            }

            // a message held back while a page turn was running takes precedence
            Message nm;
            if (chapterListState != null && chapterListState.getMessage() != null) {
                nm = chapterListState.getMessage();
            } else {
                nm = msg;
            }

            switch (nm.what) {
                // -1 first moves to position 0,0 and then runs the same steps as -2.
                case -1:
                    jumpToPosition(0, 0, 0);
                    // falls through
                case -2:
                    // In scroll mode a running turn is reversed instead of starting a new one. The
                    // early return skips turnPage.
                    if (isScrollMode() && textDraw != null && textDraw.isTurningPage()) {
                        textDraw.turnBack();
                        return;
                    }
                    turnPage(false, 0);
                    break;
                case 1: {
                    ReadStatus readStatus = (ReadStatus) nm.obj;
                    int currentChapterIdx = readStatus.getCurrentChapterIndex();
                    // A message arrives here while a page turn is running, the target page can't
                    // be opened yet and the status is cached. It is parked in chapterListState and
                    // the turn is paused. The copy holds only what and obj because the Looper
                    // recycles the original Message after handleMessage returns.
                    if (!canOpenPage(readStatus.getCurrentChapterIndex()) && textDraw != null
                            && textDraw.isTurningPage() && readStatus.isCached()) {
                        chapterListState = new PendingMessage();
                        Message copy = new Message();
                        copy.what = nm.what;
                        copy.obj = nm.obj;
                        chapterListState.setMessage(copy);
                        textDraw.pauseTurning();
                        chapterIndex = readStatus.getChapterIndex();
                        // Going back clears both page slots 0 and 1 before turning back. Going
                        // forward reuses them as they are.
                        if (readStatus.isPrevious()) {
                            textDraw.clearPage(0);
                            textDraw.clearPage(1);
                            textDraw.turnBack();
                        } else if (readStatus.isNext()) {
                            textDraw.turnForward();
                        }
                    }
                    // chapterIndex changes only in the parked branch above. Otherwise the target
                    // stays on the current chapterIndex.
                    currentChapterIndex = chapterIndex;
                    String nextName = readStatus.getBookPath();
                    boolean isMonthlyChapter = readStatus.isMonthly();
                    String primeval = getIntent().getStringExtra("key_primeval_url");
                    // A previous-chapter status always yields -2, even when isNext() is also true.
                    // A next-chapter status yields -1 only when it is cached, and anything else
                    // yields 0. For example, isPrevious=false, isNext=true, isCached=false gives
                    // 0.
                    int autoType = readStatus.isPrevious() ? -2 : readStatus.isNext() && readStatus.isCached() ? -1 : 0;
                    startReader(nextName, chapterIndex, readPosition, bookInfo.getFileType(), fromWhere,
                            primeval, null, isMonthlyChapter, currentChapterIdx,
                            autoType, readStatus.getJumpOffset(), readStatus.getChapterUrl());
                    // The activity stays open only when a primeval URL was passed, nextName is
                    // empty or ends in ".txt" or ".NDE", and Utils.checkChapterReady accepts the
                    // chapter. In every other case it finishes after startReader has been called.
                    if (!(primeval != null
                            && (TextUtils.isEmpty(nextName) || nextName.endsWith(".txt") || nextName.endsWith(".NDE"))
                            && Utils.checkChapterReady(TextViewerActivity.this, currentChapterIdx))) {
                        finish();
                    }
                    break;
                }
                case 2: {
                    ZoneChapter chapter = (ZoneChapter) nm.obj;
                    // The pay dialog is shown only when the chapter has a pay request, and its pay
                    // info is copied onto the chapter first.
                    if (chapter != null && chapter.getPayRequest() != null) {
                        chapter.setPayInfo(chapter.getPayRequest().getPayInfo());
                        chapter.getPayDialog().show();
                    }
                    break;
                }
                case 3:
                    ToastUtil.showShort(R.string.chapter_load_failed);
                    break;
                case 5:
                    showRetryView();
                    break;
                case 6:
                    // The toast text depends on whether the network is available.
                    ToastUtil.showShort(NetworkUtils.isNetworkAvailable() ? R.string.reader_load_failed : R.string.network_unavailable);
                    break;
                case 7: {
                    Object obj = nm.obj;
                    // A string obj is shown as the toast, otherwise a fixed message is used.
                    if (obj != null) {
                        ToastUtil.showText((String) obj);
                        break;
                    }
                    ToastUtil.showShort(R.string.reader_operation_failed);
                    break;
                }
                case 8: {
                    Logger.error("\tcase MSG_ONLINE_HANDLER_SUCCESS_PAY_SUCCESS:");
                    ReadStatus readStatus = (ReadStatus) nm.obj;
                    ZoneChapter page = readStatus.getChapter();
                    if (!canOpenPage(readStatus.getCurrentChapterIndex()) && textDraw != null
                            && textDraw.isTurningPage() && readStatus.isCached()) {
                        chapterListState = new PendingMessage();
                        Message copy = new Message();
                        copy.what = nm.what;
                        copy.obj = nm.obj;
                        chapterListState.setMessage(copy);
                        textDraw.pauseTurning();
                        chapterIndex = readStatus.getChapterIndex();
                        if (readStatus.isPrevious()) {
                            textDraw.clearPage(0);
                            textDraw.clearPage(1);
                            textDraw.turnBack();
                        } else if (readStatus.isNext()) {
                            textDraw.turnForward();
                        }
                    }
                    currentChapterIndex = chapterIndex;
                    boolean isMonthlyChapter = readStatus.isMonthly();
                    int currentChapterIdx = readStatus.getCurrentChapterIndex();
                    String primeval = getIntent().getStringExtra("key_primeval_url");
                    // Unlike case 1, a previous-chapter status is passed as 0 here, never -2. This
                    // case also passes the chapter name, and it never finishes the activity.
                    int autoType = readStatus.isNext() && readStatus.isCached() ? -1 : 0;
                    String nextName = page.getFilePath();
                    startReader(nextName, chapterIndex, readPosition, bookInfo.getFileType(), fromWhere,
                            primeval, page.getChapterName(), isMonthlyChapter, currentChapterIdx,
                            autoType, readStatus.getJumpOffset(), readStatus.getChapterUrl());
                    break;
                }
                default:
                    break;
            }
        }
    };

    /** A chapter switch is held back while a page turns (chapterListState). */
    private boolean isSwitchingBook() {
        return chapterListState != null;
    }

    /** Keeps which page message ended the switch (jumpMode). */
    private void handleJumpMode(int mode) {
        jumpMode = mode;
    }

    private Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // While isEnable is false, every page message is dropped, including the finishTurning
            // cases.
            if (!isEnable) {
                return;
            }

            switch (msg.what) {
                case 1:
                    handleChapterSwipe();
                    break;
                case 2:
                case 4:
                    textDraw.finishTurning();
                    break;
                case 5:
                    // The analytics event is sent only for a swipe, not a chapter jump. Simulated
                    // page turn must be on, and Utils.checkGlobalInterval(1000) must pass.
                    if (!chapterJumping && ReaderSettings.isSimulatedPageTurn() && Utils.checkGlobalInterval(1000)) {
                        Analytics.onEvent(TextViewerActivity.this, "reader_jumpChapter_sliding");
                    }
                    // The flag is cleared on every case-5 message, so a single jump suppresses the
                    // event only once.
                    chapterJumping = false;
                    if (isSwitchingBook()) {
                        handleJumpMode(5);
                        textDraw.finishTurning();
                    } else if (textDraw != null) {
                        // If the page did not turn, and this is not the first init, a local book
                        // shows its head or end with a toast. An online book moves to the previous
                        // page instead.
                        if (!textDraw.hasTurned() && !isFirstInit) {
                            if (isLocalBook()) {
                                showHeadOrEnd(5);
                                ToastUtil.showShort(R.string.reader_first_chapter);
                            } else {
                                turnToPreviousPage(true, 0, true, true);
                            }
                        } else {
                            textDraw.finishTurning();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    NetRequest dataPuller;
    private ReaderMenuPopup readerMenu;
    private NoBookMenu noBookMenu;
    public boolean redrawPending;
    private NoteDetailPopup noteDetailPopup;
    private PowerSaveController powerSetting;
    private float spChapter;
    private BaseBuyPayment buyPayment;
    private boolean chapterChanged;
    private boolean settingChanged;
    private volatile boolean accountRefreshing;
    private Boolean inShelf;
    private ShelfGuideHelper shelfGuideHelper;
    private TtsServiceConnector ttsConnector;
    private boolean contentReady = false;
    private boolean ignoreNextUpdate = false;
    private boolean openedActivityLink = false;
    /**
     * The refresh always goes through uiHandler instead of running inline. If uiHandler is null, a
     * page turn triggers no refresh.
     */
    private PageChangeCallback pageTurnCallback = () -> {
        Handler handler = TextViewerActivity.this.handler;
        if (handler != null) {
            handler.post(() -> refreshReaderView());
        }
    };
    boolean isSub = false;
    /**
     * Handles book update broadcasts. inShelf is refreshed before any filtering, so every
     * broadcast updates it, including skipped ones and ones for other books. A failure there is
     * only logged and handling goes on.
     */
    private BroadcastReceiver bookUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Exception failure;
            try {
                TextViewerActivity.this.inShelf = FavoriteHelper.isInShelf(TextViewerActivity.this.getBookId());
            } catch (Exception e) {
                try {
                    Logger.error(e);
                } catch (Exception logError) {
                    failure = logError;
                    Logger.error(failure);
                    return;
                }
            }
            try {
                // This flag is one-shot. The first broadcast after it is set clears it and is
                // dropped. That happens before the book id is checked, so the dropped broadcast
                // can be for any book.
                boolean skip = TextViewerActivity.this.ignoreNextUpdate;
                int oldChapter = 0;
                if (skip) {
                    TextViewerActivity.this.ignoreNextUpdate = false;
                    return;
                }
                String bookId = intent.getStringExtra("book_id");
                if (!TextUtils.isEmpty(bookId)
                        && TextUtils.equals(bookId, TextViewerActivity.this.getBookId())) {
                    int orientationSetting = TextViewerActivity.this.getScreenOrientationSetting();
                    // Setting 0 expects portrait and setting 1 expects landscape. Any mismatch
                    // reapplies the setting; other setting values never trigger it.
                    if (orientationSetting == 0 && TextViewerActivity.this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT
                            || orientationSetting == 1 && TextViewerActivity.this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        TextViewerActivity.this.setScreen(orientationSetting, false);
                    }
                    if (TextViewerActivity.this.readerMenu != null) {
                        boolean favorite = FavoriteHelper.isInShelf(TextViewerActivity.this.getBookId());
                        TextViewerActivity.this.readerMenu.setInShelf(favorite);
                        TextViewerActivity.this.readerMenu.updateDownloadState(CacheLoader.hasCache(TextViewerActivity.this.getBookId(), false));
                    }
                    if (TextViewerActivity.this.noBookMenu != null) {
                        TextViewerActivity.this.noBookMenu.refreshOrientationState();
                    }
                    // The chapter index is captured before currentBook is cleared and
                    // reloadBookInfo runs. The redraw below compares against it to tell whether
                    // the reload moved the reader to another chapter.
                    if (TextViewerActivity.this.bookView != null) {
                        oldChapter = TextViewerActivity.this.bookView.getChapterIndex();
                    }
                    TextViewerActivity.this.currentBook = null;
                    TextViewerActivity.this.reloadBookInfo();
                    if (TextViewerActivity.this.readerMenu != null) {
                        TextViewerActivity.this.readerMenu.refresh();
                    }
                    if (TextViewerActivity.this.bookView != null) {
                        int chapterBefore = oldChapter;
                        // Reload the chapter list off the main thread, then redraw on the main thread
                        Single.create(new SingleOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                                ((OnlineTextSource) TextViewerActivity.this.bookView).reloadChapters();
                                TextViewerActivity.this.bookView.openChapter();
                                emitter.onSuccess(true);
                            }
                        }).subscribeOn(Schedulers.from(ThreadUtils.getExecutor())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean result) throws Exception {
                                DrawHelper.setLayoutInfo(TextViewerActivity.this.bookView.getLayoutInfo());
                                // No redraw happens if textDraw is gone or the book was closed
                                // while the chapter list reloaded in the background.
                                if (TextViewerActivity.this.textDraw != null && !TextViewerActivity.this.bookInfo.isClosed()) {
                                    // If the chapter is unchanged and nothing marked
                                    // chapterChanged, only the current page is refreshed in place.
                                    // Otherwise currentChapter and lastChapter are synced to the
                                    // reader, pages are rebuilt and chapterChanged is cleared.
                                    if (!TextViewerActivity.this.chapterChanged && chapterBefore == TextViewerActivity.this.bookView.getChapterIndex()) {
                                        ThreadUtils.postOnUi(new Runnable() {
                                            @Override
                                            public void run() {
                                                TextViewerActivity.this.textDraw.setPageBitmapCreator();
                                                TextViewerActivity.this.textDraw.refreshPage(false);
                                            }
                                        });
                                    } else {
                                        int chapterIndex = TextViewerActivity.this.bookView.getChapterIndex();
                                        TextViewerActivity.this.currentChapterIndex = chapterIndex;
                                        TextViewerActivity.this.lastChapterIndex = chapterIndex;
                                        TextViewerActivity.this.textDraw.resetPages();
                                        TextViewerActivity.this.textDraw.setPageBitmapCreator();
                                        TextViewerActivity.this.textDraw.reloadPages();
                                        TextViewerActivity.this.chapterChanged = false;
                                    }
                                }
                                try {
                                    boolean favorite = FavoriteHelper.isInShelf(TextViewerActivity.this.getBookId());
                                    // If the book has left the shelf while the guide is showing,
                                    // the guide is dismissed and replaced by a fresh helper. If
                                    // the book is on the shelf, guides are enabled and none is
                                    // showing, the guide is shown. Errors here are only logged, so
                                    // they cannot undo the redraw above.
                                    if (!favorite && TextViewerActivity.this.shelfGuideHelper != null && TextViewerActivity.this.shelfGuideHelper.isShowing()) {
                                        TextViewerActivity.this.dismissShelfGuide();
                                        TextViewerActivity.this.shelfGuideHelper = new ShelfGuideHelper(TextViewerActivity.this,
                                                TextViewerActivity.this.dataPuller, TextViewerActivity.this.getBookId());
                                    } else if (favorite && ReaderSettings.isShelfGuideEnabled()
                                            && (TextViewerActivity.this.shelfGuideHelper == null || !TextViewerActivity.this.shelfGuideHelper.isShowing())) {
                                        TextViewerActivity.this.showShelfGuide(true);
                                    }
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                            }
                        });
                        // Both returns skip the Logger.error at the end, which runs only when the
                        // catch below stored an exception.
                        return;
                    }
                }
                return;
            } catch (Exception e) {
                failure = e;
            }
            Logger.error(failure);
        }
    };

    private FavoriteBook currentBook;

    /** The shelf's entry of the book, read again (after the shelf changed). */
    private void reloadBookInfo() {
        currentBook = FavoriteManager.findBook(getBookId());
    }

    private void showShelfGuide(boolean show) {
        if (shelfGuideHelper == null) {
            shelfGuideHelper = new ShelfGuideHelper(this, dataPuller, getBookId());
        }
        if (show) {
            shelfGuideHelper.show();
        }
    }

    private void dismissShelfGuide() {
        if (shelfGuideHelper != null) {
            shelfGuideHelper.dismiss();
        }
    }
    /** The reader reached a chapter to buy (the text source's purchase listener): its purchase page's buy. */
    @Override
    protected void buyChapter(BookPriceBean priceInfo, boolean fromStart) {
        noticeCallback.onBuy(priceInfo, fromStart);
    }

    /**
     * Callbacks from the purchase page. Reload, retry and buy first check whether the book is off
     * the shelf and, if so, only refresh the view.
     */
    private PurchasePage.NoticeCallback noticeCallback = new PurchasePage.NoticeCallback() {
        @Override
        public void onReload(int chapterIndex) {
            if (GeneralChapterLoaderCompat.isBookShelfOff(TextViewerActivity.this.getBookId())) {
                TextViewerActivity.this.refreshReaderView();
                return;
            }
            if (!NetworkState.isConnected()) {
                ToastUtil.show(R.string.reader_no_network);
                return;
            }
            TextSource currentReader = TextViewerActivity.this.bookView;
            // An epub reader opens the buy flow only when it returns a non-null price bean. A
            // chapter loader's price request result is not used: buy-service state is cleared and
            // the chapter is loaded again.
            if (currentReader instanceof EpubTextSource) {
                BookPriceBean bean = ((EpubTextSource) currentReader).requestPriceBean();
                if (bean != null) {
                    onBuy(bean, false);
                }
            } else if (currentReader instanceof OnlineTextSource) {
                ((OnlineTextSource) currentReader).requestPriceBean();
                BookBuyService.clear();
                TextViewerActivity.this.loadChapter(chapterIndex, false, 0, false, false, false);
            }
        }

        @Override
        public void onRefreshAccount() {
            // While a refresh is pending, further taps only show a toast. The flag is set after
            // the request is made.
            if (TextViewerActivity.this.accountRefreshing) {
                ToastUtil.show(R.string.account_refreshing);
                return;
            }
            AccountManager.getInstance().refreshUserInfo(true);
            TextViewerActivity.this.accountRefreshing = true;
        }

        @Override
        public void onRetry() {
            if (GeneralChapterLoaderCompat.isBookShelfOff(TextViewerActivity.this.getBookId())) {
                TextViewerActivity.this.refreshReaderView();
                return;
            }
            if (!NetworkState.isConnected()) {
                // Without a network this only shows a toast and does not retry.
                ToastUtil.show(R.string.reader_no_network);
            } else {
                TextViewerActivity.this.reloadChapter();
            }
        }

        @Override
        public void onBuy(BookPriceBean bean, boolean showToast) {
            if (GeneralChapterLoaderCompat.isBookShelfOff(TextViewerActivity.this.getBookId())) {
                TextViewerActivity.this.refreshReaderView();
                return;
            }
            ViewerActivity activity = TextViewerActivity.this;
            // For epub, an already downloaded file or an already purchased book finishes the
            // purchase flow without a payment dialog. The purchased path reopens the book and
            // shows its toast only when showToast is true.
            if (activity.bookView instanceof EpubTextSource) {
                if (BookFormatChecker.isDownloaded(activity.bookInfo.getFilePath())) {
                    ToastUtil.show(R.string.epub_already_downloaded);
                    TextViewerActivity.this.onBuyFinished();
                    return;
                }
                if (((EpubTextSource) TextViewerActivity.this.bookView).isPurchased()) {
                    ViewerActivity activity1 = TextViewerActivity.this;
                    BookFormatChecker.openBook(activity1, activity1.bookInfo.getFilePath());
                    if (showToast) {
                        ToastUtil.show(R.string.epub_purchased);
                    }
                    TextViewerActivity.this.onBuyFinished();
                    return;
                }
            }
            // At most one payment dialog is kept. The previous one is dismissed before the field
            // is replaced.
            if (TextViewerActivity.this.buyPayment != null) {
                TextViewerActivity.this.buyPayment.dismiss();
            }
            TextViewerActivity activity1 = TextViewerActivity.this;
            BaseBuyPayment payment;
            activity1.buyPayment = payment = new BaseBuyPayment(activity1, activity1.getBookId(),
                    TextViewerActivity.this.getBookName(), TextViewerActivity.this.bookView.getChapterId(), bean.isEpub() == 1);
            TextViewerActivity.this.buyPayment.setListener(new BaseBuyPayment.BuyListener() {
                @Override
                public void onSuccess(String result) {
                    TextViewerActivity activity2 = TextViewerActivity.this;
                    if (activity2.bookView instanceof EpubTextSource) {
                        activity2.pendingReload = true;
                        ViewerActivity activity3 = TextViewerActivity.this;
                        // Only when downloadBook returns 3 and the visible page is a PurchasePage
                        // does it jump to the reader's current chapter, which replaces the
                        // purchase page.
                        if (BookFormatChecker.downloadBook(activity3, activity3.bookInfo.getFilePath(),
                                TextViewerActivity.this.getBookName(), result, "full") == 3 && TextViewerActivity.this.textDraw != null
                                && TextViewerActivity.this.textDraw.getCurrentShowingPageBitmap() instanceof PurchasePage) {
                            TextViewerActivity activity4 = TextViewerActivity.this;
                            activity4.jumpToChapter(activity4.bookView.getChapterIndex(), false, 0, 0);
                        }
                        TextViewerActivity.this.updateMenuState();
                        TextViewerActivity.this.onBuyFinished();
                    } else {
                        // The chapter list reloads off the main thread. Pages are then reset,
                        // marked for bitmap init, reloaded and redrawn on the main thread, and the
                        // book's needRefresh flag is cleared last.
                        Single.create(new SingleOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                                TextSource currentReader = TextViewerActivity.this.bookView;
                                if (currentReader instanceof OnlineTextSource) {
                                    ((OnlineTextSource) currentReader).reloadChapters();
                                    TextViewerActivity.this.bookView.openChapter();
                                }
                                emitter.onSuccess(true);
                            }
                        }).subscribeOn(Schedulers.from(ThreadUtils.getExecutor())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean loaded) throws Exception {
                                if (TextViewerActivity.this.textDraw != null) {
                                    TextViewerActivity.this.textDraw.resetPages();
                                    TextViewerActivity.this.textDraw.setNeedInitPageBitmap(true);
                                    TextViewerActivity.this.reloadChapter();
                                    TextViewerActivity.this.textDraw.redraw();
                                }
                                TextViewerActivity.this.updateMenuState();
                                TextViewerActivity.this.onBuyFinished();
                                BookInformation info = TextViewerActivity.this.bookInfo;
                                if (info != null) {
                                    info.setNeedRefresh(false);
                                }
                            }
                        });
                    }
                    // This runs 200 ms after any successful purchase, whichever branch ran. For
                    // non-epub books it can run before the background chapter reload completes.
                    TextViewerActivity.this.postDelayed(() -> {
                        if (TextViewerActivity.this.textDraw != null) {
                            TextViewerActivity.this.textDraw.refreshState();
                        }
                    }, 200L);
                }

                @Override
                public void onBookShelfOff(String bookId) {
                    // The off-shelf state is recorded by book id, so the isBookShelfOff checks at
                    // the top of these callbacks short-circuit later reload, retry and buy actions
                    // into a plain view refresh.
                    ChapterLoaderCompat.sBookShelfOff.put(bookId, true);
                    TextViewerActivity.this.refreshReaderView();
                }

                @Override
                public void onCancel() {}

                @Override
                public void onFailed(String message, int code) {}
            });
            TextViewerActivity.this.buyPayment.setMode(0);
            TextViewerActivity.this.buyPayment.setFree(bean.isFree());
            TextViewerActivity.this.buyPayment.show();
        }

        @Override
        public void onLogin() {
            LoginActivity.start(TextViewerActivity.this);
        }

        @Override
        public void onGuideClick(BookGuide guide) {
            if (guide != null) {
                // map stays null unless an activity id is present, and in that case the stat event
                // is sent with null extras.
                Map<String, Object> map = null;
                String eventName;
                // Each guide type routes to its own action and reports its own event name to
                // StatHelper. Nothing is reported when guide is null.
                if (guide.getType() == 1) {
                    TextViewerActivity.this.showBatchBuy(true, false);
                    eventName = "piliang";
                } else if (guide.getType() == 2) {
                    if (!TextUtils.isEmpty(guide.getLink())) {
                        ModuleRouter.open(TextViewerActivity.this, guide.getLink());
                    }
                    eventName = "huiyuan";
                } else {
                    if (!TextUtils.isEmpty(guide.getLink())) {
                        // Only guides of a type other than 1 or 2 with a non-empty link set this
                        // flag.
                        TextViewerActivity.this.openedActivityLink = true;
                        ModuleRouter.open(TextViewerActivity.this, guide.getLink());
                    }
                    String activity_id = guide.getActivity_id();
                    if (!TextUtils.isEmpty(activity_id)) {
                        map = new HashMap<>(1);
                        map.put("activity_id", activity_id);
                    }
                    eventName = "huodong";
                }
                StatHelper.onEvent(TextViewerActivity.this, eventName, "orderChapterPage", "link", map);
            }
        }
    };
    /**
     * A Handler built without a Looper binds to the Looper of the thread constructing the
     * activity. Every message, whatever its content, calls onTimer.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            TextViewerActivity.this.onTimer();
        }
    };

    /** A tick of the reading timer: reading goes on. */
    private void onTimer() {
        ReadingTimeTracker.getInstance().onUserAction();
    }

  public boolean shouldRestore = false;

  public int pageIndex = 0;
  /**
   * Every message, whatever its code, resets the pending tasks.
   */
  private Handler refreshHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg) {
      TextViewerActivity.this.resetPendingTasks();
    }
  };

  /** The day/night mode was switched: the page colours follow it. */
  private void onNightModeChanged() {
    applyOverlayTextColor();
    applyThemeChange();
  }

  private ReaderMenuPopup.MenuActions readerMenuActions = new ReaderMenuPopup.MenuActions()
  {
    @Override
    public void onBack()
    {
      TextViewerActivity.this.handleMenuDismiss();
    }

    @Override
    public void onImmerseModeChanged(boolean enabled)
    {
      Utils.applyScreenMode(TextViewerActivity.this, enabled);
      // The popup reference is dropped before the screen-mode refresh runs.
      TextViewerActivity.this.noteContentPopup = null;
      TextViewerActivity.this.refreshScreenMode();
    }

    @Override
    public String getBookName()
    {
      return TextViewerActivity.this.getBookTitle();
    }

    public boolean isBookFinished() {
      BookInformation localbook = TextViewerActivity.this.bookInfo;
      return localbook != null ? localbook.isFinished() : false;
    }

    @Override
    public void openBookDetail()
    {
      // With the book off the shelf, progress is saved and the book detail page is not opened.
      // Sharing follows the same rule.
      if (GeneralChapterLoaderCompat.isBookShelfOff(TextViewerActivity.this.getBookId()))
      {
        TextViewerActivity.this.saveReadingProgressUnlessFinishing();
        return;
      }

      Analytics.onEvent(TextViewerActivity.this, "reader_comment");
      TextViewerActivity.this.openBookDetail(TextViewerActivity.this.entryAction, 
        TextViewerActivity.this.getBookId(), TextViewerActivity.this.bookId);

      }

      @Override
      public void startVoiceRead()
      {
        BookPriceBean priceBean = CacheLoader.getBookPrice(TextViewerActivity.this.getBookId(), false);
        // A null price record places no limit on listening. An empty server toast falls back to
        // the local message.
        if ((priceBean != null) && (!priceBean.canVoiceRead())) {
          ToastUtil.showText(TextUtils.isEmpty(priceBean.getToast()) ? TextViewerActivity.this.getResources().getString(R.string.tts_book_unavailable) : priceBean.getToast());
          return;
        }
        // Listening needs the catalogue first. Offline, only a toast is shown.
        if (FavoriteHelper.needsCatalogDownload(TextViewerActivity.this.getBookId())) {
          if (NetworkState.isConnected()) {
            TextViewerActivity.this.openBookCatalog();
          } else {
            ToastUtil.showRes(R.string.catalog_needs_network);
          }
          return;
        }
        // Any playback in the chapter menu is closed before the reader starts speaking.
        if (!ChapterMenu.isIdle())
          ChapterMenu.getInstance().setPlayState(PlayState.CLOSE);
        Analytics.onEvent(TextViewerActivity.this, "reader_listen");
        StatHelper.logEvent(TextViewerActivity.this, "button", "reading", TextViewerActivity.this.getBookId());
        // Special pages cannot be read aloud unless they are also readable pages.
        if ((TextViewerActivity.this.textDraw.getCurrentShowingPageBitmap() instanceof SpecialPageBitmap) && (!(TextViewerActivity.this.textDraw.getCurrentShowingPageBitmap() instanceof ReadablePageBitmap)))
          ToastUtil.showRes(R.string.tts_page_unavailable);
        else
          TextViewerActivity.this.toggleAudioPlayback();
      }

      public boolean isPageMarked()
      {
        return TextViewerActivity.this.isCurrentPageMarked();
      }

      @Override
      public void toggleBookmark()
      {
        Analytics.onEvent(TextViewerActivity.this, "reader_bookmark");
        TextViewerActivity.this.onAddBookmarkClick();
      }

      @Override
      public void addToDesktop()
      {
        String path = TextViewerActivity.this.getBookFilePath();
        // An empty file path cannot make a shortcut, so only the failure toast is shown.
        if (!TextUtils.isEmpty(path)) {
          File file = new File(path);
          BookNames.createShortcut(TextViewerActivity.this, file);
          ToastUtil.showSuccess(R.string.add_desktop_succ);
          TextViewerActivity.this.addBookToDesktop();
        } else {
          ToastUtil.showRes(R.string.shortcut_failed);
        }
      }

      public void onBookCatalogClick()
      {
        TextViewerActivity.this.openBookCatalog();
      }

      public boolean isNormalPage()
      {
        // With no text view yet, the page counts as normal.
        return TextViewerActivity.this.textDraw != null
          ? !(TextViewerActivity.this.textDraw.getCurrentShowingPageBitmap() instanceof SpecialPageBitmap)
          : true;
      }

      public void onLocalJumpClick()
      {
        Analytics.onEvent(TextViewerActivity.this, "local_book_jump");
        if (TextViewerActivity.this.localJumpPopup == null) {
          // The popup is created once and reused. Its value is a percentage, so 50 jumps to 0.5 of
          // the book.
          TextViewerActivity.this.localJumpPopup = new FloatInputPopupMenu(TextViewerActivity.this, percent -> {
            TextViewerActivity.this.jumpToProgress(percent / 100.0F);
            ToastUtil.showFormat(R.string.reader_jumped_to_percent, Float.valueOf(percent));
            if (TextViewerActivity.this.autoBuyTask != null) {
              TextViewerActivity.this.autoBuyTask.restart();
            }
          });
        }
        TextViewerActivity.this.localJumpPopup.showWithValue(TextViewerActivity.this.progressRatio * 100.0F);
      }

      @Override
      public void share()
      {
        if (GeneralChapterLoaderCompat.isBookShelfOff(TextViewerActivity.this.getBookId())) {
          TextViewerActivity.this.saveReadingProgressUnlessFinishing();
          return;
        }
        // The share dialog is built once. After each share result, reading progress is saved.
        if (TextViewerActivity.this.shareHelper == null) {
          TextViewerActivity.this.shareHelper = new ShareDialog2(TextViewerActivity.this,
            TextViewerActivity.this.dataLoader, TextViewerActivity.this.getBookId(), true, true);
          TextViewerActivity.this.shareHelper.setOnShareListener(result -> TextViewerActivity.this.saveReadingProgressUnlessFinishing());
        }
        TextViewerActivity.this.shareHelper.openShareDialog();
      }

      @Override
      public void previousChapter()
      {
        // Page buttons do nothing while the chapter is locked or in scroll mode. The same applies
        // to Next and chapter seeking.
        if (TextViewerActivity.this.isChapterLocked) {
          return;
        }
        if ((TextViewerActivity.this.textDraw != null) && (TextViewerActivity.this.textDraw.isScrollMode())) {
          return;
        }
        Analytics.onEvent(TextViewerActivity.this, "reader_jump");
        TextViewerActivity.EMPTY_SEARCH_KEY = "5";
        TextViewerActivity.this.turnToPreviousPage(false, 0, false, false);
        // Auto-buy restarts after each manual move, here and after jumps and seeks.
        if (TextViewerActivity.this.autoBuyTask != null)
          TextViewerActivity.this.autoBuyTask.restart();
      }

      @Override
      public void nextChapter()
      {
        if (TextViewerActivity.this.isChapterLocked) {
          return;
        }
        if ((TextViewerActivity.this.textDraw != null) && (TextViewerActivity.this.textDraw.isScrollMode())) {
          return;
        }
        Analytics.onEvent(TextViewerActivity.this, "reader_jump");
        TextViewerActivity.EMPTY_SEARCH_KEY = "5";
        TextViewerActivity.this.turnToNextPage(false, false, 0, false);
        if (TextViewerActivity.this.autoBuyTask != null)
          TextViewerActivity.this.autoBuyTask.restart();
      }

      @Override
      public void openSettings()
      {
        TextViewerActivity.this.showMenu();
      }

      public void onChapterWebClick()
      {
        TextViewerActivity.this.openChapterWeb();
      }

      @Override
      public void localSearch()
      {
        Analytics.onEvent(TextViewerActivity.this, "reader_search");
        StatHelper.logEvent(TextViewerActivity.this, "button", "search", TextViewerActivity.this.getBookId());
        TextViewerActivity.this.showContextMenu();
      }

      @Override
      public void onAddDesktopButtonClick()
      {
        TextViewerActivity.this.syncShelfState();
        BookInformation localbook = TextViewerActivity.this.bookInfo;
        if (localbook != null) {
          localbook.setChecked(false);
        }
        TextViewerActivity.this.reportAddBookShelf();
        ToastUtil.showRes(R.string.book_detail_add_shelf_toast);
      }

      @Override
      public void openCatalog()
      {
        if (TextViewerActivity.this.isAnyPanelVisible()) {
          ToastUtil.showRes(R.string.reader_close_panel_first);
          return;
        }
        Analytics.onEvent(TextViewerActivity.this, "reader_list");
        StatHelper.logEvent(TextViewerActivity.this, "button", "catalogue", TextViewerActivity.this.getBookId());
        TextViewerActivity.this.handleReaderOpen();
      }

      @Override
      public void openBrightness()
      {
        Analytics.onEvent(TextViewerActivity.this, "reader_bright");
        StatHelper.logEvent(TextViewerActivity.this, "button", "bright", TextViewerActivity.this.getBookId());
        TextViewerActivity.this.showEyeCareMenu();
      }

      @Override
      public void toggleDayNight()
      {
        Analytics.onEvent(TextViewerActivity.this, "reader_day_night");
        StatHelper.logEvent(TextViewerActivity.this, "button", "night", TextViewerActivity.this.getBookId());
        if (TextViewerActivity.this.textDraw != null) {
          View v = TextViewerActivity.this.textDraw.findViewWithTag(R.id.reader_day_night_tag);
          if (v != null)
            v.invalidate();

        }

        TextViewerActivity.this.toggleNightMode();
        TextViewerActivity.this.applyOverlayTextColor();
        TextViewerActivity.this.applyThemeChange();
      }

      @Override
      public void batchBuy()
      {
        TextViewerActivity.this.tryDownloadChapter(false, true);
      }

      @Override
      public int getTotalPages()
      {
        // The seek bar range depends on the book type. With an action handler it is the stored
        // chapter count, defaulting to 10000. For epub it is the chapter count. Otherwise it is
        // the 10000-step progress scale that onSeekChapter divides back down, so 2500 becomes
        // 0.25.
        if (TextViewerActivity.this.ndActionHandler != null) {
          String bookId = TextViewerActivity.this.getBookId();
          if (!TextUtils.isEmpty(bookId)) {
            return FavoriteHelper.getChapterCount(bookId, 10000);
          }
          return 10000;
        }
        if ((TextViewerActivity.this.contentInfo instanceof EpubContentInfo))
        {
          return TextViewerActivity.this.contentInfo.getChapterCount();
        }
        return 10000;
      }

      @Override
      public boolean canJumpTo(int chapterIndex)
      {
        if (TextViewerActivity.this.isChapterLocked) {
          return false;
        }
        // Seeking is refused in scroll mode, and the bar snaps back to its last position.
        if ((TextViewerActivity.this.textDraw != null) && (TextViewerActivity.this.textDraw.isScrollMode())) {
          if (TextViewerActivity.this.isVipBook())
            ToastUtil.showRes(R.string.reader_jump_unavailable_chapter);
          else {
            ToastUtil.showRes(R.string.reader_jump_unavailable);
          }
          if (TextViewerActivity.this.popupMenu != null) {
            TextViewerActivity.this.popupMenu.jumpToLastRecent();
          }
          return false;
        }

        Analytics.onEvent(TextViewerActivity.this, "reader_popupMenu_jumpChapter_drag");
        // A drag before the first chapter is ready is ignored, without restarting auto-buy.
        if (!TextViewerActivity.this.chapterReady) {
          return false;
        }
        if ((TextViewerActivity.this.isOnlineBook()) && (TextViewerActivity.this.isOnlineReadAction()))
        {
          String bookId = TextViewerActivity.this.getBookId();
          // Indexes at or past the latest stored chapter index are rejected. If that index is 120,
          // dragging to 120 snaps back.
          if ((!TextUtils.isEmpty(bookId)) && (chapterIndex >= FavoriteHelper.getLatestChapterIndex(bookId))) {
            if (TextViewerActivity.this.popupMenu != null) {
              TextViewerActivity.this.popupMenu.jumpToLastRecent();
            }
            ToastUtil.showRes(R.string.chapter_not_updated);
            return false;
          }

          TextViewerActivity.this.loadChapter(chapterIndex, true, 0, false, true, false);
        } else if ((TextViewerActivity.this.contentInfo instanceof EpubContentInfo)) {
          TextViewerActivity.this.jumpToEpubPosition(chapterIndex, false, 0, 0);
        } else {
          // non-epub progress runs on a 0..10000 scale
          TextViewerActivity.this.jumpToProgress(chapterIndex / 10000.0F);
        }
        if (TextViewerActivity.this.autoBuyTask != null) {
          TextViewerActivity.this.autoBuyTask.restart();
        }
        return true;
      }

    public void onThemeSwitch(boolean isNightMode)
    {
      TextViewerActivity.this.onNightModeChanged();
    }

    public void onAutoReadClick()
    {

        Analytics.onEvent(TextViewerActivity.this, "reader_scroll");
        StatHelper.logEvent(TextViewerActivity.this, "button", "autoread", TextViewerActivity.this.getBookId());

        // Auto-read needs no open panel and a page that is normal or readable, the same rule
        // speech uses.
        if (!TextViewerActivity.this.isAnyPanelVisible()
          && (!(TextViewerActivity.this.textDraw.getCurrentShowingPageBitmap() instanceof SpecialPageBitmap)
          || (TextViewerActivity.this.textDraw.getCurrentShowingPageBitmap() instanceof ReadablePageBitmap))) {
          if (TextViewerActivity.this.popupMenu != null) {
            TextViewerActivity.this.popupMenu.dismiss();
          }

          TextViewerActivity.this.powerManager.keepScreenOn(true);
          TextViewerActivity.this.setLoading(true);
          TextViewerActivity.this.textDraw.prepareAutoScroll();
          TextViewerActivity.this.textDraw.startAutoScroll(ReaderSettings.getPageTurnStyle(), ReaderSettings.getRollSpeed());
          ReadingTimeTracker.getInstance().start();
          return;
        }
        ToastUtil.showRes(R.string.auto_read_unavailable);

    }

    @Override
    public String getProgressText(int chapterIndex)
    {
      if ((TextViewerActivity.this.contentInfo instanceof EpubContentInfo)) {
        List<String> data = TextViewerActivity.this.epubBook.getChapterNames();
        // An index past the end of the epub name list gives an empty label instead of throwing.
        if (chapterIndex >= data.size())
          return "";
        return data.get(chapterIndex);
      }

      return ScreenUtils.formatChapterName(
        FavoriteHelper.getChapterName(TextViewerActivity.this.getBookId(), chapterIndex));
    }

    @Override
    public void onBookNoteSwitch(boolean hideBookNote)
    {
      if (TextViewerActivity.this.textDraw != null)
        TextViewerActivity.this.textDraw.invalidate();
    }

    @Override
    public void report()
    {
      TextViewerActivity.this.noteMenuListener.onReport(null);
    }

    @Override
    public void onFloatIconClick() {}

    @Override
    public boolean isBookshelf()
    {
      return false;
    }

    @Override
    public boolean canShowFreeInfo()
    {
      return TextViewerActivity.this.isOnlineBook();
    }

    @Override
    public void onDetailClick()
    {
      openBookDetail();
    }

    @Override
    public void onBackBrightnessClick()
    {
      TextViewerActivity.this.showMenu();
    }

    @Override
    public boolean isFloatEnabled()
    {
      return false;
    }
  };
  private boolean speakPending;
  private CloudReadProgressBean.CloudReadProgress cloudProgress;
  private AutoBuyTask autoBuyTask;
  private TtsController ttsController;
  private boolean autoScrollPending;
  private String coverUrl;
  private String chapterUrl;
  Handler messageHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg) {
      // Messages that arrive after finish() are ignored, so no views are touched on a closing
      // activity.
      if (TextViewerActivity.this.isFinishing()) {
        return;
      }
      int what = msg.what;
      // This branch handles the follow-ups after a page is shown. firstLoad and firstShow are
      // cleared on the first pass, so immersive mode and the recommendation check run once per
      // activity.
      if (what == 60635) {
        if (TextViewerActivity.this.firstLoad)
        {
          TextViewerActivity.this.applyImmersiveMode(true);
        }
        if (TextViewerActivity.this.firstShow) {
          TextViewerActivity.this.checkRecommendation();
        }
        TextViewerActivity.this.firstShow = false;

        TextViewerActivity.this.firstLoad = false;

        // autoScrollPending and speakPending act as one-shot requests, cleared once handled. If
        // both are set, auto-scroll wins and the speech request stays pending for a later message.
        if (TextViewerActivity.this.autoScrollPending) {
          if (TextViewerActivity.this.popupMenu != null) {
            TextViewerActivity.this.popupMenu.dismiss();
          }
          TextViewerActivity.this.powerManager.keepScreenOn(true);
          TextViewerActivity.this.setLoading(true);
          TextViewerActivity.this.textDraw.prepareAutoScroll();
          TextViewerActivity.this.textDraw.startAutoScroll(ReaderSettings.getPageTurnStyle(), ReaderSettings.getRollSpeed());

          ReadingTimeTracker.getInstance().start();

          TextViewerActivity.this.autoScrollPending = false;
        } else if (TextViewerActivity.this.speakPending) {
          if (!ChapterMenu.isIdle())
            ChapterMenu.getInstance().setPlayState(PlayState.CLOSE);
          // Speech is refused on special pages that are not readable. The guide is shown instead
          // of speaking only once, because the flag is stored before the guide appears.
          if ((TextViewerActivity.this.textDraw.getCurrentShowingPageBitmap() instanceof SpecialPageBitmap) && (!(TextViewerActivity.this.textDraw.getCurrentShowingPageBitmap() instanceof ReadablePageBitmap)))
            ToastUtil.showRes(R.string.tts_page_unavailable);
          else if (ReaderSettings.isTtsGuideShown()) {
            TextViewerActivity.this.ttsController.startSpeaking();
            ReadingTimeTracker.getInstance().start();
          } else {
            ReaderSettings.markTtsGuideShown();
            TextViewerActivity.this.ttsController.showGuide();
          }
          TextViewerActivity.this.speakPending = false;
        }
        return;
      }
      // Only a chapter-position message with content loaded can return early, and only when the
      // current chapter resolves. Any other message, or a null chapter here, falls through to the
      // ready handling below.
      if ((what == 60634) && (TextViewerActivity.this.contentInfo != null)) {
        // Throttled to once per 1000 ms, and skipped while a chapter jump is in progress.
        if ((!TextViewerActivity.chapterJumping) && 
          (Utils.isIntervalPassed(1000))) {
          Analytics.onEvent(TextViewerActivity.this, "reader_jumpChapter_sliding");
        }

        // Throttled per key, so this report runs at most once per 1000 ms no matter how often the
        // message arrives.
        if (Utils.isIntervalPassedForKey(1000101, 1000)) {
          TextViewerActivity.this.reportPayInfo();
        }

        TextViewerActivity.this.chapterListState = null;
        // arg1 carries the chapter index and is written to both chapterIndex and
        // currentChapterIndex, so the two agree after this message.
        TextViewerActivity.this.chapterIndex = TextViewerActivity.this.currentChapterIndex = msg.arg1;

        ChapterInfo chapter = TextViewerActivity.this.contentInfo.getCurrentChapter(true);
        if (chapter != null) {
          TextViewerActivity.this.coverUrl = TextViewerActivity.this.bookInfo.getCoverUrl();
          TextViewerActivity.this.chapterUrl = chapter.getChapterUrl();
          TextViewerActivity.this.chapterName = chapter.getChapterName();
          TextViewerActivity.this.chapterTitle = chapter.getChapterTitle();
          // With no chapter title, the title falls back to the book name.
          if (TextUtils.isEmpty(TextViewerActivity.this.chapterTitle)) {
            TextViewerActivity.this.updateBookName();
          }
          return;
        }
      }

      TextViewerActivity.chapterJumping = false;
      if (TextViewerActivity.this.textDraw != null)
        TextViewerActivity.this.textDraw.invalidate();
      // The lock is static, so it is shared by every instance of this activity. chapterReady turns
      // true only here, and onSeekChapter refuses drags until it does.
      synchronized (TextViewerActivity.lock) {
        TextViewerActivity.this.chapterReady = true;
        if (TextViewerActivity.this.isWaiting()) {
          TextViewerActivity.this.hideWaiting();
          if (TextViewerActivity.this.textDraw != null) {
            TextViewerActivity.this.textDraw.setWaiting(false);
          }
        }

        TextViewerActivity.this.hideLoadingView();

        // jumpRequest.checked is one-shot. The end position is captured at the first ready message
        // after it is set, then cleared.
        if ((TextViewerActivity.this.jumpRequest != null) && (TextViewerActivity.this.jumpRequest.checked)) {
          TextViewerActivity.this.jumpRequest.end = new ReadPosition();
          TextViewerActivity.this.applyFirstLineHead(TextViewerActivity.this.jumpRequest.end);
          TextViewerActivity.this.jumpRequest.checked = false;
        }

        TextViewerActivity.this.ensureReaderMenu();

        // Auto-scroll resumes here only when a restore was requested and no text load has been
        // flagged. hasLoadedText is volatile because another thread may set it.
        if ((TextViewerActivity.this.isEnable) && (TextViewerActivity.this.shouldRestore)) {
          if (!TextViewerActivity.this.hasLoadedText) {
            TextViewerActivity.this.dismissOptionsMenu();
            TextViewerActivity.this.setLoading(true);
            TextViewerActivity.this.powerManager.keepScreenOn(true);
            TextViewerActivity.this.textDraw.startAutoScroll(ReaderSettings.getPageTurnStyle(), ReaderSettings.getRollSpeed());
          }
        }

        // Cloud progress is checked once, against the now-ready chapter, then dropped.
        if (TextViewerActivity.this.cloudProgress != null) {
          TextViewerActivity.this.checkCloudProgress(TextViewerActivity.this.cloudProgress);
          TextViewerActivity.this.cloudProgress = null;
        }

      }

      // When the guide is shown, the settings menu opens unless the reader menu is already on
      // screen.
      GuideManager.showGuideIfNeeded(TextViewerActivity.this, GuideManager.GuideType.text_viewer, new GuideManager.GuideCallback() {
        @Override
        public void onGuideShown(GuideManager.GuideType resetPosition) {
          if ((TextViewerActivity.this.popupMenu != null) && (TextViewerActivity.this.popupMenu.isShowing()))
            return;
          TextViewerActivity.this.showSettingsMenu();
        }
      });
    }
  };

    public boolean ready;
    private PageView currentChapter;
    String bookIdCache;
    private int autoPlayType;
    private AccountDataChangeListener userInfoListener = new UserInfoChangeListener() {
        @Override
        public void onUserInfoChange(UserInfoBean param) {
            try {
                // Snapshot the previous user id and link flag before clearing the flag, because
                // the buy-info callback below runs later and must compare against the old values.
                String pastBookId = bookIdCache;
                boolean pastLinked = activityLinkOpened;
                activityLinkOpened = false;
                if (bookView instanceof EpubTextSource && !TextUtils.isEmpty(bookInfo.getBookId())) {
                    // isBookLoaded holds the VIP flag stored at the last change, so this is true
                    // only for a non-null param whose VIP state differs from it.
                    boolean isDiff = param != null && isBookLoaded != param.isVip();
                    ((EpubTextSource) bookView).resetBook(bookInfo.getBookId());
                    EpubBuyInfoBean epubBuyInfoBean = EpubBuyInfoHelper.getBuyInfo(bookInfo.getBookId(), null, new EpubBuyInfoHelper.Listener() {
                        @Override
                        public void onResult(boolean fromCache, EpubBuyInfoBean bean) {

                            // Skip reopening only when no link was opened, the VIP state is
                            // unchanged, a previous user was known, and both the old user's cached
                            // buy info and the new result show the book as bought.
                            if (!pastLinked && !isDiff && pastBookId != null) {
                                EpubBuyInfoBean loadFromCache = CacheLoader.getEpubBuyInfo(bookInfo.getBookId(), pastBookId);
                                if (loadFromCache != null &&
                                        loadFromCache.isBuy() && bean.isBuy()) {
                                    return ;
                                }
                            }
                            bookView.onDestroy();
                            setEpubTurnEnabled(bean.isBuy());
                            openChapter(bookView.getCurrentChapterIndex(), false, 0, 0);
                        }

                        @Override
                        public void onError() {
                            // 下载获取失败
                        }
                    }, true);
                    // The returned bean sets the turn flag right away, and onResult may later
                    // destroy and reopen the reader with the fresh result.
                    boolean isBuy = epubBuyInfoBean.isBuy();
                    setEpubTurnEnabled(isBuy);
                    openEpubInfo();
                } else if (bookView instanceof OnlineTextSource && !TextUtils.isEmpty(bookInfo.getBookId())) {
                    if (param != null) {
                        // Non-short-circuit OR; both sides are plain reads, so it behaves like ||.
                        // True when the stored user id differs from the new one or a link had been
                        // opened.
                        boolean isDiff = !TextUtils.equals(bookIdCache, param.getUserID()) | pastLinked;
                        boolean vipChanged = isBookLoaded != param.isVip();
                        if (isDiff | vipChanged) {
                            // 用户变更, 或者vip状态变更，则重新加载本地书籍
                            if (pastLinked) {
                                ChapterLoaderCompat.sChapterDownloaded.remove(bookInfo.getBookId());
                            }

                            if (vipChanged) {
                                // vip状态变更
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showWaiting(false, 0);
                                    }
                                });
                                String bookId = bookInfo.getBookId();
                                try {
                                    // The locked flag is set before taking the monitor and is
                                    // cleared in finally, so it resets even if clearing chapters
                                    // throws.
                                    LockManager.setLocked(bookId, true);
                                    synchronized (LockManager.getInstance().getLock(bookId)) {
                                        FavoriteHelper.clearChapters(bookId);
                                    }
                                    // Reached only if clearing the chapters did not throw.
                                    isAutoPageTurnEnabled = true;
                                } finally {
                                    LockManager.setLocked(bookId, false);
                                }
                            }

                            // 重新获取书籍价格信息
                            String bookId = bookInfo.getBookId();
                            String priceUrl = ApiUrls.getBookPriceUrl(bookId);
                            // UI work in this listener goes through runOnUiThread, so the
                            // synchronous pull blocks this thread until the price response
                            // arrives; a null result leaves both the price cache and the shelf-off
                            // map untouched.
                            ResultMessage result = new NetRequest(Looper.getMainLooper())
                                    .pullSync(NetRequest.RequestType.ACT, 0, priceUrl, ResultMessage.class);
                            if (result != null) {
                                // The price is cached only on code 0, while the shelf-off flag is
                                // written for every non-null result and is true only for code
                                // 10004.
                                if (result.getCode() == 0) {
                                    CacheLoader.saveBookPrice(bookId, BookPriceBean.getIns(result.getResult()), getBookSource());
                                }
                                ChapterLoaderCompat.sBookShelfOff.put(bookId, result.getCode() == 10004);
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isEnable()) {
                                        ROChapterActivity.refreshChapterList(bookInfo.getBookId());
                                    }
                                }
                            });

                            isPaused = true;
                            // Overwritten with param.getUserID() at the end of the method unless
                            // an exception is thrown first.
                            bookIdCache = UserSession.getUserId();
                            isBookLoaded = param.isVip();
                            loadChapterList(true);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((OnlineTextSource) bookView).updateUserInfo(param);
                                    textDraw.refresh();
                                }
                            });
                            // The toast appears only if a chapter load was in progress; the flag
                            // is then cleared on every online-book path, including a null param.
                            if (isLoadingChapter) {
                                ToastUtil.show(R.string.reader_account_updated);
                            }
                        }
                    }
                    isLoadingChapter = false;
                }
                // The new user and VIP state are stored after all branches so the comparisons
                // above still see the previous values.
                if (param != null) {
                    bookIdCache = param.getUserID();
                    isBookLoaded = param.isVip();
                }
            } catch (Exception e) {
                Logger.error(e);
            }

        }
    };
    private boolean isAutoPageTurnEnabled = false;
    boolean hasNotifiedChapter = false;
    private boolean isPaused;
    private boolean activityLinkOpened = false;

    private BindPhonePage.OnBindPhoneListener bindPhoneCallback = new BindPhonePage.OnBindPhoneListener() {
        @Override
        public void onBindPhone() {
            UserInfoBean userInfoBean = AccountManager.getInstance().getUserInfo();
            if (userInfoBean != null) {
                String phoneNum = userInfoBean.getUserPhone();
                if (!TextUtils.isEmpty(phoneNum)) {
                    // With a phone number on record the page starts in mode 1 with that number;
                    // otherwise in mode 0 with null.
                    BindPhoneActivity.launchPage(TextViewerActivity.this, phoneNum, null,
                            true, 1);
                    return;
                }
            }
            BindPhoneActivity.launchPage(TextViewerActivity.this, null, null, true, 0);
        }
    };

    private volatile boolean isLoadingChapter;

    private boolean audioFinished;

    /** Reading aloud ends: the service stops and the reader goes on by page. */
    private void onReadAloudExit() {
        ttsController.setAutoPlay(false);
        ttsController.exitTts();
        autoPlayType = 0;
        autoPlay = false;
        ReadingTimeTracker.getInstance().restart();
    }

    /** Back from the speech app: the read-aloud panel shows the service's state again. */
    private void handleAudioFinished() {
        ttsController.refreshView();
    }

    private TtsController.TtsCallback playerCallback = new TtsController.TtsCallback() {
        @Override
        public BookInformation getBookInformation() {
            return bookInfo;
        }
        @Override
        public void onReadingStopped() {
            TextViewerActivity.this.onReadAloudExit();
        }

        @Override
        public void onPlayerOpened() {
            // 通知当前播放进度
            ttsController.setPlaying(true);
            TextViewerActivity.this.sendBroadcast(new Intent("action_notify_play_progress"));
        }

        @Override
        public void onSpeechAppLaunched() {
            audioFinished = true;
        }

        public void onEndPage() {
            openEndPage();
        }

        @Override
        public void onPlayerDismissed() {
            ttsController.closePanel();
        }

        @Override
        public void saveProgress(int paragraph, long offset, int index) {
            saveReadingProgress();
        }

        @Override
        public void onSpeechStopped() {
            ttsController.setPlaying(false);
            ttsController.reset();
            autoPlayType = 0;
            autoPlay = false;

            if (!ChapterMenu.isPlaying()) {
                ChapterMenu.getInstance().setPlayState(PlayState.CLOSE);
            }
            // Special pages other than insert pages hide the bar and show a toast; insert pages
            // fall through like normal text pages.
            if (textDraw.getCurrentShowingPageBitmap() instanceof SpecialPageBitmap &&
                    !(textDraw.getCurrentShowingPageBitmap() instanceof ReadablePageBitmap)) {
                ReadAloudBar.getInstance().hide();
                ToastUtil.show(R.string.tts_page_unavailable);
            } else {
                // With auto-play-next on, the panel closes; otherwise the auto-play setting is
                // reset and the panel is shown again.
                if (ReaderSettings.isAutoPlayNext()) {
                    ttsController.closePanel();
                } else {
                    ReaderSettings.resetAutoPlay();
                    ttsController.showPanel();
                    ReadAloudBar.getInstance().hide();
                }
            }
        }

        @Override
        public void onStateChanged(int id) {

        }

        @Override
        public TextSource getCurrentPage() {
            return bookView;
        }

        @Override
        public void onSeek(int id, long offset, int length) {
            jumpToPosition(id, offset, length);
        }
    };

    Runnable progressChecker = new Runnable() {
        @Override
        public void run() {
            // Without the book in shelf data the check stops and is not rescheduled.
            if (!FavoriteHelper.hasBook(getBookId())) return;
            PageView currentPage = null;
            int progress = -1;
            if (textDraw != null) {
                currentPage = textDraw.getCurrentShowingPageBitmap();
                // Falls back to chapterIndex when no page is showing; stays -1 when there is no
                // textDraw.
                progress = currentPage != null ? currentPage.getChapterIndex() : chapterIndex;
            }

            boolean disabled = isInBookIdList(progress);
            if (isEnable()
                    && !disabled
                    && !(currentPage instanceof ReadablePageBitmap)) {
                loadBottomAd();
            } else {
                // Removing first keeps only one pending check; it retries every 30 seconds until
                // the ad can load, after which nothing here reschedules it.
                handler.removeCallbacks(this);
                handler.postDelayed(this, TimeUnit.SECONDS.toMillis(30));
            }
        }
    };
    OnlineTextSource.OnPageUpdateListener mPageListener = new OnlineTextSource.OnPageUpdateListener() {
        @Override
        public void onUpdate(String id) {
            if (TextViewerActivity.this.textDraw != null) {
                TextViewerActivity.this.textDraw.redraw();
            }
        }
    };
    OnlineTextSource.OnBookUpdateListener mBookListener = new OnlineTextSource.OnBookUpdateListener() {
        @Override
        public void onUpdate(String id) {
            if (TextViewerActivity.this.textDraw != null) {
                TextViewerActivity.this.textDraw.redraw();
            }
        }
    };

    ChapterEndInfo.OnActionListener noteActionListener = new ChapterEndInfo.OnActionListener() {

        @Override
        public void onLikeClick(final ChapterEndInfo param) {
            if (!UserSession.isLoggedIn()) {
                LoginActivity.startUpdatingUserInfo(TextViewerActivity.this, false);
                return;
            }

            if (!NetworkUtils.isConnected()) {
                ToastUtil.show(R.string.push_setting_update_failed);
                return;
            }

            // The like state and count change locally before the request: liked with 12 likes
            // becomes unliked with 11, and unliked with 12 becomes liked with 13.
            final boolean up = param.isLiked();
            param.setLiked(!up);
            param.setLikeCount(param.getLikeCount() + (up ? -1: 1));

            if (textDraw != null) {
                textDraw.redraw();
            }

            String requestURL = ApiUrls.getLikeUrl(param.getBookId(), param.getChapterId());
            dataLoader.pull(NetRequest.RequestType.ACT, 0, requestURL, ResultMessage.class, null, null,
                    new PullCallback<ResultMessage>() {

                        @Override
                        public void onPulled(int reqType, ResultMessage result, NetRequest.ResponseInfo out) {
                            result.getCode();
                        }

                        @Override
                        public void onError(int requestCount, int errorCode, NetRequest.ResponseInfo out) {
                        }
                    }, true, true);

            // up holds the state before the toggle, so a new like reports clickFollow.
            final String text = !up ? "clickFollow" : "clickCancel";
            Map<String, Object> map = new HashMap<>();

            map.put("book_id", param.getBookId());/*书籍id*/
            map.put("chapter_id", param.getChapterId());/*章节id*/

            StatHelper.onEvent(TextViewerActivity.this, text, "endOfChapterPage", "button", map);
        }

        @Override
        public void onCommentClick(final PageView pageView, final ChapterEndInfo param) {
            // Type 0 opens the input at once; other types show a popup whose reload also opens the
            // input.
            if (param.getType() == 0) {
                openCommentInput(pageView);
            } else {
                String chapterName = "";
                ZoneChapter zoneChapter = FavoriteHelper.findChapter(getBookId(), param.getChapterId());
                if (zoneChapter != null) {
                    chapterName = zoneChapter.getChapterName();
                }

                actionPopupMenu = new CommentPopupMenu2(TextViewerActivity.this,
                        !ReaderSettings.isDayMode(), getBookId(), param.getChapterId(), chapterName, new CommentPopupMenu2.ReloadListener() {
                    @Override
                    public void onWriteComment() {
                        openCommentInput(pageView);
                    }
                });
                actionPopupMenu.show();
            }
        }
    };

    Note.OnNoteClickListener noteDrawListener = new Note.OnNoteClickListener() {

        @Override
        public void onNoteClick(final Note note, final com.baidu.pandareader.engine.data.chapter.ChapterInfo info) {
            if (note == null || info == null) {
                return;
            }

            int bottomMargin = Utils.dipToPx(TextViewerActivity.this, 40F);

            int currentY = bottomMargin;

            int dy = Utils.dipToPx(TextViewerActivity.this, 80F);

            int baseMargin = Utils.dipToPx(TextViewerActivity.this, 20F);

            // 0: 弹窗在上方, 1: 弹窗在下方
            int side = 0;

            int mode = ReaderSettings.getPageTurnMode();
            // Placement is computed only for page-turn mode 0; other modes keep side 0 and the
            // 40dp offset.
            if (mode == 0) {
                final float y = info.getTop();
                // Example: screenHeight 1920 and a note top at 800 give side 0. While screenHeight
                // is still -1 the half is 0, so any note with a non-negative top gets side 1.
                side = y < screenHeight / 2 ? 0 : 1;
                int statusHeight = 0;

                BaseActivity baseActivity = ActivityStack.getInstance().getTopActivity();

                if (baseActivity != null) {
                    statusHeight = ScreenUtil.isFullScreen() ? Utils.getStatusBarHeight(baseActivity): 0;
                }

                if (side == 0) {
                    // Example at density 3: margin 120px, base 60px, note top 300, status bar 72
                    // give max(120, 288) = 288.
                    currentY = (int) Math.max(currentY, y + baseMargin - statusHeight);
                } else {
                    // Distance from the note's top to the bottom of the draw area plus margins and
                    // the view's height, never less than 80dp; startOffsetIndex still at -1
                    // subtracts one pixel.
                    currentY = (int) Math.max(dy, (textDraw != null ? textDraw.getHeight() : screenHeight)
                            - y + baseMargin + startOffsetIndex + findViewById(R.id.chapter_ad_bottom).getHeight());
                }
            }

            if (textDraw != null) {
                // Probes one pixel below the note's bottom edge.
                currentNoteDrawInfo = textDraw.findNoteDrawInfo(info.getLeft(), info.getBottom() + 1f);
                Logger.debug("xxxxxx", "currentNoteDrawInfo " + currentNoteDrawInfo);
            }

            contextPopupMenu = new CommentPopupMenu(TextViewerActivity.this,
                    !ReaderSettings.isDayMode(), new CommentPopupMenu.ChapterSelectListener() {
                @Override
                public void onChapterSelected(final com.baidu.pandareader.engine.data.chapter.ChapterInfo chapterInfo, final int selection) {
                    // The digest is taken from the trimmed selected text.
                    NoteShareActivity.start(TextViewerActivity.this, chapterInfo.text.toString(),
                            "", getOrientation(), REQUEST_CODE_NOTE_DETAIL,
                            getBookId(), note.getChapterId(), selection, chapterInfo.getStartPosition(),
                            chapterInfo.getEndPosition(),
                            Utils.digest(chapterInfo.text.toString().trim()), getBookTitle());
                }

            }, getBookId(), note.getChapterId(), String.valueOf(note.getNoteId()), info, side, currentY);
            contextPopupMenu.show();
        }

    };

    AlertDialogBuilder loadingDialog;

    public boolean dataReady;
    private boolean hasOpenChapter = false;

    private BookDownloadDialog bookDownloadDialog = new BookDownloadDialog();

    private ReadingTimeTracker syncTimer;

    private RemedyRewardWindow adState;
    private boolean bottomAdShown;

    NoteAd.NoteAdListener mNoteAdListener = new NoteAd.NoteAdListener() {

        @Override
        public void onNoteAdClick(PageView pageView, NoteAd noteAd) {

            // Logged-out users are sent to login and nothing else runs, including the click
            // statistics below.
            if (!AccountManager.isLoggedIn()) {
                LoginActivity.start(TextViewerActivity.this);
                return;
            }

            AdConfBean adConf = noteAd.getAdConf();

            // Type 1 plays a video ad and type 2 opens the URL. Any other type performs no action,
            // but the statistics below are still sent for any non-null config.
            if (adConf != null && adConf.getType() == 1) {
                VideoAdConfBean videoAdConf = new VideoAdConfBean();
                videoAdConf.setAd_source(adConf.getAd_source());
                videoAdConf.setServal(adConf.getSer_val());
                videoAdConf.setTime(adConf.getTime());
                videoAdConf.setVideo_type(adConf.getVideo_type());
                videoAdConf.setAd_position(adConf.getAd_position());
                videoAdConf.setRetryDesc(adConf.getRetry_desc());
                videoAdConf.setToastDesc(adConf.getToast_desc());
                videoAdConf.setKey(adConf.getMfd_key());
                // book_id and chapter_id travel with the video request so the result can be tied
                // to this chapter.
                Map extraData = new HashMap<>();
                extraData.put("book_id", noteAd.getBookId());
                extraData.put("chapter_id", noteAd.getChapterId());
                videoAdConf.setExtraData(extraData);
                videoAdConf.setPageModule("readBoxAd");
                videoAdConf.setAdFrom(1);
                videoAdConf.setAdMoban(adConf.getAd_moban());
                VideoAd videoAdView = VideoAdLoader.load(TextViewerActivity.this, videoAdConf,
                        null, new VideoAdPlayer.Callback() {


                            // Completion refetches chapter content info only for online books. It
                            // then clears hasChance, disables the ad and records the chapter as
                            // watched before redrawing, so the link is not offered again.
                            @Override
                            public void onComplete() {
                                if (bookView instanceof OnlineTextSource) {

                                    ContentInfoRequest chapterInfo = new ContentInfoRequest(TextViewerActivity.this);
                                    chapterInfo.setChapterId(noteAd.getChapterId());

                                    bookView.requestContentInfo(chapterInfo, true);
                                    Logger.log("xxxxxx", "111 重新取一下 章末文字链信息");
                                }
                                adConf.setHasChance(false);
                                noteAd.setAdAvailable(false);
                                TextLinkAdRecorder.getInstance().markWatched(noteAd.getBookId(), noteAd.getChapterId());
                                if (textDraw != null) {
                                    textDraw.redraw();
                                }

                            }

                            // Failure only refetches content info. The ad stays available, so the
                            // user can try again.
                            @Override
                            public void onFail() {
                                if (bookView instanceof OnlineTextSource) {
                                    ContentInfoRequest chapterInfo = new ContentInfoRequest(TextViewerActivity.this);
                                    chapterInfo.setChapterId(noteAd.getChapterId());
                                    bookView.requestContentInfo(chapterInfo, true);
                                }
                            }

                            // Same as completion, except hasChance is left untouched.
                            @Override
                            public void onSuccess() {
                                if (bookView instanceof OnlineTextSource) {
                                    ContentInfoRequest chapterInfo = new ContentInfoRequest(TextViewerActivity.this);
                                    chapterInfo.setChapterId(noteAd.getChapterId());
                                    bookView.requestContentInfo(chapterInfo, true);
                                    Logger.log("xxxxxx", "111 重新取一下 章末文字链信息");
                                }
                                noteAd.setAdAvailable(false);
                                TextLinkAdRecorder.getInstance().markWatched(noteAd.getBookId(), noteAd.getChapterId());
                                if (textDraw != null) {
                                    textDraw.redraw();
                                }
                            }
                        });
                // The loader may return null. Then no video plays, but the click statistics below
                // are still recorded.
                if (videoAdView != null) {
                    videoAdView.start(true);
                }
            } else if (adConf != null && adConf.getType() == 2) {

                ModuleRouter.openUrl(TextViewerActivity.this, adConf.getUrl());

            }

            if (adConf != null) {
                HashMap<String, Object> infoMap = new HashMap<>();
                infoMap.put("return_type", String.valueOf(adConf.getType()));
                if (adConf.getType() == 1) {
                    infoMap.put("ad_id", Utils.defaultIfNull(adConf.getAd_position(), ""));
                    infoMap.put("ad_type", Utils.defaultIfNull(adConf.getAd_source(), ""));
                    // video_type 1 is reported as 3; every other value, including 0, is reported
                    // as 4.
                    infoMap.put("ad_view_type",
                                String.valueOf(adConf.getVideo_type() == 1 ? 3 : 4));
                }
                infoMap.put("book_id", getBookId());
                infoMap.put("mfd_key", adConf.getMfd_key());
                StatHelper.onClickEvent(TextViewerActivity.this, "textLink",
                        "readerLastPage", "link", infoMap);

                StatHelper.onUrlEvent(TextViewerActivity.this, "767", "0", "url", "", "", adConf.getUrl());
            }

        }

        @Override
        public void onNoteAdShow(NoteAd noteAd) {
            // Show statistics build the same map as a click, but with no login check.
            AdConfBean adConf = noteAd.getAdConf();

            if (adConf != null) {
                HashMap<String, Object> infoMap = new HashMap<>();
                infoMap.put("return_type", String.valueOf(adConf.getType()));
                if (adConf.getType() == 1) {
                    infoMap.put("ad_id", Utils.defaultIfNull(adConf.getAd_position(), ""));
                    infoMap.put("ad_type", Utils.defaultIfNull(adConf.getAd_source(), ""));
                    infoMap.put("ad_view_type",
                            String.valueOf(adConf.getVideo_type() == 1 ? 3 : 4));
                }
                infoMap.put("book_id", getBookId());
                infoMap.put("mfd_key", adConf.getMfd_key());
                StatHelper.onShowEvent(TextViewerActivity.this, "readerLastPage", null,
                        infoMap);
            }
        }
    };

    /** The reward's can_open changed: the page shows the new state. */
    @Override
    public void onCanOpenChanged(int canOpenTime) {
        if (textDraw != null) {
            textDraw.redraw();
        }
    }

    NotePointer.NoteClickListener mNoteClickListener = new NotePointer.NoteClickListener() {

        @Override
        public void onNoteClick(PageView pageView, final NotePointer notePointer) {

            // When this check refuses, the tap is ignored and no reward dialog opens.
            if (!Utils.isActionAllowed(Integer.MAX_VALUE - 3, 500)) {
                return;
            }
            new RewardDialogHelper(TextViewerActivity.this, dataLoader,
                    new RewardDialogHelper.RewardCallback() {
                        @Override
                        public boolean isAvailable() {
                            // Reports unavailable whenever there is no auto-buy task.
                            return autoBuyTask != null ? autoBuyTask.isActive() : false;
                        }

                        @Override
                        public void onCanOpenChanged(int canOpen) {
                            // The new value is stored on the note's reward info before redrawing,
                            // so the redraw can reflect it.
                            notePointer.getRewardInfo().setCan_open(canOpen);
                            if (textDraw != null) {
                                textDraw.redraw();
                            }

                        }
                    }, getBookId()).fetchReward();

        }
    };

    LockPage.Listener mMenuListener = new LockPage.Listener() {
        Runnable hideTask = new Runnable() {
            @Override
            public void run() {
                isChapterLocked = false;
            }
        };

        @Override
        public void onCancel() {
            if (textDraw != null) {
                textDraw.cancelLock();
            }
        }

        @Override
        public void onLockChanged(boolean show) {
            // isChapterLocked is the inverse of show. The pending reset is removed first, so only
            // one is ever queued. Setting it true schedules a reset to false 3000 ms later, and a
            // later call with show true cancels that reset.
            isChapterLocked = !show;
            handler.removeCallbacks(hideTask);
            if (isChapterLocked) {
                handler.postDelayed(hideTask, 3000);
            }
        }

        @Override
        public void onConfirm() {
            if (textDraw != null) {
                textDraw.confirmLock();
            }
        }

    };


    BookshelfAdHelper.BookshelfListener mBookshelfListener = new BookshelfAdHelper.BookshelfListener() {
        @Override
        public void onBookshelfChanged() {
            // Continues only when an ad layout exists, the book is on the shelf, and the view with
            // this id is GONE.
            if (bottomAdManager != null) {
                if (!CacheLoader.isInShelf(getBookId())) {
                    return;
                }
            } else {
                return;
            }
            if (findViewById(R.id.chapter_ad_layout).getVisibility() != View.GONE) {
                return;
            }

            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Wait up to 10 seconds for the text panel to become ready
                    int time = 0;
                    // Polls every 30 ms until the panel exists and is idle, giving up at 10000 ms.
                    // time reaches 30 × 334 = 10020, so the longest wait is about 10.02 s. The UI
                    // step runs even after a timeout, so it must handle a null or busy panel.
                    while ((textDraw == null || textDraw.isBusy()) && time < 10000) {
                        SystemClock.sleep(30);
                        time += 30;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int curIndex = -1;
                            // Reads the field once, so every check below uses the same panel
                            // reference.
                            TextDraw txtDraw = textDraw;
                            if (txtDraw != null) {
                                PageView pageView = txtDraw.getCurrentShowingPageBitmap();
                                if (pageView != null) {
                                    curIndex = pageView.getChapterIndex();
                                }
                            }
                            // curIndex stays -1 when there is no panel or no page showing.
                            boolean hasAd = isInBookIdList(curIndex);
                            if (bottomAdManager != null && !hasAd && CacheLoader.isInShelf(getBookId())) {
                                // The bottom ad loads only on ordinary text pages, never on ad,
                                // buy or end pages, and only once while bottomAdShown is false.
                                if (txtDraw != null && !(txtDraw.getCurrentShowingPageBitmap() instanceof AdPage)
                                        && !(txtDraw.getCurrentShowingPageBitmap() instanceof PurchasePage)
                                        && !(txtDraw.getCurrentShowingPageBitmap() instanceof EndPage)) {
                                    if (!bottomAdShown) {
                                        loadBottomAd();
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }
    };

    /** The network tip: when shown without a network, the reader says so. */
    private void setNetworkTipVisible(boolean visible) {
        if (visible && !NetworkState.isConnected()) {
            ToastUtil.showShort(R.string.reader_no_network);
        }
    }

    NetworkChangeReceiver.NetworkListener mNetworkListener = new NetworkChangeReceiver.NetworkListener() {

        @Override
        public void onNetworkChanged(int lastNetType, int currentNetType) {

            TtsConfigBean config = TtsConfigLoader.readLocalConfig();
            if (config != null && config.getAuto_switch() == 1) {
                // Applies only when the local TTS config has auto_switch 1 and the network type
                // goes from 0 or 1 to -1. Playback in mode 1 then drops to mode 0.
                if (currentNetType == -1 && (lastNetType == 0 || lastNetType == 1)) {
                    if (ttsServiceConnection != null && ttsServiceConnection.isPlaying()) {
                        if (ttsServiceConnection.getPlayMode() == 1) {
                            ttsServiceConnection.setPlayMode(0);
                            if (ttsController != null) {
                                ttsController.refreshView();
                            }
                        }

                    }
                }
            }

            // && binds tighter than ||, so this reads as (online-ad rules plus bookshelf check) ||
            // (.txt-ad rules). The bookshelf check applies only to online books.
            if (isOnlineBook() && HomeConfig.isOnlineAdOn() && HomeConfig.getOnlineAdCount() > 0
                    && ReaderSettings.isOnlineAdEnabled() && CacheLoader.isInShelf(getBookId())
                    || isFileType(".txt") && HomeConfig.isTxtAdOn() && HomeConfig.getTxtAdCount() > 0
                    && ReaderSettings.isTxtAdEnabled()) {
                // The auto-buy task is shown only when the previous type was not -1 and the task
                // is not already visible. The network tip is shown in either case.
                if (lastNetType != -1) {
                    if (autoBuyTask != null && !autoBuyTask.isShowing()) {
                        autoBuyTask.show((RelativeLayout) findViewById(R.id.viewer_readerview));
                    }
                }
                setNetworkTipVisible(true);
            } else if (isOnlineBook()) {
                setNetworkTipVisible(false);
            }
        }

    };

    TtsConfigLoader.TtsConfigListener ttsConfigListener = new TtsConfigLoader.TtsConfigListener() {

        @Override
        public void onConfigLoaded(TtsConfigBean config) {
            if (ttsController != null) {
                ttsController.setConfig(config);
                ttsController.refreshView();
            }
        }
    };

    private BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // For package: URIs, the scheme-specific part is the package name.
                String dataString = intent.getData().getSchemeSpecificPart();
                if (dataString != null) {
                    // Copies the cache map, then scans its values in reverse iteration order. Only
                    // the first ad whose package name matches is notified, and the method returns
                    // at once, so at most one item gets onInstalled per install.
                    LinkedHashMap<Object, AdItem> map = new LinkedHashMap<>(AdCache.getInstance(0).getAll());
                    List<AdItem> adList = new ArrayList<>(map.values());
                    Collections.reverse(adList);
                    for (AdItem adModel : adList) {

                        Logger.log("xxxxx", "test111 receiver adModel " + adModel.hashCode());
                        if (dataString.equals(adModel.getPackageName())) {

                            ((AdDownloadHandler) adModel.adHandler).onInstalled(adModel);
                            return;
                        }
                    }
                }
                Logger.log("xxxxx", "test111 " + dataString + "安装成功");
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                String dataString = intent.getData().getSchemeSpecificPart();

                Logger.log("xxxxx", "test111 " + dataString + "替换成功");
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String dataString = intent.getData().getSchemeSpecificPart();      // 得到包名
                Logger.log("xxxxx", "test111 " + dataString + "卸载成功");
            }

        }
    };


    private final ReadHistoryDb bookDb = new ReadHistoryDb();

    private void loadBookState() {
        String primeval_url = getIntent().getStringExtra("key_primeval_url");
        if (!extras.getBoolean("ro", false)) {
            String fromPage = this.fromWhere;
            // Also true when fromPage is null. Only "chapteractivity" and "online" take the
            // preferences branch.
            if (fromPage == null || !fromPage.equals("chapteractivity") && !this.fromWhere.equals("online")) {
                // With a blank URL, nothing is read here, and chapterIndex, siteId and siteFlag
                // keep their current values.
                if (!Utils.isBlank(primeval_url)) {
                    Cursor cursor = null;
                    try {
                        bookDb.open();
                        cursor = bookDb.queryBook(getBookKey());
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            // Reads columns 9, 10 and 12 of the first matching row. An empty
                            // cursor leaves the fields unchanged.
                            chapterIndex = cursor.getInt(9);
                            siteId = cursor.getString(10);
                            siteFlag = cursor.getInt(12);
                        }
                    } finally {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        bookDb.close();
                    }
                }
            } else {
                chapterIndex = extras.getInt("chapterIndex");
                siteId = extras.getString("siteID");
                siteFlag = extras.getInt("siteFlag");
            }
        } else {
            chapterIndex = extras.getInt("chapterIndex");
            siteId = extras.getString("siteID");
            siteFlag = extras.getInt("siteFlag");
        }

        // isTtsPlaying starts true and is cleared below, so the page event fires only on the first
        // call. An empty book id is reported as "reader_local".
        if (isTtsPlaying) {
            if (!TextUtils.isEmpty(bookInfo.getBookId())) {
                Analytics.onPageEvent(this, PageStatistics.getPageName(bookInfo.getBookId()));
            } else {
                Analytics.onPageEvent(this, "reader_local");
            }
        }
        isTtsPlaying = false;

    }

    private void showSettingsMenu() {
        if (isSearchMode()) {
            return;
        }
        ensureReaderMenu();
        boolean isOpen = isAnyPanelVisible();
        // Proceeds only when not loading and when (no text panel, or its page ready) differs from
        // isOpen.
        if (!isLoading && (textDraw == null || textDraw.isContentReady()) != isOpen) {

            if (popupMenu.isShowing()) {
                return;
            }

            if (!Utils.isClickAllowed(300)) {
                return;
            }
            popupMenu.resetSeekTags();

            // Book actions are hidden only when there is no book id and no panel is open.
            if (TextUtils.isEmpty(getBookId()) && !isOpen) {
                popupMenu.showNoBookState();
            } else {
                popupMenu.showBrightnessPanel(isOnlineBook());
                popupMenu.setBookId(getBookId());
                popupMenu.setThemeType(getThemeType());
                popupMenu.setNightMode(isNightMode());
            }
            popupMenu.setSeekEnabled(!isOpen);
            popupMenu.show();
            ReaderMenuState.onMenuShown();
            refreshPopupMenuChapter();

            // These calls run after show and after the setNightMode above, so the later value is
            // the one that stays. EPUB takes its bookmark state from the current page; other
            // formats use isSaveReadRecord.
            if (isFileType(".epub")) {
                popupMenu.setNightMode(true);
                popupMenu.setBookmarked(isCurrentPageBookmarked());
            } else {
                popupMenu.setNightMode(false);
                popupMenu.setBookmarked(isSaveReadRecord());
            }
            Analytics.onPageEvent(this, "reader_outgoingMenu");
            StatHelper.onOpenEvent(this, "openSetting", null);

        }
    }

    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // Matches only package: data URIs for the three actions handled by mPackageReceiver.
        registerReceiver(mPackageReceiver, filter);
    }

    private void showErrorView() {
        // Pending handler messages with what 4 are dropped before the error view is shown.
        handler.removeMessages(4);
        ensureLoadingView();
        overlayView.findViewById(R.id.loading_toolbar).setVisibility(View.VISIBLE);
        applyOverlayTextColor();
        // Books marked off-shelf replace both texts with their own strings.
        if (GeneralChapterLoaderCompat.isBookShelfOff(getBookId())) {
            TextView titleView = overlayView.findViewById(R.id.no_data_title);
            TextView subtitleView = overlayView.findViewById(R.id.no_data_subtitle);
            titleView.setText(R.string.book_off_shelf_title);
            subtitleView.setText(R.string.book_off_shelf_hint);
        }
    }

    private void ensureReaderMenu() {
        if (popupMenu == null) {
            // Built once. Bookmarks are loaded only at that point.
            popupMenu = new ReaderMenuPopup(this, true, readerMenuActions, entryAction);
            // Pairs with ReaderMenuState.onMenuShown in showSettingsMenu.
            popupMenu.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ReaderMenuState.onMenuDismissed();
                }
            });
            popupMenu.setBookmarks(BookmarkStore.load(getBookId(), false));
        }
    }

    private void stopSyncTimer() {
        // syncTimer must be non-null here.
        syncTimer.stop();
    }

    private void refreshPage() {
        // textDraw must be non-null here, unlike most callers, which check first.
        textDraw.invalidate();
    }

    private void saveReadingProgressUnlessFinishing() {
        // Progress is not saved while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        saveReadingProgress();
    }

    private boolean isOverlayVisible() {
        return overlayView != null && overlayView.getVisibility() == View.VISIBLE;
    }

    private void resetDrawState() {
        if (textDraw != null) {
            textDraw.clearSelection();
            textDraw.resetLayout();
        }
    }

    private boolean isFooterVisible() {
        return overlayView != null && overlayView.findViewById(R.id.loading_footer).getVisibility() == View.VISIBLE;
    }

    private void showDetailDialog() {
        // Built once, using the book id current at that time.
        if (noteContentPopup == null) noteContentPopup = new NoteDetailPopup(this, noteActionCallback);
        noteContentPopup.showAtLocation(textDraw, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    public static boolean hasPendingReload;
    public boolean ttsPlaying;
    private boolean isAutoPageTurn = false;
    private float readPercent;
    private boolean isReadReported = false;
    private boolean isGuideShown = false;
    boolean isWaitingRefresh = false;
    OnlineTextSource.OnChapterLoadListener chapterLoadListener = new OnlineTextSource.OnChapterLoadListener() {
        @Override
        public void onLoaded(String chapterId) {
            if (TextViewerActivity.this.textDraw != null) {
                // The page cache is cleared before the refresh, so the newly loaded chapter is
                // drawn instead of cached pages.
                TextViewerActivity.this.textDraw.clearPageCache();
                TextViewerActivity.this.textDraw.refreshView();
            }
        }
    };
    TtsConfigLoader.TtsConfigListener ttsConfigCallback = new TtsConfigLoader.TtsConfigListener() {
        @Override
        public void onConfigLoaded(TtsConfigBean bean) {
            // The config is ignored when no TTS helper exists; it is stored before it is applied.
            if (TextViewerActivity.this.ttsController != null) {
                TextViewerActivity.this.ttsController.setConfig(bean);
                TextViewerActivity.this.ttsController.refreshView();
            }
        }
    };

    /**
     * Returns true only when the bookmark query for the current first and last lines returns at
     * least one row. A missing draw or missing line info, an end location of -5, or any exception
     * returns false.
     */
    private boolean isSaveReadRecord() {
        if (this.textDraw == null) {
            return false;
        }
        LineHeadInfo firstLineInfo = this.textDraw.getFirstLineHeadInfo();
        LineHeadInfo lastLineInfo = this.textDraw.getSecondLineHeadInfo();
        if (firstLineInfo == null || lastLineInfo == null) {
            return false;
        }
        // For .rar books the line info gets the activity's chapter name before it goes into the
        // query.
        if (hasExtension(".rar")) {
            firstLineInfo.chapterName = this.chapterName;
        }
        long startPosition = firstLineInfo.location;
        int chapterIndex = firstLineInfo.index;
        // Offsets are narrowed to int for the query.
        int startPage = firstLineInfo.index;
        long endPosition = lastLineInfo.location;
        int endPage = lastLineInfo.index;
        int charSize = lastLineInfo.index;
        if (endPosition == -5) {
            return false;
        }
        BookMarkDao bookMarkDao = new BookMarkDao();
        bookMarkDao.open();
        Cursor cs = null;
        try {
            cs = bookMarkDao.queryBookMark(this.filePath, getBookId(), getIntent().getStringExtra("key_primeval_url"), firstLineInfo.chapterIndex, firstLineInfo.chapterName, startPosition, chapterIndex, endPosition, charSize, startPage, endPage);
            if (cs != null && cs.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            Logger.printStack();
        } finally {
            // The cursor is closed before the DAO, on both success and failure.
            bookMarkDao.closeCursor(cs);
            bookMarkDao.close();
        }
        return false;
    }

    /** A search hit was picked: the page holding it is shown. */
    private void onPageEvent(SearchResult result, int keyPos) {
        if (textDraw != null && result != null) {
            textDraw.setOffset(result.getLocation(), result.getIndex(), false, true);
        }
    }

    private void showContextMenu() {
        if (this.textDraw != null) {
            if (this.searchMenu == null) {
                this.searchMenu = new SearchPopupMenu(this, this.bookInfo, new SearchPopupMenu.SearchListener() {
                    @Override
                    public void onResultSelected(SearchResult result, int keyPos) {
                        TextViewerActivity.this.onPageEvent(result, keyPos);
                    }

                    @Override
                    public void onSearchClosed() {
                        TextViewerActivity.this.releaseDraw();
                    }
                });
                this.searchMenu.setTouchDelegate(this);
            }
            this.searchMenu.show();
        }
    }

    private boolean isCurrentPageBookmarked() {
        if (this.textDraw == null) {
            return false;
        }
        List<BookMarkData> bookMarkDatas = BaseBookMarkFragment.queryBookMarks(getBookKey(), null, null);
        if (bookMarkDatas == null) {
            return false;
        }
        PageView view = this.textDraw.getCurrentShowingPageBitmap();
        if (view == null) {
            return false;
        }
        int chapterId = getCurrentChapterId();
        for (BookMarkData mark : bookMarkDatas) {
            // A bookmark matches when it has the current chapter id and its location lies inside
            // the visible page, with both ends included.
            if (!(mark == null || mark.getChapterId() != chapterId || mark.getLocation() < view.getStartLocation() || mark.getLocation() > view.getEndLocation())) {
                return true;
            }
        }
        return false;
    }

    private void showMenu() {
        showSettingMenu(true);
    }

    /** The reader menu closed (its back button or the back key): drawing goes on. */
    private void handleMenuDismiss() {
        if (textDraw != null) {
            textDraw.resumeFromMenu();
        }
    }

    /** A purchase changed what the open menu offers (download, read aloud). */
    private void updateMenuState() {
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.updateDownloadView(null);
        }
    }

    /** The open menu shows the current chapter and day/night state again. */
    private void refreshMenuData() {
        popupMenu.refreshNightIcon();
        refreshPopupMenuChapter();
    }

    /** The in-book search menu is on screen. */
    private boolean isSearchMode() {
        return searchMenu != null && searchMenu.isShowing();
    }

    /** The search key opens the in-book search, as the menu's search entry does. */
    private void showSearch() {
        showContextMenu();
    }

    /** Pages scroll instead of turning (the page-turn mode). */
    private boolean isScrollMode() {
        return textDraw != null && textDraw.isScrollMode();
    }

    /** Turns one page forward or back, as the menu's chapter buttons do. */
    private void turnPage(boolean forward, int source) {
        if (forward) {
            turnToNextPage(false, false, source, false);
        } else {
            turnToPreviousPage(false, source, false, false);
        }
    }

    /** The chapter's failure (retry) part was on screen when the reader left: loading is tried again. */
    private void continuePayment() {
        reloadChapter();
    }

    /** A purchase flow ended (bought, or nothing to buy): its dialog goes and the page draws again. */
    private void onBuyFinished() {
        if (buyPayment != null) {
            buyPayment.dismiss();
        }
        refreshReaderView();
    }

    /** Opens the book's chapter (same as openChapterAt). */
    private void jumpToChapter(int chapterIndex, boolean isNeedReminder, int gotoParagraph, int goToHead) {
        openChapterAt(chapterIndex, isNeedReminder, gotoParagraph, goToHead);
    }

    /** Opens the EPUB's chapter (same as openChapterAt). */
    private void jumpToEpubPosition(int chapterIndex, boolean isNeedReminder, int gotoParagraph, int goToHead) {
        openChapterAt(chapterIndex, isNeedReminder, gotoParagraph, goToHead);
    }

    /** Opens the CHM's chapter at a progress (same as openChapterWithProgress). */
    private void openChmChapter(int chapterIndex, boolean isNeedReminder, int gotoParagraph, int goToHead,
            boolean openShortcut, float chapterProgress) {
        openChapterWithProgress(chapterIndex, isNeedReminder, gotoParagraph, goToHead, openShortcut, chapterProgress);
    }

    /** The reader's orientation setting (0 portrait, 1 landscape). */
    private int getScreenOrientationSetting() {
        return getOrientation();
    }

    private boolean isCurrentPageMarked() {
        return isCurrentPageBookmarked();
    }

    /** The full-screen/immersive setting changed: the status bar follows it. */
    private void refreshScreenMode() {
        setFullScreenStatusBar();
    }

    /** The book is a VIP book (the catalogue's VIP flag). */
    private boolean isVipBook() {
        return FavoriteManager.isVip(getBookId());
    }

    /** The page changed or was bought: the page view draws again. */
    private void refreshReaderView() {
        if (textDraw != null) {
            textDraw.refresh();
        }
    }

    /** The page layout changed (format, orientation): the pages are laid out again. */
    private void refreshPageLayout() {
        if (textDraw != null) {
            textDraw.refreshLayout();
        }
    }

    /** A chapter failed to load: the overlay shows the failure with its retry button. */
    private void showRetryView() {
        ensureLoadingView();
        overlayView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
        overlayView.findViewById(R.id.loading_footer).setVisibility(View.VISIBLE);
    }

    /** The catalogue's name of the book's chapter at the index (as the reader looks chapters up), or null. */
    private String queryChapterPath(String bookKey, int chapterIndex) {
        ZoneChapter chapter = FavoriteHelper.findChapter(bookKey, String.valueOf(chapterIndex));
        return chapter != null ? chapter.getChapterName() : null;
    }

    private boolean isCurrentChapterPaid() {
        if (this.bookView == null) {
            return false;
        }
        ZoneChapter chapter = this.bookView.getCurrentChapter();
        // Charge type 0 counts as unpaid; any other value counts as paid.
        if (chapter == null || chapter.getChargeType() == 0) {
            return false;
        }
        return true;
    }

    private void showSettingPopup() {
        // The menu is built once; its listeners, panel manager and starting brightness are set
        // only at that first build.
        if (this.settingPopup == null) {
            this.settingPopup = new BrightnessMenu(this);
            this.settingPopup.setListener(this.readSettingListener);
            this.settingPopup.setOnDismissListener(dialog -> {
                if (this.brightnessPopup != null) {
                    this.brightnessPopup.refreshThemeColors();
                }
            });
            this.settingPopup.setNavigator(TextPanelManager.getInstance());
            this.settingPopup.setBrightness(getBrightnessLevel());
        }
        this.settingPopup.show();
    }

    private boolean isPictureOnlyPage() {
        // Returns true whenever a panel is visible or there is no draw, so callers treat those
        // cases like a picture page.
        if (!isAnyPanelVisible() && this.textDraw != null) {
            return this.textDraw.getCurrentShowingPageBitmap() instanceof PicturePageBitmap;
        }
        return true;
    }

    private void stopSmartSplit() {
        if (this.isAutoPageTurn) {
            try {
                // A failure to stop the service is only logged, so the split cache is still saved.
                getApplicationContext().stopService(new Intent(getApplicationContext(), SmartSplitChapter.class));
            } catch (Exception e) {
                Logger.error(e);
            }
            saveSmartSplitCache();
        }
    }

    private ChmCatalog chmReader;

    /** The open CHM book's contents, read once. */
    private ChmCatalog chmCatalog() {
        if (chmReader == null) {
            chmReader = ChmCatalogFactory.createCatalog(ChmParser.open(filePath));
        }
        return chmReader;
    }

    private boolean isReadingAloud() {
        return this.ttsPlaying || this.ttsServiceConnection.isPlaying();
    }

    /**
     * Opens chapter identification for the current file, with its encoding detected from the same
     * path that is sent. Results come back under REQUEST_CODE_PICK_CHAPTER.
     */
    private void startChapterIdentify() {
        String path;
        if (isRealPathNeeded(R.array.file_types_html)) {
            path = this.textDraw.getRealPath();
        } else {
            path = this.filePath;
        }
        Intent intent = new Intent(this, ChapterIdentify.class);
        Bundle bundle = new Bundle();
        bundle.putString("absolutePath", path);
        if (this.chapterName != null) {
            bundle.putString("chapterName", this.chapterName);
        }
        bundle.putInt("code", EncodingDetector.detect(path));
        intent.putExtras(bundle);
        String bookId = getBookId();
        intent.putExtra("filepath", this.filePath);
        intent.putExtra("markBookId", bookId);
        intent.putExtra("chapterIndex", this.chapterIndex);
        intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
        intent.putExtra("chapterName", this.chapterName);
        LineHeadInfo lh = this.textDraw.getFirstLineHeadInfo();
        // Location, percent and index are added only when first-line info exists.
        if (lh != null) {
            intent.putExtra("read_location", lh.location);
            intent.putExtra("percent", lh.percent);
            intent.putExtra("_index", lh.index);
        }
        intent.putExtra("from_where", "from_reader");
        startActivityForResult(intent, REQUEST_CODE_PICK_CHAPTER);
    }

    private boolean isDrawReady() {
        return this.textDraw != null && !this.textDraw.isLoading();
    }

    private void addBookToDesktop() {
        String cid = getBookId();
        // An empty book id is reported as "-1".
        if (TextUtils.isEmpty(cid)) {
            cid = "-1";
        }
        Map<String, Object> param = new HashMap<>();
        param.put("book_id", cid);
        StatHelper.onEvent(this, "addBook2Desktop", "readBox", "button", param);
    }

    /** The book is free for a time to everyone (a stored free period of type 0 not yet over). */
    private boolean isLimitedFree(String bookId) {
        FreeInfo info = FreeInfoDao.query(bookId, getAccountUserId());
        return info != null && info.getType() == 0 && Utils.parseTime(info.getTime()) > System.currentTimeMillis();
    }

    /** The path names a .txt file. */
    private boolean isTxtFileSupported(String path) {
        return path != null && path.toLowerCase(Locale.getDefault()).endsWith(".txt");
    }

    private boolean isPaidPageVisible() {
        // True only for a pay page that allows a remedy while the reward window is enabled on an
        // online book.
        if (this.textDraw != null && (this.textDraw.getCurrentShowingPageBitmap() instanceof PurchasePage) && ((PurchasePage) this.textDraw.getCurrentShowingPageBitmap()).canShowRemedy() && this.adState != null && this.adState.isEnabled() && isOnlineBook()) {
            return true;
        }
        return false;
    }

    private void reportAddBookShelf() {
        Map<String, Object> param = new HashMap<>();
        param.put("click_menu", "addBookShelf");
        StatHelper.onEvent(this, "readSetting", "readBox", "button", param);
    }

    private boolean isAnyPopupShowing() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            return true;
        }
        if (this.noteActionPopup != null && this.noteActionPopup.isShowing()) {
            return true;
        }
        // True when any of the three popups is showing; popups that were never built count as
        // hidden.
        if (this.noteMenuPopup == null || !this.noteMenuPopup.isShowing()) {
            return false;
        }
        return true;
    }

    /**
     * Sends one read statistics event for the current position. Local books (empty book id) report
     * only progress. Online and epub books also report price, pay type, ad type and balance. An
     * online book whose current chapter is null, and any other source, report with no chapter id
     * or price. Nothing is sent when there is no notice callback.
     */
    private void reportPayInfo() {
        String cid = getBookId();
        String bid = getBookName();
        String textName = normalizeBookName();
        UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
        boolean isVip;
        if (userInfo != null) {
            isVip = userInfo.isVip();
        } else {
            isVip = false;
        }
        if (TextUtils.isEmpty(cid)) {
            // local book: only the reading progress is reported
            this.readPercent = getReadProgress() * 1.0F / 100.0F;
            String isNightModel = ReaderSettings.isNightMode() ? "1" : "0";
            StatHelper.onReadEvent(this, "-1", bid, "-1", textName, 0.0F, this.readPercent, "local", null, null, getOrientationName(), -1, isVip, takePendingText(), "", false, isNightModel);
            // The key is cleared after each read report, so it is sent at most once.
            EMPTY_SEARCH_KEY = "";
            return;
        }
        TextSource callback = this.bookView;
        if (callback == null) {
            return;
        }
        ZoneChapter chapter = callback.getCurrentChapter();
        int pageCount = this.bookView.getPageCount();
        int currentPage = this.bookView.getPageIndex();
        String payType = "free";
        String insufficient = null;
        boolean isLastChapter = true;
        String adType;
        String chapterId;
        int price;
        if (this.bookView instanceof OnlineTextSource && chapter != null) {
            int chapterCount = FavoriteManager.getChapterCount(chapter.getBookId());
            // Chapter indexes start at 0, so with 10 chapters only index 9 is the last (9 + 1 ==
            // 10). An unknown count (0 or less) is never treated as the last chapter.
            if (chapterCount <= 0 || chapter.getChapterIndex() + 1 < chapterCount) {
                isLastChapter = false;
            }
            textName = chapter.getChapterName();
            chapterId = chapter.getChapterId();
            price = chapter.getPrice();
            // A zero price falls back to the price text; text that is not a number leaves the
            // price at 0.
            if (price == 0) {
                try {
                    price = Integer.valueOf(chapter.getPriceText());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // The checks run in this order, so a book that is VIP free is never reported as
            // limited free, ad free or paid, even when its chapter has a price.
            if (FavoriteManager.isVipFree(getBookId())) {
                payType = "vip free";
                adType = null;
            } else if (isLimitedFree(cid)) {
                payType = "limited free";
                adType = null;
            } else if (FavoriteManager.isAdFree(getBookId())) {
                BookChapterCatalogBean params = FavoriteManager.getCatalog(getBookId());
                if (params != null) {
                    adType = params.getAd_type();
                    // Ad types "1", "2" and "3" are renamed for the report; any other non-zero
                    // value is sent unchanged, and an empty value or "0" sends none.
                    if (!TextUtils.isEmpty(adType) && !"0".equals(adType)) {
                        if ("1".equals(adType)) {
                            adType = "adUser";
                        } else if ("2".equals(adType)) {
                            adType = "getAdBook";
                        } else if ("3".equals(adType)) {
                            adType = "adBook";
                        }
                    } else {
                        adType = null;
                    }
                } else {
                    adType = null;
                }
                payType = "ad free";
            } else if (price > 0 || chapter.getChargeType() > 0) {
                try {
                    // Charge type 2 is always reported as ordered, without looking at purchase
                    // records.
                    if (chapter.getChargeType() == 2) {
                        payType = "money ordered";
                    } else if (FavoriteChapterStore.hasRecord(cid)) {
                        payType = !BookBuyService.getBoughtChapterIds(cid, false).contains(chapter.getChapterId()) ? "no ordered" : "money ordered";
                    } else {
                        payType = "no ordered";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    payType = "no ordered";
                }
                adType = null;
            } else {
                adType = null;
            }
        } else {
            EpubBook navigator;
            if (this.bookView instanceof EpubTextSource && (navigator = this.epubBook) != null) {
                EpubBook book = navigator.getBook();
                if (book != null && book.getChapters() != null && this.chapterIndex + 1 >= book.getChapters().size()) {
                    isLastChapter = true;
                } else {
                    isLastChapter = false;
                }
                BookPriceBean epubInfo = ((EpubTextSource) this.bookView).getPriceInfo();
                if (epubInfo != null) {
                    price = epubInfo.getDiscountPrice();
                } else {
                    price = 0;
                }
                // For epub sources the page index stands in as the chapter id.
                chapterId = String.valueOf(this.bookView.getPageIndex());
                ContentInfo contentInfo = this.bookView.getContentInfo(true);
                EpubBuyInfoBean epubBuyInfoBean = CacheLoader.getEpubBuyInfo(cid);
                // Status 4 or 5 takes precedence over the bought flag of the content.
                if (epubBuyInfoBean != null && (epubBuyInfoBean.getStatus() == 5 || epubBuyInfoBean.getStatus() == 4)) {
                    payType = "vip free";
                    adType = null;
                } else if (contentInfo != null && !contentInfo.isBought()) {
                    adType = null;
                    payType = "no ordered";
                } else {
                    EpubBook bookData = this.epubBook.getBook();
                    EpubChapter epubChapter = this.epubBook.getChapter(this.chapterIndex);
                    payType = "free";
                    if (bookData != null && epubChapter != null) {
                        if (epubInfo != null) {
                            bookData.setFreeChapter(epubInfo.getFreechapter());
                        }
                        List<EpubBook.FreeChapter> marks = bookData.getFreeChapters();
                        if (marks != null) {
                            // a chapter not among the free chapters counts as paid
                            boolean isFree = false;
                            Iterator<EpubBook.FreeChapter> it = marks.iterator();
                            while (it.hasNext()) {
                                EpubBook.FreeChapter mark = it.next();
                                String markId = mark.chapterId;
                                if ((markId != null && markId.equals(epubChapter.getId())) || mark.contains(epubChapter.getIndex())) {
                                    isFree = true;
                                    break;
                                }
                            }
                            if (!isFree) {
                                payType = "money ordered";
                            }
                        }
                    }
                    adType = null;
                }
            } else {
                payType = "free";
                adType = null;
                chapterId = null;
                price = 0;
                isLastChapter = false;
            }
        }
        if (TextUtils.equals("no ordered", payType)) {
            int coins;
            if (userInfo != null) {
                int userPandaCoin = userInfo.getUserPandaCoin();
                coins = (int) userInfo.getUserPandaGiftCoin() + userPandaCoin;
            } else {
                coins = 0;
            }
            // Panda coins plus gift coins (the gift part truncated to int) are compared with the
            // chapter price, for example 30 + 20 = 50 against 60 gives "insufficient". An equal
            // balance counts as "adequate".
            insufficient = coins < price ? "insufficient" : "adequate";
        }
        float charge = price;
        // Guards against a zero page count; otherwise it is the page position, for example page 3
        // of 12 gives 0.25.
        float percent = pageCount == 0 ? 0.0F : currentPage * 1.0F / pageCount;
        String orientation = getOrientationName();
        String pendingText = takePendingText();
        String sourceTag = AdUrlBuilder.build(cid);
        StatHelper.onReadEvent(this, cid, bid, chapterId, textName, charge, percent, payType, adType, insufficient, orientation, -1, isVip, pendingText, sourceTag, isLastChapter, "");
        EMPTY_SEARCH_KEY = "";
        // The background task needs effectively final copies because payType and insufficient are
        // reassigned above.
        final String finalPayType = payType;
        final String finalInsufficient = insufficient;
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The field is copied into a local variable so that the loop keeps polling the
                // same draw object even if the field changes.
                TextDraw draw = TextViewerActivity.this.textDraw;
                if (draw != null) {
                    int sleepTime = 0;
                    PageView view;
                    // wait up to 15 seconds for the current page to be drawn
                    while (true) {
                        view = draw.getCurrentShowingPageBitmap();
                        if (view != null || TextViewerActivity.this.isFinishing() || sleepTime >= 15000) {
                            break;
                        }
                        SystemClock.sleep(30L);
                        sleepTime += 30;
                    }
                    // The pay page event is sent only for an unordered chapter whose visible page
                    // is a pay or buy page.
                    if (TextUtils.equals("no ordered", finalPayType) && (view instanceof PurchasePage || view instanceof PurchasePage)) {
                        Map<String, Object> param = new HashMap<>();
                        param.put("account_assets", Utils.valueOrDefault(finalInsufficient, ""));
                        param.put("book_id", cid);
                        StatHelper.onPageShow(TextViewerActivity.this, "payPage", null, param);
                    }
                }
            }
        });
    }

    private boolean isOnlineReadAction() {
        String realId = getIntent().getStringExtra("key_primeval_url");
        // The match ignores case; a missing or empty URL is never an online read action.
        if (!TextUtils.isEmpty(realId)) {
            realId = realId.toLowerCase();
            if (realId.contains("ndaction:readonline") || realId.contains("ndaction:listenonline")) {
                return true;
            }
        }
        return false;
    }

    private void reportTxtSetting() {
        // Online books take precedence; only a .txt book that is not online reports the txt
        // option, and other formats report nothing.
        if (isOnlineBook()) {
            StatHelper.reportReadSetting(this, ReaderSettings.isOnlineOptionEnabled() ? "1" : "0");
        } else if (hasExtension(".txt")) {
            StatHelper.reportReadSetting(this, ReaderSettings.isTxtOptionEnabled() ? "1" : "0");
        }
    }

    private void saveSmartSplitCache() {
        if (this.isAutoPageTurn) {
            Cursor c = null;
            try {
                this.bookDataManager.open(this);
                c = this.bookDataManager.querySplitInfo(getIntent().getStringExtra("absolutePath"), getIntent().getStringExtra("chapterName"));
                int state = -1;
                // Columns 0, 1 and 2 are the cache file path, the split state and the recorded
                // modification time.
                if (c != null && c.moveToNext()) {
                    String cacheFilePath = c.getString(0);
                    int cachedState = c.getInt(1);
                    long lastModified = c.getLong(2);
                    File file = new File(cacheFilePath);
                    // the book file changed after the split was cached: drop the stale entry
                    if (file.exists() && file.lastModified() > lastModified) {
                        System.currentTimeMillis();
                        this.bookDataManager.delete(cacheFilePath);
                    } else {
                        state = cachedState;
                    }
                }
                // The split service is bound unless the cached state is 2; a missing or dropped
                // entry always binds.
                if (state != 2) {
                    String path;
                    if (isRealPathNeeded(R.array.file_types_html)) {
                        path = this.textDraw.getRealPath();
                    } else {
                        path = this.filePath;
                    }
                    Intent i = new Intent(this, SmartSplitChapter.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("absolutePath", path);
                    bundle.putString("chapterName", this.chapterName);
                    bundle.putInt("code", EncodingDetector.detect(path));
                    i.putExtras(bundle);
                    bindService(i, this.serviceConnection, Context.BIND_AUTO_CREATE);
                }
            } catch (Throwable th) {
                Logger.error(th);
            } finally {
                this.bookDataManager.close();
                Utils.closeQuietly(c);
            }
        }
    }

    private boolean pendingFlag;
    private NoBookMenu extraPopup;
    private ReaderMenuPopup toolPopup;
    private BrightnessMenu panelPopup;
    private boolean switchFlag;
    private boolean toggleFlag;
    private TtsServiceConnector ttsServiceConnector;
    private boolean stateFlag;
    private boolean markerFlag = false;
    private boolean statusFlag = false;

    private void reportReadingProgress() {
        if (this.bookInfo != null) {
            String bookId = getBookId();
            String bookName = getBookName();
            String normalizedName = normalizeBookName();
            // Books without an id are reported with "-1" in the id and chapter slots and return
            // early, so the page ratio is never computed for them.
            if (TextUtils.isEmpty(bookId)) {
                StatHelper.report(this, "-1", bookName, "-1", normalizedName, this.progressRatio, this.bookInfo.getBookId(), this.bookInfo.isChanged(), isTxtFileSupported(this.bookInfo.getCoverUrl()));
                return;
            }
            float ratio = 0.0f;
            // With no reading source, a book that has an id sends no report at all.
            if (this.bookView != null) {
                ZoneChapter chapter = this.bookView.getChapter();
                String chapterTitle = chapter != null ? chapter.getTitle() : "";
                int totalPages = this.bookView.getTotalPages();
                int currentPage = this.bookView.getCurrentPage();
                // A zero page count leaves the ratio at 0 instead of dividing by zero. For
                // example, page 3 of 12 gives 0.25.
                if (totalPages != 0) {
                    ratio = (((float) currentPage) * 1.0f) / ((float) totalPages);
                }
                StatHelper.report(this, bookId, bookName, chapterTitle, normalizedName, ratio, this.bookInfo.getBookId(), this.bookInfo.isChanged(), AdUrlBuilder.buildUrl(bookId), "", isTxtFileSupported(this.bookInfo.getCoverUrl()));
            }
        }
    }

    private void preloadChapters() {
        ChapterLoader.load(getBookId(), false, false);
    }

    private boolean isAnyPanelVisible() {
        View view = this.overlayView;
        boolean visible = false;
        if (view != null) {
            // Without an overlay view, nothing counts as shown.
            boolean mainToolBarShown = view.findViewById(R.id.loading_toolbar).getVisibility() == View.VISIBLE;
            boolean searchBoxShown = this.overlayView.findViewById(R.id.loading_setting).getVisibility() == View.VISIBLE;
            if (mainToolBarShown || searchBoxShown) {
                visible = true;
            }
        }
        return visible;
    }

    /**
     * A forced software layer is checked first.
     * Page-turning mode 1 also falls back to software when hardware layers are unsupported.
     */
    private void updateLayerType() {
        if (this.textDraw != null) {
            if (LayerCompat.needSoftwareLayer()) {
                this.textDraw.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } else if (ReaderSettings.getPageTurningMode() == 1 && !LayerCompat.isHardwareLayerSupported()) {
                this.textDraw.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } else {
                this.textDraw.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }
    }

    private void removeBookFromShelf() {
        String coverUrl = this.bookInfo.getBookPath();
        // The deleted flag is set before the shelf calls so that anything reading it during
        // removal already sees the book as gone.
        this.isBookDeleted = true;
        BookshelfHelper.deleteBook(coverUrl, null);
        File ff = new File(this.bookInfo.getCoverUrl());
        BookshelfManager bookshelfManager = BookshelfManager.getInstance();
        if (!(bookshelfManager.getItems() == null || bookshelfManager.getItems().isEmpty())) {
            // List removal uses File equality, which compares paths, so a fresh File built from
            // the same path matches the stored entry.
            bookshelfManager.getItems().remove(ff);
        }
        Handler handler = bookshelfManager.getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(100);
        }
        // Runs even when the in-memory list was empty, so the stored shelf is updated either way.
        BookNames.removeFromShelf(null, null, ff, bookshelfManager.getSort(), bookshelfManager.getFolderSite());
    }

    /** The online book's chapter list for the chapter screen: its address, site and name. */
    private void initCatalog() {
        catalog = com.baidu.shucheng91.zone.novelzone.ChapterInfo.create(getBookId(),
                UrlBuilder.getChapterListUrl(getBookId()), siteId, getBookName());
    }

    // Turned off on two OPPO models.
    private boolean needTypeCursor() {
        boolean answer = false;
        try {
            if ("OPPO R9 Plusm A".equals(Build.MODEL)) {
                return false;
            }
            if ("OPPO R9m".equals(Build.MODEL)) {
                return false;
            }
            answer = true;
        } catch (Exception e) {
        }
        // Any exception during the model check leaves the result false.
        return answer;
    }

    /** The online book's chapter list (where it comes from, the book); made by initCatalog. */
    private com.baidu.shucheng91.zone.novelzone.ChapterInfo catalog;

    private void openChapterActivity() {
        try {
            Intent intent = new Intent(this, ROChapterActivity.class);
            if (this.catalog == null) {
                initCatalog();
            }
            LineHeadInfo headInfo = this.textDraw.getFirstLineHeadInfo();
            // A preload failure is only logged, so the catalog still opens without the purchase
            // set.
            if (UserLoginCache.getSetFor(this.bookInfo.getBookPath()) == null) {
                try {
                    BookBuyService.preload(this.bookInfo.getBookPath(), false);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
            Bundle bundle = new Bundle();
            NdAction action = NdAction.parse(getIntent().getStringExtra("key_primeval_url"));
            if (action != null) {
                bundle.putString("restype", String.valueOf(ResTypes.of(action.getType()).getCode()));
            }
            if (headInfo != null) {
                bundle.putInt("chapterIndex", headInfo.chapterIndex);
            }
            bundle.putString("siteid", this.siteId);
            bundle.putString("bookid", getBookId());
            if (this.catalog != null) {
                bundle.putString("chaptersurl", this.catalog.getChaptersUrl());
                bundle.putString("bookname", this.catalog.getName());
            }
            bundle.putInt("siteFlag", 1);
            bundle.putString("from", "TextViewer");
            bundle.putString("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
            intent.putExtras(bundle);
            String bookId = getBookId();
            intent.putExtra("filepath", this.bookInfo.getCoverUrl());
            intent.putExtra("markBookId", bookId);
            if (headInfo != null) {
                intent.putExtra("chapterIndex", headInfo.chapterIndex);
                intent.putExtra("read_location", headInfo.location);
                intent.putExtra("percent", headInfo.percent);
                intent.putExtra("_index", headInfo.index);
            }
            intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
            intent.putExtra("chapterName", this.chapterName);
            intent.putExtra("from_where", "from_reader");
            if (this.bookInfo != null) {
                intent.putExtra("new_create_book", this.bookInfo.isFinished());
            }
            // The catalog is not started once the activity is finishing, which avoids launching a
            // screen over a closing reader.
            if (!isFinishing()) {
                // Every catalog launch in this class uses REQUEST_CODE_PICK_CHAPTER, so a single result
                // path handles all book formats.
                startActivityForResult(intent, REQUEST_CODE_PICK_CHAPTER);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void markBookDeleted() {
        // Here the shelf entry is deleted by book id, whereas removeBookFromShelf deletes by book
        // path.
        this.isBookDeleted = true;
        String bookId = getBookId();
        BookshelfHelper.deleteBook(bookId, null);
        // After deletion, the chapter list is reloaded and the action handler is pointed at the
        // same id.
        preloadChapters();
        if (this.ndActionHandler != null) {
            this.ndActionHandler.setBookId(bookId);
        }
    }

    /**
     * Returns true at most once per activity instance, because the flag is cleared on the first
     * hit. The book must be changed and online, with no progress or no chapter count above zero.
     */
    private boolean shouldShowFirstTimeTip() {
        if (!this.bookInfo.isChanged()) {
            return false;
        }
        if (!isOnlineBook() || !this.firstOpenPending) {
            return false;
        }
        if (this.bookInfo.getProgress() == null || this.bookInfo.getProgress().getTotalChapters() <= 0) {
            this.firstOpenPending = false;
            return true;
        }
        return false;
    }

    private void goToNextPage() {
        // Ignored while a wait is in progress or before a page is showing. No range check on the
        // index is made here.
        if (this.textDraw != null && !isWaiting()) {
            PageView pageBitmap = this.textDraw.getCurrentShowingPageBitmap();
            if (pageBitmap == null) {
                return;
            }
            loadChapter(pageBitmap.getPageIndex() + 1, true, 0, false, false, false);
        }
    }

    private boolean closeTouchPanel() {
        // Returns true only when a popup was showing and closePanel was requested, so the caller
        // can tell whether the event was used.
        if (this.textDraw == null || !isAnyPopupShowing()) {
            return false;
        }
        this.textDraw.closePanel(true);
        return true;
    }

    /**
     * The first matching extension wins. A file that matches none of them opens nothing.
     */
    private void openOtherFormatReader() {
        LineHeadInfo target = this.textDraw.getFirstLineHeadInfo();
        if (isFileExtension(".ndz")) {
            Intent ndzContentsIntent = new Intent(this, NDZContents.class);
            ndzContentsIntent.putExtra("absolutePath", this.filePath);
            ndzContentsIntent.putExtra("filepath", this.filePath);
            ndzContentsIntent.putExtra("chapterIndex", this.chapterIndex);
            ArrayList<String> chaptersList = this.extras.getStringArrayList("chaptersList");
            // The total chapter count is only sent when a chapter list was passed in, and it
            // always equals that list's size.
            if (chaptersList != null) {
                ndzContentsIntent.putExtra("chaptersList", chaptersList);
                ndzContentsIntent.putExtra("totalChapters", chaptersList.size());
            }
            ndzContentsIntent.putExtra("key_do_not_show_anim", "no");
            ndzContentsIntent.putExtra("from_where", "from_reader");
            startActivityForResult(ndzContentsIntent, REQUEST_CODE_PICK_CHAPTER);
        } else if (isFileExtension(".ndb")) {
            Bundle offsetExtras = new Bundle();
            if (target != null) {
                offsetExtras.putInt("offset", target.index);
                offsetExtras.putLong("totalOffset", target.location);
            }
            Intent ndbIntent = new Intent(this, NdbType1Activity.class);
            ndbIntent.putExtra("ndbtype1filepath", this.filePath);
            ndbIntent.putExtras(offsetExtras);
            String bookId = getBookId();
            ndbIntent.putExtra("filepath", this.filePath);
            ndbIntent.putExtra("markBookId", bookId);
            ndbIntent.putExtra("chapterIndex", this.chapterIndex);
            ndbIntent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
            ndbIntent.putExtra("chapterName", this.chapterName);
            if (target != null) {
                ndbIntent.putExtra("read_location", target.location);
                ndbIntent.putExtra("percent", target.percent);
                ndbIntent.putExtra("_index", target.index);
            }
            ndbIntent.putExtra("from_where", "from_reader");
            startActivityForResult(ndbIntent, REQUEST_CODE_PICK_CHAPTER);
        } else if (isFileExtension(".umd")) {
            Bundle offsetExtras = new Bundle();
            if (target != null) {
                offsetExtras.putLong("totalOffset", target.location);
                offsetExtras.putInt("offset", target.index);
            }
            Intent umdContentsIntent = new Intent(this, UMDContents.class);
            umdContentsIntent.putExtra("absolutePath", this.filePath);
            umdContentsIntent.putExtras(offsetExtras);
            String bookId = getBookId();
            umdContentsIntent.putExtra("filepath", this.filePath);
            umdContentsIntent.putExtra("markBookId", bookId);
            umdContentsIntent.putExtra("chapterIndex", this.chapterIndex);
            umdContentsIntent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
            umdContentsIntent.putExtra("chapterName", this.chapterName);
            if (target != null) {
                umdContentsIntent.putExtra("read_location", target.location);
                umdContentsIntent.putExtra("percent", target.percent);
                umdContentsIntent.putExtra("_index", target.index);
            }
            umdContentsIntent.putExtra("from_where", "from_reader");
            startActivityForResult(umdContentsIntent, REQUEST_CODE_PICK_CHAPTER);
        } else if (isFileExtension(".chm")) {
            Intent chmIndexIntent = new Intent(getBaseContext(), CHMIndex2Activity.class);
            chmIndexIntent.putExtra("absolutePath", this.filePath);
            chmIndexIntent.putExtra("chapterIndex", this.chapterIndex);
            chmIndexIntent.putExtra("key_end_content_list", 0);
            String bookId = getBookId();
            chmIndexIntent.putExtra("filepath", this.filePath);
            chmIndexIntent.putExtra("markBookId", bookId);
            chmIndexIntent.putExtra("chapterIndex", this.chapterIndex);
            chmIndexIntent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
            chmIndexIntent.putExtra("chapterName", this.chapterName);
            if (target != null) {
                chmIndexIntent.putExtra("read_location", target.location);
                chmIndexIntent.putExtra("percent", target.percent);
                chmIndexIntent.putExtra("_index", target.index);
            }
            chmIndexIntent.putExtra("from_where", "from_reader");
            startActivityForResult(chmIndexIntent, REQUEST_CODE_PICK_CHAPTER);
        } else if (isFileExtension(".epub")) {
            Intent epubInfoIntent = new Intent(this, EpubInfoActivity.class);
            epubInfoIntent.putExtra("absolutePath", this.filePath);
            epubInfoIntent.putExtra("chapterIndex", this.chapterIndex);
            epubInfoIntent.putExtra("code_request_info_content", 1);
            epubInfoIntent.putExtra("key_end_content_list", 0);
            String bookId = getBookId();
            epubInfoIntent.putExtra("filepath", this.filePath);
            epubInfoIntent.putExtra("markBookId", bookId);
            epubInfoIntent.putExtra("chapterIndex", this.chapterIndex);
            epubInfoIntent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
            epubInfoIntent.putExtra("chapterName", this.chapterName);
            if (target != null) {
                epubInfoIntent.putExtra("read_location", target.location);
                epubInfoIntent.putExtra("percent", target.percent);
                epubInfoIntent.putExtra("_index", target.index);
            }
            epubInfoIntent.putExtra("from_where", "from_reader");
            epubInfoIntent.putExtra("new_create_book", this.bookInfo.isFinished());
            startActivityForResult(epubInfoIntent, REQUEST_CODE_PICK_CHAPTER);
        }
    }

    private void goToPrevPage() {
        if (this.textDraw != null && !isWaiting()) {
            PageView pageBitmap = this.textDraw.getCurrentShowingPageBitmap();
            if (pageBitmap == null) {
                return;
            }
            loadChapter(pageBitmap.getPageIndex() - 1, true, 0, false, false, false);
        }
    }

    private void updateThemeColors() {
        this.touchClickLayout = (TouchClickRelativeLayout) findViewById(R.id.chapter_ad_layout);
        if (this.touchClickLayout != null && findViewById(R.id.chapter_ad_content) != null) {
            boolean isMenuShown = true;
            if (this.touchClickLayout.getVisibility() != View.VISIBLE) {
                isMenuShown = false;
            }
            // Background strength is 0.8 while the layout is visible, otherwise 1.0.
            updateBackground(isMenuShown ? 0.8f : 1.0f);
            ((TextView) this.touchClickLayout.findViewById(R.id.chapter_ad_desc)).setTextColor(AttrUtils.getColor(getTheme(), R.attr.reader_ad_desc_color));
            ((TextView) this.touchClickLayout.findViewById(R.id.chapter_ad_title)).setTextColor(AttrUtils.getColor(getTheme(), R.attr.reader_ad_title_color));
            // Night mode uses a transparent background.
            findViewById(R.id.chapter_ad_dark).setBackgroundColor(TextPanelManager.getInstance().isNightMode() ? Color.TRANSPARENT : 855638016);
            if (HomeConfig.isAdCloseEnabled()) {
                ImageButton imageButton = (ImageButton) this.touchClickLayout.findViewById(R.id.chapter_ad_close);
                // The button is only ever made visible here, never hidden. Its image is refreshed
                // in either case.
                if (isMenuShown) {
                    imageButton.setVisibility(View.VISIBLE);
                }
                imageButton.setImageResource(AttrUtils.getDrawable(getTheme(), R.attr.reader_ad_close_icon));
            }
        }
    }

    private void openChapterWithWaiting() {
        if (UserLoginCache.getSetFor(this.bookInfo.getBookPath()) == null) {
            // When no purchase set is cached, opening the catalog first preloads it, so the user
            // sees a waiting state during that work.
            showWaiting(() -> {
                try {
                    openChapterActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            openChapterActivity();
        }
    }

    private void unbindReaderService() {
        // unbindService throws if the connection is not bound, so the call is guarded and any
        // exception is only logged.
        if (this.syncService != null) {
            try {
                unbindService(this.serviceConnection);
            } catch (Exception e) {
                Logger.warn(e);
            }
        }
    }

    private void hideMention() {
        BottomMentionLayout mentionLayout = this.bottomMentionLayout;
        if (mentionLayout != null) {
            mentionLayout.hide();
        }
    }

    private void toggleAudioPlayback() {
        // The first call only shows the note and marks it as shown. Playback starts on later
        // calls.
        if (ReaderSettings.isShownTtsChangeNote()) {
            this.ttsController.startPlayback();
            ReadingTimeTracker.getInstance().start();
            SameAudioBook audioBook = this.sameAudioBook;
            if (audioBook != null) {
                showSameAudioBook(audioBook);
                // The pending audio book is cleared after it is shown, so it appears only once.
                this.sameAudioBook = null;
            }
            return;
        }
        ReaderSettings.markTtsChangeNoteShown();
        this.ttsController.showRetryDialog();
    }

    private void unregisterReadBroadcast() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.bookUpdateReceiver);
    }

    private void applyThemeChange() {
        boolean isDayMode = ReaderSettings.isDayMode();
        // The theme is set before the popup, mention bar and colours are rebuilt, so they resolve
        // attributes from the new theme.
        setTheme(isDayMode ? R.style.ReaderTheme_Day : R.style.ReaderTheme_Night);
        rebuildMenuPopup();
        hideMention();
        updateThemeColors();
        updateDividerVisibility();
        AutoBuyTask task = this.autoBuyTask;
        if (task != null) {
            task.setDayMode(isDayMode);
        }
    }

    private void notifyCatalogClosed() {
        if (this.bookInfo != null) {
            String bookPath = this.bookInfo.getBookPath();
            if (!TextUtils.isEmpty(bookPath)) {
                // The action name ends with the book path, so only receivers for this book's
                // catalog get the broadcast. An empty path sends nothing.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action.closeCatalog" + bookPath));
            }
            if (BookFileValidator.isValid(this.bookInfo.getCoverUrl())) {
                ROChapterActivity.notifyBookClosed(bookPath);
            }
        }
    }

    private void rebuildMenuPopup() {
        SearchPopupMenu popup = this.searchMenu;
        if (popup != null) {
            // A new popup is built from the old one rather than restyled in place. Nothing happens
            // if none exists yet.
            this.searchMenu = new SearchPopupMenu(this, popup);
        }
    }

    private void updateDividerVisibility() {
        View dividerLine;
        if (this.textDraw != null && (dividerLine = this.textDraw.findViewById(R.id.reader_divider_line)) != null) {
            // The divider is gone in day mode and visible at night.
            dividerLine.setVisibility(ReaderSettings.isDayMode() ? View.GONE : View.VISIBLE);
        }
    }

    private void addToBookShelf() {
        // The checked state is cleared before the entry is built and queued.
        this.bookInfo.setChecked(false);
        BookshelfItem.Builder builder = new BookshelfItem.Builder(this.bookInfo.getCoverUrl());
        builder.setCover(getBookCoverUrl());
        builder.setBookPath(this.bookInfo.getBookPath());
        builder.setShelfFlag(true);
        BookshelfManager.addItem(builder.build());
    }

    private void updateFavoriteState() {
        String bookId = getBookId();
        // Books without an id skip the database entirely.
        if (!TextUtils.isEmpty(bookId)) {
            try {
                this.bookDataManager.open(this);
                // Any count other than exactly 1, including 0, sets the shelf flag.
                Utils.setShelfFlag(this.bookDataManager.getCount(bookId) != 1);
                Utils.setBookmarks(this.bookDataManager.getItems(bookId));
            } finally {
                this.bookDataManager.close();
            }
        }
    }

    private void addNdzToShelf() {
        BookshelfItem.Builder builder = new BookshelfItem.Builder(this.bookInfo.getCoverUrl());
        builder.setCover(getBookCoverUrl());
        builder.setBookPath(this.bookInfo.getBookPath());
        builder.setShelfFlag(true);
        BookshelfManager.addItem(builder.build());
        this.ndActionHandler.refreshState();
    }

    private void syncShelfState() {
        // Online, finished books already in the shelf database only get their info refreshed.
        // Otherwise the book is added, either through the NDZ path when the action handler is idle
        // and reports it on the shelf, or as a finished cloud book.
        if (!isOnlineBook() || !this.bookInfo.isFinished() || !BookShelfDao.hasBook(this.bookInfo.getBookPath())) {
            if (this.ndActionHandler != null && !this.ndActionHandler.isBusy() && this.ndActionHandler.isInShelf(getBookId())) {
                addNdzToShelf();
                dismissReaderMenu();
            } else if (this.bookInfo.isFinished() && isCloudBook()) {
                addToBookShelf();
                dismissReaderMenu();
            }
        } else {
            BookshelfHelper.updateBookInfo(this.bookInfo.getBookPath(), this.bookInfo.getBookName());
            this.ndActionHandler.refreshState();
            dismissReaderMenu();
        }
    }

    /** The book is read from the server (an online book), not from a file of its own. */
    private boolean isCloudBook() {
        return isOnlineBook();
    }

    /** Keeps a bookmark at the line with its text as summary; whether it was stored. */
    private boolean saveNoteAt(String summary, float percent, LineHeadInfo head) {
        BookMarkDao dao = new BookMarkDao();
        dao.open();
        try {
            return dao.saveBookMark(filePath, summary, filePath, chapterName, chapterIndex, (int) head.percent,
                    (int) head.location);
        } catch (Exception e) {
            Logger.error(e);
            return false;
        } finally {
            dao.close();
        }
    }

    private void onAddBookmarkClick() {
        if (this.popupMenu != null) {
            // Checks run in order. Special pages are refused first, and a page that already has a
            // saved record has that record removed instead of adding a note.
            if (isShowingSpecialPage()) {
                ToastUtil.show(R.string.bookmark_special_page);
            } else if (isSaveReadRecord()) {
                if (removeFavorite()) {
                    ToastUtil.showAt(R.string.bookmark_removed_toast, 17, 0);
                    this.popupMenu.setBookmarked(false);
                }
            } else if (isPictureOnlyPage()) {
                ToastUtil.show(R.string.bookmark_picture_page);
            } else {
                String bookId = getBookId();
                String bookName = getBookName();
                String chapterTitle = TextUtils.isEmpty(bookId) ? "-1" : getChapterTitle();
                String normalizedName = normalizeBookName();
                StatHelper.report(this, TextUtils.isEmpty(bookId) ? "-1" : bookId, bookName, chapterTitle, normalizedName);
                LineHeadInfo lineHeadInfo = this.textDraw.getFirstLineHeadInfo();
                // The note text is trimmed and newlines become spaces, so it is stored as a single
                // line. No note is saved when there is no first line.
                if (lineHeadInfo != null && saveNoteAt(lineHeadInfo.lineText.trim().replace('\n', ' '), getReadingRatio(), lineHeadInfo)) {
                    this.popupMenu.setBookmarked(true);
                }
            }
        }
    }

    private void openEpubInfo() {
        BookFormatChecker.openFormat(this, this.bookInfo.getBookPath());
    }

    private void clearChapterCaches() {
        // These are static caches, so clearing them affects every reader instance, not just this
        // one.
        ChapterLoaderCompat.sChapterDownloaded.clear();
        ChapterLoaderCompat.sBookShelfOff.clear();
        AdUrlBuilder.clearCache();
        ReadResultCache.getInstance().clear();
    }
    private BookDataLoader bookDataLoader;
    int lastChapterId = -1;
    private boolean firstOpen = true;
    private View bottomBar;
    private TextView fontSizeText;
    private Boolean favorite;
    private BookPageHelper bookPageHelper;

    public static class BottomAdClickListener implements TouchClickRelativeLayout.OnTouchClickListener {

        private AdItem adHolder;

        public BottomAdClickListener(AdItem adHolder) {
            this.adHolder = adHolder;
        }

        @Override
        public void onTouchClick(View clickView, int position, int type, int x, int y) {
            // Coordinates are set before onAdClick so the handler sees them. Without an AdItem the
            // click is ignored.
            if (adHolder != null) {
                adHolder.setClickX(x);
                adHolder.setClickY(y);
                adHolder.adHandler.onAdClick(adHolder, clickView);
            }
        }
    }

    private class PageInfoPair {
        public PageInfo first;
        public PageInfo second;
        public boolean forward;
        public boolean handled = false;
    }

    // Refreshes the page once the zone loader reports back, without keeping the activity alive.
    private static class LoaderCallback extends ZoneLoader.Callback {
        private Reference<TextViewerActivity> activityRef;

        public LoaderCallback(TextViewerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onLoaded(ZoneLoader loader, int code) {
            // The activity may have been collected by the time the loader reports. Then nothing is
            // refreshed.
            TextViewerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.refreshPageDraw();
        }

        @Override
        public void onStart() {}

        @Override
        public void onMessage(String message) {}
    }

    /**
     * The order matters. An open menu is only dismissed. The BookDataLoader prompt comes next and
     * returns early, so none of the later branches run while it is showing.
     */
    private void checkBuyState() {
        if (isSearchMode()) {
            dismissSettingsPopup();
        } else {
            bookPageHelper.setExitHandled(true);
            if (bookDataLoader != null && bookDataLoader.shouldShow(getReadProgress())) {
                bookDataLoader.show(this, new BookDataLoader.Callback() {
                    @Override
                    public Context getContext() {
                        return null;
                    }

                    @Override
                    public boolean isOnline() {
                        return bookInfo.isOnline();
                    }

                    @Override
                    public void onKeep() {
                        if (bookInfo != null) {
                            bookInfo.setPromptShelf(false);
                        }
                    }

                    @Override
                    public void onRemove() {
                        if (bookInfo.isOnline() && isOnlineChapterBook()) {
                            markBookDeleted();
                        } else if (bookInfo.isOnline() && isOnlineEpubBook()) {
                            removeBookFromShelf();
                        }
                    }

                    @Override
                    public void onDismiss(boolean isFree) {
                        setFullScreenMode(false);
                    }
                });
                return;
            }

            if (bookInfo.isOnline() && isOnlineChapterBook()) {
                if (isPaidPageVisible()) {
                    stopSyncTimer();
                } else {
                    showNovelZoneDialog();
                }
            } else if (bookInfo.isOnline() && isOnlineEpubBook()) {
                showProgressConfirmDialog();
            } else if (isPaidPageVisible()) {
                stopSyncTimer();
            } else {
                setFullScreenMode(true);
            }
        }
    }

    private void resetReader() {
        clearLoadState();

        // The content info is released only when both the cache and the source exist. The cache is
        // then dropped.
        if (bookCache != null && bookView != null) {
            ContentInfo info = bookView.getContentInfo(false);
            if (info != null) {
                info.release();
            }
            bookCache = null;
        }

        chapterListState = null;
        unbindReaderService();
        if (handler != null) {
            handler.removeMessages(4);
        }

        if (textDraw != null) {
            textDraw.setup(this, bookView, true);
        }
    }

    private void handleChapterSwipe() {
        // Logged only for a swipe that is not a chapter jump, in simulated page-turn mode, and
        // when the click check with 1000 passes. The jump flag is always cleared afterwards, so it
        // applies to a single swipe.
        if (!chapterJumping && ReaderSettings.isSimulatedPageTurn() && Utils.isClickAllowed(1000)) {
            Analytics.a(this, "reader_jumpChapter_sliding");
        }
        chapterJumping = false;

        if (isPageLocked()) {
            setPageLockState(1);
            textDraw.redraw();
        } else {
            // While an animation runs or on first init, the page is only redrawn rather than
            // turned.
            if (textDraw.isAnimating() || isFirstInit) {
                textDraw.redraw();
            } else {
                turnToNextPage(hasLoadedText, true, 0, true);
            }
        }
    }

    private void loadBookPrice() {
        final String bookId = getBookId();
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        final String url = UrlBuilder.bookPriceUrl(bookId);
        // A null API response becomes an empty CommonResponse, so the consumer always receives an
        // object. Its code and result then decide whether anything is updated.
        Single.create(new SingleOnSubscribe<CommonResponse<BookPriceBean>>() {
            @Override
            public void subscribe(SingleEmitter<CommonResponse<BookPriceBean>> emitter) throws Exception {
                CommonResponse response = ApiClient.request(url, BookPriceBean.class);
                if (response != null) {
                    emitter.onSuccess(response);
                } else {
                    emitter.onSuccess(new CommonResponse());
                }
            }
        }).subscribeOn(Schedulers.from(ThreadUtils.getExecutor())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CommonResponse<BookPriceBean>>() {
            @Override
            public void accept(CommonResponse<BookPriceBean> response) throws Exception {
                // The activity may have finished while the request was in flight. In that case the
                // result is dropped.
                if (TextViewerActivity.this.isFinishing()) {
                    return;
                }

                BookPriceBean result = response.getResult();
                if (response.getCode() == 0 && result != null) {
                    CacheLoader.savePrice(bookId, result, TextViewerActivity.this.getBookType());
                    // Marking the source dirty and clearing cached pages forces the pages to be
                    // laid out again with the new price.
                    if (bookView instanceof OnlineTextSource) {
                        ((OnlineTextSource) bookView).setDirty(true);
                    }
                    if (textDraw != null) {
                        textDraw.clearPages();
                        textDraw.setNeedInitPageBitmap(true);
                        refreshPageDraw();
                        textDraw.refreshView();
                    }
                }
            }
        });
    }

    /**
     * A stored "0" counts as empty. The result is also written back to the static field, so later
     * calls see the normalised value.
     */
    private String takePendingText() {
        if ("0".equals(EMPTY_SEARCH_KEY)) {
            EMPTY_SEARCH_KEY = "";
        } else {
            EMPTY_SEARCH_KEY = Utils.getOrDefault(EMPTY_SEARCH_KEY, "");
        }
        return EMPTY_SEARCH_KEY;
    }

    private void markChapterDirty() {
        if (bookView instanceof OnlineTextSource) {
            ((OnlineTextSource) bookView).setDirty(true);
        }
    }

    /**
     * Removes the bookmarks on the page shown (those isSaveReadRecord finds). Both the first and
     * second line heads must exist, otherwise nothing is removed and the method returns false.
     * Progress is truncated to int. The DAO is closed in finally, and an exception leaves removed
     * as false.
     */
    private boolean removeFavorite() {
        LineHeadInfo firstLineHeadInfo = textDraw.getFirstLineHeadInfo();
        LineHeadInfo secondLineHeadInfo = textDraw.getSecondLineHeadInfo();

        if (firstLineHeadInfo != null && secondLineHeadInfo != null) {
            long firstPosition = firstLineHeadInfo.location;
            int firstOffset = firstLineHeadInfo.index;
            int firstProgress = (int) firstLineHeadInfo.percent;
            long secondPosition = secondLineHeadInfo.location;
            int secondOffset = secondLineHeadInfo.index;
            int secondProgress = (int) secondLineHeadInfo.percent;

            bookView.setBookmarkRange(firstProgress, secondProgress);
            BookMarkDao dao = new BookMarkDao();
            dao.open();
            boolean removed = false;

            try {
                String bookId = getBookId();
                removed = dao.deleteBookMark(filePath, bookId, firstLineHeadInfo.chapterIndex, firstPosition,
                        secondPosition);
            } catch (Exception ex) {
                Logger.logError();
            } finally {
                dao.close();
            }

            return removed;
        }

        return false;
    }

    /** The book's contents: the screen the reader's contents entry opens for it (handleReaderOpen). */
    private void openBookCatalog() {
        handleReaderOpen();
    }

    private void dismissPopups() {
        dismissMenu(popupMenu);
        dismissMenu(searchMenu);
        dismissMenu(brightnessPanel);
    }

    private void showEyeCareMenu() {
        if (brightnessPanel == null) {
            brightnessPanel = new BrightnessMenu(this);
            brightnessPanel.setNavigator(TextPanelManager.getInstance());
            brightnessPanel.setListener(readSettingListener);
        }
        brightnessPanel.show();
    }

    private void releaseDraw() {
        if (textDraw != null) {
            textDraw.stopAutoScroll();
        }
    }

    private void scheduleTextPreload() {
        // Preloading waits 2 seconds and is skipped entirely on slow devices.
        if (bookView instanceof OnlineTextSource && !Utils.isSlowDevice()) {
            postDelayed(() -> ((OnlineTextSource) bookView).preloadText(), 2000L);
        }
    }

    private String getBookName() {
        // A title of "Foo" gives "《Foo》".
        return "《" + getBookTitle() + "》";
    }

    /**
     * Returns 0 while there is no TextDraw.
     */
    private int getCurrentChapterId() {
        int index = 0;
        if (textDraw != null) {
            index = textDraw.getChapterIndex();
        }
        return index;
    }

    private void showReturnMessage() {
        String returnMsg = extras.getString("returnMsg");
        if (!TextUtils.isEmpty(returnMsg)) {
            Toast.makeText(getApplicationContext(), "" + returnMsg, Toast.LENGTH_SHORT).show();
            getIntent().putExtra("returnMsg", "");
        }

        PageHeaderDrawer.setBookName(getBookTitle());
        PageHeaderDrawer.setChapterInfo(bookView.getChapterInfo());
    }

    /**
     * Acts only while EyestrainReminder is paused. Every refusal path also clears the paused flag,
     * so a refused request is not retried.
     */
    private void startVoiceRead() {
        if (EyestrainReminder.isPaused()) {
            if (FavoriteHelper.isRestricted(getBookId())) {
                EyestrainReminder.setPaused(false);
                ToastUtil.showResource(R.string.tts_book_unavailable);
                return;
            }

            BookPriceBean bean = CacheLoader.getPrice(getBookId());
            if (bean != null && !bean.canVoiceRead()) {
                EyestrainReminder.setPaused(false);
                // The server toast is preferred. An empty one falls back to the resource string.
                ToastUtil.showText(TextUtils.isEmpty(bean.getToast())
                        ? getResources().getString(R.string.tts_book_unavailable)
                        : bean.getToast());
                return;
            }

            if (textDraw == null) {
                return;
            }

            textDraw.stopAutoScroll();
            closeTouchPanel();
            ttsController.start();
            EyestrainReminder.setPaused(false);
        }
    }

    /**
     * Pending messages are removed before exiting so they cannot fire against a reader that is
     * closing.
     */
    private void resetPendingTasks() {
        handler.removeMessages(105);
        handler.removeMessages(2);
        messageHandler.removeMessages(60634);
        messageHandler.removeMessages(0);
        exitReader();
    }

    private void showDownloadPrompt() {
        // Both checks must pass, otherwise no window is shown.
        if (!Utils.passesTimeCheck(2147483646, 500)) {
            return;
        }
        if (!Utils.checkCount(1, 5)) {
            return;
        }

        if (!TextUtils.isEmpty(getBookId())) {
            adState = RemedyRewardWindow.create(this, getBookId(), new RemedyRewardWindow.RemedyListener() {
                @Override
                public void onShown() {
                    hasShownRecharge = true;
                }

                @Override
                public void onClosed() {
                    hasShownRecharge = true;
                }

                @Override
                public void onCancel() {
                    bookPageHelper.setExitHandled(true);
                    if (bookInfo.isOnline()) {
                        showNovelZoneDialog();
                    } else {
                        setFullScreenMode(true);
                    }
                }

                @Override
                public void onSuccess() {
                    syncShelfState();
                    if (bookInfo != null) {
                        bookInfo.setPromptShelf(false);
                    }

                    // loadChapterInBackground blocks on the network, so it is handed to a worker
                    // thread.
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            loadChapterInBackground();
                        }
                    });
                }

                @Override
                public void onFail() {}
            }, true);
        }
    }

    private void initView() {
        adContainer = (FrameLayout) findViewById(R.id.bookread_ad_container);
        bottomBar = findViewById(R.id.userview_bottomband);
        fontSizeText = (TextView) findViewById(R.id.tv_font_size);
    }

    private void exitReader() {
        AbsPopupMenu menu = popupMenu;
        if (menu != null && menu.isShowing()) {
            popupMenu.hideMenuWithoutAnimation();
        }

        boolean isVertical = getOrientation() == 1;
        if (isVertical) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // With no page to show, the activity finishes.
        if (bookPageHelper.hasPage()) {
            bookPageHelper.showPage(isVertical);
        } else {
            finish();
        }
    }

    private void registerCatalogReceiver() {
        IntentFilter filter = new IntentFilter("com.nd.android.pandareader.catalogReload");
        LocalBroadcastManager.getInstance(this).registerReceiver(bookUpdateReceiver, filter);
    }

    private void resetAfterClear() {
        ttsController.stop();
        ToastUtil.showResource(R.string.tts_stopped);

        autoPlayType = 0;
        autoPlay = false;
        if (textDraw != null) {
            textDraw.stopAutoScroll();
        }
        resetPageTurnState();
    }

    /**
     * The filter also lets through media-mounted and screen-on broadcasts, but the receiver acts
     * only on screen off. A failed registration is logged rather than thrown.
     */
    private void registerScreenReceiver() {
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, filter);
        } catch (Throwable t) {
            Logger.logThrowable(t);
        }
    }

    /**
     * downloadPath wins when it is non-empty. Otherwise filePath is returned only for .epub or
     * .chm files, and null for anything else.
     */
    private String getBookFilePath() {
        if (!TextUtils.isEmpty(downloadPath)) {
            return downloadPath;
        } else {
            return isFileType(".epub") ? filePath : isFileType(".chm") ? filePath : null;
        }
    }

    /**
     * Does blocking network work on the calling thread, so it must not run on the main thread (see
     * the ThreadUtils.execute call in onSuccess). UI changes are posted with runOnUiThread.
     */
    private void loadChapterInBackground() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWaiting(false, 0);
            }
        });

        String bookPath = bookInfo.getId();

        try {
            // The lock flag is set before entering the per-book monitor and cleared in finally, so
            // it is reset even if clearCatalog throws.
            LockManager.setLocked(bookPath, true);
            synchronized (LockManager.getInstance().getLock(bookPath)) {
                // clearCatalog runs while holding the per-book lock.
                FavoriteHelper.clearCatalog(bookPath);
            }
        } finally {
            LockManager.setLocked(bookPath, false);
        }

        String url = UrlBuilder.bookPriceUrl(bookPath);
        ApiResponse response = new NetRequest(Looper.getMainLooper())
                .requestSync(NetRequest.RequestType.ACT, 0, url, ApiResponse.class);

        // A null response leaves both the price cache and the shelf-off map untouched.
        if (response != null) {
            if (response.getCode() == 0) {
                CacheLoader.savePrice(bookPath, BookPriceBean.getIns(response.getData()), getBookType());
            }
            // 10004 marks a book that has been taken off the shelf
            ChapterLoaderCompat.sBookShelfOff.put(bookPath, response.getCode() == 10004 ? true : false);
        }

        // The catalog reload is posted to the main thread, while loadChapterList runs right away
        // on this thread, so the two may overlap.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ROChapterActivity.reloadCatalog(bookInfo.getId());
            }
        });

        loadChapterList(true);
    }

    /**
     * Returns the chapter id, not its name, or "" when there is no source or current chapter.
     */
    private String getChapterTitle() {
        String title = "";
        if (bookView != null) {
            ZoneChapter chapter = bookView.getCurrentChapter();
            if (chapter != null) {
                title = chapter.getId();
            }
        }
        return title;
    }

    private void clearBookshelfCache() {
        BookshelfManager.clearCache();

        String path = getBookPath();
        new File(path);
    }

    /**
     * Strips only a .txt or .zip extension, ignoring case. For example "Book.TXT" becomes "Book",
     * while "Book.epub" keeps its extension. The result is also written back to bookFileName.
     */
    private String normalizeBookName() {
        if (TextUtils.isEmpty(bookFileName)) {
            return "";
        }

        if (bookFileName.lastIndexOf('.') != -1
                && (bookFileName.toLowerCase(Locale.getDefault()).endsWith(".txt")
                || bookFileName.toLowerCase(Locale.getDefault()).endsWith(".zip"))) {
            bookFileName = bookFileName.substring(0, bookFileName.lastIndexOf('.'));
        }

        bookFileName = Utils.sanitizeName(bookFileName.trim());
        return bookFileName;
    }

    private void openChapterWeb() {
        String chapterId;
        String currentChapterName;

        // EPUB sources use the numeric chapter index and the stored name. Other sources use the
        // current chapter's id, and an empty name when there is no chapter.
        if (bookView instanceof EpubTextSource) {
            chapterId = String.valueOf(chapterIndex);
            currentChapterName = chapterName;
        } else {
            chapterId = getChapterTitle();
            currentChapterName = "";

            if (bookView != null) {
                ZoneChapter chapter = bookView.getCurrentChapter();
                if (chapter != null) {
                    currentChapterName = chapter.getChapterName();
                }
            }
        }

        String url = UrlConfig.chapterReportUrl(getBookId(), chapterId, currentChapterName);
        CommWebViewActivity.open((Context) this, url);
    }

    private String getOrientationName() {
        if (getOrientation() == 1) {
            return "horizontal";
        }
        return "vertical";
    }

    /**
     * Online sources reset their chapters, send message 6, reload content on a worker thread, then
     * send 5 once the reload returns. EPUB sources get message 4 (arg 0) after 700 ms and message
     * 2 at once. Other sources are left as they are.
     */
    private void refreshPageDraw() {
        if (bookView instanceof OnlineTextSource) {
            ((OnlineTextSource) bookView).resetChapters();
            handler.sendEmptyMessage(6);

            // textDraw is read again inside the worker, since it may be null by the time the task
            // runs.
            ThreadUtils.execute(() -> {
                if (textDraw != null) {
                    textDraw.reloadContent();
                }
                handler.sendEmptyMessage(5);
            });
        } else if (bookView instanceof EpubTextSource) {
            Handler handler = TextViewerActivity.this.handler;
            handler.sendMessageDelayed(Message.obtain(handler, 4, Integer.valueOf(0)), 700);
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Fills bookInformation from the intent when it is missing. Restricted books always get 0
     * instead of the reader setting.
     */
    private int getOrientation() {
        if (bookInfo == null) {
            bookInfo = (BookInformation) getIntent().getParcelableExtra("book_information");
        }

        return FavoriteHelper.isRestricted(getBookId()) ? 0 : ReaderSettings.getReadScreenSet();
    }

    /**
     * Type 0 reads the chapter catalog and type 1 reads the EPUB buy info. Other types do nothing,
     * and exceptions are only logged.
     */
    private void loadBuyInfoAsync() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int type = getBookType();
                    if (type == 0) {
                        BookChapterCatalogBean bean = FavoriteHelper.getChapterCatalog(getBookId());
                        if (bean != null) {
                            saveChapterFreeInfo(getBookId(), bean);
                        }
                    } else if (type == 1) {
                        EpubBuyInfoBean bean = CacheLoader.getEpubBuyInfo(getBookId());
                        if (bean != null) {
                            saveEpubFreeInfo(getBookId(), bean);
                        }
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        });
    }

    /**
     * Returns "" when there is no user info.
     */
    private String getAccountUserId() {
        UserInfoBean bean = AccountManager.getInstance().getUserInfo();
        return bean != null ? bean.getUserID() : "";
    }

    private void applyOverlayTextColor() {
        if (overlayView != null) {
            TextView progressText = (TextView) overlayView.findViewById(R.id.reader_progress);
            TextView chapterText = (TextView) overlayView.findViewById(R.id.reader_zone_chapter);
            int color = TextPanelManager.getInstance().getTextColor();
            progressText.setTextColor(color);
            chapterText.setTextColor(color);
        }
    }

    private void hideOverlayViews() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
            overlayView.findViewById(R.id.tv_lock_screen).setVisibility(View.GONE);
            overlayView.findViewById(R.id.lock_screen_ll).setVisibility(View.GONE);
            overlayView.findViewById(R.id.make_note_tv).setVisibility(View.GONE);
        }
    }

    public boolean shelfRemoved;

    private PowerSaveController powerSaveHelper;

    private float lastRatio;

    String extraInfo;

    /**
     * volatile, so a write from one thread is visible to reads on another.
     */
    private volatile boolean cancelled;


    public void toggleNightMode() {
        if (textDraw == null) {
            return;
        }
        // Theme switching is ignored while TextDraw is busy or night mode is locked.
        if (! textDraw.isBusy() && ! AppSettings.getInstance().isNightModeLocked()) {
            ReaderSettings.setDayMode(! ReaderSettings.isDayMode());
            ThemeManager.applyTheme();
            TextPanelManager.getInstance().redraw(EngineController.REFRESH_LAYOUT);
        }
    }

    public boolean isTxtBook() {
        // True only for local .txt books whose text has finished loading.
        return (hasExtension(".txt") && !isRemoteBook() && hasLoadedText);
    }

    /**
     * Jumps are blocked while reading aloud or when the current chapter is paid.
     */
    public boolean isJumpAllowed() {
        return !isReadingAloud() &&
                !isCurrentChapterPaid();
    }

    private void updateBookName() {
        if (!TextUtils.isEmpty(bookPath)) {
            if (hasExtension(".zip") || hasExtension(".rar")) {
                // Takes the text after the last '/'. With no slash, lastIndexOf gives -1, so the
                // whole path is used: "a/b/c.zip" gives "c.zip", "c.zip" stays "c.zip".
                bookTitle = Utils.getDisplayName(archivePath.substring(archivePath.lastIndexOf('/') + 1));
            } else {
                if (isOnlineReadAction()) {
                    // Online-read file names are trimmed and checked before display; local names
                    // are used as they are.
                    String fileName = bookPath.substring(bookPath.lastIndexOf('/') + 1).trim();
                    Utils.checkFileName(fileName);
                    bookTitle = Utils.getDisplayName(fileName);
                } else {
                    String fileName = bookPath.substring(bookPath.lastIndexOf('/') + 1);
                    bookTitle = Utils.getDisplayName(fileName);
                }
            }
        }
    }

    private void dismissReaderMenu() {
        if (popupMenu != null) {
            popupMenu.fadeOutFloatIcon();
        }
    }

    private void dismissOptionsMenu() {
        if (brightnessPopup2 != null && brightnessPopup2.isShowing()) {
            brightnessPopup2.dismiss();
        }
    }

    private void dismissSettingsPopup() {
        if (searchMenu != null) {
            searchMenu.dismiss();
        }
    }

    private void dismissLoading() {
        hideOverlayViews();
    }

    private void showErrorLoading() {
        ensureLoadingView();
        overlayView.findViewById(R.id.loading_setting).setVisibility(View.VISIBLE);
        overlayView.findViewById(R.id.loading_back_layout).setVisibility(View.VISIBLE);
        TextView te_back = (TextView) overlayView.findViewById(R.id.loading_back);
        te_back.setText(R.string.reader_loading_back);
    }

    private void releaseThemeView() {
        if (autoBuyTask != null) {
            autoBuyTask.release();
        }
        ThemeManager.unregister(autoBuyTask);
    }

    private void clearFontCache() {
        TextDrawHelper.clear();
    }

    private void ensureLoadingView() {
        if (overlayView == null) {
            overlayView = View.inflate(this, R.layout.reader_loading_overlay, null);
            ProgressBar pb = (ProgressBar) overlayView.findViewById(R.id.loading_progress_bar);
            pb.setIndeterminateDrawable(overlayView.getContext().getResources()
                    .getDrawable(R.drawable.reader_loading_progress));
            View.OnClickListener clickReadSetting = v -> showSettingsMenu();
            overlayView.findViewById(R.id.retry_button).setOnClickListener(bookShelfClickListener);
            View reloadSettingPanel =  overlayView.findViewById(R.id.loading_toolbar);
            reloadSettingPanel.setBackgroundColor(Color.TRANSPARENT);
            reloadSettingPanel.setOnClickListener(clickReadSetting);
            overlayView.findViewById(R.id.loading_back_layout).setOnClickListener(
                    bookShelfClickListener);
            overlayView.findViewById(R.id.loading_setting).setOnClickListener(
                    clickReadSetting);
            // The overlay is inflated and attached to adContainer once; later calls reuse it.
            adContainer.addView(overlayView);
        }
        // Every overlay child is hidden first, so callers then reveal just the part they need
        // (error buttons or the progress view).
        hideOverlayViews();
        overlayView.setVisibility(View.VISIBLE);
        Utils.applySkin(overlayView);
    }

    private void showLoadingIfNeeded() {
        // No loading overlay while already waiting, while closing, or when the app is not in the
        // foreground.
        if (!isWaiting() && !isClosing) {
            if (ActivityStack.isForeground()) {

                ensureLoadingView();
                overlayView.findViewById(R.id.loading_footer).setVisibility(View.VISIBLE);
                if (textDraw != null) {
                    textDraw.setWaiting(true);
                }
            }
        }
    }

    private void hideLoadingView() {
        if (overlayView != null) {
            // The waiting flag is cleared only if the overlay was ever created; with no overlay,
            // TextDraw is left as it was.
            if (textDraw != null) {
                textDraw.setWaiting(false);
            }
            hideOverlayViews();
        }
    }

    /** The chapters of the book's loaded chapter-list page (its name). */
    private final ChapterManager chapterManager = ChapterManager.getInstance();
    /** Where the reader stands, for the end page: "location,index" of the page's first line. */
    private String buildPositionInfo(long location, int index) {
        return location + "," + index;
    }

    private void openEndPage() {
        if (TeenageModeManager.getInstance().isTeenageModeOpen()) {
            ToastUtil.show("内容已结束，返回继续阅读");
            return;
        }
        Analytics.a(this, "readerOverPagePopup_pageStart");
        String tipsText = null;
        // The position tip is built only after the first init and only when a first line is laid
        // out; otherwise null is passed.
        if (textDraw != null && !isFirstInit) {
            LineHeadInfo info = textDraw.getFirstLineHeadInfo();
            if (info != null) {
                tipsText = buildPositionInfo(info.location, info.index);
            }
        }
        // Prefers the chapter manager's book name and falls back to the local field.
        String v = chapterManager != null ? chapterManager.getBookName() : bookName;
        TextViewerEndRecommend.start(this, getBookKey(), getBookId(), v, getBookSource(), getChapterTitle(), tipsText);
    }

    /** The end page was left to the left: the reader closes with it. */
    public void onEndRecommendClosed() {
        finish();
    }

    private void showProgressConfirmDialog() {
        AlertDialogBuilder.Builder adb = new AlertDialogBuilder.Builder(this);
        adb.setContent(CoverViews.createCoverView(this, getDisplayTitle(), getBookKey()));
        adb.setPositiveButton(R.string.reader_read_now, (dialog, which) -> {
            addToBookShelf();
            setFullScreenMode(true);
        });
        adb.setNegativeButton(R.string.download_cancel, (dialog, which) -> {
            removeBookFromShelf();
            setFullScreenMode(false);
        });
        adb.create().show();
    }

    /**
     * The list is always replaced, so a null cursor yields an empty list, not the previous marks.
     * The cursor and the store are closed even if reading throws.
     */
    private void loadBookmarks() {
        bookMarks = new ArrayList<BookMarkData>();
        bookDataManager.open(this);
        Cursor cursor = null;
        try {
            cursor = bookDataManager.queryBookmarks(bookPath, null);
            if (cursor != null) {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    BookMarkData markData = new BookMarkData();
                    // Column order: 0 book name, 4 chapter name, 1 path, 2 offset, 5 index.
                    markData.setBookName(cursor.getString(0));
                    markData.setChapterName(cursor.getString(4));
                    markData.setMarkPath(cursor.getString(1));
                    markData.setMarkOffset(cursor.getLong(2));
                    markData.setMarkIndex(cursor.getInt(5));
                    bookMarks.add(markData);
                    cursor.moveToNext();
                }
            }

        } finally {
            Utils.closeCursor(cursor);
            bookDataManager.close();
        }
    }

    private void showNovelZoneDialog() {
        AlertDialogBuilder.Builder adb = new AlertDialogBuilder.Builder(this);
        // The source is null unless both the chapter manager and its book info exist.
        adb.setContent(CoverViews.createCoverViewWithDownload(this, getDisplayTitle(), getBookKey(),
                (ChapterManager.getInstance() != null
                        && ChapterManager.getInstance().getBookInfo() != null) ?
                        ChapterManager.getInstance().getBookInfo().getSource() : null));
        adb.setPositiveButton(R.string.reader_read_now, (dialog, which) -> {
            addNdzToShelf();
            setFullScreenMode(true);
        });
        adb.setNegativeButton(R.string.download_cancel, (dialog, which) -> {
            markBookDeleted();
            setFullScreenMode(false);
        });
        adb.create().show();
    }

    /**
     * Stops silently when finishing or when no ad layout exists; otherwise it either fills the
     * bottom slot or switches to the no-ad layout.
     */
    private void loadBottomAd() {
        if (isFinishing()) {
            return;
        }
        if (bottomAdManager == null) {
            return;
        }

        // The second argument is a random int in 0..999999. Slot 2 is the bottom ad; its index is
        // reset to 0 right after the fetch.
        AdItem item = bottomAdManager.getAd(2, (int) (Math.random() * 1000000));
        bottomAdManager.setAdIndex(2, 0);
        if (item != null) {
            try {
                findViewById(R.id.chapter_ad_bottom).setVisibility(View.VISIBLE);
                updateBackground(0.8f);
                findViewById(R.id.chapter_ad_placeholder).setVisibility(View.GONE);

                TouchClickRelativeLayout adHolder =
                        (TouchClickRelativeLayout) findViewById(R.id.chapter_ad_layout);
                adHolder.setVisibility(View.VISIBLE);
                adHolder.setReceiveEvent(1);
                adHolder.removeAllViews();

                item.setBookId(Utils.orDefault(getBookId(), ""));
                item.setChapterName(Utils.orDefault(getChapterTitle(), ""));
                View adView = LayoutInflater.from(this).inflate(R.layout.reader_chapter_ad, adHolder, false);

                adHolder.setForBottomAd(false);
                adHolder.setUseDefaultTouchEvent(false);
                int adHeight = (int) getResources().getDimension(R.dimen.reader_chapter_ad_height);
                // For banner ads the view returned by bindView, not adView, goes into the holder.
                // adView is only the click target handed to the SDK.
                if (item.adHandler instanceof AdTypeBanner) {
                    adHolder.setForBottomAd(true);
                    adHolder.setNotDispatchTouchEvent(true);
                    Utils.detachFromParent(adView);
                    NativeAdData ban = (NativeAdData) item.getNativeAd();
                    List<View> clickViews = new ArrayList<View>();
                    clickViews.add(adView);
                    ban.attach(this);
                    View monitorView = ban.bindView(adView, adView.getLayoutParams(), new
                                    FrameLayout.LayoutParams(0, 0),
                            clickViews, new NativeAdListener() {

                                @Override
                                public void onADExposed() {
                                    // Exposure may be signalled more than once for the same view;
                                    // the per-item flag limits reporting to the first time.
                                    if (item.isExposeReported() == false) {
                                        applyAdConfig(item, true);
                                        item.setExposeReported(true);
                                    }
                                    if (Utils.isDebug()) {
                                        ToastUtil.showText("聚合吸底广告显示 codeId " + item.adHandler.getCodeId());
                                    }
                                }

                                @Override
                                public void onAdError(AdError adError) {
                                }

                                @Override
                                public void onADClicked() {
                                    // Click reporting goes through AdTypeBanner only and happens
                                    // once per item; later clicks only show the debug toast.
                                    if (item.isClickReported() == false && item.adHandler instanceof
                                            AdTypeBanner) {
                                        ((AdTypeBanner) item.adHandler).reportClick(item, true);
                                        item.setClickReported(true);
                                    }
                                    if (Utils.isDebug()) {
                                        ToastUtil.showText("聚合吸底广告点击 codeId " + item.adHandler.getCodeId());
                                    }
                                }
                            });
                    monitorView.setTag(item);
                    adHolder.addView(monitorView, new ViewGroup
                            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            adHeight));
                    adHolder.setCustomOnClickListener(new BottomAdClickListener(item));
                    // Show reporting happens once per item, right after the monitor view is
                    // attached, independent of the exposure callback.
                    if (item.isShowReported() == false) {
                        applyAdConfig(item, false);
                        item.setShowReported(true);
                    }


                } else if (item.adHandler instanceof AdTypeCard) {
                    adHolder.setForBottomAd(true);
                    adHolder.setNotDispatchTouchEvent(true);
                    Utils.detachFromParent(adView);
                    // Card ads are wrapped in a NativeAdContainer sized to the ad height before
                    // the source binds to the holder.
                    FrameLayout adFrameLayout = new NativeAdContainer(this);

                    adFrameLayout.addView(adView, new
                            ViewGroup.LayoutParams
                            (ViewGroup.LayoutParams
                                    .MATCH_PARENT, adHeight));
                    adFrameLayout.setTag(item);

                    adHolder.addView(adFrameLayout, new
                            ViewGroup.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, adHeight));
                    item.adHandler.bindAdView(item, adHolder);

                    //设置广告点击监听
                    adHolder.setCustomOnClickListener(new BottomAdClickListener(item));

                } else {
                    // Only feed ads keep the holder's default touch handling; every other type has
                    // it disabled.
                    adHolder.setUseDefaultTouchEvent(item.adHandler instanceof AdTypeFeed);
                    item.adHandler.bindAdView(item, adHolder);
                    adHolder.setCustomOnClickListener(new BottomAdClickListener(item));
                    adHolder.addView(adView, new ViewGroup
                            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            adHeight));
                }

                final ImageView cover = (ImageView) adView.findViewById(R.id.chapter_ad_cover);
                ImageView icon = (ImageView) adView.findViewById(R.id.chapter_ad_icon);
                TextView title = (TextView) adView.findViewById(R.id.chapter_ad_desc);
                TextView intro = (TextView) adView.findViewById(R.id.chapter_ad_title);
                TextView startRead = (TextView) adView.findViewById(R.id.chapter_ad_start_read);
                FrameLayout tsLayout = (FrameLayout) adView.findViewById(R.id.chapter_ad_media);
                View dark = adView.findViewById(R.id.chapter_ad_dark);
                Utils.applyTextStyle(startRead);

                // Items without their own view render into the template fields. Items with a view
                // hide those fields and show the platform view in tsLayout instead.
                if (item.getAdView() == null) {
                    findViewById(R.id.chapter_ad_background).setVisibility(View.VISIBLE);
                    cover.setVisibility(View.VISIBLE);
                    icon.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                    intro.setVisibility(View.VISIBLE);
                    startRead.setVisibility(View.VISIBLE);
                    tsLayout.setVisibility(View.GONE);
                    dark.setVisibility(View.GONE);
                    Drawable iconDrawable = item.adHandler.getLogo(item);
                    //条目广告Icon和封面图需要分开，分开加载
                    if (iconDrawable != null && icon != null) {
                        // mutate() gives this drawable its own state, so resizing or tinting it
                        // does not leak into other users of the same logo.
                        iconDrawable = iconDrawable.mutate();
                        ViewGroup.LayoutParams vlp = icon.getLayoutParams();
                        Rect rect = iconDrawable.getBounds();
                        if (vlp != null && rect != null) {
                            // The icon is laid out at half the drawable bounds, with integer
                            // division: bounds 61x40 give a 30x20 icon. The layout is left
                            // untouched when there are no layout params.
                            vlp.width = rect.width() / 2;
                            vlp.height = rect.height() / 2;
                        }
                    }
                    icon.setImageDrawable(iconDrawable);

                    Drawable drawable = item.getCoverDrawable();
                    if (!DrawableUtils.isEmpty(drawable)) {
                        //创建一个drawable
                        boolean isHorizontal = drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight() ? true : false;
                        cover.getLayoutParams().width = Utils.dipToPx(this, isHorizontal ? 92.0f : 38.0f);
                        if (drawable instanceof BitmapDrawable) {
                            // This wraps the same bitmap in a new drawable, so the cover view gets
                            // its own drawable state. Applies to the cached-cover path.
                            BitmapDrawable newBDrawable = new BitmapDrawable(((BitmapDrawable) drawable).getBitmap());
                            cover.setImageDrawable(newBDrawable);
                        } else {
                            cover.setImageDrawable(drawable);
                        }
                        AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f);
                        anim.setDuration(800);
                        cover.startAnimation(anim);
                    } else {
                        imageLoader.load(cover, null, item.getCoverUrl(), 0, new
                                ImageLoader.ImageLoadCallback() {
                                    @Override
                                    public void onImageLoaded(int from, Drawable drawable, String url) {
                                        if (!DrawableUtils.isEmpty(drawable)) {
                                            boolean isHorizontal = drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight() ? true : false;
                                            // Covers that arrive via the loader use 80/50 dp
                                            // widths, whereas covers already in memory use 92/38
                                            // dp.
                                            cover.getLayoutParams().width = Utils.dipToPx(TextViewerActivity.this, isHorizontal ? 80.0f : 50.0f);
                                            if (drawable instanceof BitmapDrawable) {
                                                BitmapDrawable newBDrawable = new
                                                        BitmapDrawable(((BitmapDrawable) drawable).getBitmap());
                                                cover.setImageDrawable(newBDrawable);
                                            } else {
                                                cover.setImageDrawable(drawable);
                                            }
                                            AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f);
                                            anim.setDuration(800);
                                            cover.startAnimation(anim);
                                        }
                                    }
                                }
                        );
                    }
                    Utils.applyTextStyle(title);
                    title.setText(item.getTitle());
                    intro.setText(item.getDescription());
                    int btnTextId = item.isDownload() ? R.string.recommend_download : R.string.recommend_open;
                    startRead.setText(btnTextId);
                } else {
                    adHolder.setForBottomAd(true);
                    adHolder.setNotDispatchTouchEvent(true);
                    adHolder.setCustomOnClickListener(new BottomAdClickListener(item));
                    cover.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                    title.setVisibility(View.GONE);
                    intro.setVisibility(View.GONE);
                    startRead.setVisibility(View.GONE);
                    tsLayout.setVisibility(View.VISIBLE);
                    dark.setVisibility(View.VISIBLE);
                    // In night theme a black layer at alpha 0x33 dims the platform ad view; day
                    // theme leaves it transparent.
                    dark.setBackgroundColor(TextPanelManager.getInstance().isDayTheme() ? Color.TRANSPARENT : 0x33000000);
                    // A view can only be added to one parent, and Android throws if it already has
                    // one. So the platform view is detached before going into tsLayout.
                    Utils.detachFromParent(item.getAdView());
                    tsLayout.removeAllViews();
                    tsLayout.addView(item.getAdView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    if (Utils.isDebug()) {
                        // 显示广告平台显示区域
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                                        .LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                        TextView textView = new TextView(this);
                        textView.setTextColor(Color.BLACK);
                        textView.setTextSize(20);
                        textView.setText("代码位ID:" + item.getSlotId() + " 下载类型："
                                + item.isDownload());

                        tsLayout.addView(textView, params);
                    }
                }
                ImageButton removeButton = (ImageButton) adHolder.findViewById(R.id.chapter_ad_close);

                // The close button is shown only when ad closing is enabled; tapping it routes to
                // the remove-ad page for this book.
                removeButton.setVisibility((HomeConfig.isAdCloseEnabled()) ? View.VISIBLE : View.GONE);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModuleRouter.open(ApplicationInit.baseContext, AdUrlBuilder.buildRemoveAdUrl
                                (getBookId()));

                    }
                });

                // 定时刷新底部广告，间隔至少30秒
                AdConfiguration config = (AdConfiguration) item.adHandler.getConfig();
                int delay = config != null ? config.getAd_frequency() : 0;
                // Clamp the refresh interval to at least 30 seconds. A missing config gives 0 and
                // a configured 10 both become 30, so 30000 ms; a configured 45 stays 45, so 45000
                // ms.
                delay = Math.max(delay, 30);
                // Drop any refresh still pending before posting a new one, so repeated loads leave
                // at most one timer queued for the bottom ad.
                handler.removeCallbacks(progressChecker);
                handler.postDelayed(progressChecker, TimeUnit.SECONDS.toMillis(delay));
                // Set only after every view step above succeeded. Any exception thrown earlier is
                // swallowed by the catch, so the flag keeps its old value.
                bottomAdShown = true;
            } catch (Exception ignore) {
            }
        } else {
            // With no ad available, the ad holder is hidden, the alternate bar is shown and the
            // background goes back to full (1f instead of 0.8f).
            findViewById(R.id.chapter_ad_bottom).setVisibility(View.VISIBLE);
            updateBackground(1f);
            findViewById(R.id.chapter_ad_layout).setVisibility(View.GONE);
            findViewById(R.id.chapter_ad_placeholder).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the menu only while it is showing and no other panel is visible. Online books try
     * the chapter manager, then the favorites cache, then the provider's content info; anything
     * unresolved falls back to the generic chapter index and name.
     */
    private void refreshPopupMenuChapter() {
        if (isAnyPanelVisible()) {
            return;
        }
        if (popupMenu == null || !popupMenu.isShowing()) {
            return;
        }

        if (bookView instanceof OnlineTextSource) {
            ZoneChapter zoneChapter = ChapterManager.getInstance().getChapter(bookView.getCurrentChapterIndex());
            if (zoneChapter == null) {
                zoneChapter = FavoriteHelper.findChapter(getBookId(),
                        String.valueOf(bookView.getCurrentChapterIndex()));
                if (zoneChapter == null) {
                    ContentInfo position = bookView.getContentInfo(true);
                    if (position != null) {
                        popupMenu.setCurrentPage(position.getChapterIndex(), position.getTitle());
                        return;
                    }
                }
            }
            if (zoneChapter != null) {
                popupMenu.setCurrentPage(zoneChapter.getChapterIndex(), ScreenUtils
                        .formatChapterName(zoneChapter.getChapterName()));
                return;
            }
        } else if (bookView instanceof EpubTextSource) {
            ContentInfo position = bookView.getContentInfo(true);
            if (position != null) {
                popupMenu.setCurrentPage(position.getChapterIndex(), position.getName());
                return;
            }
        }
        popupMenu.setCurrentPage(getCurrentChapter(), getCurrentChapterName());
    }

    private static final int REQUEST_SELECT_TYPEFACE = 8301;
    private static final int REQUEST_WATCH_AD_FOR_AD_STEP = 10040;

    private static final int INTENT_REQUEST_CODE_THEME = 1655;
    // pinch-zoom state values
    private static final int SCALE = 2;
    private static final int NOT_SCALE = 0;
    public static int batteryReceiverId;

    private static final int REQUEST_CODE_NOTE_DETAIL = 8300;
    private static final int REQUEST_CODE_PICK_CHAPTER = 10000;
    private float pinchFontSize = -1f;
    private float initialTouchDistance;
    private boolean hasBookmarkData;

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
                LineHeadInfo encryptedData = textDraw.getFirstLineHeadInfo();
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
                    startActivityForResult(intent, REQUEST_CODE_PICK_CHAPTER);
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
    protected void saveReadingProgress() {
        if (isBookDeleted) {
            return;
        }
        if (textDraw != null && !isFirstInit) {
            boolean completeRead = isFinishing();
            LineHeadInfo encryptedData = textDraw.getFirstLineHeadInfo();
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
                    if (popupMenu != null) {
                        popupMenu.animateSubPanelItem();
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
        ReadingTimeTracker.getInstance().onUserAction();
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
                    initialTouchDistance  = TouchHelper.spacing(event);
                    lastTouchDistance = initialTouchDistance;

                    // Scale starts once per gesture and never before first init. The font size
                    // captured here is the base that handlePinchZoom adjusts and ACTION_UP
                    // applies.
                    if (currentPageIndex != SCALE && !isFirstInit) {
                        pinchFontSize = ReaderSettings.getFontSize();
                        displayedScale = NOT_SCALE;
                        currentPageIndex = SCALE;
                        closeTouchPanel();
                        textDraw.onScaleStart();
                        if (ReaderSettings.isScaleForZoom()) {
                            fontSizeText.setText(String.valueOf( (int) pinchFontSize));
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
                        int fontSize = clampTextSize(pinchFontSize);

                        // The first visible line is captured and kept before the font size
                        // changes, so the relayout reopens on the same text instead of the chapter
                        // start.
                        LineHeadInfo encryptedData = textDraw.getFirstLineHeadInfo();
                        if (encryptedData != null) {
                            textDraw.keepPosition(encryptedData.location);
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
                pinchFontSize = -1f;
                displayedScale = NOT_SCALE;
                break;


            default:

                break;
        }
        // super already received the event above, so this return value only reports whether a
        // pinch scale is in progress.
        return currentPageIndex == SCALE;
    }

    /** Devices that need the slide-down exit animation; none is listed in this program. */
    private boolean isBlacklistedDevice() {
        return false;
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
            overridePendingTransition(R.anim.hold, R.anim.activity_slide_up_out);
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
        // Any typeface screen result but RESULT_CANCELED reopens the settings menu, and all other
        // handling is skipped.
        if (requestCode == REQUEST_SELECT_TYPEFACE && resultCode != Activity.RESULT_CANCELED) {
            showSettingMenu(false);
        } else {
            if (null != shareHelper) {
                shareHelper.handleActivityResult(requestCode, resultCode, data);
            }

            // A request code claimed by the TTS controller ends handling here.
            if (ttsController.handleCommand(requestCode)) {
                return;
            }
            // 设置后刷新
            // the reader menu's background panel (brightnessPanel) is a BrightnessMenu too: its own-picture result comes here
            if (settingPopup != null && settingPopup.handleActivityResult(requestCode, resultCode, data)
                    || brightnessPanel != null && brightnessPanel.handleActivityResult(requestCode, resultCode, data)) {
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
                    contextPopupMenu.dismiss();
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
                                com.baidu.pandareader.engine.bean.BookNote note = currentNoteDrawInfo.note;
                                if (note != null && note.getNoteType() == 0) {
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
                            handler.sendEmptyMessage(2);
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
            } else if (requestCode == REQUEST_CODE_PICK_CHAPTER) {
                if (data != null && data.getBooleanExtra("isNotice", false)) {
                    if (autoBuyTask != null) {
                        autoBuyTask.refresh();
                    }
                }
                // RESULT_OK with data applies the returned state. RESULT_FIRST_USER restores the
                // previous page.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    applyReaderResult(data);
                } else if (resultCode == Activity.RESULT_FIRST_USER) {
                    textDraw.restorePage();
                }
            }
        }
    }

    /** A contents screen picked a place ("chapterIndex", "location"): the book opens there. */
    private void applyReaderResult(Intent data) {
        int index = data.getIntExtra("chapterIndex", chapterIndex);
        long location = data.getLongExtra("location", 0L);
        // A place in the chapter on screen is shown at once (reopening would read the kept place).
        if (index == chapterIndex && textDraw != null) {
            textDraw.setOffset(location, 0, false, true);
            return;
        }
        jumpToPosition(index, location, 0);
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
            popupMenu.compatNotchScreen();
        }
        // Popup references are dropped so they are rebuilt for the new configuration. The
        // remaining popups are only closed and stay referenced.
        popupMenu = null;
        brightnessPopup = null;
        brightnessPopup2 = null;
        if (settingPopup != null) {
            settingPopup.dismiss();
        }
        settingPopup = null;
        if (contextPopupMenu != null && contextPopupMenu.isShowing()) {
            contextPopupMenu.dismiss();
        }
        if (noteContentPopup != null && noteContentPopup.isShowing()) {
            noteContentPopup.dismiss();
        }
        if (actionPopupMenu != null && actionPopupMenu.isShowing()) {
            actionPopupMenu.dismiss();
        }
    }
    public boolean autoScroll;
    private float lastOffset;
    AlertDialogBuilder dialogBuilder;
    private boolean hasCloudProgress;
    private String bookId;
    public int jumpState = 0;
    private boolean pendingUpdate = false;
    /**
     * Any message resets the pending tasks; the message contents are never read.
     */
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            TextViewerActivity.this.resetPendingTasks();
        }
    };
    int lastIndex = -1;
    private boolean restorePending = false;
    // Posts the progress save to the main handler when one is available.
    private RedrawCallback redrawCallback = () -> {
        Handler handler = mainHandler;
        if (handler != null) {
            handler.post(() -> saveReadingProgressUnlessFinishing());
        }
    };

    /** The system's activity animation is used (true) or none (false). */
    private void useSysActivityAnim(boolean use) {
        if (!use) {
            overridePendingTransition(0, 0);
        }
    }

    /** An online book's data beside its text: its audio edition. */
    private void prepareBookData(NetRequest request) {
        loadSameAudioBook(request);
    }

    /** An online book's reader extras: its ad places. */
    private void prepareReaderExtras(NetRequest request) {
        loadAdConfig(request);
    }

    /** An online book's free period: its catalogue information, asked of the service with the request and kept. */
    private void prepareReadState(NetRequest request) {
        request.pull(UrlBuilder.getBookCatalogUrl(getBookId()), ApiResponse.class, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
                if (response.getCode() == 0 && response.getData() != null) {
                    CacheLoader.saveChapterCatalog(getBookId(), new com.google.gson.Gson().fromJson(response.getData(), BookChapterCatalogBean.class));
                }
                BookChapterCatalogBean bean = FavoriteHelper.getChapterCatalog(getBookId());
                if (bean != null) {
                    saveChapterFreeInfo(getBookId(), bean);
                }
            }

            @Override
            public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
            }
        });
    }

    /**
     * Much of the setup has to run before super.onCreate, and the book-dependent part after it. If
     * bookInfo is still null, the rest is skipped, leaving receivers, textDraw and the TTS objects
     * unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        BookDataLoader.enabled = true;
        ReaderEnvironment.prepare();
        DrawConfig.setInitialized(false);
        readTextTapped = false;
        Logger.debug("on create start :" + this);
        // Android requires this before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        applyThemeChange();
        rootLayout = (FrameLayout) View.inflate(this, R.layout.activity_text_viewer, null);
        SmartSplitChapter.prepare();
        // A failed service start is only logged, and the reader opens without it.
        try {
            Intent intent = new Intent(getApplicationContext(), SmartSplitChapter.class);
            getApplicationContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Caches and the shared panel manager are reset before any TextDraw binds to that
        // singleton below.
        clearChapterCaches();
        TextPanelManager.getInstance().reset();
        useSysActivityAnim(true);
        setContentView(rootLayout);
        this.containerLayout = (ViewGroup) rootLayout.getParent();
        initView();
        rootLayout.setFocusable(true);
        isNeedSkinSwitch = false;
        setScreen(getOrientation(), false);
        super.onCreate(savedInstanceState);
        if (bookInfo == null) {
            return;
        }
        if (isOnlineBook()) {
            Utils.attach(this, BookDetailCallback.current(), "TextViewerActivity");
        }
        Logger.debug("draw onCreate ... ");

        dataLoader = new NetRequest();
        loadBookPriceForMenu();
        Log.e("xxxxx", "rtb ad " + UrlBuilder.getRtbAdInfo(getBookId()));
        autoBuyTask = new AutoBuyTask(this, dataLoader, getBookId());
        NetworkChangeReceiver.getInstance().register(mNetworkListener);
        ReaderLoadEvents.getInstance().setListener(this);
        bookId = getBookId();
        // Only built for a non-empty book id. Mode 0 is used for online books and 1 for all
        // others.
        if (!TextUtils.isEmpty(getBookId())) {
            bookDataLoader = new BookDataLoader(getBookId(), isOnlineBook() ? 0 : 1);
            bookDataLoader.load();
        }
        if (isOnlineBook()) {
            prepareBookData(dataLoader);
            prepareReaderExtras(dataLoader);
            prepareReadState(dataLoader);
        }
        // The server progress is fetched only when the book carries none, or carries a position of
        // 0 or less.
        if (HomeConfig.isCloudProgressEnabled()) {
            this.hasCloudProgress = (bookInfo.getCloudProgress() == null || bookInfo.getCloudProgress().getPosition() <= 0) ? false : true;
            if (!this.hasCloudProgress) {
                fetchCloudProgress(dataLoader);
            }
        }
        bookPageHelper = new BookPageHelper(this, 0, new ReaderCallback(this));
        TtsConfigLoader.loadTtsConfig(dataLoader, ttsConfigListener);
        // Delivered through LocalBroadcastManager. The buy action is keyed to this book id, so
        // purchases for other books do not reach the receiver.
        IntentFilter intentFilter = new IntentFilter("com.nd.android.pandareader.rerenderTextDraw");
        intentFilter.addAction("download_chapters");
        intentFilter.addAction("action.buyChapter");
        intentFilter.addAction(CheckBuyDialogController.bookBoughtKey(bookInfo.getBookId()));
        intentFilter.addAction("action.refreshChargeChapter");
        intentFilter.addAction("action_bind_device");
        intentFilter.addAction("action.changeAssetRefresh");
        intentFilter.addAction("action_audio_play");
        intentFilter.addAction("action_balance_enough");
        intentFilter.addAction("action.recharge.succ");
        intentFilter.addAction("com.nd.android.pandareader.action.PurchaseSuccess");
        intentFilter.addAction("com.nd.android.pandareader.action.PurchaseError");
        intentFilter.addAction("com.nd.android.pandareader.action.PurchaseGiveSuccess");
        intentFilter.addAction("com.nd.android.pandareader.action.PurchaseGiveError");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.actionReceiver, intentFilter);
        registerPackageReceiver();
        BookshelfEvents.getInstance().register(this.mBookshelfListener);
        this.screenWidth = ScreenUtils.getScreenWidth(this);
        this.screenHeight = ScreenUtils.getScreenHeight(this);
        this.entryAction = (NdAction) getIntent().getSerializableExtra("key_entity");
        CMReadCompat.processEntity(this.entryAction);
        // The full-book purchase state is fetched off the main thread. This happens only for a
        // non-empty book id and a CMRead full-book URL.
        if (this.entryAction != null) {
            final String url = this.entryAction.getUrl();
            final String bookId = bookInfo.getBookId();
            if (!TextUtils.isEmpty(bookId) && CMReadCompat.isCMLReadUrl(url) && CMReadCompat.isBuyFullBook(url)) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        CMReadCompat.fetchFullBookBuyState(bookId);
                    }
                });
            }
        }
        Logger.debug("load draw cache complete ... ");
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.viewer_readerview);
        // Reuses a TextDraw already in the layout under id 10011. Otherwise it creates one and
        // assigns that id so later lookups find it. Both paths bind the shared panel manager and
        // contentInfo the same way.
        if (layout.findViewById(10011) != null) {
            this.textDraw = (TextDraw) layout.findViewById(10011);
            this.textDraw.setComposing(TextPanelManager.getInstance());
            this.textDraw.init(this, contentInfo, true);
            updateLayerType();
        } else {
            this.textDraw = new TextDraw(this);
            this.textDraw.setComposing(TextPanelManager.getInstance());
            this.textDraw.init(this, contentInfo, true);
            this.textDraw.setId(10011);
            addTextDrawTo(layout);
        }
        locateTextOnScreen();
        Logger.debug("add textDraw complete ... ");
        this.textDraw.setTextDrawCallback(this.pageTurnCallback);
        this.textDraw.setNoteMenuCallback(this.noteTouchListener);
        this.textDraw.setInitFinishHandler(this.messageHandler);
        // The CMRead flag lives in static DrawConfig, so it is set to false explicitly when there
        // is no action. Otherwise a previous book's value would carry over.
        if (this.entryAction != null) {
            boolean isCML = CMReadCompat.isCMLReadUrl(this.entryAction.toString());
            DrawConfig.setCmRead(isCML);
            this.textDraw.setReadCMRead(isCML);
        } else {
            DrawConfig.setCmRead(false);
        }
        registerScreenReceiver();
        Utils.setWindowFlags(this, 34);
        this.bookReceiver = new TextPanelAssistant(this);
        Utils.setupDecorView(getWindow().getDecorView());
        this.jumpState = getIntent().getIntExtra("key_jump_state", 0);
        // A non-zero jump state opens the reader without a transition animation.
        if (this.jumpState != 0) {
            overridePendingTransition(0, 0);
        }
        if (hasNdAction()) {
            this.ndActionHandler = new NdActionHandler(this, this.entryAction, getIntent().getBooleanExtra("key_create_ndl", false));
        }
        this.autoScroll = getIntent().getBooleanExtra("key_auto_scroll", false);
        // Registered on the context, unlike actionReceiver. onDestroy unregisters the two with
        // different flags to match.
        registerReceiver(this.fontRefreshReceiver, new IntentFilter("action.refreshFont"));
        AccountManager.getInstance().addListener(this.userInfoListener);
        DrawUtils.init(this);
        this.powerManager = new PowerSaveController(this);
        this.ttsServiceConnection = new TtsServiceConnector(this);
        this.ttsController = new TtsController(this, this.textDraw, this.ttsServiceConnection, this.playerCallback);
        Logger.debug("on create end ");
        bookIdCache = DisplayUtil.getUserId();
        UserInfoBean bean = AccountManager.getInstance().getUserInfo();
        if (bean != null) {
            isBookLoaded = bean.isVip();
        }
    }

    /**
     * Teardown order matters. Pending callbacks and caches go first. The TextDraw is released
     * before it is detached from its layout. Progress reporting and contentInfo teardown run after
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(progressChecker);
        }
        ReadResultCache.getInstance().clear();
        RequestQueue.getInstance().clear();
        TaskScheduler.getInstance().cancelAll();
        loadBuyInfoAsync();
        ReadingTimeTracker.getInstance().stop();
        Utils.clearState(1);
        CloudProgressHelper.cancel(dataLoader);
        Logger.debug("onDestroy:" + this);
        notifyCatalogClosed();
        bookDownloadDialog.dismiss();
        if (shareHelper != null) {
            shareHelper.release();
        }
        if (paymentHelper != null) {
            paymentHelper.release();
        }
        // actionReceiver was registered via LocalBroadcastManager and fontRefreshReceiver on the
        // context, and the flag differs accordingly.
        unregisterSafely(this.actionReceiver, true);
        unregisterSafely(this.fontRefreshReceiver, false);
        unregisterSafely(this.screenOffReceiver, false);
        unregisterSafely(this.mPackageReceiver, false);
        this.isLoading = false;
        unregisterSafely(this.epubDownloadReceiver, true);
        AccountManager.getInstance().removeListener(this.userInfoListener);
        BookshelfEvents.getInstance().unregister(mBookshelfListener);
        if (textDraw != null) {
            textDraw.release();
            textDraw.clear();
            textDraw.removeAllViews();
            if (rootLayout != null) {
                ((RelativeLayout) rootLayout.findViewById(R.id.viewer_readerview)).removeView(this.textDraw);
            }
        }
        unbindReaderService();
        ServiceBindHelper.getInstance().stopService(getApplicationContext(), SmartSplitChapter.class);
        this.messageHandler.removeMessages(0);
        if (this.containerLayout != null && this.containerLayout.indexOfChild(rootLayout) > -1) {
            this.containerLayout.removeView(rootLayout);
        }
        if (findViewById(R.id.viewer_readerview) != null) {
            findViewById(R.id.viewer_readerview).setBackgroundDrawable(null);
        }
        if (chmReader != null) {
            chmReader.close();
        }
        dismissPopups();
        DrawUtils.release();
        super.onDestroy();
        if (bookInfo != null) {
            reportReadProgress("destroy", new Pair<Long, Long>(0L, 0L));
        }
        if (contentInfo != null) {
            contentInfo.onDestroy();
        }
        LoaderRegistry.unregister(getBookId(), this.purchaseCallback);
        if (this.searchMenu != null) {
            this.searchMenu.dismiss();
        }
        try {
            // A still-running TTS session is exited, and auto-play state is cleared before the
            // service is unbound. Any failure is only logged so the remaining teardown still runs.
            if (this.ttsServiceConnection.isRunning()) {
                this.ttsController.exitTts();
                autoPlayType = 0;
                autoPlay = false;
                ReadingTimeTracker.getInstance().restart();
                speakPending = true;
            }
            if (this.ttsServiceConnection != null) {
                this.ttsServiceConnection.unbindService();
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
        NetworkChangeReceiver.getInstance().unregister(mNetworkListener);
        ThemeManager.unregister(autoBuyTask);
        if (autoBuyTask != null) {
            autoBuyTask.destroy();
        }
        ReaderLoadEvents.getInstance().setListener(null);
        // A failure releasing the ad loader at slot 0 is logged and not rethrown.
        try {
            AdLoader adLoader = AdLoaderFactory.get(0);
            if (adLoader != null) {
                adLoader.release();
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
    }

    /**
     * Every key press counts as reader activity for the reading-time tracker. While an overlay is
     * shown all keys are consumed, and BACK (4) additionally checks the buy state. MENU (82) is
     * swallowed during auto play.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ReadingTimeTracker.getInstance().onUserAction();
        if (isOverlayVisible()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                checkBuyState();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU && autoPlay) {
            return true;
        } else {
            // Only VOLUME_UP, VOLUME_DOWN or HEADSETHOOK get through, unless the
            // chapter is ready or autoPlayType is 0. Any other key shows a toast, clears
            // autoPlayType and restarts the timer.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || this.chapterReady || autoPlayType == 0 || keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                // BACK during TTS records the exit statistics and leaves the reader.
                if (keyCode == KeyEvent.KEYCODE_BACK && this.ttsServiceConnection.isRunning()) {
                    TtsExitStatisticManager statistic = TtsExitStatisticManager.getInstance();
                    statistic.setExit_state("1");
                    statistic.setReason("1");
                    statistic.statistic();
                    exitReader();
                    return true;
                } else if (this.isFirstInit) {
                    return true;
                } else {
                    // Once text has loaded or auto scroll is on, any key switches auto play on and
                    // is consumed.
                    if (this.hasLoadedText || this.autoScroll) {
                        setAutoPlay(true);
                        return true;
                    } else if (keyCode != KeyEvent.KEYCODE_MENU) {
                        // Volume keys fall through to the system volume while TTS runs or when
                        // volume-key paging is off.
                        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (this.ttsServiceConnection.isRunning() || !ReaderSettings.isVolumeKeyTurnPage())) {
                            return super.onKeyDown(keyCode, event);
                        }
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            // Volume-up turns back a page only when TTS is idle, the chapter is
                            // ready and nothing is pending. Otherwise the key is still consumed,
                            // so the volume does not change.
                            if (!this.ttsServiceConnection.isRunning() && this.chapterReady && !isWaiting()) {
                                if (closeTouchPanel()) {
                                    return true;
                                }
                                // Presses that Utils.isClickAllowed filters out are still
                                // consumed.
                                if (Utils.isClickAllowed(100)) {
                                    chapterJumping = true;
                                    EMPTY_SEARCH_KEY = "1";
                                    this.textDraw.turnToPrevPage();
                                }
                                return true;
                            }
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            if (!this.ttsServiceConnection.isRunning() && this.chapterReady && !isWaiting()) {
                                if (closeTouchPanel()) {
                                    return true;
                                }
                                // An exception while turning the page is logged, and the key still
                                // counts as handled.
                                try {
                                    if (Utils.isClickAllowed(100)) {
                                        chapterJumping = true;
                                        EMPTY_SEARCH_KEY = "1";
                                        this.textDraw.turnToNextPage();
                                    }
                                    return true;
                                } catch (Exception e) {
                                    Logger.debug(e);
                                    return true;
                                }
                            }
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            this.textDraw.turnToNextPage();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            this.textDraw.turnToPrevPage();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (closeTouchPanel()) {
                                return true;
                            }
                            checkBuyState();
                            return true;
                        } else {
                            return super.onKeyDown(keyCode, event);
                        }
                    } else if (closeTouchPanel()) {
                        return true;
                    } else {
                        if (isSearchMode()) {
                            dismissSettingsPopup();
                        } else {
                            if (this.ttsServiceConnection.isRunning()) {
                                this.ttsController.showPlayerPanel();
                            } else {
                                showSettingsMenu();
                            }
                        }
                        return true;
                    }
                }
            } else {
                ToastUtil.show(R.string.reader_auto_play_stopped);
                autoPlayType = 0;
                ReadingTimeTracker.getInstance().restart();
                return true;
            }
        }
    }

    /**
     * Volume key-ups are consumed whenever volume-key paging is on, so the system does not see a
     * release without its press.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ReadingTimeTracker.getInstance().onUserAction();
        if ((event.getKeyCode() != 24 && event.getKeyCode() != 25) || !ReaderSettings.isVolumeKeyTurnPage()) {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        if (popupMenu != null) {
            popupMenu.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
            Logger.print("xxxxx", "test111 onMultiWindowModeChanged");
        }
    }

    /**
     * Reading progress is reported with the tracked durations before super.onPause. Auto play
     * stops on every pause.
     */
    @Override
    protected void onPause() {
        if (this.autoBuyTask != null) {
            this.autoBuyTask.pause();
        }
        reportReadProgress("pause", ReadingTimeTracker.getInstance().getDurations());
        // Snapshots footer visibility at pause time.
        this.isLoadingPayment = isFooterVisible();
        if (offsetHandler != null) {
            offsetHandler.removeMessages(113);
        }
        setAutoPlay(false);
        super.onPause();
        saveReadingProgress();
        // The chapter index is written into the activity's own intent, so later reads of
        // getIntent() see where reading stopped.
        if (shouldSaveChapterIndex()) {
            getIntent().putExtra("chapterIndex", chapterIndex);
        }
        this.lastBitmapOpCount = BitmapTracker.getInstance().current();
        // An active settings popup releases the draw resources instead of being paused.
        if (this.searchMenu != null) {
            if (this.searchMenu.isShowing()) {
                releaseDraw();
            } else {
                this.searchMenu.hideKeyboard();
            }
        }
        if (this.activityListener != null) {
            LoaderRegistry.unregister(getBookId(), this.activityListener);
        }
        this.powerManager.pause();
        this.ttsController.unregisterCallback();
        if (this.textDraw != null) {
            this.textDraw.pause();
        }
    }
    public boolean readerFlag;
    private SearchPopupMenu searchPopup;
    private boolean isFirstShow = true;

    /** The menu shows the reader's present state (after a mode change or a return). */
    private void refreshToolbar() {
        if (popupMenu != null) {
            popupMenu.refresh();
        }
    }

    /** The page is drawn again with the settings as they are now (they may change elsewhere). */
    private void refreshReadSettings() {
        if (textDraw != null) {
            textDraw.invalidate();
        }
    }

    /** On start the page is laid out again at the same place (settings may have changed). */
    private void refreshOnStart() {
        refreshReaderView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AutoBuyTask autoBuy = this.autoBuyTask;
        if (autoBuy != null) {
            autoBuy.refresh();
        }
        TextDrawRegistry.register(this.textDraw);
        ReadingTimeTracker.getInstance().setBookId(getBookId());
        refreshBrightness();
        Utils.applyScreenSetting(this, ReaderSettings.getScreenSetting());
        // A failed bind (security or state error) is only logged, so the rest of onResume still
        // runs.
        try {
            this.ttsServiceConnection.bindService(() -> ttsController.onServiceBound());
        } catch (SecurityException | IllegalStateException e) {
            LogUtil.error(e);
        }
        // While TTS plays, ads are turned off in the content and the text view is set up for
        // reading aloud.
        if (this.ttsServiceConnection.isPlaying()) {
            ContentInfo content = this.contentInfo;
            if (content instanceof AdPageContent) {
                ((AdPageContent) content).disableAds();
                TextDraw draw = this.textDraw;
                if (draw != null) {
                    draw.prepareForTts();
                }
            }
            NotificationIntents.sendNotificationAction(this, 10);
            this.ttsController.showPlaying();
        } else {
            this.ttsController.hide();
        }
        // isFirstInit is cleared only at the end of initializeReader, so the first resume never
        // rebuilds pages here.
        if (!this.isFirstInit) {
            TextDraw draw = this.textDraw;
            if (draw == null || !draw.isLoading()) {
                // With no text view yet, setup is handed to viewerHandler through message 1.
                if (this.textDraw == null) {
                    this.handler.sendEmptyMessage(1);
                } else {
                    // Pages are rebuilt when bitmaps were recycled while the reader was in the background
                    long opCount = this.lastBitmapOpCount;
                    // A recorded count of 0 means no baseline yet, so pages are not rebuilt.
                    if (opCount != 0L && opCount != BitmapTracker.getInstance().getOperationCount()) {
                        LogUtil.info("onResume() reInit because bitmaps changed , mBitmapOperationCount :" + this.lastBitmapOpCount);
                        this.lastBitmapOpCount = BitmapTracker.getInstance().getOperationCount();
                        // A set initialized flag absorbs one rebuild: it is cleared instead of
                        // calling reInitialize.
                        if (initialized) {
                            initialized = false;
                        } else {
                            try {
                                reInitialize();
                            } catch (Exception e) {
                                LogUtil.error(e);
                            }
                        }
                    }
                }
                TextDraw current = this.textDraw;
                if (current != null) {
                    current.resumeDraw();
                }
            }
        }
        refreshSystemUi();
        refreshToolbar();
        refreshReadSettings();
        if (this.initialized) {
            initialized = false;
        }
        MessageDialog.dismissAll();
        setEyeCareMode(ReaderSettings.isEyeCareOn());
        // Menu data is refreshed only while the menu is on screen.
        AbsPopupMenu menu = this.popupMenu;
        if (menu != null && menu.isShowing()) {
            refreshMenuData();
            this.popupMenu.setBookId(getBookId());
            this.popupMenu.setVip(isVipUser());
            this.popupMenu.setLocalBook(isLocalBook());
        }
        ChapterLoader loader = ChapterLoaderManager.get(getBookId());
        if (loader != null && isOnlineBook()) {
            // One listener instance is created and then reused on every later resume.
            if (this.activityListener == null) {
                this.activityListener = new WeakActivityCallback(this);
            }
            loader.addListener(this.activityListener);
        }
        if (this.isLoadingPayment) {
            continuePayment();
        }
        this.powerManager.refresh();
        // The login-checked flag is set only when an activity link was opened and the flag is not
        // yet set.
        if (this.activityLinkOpened && !AccountManager.getInstance().isLoginChecked()) {
            AccountManager.getInstance().setLoginChecked(true);
        }
    }

    @Override
    public boolean onSearchRequested() {
        if (!isSearchMode()) {
            showSearch();
        }
        return true;
    }

    /**
     * Pairs with onStop: the receiver registration and drawing started here are undone there.
     */
    @Override
    protected void onStart() {
        super.onStart();
        TtsController ttsPanel = this.ttsController;
        if (ttsPanel != null) {
            ttsPanel.onActivityStart();
        }
        TtsExitStatisticManager instance = TtsExitStatisticManager.getInstance();
        instance.setPlay_position("downstage");
        instance.serialize();
        try {
            if (bookReceiver != null) {
                bookReceiver.registerReceiver();
            }
        } catch (Exception e) {
            LogUtil.error(e);
        }
        TextDraw draw = textDraw;
        if (draw != null) {
            draw.startDraw();
        }
        refreshOnStart();
        // The shared menu flag is cleared only when the brightness panel is open and has been
        // refreshed.
        if (PowerLevelPopupMenu.isMenuShowing) {
            BrightnessMenu brightness = brightnessPanel;
            if (brightness != null && brightness.isShowing()) {
                brightnessPanel.refresh();
                PowerLevelPopupMenu.isMenuShowing = false;
            }
        }
        // An audio-finished event that arrived while stopped is handled here, once.
        if (this.audioFinished) {
            handleAudioFinished();
            this.audioFinished = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        TtsExitStatisticManager instance = TtsExitStatisticManager.getInstance();
        instance.setPlay_position("backstage");
        instance.serialize();
        ReadingTimeTracker.getInstance().setStopped(true);
        TextPanelAssistant receiver = bookReceiver;
        if (receiver != null) {
            receiver.unregisterReceiver();
        }
        TextDraw draw = textDraw;
        if (draw != null) {
            draw.stopDraw();
        }
        saveOnStop();
    }

    @Override
    public boolean onTrackballEvent(MotionEvent motionEvent) {
        return super.onTrackballEvent(motionEvent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        applyImmersiveMode(hasFocus);
    }

    /**
     * Only the file part of the href is used; "ch3.xhtml#sec2" looks up "ch3.xhtml". The catalog
     * is parsed on first use and kept. A null href does nothing.
     */
    public void openHrefChapter(String str) {
        if (str != null) {
            if (epubBook == null) {
                epubBook = EpubBook.parse(filePath);
            }
            openChapter(epubBook.indexOfHref(str.split("#")[0]), false, -2, 0);
        }
    }

    /**
     * Online books show the recommendation only if it is switched on in config and settings, the
     * count is above 0, and the book is a favorite. Local books get it only for .txt with the
     * txt-specific switches.
     */
    public void checkRecommendation() {
        if (isOnlineReading()) {
            if (HomeConfig.isBookRecommendOn() && HomeConfig.getBookRecommendCount() > 0 && ReaderSettings.isRecommendEnabled() && FavoriteManager.isFavorite(getBookId())) {
                this.autoBuyTask.attach((RelativeLayout) findViewById(R.id.viewer_readerview));
                setDrawFlag(true);
            }
        } else if (hasExtension(".txt") && HomeConfig.isTxtRecommendOn() && HomeConfig.getTxtRecommendCount() > 0 && ReaderSettings.isTxtRecommendEnabled()) {
            ContentInfo contentInfo = this.contentInfo;
            if (contentInfo != null) {
                contentInfo.setExtraLoader(new RecommendInfoLoader(this), true);
            }
            this.autoBuyTask.attach((RelativeLayout) findViewById(R.id.viewer_readerview));
        }
    }

    /**
     * Applies only to local books. Turns scroll mode off, saves the mode as 0, then redraws.
     */
    public void resetPageTurnState() {
        if (!isLocalBook()) {
            return;
        }
        TextDraw draw = this.textDraw;
        if (draw.isScrolling) {
            draw.isScrolling = false;
            ReaderSettings.setScrollMode(0);
            refreshToolbar();
            refreshSystemUi();
            TextDraw current = this.textDraw;
            if (current != null) {
                current.redraw();
            }
        }
    }

    /**
     * Online books report onlineProgress, epub reports the content's own value, and everything
     * else scales a fraction. For example, 0.1234 gives round(0.1234 * 10000) = 1234.
     */
    public int getReadProgress() {
        if (ndActionHandler != null) {
            return (int) onlineProgress;
        }
        ContentInfo content = contentInfo;
        if (content instanceof EpubContentInfo) {
            return content.getProgressValue();
        }
        return Math.round(this.progressRatio * 100.0f * 100.0f);
    }

    /**
     * An empty book id sends no request.
     */
    public void loadBookPriceForMenu() {
        final String currentBookId = getBookId();
        if (!TextUtils.isEmpty(currentBookId)) {
            final String url = UrlBuilder.bookPriceUrl(currentBookId);
            Single.create(new SingleOnSubscribe<CommonResponse<BookPriceBean>>() {
                @Override
                public void subscribe(SingleEmitter emitter) throws Exception {
                    CommonResponse response = ApiClient.get(url, BookPriceBean.class);
                    if (response != null) {
                        emitter.onSuccess(response);
                    } else {
                        // A null response is replaced by an empty one, so the success callback
                        // always runs.
                        emitter.onSuccess(new CommonResponse<>());
                    }
                }
            }).subscribeOn(Schedulers.from(ThreadUtils.getExecutor())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CommonResponse<BookPriceBean>>() {
                @Override
                public void accept(CommonResponse<BookPriceBean> commonResponse) throws Exception {
                    // The price is cached and shown only if the activity is still open, the code
                    // is 0 and a result is present.
                    if (!TextViewerActivity.this.isFinishing()) {
                        BookPriceBean result = commonResponse.getResult();
                        if (commonResponse.getCode() == 0 && result != null) {
                            CacheLoader.savePrice(currentBookId, result, TextViewerActivity.this.isVipUser());
                            if (TextViewerActivity.this.popupMenu != null) {
                                TextViewerActivity.this.popupMenu.updateVoiceReadState(result);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Posting with zero delay lets the current layout finish first, so the view has its on-screen
     * position. Only the y coordinate is stored.
     */
    public void locateTextOnScreen() {
        final View view = this.textDraw;
        if (view != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        TextViewerActivity.this.startOffsetIndex = location[1];
                    } catch (Exception e) {
                        LogUtil.error(e);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Bookmarks are loaded on first use. A list that is still null after loading counts as no
     * bookmarks.
     */
    public boolean hasBookMarks() {
        if (bookMarks == null) {
            loadBookmarks();
        }
        ArrayList<BookMarkData> marks = bookMarks;
        return marks != null && !marks.isEmpty();
    }

    /**
     * Sets up the text view and opens the book at its saved progress. If the text view fails to
     * initialise, the activity is finished and nothing else runs.
     */
    /** Starts splitting a text book into chapters (unless its cached split is done). */
    private void enableAutoPageTurn() {
        saveSmartSplitCache();
    }

    /** An online book opened at its very start (no place kept) shows its cover first. */
    private boolean shouldShowCover() {
        BookProgress progress = bookInfo.getBookProgress();
        return isOnlineBook() && pageIndex == 0 && (progress == null
                || progress.getChapterIndex() == 0 && progress.getChapterOffset() <= 0);
    }

    /** The reader is set up: the waiting sign goes. */
    private void onInitFinished() {
        hideWaiting();
    }

    /** The menu follows the opened book. */
    private void updateAfterInit() {
        updateMenuState();
    }

    protected void initializeReader() throws Exception {
        LogUtil.info("[initialize]" + currentMode);
        BookProgress progress = bookInfo.getBookProgress();
        long offset = progress.getChapterOffset();
        int pageOffset = progress.getPageOffset();
        isAutoPageTurn = ReaderSettings.isAutoPageTurn();
        // Auto page turn is never used for online, chm, epub or matched files. Of the rest, only
        // txt, htm and html keep it.
        if (matchesTypes(filePath, R.array.file_types_no_auto_turn) || hasExtension(".chm") || hasExtension(".epub") || !TextUtils.isEmpty(bookInfo.getOnlineBookId())) {
            isAutoPageTurn = false;
        }
        if (isAutoPageTurn && (hasExtension(".txt") || hasExtension(".htm") || hasExtension(".html"))) {
            isAutoPageTurn = true;
            enableAutoPageTurn();
        } else {
            isAutoPageTurn = false;
        }
        try {
            this.textDraw.init(this, this.contentInfo, false);
            if (isSearchMode()) {
                String keywords = searchMenu.getQuery();
                if (!TextUtils.isEmpty(keywords)) {
                    this.textDraw.setKeywords(keywords);
                }
            }
        } catch (Exception e) {
            LogUtil.error(e);
            finish();
            return;
        }
        // Cover display overrides the saved offset. The pageIndex values below are checked
        // afterwards, so they take precedence over the cover.
        if (shouldShowCover()) {
            offset = -5L;
        }
        if (this.pageIndex == -1) {
            offset = hasExtension(".epub") ? -4L : -1L;
        } else if (this.pageIndex == -2) {
            // pageIndex -2 opens at offset 0 with page offset 0.
            offset = 0L;
            pageOffset = 0;
        }
        this.textDraw.prepare();
        if (hasExtension(".epub") && this.textDraw.getPageBitmapCreator() != null) {
            // Epub prefers the saved percent. Clearing usePercent here also keeps the generic
            // percent branch below from running for epub, so epub then opens by offset.
            if (progress.isUsePercent()) {
                this.textDraw.getPageBitmapCreator().getPageLoader().setPercent(Float.valueOf(progress.getPercent()));
                this.textDraw.getPageBitmapCreator().getPageLoader().setNeedJump(true);
                progress.setUsePercent(false);
            } else {
                // The page loader gets the absolute position plus one. For example, chapter offset
                // 100 and page offset 20 give setOffset(121). A sum of 0 or less skips the jump.
                long position = pageOffset + offset;
                if (position > 0L) {
                    this.textDraw.getPageBitmapCreator().getPageLoader().setOffset((int) (position + 1L));
                    this.textDraw.getPageBitmapCreator().getPageLoader().setNeedJump(true);
                }
            }
        }
        if (progress.isUsePercent()) {
            try {
                LogUtil.debug("xxxxxx", "使用阅读进度打开文件1 " + (long) (progress.getPercent() * this.bookCache.getSize()));
                this.textDraw.openAtPercent(Float.valueOf(progress.getPercent()), 0L, 0);
                progress.setUsePercent(false);
                LogUtil.debug("xxxxxx", "使用阅读进度打开文件2 " + (long) (progress.getPercent() * this.bookCache.getSize()));
            } catch (Exception e) {
                LogUtil.error(e);
                this.textDraw.openAt(null, offset, pageOffset, progress.getExtraInfo());
            }
        } else {
            this.textDraw.openAt(null, offset, pageOffset, progress.getExtraInfo());
        }
        this.textDraw.setId(0);
        this.textDraw.setToolControlHandler(this.pageHandler);
        this.textDraw.setInitFinishHandler(this.messageHandler);
        this.textDraw.invalidate();
        TextDraw draw = this.textDraw;
        if (draw != null) {
            draw.setWaiting(false);
        }
        // Must be cleared before onInitFinished, because onResume uses it to tell first setup from
        // a later resume.
        isFirstInit = false;
        onInitFinished();
        TextDraw current = this.textDraw;
        if (current != null) {
            current.onReady();
        }
        // reInitialize runs after onReady, so it sees a text view that is fully set up.
        reInitialize();
        updateAfterInit();
    }

    public boolean isTtsPlaying() {
        TtsServiceConnector connector = this.ttsServiceConnection;
        return connector != null && connector.isPlaying();
    }

    private void stopTts() {
        ttsController.exitTts();
    }

    public boolean isShowingSpecialPage() {
        TextDraw draw = this.textDraw;
        if (draw == null) {
            return false;
        }
        PageView currentShowingPageBitmap = draw.getCurrentShowingPageBitmap();
        return currentShowingPageBitmap instanceof SpecialPageBitmap;
    }

    /**
     * Always false while ads are disabled, and false for books that have no ad chapter list.
     */
    private boolean isInBookIdList(int chapterIndex) {
        if (AdManager.getInstance().isEnabled()) {
            List<Integer> list = AdChapterRegistry.adChapters.get(getBookId());
            if (list != null && list.contains(chapterIndex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on a worker thread and locks on the text view, so the page refresh does not overlap
     * other code that holds the same lock.
     */
    private void refreshPageBitmap(final int index) {
        ThreadUtils.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (TextViewerActivity.this.textDraw != null) {
                    synchronized (TextViewerActivity.this.textDraw) {
                        TextViewerActivity.this.textDraw.refreshPage(index);
                    }
                }
            }
        });
    }

    /**
     * Acts only on a change to the book currently open. The catalog-changed flag is cleared after
     * the catalog and chapter list are reloaded.
     */
    /** The online book's catalogue changed: its chapters are read again (off the main thread). */
    private void reloadCatalog() {
        final TextSource source = bookView;
        if (source instanceof OnlineTextSource) {
            ThreadUtils.execute(() -> ((OnlineTextSource) source).reloadChapters());
        }
    }

    /** A chapter list of the book on screen loads again. */
    private void refreshChapterList() {
        ROChapterActivity.refreshChapterList(getBookId());
    }

    private void onBookChanged(String str) {
        if (TextUtils.equals(str, bookInfo.getOnlineBookId())) {
            reloadCatalog();
            refreshChapterList();
            bookInfo.setCatalogChanged(false);
        }
    }

    private void showHeadOrEnd(int type) {
        // Only type 5 changes anything.
        if (type == 5) {
            this.textDraw.setHeadOrEndEShow(true);
        }
    }

    /**
     * Runs on the UI thread and closes any dialog already showing, so at most one of these is
     * visible. No dialog is shown once the activity is finishing.
     */
    private void showExitDialog(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextViewerActivity.this.loadingDialog != null && TextViewerActivity.this.loadingDialog.isShowing()) {
                    TextViewerActivity.this.loadingDialog.dismiss();
                }
                if (TextViewerActivity.this.isFinishing()) {
                    return;
                }
                TextViewerActivity activity = TextViewerActivity.this;
                AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
                builder.setTitle(R.string.reader_exit_title);
                builder.setMessage(R.string.reader_exit_message);
                // Not cancelable, so one of the two buttons always records a result.
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.download_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ReadResultCache.getInstance().setResult(TextViewerActivity.this.getBookId(), str, 3);
                    }
                });
                builder.setPositiveButton(R.string.reader_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // A failure while stopping auto play or TTS is only logged, so the result
                        // is still stored and the pages are still rebuilt.
                        try {
                            if (TextViewerActivity.this.hasLoadedText) {
                                TextViewerActivity.this.setAutoPlay(false);
                            }
                            if (TextViewerActivity.this.ttsServiceConnection.isPlaying()) {
                                TtsExitStatisticManager instance = TtsExitStatisticManager.getInstance();
                                instance.setExit_state("1");
                                instance.setReason("1");
                                instance.statistic();
                                TextViewerActivity.this.stopTts();
                            }
                        } catch (Exception e) {
                            LogUtil.error(e);
                        }
                        ReadResultCache.getInstance().setResult(TextViewerActivity.this.getBookId(), str, 7);
                        TextViewerActivity.this.reinitPages(false);
                    }
                });
                activity.loadingDialog = builder.show();
            }
        });
    }

    private void setEyeCareMode(boolean enabled) {
        if (enabled) {
            EyeCareFilter.apply(this.rootLayout);
        } else {
            EyeCareFilter.remove(this.rootLayout);
        }
    }

    /**
     * Does nothing for books without an online id. Any failure while building or starting the
     * chapter screen is printed and otherwise ignored.
     */
    private void readOnline(boolean hideFree) {
        if (TextUtils.isEmpty(bookInfo.getOnlineBookId())) {
            return;
        }
        try {
            String bookName = getBookName();
            NdAction action = NdAction.parse("ndaction:readonline(" + UrlBuilder.readOnlineParams(bookInfo.getOnlineBookId(), bookName, siteId) + ")");
            Intent intent = new Intent(this, TROChapterActivity.class);
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(siteId)) {
                bundle.putString("siteid", siteId);
            }
            bundle.putString("bookid", bookInfo.getOnlineBookId());
            // The bundle gets the decoded book name, while the action string is built from the
            // name as returned by getBookName.
            bundle.putString("bookname", URLDecoder.decode(bookName, "utf-8"));
            bundle.putString("key_primeval_url", this.entryAction != null ? this.entryAction.getUrl() : action.getUrl());
            intent.putExtra("is_read_online", true);
            intent.putExtra("show_Content_Menu", true);
            intent.putExtra("buy_all_chapters", false);
            intent.putExtra("key_create_ndl", true);
            intent.putExtra("chapterIndex", this.textDraw.getChapterIndex());
            intent.putExtras(bundle);
            intent.putExtra("from", "TextViewer");
            intent.putExtra("from_where", "from_reader");
            intent.putExtra("hideFree", hideFree);
            // Results come back to onActivityResult with request code 1239.
            startActivityForResult(intent, 1239);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSettingMenu(boolean fromButton) {
        if (fromButton) {
            Analytics.a(this, "reader_setting");
            StatHelper.logEvent(this, "button", "setting", getBookId());
        }
        // The settings popup is built once and reused on every later call.
        if (noBookMenu == null) {
            (noBookMenu = new NoBookMenu(this, entryAction, getBookId(), new NoBookMenu.OnToggleListener() {
                @Override
                public void onEyeProtectChanged(boolean enabled) {
                    Analytics.a(TextViewerActivity.this, "reader_eye");
                    TextViewerActivity.this.setEyeCareMode(enabled);
                }
            })).setEngine(TextPanelManager.getInstance());
            noBookMenu.setTextPanel(modeToggleListener::isEnabled);
            noBookMenu.setMenuActions(noBookMenuActions);
            noBookMenu.setOnDismissListener(dialog -> {
                NoBookMenu menu = noBookMenu;
                // While the popup is switching to another panel, reading stays paused; it resumes
                // only on a real dismiss.
                if (menu != null && !menu.isCustomComposing()) {
                    textDraw.resumeFromMenu();
                    textDraw.restoreTimers();
                    GuideManager.show(this, GuideManager.GuideType.text_viewer);
                }
            });
        }
        textDraw.pauseForMenu();
        noBookMenu.show();
        // Special pages keep drawing while the menu is open; normal pages pause.
        if (textDraw.getCurrentShowingPageBitmap() != null && !textDraw.getCurrentShowingPageBitmap().isSpecialPage) {
            textDraw.pauseDraw();
        }
    }

    private void setAutoPlay(boolean play) {
        dismissOptionsMenu();
        if (play) {
            brightnessCallback.onResume();
        } else {
            brightnessCallback.onPause();
        }
    }

    private void setDrawFlag(boolean enabled) {
        DrawConfig.setFlag(enabled);
        TextDraw draw = this.textDraw;
        if (draw != null) {
            draw.refresh();
        }
    }

    /**
     * && binds tighter than ||. Local books always pass. Online books pass for type 1 when
     * checkState is false, or whenever the network is available.
     */
    public boolean canOpenPage(int type) {
        return !isOnlineBook() || type == 1 && !ActivityStack.checkState() || Utils.isOnline(this);
    }

    /** The pop-ups' form: true asks as type 1. */
    public boolean canOpenPage(boolean checkState) {
        return canOpenPage(checkState ? 1 : 0);
    }

    public void reinitPages(boolean z) {
        try {
            // The chapter of the visible page is saved before the pages are cleared, so the video
            // jump targets it. With no visible page, the previous value is kept, which starts at
            // -1.
            PageView currentShowingPageBitmap = this.textDraw.getCurrentShowingPageBitmap();
            if (currentShowingPageBitmap != null) {
                this.lastChapterIndex = currentShowingPageBitmap.getChapterIndex();
            }
            // Ads are cleared so they load again for the rebuilt pages.
            if (this.contentInfo instanceof AdPageContent) {
                ((AdPageContent) this.contentInfo).clearAds();
            }
            this.textDraw.setVideoJumpIndex(this.lastChapterIndex);
            this.textDraw.clearPages();
            this.textDraw.setNeedInitPageBitmap(true);
            reloadChapter();
            this.textDraw.refresh();
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }
    private boolean isEyeProtect;
    public boolean readyFlag;
    private boolean shouldReportStats = true;

    /**
     * isEyeProtect is only ever set to true here, never cleared.
     */
    public void hideOverlayView(boolean eyeProtect) {
        if (eyeProtect) {
            isEyeProtect = eyeProtect;
        }
        View overlay = findViewById(R.id.overlay);
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
    }

    public void setLoading(boolean z) {
        hasLoadedText = z;
    }

    /**
     * The title is the last path segment, or the file name from key_primeval_url, with the text
     * from the last dot removed. For example, "/sdcard/books/novel.epub" gives "novel" and
     * "a.b.txt" gives "a.b". A path ending in '/' keeps the whole path. An empty result is
     * returned as is.
     */
    @Override
    protected String resolveBookTitle() {
        String title = getBookPath();
        String urlStr = getIntent().getStringExtra("key_primeval_url");
        if (!isExtension(".txt") && TextUtils.isEmpty(urlStr) && !TextUtils.isEmpty(title)) {
            int index = title.lastIndexOf('/');
            if (index >= 0 && ++index < title.length()) {
                title = title.substring(index);
            }
        } else if (!TextUtils.isEmpty(urlStr)) {
            title = Utils.getUrlFileName(urlStr);
        } else if (!TextUtils.isEmpty(title)) {
            int index = title.lastIndexOf('/');
            if (index >= 0 && ++index < title.length()) {
                title = title.substring(index);
            }
        } else {
            title = null;
        }
        if (TextUtils.isEmpty(title)) {
            return title;
        }
        int dotIndex = title.lastIndexOf('.');
        if (dotIndex != -1) {
            title = title.substring(0, dotIndex);
        }
        return title;
    }

    /**
     * A local non-txt file with no URL returns progressRatio for the listed extensions, and 0
     * for others. With a URL the ratio is (readPosition + 1) / chapter count. For example,
     * readPosition 4 with 50 chapters gives 0.1. A txt file with no URL returns progressRatio.
     */
    @Override
    protected float getProgressRatio() {
        String urlStr = getIntent().getStringExtra("key_primeval_url");
        return !isExtension(".txt") && TextUtils.isEmpty(urlStr)
                ? isExtensionInArray(R.array.book_open_menu_mark) ? this.progressRatio
                : isExtension(".ndb") ? this.progressRatio
                : isExtension(".umd") ? this.progressRatio
                : isExtension(".ndz") ? this.progressRatio
                : isExtension(".chm") ? this.progressRatio
                : isExtension(".epub") ? this.progressRatio
                : isExtension(".zip") || isExtension(".rar") ? this.progressRatio : 0.0F
                : urlStr != null && !urlStr.equals("")
                ? (this.readPosition + 1) * 1.0F / FavoriteHelper.getChapterCount(this.bookInfo.getId(), 10000)
                : this.progressRatio;
    }

    @Override
    protected float getLastTouchX() {
        return lastTouchX;
    }

    /**
     * Returns null until a draw view exists.
     */
    @Override
    protected LineHeadInfo getFirstLineHeadInfo() {
        TextDraw draw = textDraw;
        if (draw == null) {
            return null;
        }
        return draw.getFirstLineHeadInfo();
    }

    @Override
    protected String getBookPath() {
        return bookInfo.getPath();
    }

    /**
     * Always returns false. When the source is ready, null content shows the error view. Otherwise
     * bookCache is fetched once, the activity finishes if that throws, and message 105 goes to
     * workHandler.
     */
    @Override
    protected boolean loadBookContent() {
        ContentInfo currentContentInfo = contentInfo = bookView.getContentInfo(true);
        if (isSourceReady(bookView)) {
            if (currentContentInfo == null) {
                hideLoadingView();
                showErrorView();
            } else {
                if (!TextUtils.isEmpty(this.bookPath) && this.bookCache == null) {
                    try {
                        this.bookCache = currentContentInfo.getBookCache();
                    } catch (Exception e) {
                        Logger.error(e);
                        finish();
                        return false;
                    }
                }

                if (this.handler != null) {
                    this.handler.sendEmptyMessage(105);
                }
            }
        } else if (bookView instanceof LocalTextSource) {
            // the book's file is gone (LocalTextSource.load): closed as a damaged book is
            showOpenFailure();
        }

        return false;
    }

    @Override
    public boolean isCloudProgressPending() {
        return this.hasCloudProgress;
    }

    @Override
    protected void onEndReached() {
        openEndPage();
    }

    /**
     * chapterIndex is taken from the extras only when opened from "RARBrowser" or "history", and
     * readPosition then follows it. A nonzero bookshop auto-play extra overrides
     * key_auto_playbook. autoPlay is only ever set to true here.
     */
    @Override
    protected void onBookOpened() {
        super.onBookOpened();
        loadBookState();
        if (fromWhere != null && (fromWhere.equals("RARBrowser") || fromWhere.equals("history"))) {
            chapterIndex = extras.getInt("chapterIndex");
        }

        readPosition = chapterIndex;
        int currentPage = pageIndex;
        updateFavoriteState();
        this.autoPlayType = getIntent().getIntExtra("key_auto_playbook", 0);
        if (getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0) != 0) {
            this.autoPlayType = getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0);
        }

        if (this.autoPlayType != 0) {
            autoPlay = true;
        }
        updateBookName();
        BookshelfHelper.updateBookRecord(bookPathCopy, bookInfo.getId());
        this.clearBookshelfCache();
    }

    /**
     * A "little" EPUB (its free part on the device) goes on with the rest of the book: the part
     * file is fetched by the address the reader was opened with, and the book's download broadcast
     * (registerReaderReceiver) opens it.
     */
    private void loadNextChapter(EpubBook book) {
        BookFormatChecker.downloadBook(this, book.getBookId(), getBookName(), getReaderUrl(), "part");
    }

    /**
     * Rebuilds the content source for the current book and chapter, then asks workHandler to
     * continue with message 1. It does nothing once the activity is finishing. Epub books of type
     * "little" return early, so no message 1 is sent and no reports run for them.
     */
    @Override
    protected void applyReaderState() {
        if (!isFinishing()) {
            // Normalised to "" so the isExtension checks below never see null.
            if (TextUtils.isEmpty(extension)) {
                Logger.warnMessage("extension is empty or null may be has bug");
                extension = "";
            }

            if (textDraw != null) {
                textDraw.reset();
            }

            // Captured before the branches run, so the report decision reflects the flag as it was
            // on entry.
            boolean shouldReport = shouldReportStats;
            if (isBookOpened()) {
                // An online book cannot be shown without a ready action handler, so the screen
                // closes instead.
                if (ndActionHandler == null || !ndActionHandler.isReady()) {
                    this.finish();
                    return;
                }

                super.applyReaderState();
                onBookOpened();
                TextSource oldSource = this.bookView;

                bookView = new OnlineTextSource(this, entryAction, getIntent().getStringExtra("key_primeval_url"), bookInfo.getId(), getBookName(), chapterCount, bookCacheName, chapterIndex);
                ((OnlineTextSource) bookView).setPreviousSource(oldSource);
                ((OnlineTextSource) bookView).setPurchaseListener(purchaseListener);
                ((OnlineTextSource) bookView).setModeToggleListener(modeToggleListener);
                ((OnlineTextSource) bookView).setReloadListener((OnlineTextSource.OnReloadListener) () -> {
                    // Copied to a local so the null check and the posted call use the same draw
                    // instance, even if the field changes.
                    TextDraw draw = textDraw;
                    if (draw != null) {
                        draw.post(() -> draw.refresh());
                    }
                });
                ((OnlineTextSource) bookView).setPageTurnCallback(pageTurnCallback);
                ((OnlineTextSource) bookView).setBindPhoneCallback(bindPhoneCallback);
                ((OnlineTextSource) bookView).setChapterListener(chapterListener);
                ((OnlineTextSource) bookView).setPageListener(mPageListener);
                ((OnlineTextSource) bookView).setBookListener(mBookListener);
                ((OnlineTextSource) bookView).setNoteActionListener(noteActionListener);
                ((OnlineTextSource) bookView).setNoteDrawListener(noteDrawListener);
                ((OnlineTextSource) bookView).setNoteAdListener(mNoteAdListener);
                ((OnlineTextSource) bookView).setNoteClickListener(mNoteClickListener);
                ((OnlineTextSource) bookView).setMenuListener(mMenuListener);
                bookView.load();
                // bookPath comes from the loaded source's content info, and is null when there is
                // none. bookPathCopy is kept in step for setCachePath and the bookshelf record.
                if (bookView.getContentInfo(true) != null) {
                    bookPath = bookView.getContentInfo(true).getPath();
                } else {
                    bookPath = null;
                }
                bookPathCopy = bookPath;
            } else {
                super.applyReaderState();
                onBookOpened();
                // The cache is only refreshed here when one was already held.
                if (bookCache != null) {
                    bookCache = bookView.getContentInfo(true).getBookCache();
                }

                ContentInfo contentInfo = isExtension(".epub") ? new EpubContentInfo(this) : new ContentInfo(this);
                contentInfo.setChapterIndex(chapterIndex);
                contentInfo.setBookName(normalizeBookName());
                contentInfo.setBookPath(this.bookPath);
                contentInfo.setOriginalPath(originalPath);
                if (isExtension(".ndz")) {
                    String path = originalPath;
                    Utils.prepareFile(path);
                    contentInfo.setFilePath(Utils.resolvePath(path));
                } else if (isExtension(".epub")) {
                    //epub不走Utils.resolvePath
                    if ((TextUtils.isEmpty(bookPath) ||
                            new File(bookPath).exists())
                            && epubBook != null) {
                        //阅读epub
                        EpubBook book = epubBook.getBookInfo();
                        // Books of type "little" are read chapter by chapter through
                        // loadNextChapter, so the rest of the setup is skipped.
                        if (book != null && TextUtils.equals(book.getType(), "little")) {
                            registerReaderReceiver(book.getBookId());
                            loadNextChapter(book);
                            return;
                        }
                    }
                    if (originalPath != null) {
                        contentInfo.setFilePath(originalPath);
                    }
                    // A missing or unset epub file marks the content unavailable. The purchase
                    // checks below may still enable page turning.
                    if (TextUtils.isEmpty(bookPath) ||
                            !new File(bookPath).exists()) {
                        contentInfo.setAvailable(false);
                    }
                    // Charge type 1 is used when there is no book info or the chapter is not
                    // charged. Charge type 0 is used only for a known charged chapter.
                    if (epubBook == null || epubBook.getBookInfo() == null || !epubBook.getBookInfo().isChargeChapter(chapterIndex)) {
                        contentInfo.setChargeType(1);
                    } else {
                        contentInfo.setChargeType(0);
                    }
                    TextSource previousSource = bookView;

                    bookView = new EpubTextSource(this, chapterIndex, contentInfo, epubBook);
                    // The previous source is handed over only when it is also an EpubTextSource.
                    if (previousSource != null && previousSource instanceof EpubTextSource) {
                        ((EpubTextSource) bookView).setPreviousSource((EpubTextSource) previousSource);
                    }

                    ((EpubTextSource) bookView).setPageTurnCallback(pageTurnCallback);
                    ((EpubTextSource) bookView).setBindPhoneCallback(bindPhoneCallback);
                    ((EpubTextSource) bookView).setNoteActionListener(new OnChapterLikeListener() {
                        @Override
                        public void onLikeClick(BookNoteChapterLike bookNoteChapterLike) {
                            boolean isLike = bookNoteChapterLike.isLiked();
                            bookNoteChapterLike.setLiked(!isLike);
                            // The like state and count change locally before the redraw. For
                            // example, 12 likes becomes 13 on like and 11 on unlike.
                            bookNoteChapterLike.setLikeCount(bookNoteChapterLike.getLikeCount() + (isLike ? -1 : 1));
                            if (TextViewerActivity.this.textDraw != null) {
                                TextViewerActivity.this.textDraw.redraw();
                            }

                            String action = !isLike ? "clickFollow" : "clickCancel";
                            Map<String, Object> params = new HashMap<>();
                            params.put("book_id", bookNoteChapterLike.getBookId());
                            params.put("chapter_id", bookNoteChapterLike.getChapterId());
                            AnalyticsUtils.onEvent(TextViewerActivity.this, action, "endOfChapterPage", "button", params);
                            Logger.debug("xxxxxx", "章节" + bookNoteChapterLike.getChapterId() + "被点赞了");
                        }

                        @Override
                        public void onCommentClick(PageData page, BookNoteChapterLike chapterLike) {
                            Logger.debug("xxxxxx", "章节" + chapterLike.getChapterId() + "被评论了");
                        }
                    });
                    // Only on the first epub open with a book id: the receiver is registered and
                    // epub info opens after a 1 s delay.
                    if (firstOpen) {
                        firstOpen = false;
                        if (!TextUtils.isEmpty(bookInfo.getId())) {
                            TextSource source = bookView;
                            if (source instanceof EpubTextSource) {
                                ((EpubTextSource) source).setBookId(bookInfo.getId());
                            }

                            registerReaderReceiver(bookInfo.getId());
                            postDelayed(() -> {
                                openEpubInfo();
                            }, 1000L);
                        }
                    }

                    ((EpubTextSource) bookView).prepare();
                    if (!TextUtils.isEmpty(bookPath) && !new File(bookPath).exists()
                            && epubBook != null) {
                        EpubBook bookData = epubBook.getBookInfo();
                        if (bookData != null && ((EpubTextSource) bookView).isBought() == null) {
                            // Without a book id the book is treated as bought and page turning is
                            // enabled.
                            if (bookData.getBookId() == null) {
                                this.setEpubTurnEnabled(true);
                            } else {
                                if (epubBuyCallback == null) {
                                    epubBuyCallback = new EpubBuyCallback(new WeakReference<>(this));
                                }

                                // Books found in favourites are queried with the weakly held
                                // callback. Others use the plain query, and only its isBuy result
                                // is used.
                                this.setEpubTurnEnabled(FavoriteManager.findBook(bookData.getBookId()) != null ? Boolean.valueOf(EpubBuyInfoHelper.queryWithCallback(bookData.getBookId(), null, epubBuyCallback, true).isBuy()) : Boolean.valueOf(EpubBuyInfoHelper.query(bookData.getBookId(), null).isBuy()));
                            }
                        }
                    } else if (epubBook != null) {
                        EpubBook book = epubBook.getBookInfo();
                        if (book != null && TextUtils.equals(book.getType(), "little")) {
                            loadNextChapter(book);
                            return;
                        }
                        EpubChapter chapter = epubBook.getChapter(chapterIndex);
                        if (book != null && chapter != null) {
                            Boolean isBuy = ((EpubTextSource) bookView).isBought();
                            if (isBuy == null) {
                                if (book.getBookId() == null) {
                                    isBuy = true;
                                    this.setEpubTurnEnabled(isBuy);
                                } else {
                                    if (epubBuyCallback == null) {
                                        epubBuyCallback = new EpubBuyCallback(new WeakReference<>(this));
                                    }

                                    isBuy = FavoriteManager.findBook(book.getBookId()) != null ? Boolean.valueOf(EpubBuyInfoHelper.queryWithCallback(book.getBookId(), null, epubBuyCallback, true).isBuy()) : Boolean.valueOf(EpubBuyInfoHelper.query(book.getBookId(), null).isBuy());
                                    this.setEpubTurnEnabled(isBuy);
                                }
                            }

                            // isBuy is never null here: it is either the source's answer or set in
                            // the branch above.
                            if (!isBuy) {
                                BookPriceBean priceBean = ((EpubTextSource) bookView).getPriceInfo();
                                if (priceBean != null) {
                                    book.setFreeChapter(priceBean.getFreechapter());
                                }

                                List<EpubBook.BoughtChapter> boughtChapters = book.getBoughtChapters();
                                // A null list leaves availability unchanged. An empty list, or one
                                // with no entry matching the chapter by id or by index, marks the
                                // content unavailable.
                                if (boughtChapters != null) {
                                    Iterator<EpubBook.BoughtChapter> iterator = boughtChapters.iterator();

                                    boolean found = false;
                                    while (true) {
                                        if (iterator.hasNext()) {
                                            EpubBook.BoughtChapter chapterBuyBean = iterator.next();
                                            String boughtId = chapterBuyBean.id;
                                            if (boughtId != null && boughtId.equals(chapter.getId()) || chapterBuyBean.contains(chapter.getIndex())) {
                                                found = true;
                                            } else {
                                                continue;
                                            }
                                        }

                                        if (!found) {
                                            contentInfo.setAvailable(false);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    ((EpubTextSource) bookView).setPurchaseListener(purchaseListener);
                    ((EpubTextSource) bookView).sourceTag = fromWhere;
                } else if (!isExtension(".ndz") && !isExtension(".chm")) {
                    contentInfo.setFilePath(getChapterFilePath());
                } else {
                    contentInfo.setFilePath(Utils.resolvePath(originalPath));
                }


                contentInfo.setBookCache(bookCache);
                // Any source that is not epub is replaced by a fresh LocalTextSource, and the old
                // one is destroyed first. An EpubTextSource is kept as built above.
                if (bookView == null || !(bookView instanceof EpubTextSource)) {
                    if (bookView != null) {
                        bookView.onDestroy();
                    }

                    bookView = new LocalTextSource(this, chapterIndex, contentInfo, extension);
                    ((LocalTextSource) bookView).setBookListener(mBookListener);
                    ((LocalTextSource) bookView).setNoteClickListener(mNoteClickListener);
                }

                // The cache path must be set before load.
                bookView.setCachePath(bookPathCopy);
                bookView.load();
            }
            if (handler != null) {
                if (isBookOpened()) {
                    // Waits up to 30 s for this book's "downloadChapter" lock, then sends message
                    // 1 whether the lock was taken, timed out or was interrupted. The lock is
                    // released only if it was actually acquired.
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            Lock lock = LockManager.getInstance().getLock("downloadChapter" + getBookId());
                            boolean locked = false;

                            try {
                                locked = lock.tryLock(30L, TimeUnit.SECONDS);
                                TextViewerActivity.this.handler.sendEmptyMessage(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                TextViewerActivity.this.handler.sendEmptyMessage(1);
                            } finally {
                                if (locked) {
                                    try {
                                        lock.unlock();
                                    } catch (Exception e) {
                                        Logger.warn(e);
                                    }
                                }

                            }

                        }
                    });
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            if (shouldReport) {
                this.reportReadingProgress();
                this.reportTxtSetting();
            }

            // Pay info is reported every time, unlike the two reports gated by shouldReport.
            this.reportPayInfo();
        }
    }

    /**
     * The shelf handler gets message 101 after 100 ms only when asked and when the handler exists.
     */
    private void setFullScreenMode(boolean shouldRefresh) {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        refreshHandler.sendEmptyMessageDelayed(0, 1L);
        if (shouldRefresh) {
            Handler mFileShelfHandler = BookshelfManager.getInstance().getHandler();
            if (mFileShelfHandler != null) {
                mFileShelfHandler.sendEmptyMessageDelayed(101, 100L);
            }
        }

    }

    private void showDownloadProgress(int progress) {
        // Any pending message 4 is dropped so it cannot act after progress is shown. workHandler
        // must be non-null.
        handler.removeMessages(4);
        ensureLoadingView();
        overlayView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
        overlayView.findViewById(R.id.tv_fail).setVisibility(View.INVISIBLE);
        ((TextView) overlayView.findViewById(R.id.loading_info)).setText(R.string.loading_progress);
        ((TextView) overlayView.findViewById(R.id.loading_count)).setText(String.valueOf(progress));
    }

    /**
     * All four chapter name and file fields are reset, and only epub books fill them again.
     * Offsets are not reset, so they mean something only when the matching file is set. For
     * example, chapterIndex 0 gets no previous chapter and the last chapter gets no next. Files
     * live under "temp/" + root dir + file name. Any exception is logged and leaves the fields as
     * far as they got.
     */
    private void loadAdjacentChapterFiles(boolean unused) {
        try {
            prevChapterFile = null;
            nextChapterFile = null;
            nextChapterName = null;
            prevChapterName = null;
            if (isExtension(".epub")) {
                if (chapterIndex - 1 >= 0 && chapterIndex - 1 < epubBook.getChapterCount()) {
                    int prevIndex = epubBook.getPrevIndex(chapterIndex);
                    EpubChapter chapter = epubBook.getChapter(prevIndex);
                    if (chapter != null) {
                        prevChapterName = chapter.getFileName();
                        prevChapterOffset = chapter.getOffset();
                        String relativePath = "temp/" + epubBook.getRootDir() + chapter.getFileName();
                        prevChapterFile = new File(StorageUtils.getFilePath(relativePath));
                    } else {
                        prevChapterFile = null;
                    }
                }

                if (chapterIndex + 1 >= 0 && chapterIndex + 1 < epubBook.getChapterCount()) {
                    int nextIndex = epubBook.getNextIndex(chapterIndex);
                    EpubChapter chapter = epubBook.getChapter(nextIndex);
                    if (chapter != null) {
                        nextChapterName = chapter.getFileName();
                        nextChapterOffset = chapter.getOffset();
                        String relativePath = "temp/" + epubBook.getRootDir() + chapter.getFileName();
                        nextChapterFile = new File(StorageUtils.getFilePath(relativePath));
                    } else {
                        nextChapterFile = null;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    @Override
    public boolean isAvailable() {
        AutoBuyTask task = autoBuyTask;
        if (task != null) {
            return task.isReady();
        }
        return false;
    }

    private boolean isFirstPage = true;

    private boolean bottomMentionEnabled;


    boolean refreshRequested = false;

    @Override
    public void onExit() {
        finish();
    }

    @Override
    public void onPageSelected(int pageIndex) {
        bookView.selectPage(pageIndex);
        TextSource provider = bookView;
        if (provider instanceof TextSource) {
            provider.loadContentInfo(new ContentInfoRequest(this), true);
        }
        TextDraw draw = textDraw;
        if (draw != null) {
            draw.redraw();
        }
    }

    @Override
    public void onChapterAdReady(boolean isReady) {
        // When the ad is not ready, the current AutoBuyTask is dropped and replaced with a fresh
        // one.
        if (isTxtFile(".txt") && HomeConfig.isChapterAdEnabled() && HomeConfig.getChapterAdCount() > 0) {
            if (isReady) {
                autoBuyTask.attach((RelativeLayout) findViewById(R.id.viewer_readerview));
            } else {
                releaseThemeView();
                autoBuyTask = new AutoBuyTask(this, dataLoader, getBookId());
            }
        }
    }

    @Override
    public void onSwitchAdReady(boolean isReady) {
        if (isBookLoadedState() && HomeConfig.isSwitchAdEnabled() && HomeConfig.getSwitchAdCount() > 0
                && FavoriteHelper.isInBookshelf(getBookId())) {
            if (isReady) {
                autoBuyTask.attach((RelativeLayout) findViewById(R.id.viewer_readerview));
                // The screen stays on while a switch ad is attached and is released otherwise.
                setKeepScreenOn(isReady);
            } else {
                releaseThemeView();
                autoBuyTask = new AutoBuyTask(this, dataLoader, getBookId());
                setKeepScreenOn(false);
            }
        } else if (isBookLoadedState()) {
            setKeepScreenOn(false);
        }
    }

    /** The flags the chapter list is fetched with (none). */
    private int loaderOption;
    /** The online book's chapter zone (dropped when the account changes). */
    private NovelZone novelZone;

    /**
     * Runs the chapter list download on the calling thread, so it has to be called off the UI
     * thread. UI work goes through runOnUiThread.
     */
    private void loadChapterList(final boolean refreshTheme) {
        if (TextUtils.isEmpty(getBookId())) {
            return;
        }
        int loaded = 1;
        // A pending login request is consumed once and reported to modeToggleListener.
        if (isLoginRequested) {
            isLoginRequested = false;
            modeToggleListener.notifyChanged(true);
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showWaiting(false, 0);
            }
        });
        // The network is hit only when no chapters are stored locally. If they are, loaded stays 1
        // and the reader is rebuilt anyway.
        if (!FavoriteHelper.hasLocalChapters(getBookId())) {
            PageInfo pageInfo = new PageInfo();
            String url = UrlBuilder.getChapterListUrl(getBookId(), 1, 20, 0);
            try {
                ZoneChapter[] chapters = ChapterListLoader.load(pageInfo, url, getBookId(), getReaderUrl(), 1, 20,
                        readerFlag, false, loaderOption);
                if (chapters == null || chapters.length == 0) {
                    loaded = 0;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                loaded = 0;
            }
        }
        // Clears the cached zone data and chapters, then reloads with the current account, so
        // content is fetched again under that account.
        if (loaded != 0 && bookView instanceof OnlineTextSource) {
            novelZone = null;
            NovelZone.clearCache();
            resetPageState();
            if (bookView != null) {
                ((OnlineTextSource) bookView).clearChapters();
                bookView.reset();
                ((OnlineTextSource) bookView).reload();
                ((OnlineTextSource) bookView).setAccount(AccountManager.getInstance().getAccount());
            }
            runOnUiThread(() -> {
                hideWaiting();
                textDraw.clearPages();
                if (refreshTheme) {
                    releaseThemeView();
                    textDraw.setPageBitmapCreator();
                    textDraw.setNeedInitPageBitmap(true);
                }
                refreshPageDraw();
                textDraw.redraw();
                // Drawing resumes 200 ms after the redraw is posted. It is skipped if textDraw has
                // been released by then.
                postDelayed(() -> {
                    if (textDraw != null) {
                        textDraw.resumeDraw();
                    }
                }, 200);
            });
        } else {
            runOnUiThread(() -> {
                if (textDraw != null) {
                    textDraw.resumeDraw();
                }
                hideWaiting();
            });
        }
    }

    public void openBookWithPath(String pathValue) {
        downloadChapter(pathValue, 4);
    }

    private boolean isFavorite(String bookId) {
        return FavoriteManager.isFavorite(bookId);
    }

    // Returns column 8 of the first cached row, provided the file in column 0 still exists.
    private String queryCachedInfo(String bookId, int type) {
        CacheLoader cacheLoader = new CacheLoader();
        cacheLoader.open();
        Cursor cursor = cacheLoader.query(bookId, type);
        String value;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String filePath = cursor.getString(0);
            if (new File(filePath).exists()) {
                value = cursor.getString(8);
            } else {
                value = null;
            }
        } else {
            value = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        cacheLoader.close();
        return value;
    }

    public void setEpubTurnEnabled(boolean enabled) {
        TextSource reader = bookView;
        if (reader instanceof EpubTextSource) {
            ((EpubTextSource) reader).setEnabled(enabled);
        }
    }

    private String getChapterTitle(int index) {
        Bundle extras = this.extras;
        if (extras != null) {
            List chapters = extras.getStringArrayList("chaptersList");
            if (chapters != null && chapters.size() > index) {
                return (String) chapters.get(index);
            }
        }
        return "";
    }

    private void updateSystemUi(boolean hideBars) {
        TtsServiceConnector connector = this.ttsServiceConnection;
        boolean ttsPlaying;
        if (connector != null) {
            ttsPlaying = connector.isPlaying();
        } else {
            ttsPlaying = false;
        }
        boolean fullScreen = ReaderSettings.isFullScreen();
        boolean hasCutout = CutoutUtils.hasCutout();
        // Immersive mode is used only when full screen is on, TTS is not playing, this is not the
        // first run, and the bars were asked to hide.
        if (fullScreen && !ttsPlaying && !firstRun && hideBars && Build.VERSION.SDK_INT >= 19) {
            // Immersive full screen; the layout-behind-bars flags are skipped on older devices with a cutout.
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | (Build.VERSION.SDK_INT < 28 && hasCutout ? 0 : View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | (Build.VERSION.SDK_INT < 28 && hasCutout ? 0 : View.SYSTEM_UI_FLAG_FULLSCREEN) | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            if (CutoutUtils.canDrawBehindStatusBar()) {
                Window window = getWindow();
                // Needed for the transparent status bar color set next to take effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Utils.isLollipopOrLater()) {
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
                if (Build.VERSION.SDK_INT >= 28) {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    // Lets content extend into the cutout area.
                    attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(attributes);
                }
            }
        } else if (fullScreen && !hideBars && Build.VERSION.SDK_INT < 28 && hasCutout) {
            Window window = getWindow();
            if (Utils.isLollipopOrLater()) {
                window.setStatusBarColor(Color.parseColor("#F5333333"));
            }
        }
        if (!fullScreen || ttsPlaying) {
            int flags;
            if (fullScreen && CutoutUtils.canDrawBehindStatusBar() && !hasCutout) {
                Window window = getWindow();
                // Content is laid out behind a visible, transparent status bar.
                flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Utils.isLollipopOrLater()) {
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
                if (Build.VERSION.SDK_INT >= 28) {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(attributes);
                }
            } else {
                flags = 0;
            }
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        // The screen size is read again after the bar flags change, because it is later used as
        // the pivot for pinch scaling.
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
    }

    private boolean isReadModeEnabled(String path) {
        // Online books follow the online read mode. Local files use the txt mode, and only when
        // the extension is txt in any case.
        return isBookLoadedState() ? HomeConfig.getOnlineReadMode() == 1
                : "txt".equalsIgnoreCase(Utils.getExtension(path)) && HomeConfig.getTxtReadMode() == 1;
    }

    private void jumpToProgress(float progress) {
        String epubPath = getBookPath();
        if (!TextUtils.isEmpty(epubPath) && epubPath.endsWith(".epub")) {
            int chapterCount = EpubConfig.prefs.getInt(EpubConfig.chapterCountKey, 0);
            // Spreads progress evenly over the chapters. With 10 chapters, 0.35 gives index 3 and
            // 1.0 gives 10, which the next check pulls back to the last chapter, 9.
            int chapterIndex = (int) (progress / (1f / chapterCount));
            if (chapterIndex == chapterCount) {
                chapterIndex--;
            }
            Intent intent = new Intent();
            intent.putExtra("chapterIndex", chapterIndex);
            intent.putExtra("absolutePath", epubPath);
            // Feeds the chapter-open path by hand, with the same extras a chapter picker result
            // would carry.
            onActivityResult(REQUEST_CODE_PICK_CHAPTER, Activity.RESULT_OK, intent);
            refreshPage();
            return;
        }
        if (textDraw == null) {
            return;
        }
        if (textDraw.isBitmapInitializing()) {
            // Only the first caller waits. A second call that arrives while the first is still
            // polling returns at once, and the flag is set back to true afterwards.
            if (!isFirstPage) {
                return;
            }
            isFirstPage = false;
            int checkInit;
            // Waits for the page bitmaps to finish initializing before jumping.
            for (checkInit = 0; checkInit <= 16 && textDraw.isBitmapInitializing(); checkInit++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    Logger.printError(ex);
                }
            }
            isFirstPage = true;
            // The jump is dropped if more than 12 polls were needed (about 1.2 s), even when
            // initialization finished on a later poll.
            if (checkInit > 12) {
                Logger.debug("Page bitmap init too long ...");
                return;
            }
        }
        long jumpStartByte = 0;
        try {
            // The target byte is the file size times progress. If bookCache is null or its size
            // cannot be read, the exception is logged and the jump goes to byte 0.
            jumpStartByte = (long) (bookCache.getSize() * progress);
            // At the very end of the book the target steps back 40 bytes so the last page still
            // has text to lay out. With 10,000 bytes that gives 9,960. Files of 40 bytes or less
            // are left unchanged.
            if (progress == 1 || progress == 0.9999f) {
                if (jumpStartByte > 40) {
                    jumpStartByte -= 40;
                }
            }
        } catch (NullPointerException ex) {
            Logger.printError(ex);
        }
        // Saves the current first line into jumpRequest before the offset moves, so the position
        // held before the jump can be looked up later.
        jumpRequest.prevChapter = new ReadPosition();
        applyFirstLineHead(jumpRequest.prevChapter);
        jumpRequest.checked = true;
        textDraw.setOffset(jumpStartByte, 0, false, true);
        Logger.debug("jump to" + jumpStartByte + "," + progress);
        refreshPage();
    }

    /**
     * Returns a bookmark byte offset relative to the first line on screen, or -1 if there is none.
     * Both scans assume the bookmarks are sorted by ascending offset.
     */
    private long findBookmarkOffset(boolean previous) {
        if (bookMarks == null) {
            loadBookmarks();
        }
        long curParagraphByte = 0L;
        LineHeadInfo firstLineHeadInfo = textDraw.getFirstLineHeadInfo();
        if (firstLineHeadInfo != null) {
            curParagraphByte = firstLineHeadInfo.index;
        }
        long bookmarkOffset = -1L;
        // Finds the last bookmark at or before the current line and returns the one before it.
        // With marks at 100, 500 and 900 and the line at 500, this returns 100. With the line at
        // 50, it returns -1.
        if (previous) {
            for (int i = bookMarks.size() - 1; i >= 0; i--) {
                if (bookMarks.get(i).getOffset() <= curParagraphByte && i != 0) {
                    bookmarkOffset = bookMarks.get(i - 1).getOffset();
                    break;
                }
            }
        } else {
            // Returns the first bookmark strictly after the current line. With marks at 100, 500
            // and 900 and the line at 500, this returns 900.
            for (int i = 0; i < bookMarks.size(); i++) {
                if (bookMarks.get(i).getOffset() > curParagraphByte) {
                    bookmarkOffset = bookMarks.get(i).getOffset();
                    break;
                }
            }
        }
        return bookmarkOffset;
    }

    private void openChapterWithProgress(int skipChapterIndex, boolean isNeedReminder, int gotoParagraph, int goToHead, boolean openShortcut, float chapterProgress) {
        Intent intent = new Intent();
        intent.putExtra("from", fromWhere);
        intent.putExtra("absolutePath", bookPath);
        intent.putExtra("chapterIndex", skipChapterIndex);
        intent.putExtra("key_auto_scroll", isNeedReminder);
        intent.putExtra("key_auto_playbook", goToHead);
        intent.putExtra("key_jump_state", gotoParagraph);
        BookProgress bookProgress = bookInfo.getProgress();
        // Progress is reset to the start of the chosen chapter. A chapter percent is applied only
        // for shortcut opens.
        bookProgress.reset();
        bookProgress.setChapterIndex(skipChapterIndex);
        if (openShortcut) {
            bookProgress.setUseChapterPercent(true);
            bookProgress.setChapterPercent(chapterProgress);
        }
        openBook(null, intent);
    }

    /**
     * Returns true once the index is past the last chapter. It then stops auto scroll and sends
     * message 5. It does nothing while novelZone is null.
     */
    private boolean handleChapterEnd(int chapterIndex) {
        if (novelZone != null && chapterIndex > novelZone.getChapterCount() - 1) {
            textDraw.stopAutoScroll();
            if (mainHandler != null) {
                mainHandler.sendEmptyMessage(5);
            }
            return true;
        }
        return false;
    }

    /** 0: the reminder banner links to its settings page (there is one), else plain text. */
    private int getMentionType() {
        return TextUtils.isEmpty(UrlConfig.getMentionUrl()) ? 1 : 0;
    }

    private void showMentionLayout(int type) {
        // The banner is created only once. Later calls keep the first type, even when a different
        // one is passed.
        if (bottomMentionLayout == null) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.viewer_readerview);
            // The banner is 30 dp tall and pinned to the bottom of the reader layout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dipToPx(this, 30.0f));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomMentionLayout = new BottomMentionLayout(this);
            layout.addView(bottomMentionLayout, layoutParams);
            bottomMentionLayout.setStatusByType(getMentionType(), type, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any tap turns the banner off. The web page opens only for mention type 0.
                    bottomMentionEnabled = false;
                    if (getMentionType() == 0) {
                        CommWebViewActivity.start(TextViewerActivity.this, UrlConfig.getMentionUrl(), "", "");
                    }
                }
            });
            bottomMentionEnabled = true;
        }
    }

    private void runInBackground(PageView pageView) {
        ThreadUtils.execute(new PageRunnable(this, pageView));
    }

    /** A page change found on a worker thread, handed to the screen's thread (onPageChanged). */
    private static class PageRunnable implements Runnable {
        private final WeakReference<TextViewerActivity> activity;
        private final PageView pageView;

        PageRunnable(TextViewerActivity activity, PageView pageView) {
            this.activity = new WeakReference<>(activity);
            this.pageView = pageView;
        }

        @Override
        public void run() {
            final TextViewerActivity reader = activity.get();
            if (reader != null && !reader.isFinishing()) {
                reader.runOnUiThread(() -> reader.onPageChanged(pageView));
            }
        }
    }

    /**
     * Pinch gestures change the text size only when currentPageIndex is 2 and two fingers are
     * down. An open note popup has its selection hidden first.
     */
    private synchronized void handlePinchZoom(MotionEvent ev) {
        if (currentPageIndex == 2 && isTwoFingerGesture(ev)) {
            float touchDistance = TouchHelper.spacing(ev);
            if (textDraw != null && noteActionPopup != null && noteActionPopup.isShowing()) {
                textDraw.hideSelection(true);
            } else if (textDraw != null && noteMenuPopup != null && noteMenuPopup.isShowing()) {
                textDraw.hideSelection(true);
            }
            if (!ReaderSettings.isPinchZoomEnabled()) {
                return;
            }
            // Movements of 3 px or less against lastTouchDistance are ignored as jitter.
            if (Math.abs(touchDistance - lastTouchDistance) > 3.0f) {
                // Each step adds a tenth of the change in finger spacing. Going from 200 to 260 px
                // adds 6 to pinchFontSize.
                float delta = (touchDistance - initialTouchDistance) / 10f;
                initialTouchDistance = touchDistance;
                pinchFontSize += delta;
                int newScale = clampTextSize(pinchFontSize);
                int scaleOrigin = ReaderSettings.getTextSize();
                if (displayedScale != newScale) {
                    displayedScale = newScale;
                    fontSizeText.setText(String.valueOf(newScale));
                }
                // The preview is scaled about the screen centre by pinchFontSize over the saved
                // text size, so 24 over 20 gives 1.2x. Values at or below 8 are clamped to 8 and
                // no preview is drawn.
                if (pinchFontSize > 8f) {
                    Matrix matrix = new Matrix();
                    matrix.postTranslate(0, 0);
                    matrix.postScale(pinchFontSize / scaleOrigin, pinchFontSize / scaleOrigin, screenWidth / 2, screenHeight / 2);
                    textDraw.setScaleMode(true);
                    textDraw.setScaleMatrix(matrix);
                    textDraw.invalidate();
                } else {
                    pinchFontSize = 8;
                }
            }
        }
    }

    protected void openChapterAt(int skipChapterIndex, boolean isNeedReminder, int gotoParagraph, int goToHead) {
        openHistory(skipChapterIndex, isNeedReminder, gotoParagraph, goToHead, false, 0.0F);
    }

    private void openCommentInput(PageView pageView) {
        ZoneChapter chapterItem = FavoriteHelper.getChapterInfo(getBookId(), String.valueOf(pageView.getChapterIndex()));
        if (chapterItem != null) {
            CommentInputActivity.startWithChapter(this, getBookId(), Utils.parseInt(chapterItem.getChapterId(), 0), chapterItem.getChapterName(), 0, 5, -1);
        }
    }

    private void registerReaderReceiver(String path) {
        if (isReaderActive() && !TextUtils.isEmpty(path)) {
            // isLoading keeps the receiver from being registered twice for the same load. It is
            // not reset here.
            if (isLoading) {
                return;
            }
            if (this.isFinishing()) {
                return;
            }
            isLoading = true;
            IntentFilter intentFilter = new IntentFilter(BookFormatChecker.getAction(path));
            LocalBroadcastManager.getInstance(this).registerReceiver(epubDownloadReceiver, intentFilter);
        }
    }

    private void updateBackground(float alpha) {
        BackgroundStyle themeBackground = BackgroundManager.getCurrent();
        ImageView chapterBackground = (ImageView) findViewById(R.id.chapter_ad_background);
        ReadTheme currentTheme = ThemeManager.getCurrentTheme();
        if (themeBackground != null && themeBackground.getType() == BackgroundType.color) {
            // alpha runs from 0 to 1 and is scaled to 0–255, so 0.5 gives 127. Color backgrounds
            // take priority, then a theme color when the theme has no image.
            chapterBackground.setImageDrawable(new ColorDrawable(ColorUtils.withAlpha(themeBackground.getColor(), (int) (255 * alpha))));
        } else if (currentTheme != null && TextUtils.isEmpty(currentTheme.getBackgroundImage())) {
            chapterBackground.setImageDrawable(new ColorDrawable(ColorUtils.withAlpha(currentTheme.getBackgroundColor(), (int) (255 * alpha))));
        } else {
            Bitmap bitmap = DrawUtils.getBackgroundBitmap();
            // A recycled background bitmap is skipped, and the view keeps its previous drawable.
            if (!DrawableUtils.isRecycled(bitmap)) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                bitmapDrawable.setAlpha((int) (255 * alpha));
                chapterBackground.setImageDrawable(bitmapDrawable);
            }
        }
    }

    /** The page of the online chapter list the reader is on (20 chapters a page). */
    private PageInfo chapterPager;

    private void downloadChapter(String chapterName, int gotoParagraph) {
        try {
            if (!TextUtils.isEmpty(chapterName) && ndActionHandler != null) {
                // An explicit url extra takes precedence. The NdAction entity is read only for
                // NdAction intents without one.
                String url = getIntent().getStringExtra("key_primeval_url");
                if (isNdActionIntent() && TextUtils.isEmpty(url)) {
                    url = ((NdAction) getIntent().getSerializableExtra("key_entity")).getUrl();
                }
                if (!TextUtils.isEmpty(url)) {
                    NdAction ndAction = NdAction.parse(url);
                    if (ndAction != null && !TextUtils.isEmpty(ndAction.getDownloadUrl())) {
                        if (NetworkUtils.isConnected()) {
                            String realChapterName = Utils.formatFileName(getChapterName(url));
                            ChapterDownloader chapterDownloader = new ChapterDownloader(bookInfo.getName(), realChapterName);
                            chapterDownloader.setAutoDownload(true);
                            PageInfo zoneInfo = ndActionHandler.getPageInfo();
                            if (zoneInfo == null) {
                                zoneInfo = ndActionHandler.createPageInfo();
                            }
                            chapterPager = zoneInfo;
                            chapterDownloader.setChapterName(chapterName);
                            chapterDownloader.setSource(ndAction.getDownloadUrl(), readerFlag, LoaderUrls.extractKey(ndAction.getDownloadUrl()));
                            int page = zoneInfo.getPageIndex();
                            // Converts the global position into an index within the current page.
                            // Position 45 on page 3 with page size 20 gives 5.
                            chapterDownloader.setPageInfo(ndActionHandler.getPosition() - (page - 1) * zoneInfo.getPageSize(), page, zoneInfo.getTotalCount(), zoneInfo.getPageCount());
                            chapterDownloader.setCallback(purchaseCallback);
                            chapterDownloader.setSourceInfo(ndActionHandler.getSourceId(), zoneInfo.getSourceType());
                            startLoader(chapterDownloader, gotoParagraph);
                        } else {
                            ToastUtil.show(R.string.network_unavailable);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while setting up the download closes the reader if it is not ready yet,
            // and clears the loading state.
            Logger.printError(ex);
            finishIfReaderNotReady();
            setLoadingState(false);
        }
    }


	private boolean sameBookOpened;

	/**
	 * The request runs on the io pool and the result is handled on the main thread. A Single may
	 * not emit null, so a missing response becomes an empty CommonResponse, which the consumer
	 * drops unless getResult() is non-null.
	 */
	private void fetchCloudProgress(NetRequest request) {
		final String url = UrlBuilder.buildCloudProgressUrl(
					Utils.defaultIfNull(getBookId(), ""),
					Utils.defaultIfNull(BookShelfDao.getShelfKey(bookInfo.getFileName()), "")
				);

		Single.create(new SingleOnSubscribe<CommonResponse<CloudReadProgressBean>>() {
			@Override
			public void subscribe(SingleEmitter<CommonResponse<CloudReadProgressBean>> emitter) throws Exception {
				CommonResponse response = ApiClient.request(url, CloudReadProgressBean.class);
				if (response != null) {
					emitter.onSuccess(response);
				} else {
					emitter.onSuccess(new CommonResponse());
				}
			}
		}).subscribeOn(Schedulers.from(ThreadUtils.io())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CommonResponse<CloudReadProgressBean>>() {
			@Override
			public void accept(CommonResponse<CloudReadProgressBean> response) throws Exception {
				// Results that arrive after the activity started finishing are ignored.
				if (!isFinishing()) {
					if (response == null || response.getResult() == null) {
						return;
					}
					if (response.getResult().getList() == null || response.getResult().getList().isEmpty()) {
						return;
					}
					// Only the first entry of the progress list is used.
					CloudReadProgressBean.CloudReadProgress progress = response.getResult().getList().get(0);
					if (progress != null) {
						// Until the chapter is ready, the progress is parked; a later response
						// overwrites an earlier pending one.
						if (chapterReady) {
							checkCloudProgress(progress);
						} else {
							cloudProgress = progress;
						}
					}
				}
			}
		});
	}

	/**
	 * Direction 1 is the end hint and any other value is the head hint. isWaitingForAd is set
	 * before the hint is filled in, so further calls return at once while it stays set. Once text
	 * is loaded, a forward call turns the page instead and leaves the flag alone.
	 */
	private void showJumpHint(int direction) {
		try {
			if (isWaitingForAd) {
				return;
			} else if (hasLoadedText && direction == 1) {
				setAutoPlay(false);
				turnToNextPage(true, false, 0, true);
				return;
			} else {
				isWaitingForAd = true;
			}
			if (isFileType(".zip") || isFileType(".rar")) {
				String nextZipTitle = null;
				if (direction == 1) {
					/*end*/
					progressRatio = 1.0f;
					// At the last file there is no next name, and the fixed string resource is
					// shown.
					if (fileIndex + 1 < filePaths.size()) {
						String sName = filePaths.get(fileIndex + 1);
						// Paths may use either separator, and the name is whatever follows the
						// last one. For example, "a\\b\\c.txt" gives "c.txt", and a path with no
						// separator is kept whole because lastIndexOf returns -1.
						if (sName.contains("\\")) {
							nextZipTitle = sName.substring(sName.lastIndexOf("\\") + 1);
						} else {
							nextZipTitle = sName.substring(sName.lastIndexOf("/") + 1);
						}

					}

					((TextView) findViewById(R.id.jump_hint_next_label)).setText(getString(R.string.jump_hint_file_label));
					((TextView) findViewById(R.id.jump_hint_end_text)).setText(getString(R.string.jump_hint_end));

					if (nextZipTitle != null) {
						((TextView) findViewById(R.id.jump_hint_next_title)).setText(nextZipTitle);
					} else {
						((TextView) findViewById(R.id.jump_hint_next_title)).setText(R.string.jump_hint_none);
					}

				} else {
					/*head*/
					if (fileIndex >= 1) {
						String sName = filePaths.get(fileIndex - 1);
						if (sName.contains("\\")) {
							nextZipTitle = sName.substring(sName.lastIndexOf("\\") + 1);
						} else {
							nextZipTitle = sName.substring(sName.lastIndexOf("/") + 1);
						}
					}

					((TextView) findViewById(R.id.jump_hint_prev_label)).setText(getString(R.string.jump_hint_file_label));
					((TextView) findViewById(R.id.jump_hint_head_text)).setText(getString(R.string.jump_hint_head));
					if (nextZipTitle != null) {
						((TextView) findViewById(R.id.jump_hint_prev_title)).setText(nextZipTitle);
					} else {
						((TextView) findViewById(R.id.jump_hint_prev_title)).setText(R.string.jump_hint_none);
					}
					showHeadOrEnd(5);
				}
			} else {
				if (direction == 1) {
					if (isPaginatedMode()) {
						// In paginated mode the progress is set to 1 only on the pager's last page;
						// otherwise it is always set.
						if (chapterPager != null && chapterIndex >= chapterPager.getPageCount() - 1) {
							progressRatio = 1.0f;
						}
					} else {
						progressRatio = 1.0f;
					}
					Logger.info("show Jump_end");
					if (isFileType(".txt")) {
						findViewById(R.id.jump_hint_divider).setVisibility(View.VISIBLE);
					} else {
						if (isFileType(".ndb") || isFileType(".ndz")) {
							findViewById(R.id.jump_hint_divider).setVisibility(View.GONE);
						} else {
							findViewById(R.id.jump_hint_divider).setVisibility(View.VISIBLE);
						}
					}
					if (fromWhere != null && fromWhere.equals("RARBrowser")) {
						findViewById(R.id.jump_hint_next_title).setVisibility(View.GONE);
						((TextView) findViewById(R.id.jump_hint_end_text)).setTextSize(20);
						((TextView) findViewById(R.id.jump_hint_end_text)).setText(getString(R.string.jump_hint_end));
						((TextView) findViewById(R.id.jump_hint_next_label)).setText(getString(R.string.jump_hint_chapter_label));
					} else if(isPaginatedMode() && isOnlineReadAction()){
						String chapterName = queryChapterPath(bookInfo.getBookKey(), chapterIndex + 1);
						if (chapterName != null && !chapterName.equals("")) {
							((TextView) findViewById(R.id.jump_hint_next_title)).setText(chapterName);
						} else if (NetworkUtils.isNetworkAvailable()) {
							// Chapter indexes are grouped in blocks of 20, and the pager's page
							// index is compared as block + 1. For example, next index 45 gives
							// block 2, so a load is requested unless the pager is on page 3, and
							// the title comes from pageTitles[45 % 20 = 5].
							int preIndex = (chapterIndex + 1) / 20;
							if (chapterPager != null) {
								if (chapterPager.getPageIndex() != preIndex + 1) {
									requestChapterLoad(-2, false, true, false, isDrawReady(), false, false);
								}
							} else {
								requestChapterLoad(-2, false, true, false, isDrawReady(), false, false);
							}
							if (chapterIndex + 1 > chapterPager.getPageCount() - 1) {
								((TextView) findViewById(R.id.jump_hint_next_title)).setText(R.string.jump_hint_none);
							} else {
								if (pageTitles != null && !pageTitles.isEmpty()) {
									// An offset past the end of pageTitles shows the fixed string
									// resource instead of a title.
									int f = (chapterIndex + 1) % 20;
									if (f <= pageTitles.size() - 1) {
										((TextView) findViewById(R.id.jump_hint_next_title)).setText(pageTitles.get(f));
									} else {
										((TextView) findViewById(R.id.jump_hint_next_title)).setText(R.string.jump_hint_none);
									}
								} else {
									((TextView) findViewById(R.id.jump_hint_next_title)).setText("");
								}
							}
						} else {
							((TextView) findViewById(R.id.jump_hint_next_title)).setText("");
						}
						((TextView) findViewById(R.id.jump_hint_end_text)).setTextSize(20);
						((TextView) findViewById(R.id.jump_hint_end_text)).setText(getString(R.string.jump_hint_end));
						((TextView) findViewById(R.id.jump_hint_next_label)).setText(getString(R.string.jump_hint_chapter_label));
					} else {
						findViewById(R.id.jump_hint_end_text).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.jump_hint_next_label)).setText(getString(R.string.jump_hint_chapter_label));
						((TextView) findViewById(R.id.jump_hint_end_text)).setText(getString(R.string.jump_hint_end));
						// An explicit "nextName" extra takes precedence over any name derived from
						// files.
						if (getIntent().getStringExtra("nextName") != null) {
							((TextView) findViewById(R.id.jump_hint_next_title)).setText(getIntent().getStringExtra("nextName"));
						} else {
							if (currentFile != null) {
								if (isFileType(".ndz")) {
									((TextView) findViewById(R.id.jump_hint_next_title)).setText(currentFile.getName().substring(0,
										currentFile.getName().lastIndexOf('.')));
								} else if (isFileType(".chm")) {
									String sName = chmCatalog().getEntry(nextChmIndex).getName();
									((TextView) findViewById(R.id.jump_hint_next_title)).setText(sName);
								} else if (isFileType(".epub")) {
									int nextIndex = epubBook.findNextIndex(chapterIndex);
									EpubChapter nextChapter = epubBook.getChapter(nextIndex);
									if (nextChapter != null) {
										((TextView) findViewById(R.id.jump_hint_next_title)).setText(nextChapter.getTitle());
									}
								} else {
									((TextView) findViewById(R.id.jump_hint_next_title)).setText(currentFile.getName());
								}
							} else {
								((TextView) findViewById(R.id.jump_hint_next_title)).setText(R.string.jump_hint_none);
							}
						}
					}
				} else {
					Logger.info("show Jump_pre");
					((TextView) findViewById(R.id.jump_hint_prev_label)).setText(getString(R.string.jump_hint_chapter_label));
					((TextView) findViewById(R.id.jump_hint_head_text)).setText(getString(R.string.jump_hint_head));
					((TextView) findViewById(R.id.jump_hint_head_text)).setTextSize(20);
					// An explicit "preName" extra takes precedence over any name derived from
					// files.
					if (getIntent().getStringExtra("preName") != null) {
						((TextView) findViewById(R.id.jump_hint_prev_title)).setText(getIntent().getStringExtra("preName"));
					} else {
						if (prevFile != null) {
							if (isFileType(".ndz")) {
								((TextView) findViewById(R.id.jump_hint_prev_title)).setText(prevFile.getName().substring(0,
									prevFile.getName().lastIndexOf('.')));
							} else if (isFileType(".chm")) {
								String sName = chmCatalog().getEntry(prevChmIndex).getName();
								((TextView) findViewById(R.id.jump_hint_prev_title)).setText(sName);
							} else if (isFileType(".epub")) {
								int preIndex = epubBook.findPrevIndex(chapterIndex);
								EpubChapter preChap = epubBook.getChapter(preIndex);
								if (preChap != null) {
									((TextView) findViewById(R.id.jump_hint_prev_title)).setText(preChap.getTitle());
								}
							} else {
								((TextView) findViewById(R.id.jump_hint_prev_title)).setText(prevFile.getName());
							}
						} else {
							((TextView) findViewById(R.id.jump_hint_prev_title)).setText(R.string.jump_hint_none);
						}
					}

					// For online paginated books this overrides the previous-title text set just
					// above.
					if (isPaginatedMode() && isOnlineReadAction()) {
						String preName = queryChapterPath(bookInfo.getBookKey(), chapterIndex - 1);
						if (preName != null && !preName.equals("")) {
							((TextView) findViewById(R.id.jump_hint_prev_title)).setText(preName);
						} else if (NetworkUtils.isNetworkAvailable()) {
							if (chapterIndex - 1 < 0) {
								((TextView) findViewById(R.id.jump_hint_next_title)).setText(R.string.jump_hint_none);
							} else {
								// Same block arithmetic backwards: current index 21 gives previous
								// index 20, block 1, offset 0. When currentIndex is 0 there is no
								// previous chapter and no load is requested.
								int preIndex = (chapterIndex - 1) / 20;
								if (chapterPager != null) {
									if (chapterPager.getPageIndex() != preIndex + 1) {
										requestChapterLoad(-1, false, true, false, isDrawReady(),
												false, false);
									}
								} else {
									requestChapterLoad(-1, false, true, false, isDrawReady(),
											false, false);
								}
								if (pageTitles != null && !pageTitles.isEmpty()) {
									int f = (chapterIndex - 1) % 20;
									if (f <= pageTitles.size() - 1) {
										((TextView) findViewById(R.id.jump_hint_prev_title)).setText(pageTitles.get(f));
									} else {
										((TextView) findViewById(R.id.jump_hint_prev_title)).setText(R.string.jump_hint_none);
									}
								} else {
									((TextView) findViewById(R.id.jump_hint_prev_title)).setText("");
								}
							}

						} else {
							((TextView) findViewById(R.id.jump_hint_prev_title)).setText("");
						}
					}
					if (fromWhere != null && fromWhere.equals("RARBrowser")) {
						findViewById(R.id.jump_hint_prev_title).setVisibility(View.GONE);
					}
					showHeadOrEnd(5);
				}
			}

		} catch (Exception e) {
			Logger.error(e);
		}
	}
	/**
	 * Intents for another activity class are started and this one finishes. For this class the
	 * reader is reinitialised in place, and sameBookOpened is reset only when the book id changes.
	 */
	private void handleNewIntent(Intent intent) {
		if (TextUtils.equals(intent.getComponent().getClassName(), TextViewerActivity.class.getName())) {
			if (isValidIntent(intent)) {
				String currentBookId = getBookId();
				if (!TextUtils.equals(bookId, currentBookId)) {
					sameBookOpened = false;
				}
				bookId = currentBookId;
				if (readTextTapped) {
					ttsController.setAutoPlay(false);
					ttsController.exitTts();
					autoPlayType = 0;
					autoPlay = false;
					ReadingTimeTracker.getInstance().restart();
					speakPending = true;
					readTextTapped = false;
					Logger.debug("xxxxxx", "11111continuePlayBook");
				}
				initFromIntent(null, intent);
			}

		} else {
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Returns the height of the whole lines of the entry text that fit within maxHeight, or 0 for
	 * a null entry or empty text. Each line adds the first line's bounds height plus 8dp. For
	 * example, a 20px line height with 8px padding and maxHeight 60 gives 28, then 56, and 84
	 * stops the loop, so the result is 56.
	 */
	private int measureTextHeight(PageItem adInfo, int maxHeight) {
		int h = 0;
		if (adInfo != null && adInfo.entry != null) {
			String text = adInfo.entry.getText();
			if (!TextUtils.isEmpty(text)) {
				int mPadding = Utils.dp(30);
				// Usable line width is the screen width minus two dimension paddings minus 30dp.
				int line = (screenWidth - getResources().getDimensionPixelSize(R.dimen.reader_chapter_ad_padding_left) - getResources().getDimensionPixelSize(R.dimen.reader_chapter_ad_padding_right)) - mPadding;
				Paint paint = new Paint();
				paint.setTextSize(Utils.dp(15));
				int padding = Utils.dp(8);
				Rect rect = null;
				int start = 0;
				int t = 0;
				// Adds line heights until the text is used up or the next line would exceed maxHeight
				while (true) {
					int m = paint.breakText(text, start, text.length(), true, line, null);
					// Only the first line is measured, and every later line is counted at that
					// same height.
					if (rect == null) {
						rect = new Rect();
						paint.getTextBounds(text, start, m, rect);
						t = rect.height();
					}
					start += m;
					int hh = h + t + padding;
					if (hh > maxHeight) {
						break;
					}
					// The last, possibly partial, line is counted only when it still fits.
					if (start >= text.length()) {
						h = hh;
						break;
					}
					h = hh;
				}
			}
		}
		Logger.debug("xxxxxx", "totalheight " + h);
		return h;
	}

	private void loadAdConfig(NetRequest request) {
		SingleBookAdLoader.load(this, getBookId(), request, new SingleBookAdLoader.Callback() {
			@Override
			public void onLoaded(List<SingleBookAdConfig> list) {
				// the book's bottom ad places (type 2) set the bottom-ad manager
				List<AdConfiguration> adConfigList = new ArrayList<>();
				for (SingleBookAdConfig config : list) {
					if ("2".equals(config.getAd_type())) {
						adConfigList.add(new AdConfiguration(config.getAd_id(), 2));
					}
				}
				if (!adConfigList.isEmpty()) {
					bottomAdManager = BottomAdManager.getInstance();
					bottomAdManager.attach(TextViewerActivity.this, TextViewerActivity.this.getBookId(), adConfigList);
					ThreadUtils.execute(new Runnable() {
						@Override
						public void run() {
							// wait up to 10 seconds for the text view to become ready
							int waitCount = 0;
							while ((TextViewerActivity.this.textDraw == null || TextViewerActivity.this.textDraw.isBusy()) && waitCount < 10000) {
								SystemClock.sleep(30);
								waitCount += 30;
							}
							TextViewerActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// pageIndex stays -1 when no page is showing yet.
									int pageIndex = -1;
									if (TextViewerActivity.this.textDraw != null) {
										PageView page = TextViewerActivity.this.textDraw.getCurrentShowingPageBitmap();
										if (page != null) {
											pageIndex = page.getChapterIndex();
										}
									}
									// The bottom ad loads only when the page's chapter is not in the
									// book-id list and view 2131296551 exists and is hidden.
									if (TextViewerActivity.this.bottomAdManager != null && !TextViewerActivity.this.isInBookIdList(pageIndex) && TextViewerActivity.this.findViewById(R.id.chapter_ad_layout) != null && TextViewerActivity.this.findViewById(R.id.chapter_ad_layout).getVisibility() == View.GONE) {
										loadBottomAd();
									}
								}
							});
						}
					});
				}
			}
		});
	}

	@Override
	protected void openReader(String filePath, String format, final boolean autoScroll, final int jumpState, final int autoPlayBook) {
		// Clearing the list makes hasBookmarkAfter load bookmarks again for the newly opened book.
		bookMarks = null;
		ReaderLauncher.launch(this, filePath, false, false, new ReaderLauncher.LaunchCallback(){
			@Override
			public void onIntentReady(Intent intent) {
				if (isValidIntent(intent)) {
					intent.putExtra("key_auto_scroll", autoScroll);
					intent.putExtra("key_auto_playbook", autoPlayBook);
					intent.putExtra("key_jump_state", jumpState);
					initFromIntent(null, intent);
				}

			}
		});
	}

	private void showNovelChapter(ZoneChapter zoneChapter, int chapterIndex, boolean inZone) {
		runOnUiThread(new NovelChapterRunnable(this, zoneChapter, chapterIndex, inZone));
	}

	/** Shows a downloaded chapter of the online book (handleNovelChapter; inZone: to be read). */
	private static class NovelChapterRunnable implements Runnable {
		private final WeakReference<TextViewerActivity> activity;
		private final ZoneChapter zoneChapter;
		private final int chapterIndex;
		private final boolean inZone;

		NovelChapterRunnable(TextViewerActivity activity, ZoneChapter zoneChapter, int chapterIndex, boolean inZone) {
			this.activity = new WeakReference<>(activity);
			this.zoneChapter = zoneChapter;
			this.chapterIndex = chapterIndex;
			this.inZone = inZone;
		}

		@Override
		public void run() {
			TextViewerActivity reader = activity.get();
			if (reader != null && !reader.isFinishing()) {
				reader.handleNovelChapter(inZone, zoneChapter, chapterIndex);
			}
		}
	}

	private void handleNovelChapter(boolean toRead, ZoneChapter zoneChapter, int chapterIndex) {
		if (zoneChapter == null) {
			return;
		}
		String novelPath = NovelZoneFiles.getChapterFile("/download"+"/"+zoneChapter.getBookName()+"/"+zoneChapter.getChapterName()+".zip",zoneChapter.getChapterName());
		// The chapter counts as present only when the file exists and is non-empty. Nothing else
		// happens otherwise, apart from recording the result code.
		boolean exist = novelPath != null && new File(novelPath).exists() && new File(novelPath).length() > 0;
		ReadResultCache.getInstance().setResult(getBookId(), zoneChapter.getChapterId(), exist ? 9 : 2);
		if (!exist) {
			return;
		}
		// Reading overwrites the code recorded just above for the same chapter.
		if (toRead) {
			ReadResultCache.getInstance().setResult(getBookId(), zoneChapter.getChapterId(), 8);
		}
		// The view is redrawn only when the handled chapter is the one requested.
		if (zoneChapter.getIndex() == chapterIndex) {
			if (textDraw != null) {
				textDraw.stopDrawing();
				if (textDraw.hasFullPage()) {
					setLoading(false);
					autoScroll = false;
					powerManager.setKeepScreenOn(false);
					textDraw.resetPage();
					textDraw.setStartIndex(chapterIndex);
					ReadingTimeTracker.getInstance().restart();
					autoScrollPending = true;
				} else if (ttsServiceConnection.isPlaying()) {
					ttsController.exitTts();
					autoPlayType = 0;
					autoPlay = false;
					ReadingTimeTracker.getInstance().restart();
					speakPending = true;
				}
			}
			reinitPages(false);
		}
	}

	@Override
	protected void openChapter(int chapterIndex, boolean autoScroll, int jumpState, int autoPlayBook) {
		openChapterWithProgress(chapterIndex, autoScroll, jumpState, autoPlayBook, false, 0f);
	}


	private void openEpubPart(final EpubPart part) {
		postDelayed(new Runnable() {

			@Override
			public void run() {
				BookFormatChecker.open(TextViewerActivity.this, part.getPath(), null, part.getIndex(), "part");
			}
		}, 0);
	}

	/**
	 * The loader is closed even when save throws, and save failures are only logged. A failure in
	 * open() is not caught here.
	 */
	private void saveCacheRecord(HistoryData task) {
		CacheLoader loader = new CacheLoader();
		loader.open();
		try {
			loader.save(task);
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			loader.close();
		}
	}

	@Override
	protected String resolveUrl(String localUrl, int chapterIndex) {
		if (!TextUtils.isEmpty(bookInfo.getBookKey())) {
			return localUrl;
		}
		String url = getIntent().getStringExtra("key_primeval_url");
		if (isFileType(".txt") && TextUtils.isEmpty(url)) {
			String mUrl = bookDataManager.getValue(txtCacheKey, String.valueOf(chapterIndex));
			if (mUrl != null) {
				return mUrl;
			}
		}
		return defaultUrl;
	}

	/** The online book's chapters are paged through its read link's handler (20 a page) once that is made. */
	@Override
	public boolean isPaginatedMode() {
		return ndActionHandler != null && super.isPaginatedMode();
	}

	@Override
	public void initFromIntent(Bundle bundle, Intent intent) {
		if (AppSwitches.getInstance().enabled) {
			Utils.clearDebugLog();
		}
		// Ready state and reader are reset before the base class reads the new intent.
		chapterReady = false;
		resetReader();
		super.initFromIntent(bundle, intent);
		// For these sources the saved chapter index overrides the one set by the base class.
		if (fromWhere != null && (fromWhere.equals("RARBrowser") || fromWhere.equals("history"))) {
			chapterIndex = extras.getInt("chapterIndex");
		}
		openedIndex = chapterIndex;
		if (isPaginatedMode()) {
			ndActionHandler.setChapter(openedIndex);
		}
		String isNote = intent.getStringExtra("key_is_note");
		// "true" turns on note mode, any other value turns on showNote, and an absent extra
		// changes neither.
		if (isNote != null) {
			if ("true".equals(isNote)) {
				if (bookView != null) {
					bookView.noteMode = true;
				}
			} else {
				if (bookView != null) {
					bookView.showNote = true;
				}
			}
		}
		pageIndex = getIntent().getIntExtra("key_jump_state", 0);
		// A restored bundle decides auto-scroll, but auto-play type is forced to 0 on restore, so
		// playback never resumes after recreation.
		autoScroll = bundle == null ? getIntent().getBooleanExtra("key_auto_scroll", false)
				: bundle.getBoolean("key_auto_scroll");
		autoPlayType = bundle == null ? getIntent().getIntExtra("key_auto_playbook", 0) : 0;
		autoPlay = autoPlayType != 0 ? true : false;
	}

	private void showChapterPopup(boolean autoRate, boolean showBrightness) {
		// Full-screen state is captured before setScreen(0) and restored when the popup is
		// dismissed.
		boolean isFullScreen = ReaderSettings.getReadScreenSet() == 1;
		setScreen(0, true);
		if (colorPickerMenu == null) {
			colorPickerMenu = new ColorPickerPopupMenu(this);
			colorPickerMenu.setColorChangeListener((color) -> {
				TextPanelManager.getInstance().applyMode(EngineController.REFRESH_THEME);
			});
		}
		// The dismiss listener is set again on every call so it captures the current isFullScreen.
		colorPickerMenu.setOnDismissListener((dialog) -> {
			if (isFullScreen) {
				setScreen(1, true);
			}
			if (colorPickerMenu != null && colorPickerMenu.isShowParentOnDismiss()) {
				showSettingPopup();
			}
		});
		colorPickerMenu.setupPicker(autoRate, showBrightness);
		colorPickerMenu.show();
	}

	/**
	 * Bookmarks are loaded lazily while the list is null. True only when i is greater than the
	 * position of the last element in the list; empty or null lists give false.
	 */
	public boolean hasBookmarkAfter(long i) {
		if (bookMarks == null) {//bookmark  initial state
			loadBookmarks();
		}
		if (bookMarks != null && !bookMarks.isEmpty()) {
			if (bookMarks != null) {
				BookMarkData bookMarkData = bookMarks.get(bookMarks.size() - 1);
				if (bookMarkData != null &&
						i > bookMarkData.getPosition()) {
					return true;
				}
			}
		}
		return false;
	}

	private void loadSameAudioBook(NetRequest request) {
		String bId = getBookId();
		if (!TextUtils.isEmpty(bId)) {
			final String url = UrlBuilder.buildSameAudioUrl(bId);

			Single.create(new SingleOnSubscribe<CommonResponse<SameAudioBookBean>>() {
				@Override
				public void subscribe(SingleEmitter<CommonResponse<SameAudioBookBean>> emitter) throws Exception {
					CommonResponse response = ApiClient.request(url, SameAudioBookBean.class);
					if (response != null) {
						emitter.onSuccess(response);
					} else {
						emitter.onSuccess(new CommonResponse());
					}
				}
			}).subscribeOn(Schedulers.from(ThreadUtils.io())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CommonResponse<SameAudioBookBean>>() {
				@Override
				public void accept(CommonResponse<SameAudioBookBean> response) throws Exception {
					// The response is never null here because subscribe emits an empty one
					// instead, but its result can be.
					SameAudioBookBean result = response.getResult();
					if (result != null) {
						sameAudioBook = result.getSame_audio();
						// sameAudioBook is kept even when no TTS controller exists yet.
						if (ttsController != null) {
							ttsController.setAudioBook(sameAudioBook);
						}
					}
				}
			});
		}
	}
    public boolean isTouchLocked;

    /**
     * Handles the reader messages posted to this activity.
     */
    @Override
    protected void dispatchEvent(int msgWhat, Object data, Bundle extra) {
        // Once the activity is finishing, all reader messages are dropped so no view is touched
        // after finish().
        if (isFinishing()) {
            return;
        }
        switch (msgWhat) {
            case 105:
                try {
                    initializeReader();
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
                break;

            case 7:
                // Drops any queued message 4 so a later loading check cannot cover the error view.
                if (handler != null) {
                    handler.removeMessages(4);
                }
                showErrorView();
                break;

            case 6:
                // Cancels a queued message 4 so that loading check cannot run again after this
                // one.
                if (handler != null) {
                    handler.removeMessages(4);
                }
                showLoadingIfNeeded();
                break;

            case 5:
                hideWaiting();
                break;

            case 4:
                // Message 4 does nothing while the book is off the shelf.
                if (GeneralChapterLoaderCompat.isBookShelfOff(getBookId())) {
                    break;
                }

                // isEnable and the page state are read under the shared lock. This keeps the
                // loading decision consistent with other users of the lock.
                synchronized (lock) {
                    if (!isEnable) {
                        break;
                    }

                    // data must be an Integer. Loading shows for type 1 only while a chapter
                    // switch is pending. For any other type it shows when textDraw is absent or
                    // its page is not busy.
                    if (isChapterSwitchPending((Integer) data) ||
                            (((Integer) data).intValue() != 1 && (textDraw == null || !textDraw.isPageBusy))) {
                        showLoadingIfNeeded();
                    }
                }
                break;
        }
    }


    /**
     * True only for type 1 with a textDraw present. It holds while the switcher is moving to the
     * next or previous chapter. It also holds on the end page at a chapter's end, but only after
     * chapterReady is set.
     */
    private boolean isChapterSwitchPending(Integer rawType) {
        if (rawType == null || rawType.intValue() != 1 || textDraw == null) {
            return false;
        }

        return textDraw.getChapterSwitcherState() == TextDraw.STATE_NEXT_CHAPTER
                || textDraw.getChapterSwitcherState() == TextDraw.STATE_PREV_CHAPTER
                || (chapterReady &&
                textDraw.isAtChapterEnd() &&
                textDraw.getChapterSwitcherState() == TextDraw.STATE_END_PAGE);
    }

    /**
     * Only an EPUB source whose current chapter href is "little" hides the notice. Every other
     * source, including EPUB with no current chapter, shows it.
     */
    boolean isNoticeShowable(TextSource currentFile) {
        if (currentFile instanceof EpubTextSource) {
            EpubChapter parseFile = ((EpubTextSource) currentFile).getEpubBook().getCurrentChapter();
            if (parseFile != null && TextUtils.equals(parseFile.getHref(), "little")) {
                return false;
            }
        }
        return true;
    }
    private long mExitTime = 0L;
    private boolean hasLastChapter = false;

    /**
     * Returns true once navigation to the previous content has been started. Returns false,
     * usually after a toast, when there is nothing to open.
     */
    protected boolean loadCurrentBook(int source, int paybook_source) {
        if (isFeatureEnabled(R.array.file_types_text)
                && TextUtils.isEmpty(bookInfo.getOnlineBookId())
                && textDraw != null) {

            // -1 means no offset was found in the current book. The method then tries to open
            // currentFile instead of jumping.
            long bookmarkOffset = findBookmarkOffset(true);
            saveReadingProgress();
            if (bookmarkOffset == -1L) {
                // A file inside an archive may only be left for another file when cross-file
                // reading is enabled.
                if ((currentFile == null && zipFilePath == null)
                        || (isInsideArchive(currentFile) && !ReaderSettings.isCrossFileEnabled())) {
                    ToastUtil.showMessage(R.string.reader_no_other_file);
                    return false;
                }
                if (currentFile != null
                        && matchesFormat(currentFile.getAbsolutePath(), R.array.file_types_text)) {
                    openBookFromPath(currentFile.getAbsolutePath(), null, false, 0, paybook_source);
                    return true;
                }
            }

            // Any earlier pending menu refresh is removed first, so quick successive jumps produce
            // a single refresh 200 ms after the last one.
            initialized = true;
            textDraw.jumpTo(bookmarkOffset, 0);
            refreshPage();
            mUiHandler.removeMessages(0);
            mUiHandler.sendEmptyMessageDelayed(0, 200L);
            return true;
        }

        // Same cross-file rule as the bookmark branch: an entry inside an archive needs cross-file
        // reading to move to a sibling.
        if ((currentFile != null || zipFilePath != null)
                && !(isInsideArchive(currentFile) && !ReaderSettings.isCrossFileEnabled())) {
            saveReadingProgress();
            if (hasExtension(".zip")) {
                if (zipFilePath == null) {
                    return false;
                } else if (matchesFormat(zipFilePath, R.array.file_types_text)) {
                    openBookFromPath(bookPath, zipFilePath, false, 0, paybook_source);
                } else if (matchesFormat(zipFilePath, R.array.file_types_html)) {
                    openFile(bookPath, zipFilePath, false, 0, paybook_source);
                } else if (matchesFormat(zipFilePath, R.array.file_types_image)) {
                    openZipEntry(bookPath, zipFilePath);
                }
                // After the zip content is handed to another opener, this activity closes. It also
                // closes when no format matched.
                finish();
            } else if (hasExtension(".epub")) {

                if (epubBook == null) {
                    epubBook = EpubBook.open(bookPath);
                }
                // EpubBook is opened lazily on first use and then reused for later chapter moves.
                openEpubChapter(epubBook.getPreviousChapterIndex(chapterIndex), false, source, paybook_source);
            } else if (hasExtension(".ndz")) {
                openNdzFile(currentFile, false, source, paybook_source);
            } else if (hasExtension(".chm")) {
                openNdzFile(chmFile, false, source, paybook_source);
            } else if (matchesFormat(currentFile.getAbsolutePath(), R.array.file_types_text)) {
                openBookFromPath(currentFile.getAbsolutePath(), null, false, 0, paybook_source);

            } else if (matchesFormat(currentFile.getAbsolutePath(), R.array.file_types_html)) {
                openFile(currentFile.getAbsolutePath(), null, false, 0, paybook_source);

            } else {
                return false;
            }
            return true;
        }

        ToastUtil.showMessage(R.string.reader_no_other_file);
        return false;
    }

    /**
     * Rounds, then clamps to 12..60. For example 8.4 gives 12, 61.6 gives 60, and 23.5 rounds up
     * to 24.
     */
    private int clampTextSize(float textSize) {
        int size = Math.round(textSize);
        if (size > 60) {
            size = 60;
        }
        return size < 12 ? 12 : size;
    }

    /**
     * Decides whether a touch starts a two-finger gesture. It is synchronized on the activity.
     */
    private synchronized boolean isTwoFingerGesture(MotionEvent ev) {
        int width;
        int height;

        // No gesture while text is selected, the draw view is busy, or an SpecialPageBitmap is showing.
        if (textDraw == null ||
                textDraw.isSelecting() ||
                textDraw.isBusy(0) ||
                textDraw.getCurrentShowingPageBitmap() instanceof SpecialPageBitmap) {
            return false;
        }

        // Masking strips the pointer-index bits, leaving the bare action code.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        int pointerCount = ev.getPointerCount();

        if (hasLoadedText ||
                isTouchLocked ||
                textDraw.isSelecting() ||
                isWaiting() ||
                isSearchMode()) {
            return false;
        }

        // A second pointer going down: gestures are refused while text-to-speech is
        // speaking.
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            if (ttsServiceConnection.isSpeaking()) {
                return false;
            }

            width = ScreenUtils.getScreenWidth(this);
            height = ScreenUtils.getScreenHeight(this);

            // Both pointers have to stay away from the screen edges.
            if (ev.getX(0) < width / 10
                    || ev.getX(0) > (width * 7) / 8
                    || ev.getX(1) < width / 10
                    || ev.getX(1) > (width * 7) / 8
                    || ev.getY(0) < height / 10
                    || ev.getY(0) > (height * 7) / 8
                    || ev.getY(1) < height / 10
                    || ev.getY(1) > (height * 7) / 8) {
                return false;
            }
            return true;
        }

        // For any other action, exactly two pointers are enough.
        return pointerCount == 2;
    }

    /**
     * Places the shared TextDraw view into the provided container.
     *
     * @param container the layout that should host the text view
     */
    private void addTextDrawTo(RelativeLayout container) {
        // The layer type is updated only when the view is actually added.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (textDraw != null) {
            container.addView(textDraw, layoutParams);
            updateLayerType();
        }
    }

    /**
     * Null receivers are ignored. Throwables are printed, not rethrown, so unregistering a
     * receiver that is not registered does not crash teardown.
     */
    private void unregisterSafely(BroadcastReceiver receiver, boolean local) {
        if (receiver == null) {
            return;
        }
        try {
            if (local) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            } else {
                unregisterReceiver(receiver);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void dismissMenu(AbsPopupMenu menu) {
        if (menu != null) {
            menu.dismiss();
        }
    }

    /**
     * Copies the first visible line's offsets into positionInfo. Without a line head the position
     * stays unchanged.
     */
    private void applyFirstLineHead(ReadPosition positionInfo) {
        LineHeadInfo head = textDraw.getFirstLineHeadInfo();
        if (head != null) {
            positionInfo.setParagraphOffset(head.location);
            positionInfo.setCharOffset(head.index);
            positionInfo.setLineOffset(head.index);
        }
    }

    /**
     * Ignored until chapterReady is set.
     */
    private void turnToPreviousPage(boolean targetLast, int direction, boolean wrap, boolean cacheAware) {
        if (!chapterReady) {
            return;
        }
        if (isOnlineReadAction() && isNavigationBlocked()) {
            goToPrevPage();
        } else if (fromWhere == null || !fromWhere.equals("RARBrowser")) {
            int page;
            // UMD and NDB books stay in one file. The target is a chapter offset found from the
            // first visible line, and position falls back to 0 without a line head.
            if (hasExtension(".umd") || hasExtension(".ndb")) {
                LineHeadInfo head = textDraw.getFirstLineHeadInfo();
                int position = head != null ? (int) (head.location + head.index) : 0;
                if (hasExtension(".umd")) {
                    page = UMDContents.findChapterOffset(position, 1);
                } else {
                    if (!NdbType1Activity.isBookLoaded(bookPath)) {
                        NdbType1Activity.loadBook(bookPath);
                    }
                    page = NdbType1Activity.getNeighborOffset(position, 1);
                }
                // -1 means there is no previous chapter.
                if (page == -1) {
                    ToastUtil.showMessage(R.string.reader_first_chapter);
                    return;
                }
                showWaiting(false, 0);
                if (textDraw != null) {
                    textDraw.setWaiting(true);
                }
                textDraw.setOffset(page, 0, true, false);
                refreshPage();
                return;
            }
            // With page-turn animation enabled and cacheAware set, the turn parameters are kept in
            // chapterListState and only the animation starts here.
            if (isChapterSwitchable() && textDraw != null && textDraw.isPageTurnAnimEnabled()) {
                if (cacheAware) {
                    chapterListState = new PendingMessage();
                    chapterListState.setAutoPlaySource(direction);
                    chapterListState.setAutoScroll(false);
                    chapterListState.setTargetLast(targetLast);
                    textDraw.animateToPrevious();
                    return;
                }
            }
            unbindReaderService();
            unbindReaderService();
            if (syncService != null) {
                try {
                    syncService.saveState();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            // Source -3 is passed when wrap is false and -1 when it is true. On failure the draw
            // view's loading is aborted so it does not stay waiting.
            if (!loadCurrentBook(!wrap ? -3 : -1, direction)) {
                textDraw.abortLoading();
            }
        } else if (ReaderSettings.isCrossFileEnabled() && rarIndex > 0) {
            if (!canOpenPage(direction) && textDraw != null && textDraw.isPageTurnAnimEnabled() && cacheAware) {
                chapterListState = new PendingMessage();
                chapterListState.setAutoPlaySource(direction);
                chapterListState.setAutoScroll(false);
                chapterListState.setTargetLast(targetLast);
                textDraw.animateToPrevious();
                return;
            }
            // rarIndex moves before the lookups. rarChapterIndexes and rarEntries are indexed in
            // parallel. A non-numeric chapter index throws NumberFormatException.
            rarIndex--;
            if (rarChapterIndexes != null) {
                chapterIndex = Integer.parseInt(rarChapterIndexes.get(rarIndex));
            }
            rarEntryName = rarEntries.get(rarIndex);
            // Jump state is -1 when cacheAware and 0 otherwise.
            openRarEntry(rarIndex, false, !cacheAware ? 0 : -1, direction);
        } else {
            ToastUtil.showMessage(R.string.reader_first_chapter);
        }
    }

    private void turnToNextPage(boolean autoScroll, boolean targetLast, int autoPlaySource, boolean cacheAware) {
        if (hasLoadedText) {
            setAutoPlay(false);
        }
        // Values saved by a deferred turn take precedence over the arguments.
        PendingMessage pending = chapterListState;
        if (pending != null) {
            autoScroll = pending.isAutoScroll();
            targetLast = chapterListState.isTargetLast();
            autoPlaySource = chapterListState.getAutoPlaySource();
        }
        if (isOnlineReadAction() && isNavigationBlocked()) {
            goToNextPage();
        } else if (fromWhere == null || !fromWhere.equals("RARBrowser")) {
            int page;
            if (hasExtension(".ndb") || hasExtension(".umd")) {
                LineHeadInfo head = textDraw.getFirstLineHeadInfo();
                int position = head != null ? (int) (head.location + head.index) : 0;
                if (hasExtension(".umd")) {
                    page = UMDContents.findChapterOffset(position, 2);
                } else {
                    if (!NdbType1Activity.isBookLoaded(bookPath)) {
                        NdbType1Activity.loadBook(bookPath);
                    }
                    page = NdbType1Activity.getNeighborOffset(position, 2);
                }
                if (page == -1) {
                    onEndReached();
                    return;
                }
                showWaiting(false, 0);
                if (textDraw != null) {
                    textDraw.setWaiting(true);
                }
                textDraw.setOffset(page, 0, true, false);
                refreshPage();
                return;
            }
            if (hasExtension(".epub")) {
                // For EPUB, the auto-play source is stored in the intent extras.
                getIntent().putExtra("key_auto_playbook", autoPlaySource);
            }
            if (isNavigationBlocked()) {
                goToNextPage();
                return;
            }
            if (isNextChapterSwitchable() && textDraw != null && textDraw.isPageTurnAnimEnabled()) {
                if (cacheAware) {
                    chapterListState = new PendingMessage();
                    chapterListState.setAutoPlaySource(autoPlaySource);
                    chapterListState.setAutoScroll(autoScroll);
                    chapterListState.setTargetLast(targetLast);
                    textDraw.animateToNext();
                    return;
                }
            }
            unbindReaderService();
            unbindReaderService();
            if (syncService != null) {
                try {
                    syncService.saveState();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            if (!loadNextChapter(autoScroll, autoPlaySource)) {
                textDraw.abortLoading();
            }
        } else if (ReaderSettings.isCrossFileEnabled() && rarIndex != rarEntries.size() - 1) {
            if (!canOpenPage(autoPlaySource) && textDraw != null && textDraw.isPageTurnAnimEnabled() && cacheAware) {
                chapterListState = new PendingMessage();
                chapterListState.setAutoPlaySource(autoPlaySource);
                chapterListState.setAutoScroll(autoScroll);
                chapterListState.setTargetLast(targetLast);
                textDraw.animateToNext();
                return;
            }
            rarIndex++;
            if (rarChapterIndexes != null) {
                chapterIndex = Integer.parseInt(rarChapterIndexes.get(rarIndex));
            }
            rarEntryName = rarEntries.get(rarIndex);
            // Jump state is -2 when cacheAware, else 0. If the page still cannot be opened after
            // the entry is started, the activity finishes.
            openRarEntry(rarIndex, autoScroll, cacheAware ? -2 : 0, autoPlaySource);
            if (!canOpenPage(autoPlaySource)) {
                finish();
            }
        } else {
            onEndReached();
        }
    }

    @Override
    protected boolean loadNextChapter(boolean forward, int cancelCheck) {
        // Returns false without doing anything until chapterReady. When the page cannot be opened,
        // the superclass handles the move.
        if (!chapterReady) {
            return false;
        }
        if (!canOpenPage(cancelCheck)) {
            return super.loadNextChapter(forward, cancelCheck);
        }
        if (isFeatureEnabled(R.array.file_types_text)
                && TextUtils.isEmpty(bookInfo.getOnlineBookId())
                && textDraw != null) {

            long bookmarkOffset = findBookmarkOffset(false);
            saveReadingProgress();
            if (bookmarkOffset == -1L) {
                // With no next offset in the book, moving on requires cross-file reading and a
                // next file or zip path.
                if (!ReaderSettings.isCrossFileEnabled()
                        || (altFile == null && zipFilePathAlt == null)) {
                    onEndReached();
                    return false;
                }
                if (altFile != null && matchesFormat(altFile.getAbsolutePath(), R.array.file_types_text)) {
                    openBookFromPath(altFile.getAbsolutePath(), null, false, 0, cancelCheck);
                    return true;
                }
            }

            initialized = true;
            textDraw.jumpTo(bookmarkOffset, 0);
            refreshPage();
            mUiHandler.removeMessages(0);
            mUiHandler.sendEmptyMessageDelayed(0, 200L);
            return true;
        } else if ((altFile != null || zipFilePathAlt != null)
                && !(isInsideArchive(altFile) && !ReaderSettings.isCrossFileEnabled())) {
            saveReadingProgress();
            if (hasExtension(".zip")) {
                if (zipFilePathAlt == null) {
                    return false;
                } else if (matchesFormat(zipFilePathAlt, R.array.file_types_text)) {
                    openBookFromPath(bookPath, zipFilePathAlt, forward, 0, cancelCheck);
                } else if (matchesFormat(zipFilePathAlt, R.array.file_types_html)) {
                    openFile(bookPath, zipFilePathAlt, forward, 0, cancelCheck);
                } else if (matchesFormat(zipFilePathAlt, R.array.file_types_image)) {
                    openZipEntry(bookPath, zipFilePathAlt);
                }
            } else if (hasExtension(".epub")) {
                if (epubBook == null) {
                    epubBook = EpubBook.open(bookPath);
                }
                // The loop skips entries that share the href of chapter n-1. prev is fixed, so
                // with chapters 3, 4 and 5 all "a.html" and 6 "b.html", n goes from 4 to 6.
                int n = epubBook.getNextChapterIndex(chapterIndex);
                if (n < epubBook.getChapterCount()) {
                    try {
                        String href = epubBook.getChapter(n).getHref();
                        String prev = "";
                        if (n >= 1) {
                            prev = epubBook.getChapter(n - 1).getHref();
                        }
                        // Skip the entries that point to the same file as the previous chapter.
                        while (href != null && prev != null && prev.equals(href)) {
                            n++;
                            if (epubBook.getChapter(n) != null) {
                                href = epubBook.getChapter(n).getHref();
                            } else {
                                href = null;
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // Running past the last chapter while skipping shows the end page instead of
                    // opening a chapter.
                    if (n >= epubBook.getChapterCount()) {
                        openEndPage();
                    } else {
                        openEpubChapter(n, forward, -2, cancelCheck);
                    }
                } else {
                    // No next chapter: the end page is shown, hasLastChapter is cleared and false
                    // is returned.
                    if (n >= epubBook.getChapterCount()) {
                        openEndPage();
                    }
                    hasLastChapter = false;
                    return false;
                }
            } else if (hasExtension(".chm")) {
                openNdzFile(nextChmFile, forward, -2, cancelCheck);
            } else if (hasExtension(".ndz")) {
                openNdzFile(altFile, forward, -2, cancelCheck);
            } else if (matchesFormat(altFile.getAbsolutePath(), R.array.file_types_text)) {
                openBookFromPath(altFile.getAbsolutePath(), null, forward, 0, cancelCheck);
            } else if (matchesFormat(altFile.getAbsolutePath(), R.array.file_types_html)) {
                openFile(altFile.getAbsolutePath(), null, forward, 0, cancelCheck);
            }
            return true;
        } else {
            onEndReached();
            return false;
        }
    }

    @Override
    protected void openNdzFile(File file, boolean autoScroll, int jumpState, int autoPlaySource) {
        // The chapter name is the file name after the last '/'. For example "/sdcard/b/ch01.txt"
        // gives "ch01.txt", and a path without '/' is kept whole. It is also stored in
        // chapterName.
        openNdzChapter(chapterName = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1), autoScroll, jumpState, autoPlaySource, false, 0.0f);
    }

    private void openNdzChapter(String title, boolean seek, int autoScr, int paybook_source, boolean usePercent, float percent) {
        NdzHelper.setCurrentChapter(bookPath, title);

        Intent intent = new Intent();
        intent.putExtra("absolutePath", bookPath);
        intent.putExtra("key_auto_scroll", seek);
        intent.putExtra("key_auto_playbook", paybook_source);
        intent.putExtra("key_jump_state", autoScr);
        intent.putExtra("chaptersList", extras.getStringArrayList("chaptersList"));
        intent.putExtra("chapterName", title);
        BookProgress progress = bookInfo.getProgress();
        // The saved position is cleared before launch, so the chapter opens at its start unless a
        // percent is given.
        progress.resetPosition();
        if (usePercent) {
            progress.setUsePercent(true);
            progress.setPercent(percent);
        }
        launchWithIntent(null, intent);

    }


    @Override
    protected void openFile(String path, String entry, boolean mode, int reload, int autoScr) {
        // Extras mapping: mode goes to key_auto_scroll, autoScr to key_auto_playbook and reload to
        // key_jump_state. Nothing is launched when canOpen rejects the intent.
        ReaderLauncher.openBook(this, path, false, false, new ReaderLauncher.IntentCallback() {
            @Override
            public void onIntentReady(Intent intent) {
                if (canOpen(intent)) {
                    intent.putExtra("key_auto_scroll", mode);
                    intent.putExtra("key_auto_playbook", autoScr);
                    intent.putExtra("key_jump_state", reload);
                    launchWithIntent(null, intent);
                }
            }
        });
    }

    /** The reader can start the intent: it has a screen to start and this one is not closing. */
    private boolean canOpen(Intent intent) {
        return intent != null && !isFinishing();
    }

    /** = launchWithIntent(null, intent). */
    private void openFromIntent(Intent intent) {
        launchWithIntent(null, intent);
    }

    /** The name of the NDZ book's chapter file at the index ("" when there is none). */
    private String getChapterFileName(int index) {
        if (filePaths == null || index < 0 || index >= filePaths.size()) {
            return "";
        }
        return new File(filePaths.get(index)).getName();
    }

    protected void openHistory(final int scr, final boolean mode, final int autoScr, final int reload, boolean seek, float progress) {
        // Without a book name no history entry is built and nothing opens.
        if (bookName == null) {
            return;
        }
        HistoryData info = new HistoryData();
        info.setChapterIndex(scr);
        info.setBookName(bookName);
        if (seek) {
            info.setUsePercent(true);
            info.setPercent(progress);
        }
        ReaderLauncher.openHistory(this, info, new ReaderLauncher.IntentCallback() {
            @Override
            public void onIntentReady(Intent intent) {
                hideWaiting();
                intent.putExtra("key_auto_scroll", mode);
                // Here reload is sent as key_auto_playbook and autoScr as key_jump_state.
                intent.putExtra("key_auto_playbook", reload);
                intent.putExtra("key_jump_state", autoScr);
                openFromIntent(intent);
            }
        });
    }

    /**
     * A null loader is ignored. Exceptions are logged, not rethrown.
     */
    public void startLoader(ChapterLoader loader, int type) {
        if (loader != null) {
            try {
                boolean onlyWifi = LoaderConfig.isOnlyWifi();
                // Batch loaders get a second flag that is true only for type 5. A failed prepare
                // hides the waiting view, and for type 5 it also checks whether the reader should
                // finish.
                if (!(loader instanceof BatchChapterLoader) ? !loader.prepare(onlyWifi) : !((BatchChapterLoader) loader).prepare(onlyWifi, type == 5)) {
                    hideWaiting();
                    if (type == 5) {
                        finishIfReaderNotReady();
                    }
                } else {
                    loader.start();
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    /**
     * The chapter index is mirrored into the intent and extras so both agree with the loaded
     * content. A missing or empty chapter path marks the file as absent.
     */
    public void onContentInfoLoaded(ContentInfo info, boolean reload) {
        if (info != null) {
            chapterName = info.getChapterName();
            chapterFilePath = info.getChapterFilePath();
            chapterIndex = info.getChapterIndex();
            getIntent().putExtra("chapterIndex", chapterIndex);
            if (this.extras == null) {
                this.extras = getIntent().getExtras();
            }
            Bundle bundle = this.extras;
            if (bundle != null) {
                bundle.putInt("chapterIndex", chapterIndex);
            }
            String name = chapterName;
            if (name != null) {
                info.setChapterName(name);
            }
            if (TextUtils.isEmpty(chapterFilePath) || !new File(chapterFilePath).exists()) {
                info.setFileExists(false);
            }
        }
        // For an EPUB chapter with href "little", adjacent files load and the method returns. If
        // that check throws, nothing is loaded.
        if (reload) {
            try {
                if (hasExtension(".epub")) {
                    try {
                        if (epubBook != null && epubBook.getCurrentChapter() != null
                                && TextUtils.equals(epubBook.getCurrentChapter().getHref(), "little")) {
                            loadAdjacentChapterFiles(true);
                            return;
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                        return;
                    }
                }
                if (bookPath == null) {
                    return;
                }
                loadAdjacentChapterFiles(true);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    /** A tap on a page element: a link opens. */
    private void handleElementClick(long offset, int chapter, int index, int line, PageElement element) {
        if (element != null && android.webkit.URLUtil.isNetworkUrl(element.getText())) {
            ModuleRouter.open(this, element.getText());
        }
    }

    private void onPageElementClick(PageElementInfo info) {
        String bookId = getBookId();
        String title = getBookName();
        // "-1" stands in for both book and chapter id when the book has no id.
        String chapterId = TextUtils.isEmpty(bookId) ? "-1" : String.valueOf(getCurrentChapterId());
        String chapterTitle = getCurrentChapterName();
        StatHelper.reportElementClick(this, TextUtils.isEmpty(bookId) ? "-1" : bookId, title, chapterId, chapterTitle);
        PageElement element = info.element;
        long offset = info.position.getOffset();
        int index = info.position.getIndex();
        int line = info.line.getLineIndex();
        handleElementClick(offset, getReadingChapter(), index, line, element);
    }

    /**
     * 保存摘记
     */
    private final NoteMarkDao noteDao = new NoteMarkDao();

    /** A selection drawn as a note is kept (its offsets, length and paragraph). */
    private void saveNote(NoteDrawInfo selection) {
        BookNote note = selection.note;
        if (note == null) {
            return;
        }
        saveNote(note.getStartOffset(), getReadingRatio(), (int) (note.getEndOffset() - note.getStartOffset()),
                selection.startPoint != null ? selection.startPoint.getParagraphIndex() : 0, note);
    }

    /** An existing note's change is kept. */
    private void saveNote(BookNote note) {
        saveNoteRecord(note);
    }

    /** = saveNote(note): a note's colour changed. */
    private void updateNoteRecord(BookNote note) {
        saveNoteRecord(note);
    }

    /** A new note's book is kept in the note store before the note is drawn. */
    private void checkFavoriteOverdue(NoteDrawInfo info) {
        saveNote(info);
    }

    private void saveNote(long startoffset, float progress, int len, int length, BookNote _mark) {
        // The DAO is closed in finally. Any exception is only logged, the note is not stored, and
        // _mark keeps its previous note id.
        noteDao.open();
        try {
            ContentInfo info;
            Logger.debug("xxxxxx", "所在段落位置 " + length);

            info = bookView.getChapterInfo(_mark.getChapterIndex(), true);
            String chapterFile = info.getFilePath();


            BookNoteData mark = new BookNoteData();
            mark.setNoteText(_mark.getContent());
            mark.setBookName(getDisplayBookName());
            mark.setChapterIndex(_mark.getChapterIndex());
            mark.setStartLocation(startoffset);
            mark.setStartPosition(_mark.getStartPosition());
            // Progress is a 0..1 fraction stored as a truncated whole percent, e.g. 0.457 gives
            // 45.
            mark.setPercent((int) (progress * 100));
            mark.setTime(System.currentTimeMillis());
            mark.setLength(len);
            mark.setBookType(bookInfo.getBookType());
            mark.setSiteId(siteId);
            mark.setSourceInfo(fromWhere);
            // Online reads store jump type 0, all others -1.
            int jumpType = isOnlineReadAction() ? 0 : -1;
            mark.setPrimevalUrl(getIntent().getStringExtra("key_primeval_url"));
            mark.setJumpType(jumpType);
            mark.setOffset((int) _mark.getOffset());
            mark.setExactOffset(_mark.getOffset());
            mark.setEndPosition(_mark.getEndOffset());
            mark.setStartParagraph(_mark.getStartParagraph());
            mark.setEndParagraph(_mark.getEndParagraph());
            mark.setMarkStart(_mark.getStartPosition());
            mark.setStartLine(_mark.getStartLine());
            mark.setEndLine(_mark.getEndLine());

            mark.setParagraphIndex(length);
            if (isBookType(R.array.file_types_text)
                    || isBookType(R.array.file_types_html)) {

                // The chapter name is the file name between the last '/' and the last '.'. For
                // example "/a/b/ch03.html" gives "ch03", and with no dot it runs to the end. A
                // slash only at index 0 does not count, so the title or the current chapter name
                // is used instead.
                int idx = chapterFile.lastIndexOf('/');
                int dot = chapterFile.lastIndexOf('.');
                if (dot < 0) {
                    dot = chapterFile.length();
                }
                if (idx > 0) {
                    mark.setChapterName(chapterFile.substring(idx + 1, dot));
                } else if (!TextUtils.isEmpty(info.getTitle())) {
                    mark.setChapterName(info.getTitle());
                } else {
                    mark.setChapterName(currentChapterName);
                }

            } else if (isFileType(".umd")) {

                // UMD and NDB chapter names are looked up by the note's end position, len +
                // startoffset, not by its start.
                mark.setChapterName(UMDContents.getChapterName((int) (len + startoffset)));

            } else if (isFileType(".ndb")) {

                long lines = len + startoffset;
                // The NDB book must be loaded before getChapterName can resolve a position.
                if (!NdbType1Activity.isBookLoaded(chapterFile)) {
                    NdbType1Activity.loadBook(chapterFile);
                }
                mark.setChapterName(NdbType1Activity.getChapterName(lines));

            } else if (!TextUtils.isEmpty(info.getTitle())) {

                mark.setChapterName(info.getTitle());

            } else {

                mark.setChapterName(currentChapterName);
            }
            // The DAO does not return the new row id, so it is read back by querying on the same
            // fields.
            noteDao.addNote(mark);
            int id = insertNote(mark);
            _mark.setNoteId(id);
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            noteDao.close();
        }
    }

    /**
     * Returns the id of the note matching these fields, or 0 when the query fails or finds no row.
     * An empty cursor makes getInt throw, and that is caught here. When several notes share the
     * fields, the first row wins.
     */
    private int insertNote(BookNoteData mark) {
        int id = 0;
        Cursor cursor = null;
        try {
            cursor =
                    noteDao.queryNoteId(mark.getBookName(),
                            mark.getChapterIndex(),
                            mark.getStartLocation(),
                            mark.getLength(),
                            mark.getParagraphIndex(),
                            mark.getNoteText());
            cursor.moveToFirst();
            id = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    private void saveNoteRecord(BookNote mark) {
        // Uses its own DAO instance, opened and closed around the single save. Errors are only
        // logged.
        NoteMarkDao favDao = new NoteMarkDao();
        favDao.open();
        try {
            favDao.saveMark(mark);
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            favDao.close();
        }
    }

    /**
     * Plain chapter load outside a purchase flow, with no purchase ad time.
     */
    private void loadChapter(int chapterIndex,
                             boolean goEnd,
                             int jumpType,
                             boolean fromStart,
                             boolean showLoadingText,
                             boolean showAd) {
        loadChapterAsync(chapterIndex, goEnd, jumpType, fromStart, showLoadingText, showAd, false, 0.0F);
    }

    /** What the last chapter load brought (its content). */
    private ContentInfo chapterLoadInfo;

    private void loadChapterAsync(final int chapterIndex,
                                  final boolean goEnd,
                                  final int jumpType,
                                  final boolean fromStart,
                                  final boolean showLoadingText,
                                  final boolean showAd,
                                  final boolean inPurchaseProcess,
                                  final float purchaseAdTime) {

        // A load already in progress makes this call a no-op.
        if (isWaiting()) {
            return;
        }

        final int oldIndex = currentChapterIndex;
        // Loading proceeds only while previousChapterIndex still equals the current index.
        // Otherwise the request is dropped without changing state.
        if (previousChapterIndex != oldIndex) {
            return;
        }

        previousChapterIndex = oldIndex;
        currentChapterIndex = chapterIndex;

        // Negative index means before the first chapter. The index is restored, the page turn is
        // undone and a toast is shown.
        if (chapterIndex < 0) {
            currentChapterIndex = oldIndex;
            textDraw.resetTurning();
            ToastUtil.show(R.string.reader_first_chapter);
            return;
        }

        if (textDraw != null) {
            textDraw.setWaiting(true);
        }

        ThreadUtils.execute(() -> {
            // For ad loads, any pending online chapter fetch is cancelled and the source is reset
            // before the new load starts.
            if (showAd) {
                TextSource notice = bookView;
                if (notice instanceof OnlineTextSource) {
                    ((OnlineTextSource) notice).cancelLoad();
                    bookView.reset();
                }
            }

            // Checked before and again after the load, since reaching a chapter end aborts the
            // jump and restores the old index either way.
            if (handleChapterEnd(currentChapterIndex)) {
                currentChapterIndex = oldIndex;
                return;
            }

            // Message 4 fires only if the load takes more than 500 ms, because it is removed as
            // soon as the load returns.
            if (textDraw != null && textDraw.getChapterSwitcherState() != TextDraw.STATE_IDLE) {
                handler.sendMessageDelayed(Message.obtain(handler, 4, 1), 500);
            }

            ChapterLoadResult param =
                    loadChapterContent(0, true, goEnd, false, isDrawReady(), showLoadingText, showAd);

            if (handler != null) {
                handler.removeMessages(4);
                handler.sendMessageDelayed(Message.obtain(handler, 5, 1), 100);
            }

            if (handleChapterEnd(currentChapterIndex)) {
                currentChapterIndex = oldIndex;
                return;
            }

            // Signed distance of the jump, e.g. from chapter 4 to 5 gives 1, and from 4 to 2 gives
            // -2.
            int chapterOffset = chapterIndex - oldIndex;

            // Every failure path below restores currentChapterIndex to oldIndex, so the reader
            // stays on the chapter it was showing.
            if (param == null) {
                currentChapterIndex = oldIndex;
                if (mainHandler != null) {
                    mainHandler.sendEmptyMessage(3);
                }
                return;
            }

            // Result status mapping: 15 sends message 2 with the result. 6 and 17 are loaded
            // content, 14 sends message 6, 16 sends message 7, and a null result or any other
            // status sends message 3.
            switch (param.getStatus()) {
                case 15:
                    currentChapterIndex = oldIndex;
                    if (mainHandler != null) {
                        mainHandler.sendMessage(mainHandler.obtainMessage(2, param));
                    }
                    return;
                case 6:
                case 17:
                    chapterLoadInfo = param.getLoadInfo();
                    // With a page count, the whole result is sent as message 8. Without one, only
                    // the pages and the chapter offset go out as message 1. Both forms always set
                    // goEnd to false, whatever the caller passed.
                    if (param.getPageCount() > 0) {
                        ReadStatus status = new ReadStatus();
                        status.setResult(param);
                        status.setGoEnd(false);
                        status.setJumpType(jumpType);
                        status.setFromStart(fromStart);
                        status.setChapterIndex(chapterIndex);
                        status.setInPurchase(inPurchaseProcess);
                        status.setAdTime(purchaseAdTime);
                        if (mainHandler != null) {
                            mainHandler.sendMessage(mainHandler.obtainMessage(8, status));
                        }
                    } else {
                        ReadStatus status = new ReadStatus();
                        status.setChapterOffset(chapterOffset);
                        status.setPages(param.getPages());
                        status.setGoEnd(false);
                        status.setJumpType(jumpType);
                        status.setFromStart(fromStart);
                        status.setChapterIndex(chapterIndex);
                        status.setInPurchase(inPurchaseProcess);
                        status.setAdTime(purchaseAdTime);
                        if (mainHandler != null) {
                            mainHandler.sendMessage(mainHandler.obtainMessage(1, status));
                        }
                    }
                    break;
                case 14:
                    currentChapterIndex = oldIndex;
                    if (mainHandler != null) {
                        mainHandler.sendEmptyMessage(6);
                    }
                    break;
                case 16:
                    currentChapterIndex = oldIndex;
                    if (mainHandler != null) {
                        mainHandler.sendEmptyMessage(7);
                    }
                    break;
                default:
                    currentChapterIndex = oldIndex;
                    if (mainHandler != null) {
                        mainHandler.sendEmptyMessage(3);
                    }
                    break;
            }
        });
    }

    /**
     * Returns a bookmark location relative to offset, loading bookmarks on first use. When no mark
     * matches, offset is returned unchanged.
     */
    public long findBookmarkPosition(int direction, boolean includeCurrent, long offset, boolean outOfRangeOk) {
        if (bookMarks == null) {
            loadBookmarks();
        }

        // Scans from the last mark backwards and takes the first location below offset, or equal
        // to it when outOfRangeOk is set. direction is not used on this path.
        if (includeCurrent) {
            int i = bookMarks.size() - 1;
            while (i >= 0) {
                BookMarkData mark = bookMarks.get(i);
                long markOffset = mark.getLocation();
                if (markOffset < offset || outOfRangeOk && markOffset == offset) {
                    offset = markOffset;
                    break;
                }
                i--;
            }
        } else {
            // Takes the first mark past offset, then steps direction entries from it. The index is
            // clamped at 0, so stepping back from the first mark stays on it.
            for (int j = 0; j < bookMarks.size(); j++) {
                BookMarkData mark = bookMarks.get(j);
                if (mark == null) {
                    continue;
                }

                long markOffset = mark.getLocation();
                if (markOffset > offset || outOfRangeOk && markOffset == offset) {
                    int targetIndex = Math.max(j + direction, 0);
                    offset = bookMarks.get(targetIndex).getLocation();
                    // A first mark at location 0 is skipped in favour of the second when one
                    // exists.
                    if (offset == 0 && targetIndex == 0 && bookMarks.size() > 1) {
                        offset = bookMarks.get(1).getLocation();
                    }
                    break;
                }
            }
        }

        return offset;
    }

    /**
     * True only when offset lies before the first bookmark's location. With no bookmarks this is
     * false.
     */
    public boolean hasBookmarkBefore(long offset) {
        if (bookMarks == null) {
            loadBookmarks();
        }

        if (bookMarks == null || bookMarks.isEmpty()) {
            return false;
        }

        boolean result = false;
        if (bookMarks != null) {
            BookMarkData firstMark = bookMarks.get(0);
            if (firstMark != null && offset < firstMark.getLocation()) {
                result = true;
            }
        }
        return result;
    }

    private void openBookDetail(NdAction action, String bookId, String bookName) {
        // CMRead links need the real book id before opening details. For a book taken off the
        // shelf, progress is saved and no detail page opens.
        if (action != null && CMReadCompat.isCMLReadUrl(action.toString())) {
            bookId = CMReadCompat.getRealBookId(bookId);
        } else if (GeneralChapterLoaderCompat.isBookShelfOff(bookId)) {
            saveReadingProgressUnlessFinishing();
            return;
        }
        BaseBookDetailActivity.openBookDetail(this, bookId, bookName, isOnlineBook() && bookInfo.isOnlineSource());
    }

    /**
     * Sends a reading statistic. Books without an id are reported as local reading with "-1" ids,
     * and nothing is sent while there is no book source.
     */
    private void reportReadProgress(String event, Pair<Long, Long> timeInfo) {
        String bookId = getBookId();
        String bookName = getBookName();
        String converterFlag = normalizeBookName();

        if (TextUtils.isEmpty(bookId)) {
            StatHelper.reportLocalReading(this, "-1", bookName, "-1", converterFlag, progressRatio, event, timeInfo);
            return;
        }

        TextSource notice = bookView;
        if (notice == null) {
            return;
        }

        ZoneChapter zoneChapter = notice.getCurrentChapter();
        if (zoneChapter != null || isOnlineBook()) {
            int totalChapters = bookView.getChapterCount();
            int chapterIndex = bookView.getChapterIndex();
            String chapterId = zoneChapter != null ? zoneChapter.getChapterId() : "-1";
            // Progress is the chapter index over the chapter count, e.g. chapter 3 of 12 gives
            // 0.25. A zero count reports 0.
            float progress = totalChapters == 0 ? 0F : chapterIndex * 1F / totalChapters;
            StatHelper.reportReading(this, bookId, bookName, chapterId, converterFlag,
                    progress, event, timeInfo,
                    AdUrlBuilder.build(bookId));
            return;
        }

        // The EPUB path reports through the application context, and any failure is only printed.
        if (isEpubBook()) {
            try {
                int totalChapters = bookView.getChapterCount();
                int chapterIndex = bookView.getChapterIndex();
                EpubChapter chapterInfo = epubBook.getChapter(chapterIndex);
                String chapterId = chapterInfo != null ? chapterInfo.getChapterId() : "-1";
                float progress = totalChapters == 0 ? 0F : chapterIndex * 1F / totalChapters;
                StatHelper.reportReading(ApplicationInit.baseContext, bookId, bookName, chapterId, converterFlag, progress, event, timeInfo, AdUrlBuilder.build(bookId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A chapter the loader fetched opens (the pay handler's form): its file, index, where it came
     * from and the jump; the chapter's own offset, monthly flag and address are the loader's.
     */
    private void startReader(String filePath, int chapterIndex, int chapterOffset, String fileType, String from,
                             String primevalUrl, String chapterName, boolean monthly, int currentIndex, int autoType,
                             int jumpOffset, String chapterUrl) {
        startReader(filePath, chapterIndex, getBookId(), chapterName != null ? chapterName : getBookName(), from,
                primevalUrl, null, false, 0, autoType, false, 0F);
    }

    private void startReader(String filePath,
                             int chapterIndex,
                             String bookId,
                             String bookName,
                             String source,
                             String primevalUrl,
                             String extra,
                             boolean autoScroll,
                             int readType,
                             int jumpType,
                             boolean hasProgress,
                             float progress) {
        Intent intent = new Intent();
        intent.putExtra("absolutePath", filePath);
        intent.putExtra("key_auto_scroll", autoScroll);
        intent.putExtra("key_auto_playbook", readType);
        intent.putExtra("from", source);
        intent.putExtra("chapterIndex", chapterIndex);
        intent.putExtra("siteID", bookId);
        intent.putExtra("key_primeval_url", primevalUrl);
        intent.putExtra("key_jump_state", jumpType);
        intent.putExtra("siteFlag", 1);
        intent.putExtra("ro", true);
        intent.putExtra("returnMsg", extra);
        // Stored progress is reset to the start of the target chapter. A percent position is
        // applied only when hasProgress is set.
        BookProgress progressInfo = bookInfo.getProgress();
        progressInfo.reset();
        progressInfo.setChapterIndex(chapterIndex);
        if (hasProgress) {
            progressInfo.setUsePercent(true);
            progressInfo.setPercent(progress);
        }
        openBook(null, intent);
    }

    private void onPageChanged(PageView view) {
        final BottomMentionLayout mentionLayout = bottomMentionLayout;
        boolean shouldShow = false;
        // For these pages the remind record is read on a worker thread, and any view change is
        // posted back to the UI thread.
        if (view instanceof RemoteBookSource || view instanceof CachedBookSource) {
            shouldShow = true;
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    String bookId = TextViewerActivity.this.getBookId();
                    RemindRecord favData = RemindDb.find(TextViewerActivity.this.getBookId(), TextViewerActivity.this.getAccountUserId());
                    int status = -1;
                    boolean isOverdue = false;
                    if (favData != null && favData.getNotifyState() == 0) {
                        String remindTime = favData.getRemindTime();
                        status = favData.getRemindType();
                        long expireTime = Utils.parseTime(remindTime);
                        Logger.debug("xxxxxx", "lastStatusOverdue remindTime " + (expireTime - System.currentTimeMillis()));
                        // Overdue only when the parsed remind time is positive and already past.
                        // Records whose notify state is not 0 never count.
                        isOverdue = expireTime > 0 && expireTime < System.currentTimeMillis();
                    }
                    Logger.debug("xxxxxx", "isOverdue " + false + ", isLastOverdue " + isOverdue);
                    final int statusFinal = status;
                    if (isOverdue) {
                        if (TextViewerActivity.this.isFinishing()) {
                            return;
                        }
                        TextViewerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextViewerActivity.this.showMentionLayout(statusFinal);
                            }
                        });
                        // The record is marked with state 1 so the same reminder is not shown
                        // again.
                        RemindDb.update(bookId, TextViewerActivity.this.getAccountUserId(), 1);
                    } else if (mentionLayout != null && bottomMentionEnabled) {
                        TextViewerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mentionLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
        } else if (mentionLayout != null && bottomMentionEnabled) {
            mentionLayout.setVisibility(View.GONE);
        }
        // The open popup menu is refreshed only when visibility of the mention changes between
        // pages.
        if (shouldShow != hasNotifiedChapter) {
            if (popupMenu != null && popupMenu.isShowing()) {
                popupMenu.updateDownloadView((Boolean) null);
            }
        }
        hasNotifiedChapter = shouldShow;
    }

    private void onReaderEvent(JumpEvent event, int type) {
        if (textDraw != null) {
            // When textDraw does not handle the jump itself, the book is reopened at the target
            // position. Nothing happens while textDraw is null.
            if (!textDraw.handleJumpEvent(event, type)) {
                jumpToPosition(event.getChapterIndex(), event.getOffset(), event.getJumpType());
            }
        }
    }

    private void jumpToPosition(int chapterIndex, long offset, int jumpType) {
        bookInfo.setPosition(chapterIndex, offset, jumpType);
        currentChapterIndex = chapterIndex;
        // Auto-play and jump-state extras are cleared so reopening the book at the new position
        // does not restart auto-play.
        Intent intent = getIntent();
        intent.putExtra("chapterIndex", chapterIndex);
        intent.putExtra("key_auto_playbook_from_bookshop", 0);
        intent.putExtra("key_jump_state", 0);
        intent.putExtra("key_auto_playbook", 0);
        bookInfo.applyIntent(intent);
        openBook(null, intent);
    }

    /**
     * Checks run in this order: shelf-off book, network, open panel, then login, which is skipped
     * for free books. Each failed check stops the download.
     */
    /** The batch purchase (the guide's and the menu's): = tryDownloadChapter. */
    private void showBatchBuy(boolean goEnd, boolean fromStart) {
        tryDownloadChapter(goEnd, fromStart);
    }

    private void tryDownloadChapter(boolean goEnd, boolean fromStart) {
        if (GeneralChapterLoaderCompat.isBookShelfOff(getBookId())) {
            saveReadingProgressUnlessFinishing();
            return;
        }

        if (!NetworkUtils.isConnected()) {
            ToastUtil.show(R.string.reader_no_network);
            return;
        }

        if (isAnyPanelVisible()) {
            ToastUtil.show(R.string.reader_close_panel_first);
            return;
        }

        if (!AccountManager.isLoggedIn() && !FavoriteManager.isFreeBook(getBookId())) {
            LoginActivity.start(this);
            return;
        }

        TextSource notice = bookView;
        // EPUB books go through purchase, and only when price info is available. Other books read
        // online unless a download of this book is already running.
        if (notice instanceof EpubTextSource) {
            BookPriceBean priceInfo = ((EpubTextSource) notice).getPriceInfo();
            if (priceInfo != null) {
                purchaseListener.onPurchase(priceInfo, fromStart);
            }
        } else if (TextUtils.equals(DownloadStatusUtils.getStatus(getBookId()), "正在下载") || ChapterDownloadManager.getInstance().isDownloading(getBookId())) {
            ToastUtil.show(R.string.book_detail_download_queued);
        } else {
            readOnline(goEnd);
        }
    }
    private PowerSaveController powerSaveManager;
    private boolean needRefresh;
    public int readState = 0;
    private PageView pageView = null;
    private boolean progressChecked = false;
    private boolean audioBookChecked = false;

    private void applyAdConfig(AdItem adItem, boolean avaliable) {
        // The configuration is reported only when the ad handler returns an AdConfiguration; any
        // other object is ignored.
        Object config = adItem.adHandler.getConfig();
        if (config instanceof AdConfiguration) {
            AdConfigReporter.apply(adItem, AdConfigReporter.buildConfig(adItem, (AdConfiguration) config), avaliable);
        }
    }

    /**
     * 检测云进度
     */
    private void checkCloudProgress(CloudReadProgressBean.CloudReadProgress response) {
        // For online and EPUB books the cloud progress is only offered while the reader still
        // shows the chapter saved in local progress; once the user has moved to another chapter,
        // nothing is shown.
        if (isOnlineBook() || isEpubBook()) {
            BookProgress localProgress = bookInfo.getBookProgress();
            if (localProgress != null && getCurrentChapterId() != bookInfo.getBookProgress().getChapterIndex()) {
                return;
            }
        }
        int chapterId = response.getChapter_id();
        BookProgress localProgress = bookInfo.getBookProgress();
        Logger.d("xxxxxx", "获取云进度，本地进度为：" + localProgress);
        boolean needChange = false;
        // Online books move only to a later chapter. Books with an id, and EPUB, CHM, RAR, ZIP and
        // NDZ files, also move within the same chapter when the cloud percent is more than 0.01
        // ahead. For 0.35 against 0.33 the dialog shows; for 0.335 against 0.33 it does not. Other
        // files compare the percent only.
        if (isOnlineBook()) {
            if (chapterId > localProgress.getChapterIndex()) {
                needChange = true;
            }
        } else if (!TextUtils.isEmpty(getBookId()) || isFileType(".epub") || isFileType(".chm") || isFileType(".rar") || isFileType(".zip") || isFileType(".ndz")) {
            if (chapterId > localProgress.getChapterIndex()) {
                needChange = true;
            } else if (chapterId == localProgress.getChapterIndex() && (response.getPercent() - localProgress.getPercent() > 0.01f)) {
                needChange = true;
            }
        } else if (response.getPercent() - localProgress.getPercent() > 0.01f) {
            needChange = true;
        }
        String formatTime = Utils.UPDATE_TIME_FORMAT.format(Long.valueOf(response.getUpdate_time()));
        String chapterTitle = getChapterTitle(response.getChapter_id(), response.getPercent());
        String content = "";
        if (!TextUtils.isEmpty(chapterTitle)) {
            content = getString(R.string.cloud_progress_time_chapter, formatTime, chapterTitle);
        } else {
            content = getString(R.string.cloud_progress_time, formatTime);
        }
        if (needChange) {
            StatHelper.onEvent(this, "progressSynchronization", null);
            AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this);
            builder.setTitle(R.string.cloud_progress_title);
            builder.setMessage(content);
            builder.setStyle(2);
            // The dialog cannot be cancelled, so the user must pick a button.
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.download_cancel, null);
            builder.setPositiveButton(R.string.cloud_progress_go, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On the last page the cloud jump is not made; the reader goes back to the
                    // last recent position and a toast is shown.
                    if (textDraw != null && textDraw.isLastPage()) {
                        if (isEpubBook()) {
                            ToastUtil.show(R.string.reader_jump_unavailable_chapter);
                        } else {
                            ToastUtil.show(R.string.reader_jump_unavailable);
                        }
                        if (popupMenu != null) {
                            popupMenu.jumpToLastRecent();
                        }
                        return;
                    }
                    // Until the chapter is ready, the confirm button closes the dialog without
                    // jumping.
                    if (chapterReady == false) {
                        return;
                    }
                    if (isNetBook() && isOnlineReadAction()) {
                        String bookId = getBookId();
                        // A cloud chapter at or past the locally stored chapter count cannot be
                        // loaded, so the reader returns to the last recent position instead.
                        if (!TextUtils.isEmpty(bookId) && chapterId >= FavoriteHelper.getChapterCount(bookId)) {
                            if (popupMenu != null) {
                                popupMenu.jumpToLastRecent();
                            }
                            ToastUtil.show(R.string.chapter_not_updated);
                            return;
                        }
                        loadChapterAsync(chapterId, true, 0, false, true, false, true, response.getPercent());
                    } else {
                        // Each format has its own way of opening a chapter at a percent; plain
                        // files jump by percent only.
                        if (bookView instanceof EpubTextSource) {
                            openChapterWithProgress(chapterId, false, 0, 0, true, response.getPercent());
                        } else if (isFileType(".chm")) {
                            openChmChapter(chapterId, false, 0, 0, true, response.getPercent());
                        } else if (isFileType(".rar") || isFileType(".zip")) {
                            openHistory(chapterId, false, 0, 0, true, response.getPercent());
                        } else if (isFileType(".ndz")) {
                            String chapterPath = getChapterFileName(chapterId);
                            openNdzChapter(chapterPath, false, 0, 0, true, response.getPercent());
                        } else {
                            jumpToProgress(response.getPercent());
                        }
                    }
                }
            });
            builder.create().show();
        }
    }

    private void showSameAudioBook(SameAudioBook book) {
        // The ViewStub is replaced by its layout on inflate, so this can run only once per
        // activity.
        final View view = ((ViewStub) findViewById(R.id.same_audio_book_layout)).inflate();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        animation.setDuration(350);
        view.startAnimation(animation);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.onEvent(TextViewerActivity.this, "sameNameAudio", "readBoxListening", null);
                BaseBookDetailActivity.openBookDetail(TextViewerActivity.this, book.getBook_id(), null, 3);
            }
        });
        // After 3000 ms the banner plays a 350 ms exit animation. It is set to GONE only when that
        // animation ends, so it stays visible while the animation runs.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(TextViewerActivity.this, R.anim.slide_out_bottom);
                animation.setDuration(350);
                animation.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.GONE);
                    }
                });
                view.startAnimation(animation);
            }
        }, 3000);
    }


    @Override
    protected void handleHistoryData(final HistoryData historyData) {
    }

    private void saveChapterFreeInfo(String bookId, BookChapterCatalogBean chapterInfoBean) {
        // Status 2 or 3 removes any stored free info for this book and user, and no new record is
        // written.
        if (chapterInfoBean.getStatus() == 2 ||
                chapterInfoBean.getStatus() == 3) {
            try {
                FreeInfoDao.delete(bookId, getAccountUserId());
            } catch (Exception e) {
                Logger.e(e);
            }
            return;
        }
        String chapter_id = null;
        int flag = 0;
        long time = 0;
        int discountType = chapterInfoBean.getDiscount_type();
        String vipActiveInfo = null;
        String activeInfo = null;
        // VIP info is read only for a VIP user without a VIP discount whose discount type is 3 or
        // 4. Activity info is read only when the status is 1.
        if (chapterInfoBean.getIs_vip() == 1 && chapterInfoBean.getVip_discount() == 0) {
            if (discountType == 3 || discountType == 4) {
                vipActiveInfo = chapterInfoBean.getVipTimeInfo();
            }
        }
        if (chapterInfoBean.getStatus() == 1) {
            activeInfo = chapterInfoBean.getActiveinfo();
        }

        long vipActiveEndTime = Utils.parseEndTime(vipActiveInfo);
        long activeEndTime = Utils.parseEndTime(activeInfo);

        // A VIP end time wins over an activity end time. The chapter id is the text before the
        // first '|', so "12|x" gives "12". With neither time, the flag is -1 and nothing is
        // inserted.
        if (vipActiveEndTime != 0) {
            chapter_id = vipActiveInfo.split("\\|")[0];
            flag = 1;
            time = vipActiveEndTime;
        } else if (activeEndTime != 0) {
            chapter_id = activeInfo.split("\\|")[0];
            flag = 0;
            time = activeEndTime;
        } else {
            flag = -1;
        }

        FreeInfo storedFavorite = FreeInfoDao.query(bookId, getAccountUserId());

        if (storedFavorite != null) {
            long storeTime = Utils.parseTime(storedFavorite.getTime());
            // A stored record is kept when no new time was found or when both time and type match.
            // Otherwise it is deleted first, so at most one record per book and user is written.
            if (time == 0 || (storeTime == time && flag == storedFavorite.getType())) {
                Logger.d("xxxxxx", "网络书没有或跟上次一样。。。不记录了");
                return;
            }
            FreeInfoDao.delete(bookId, getAccountUserId());
            Logger.d("xxxxxx", "删除免费信息,因为有新的时间");
        }

        if (flag != -1) {
            FreeInfoDao.insert(new FreeInfo(
                    bookId, getAccountUserId(), 0, chapter_id, Utils.FREE_TIME_FORMAT.format(time), flag));
            Logger.d("xxxxxx", "插入免费信息");
        }
    }

    @Override
    public void onCommentChanged(String bookId, String resource) {
        if (TextUtils.equals(getBookId(), bookId)) {
            if (contextPopupMenu != null && contextPopupMenu.isShowing()) {
                contextPopupMenu.dismiss();
            }
            if (actionPopupMenu != null && actionPopupMenu.isShowing()) {
                actionPopupMenu.dismiss();
            }
            // Chapter info is refreshed only for online books with a valid chapter index, and only
            // when the updated book is the one open.
            if (bookView instanceof OnlineTextSource && textDraw != null && textDraw.getChapterIndex() >= 0) {
                ZoneChapter chapter = FavoriteHelper.getChapter(getBookId(), String.valueOf(textDraw.getChapterIndex()));
                if (chapter != null) {
                    ((OnlineTextSource) bookView).updateChapterInfo(chapter.getChapterInfo());
                }
            }
        }
    }

    private void saveEpubFreeInfo(String bookId, EpubBuyInfoBean buyInfoBean) {

        int mType = buyInfoBean.getBookFreeType();
        String mDate = buyInfoBean.getBookFreeDate();

        // Without a free date there is nothing to store, and any existing record is left as it is.
        if (TextUtils.isEmpty(mDate)) {
            return;
        }

        long startTime = 0;
        long endTime = 0;

        // types 3 and 4 are VIP free periods, type 2 is a limited-time free period
        if (mType == 3 || mType == 4) {
            endTime = Utils.parseTime(mDate);
        } else if (mType == 2) {
            startTime = Utils.parseTime(mDate);
        }

        int flag = -1;
        long time = 0;

        if (endTime != 0) {
            flag = 1;
            time = endTime;
            Logger.d("xxxxxx", "保存epub Vip免费信息");
        } else if (startTime != 0) {
            flag = 0;
            time = startTime;
            Logger.d("xxxxxx", "保存epub 限免免费信息");
        }

        FreeInfo storedFavorite =
                FreeInfoDao.query(bookId, getAccountUserId());

        if (storedFavorite != null) {
            long storeTime = Utils.parseTime(storedFavorite.getTime());
            if (time == 0 || (storeTime == time && flag == storedFavorite.getType())) {
                Logger.d("xxxxxx", "epub没有优惠时间 或者跟上次一样。。。不记录了");
                return;
            }
            FreeInfoDao.delete(bookId, getAccountUserId());
            Logger.d("xxxxxx", "epub 删除免费信息,因为有新的时间");
        }

        if (flag != -1) {
            FreeInfoDao.insert(new FreeInfo(
                    bookId, getAccountUserId(), 1, "", Utils.FREE_TIME_FORMAT.format(time), flag));
            Logger.d("xxxxxx", "epub 插入免费信息");
        }
    }

    /**
     * Returns an empty string when the chapter cannot be found; a non-empty title is passed
     * through ScreenUtils.formatTitle.
     */
    private String getChapterTitle(int chapterId, float percent) {
        String chapterTitle = "";
        if (isOnlineBook()) {
            ZoneChapter chapter = FavoriteHelper.getChapter(getBookId(), String.valueOf(chapterId));
            if (chapter != null) {
                chapterTitle = chapter.getChapterName();
            }
        } else if (isEpubBook()) {
            EpubBook epub = EpubBook.getInstance(bookInfo.getFilePath());
            if (epub == null) {
                return "";
            }
            EpubBook info = epub.getCatalog();
            if (info == null) {
                return "";
            }

            // A chapter index outside the EPUB catalog gives an empty title, and the dialog then
            // uses the message without a title.
            if (info.getChapters() == null || info.getChapters().size() <= chapterId) {
                return "";
            }
            EpubChapter menu = info.getChapters().get(chapterId);
            chapterTitle = menu.getTitle();
        } else if (isFileType(".ndz")) {
            chapterTitle = getChapterFileName(chapterId);
            try {
                // This drops the first and last four characters: a 12-character name keeps
                // characters 4 to 7. Names shorter than 8 characters throw; the error is logged
                // and the full name is kept.
                chapterTitle = chapterTitle.substring(4, chapterTitle.length() - 4);
            } catch (Exception e) {
                Logger.e(e);
            }
        } else if (isFileType(".chm")) {
            try {
                if (chmReader != null) {
                    CHMIndex menu = chmReader.getIndex(chapterId);
                    chapterTitle = menu != null ? menu.getName() : "";
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        }

        if (!TextUtils.isEmpty(chapterTitle)) {
            chapterTitle = ScreenUtils.formatTitle(chapterTitle);
        }

        return chapterTitle;
    }

    private void saveNovelZoneChapter(String book, String chapterId, String filePath) {

        // With any argument missing, the online model is still marked loaded so the reader does
        // not wait on a chapter that will never be saved.
        if (TextUtils.isEmpty(book) || TextUtils.isEmpty(chapterId) || TextUtils.isEmpty(filePath)) {
            if (bookView instanceof OnlineTextSource) {
                ((OnlineTextSource) bookView).setLoaded(true);
            }
            return;
        }

        // Saving the file, resetting the chapter cache and reloading the model run on the
        // ThreadUtils executor. The redraw runs on the main thread only after all of them finish.
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                FavoriteHelper.saveChapterFile(book, chapterId, filePath);
                ChapterCache.reset();
                if (bookView instanceof OnlineTextSource) {
                    ((OnlineTextSource) bookView).resetChapters();
                    ((OnlineTextSource) bookView).setLoaded(true);
                    bookView.reload();
                }
                emitter.onSuccess(true);
            }
        }).subscribeOn(Schedulers.from(ThreadUtils.getExecutor()))
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<Boolean>() {
              @Override
              public void accept(Boolean data) throws Exception {
                  onBookChanged(getBookId());
                  if (textDraw != null) {
                      // The cached pages and the page bitmap are dropped so that pages drawn from
                      // the old chapter data are not shown again.
                      textDraw.clearPageCache();
                      textDraw.setNeedInitPageBitmap(true);
                      refreshPageDraw();
                      textDraw.refresh();
                  }
              }
          });
    }

    public Context getContext() {
        return this;
    }

    @Override
    protected void setFullScreenStatusBar() {
    }
}
