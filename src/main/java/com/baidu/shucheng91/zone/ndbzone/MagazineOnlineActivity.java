/*
 * Reads an online magazine one page at a time. onCreate works out which magazine and page to open
 * from the intent, the shelf store and saved favorite records, then starts the loader; the loader
 * reports the page count and page types and later calls openPage for each page that becomes ready.
 * An opened page is drawn on the thumbnail view, and links inside it push image, text or compose
 * layers onto a LayerManager stack, while whole mode swaps in a separate view. Touches, keys, menu
 * items and layer callbacks all reach handleAction as integer codes. currentPage, pageCount and
 * pageTypes are shared by paging, labels, progress and bookmarks, and saveReadingState writes
 * progress to the shelf record and to one favorite record.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.pandareader.engine.bean.BookmarkRecord;
import com.baidu.pandareader.engine.bean.FavoriteRecord;
import com.baidu.shucheng91.BaseActivity.ActivityType;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ndb.EffectActivity;
import com.baidu.shucheng91.bookread.ndb.MagazineViewActivity;
import com.baidu.shucheng91.bookread.ndb.ScreenSize;
import com.baidu.shucheng91.bookread.ndb.comic.loader.PageLayerListener;
import com.baidu.shucheng91.bookread.ndb.content.page.PageLayerProvider;
import com.baidu.shucheng91.bookread.ndb.control.LayerManager;
import com.baidu.shucheng91.bookread.ndb.gesture.TouchHelper;
import com.baidu.shucheng91.bookread.ndb.data.MagazinePreferences;
import com.baidu.shucheng91.bookread.ndb.data.MagazineStore;
import com.baidu.shucheng91.bookread.ndb.effect.geometry.EffectPoint;
import com.baidu.shucheng91.bookread.ndb.entity.MagazineEntity;
import com.baidu.shucheng91.bookread.ndb.view.AdView;
import com.baidu.shucheng91.bookread.ndb.view.BaseLayerView;
import com.baidu.shucheng91.bookread.ndb.view.ComposeLayerView2;
import com.baidu.shucheng91.bookread.ndb.view.ImageLayerView;
import com.baidu.shucheng91.bookread.ndb.view.TextLayerView;
import com.baidu.shucheng91.bookread.ndb.view.ThumbImageView;
import com.baidu.shucheng91.bookread.ndb.view.WholeModeView;
import com.baidu.shucheng91.bookread.session.ReaderSession;
import com.baidu.shucheng91.common.ToastHelper;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.view.TabTextHelper;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.favorite.BookmarkDao;
import com.baidu.shucheng91.favorite.FavoriteDao;
import com.baidu.shucheng91.payment.PurchaseHintActivity;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.util.ParseUtils;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.nd.android.pandareaderlib.parser.ndb.NdbCallback;
import com.nd.android.pandareaderlib.parser.ndb.NdbIdentifier;
import com.nd.android.pandareaderlib.parser.ndb.model.BaseLayer;
import com.nd.android.pandareaderlib.parser.ndb.model.ComposeLayer;
import com.nd.android.pandareaderlib.parser.ndb.model.ImageLayer;
import com.nd.android.pandareaderlib.parser.ndb.model.LayerLink;
import com.nd.android.pandareaderlib.parser.ndb.model.MagazineInfo;
import com.nd.android.pandareaderlib.parser.ndb.model.PageLayer;
import com.nd.android.pandareaderlib.parser.ndb.model.PageTypeName;
import com.nd.android.pandareaderlib.parser.ndb.model.TextLayer;
import com.nd.android.pandareaderlib.util.LogUtil;
import com.nd.android.pandareaderlib.util.StringUtils;
import com.nd.android.pandareaderlib.util.storage.StorageFile;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import lombok.SneakyThrows;

/**
 * Extends the magazine reader base, which supplies preferences, modeState, controlsState and the
 * controls views used throughout.
 */
public class MagazineOnlineActivity extends MagazineViewActivity {

	@Override
	public ActivityType getActivityType() {
		return ActivityType.magazine_online;
	}

	/**
	 * Built while the activity's fields are set up, with the activity as both context and owner;
	 * its callbacks write pageCount and pageTypes and call openPage.
	 */
	private PageLayerListener magazineLoader = new OnlineMagazineLoader(this, this);
	private View.OnClickListener onPageClickListener = new PageClickListener(this);
	private AdView adView; // the advertisement view
	private LayerManager layerManager;

	private TextLayerView textLayer; // the text layer view
	private ImageLayerView imageLayer; // the image layer view
	private ComposeLayerView2 composeLayer; // the compose layer view

	private ThumbImageView thumbView; // the image view for thumbnail effect
	/**
	 * Package-private because StartTask reads its screen position.
	 */
	RelativeLayout magazineView; // the custom view for magazine

	private ViewGroup rootView; // the root view of this activity
	private WholeModeView wholeModeView; // the whole mode view

	/**
	 * Replaced by each successful openPage; it is null until the first page opens.
	 */
	PageLayerProvider layerProvider; // the layer provider
	/**
	 * Null until the loader's onDescribed runs. getPageLabel tolerates null, but getPageType and
	 * findFirstMarkedPage need it set.
	 */
	int[] pageTypes;
	/**
	 * Set by onDescribed; the valid page indexes are 0 to pageCount - 1.
	 */
	int pageCount;
	/**
	 * Changed after startup only by openPage, once the page file has opened.
	 */
	int currentPage;
	/**
	 * Set by StartTask after onCreate returns; tap positions are made relative to it.
	 */
	int[] viewLocation;
	/**
	 * When set, both paging actions close the top layer instead of turning the page; resetMode and
	 * toggleEffectMode clear it.
	 */
	boolean overlayShown = false;
	private long magazineId;
	private String magazineName;
	private String bookId;
	private Toast toast;

	// animations
	private Animation pageAnimation;
	/**
	 * One instance is shared by every layer view, so each layer's action code arrives in
	 * handleAction.
	 */
	private NdbCallback<Integer> pageLoadCallback;

	/**
	 * -1 means none. Paging past the last link of a layer stores 0, and paging back before its
	 * first link stores Integer.MAX_VALUE; applyPendingPage consumes the value after the
	 * neighbouring page opens.
	 */
	private int pendingPage = -1;

	/**
	 * The loader is started before the views are built. The screen position is read later, from a
	 * posted task.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootView = (ViewGroup) View.inflate(this,
				R.layout.magazine_view_online, null);
		setContentView(rootView);
		super.onCreate(savedInstanceState);
		// An intent that names no usable magazine ends the reader before any loading starts.
		if (!loadMagazineData()) {
			Toast.makeText(getApplicationContext(), "invalid parameter",
					Toast.LENGTH_SHORT).show();
			exitReader();
			return;
		}
		// ScreenSize is static and shared with the view classes; both exit paths reset it.
		updateScreenSize();
		showWaiting(false, 0);
		// currentPage here is the page chosen by loadMagazineData, including any
		// ndaction_chapter_index override.
		magazineLoader.setMagazineName(magazineName);
		magazineLoader.setChapterIndex(currentPage);
		magazineLoader.setPrimevalUrl(getIntent().getStringExtra(
				"key_primeval_url"));
		magazineLoader.load(magazineId, 3);

		initViews();
		loadAnimations();
		// Posting StartTask defers the screen-position read until after onCreate has returned.
		scheduleStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != adView) {
			adView.release();
		}
	}

	/**
	 * Both paths clear the session, finish and reset ScreenSize. When the session needs a sync,
	 * those steps wait in ExitSyncCallback until its tasks finish.
	 */
	private void exitReader() {
		if (ReaderSession.getInstance().needsSync()) {
			ReaderSession.getInstance().sync(new ExitSyncCallback(this));
		} else {
			ReaderSession.getInstance().clear();
			finish();
			ScreenSize.reset();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Resolves the magazine in this order: a serialized entity, else a bookId extra, else an
	 * absolutePath parsed into an identifier. It then finds the shelf record by bookId or by path.
	 * Without a shelf record it inserts one seeded from the favorite's page; with one it refreshes
	 * the id, name and page from it. Returns false when the path is of the wrong type or no entity
	 * can be built.
	 */
	@SneakyThrows
	private boolean loadMagazineData() {
		Cursor c = null;
		Intent intent = getIntent();
		MagazineEntity magazine = (MagazineEntity) intent
				.getSerializableExtra("magazine");
		// The entity's id must be a decimal integer, because Integer.parseInt throws on anything
		// else.
		if (magazine == null) {
			bookId = intent.getStringExtra("bookId");
			if (bookId == null) {
				String absolutePath = intent.getStringExtra("absolutePath");
				// ndb的杂志id为203
				NdbIdentifier parsedId = new NdbIdentifier(absolutePath);
				if (parsedId.getType() != 203) {
					return false;
				}
				magazineId = parsedId.getId();
				magazineName = parsedId.getName();
				ReaderSession session = ReaderSession.getInstance();
				session.setActive(true);
				session.setBookId(String.valueOf(magazineId));
			}
		} else {
			// update info
			magazineId = Integer.parseInt(magazine.getId());
			magazineName = magazine.getName();
			if (StringUtils.isEmpty(magazineName)) {
				magazineName = getIntent().getStringExtra("magazineName");
			}
			ReaderSession session = ReaderSession.getInstance();
			session.setActive(true);
			session.setBookId(String.valueOf(magazineId));
		}

		MagazineInfo shelf;
		// bookId is non-null here only when it came from the intent extra.
		if (null != bookId) {
			shelf = MagazineStore.findById(getBaseContext(), bookId);
		} else {
			shelf = MagazineStore.findByPath(getBaseContext(), buildMagazinePath());
		}

		if (shelf == null) {
			// When only the absolutePath supplied an id, an entity is built from that id and name
			// so that a shelf record can be inserted for it.
			if (magazine == null && magazineId > 0L) {
				magazine = new MagazineEntity();
				magazine.setName(magazineName);
				magazine.setId(String.valueOf(magazineId));
				ReaderSession session = ReaderSession.getInstance();
				session.setActive(true);
				session.setBookId(String.valueOf(magazineId));
			}
			if (magazine == null) {
				return false;
			}
			// read currentPage by favoriteDao
			FavoriteDao favoDao = new FavoriteDao();
			Cursor cursor = null;
			try {
				favoDao.open();
				// Column 0 holds an identifier string and column 3 a page index. The page is taken
				// only when that identifier has the magazine type. Any exception is logged and
				// leaves currentPage at 0.
				cursor = favoDao.query(String.valueOf(magazineId), 3);
				if (null != cursor && cursor.getCount() > 0) {
					cursor.moveToFirst();
					String categoryId = cursor.getString(0);
					int indexId = cursor.getInt(3);
					if (new NdbIdentifier(categoryId).getType() == 203) {
						currentPage = indexId;
					}
				}
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				favoDao.close();
			}
			// The new shelf record is keyed by the same path that buildMagazinePath gives the
			// favorites and bookmarks.
			MagazineInfo newShelf = new MagazineInfo();
			newShelf.setName(magazineName);
			newShelf.setPath(buildMagazinePath());
			newShelf.setType(2);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			newShelf.setDate(DateFormat.format(getString(R.string.watermark_time),
					calendar).toString());
			newShelf.setChapterIndex(currentPage);
			newShelf.setAuthor(magazine.getAuthor());
			newShelf.setCoverPath(magazine.getCoverPath());
			newShelf.setDescription(magazine.getDescription());
			newShelf.setIconPath(magazine.getCoverPath());
			// The insert is checked by reading it back. A failed check leaves bookId null, which
			// makes saveReadingState skip the shelf progress update.
			bookId = MagazineStore.insert(this, newShelf);
			if (bookId != null
					&& MagazineStore.findById(this, bookId) == null) { // database failed
				bookId = null;
			}
		} else {
			// The id and name come from the stored shelf path, so they win over whatever the
			// intent carried.
			bookId = shelf.getBookId();
			// update magazine id and magazine name and current page
			NdbIdentifier parsedMagazineId = new NdbIdentifier(shelf.getPath());
			magazineId = parsedMagazineId.getId();
			magazineName = shelf.getName();
			// read currentPage by favoriteDao
			FavoriteDao favoDao = new FavoriteDao();
			try {
				favoDao.open();
				c = favoDao.query(String.valueOf(magazineId), 3);
				if (null != c && c.getCount() > 0) {
					c.moveToFirst();
					int indexId = c.getInt(3);
					// The type test uses the shelf path, not the favorite row. Otherwise the
					// shelf's own chapter index is used, and with no favorite row the page starts
					// at 0.
					if (parsedMagazineId.getType() == 203) {
						currentPage = indexId;
					} else
						currentPage = shelf.getChapterIndex();
				} else {
					currentPage = 0;
				}
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				if (c != null) {
					c.close();
				}
				favoDao.close();
			}

			if (StringUtils.isEmpty(magazineName)) {
				magazineName = getIntent().getStringExtra("magazineName");
			}
		}
		// A numeric extra overrides every earlier choice; for example "5" opens page index 5.
		String ndactionUrl = getIntent().getStringExtra("ndaction_chapter_index");
		if (ParseUtils.isNumber(ndactionUrl)) {
			currentPage = Integer.parseInt(ndactionUrl);
		}
		return true;
	}

	/**
	 * Fills the static ScreenSize from the default display before any view is created.
	 */
	private void updateScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		ScreenSize.width = display.getWidth();
		ScreenSize.height = display.getHeight();
	}

	private void initViews() {

		// init view holders
		ViewGroup layerContainer = (ViewGroup) rootView
				.findViewById(R.id.layer_container);

		// init controls
		controlsContainer = (ViewGroup) rootView
				.findViewById(R.id.controls_container);
		// This listener shows the controls when they are hidden; showControls later swaps in the
		// base class's controls listener.
		controlsContainer.setOnClickListener(new ContainerClickListener(this));
		rootView.findViewById(R.id.add_comment).setOnClickListener(
				onPageClickListener);

		// set magazine name
		TextView magazineNameView = (TextView) findViewById(R.id.magazine_name);
		magazineNameView.setText(magazineName);
		clearBackground();

		// init layers
		magazineView = (RelativeLayout) View.inflate(this, R.layout.magazine_frame,
				null);
		thumbView = (ThumbImageView) magazineView
				.findViewById(R.id.magazine_view);

		// config thumb view
		boolean keepProp = preferences.isAdaptive();
		boolean keepPortion = preferences.isPanScan();
		// The thumbnail view starts in the stored scale mode; actions 13 and 14 change it later.
		thumbView.initScaleMode(keepProp, keepPortion);
		// Layer views report action codes through pageLoadCallback. The compose and whole-mode
		// views also report target pages through the secondary callback, which calls goToPage.
		pageLoadCallback = new LayerCallback(this);
		thumbView.setCallback(pageLoadCallback);

		SecondaryLayerCallback secondaryCallback = new SecondaryLayerCallback(this);

		imageLayer = new ImageLayerView(this);
		imageLayer.setCallback(pageLoadCallback);

		textLayer = new TextLayerView(this);
		textLayer.setCallback(pageLoadCallback);

		composeLayer = new ComposeLayerView2(this);
		composeLayer.setCallback(pageLoadCallback);
		composeLayer.setPageCallback(secondaryCallback);

		wholeModeView = new WholeModeView(this);
		wholeModeView.setOnlineMode(true);
		wholeModeView.setCallback(pageLoadCallback);
		wholeModeView.setPageCallback(secondaryCallback);

		adView = new AdView(this);
		adView.setCallback(pageLoadCallback);

		// add controls
		RelativeLayout controlsView = new RelativeLayout(this);
		View emptyControlsView = createControlsView();
		RelativeLayout.LayoutParams viewLayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		viewLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		viewLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		controlsView.addView(emptyControlsView, viewLayout);
		magazineView.addView(controlsView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// init layer manager
		layerManager = new LayerManager(layerContainer);
		// The page frame, which holds the thumbnail and the controls overlay, becomes the default
		// base view.
		layerManager.setLayers(magazineView, wholeModeView, adView, composeLayer,
				imageLayer, textLayer);
		// set default visible layer
		layerManager.getBaseGroup().show(magazineView);
	}

	private void loadAnimations() {
		pageAnimation = AnimationUtils.loadAnimation(this, R.anim.page);
	}

	final void scheduleStart() {
		Handler handler = new Handler();
		handler.post(new StartTask(this));
	}

	/**
	 * The page frame and the whole-mode view replace the base view, and the three layer views
	 * replace the top layer. The exception is an image layer opened while an overlay compose layer
	 * is showing, which stacks above it.
	 */
	private void showView(ViewGroup view) {
		if (view == magazineView) {
			layerManager.getBaseGroup().show(view);
		} else if (view == wholeModeView) {
			layerManager.getBaseGroup().show(view);
		} else if (view == imageLayer) {
			if (!overlayShown || !layerManager.isShowing(composeLayer)) {
				layerManager.popLayer();
			}
			layerManager.pushLayer(view);
		} else if (view == textLayer) {
			layerManager.popLayer();
			layerManager.pushLayer(view);
		} else if (view == composeLayer) {
			layerManager.popLayer();
			layerManager.pushLayer(view);
		}
		layerManager.refresh();
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// While the controls are shown, every event except ACTION_UP is swallowed. ACTION_UP hides
		// them and then goes on to gesture handling.
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (controlsState == 1) {
			if (action != MotionEvent.ACTION_UP) {
				return true;
			}
			hideControls();
		}

		if (isWaiting()) {
			return true;
		}

		// Gestures are tracked only when the page frame is on top; returning false leaves other
		// events to the default handling.
		if (!layerManager.isShowing(magazineView)) {
			return false;
		}

		TouchHelper.track(event);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			// A left swipe sends action 4 and a right swipe sends action 5. The tracker is reset
			// first, so a continuing move does not fire twice.
			if (TouchHelper.isSwipe()) {
				if (TouchHelper.isSwipeDirection(View.FOCUS_LEFT)) {
					TouchHelper.reset();
					handleAction(4);
				} else if (TouchHelper.isSwipeDirection(View.FOCUS_RIGHT)) {
					TouchHelper.reset();
					handleAction(5);
				}
			} else if (TouchHelper.isClick()) {
				handleTapPosition(event);
			}
			break;
		}
		return true;
	}

	/**
	 * A tap that hits no link on the page is handled by screen third. With a width of 1080, x
	 * above 720 sends action 5, x below 360 sends action 4, and the middle shows the controls. The
	 * thirds use the raw x, not the offset point.
	 */
	private void handleTapPosition(MotionEvent event) {
		EffectPoint point = new EffectPoint(
				event.getX() - viewLocation[0], event.getY() - viewLocation[1]);
		int state = thumbView.hitTest(point);

		if (state == 0) {
			final int width = getResources().getDisplayMetrics().widthPixels;
			if (event.getX() > (width * 2 / 3)) {
				TouchHelper.reset();
				handleAction(5);
			} else if (event.getX() < (width / 3)) {
				TouchHelper.reset();
				handleAction(4);
			} else {
				showControls();
			}
		}
	}

	/**
	 * Returns true except when case 15, or case 21 with no bookmark removed, breaks out of the
	 * switch; those two open the add-bookmark view after it.
	 */
	@Override
	protected boolean handleAction(int action) {
		switch (action) {
		case 1:
			getCurrentLayer().scrollVertically();
			return true;
		case 2:
			getCurrentLayer().scrollHorizontally();
			return true;
		// Jumps to the first page of type 3, or shows a hint when there is none.
		case 3:
			int page = findFirstMarkedPage();
			if (page >= 0) {
				goToPage(page);
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.not_found_graphic_page_hint,
						Toast.LENGTH_LONG).show();
			}
			return true;
		// The order matters: hide the controls, close an overlay, close the ad, page inside the
		// open layer, and only then change the magazine page.
		case 4:
			// previous page
			if (controlsState == 1) {
				hideControls();
			}

			if (overlayShown) {
				resetMode();
				return true;
			}

			// hide ad view
			if (layerManager.isShowing(adView)) {
				layerManager.popLayer();
				return true;
			}

			// if current layer support paging mode, then try local paging first
			if (layerManager.isShowing(imageLayer, textLayer, composeLayer)) {
				if (layerProvider.movePrevious()) {
					handlePageItem(layerProvider.getCurrentLink());
					return true;
				}
				// The layer is closed and pendingPage is set to Integer.MAX_VALUE. The code then
				// falls through to goToPage(currentPage - 1), and applyPendingPage reopens a link
				// of that page once it loads.
				if (hasPreviousPage()) {// remember it will goto previous page
					resetMode();
					pendingPage = Integer.MAX_VALUE;
				}
			}

			// if it's already the first page, then prompt user
			if (!hasPreviousPage()) {
				showToast(R.string.first_page_hint);
				return true;
			} else {
				goToPage(currentPage - 1);
				return true;
			}
		case 5:
			// next page
			if (controlsState == 1) {
				hideControls();
			}

			if (overlayShown) {
				resetMode();
				return true;
			}

			// the ad view is shown after the last page
			if (layerManager.isShowing(adView)) {
				showToast(R.string.last_page_hint);
				return true;
			}

			// if current layer support paging mode, then try local paging first
			if (layerManager.isShowing(imageLayer, textLayer, composeLayer)) {
				if (layerProvider.moveNext()) {
					handlePageItem(layerProvider.getCurrentLink());
					return true;
				}
				// As with paging backwards, the layer closes and pendingPage becomes 0. After the
				// next page opens, applyPendingPage reopens its link at index 0.
				if (hasNextPage()) {// remember it will goto next page
					resetMode();
					pendingPage = 0;
				}
			}

			// if it's already the last page, then show the ad or prompt user
			if (!hasNextPage()) {
				// The ad is pushed only after the last page, which is why action 5 on the ad gives
				// the last-page hint.
				if (adView.hasAd()) {
					showAd();
					return true;
				}
				showToast(R.string.last_page_hint);
				return true;
			} else {
				goToPage(currentPage + 1);
				return true;
			}
		case 7:
			closeReader();
			return true;
		case 8:
			showSeekDialog();
			return true;
		case 9:
			toggleEffectMode();
			return true;
		case 10:
			Intent intent = new Intent(this, EffectActivity.class);
			intent.putExtra("isonline", true);
			startActivityForResult(intent, 10001);
			return true;
		case 11:
		case 17:
		case 18:
			resetMode();
			return true;
		// Inverts the adaptive flag, keeps pan-scan, and applies both to the preferences and the
		// thumbnail view.
		case 13:
			boolean keepProp = !preferences.isAdaptive();
			boolean keepPortion = preferences.isPanScan();
			preferences.setScaleMode(keepProp, keepPortion);
			thumbView.setScaleMode(keepProp, keepPortion);
			return true;
		// Pan-scan can be toggled only while adaptive scaling is on; otherwise nothing changes.
		case 14:
			keepProp = preferences.isAdaptive();
			if (keepProp) {
				keepPortion = !preferences.isPanScan();
				preferences.setScaleMode(keepProp, keepPortion);
				thumbView.setScaleMode(keepProp, keepPortion);
			}
			return true;
		case 15:
			break;
		case 16:
			if (modeState.isWholeMode()) {
				showWholeModeMenu();
				return true;
			}
			showNormalModeMenu();
			return true;
		case 19:
			// Status bar and title bar are switched together: when both are hidden, both are shown
			// again; otherwise both are hidden. The reader then restarts to apply the change.
			boolean fullscreen = (preferences.isHideStatusBar() && preferences.isHideTitleBar() ? true : false);
			controlsContainer = (ViewGroup) rootView
					.findViewById(R.id.controls_container);
			if (fullscreen) {
				preferences.setDisplayMode(preferences.getDisplayStyle(), false, false);
			} else {
				preferences.setDisplayMode(preferences.getDisplayStyle(), true, true);
			}
			restartReader();
			return true;
		case 21:
			if (!removeBookmarkIfPresent()) {
				break;
			}
			return true;
		default:
			return true;
		}
		// Reached only from the breaks above.
		showAddBookmarkView(buildMagazinePath(), getPageLabel(currentPage), 0L,
				getProgressFraction(), currentPage, new ActionBookmarkCallback(this));
		return true;
	}

	private void showSeekDialog() {
		int minimum = 0;
		// The bar maximum is at least 1. For example, pageCount 10 gives a maximum of 9, and
		// pageCount 1 gives 1.
		int maximum = Math.max(minimum + 1, pageCount - 1);
		// currentPage is clamped to the range 0 to pageCount. A value that is out of range when
		// confirmed is rejected by goToPage with a toast.
		int progress = Math.max(minimum, Math.min(pageCount, currentPage));
		AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this);
		builder.setTitle(R.string.goto_page);
		View view = View.inflate(this, R.layout.page_chooser, null);
		final TextView seekIndicator = (TextView) view
				.findViewById(R.id.seek_indicator);
		seekIndicator.setText(getPageLabel(progress));
		final SeekBar pageSeekBar = (SeekBar) view
				.findViewById(R.id.page_seek_bar);
		pageSeekBar.setMax(maximum);
		pageSeekBar.setProgress(progress);
		PageSeekListener seekListener = new PageSeekListener(
				this, seekIndicator);
		TabTextHelper.bindSeekBar(pageSeekBar, seekListener);
		pageSeekBar.setOnSeekBarChangeListener(seekListener);
		TabTextHelper.applyTheme(pageSeekBar);
		builder.setView(view);
		builder.setPositiveButton(R.string.do_ok, new PageSeekConfirmListener(
				this, pageSeekBar));
		builder.setNegativeButton(R.string.do_cancel, new PageSeekCancelListener(this));
		builder.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onPurchaseNeeded() {
		// With no payment code, or the code "0", there is nothing to buy and the reader exits.
		// Otherwise the purchase screen's result comes back as request 4101.
		if (TextUtils.isEmpty(magazineLoader.getPaymentCode())
				|| "0".equals(magazineLoader.getPaymentCode())) {
			exitReader();
			return;
		}
		Intent intent = new Intent(this, PurchaseHintActivity.class);
		intent.putExtra("code_des", magazineLoader.getPaymentDescription());
		intent.putExtra("code_payment_entity", magazineLoader.getPaymentEntity());
		intent.putExtra("code_destine_relative_directory", magazineLoader.getDestineRelativeDirectory());
		startActivityForResult(intent, 4101);
	}

	/**
	 * The ad view goes on top of the layer stack with no base layer.
	 */
	private void showAd() {
		layerManager.pushLayer(adView);
		adView.setBaseLayer(null);
	}

	/**
	 * A single toast is reused and cancelled first, so quick repeated hints replace each other
	 * instead of queuing.
	 */
	private void showToast(int resId) {
		if (toast != null) {
			toast.cancel();
			toast.setText(resId);
		} else {
			toast = Toast.makeText(getApplicationContext(), resId,
					Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10001 comes from EffectActivity, started by action 10. A changed effect type
		// restarts the reader.
		if (requestCode == 10001 && resultCode > 0) {
			MagazinePreferences preferences_update = new MagazinePreferences(this);
			if (preferences_update.getEffectType() != preferences.getEffectType()) {
				restartReader();
			} else {
				// The adaptive flag is inverted here and inverted back by handleAction(13). Traced
				// from adaptive true: it is set to false, then case 13 reads it and stores and
				// applies true. The stored mode ends unchanged and the thumbnail view is
				// refreshed.
				preferences = preferences_update;
				preferences_update.setScaleMode(!preferences_update.isAdaptive(),
						preferences_update.isPanScan());
				handleAction(13);
			}
		} else if (requestCode == 10000
				&& 1101 == resultCode) {
			// A blank or missing summary adds nothing, and any failure while adding is discarded.
			try {
				String summary = data.getStringExtra("summary");
				if (summary != null) {
					summary = summary.trim();
					if (summary.length() != 0) {
						addBookmark(buildMagazinePath(),
								summary, 0L, getProgressFraction(), currentPage);
					}
				}
			} catch (Throwable ignored) {
			}
		} else if (requestCode == 4101) {
			// Any result but RESULT_OK keeps the download, and the reader exits either way.
			if (resultCode == RESULT_OK) {
				File file = new File(StorageUtils.getAbsolutePath(magazineLoader.getDownloadPath()));
				if (file != null && file.exists()) {
					file.delete();
				}
			}
			exitReader();
		}

	}

	@Override
	protected void saveReadingState() {
		try {
			int page = currentPage;
			// Skipped when no shelf record exists. Any exception is logged, so saving state never
			// propagates a failure.
			if (null != bookId && page >= 0) {
				MagazineStore.updateProgress(this, bookId, page,
						getPageLabel(page));
			}
			saveBookmarkRecord();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	private void saveBookmarkRecord() {
		String url = getIntent().getStringExtra("key_primeval_url");
		url = encodeActionUrl(url);
		String urlBookId = getBookIdFromUrl(url);
		if (magazineName == null || magazineName.equals("")) {
			magazineName = DisplayUtil.getNameFromUrl(url);
		}
		String bookName = buildMagazinePath();
		String chapterName = getPageLabel(currentPage);
		int charpter = currentPage;
		float progress = getProgressFraction();
		FavoriteDao favoriteDao = new FavoriteDao();
		favoriteDao.open();
		// Deleting by path first keeps one favorite record per magazine.
		favoriteDao.delete(bookName);

		final FavoriteRecord favorite = new FavoriteRecord();
		favorite.setBookName(bookName);
		favorite.setOffset(0L);
		favorite.setChapterName(chapterName);
		// The fraction is truncated to a percentage; page 3 of 10 gives 0.3 and stores 30.
		favorite.setProgress((int) (progress * 100));
		favorite.setTime(System.currentTimeMillis());
		favorite.setChapterIndex(charpter);
		favorite.setSectionIndex(charpter);
		favorite.setPageIndex(charpter);
		favorite.setUrl(url);
		favorite.setBookId(urlBookId);
		// The first matching action prefix decides the type; an empty URL, or one with no match,
		// stays -1.
		int urlType = -1;
		if (url != null && !url.equals("")) {
			if (url.contains("ndaction:readonline")) {
				urlType = 0;
			} else if (url.contains("ndaction:readcomic")) {
				urlType = 1;
			} else if (url.contains("ndaction:readbook")) {
				urlType = 2;
			} else if (url.contains("ndaction:readmag")) {
				urlType = 3;
			}
		}
		favorite.setUrlType(urlType);
		favorite.setType(1);
		favoriteDao.insert(favorite);
		favoriteDao.close();
	}

	// helper methods
	// ---------------------------------------------------------------------------------------------
	private String getPageLabel(int page) {
		// Returns "" until the page types are known. Otherwise it finds the run of equal types
		// that holds the page. With types [1,1,2,2,2,1], page 3 lies in run 2..4, giving "2/3" or
		// the type's name followed by "[2/3]". Page 5 is a run of one that ends at pageCount 6, so
		// it gives just the name, or "1/1" when the name is empty.
		if (pageTypes != null) {
			int pageType = getPageType(page);
			int beginPage = -1;
			int endPage = -1;
			// find the run of pages sharing the type of the given page
			for (int i = 0; i < pageTypes.length; i++) {
				if (beginPage == -1 && pageTypes[i] == pageType) {
					beginPage = i;
				}
				if (beginPage != -1 && pageTypes[i] != pageType) {
					if (i > page) {
						endPage = i;
						break;
					}
					beginPage = -1;
				}
			}

			// No run of the type in pageTypes holds the page, which includes pages past its end that
			// read as type 0. The span is then empty and only the name is meaningful.
			if (beginPage == -1) {
				beginPage = endPage = page;
			} else if (endPage == -1) {
				endPage = pageCount;
			}
			PageTypeName pageLabel = new PageTypeName(pageType);

			// A span of one page shows only the type name, falling back to the position when the
			// name is empty.
			if (endPage - beginPage <= 1) {
				String result = pageLabel.getName();
				if (StringUtils.isEmpty(result)) {
					result = (page - beginPage + 1) + "/"
							+ (endPage - beginPage);
				}
				return result;
			} else {
				String result = pageLabel.getName();
				if (StringUtils.isEmpty(result)) {
					result = (page - beginPage + 1) + "/"
							+ (endPage - beginPage);
				} else {
					result += "[" + (page - beginPage + 1) + "/"
							+ (endPage - beginPage) + "]";
				}
				return result;
			}

		}
		return "";
	}

	@Override
	protected BaseLayerView getCurrentLayer() {
		View result = layerManager.getTopLayer();
		// The page frame is not a BaseLayerView, so its thumbnail view stands in for it.
		return result == magazineView ? thumbView : (BaseLayerView) result;
	}

	/**
	 * Returns the first page whose type is 3, or -1.
	 */
	final int findFirstMarkedPage() {
		for (int i = 0; i < pageTypes.length; i++) {
			if (pageTypes[i] == 3) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Pops one layer. When that leaves the page frame on top, the provider's selected link is
	 * focused again.
	 */
	final boolean resetMode() {
		layerManager.popLayer();
		overlayShown = false;
		if (layerManager.isShowing(magazineView)) {
			thumbView.setFocusedLink(layerProvider.getSelectedLink());
		}
		rootView.requestLayout();
		return true;
	}

	/**
	 * Pops the overlay as well when one is shown, then pops one more layer.
	 */
	private void resetLayers() {
		if (overlayShown) {
			layerManager.popLayer();
		}

		layerManager.popLayer();
		rootView.requestLayout();
	}

	/**
	 * Ignored in whole mode. Otherwise the pending value is always consumed, even when the
	 * provider has no link at that index or the link is not of type 1.
	 */
	private void applyPendingPage() {
		if (pendingPage >= 0 && !modeState.isWholeMode()) {
			LayerLink pageItem = layerProvider.getLink(pendingPage);
			pendingPage = -1;
			if (pageItem != null && pageItem.linkType == 1) {
				handlePageItem(pageItem);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes, in order, the controls, then the waiting indicator, then a stacked layer
		// through action 11, and otherwise closes the reader. Errors in the switch are logged and
		// do not stop the key handling below.
		try {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (controlsState == 1) {
					hideControls();
				} else if (isWaiting()) {
					hideWaiting();
				} else if (layerManager.getLayerCount() > 1) {
					handleAction(11);
				} else {
					closeReader();
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_UP:
				if (layerManager.isShowing(magazineView)) {
					thumbView.setFocusedLink(layerProvider.selectPreviousLink());
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (layerManager.isShowing(magazineView)) {
					thumbView.setFocusedLink(layerProvider.selectNextLink());
				}
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (layerManager.isShowing(magazineView)) {
					handlePageItem(layerProvider.getActivatedLink());
				}
				break;
			// Volume keys turn pages and return true, so they are consumed.
			case KeyEvent.KEYCODE_VOLUME_UP:
				handleAction(4);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				handleAction(5);
				return true;
			case KeyEvent.KEYCODE_A:
				if (event.isShiftPressed()) {
					handleAction(14);
					return true;
				}
				break;
			case KeyEvent.KEYCODE_M:
				if (event.isShiftPressed()) {
					handleAction(13);
					return true;
				}
				break;
			// The full popup menu is closed first; otherwise the key toggles the controls.
			case KeyEvent.KEYCODE_MENU:
				if (findViewById(R.id.popup_menu_full).getVisibility() == View.VISIBLE) {
					findViewById(R.id.popup_menu_full).setVisibility(View.GONE);
				} else if (controlsState == 1) {
					hideControls();
				} else if (controlsState == 0) {
					showControls();
				}
				break;
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitReader();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The error toasts tell an I/O failure apart from any other failure while entering whole mode.
	 */
	private void toggleEffectMode() {
		modeState.toggle();
		overlayShown = false;
		if (modeState.isWholeMode()) {
			try {
				applyWholeMode();
			} catch (IOException e) {
				Toast.makeText(getApplicationContext(), R.string.error_magazine,
						Toast.LENGTH_SHORT).show();
				LogUtil.e(e);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						R.string.error_requirement, Toast.LENGTH_SHORT).show();
				LogUtil.e(e);
			}
		} else {
			thumbView.setBaseLayer(layerProvider.getPageLayer());
			showView(magazineView);
		}
	}

	private void applyWholeMode() throws IOException {
		// Only pages of type 0 use the whole-mode view; other types stay on the page frame even in
		// whole mode.
		if (getCurrentPageType() != 0) {
			showView(magazineView);
		} else {
			wholeModeView.setBaseLayer(layerProvider.getPageLayer(), hasNextPage());
			showView(wholeModeView);
		}
	}

	private int getCurrentPageType() {
		return getPageType(currentPage);
	}

	/**
	 * A page past the end of the types array reads as type 0.
	 */
	private int getPageType(int page) {
		return page >= pageTypes.length ? 0 : pageTypes[page];
	}

	private void clearBackground() {
		if (rootView != null) {
			rootView.setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * Image and compose layers share one preloaded animation, while text layers load a new one on
	 * each call. Other layer types get none.
	 */
	private Animation getPageAnimation(BaseLayer pageItem) {
		if (pageItem instanceof ImageLayer
				|| pageItem instanceof ComposeLayer) {
			return pageAnimation;
		} else if (pageItem instanceof TextLayer) {
			return AnimationUtils.loadAnimation(this, R.anim.page_text);
		}
		return null;
	}

	// view commands
	// ---------------------------------------------------------------------------------------------

	final void goToPage(int page) {
		// Without a loader, the waiting indicator is dismissed and nothing else happens.
		if (magazineLoader == null) {
			hideWaiting();
			return;
		}
		if (page >= 0 && page <= pageCount - 1) {
			// The waiting indicator is shown when the loader's openPage returns false.
			if (!magazineLoader.openPage(page)) {
				showWaiting(false, 0);
			}
			// A target page of type 3 clears the layer stack.
			if (pageTypes.length > page && pageTypes[page] == 3) {
				resetLayers();
			}
			// preload the following page if it is not stored yet
			int pageToPreload = page + 1;
			// Fetches the next page only when it is in range and missing from both storage
			// locations. For example, page 4 of 10 preloads 5, while page 9 preloads nothing.
			if (pageToPreload >= 0 && pageToPreload <= pageCount - 1) {
				StorageFile file = StorageUtils.getFile(
						magazineLoader.getPagePath(pageToPreload), 0L);
				if (!file.existsInPrimary() && !file.existsInSecondary()) {
					magazineLoader.preloadPage(pageToPreload);
				}
			}
		} else {
			hideWaiting();
			Toast.makeText(getApplicationContext(), R.string.error_page_index,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Type 1 links open a layer of the current page, type 2 links jump to another page, and null
	 * or other link types are ignored.
	 */
	private void handlePageItem(LayerLink pageItem) {
		if (pageItem != null) {
			switch (pageItem.linkType) {
			case 1:
				BaseLayer page = layerProvider.resolveLayer(pageItem);
				Animation pageAnimation = getPageAnimation(page);
				if (page != null) {
					try {
						if (page.getData() != null) {
							showPage(page, pageAnimation);
						}
					} catch (IOException e) {
						Toast.makeText(getApplicationContext(),
								R.string.error_magazine, Toast.LENGTH_SHORT)
								.show();
						LogUtil.e(e);
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								R.string.error_requirement, Toast.LENGTH_SHORT)
								.show();
						LogUtil.e(e);
					}
				}
				break;
			case 2:
				goToPage(pageItem.targetPage);
				break;
			}
		}
	}

	/**
	 * Chooses the view by the layer's class; any other class is not shown.
	 */
	final void showPage(BaseLayer pageItem, Animation animation)
			throws IOException {
		if (pageItem instanceof ImageLayer) {
			showLayer(imageLayer, pageItem, animation);
		} else if (pageItem instanceof TextLayer) {
			showLayer(textLayer, pageItem, animation);
		} else if (pageItem instanceof ComposeLayer) {
			showLayer(composeLayer, pageItem, animation);
		}
	}

	/**
	 * The layer data is set before the view is raised. With an animation, the layer is reloaded
	 * from the page's file, ignoring I/O errors, before animating.
	 */
	private void showLayer(BaseLayerView layer,
			BaseLayer pageItem, Animation animation)
			throws IOException {
		layer.setBaseLayer(pageItem, layerProvider.getParentLayer(),
				hasNextPage());
		View currentVisibleView = layerManager.getTopLayer();
		if (currentVisibleView != layer) {
			showView(layer);
		}

		if (null != animation) {
			try {
				pageItem.load(layerProvider.getPageLayer().getFilePath());
			} catch (IOException ignored) {
			}
			layer.getAnimationView().startAnimation(animation);
		}
		// The argument is true only when the previous top was not one of the three layer views.
		layer.show(currentVisibleView != imageLayer
				&& currentVisibleView != textLayer
				&& currentVisibleView != composeLayer);
	}

	/**
	 * The primary storage copy is preferred, then the secondary. On success it resets the stack to
	 * the page frame, sets currentPage, replaces the provider and applies whole mode and any
	 * pending link. An IOException leaves the page and provider as they were, and waiting is
	 * hidden either way.
	 */
	final void openPage(int page) {
		StorageFile dest = StorageUtils.getFile(magazineLoader.getPagePath(page), 0L);
		String filePath = dest.existsInPrimary() ? dest.getPrimaryPath() : dest.getSecondaryPath();
		PageLayer pageLayer = new PageLayer(getPageType(page));
		try {
			pageLayer.open(filePath);
			thumbView.setBaseLayer(pageLayer);
			layerManager.setLayers(magazineView);
			currentPage = page;
			layerProvider = new PageLayerProvider(
					pageLayer);
			if (modeState.isWholeMode()) {
				applyWholeMode();
			}
			applyPendingPage();
		} catch (IOException e) {
			LogUtil.e(e);
		}
		hideWaiting();
	}

	private boolean hasPreviousPage() {
		return currentPage > 0;
	}

	private boolean hasNextPage() {

		// With pageCount 0 this is false, and so is hasPreviousPage at page 0.
		return currentPage < pageCount - 1;
	}

	@Override
	protected void showAddBookmarkDialog() {
		showAddBookmarkView(buildMagazinePath(), getPageLabel(currentPage), 0L,
				getProgressFraction(), currentPage, new AddBookmarkCallback(this));
	}

	@Override
	protected void showControls() {
		super.showControls();
		controlsState = 1;
		controlsContainer.setOnClickListener(controlsClickListener);

		TextView button = (TextView) findViewById(R.id.mode_chooser);
		button.setText(modeState.getLabel());
		// The mode button cannot be clicked while the ad is showing.
		button.setClickable(!layerManager.isShowing(adView));

		if (modeState.isWholeMode()) {
			button.setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources().getDrawable(R.drawable.icon_ndb_preview_fragments),
					null, null);
		} else {
			button.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.icon_ndb_preview_normal), null,
					null);
		}
		TabTextHelper.applyTheme(button);

		controlsPanel.setVisibility(View.VISIBLE);
		controlsPanel.startAnimation(showAnimation);

	}

	@Override
	protected void hideControls() {
		super.hideControls();
		controlsState = 0;
		rootView.requestLayout();

		controlsPanel.setVisibility(View.INVISIBLE);
		controlsPanel.startAnimation(hideAnimation);

	}

	/**
	 * A URL shaped like name(arg) becomes name('encoded arg'), with the argument trimmed and
	 * encoded. A URL with no '(' after its first character is encoded whole, and one whose ')'
	 * does not follow the '(' is returned as it is.
	 */
	private String encodeActionUrl(String url) {
		int i = url.indexOf('(');
		if (i > 0) {
			int j = url.lastIndexOf(')');
			if (j > i) {
				StringBuilder builder = new StringBuilder(
						url.substring(0, i).trim());
				builder.append('(').append('\'');
				builder.append(UrlBuilder.encode(url
						.substring(i + 1, j).trim()));
				builder.append('\'').append(')');
				url = builder.toString();
			}
		} else {
			url = UrlBuilder.encode(url);
		}
		return url;
	}

	/**
	 * Uses the parsed action's URL when NdAction recognises it, otherwise the raw URL, and asks
	 * DisplayUtil.getParameter for it with the names id and bookid.
	 */
	private String getBookIdFromUrl(String url) {
		NdAction ndAction = NdAction.parse(url);
		return DisplayUtil.getParameter(ndAction != null ? ndAction
				.getActionUrl() : url, "", "id", "bookid");
	}

	/**
	 * Returns 0 when the bookmark already exists, 1 when added and -1 when the insert fails or a
	 * resource is missing. The DAO is closed in every case.
	 */
	@Override
	protected int addBookmark(String bookName, String chapterName, long charpter,
			float progress, int index) {
		int what = 0;
		BookmarkDao bookdao = new BookmarkDao();
		try {
		bookdao.open();
		BookmarkRecord book = new BookmarkRecord();
		book.setOffset(charpter);
		book.setChapterName(chapterName);
		book.setProgress((int) (progress * 100));
		book.setTime(System.currentTimeMillis());
		book.setChapterIndex(index);
		book.setSectionIndex(index);
		book.setPageIndex(index);
		String url = getIntent().getStringExtra(
				"key_primeval_url");
		url = encodeActionUrl(url);
		String bookId = getBookIdFromUrl(url);

		book.setUrl(url);
		book.setBookId(bookId);
		int urlType = -1;
		if (url != null && !url.equals("")) {
			if (url.contains("ndaction:readonline")) {
				urlType = 0;
			} else if (url.contains("ndaction:readcomic")) {
				urlType = 1;
			} else if (url.contains("ndaction:readbook")) {
				urlType = 2;
			} else if (url.contains("ndaction:readmag")) {
				urlType = 3;
			}
		}
			book.setUrlType(urlType);
			book.setType(1);
			book.setBookName(bookName);
			// Duplicates are checked by magazine path and page index.
			boolean canAdd = bookdao.canAdd(bookName, index);
			if (!canAdd) {
				ToastHelper.show(R.string.book_mark_exist);
			} else if (bookdao.insert(book)) {
				ToastHelper.show(R.string.book_mark_add);
				what = 1;
			} else {
				ToastHelper.show(R.string.book_mark_fail);
				what = -1;
			}
		} catch (Resources.NotFoundException e) {
			LogUtil.e(e);
			return -1;
		} finally {
			bookdao.close();
		}
		return what;
	}

	/**
	 * The last page counts as 1.0, and other pages as page / pageCount; for example, page 4 of 10
	 * gives 0.4. With pageCount 0 the test fails, so no division happens and 1.0 is returned.
	 */
	private float getProgressFraction() {
		return currentPage < pageCount - 1 ? (float) currentPage / pageCount
				: 1.0F;
	}

	/**
	 * The same key is used for the shelf lookup, favorites and bookmarks.
	 */
	private String buildMagazinePath() {
		return NdbIdentifier.build(203, magazineId, magazineName);
	}

	@Override
	protected boolean isBookmarked() {
		return hasBookMark(buildMagazinePath(), 0L, currentPage);
	}

	@Override
	protected boolean deleteBookmark() {
		return deleteBookMark(buildMagazinePath(),
				-1, getPageLabel(currentPage), 0L, currentPage, 0);
	}

	/** The magazine's page loader: its description sets the pages, each page asked for opens. */
	static class OnlineMagazineLoader extends PageLayerListener {
		private final MagazineOnlineActivity activity;

		OnlineMagazineLoader(android.content.Context context, MagazineOnlineActivity activity) {
			super(context);
			this.activity = activity;
		}

		/**
		 * The loader starts from the page that loadMagazineData resolved.
		 */
		@Override
		protected int firstPage() {
			return activity.currentPage;
		}

		/**
		 * Fills pageCount and pageTypes before any page opens.
		 */
		@Override
		protected void onDescribed(String name) {
			activity.pageCount = getPageCount();
			activity.pageTypes = getPageTypes();
		}

		@Override
		protected void onPageReady(int index) {
			activity.openPage(index);
		}

		/** A page the service does not give: the rest is for sale when the magazine charges for it. */
		@Override
		protected void onLoadFailed() {
			activity.hideWaiting();
			// The purchase path is taken only after the magazine has been described with pages and
			// carries a payment code other than "0".
			if (getPageCount() > 0 && !TextUtils.isEmpty(getPaymentCode()) && !"0".equals(getPaymentCode())) {
				activity.onPurchaseNeeded();
			} else {
				Toast.makeText(activity.getApplicationContext(), R.string.error_magazine, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** The controls' comment button: a bookmark of the page with a note. */
	static class PageClickListener implements View.OnClickListener {
		private final MagazineOnlineActivity activity;

		PageClickListener(MagazineOnlineActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showAddBookmarkDialog();
		}
	}

	/** A tap on the controls' place while they are hidden shows them. */
	static class ContainerClickListener implements View.OnClickListener {
		private final MagazineOnlineActivity activity;

		ContainerClickListener(MagazineOnlineActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.controlsState == 0) {
				activity.showControls();
			}
		}
	}

	/** A layer's action (the reader's action code). */
	static class LayerCallback implements NdbCallback<Integer> {
		private final MagazineOnlineActivity activity;

		LayerCallback(MagazineOnlineActivity activity) {
			this.activity = activity;
		}

		/**
		 * Each action code reported by a layer view is passed straight to handleAction.
		 */
		@Override
		public void onResult(Integer action) {
			activity.handleAction(action);
		}
	}

	/** A page a compose or whole-page layer goes to. */
	static class SecondaryLayerCallback implements NdbCallback<Integer> {
		private final MagazineOnlineActivity activity;

		SecondaryLayerCallback(MagazineOnlineActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResult(Integer page) {
			activity.goToPage(page);
		}
	}

	/** Once laid out: where the page lies on the screen (taps are measured from it). */
	static class StartTask implements Runnable {
		private final MagazineOnlineActivity activity;

		StartTask(MagazineOnlineActivity activity) {
			this.activity = activity;
		}

		/**
		 * Screen coordinates of the page frame, used to offset tap positions.
		 */
		@Override
		public void run() {
			int[] location = new int[2];
			activity.magazineView.getLocationOnScreen(location);
			activity.viewLocation = location;
		}
	}

	/** The page downloads have ended: the reader closes. */
	static class ExitSyncCallback implements ReaderSession.TaskCallback {
		private final MagazineOnlineActivity activity;

		ExitSyncCallback(MagazineOnlineActivity activity) {
			this.activity = activity;
		}

		/**
		 * The same steps as the direct branch of exitReader, run after the session tasks end.
		 */
		@Override
		public void onTasksFinished() {
			ReaderSession.getInstance().clear();
			activity.finish();
			ScreenSize.reset();
		}
	}

	/** The page chooser's bar: its label follows the page chosen. */
	static class PageSeekListener implements SeekBar.OnSeekBarChangeListener {
		private final MagazineOnlineActivity activity;
		private final TextView indicator;

		PageSeekListener(MagazineOnlineActivity activity, TextView indicator) {
			this.activity = activity;
			this.indicator = indicator;
		}

		/**
		 * The label uses the same page labels as the bookmarks, so it reads as a section position
		 * and not as a bare index.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			indicator.setText(activity.getPageLabel(progress));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	/** The page chooser's OK: goes to the page chosen. */
	static class PageSeekConfirmListener implements android.content.DialogInterface.OnClickListener {
		private final MagazineOnlineActivity activity;
		private final SeekBar seekBar;

		PageSeekConfirmListener(MagazineOnlineActivity activity, SeekBar seekBar) {
			this.activity = activity;
			this.seekBar = seekBar;
		}

		/**
		 * The chosen value may equal pageCount, in which case goToPage rejects it with a toast.
		 */
		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			activity.goToPage(seekBar.getProgress());
		}
	}

	/** The page chooser's cancel: the controls close too. */
	static class PageSeekCancelListener implements android.content.DialogInterface.OnClickListener {
		private final MagazineOnlineActivity activity;

		PageSeekCancelListener(MagazineOnlineActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			if (activity.controlsState == 1) {
				activity.hideControls();
			}
		}
	}

	/** A bookmark added from the controls: they close. */
	static class ActionBookmarkCallback implements BookmarkCallback {
		private final MagazineOnlineActivity activity;

		ActionBookmarkCallback(MagazineOnlineActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onBookmarkResult(int result) {
			if (activity.controlsState == 1) {
				activity.hideControls();
			}
		}
	}

	/** A bookmark added from the bookmark dialog: the controls close. */
	static class AddBookmarkCallback implements BookmarkCallback {
		private final MagazineOnlineActivity activity;

		AddBookmarkCallback(MagazineOnlineActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onBookmarkResult(int result) {
			if (activity.controlsState == 1) {
				activity.hideControls();
			}
		}
	}
}
