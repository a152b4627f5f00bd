/*
 * Shows a comic one page image at a time. Pages can be turned by edge taps, swipes, volume keys, a
 * seek bar or a chapter list, and a page can be pinch-zoomed and panned. onCreate resolves the
 * book and start page in loadBookInfo and starts pageLoader, whose CartoonPageLoader posts each
 * ready page to loadHandler. There the pendingDirection field decides whether the page slides in,
 * fills a neighbour view or becomes the first current page. Three ImageViews (prevImage,
 * currentImage, nextImage) are rotated among those fields as pages turn. Each view carries a
 * PageTag under key -1000, which fitImageToScreen reads to clamp the shared imageMatrix and set
 * the edge flags and the zoom level pageState. On pause, unless saveOnPause is set, progress goes
 * to the book store and the favourites table, and while unlocked the screen orientation follows
 * the accelerometer.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.pandareader.engine.bean.FavoriteBean;
import com.baidu.shucheng91.BaseActivity.ActivityType;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ndb.comic.loader.PageLayerListener;
import com.baidu.shucheng91.bookread.ndb.data.MagazineStore;
import com.baidu.shucheng91.bookread.ndb.entity.MagazineInfo;
import com.baidu.shucheng91.bookread.ndb.util.ChapterDialog;
import com.baidu.shucheng91.bookread.ndb.gesture.TouchHelper;
import com.baidu.shucheng91.bookread.ndb.view.AdView;
import com.baidu.shucheng91.bookread.session.ReaderSession;
import com.baidu.shucheng91.common.FullScreenHelper;
import com.baidu.shucheng91.common.ScreenChangeListener;
import com.baidu.shucheng91.common.ToastHelper;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.view.TabTextHelper;
import com.baidu.shucheng91.favorite.FavoriteDao;
import com.baidu.shucheng91.payment.PurchaseHintActivity;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.nd.android.pandareaderlib.parser.ndb.DrawableRotator;
import com.nd.android.pandareaderlib.parser.ndb.NdbUrlParser;
import com.nd.android.pandareaderlib.parser.ndb.book.BookRecord;
import com.nd.android.pandareaderlib.util.LogUtil;
import com.nd.android.pandareaderlib.util.storage.StoragePath;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

public class CartoonOnlineActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    
    
	/**
	 * Static, so shared by every instance. While it is true, OrientationHandler ignores sensor
	 * readings. onConfigurationChanged sets it whenever the orientation setting reads 2.
	 */
	public static boolean screenLocked = false;
	public static boolean autoPageTurn = true;
	
	/**
	 * Built during construction with this activity as both context and owner. It does nothing
	 * until start is called in onCreate, and it reports back through loadHandler and uiHandler
	 * rather than touching views itself.
	 */
	PageLayerListener pageLoader = new CartoonPageLoader(this, this);
    
    private ViewGroup rootView;
    private ViewGroup menuContainer;
    /**
     * While visible it stands for a screen past the last page: nextPage, prevPage, the slide
     * methods and pinch zoom all check its visibility before acting on the page.
     */
    AdView adView;
    
    /**
     * Row id of the book in the store. loadBookInfo sets it to null when a stored URL is not type
     * 202, which makes the method look the book up by its rebuilt URL or insert it.
     */
    private String bookId;
    /**
     * Parsed from the book URL or the intent. If it is still 0 or less after every source has been
     * tried, loadBookInfo returns false and the screen exits.
     */
    private long magazineId;
    /**
     * May stay null or empty until the loader's onDescribed supplies a name.
     */
    private String bookName;
    
    /**
     * Stays null if FullScreenHelper.create throws in onCreate; each use below checks for null
     * first.
     */
    private FullScreenHelper lockHelper;
    
    @Override
    public ActivityType getActivityType() {
    	return ActivityType.cartoon_online;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The waiting indicator stays up until the first page is ready and loadCurrentPage hides
        // it. Meanwhile onClick ignores clicks, and touch gestures after the first release are
        // swallowed.
        showLoading();
        
        // Exits before any view is inflated, so nothing after this point may assume views exist
        // when the book is unknown.
        if(!loadBookInfo()){
        	exit();
        	return;
        }
        
        initViews();
        // Must follow initViews only by convention. It also resets scale to 1 and pageState to 0
        // before the first page arrives.
        initAnimations();
        
        pageLoader.setBookName(this.bookName);
        
        pageLoader.setPrimevalUrl(getIntent().getStringExtra("key_primeval_url"));
        pageLoader.setChapterIndex(getIntent().getIntExtra("chapterIndex", 0));
        
        // Starts the book fetch. The first ready page reaches LoadHandler with pendingDirection
        // still -1, so it is shown by loadCurrentPage only when its index equals pageIndex.
        pageLoader.start(magazineId, 2);
        
        settingContent = ReaderSettings.getSettingContent();        
        // Keeps the orientation setting as setScreen takes it. onPause stores 0 for portrait and 1
        // for landscape in place of the lock value 2, and onResume puts 2 back while the setting
        // still says locked.
        savedOrientation = ReaderSettings.getScreenOrientation();
        
        setScreen(savedOrientation);
        
        // Any failure creating the helper is only logged. lockHelper then stays null, and
        // hideControls, showControls and onDestroy skip the system-bar work.
        try {
        	lockHelper = FullScreenHelper.create(this);
        	lockHelper.setListener(screenListener);
        	lockHelper.setMenuViews(new View[] {menuContainer});
    	}
    	catch (Throwable e) {
            LogUtil.e(e);
    	}
    }    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (adView != null) {
    		adView.release();
    	}
        if (lockHelper != null) {
        	lockHelper.release();
        }
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// Runs when the device turns without the activity being recreated.
    	super.onConfigurationChanged(newConfig);
    	// While locked, the unlock button is offered if the setting is the lock (2) and the lock
    	// button otherwise. A fresh 3-second timer then runs RotationLockTask to hide the panel
    	// again.
    	if (screenLocked) {
    		if (ReaderSettings.getScreenOrientation() == 2) {
    			showLockPanel(true);
    		}
    		else {
    			showLockPanel(false);
    		}
    		// Cancelling the old timer first keeps a single hide task pending, so the panel does
    		// not vanish early because of an earlier turn.
    		if (lock_timer != null) {
    			lock_timer.cancel();
    		}
    		lock_timer = new Timer();
    		lock_timer.schedule(new RotationLockTask(this), 3000L);
    	}
    	
		if (ReaderSettings.getScreenOrientation() == 2) {
    		screenLocked = true;
    	}
    	// The screen size that fitImageToScreen reads has changed, so the current page is
    	// re-centred and re-clamped for the new width and height.
    	fitImageToScreen(currentImage);
    }
    
    
    private View lockPanel = null;
    private ImageButton unlockButton = null;
    private ImageButton lockButton = null;
    
    /**
     * doubleLock true shows only the unlock button with its prompt; false shows only the lock
     * button with its prompt. The panel also asks for focus.
     */
    private void showLockPanel(boolean doubleLock) {
    	LogUtil.debug("showLockPanel");
    	lockPanel.setVisibility(View.VISIBLE);
    	lockPanel.requestFocus();
    	
    	if (doubleLock) {
    		unlockButton.setVisibility(View.VISIBLE);
    		findViewById(R.id.prompt_unlock).setVisibility(View.VISIBLE);
    		unlockButton.setEnabled(true);
    		lockButton.setVisibility(View.GONE);
    		findViewById(R.id.prompt_lock).setVisibility(View.GONE);
    	}
    	else {
    		lockButton.setVisibility(View.VISIBLE);
    		findViewById(R.id.prompt_lock).setVisibility(View.VISIBLE);
    		lockButton.setEnabled(true);
    		unlockButton.setVisibility(View.GONE);
    		findViewById(R.id.prompt_unlock).setVisibility(View.GONE);
    	}
    }
    
    /**
     * Reached from the timer tasks through runOnUiThread. Cancelling lock_timer here also drops
     * any hide task still queued. Before initViews has set lockPanel, it does nothing.
     */
    final void hideLockPanel() {
    	if (lockPanel != null) {
        	if (lock_timer != null) {
        		lock_timer.cancel();
        	}
    		lockPanel.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Unlocks by fixing the screen to the orientation it is in now: setScreen(1) in landscape, 0
     * otherwise. The lock button is then offered for three seconds.
     */
    private void switchToNormalScreen() {
    	setScreen(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0);
    	showLockPanel(false);
    	if (lock_timer != null) {
    		LogUtil.debug("lock_timer != null");
    		lock_timer.cancel();
    	}
		lock_timer = new Timer();
		lock_timer.schedule(new NormalScreenTask(this), 3000L);    	
    }
    
    /**
     * setScreen(2) locks the screen. The unlock button is then offered for three seconds before
     * LockedScreenTask hides the panel.
     */
    private void switchToLockedScreen() {
    	setScreen(2);
    	showLockPanel(true);
    	if (lock_timer != null) {
    		lock_timer.cancel();
    	}
		lock_timer = new Timer();
		lock_timer.schedule(new LockedScreenTask(this), 3000L);    	
    }
    
    /**
     * Fills magazineId, bookName, bookId and pageIndex from the intent. Sources are tried in turn:
     * the stored book named by "bookId" (or its favourites row when it isn't stored), a serialized
     * "magazine", then an "absolutePath" URL. A URL source counts only when it parses as type 202,
     * and each success marks the reader session active with the magazine id. Returns false when no
     * positive id was found.
     */
    private boolean loadBookInfo() {
    	bookId = getIntent().getStringExtra("bookId");
    	if (bookId != null) {
			BookRecord book = MagazineStore.findById(getBaseContext(), bookId);
			
			if (book == null) {
	            FavoriteDao dao = new FavoriteDao();
	            Cursor cursor = null;
	            try {
	                dao.open();
	                // The favourites row is read by position: column 0 holds the book URL and
	                // column 3 the saved page index.
	                cursor = dao.query(bookId, 1);
	                if(cursor != null) {
	                    if(cursor.getCount() > 0) {
	                        cursor.moveToFirst();
	                        String URL = cursor.getString(0);
	                        int progress = cursor.getInt(3);
	                        
	                        NdbUrlParser cartoon = new NdbUrlParser(URL);
	                        // Any other type clears bookId, so the later sources are tried and the
	                        // final lookup by URL runs.
	                        if (cartoon.getType() == 202) {
	                        	magazineId = cartoon.getId();
			                	bookName = cartoon.getName();
			                	// A favourite's saved page becomes the start page. For example, a
			                	// progress of 7 opens the eighth page.
			                	pageIndex = progress;
			                	
			                	ReaderSession readerSession = ReaderSession.getInstance();
			                	readerSession.setActive(true);
			                	readerSession.setBookId(String.valueOf(magazineId));
	                        }
	                        else {
	                        	bookId = null;
	                        }
	                    }
	                }
	            }catch(Exception e){
	            	LogUtil.e(e);
	            }finally{
	            	if (cursor != null) cursor.close();
	            	dao.close();
	            }
			}
			else {
				NdbUrlParser cartoon = new NdbUrlParser(book.getUrl());
				if (cartoon.getType() == 202) {
                	magazineId = cartoon.getId();
                	bookName = cartoon.getName();
                	pageIndex = book.getProgress();
                	
                	ReaderSession readerSession = ReaderSession.getInstance();
                	readerSession.setActive(true);
                	readerSession.setBookId(String.valueOf(magazineId));
				}
				else {
                	bookId = null;
				}
			}
    	}
    	
    	// Tried only when the first source gave no id. DisplayUtil.parseInt falls back to 0 here,
    	// so an id that doesn't parse leaves magazineId at 0 and passes control to the path
    	// source.
    	if (magazineId <= 0) {
    		MagazineInfo magazine = (MagazineInfo) getIntent().getSerializableExtra("magazine");
    		if (magazine != null) {
    			magazineId = DisplayUtil.parseInt(magazine.getId(), 0);
    			bookName = magazine.getName();
            	
            	ReaderSession readerSession = ReaderSession.getInstance();
            	readerSession.setActive(true);
            	readerSession.setBookId(String.valueOf(magazineId));
            	
    			FavoriteDao dao = new FavoriteDao();
    	        Cursor cursor = null;
    	        try {
    	            dao.open();
    	            // This favourites lookup is keyed by the magazine id as a string, not by
    	            // bookId. Only a type-202 row changes pageIndex.
    	            cursor = dao.query(String.valueOf(magazineId), 1);
    	            if(cursor != null) {
    	                if(cursor.getCount() > 0) {
    	                    cursor.moveToFirst();
    	                    String URL = cursor.getString(0);
    	                    int progress = cursor.getInt(3);

    	                    NdbUrlParser cartoon = new NdbUrlParser(URL);
    	                    if (cartoon.getType() == 202) {
    	                    	pageIndex = progress;
    	                    }
    	                }
    	            }
    	        }catch(Exception e){
    	        	LogUtil.e(e);
    	        }finally{
    	        	if (cursor != null) cursor.close();
    	        	dao.close();
    	        }
    		}
    	}
    	
    	// Last source: a full URL in the "absolutePath" extra, accepted only when it parses as
    	// type 202.
    	if (magazineId <= 0) {
        	String absolutePath = getIntent().getStringExtra("absolutePath");
        	NdbUrlParser cartoon = new NdbUrlParser(absolutePath);
        	if (cartoon.getType() == 202) {
            	magazineId = cartoon.getId();
            	bookName = cartoon.getName();
            	ReaderSession readerSession = ReaderSession.getInstance();
            	readerSession.setActive(true);
            	readerSession.setBookId(String.valueOf(magazineId));
        	}
    	}
    	
        if (magazineId <= 0) {
        	return false;
        }
        
        // A bookId still set here returns at once, so the store lookup, the insert and the
        // "ndaction_chapter_index" override below are skipped.
        if (bookId != null) {
        	return true;
        }
    	// The trimmed name is kept in the field as well, so later calls to NdbUrlParser.build in
    	// saveBookmark use the same name as the store lookup.
    	bookName = (bookName == null) ? null : bookName.trim();
    	String URL = NdbUrlParser.build(202, magazineId, bookName);
    	
    	BookRecord book = MagazineStore.findByUrl(getBaseContext(), URL);
    	
    	// A stored book takes its id, and its start page comes from the favourites row keyed by
    	// the magazine id. A missing row, a missing cursor or a non-202 URL all reset the page to
    	// 0.
    	if (book != null) {
    		bookId = book.getId();
    		
            FavoriteDao dao = new FavoriteDao();
            Cursor cursor = null;
            try {
                dao.open();
                cursor = dao.query(String.valueOf(magazineId), 1);
                if(cursor != null) {
                    if(cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String cartoonURL = cursor.getString(0);
                        int progress = cursor.getInt(3);

                        NdbUrlParser cartoon = new NdbUrlParser(cartoonURL);
                        if (cartoon.getType() == 202) {
                        	pageIndex = progress;
                        }
                        else {
                        	pageIndex = 0;
                        }
                    }
                    else {
                    	pageIndex = 0;
                    }
                }
                else {
                	pageIndex = 0;
                }
            }catch(Exception e){
            	LogUtil.e(e);
            }finally{
            	if (cursor != null) cursor.close();
            	dao.close();
            }
    	}
    	else {
    		// An unknown book is inserted as type 2 with today's date in the shelf date pattern
    		// and the page found so far, and the insert's return value becomes bookId.
    		book = new BookRecord();
    		book.setName(bookName);
    		book.setUrl(URL);
    		book.setType(2);
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            book.setDate(DateFormat.format(getString(R.string.book_shelf_date_pattern), c).toString());
        	book.setProgress(pageIndex);
        	bookId = MagazineStore.insert(CartoonOnlineActivity.this, book);
    	}
    	
    	// Only an all-digit extra is accepted, so parseInt never sees a sign or a letter. For
    	// example, "12" opens page index 12.
    	String chapters = getIntent().getStringExtra("ndaction_chapter_index");
    	if (!TextUtils.isEmpty(chapters) && chapters.matches("\\d+")) {
    		pageIndex = Integer.parseInt(chapters);
    	}
        
        return true;
    }
    
    /**
     * Used by the seek bar and the chapter list after they set pageIndex. pendingDirection is not
     * set here, so when the page arrives LoadHandler shows it through loadCurrentPage.
     */
    final void reloadPage() {
        showLoading();
        pageLoader.requestPage(pageIndex);
    }
    
    /**
     * Decodes the page from its cache file, or from the fallback path when the file doesn't exist
     * yet, and shows it in currentImage scaled to fit. It then refreshes page count, chapter
     * lists, seek bar and title.
     */
    final void loadCurrentPage() {
    	
        StoragePath cacheFile = StorageUtils.getStoragePath(pageLoader.getPageUrl(pageIndex), 0L);
        String path = (cacheFile.exists() ? cacheFile.getAbsolutePath() : cacheFile.getFallbackPath());
        
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // ARGB_4444 stores two bytes per pixel instead of four, halving the memory a full-page
        // bitmap takes.
        opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        
        if(drawable != null) {
        	imageWidth = drawable.getIntrinsicWidth();
        	imageHeight = drawable.getIntrinsicHeight();
	        currentImage.setImageDrawable(drawable);
        	int[] screen = DisplayUtil.getScreenSize();
        	int scrHeight  = screen[1];
        	int scrWidth = screen[0];
        	
        	// postScale multiplies onto the matrix the view already has, so the fit scale is
        	// applied on top of any earlier transform.
        	imageMatrix.set(currentImage.getImageMatrix());
        	
        	// The smaller of the two ratios fits the whole page on screen. For example, on a
        	// 1080x1920 screen an 800x1600 page gives 1080/800 = 1.35 and 1920/1600 = 1.2, so the
        	// scale is 1.2.
        	scale = scrWidth / (float)imageWidth;
        	float s = scrHeight / (float)imageHeight;
        	if (scale > s) {
        		scale = s;
        	}
    		imageMatrix.postScale(scale, scale);
    		currentImage.setImageMatrix(imageMatrix);
    		
    		// fitImageToScreen returns early when the view has no tag, so the tag must be set
    		// before it is called.
    		PageTag tag = new PageTag();
    		tag.index = pageIndex;
    		tag.height = imageHeight;
    		tag.width = imageWidth;
    		tag.scale = scale;
    		tag.zoomLevel = pageState;
    		currentImage.setTag(-1000, tag);
    		
    		fitImageToScreen(currentImage);
        }
        
        pageCount = pageLoader.getPageCount();
        chapterStarts = pageLoader.getChapterStarts();
        chapterNames = (ArrayList<String>)pageLoader.getChapterNames();
        
        // The maximum is pageCount - 1 so that seek bar progress equals the zero-based page index.
        pageSeekBar.setMax(pageCount - 1);
        pageSeekBar.setProgress(pageIndex);
        
        updateTitleAndPage();
        hideLoading();
        
        // Opens the chapter list once for an intent that asked for it. The extra is then cleared
        // so later page loads don't reopen the list.
        if (getIntent().getBooleanExtra("ndaction_showdir", false)) {
        	onClick(this.findViewById(R.id.dialog_chapter));
        	getIntent().putExtra("ndaction_showdir", false);
        }
    }
    
    private void initViews() {
    	rootView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.cartoons, null);
    	this.setContentView(rootView);
    	
        menuContainer = (ViewGroup)this.findViewById(R.id.menu_container);
        currentImage = (ImageView)this.findViewById(R.id.content);
        prevImage = (ImageView)this.findViewById(R.id.prev_cartoon);
        nextImage = (ImageView)this.findViewById(R.id.next_cartoon);        
        adView = (AdView)this.findViewById(R.id.ad_content);
        
        // onTouch returns false, so touches on the three page views are left to
        // dispatchTouchEvent, where paging and zoom are handled.
        currentImage.setOnTouchListener(this);
        prevImage.setOnTouchListener(this);
        nextImage.setOnTouchListener(this);
        
        this.findViewById(R.id.dialog_exit).setOnClickListener(this);
        this.findViewById(R.id.dialog_chapter).setOnClickListener(this);
        
        // lock related views
        lockPanel = this.findViewById(R.id.lock_panel);
        unlockButton = (ImageButton)this.findViewById(R.id.unlock_button);
        unlockButton.setOnClickListener(this);
        this.findViewById(R.id.prompt_unlock).setOnClickListener(this);
        
        lockButton = (ImageButton)this.findViewById(R.id.lock_button);
        lockButton.setOnClickListener(this);
        this.findViewById(R.id.prompt_lock).setOnClickListener(this);
                
        seekPanel = this.findViewById(R.id.seek_panel);
        pageSeekBar = (SeekBar)this.findViewById(R.id.page_seekbar);
        pageLabel = (TextView)this.findViewById(R.id.progress_label);
        
        this.findViewById(R.id.dialog_next).setOnClickListener(this);
        this.findViewById(R.id.dialog_back).setOnClickListener(this);
        this.findViewById(R.id.dialog_back).setOnClickListener(this);
        
        pageSeekBar.setOnSeekBarChangeListener(seekBarListener);
        TabTextHelper.bind(pageSeekBar, seekBarListener); 
        
        bottomBar = this.findViewById(R.id.dialog_menu);
        rotateLeftButton = this.findViewById(R.id.controls_menu_rotate_left);
        rotateRightButton = this.findViewById(R.id.controls_menu_rotate_right);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton.setOnClickListener(this);
    }
    
    /**
     * Returns the chapter that contains pageIndex, based on start pages held as decimal strings.
     * With starts [0, 10, 25]: page 12 first fits under 25 at i=2 and returns 1; page 10 matches
     * exactly and returns 1; page 30 passes every start and returns -1. A page before the first
     * start also gives -1 through i - 1.
     */
    private int findChapterIndex() {
    	if(chapterStarts != null) {
    		for(int i = 0; i < chapterStarts.size(); i++) {
    			if(pageIndex <= Integer.parseInt(chapterStarts.get(i))) {
    				if (pageIndex == Integer.parseInt(chapterStarts.get(i))) {
    					return i;
    				}
    				else {
    					return i - 1;
    				}
    			}
    		}
    	}
    	
    	return -1;
    }
    
    private String getChapterTitle() {
    	int index = findChapterIndex();
    	// Gives "book/chapter", or just the book name when no chapter matches or the names aren't
    	// loaded yet.
    	return (index == -1 || chapterNames == null ? bookName : bookName + "/" + chapterNames.get(index));
    }
    
    /**
     * The page count is shown 1-based: pageIndex 4 of 20 pages shows "5/20".
     */
    final void updateTitleAndPage() {
    	((TextView)findViewById(R.id.dialog_title)).setText(getChapterTitle());
        ((TextView)findViewById(R.id.page_count)).setText(String.valueOf(pageIndex + 1) + "/" + pageCount);    	
    }
    
    /**
     * Reached from menu item 10. rotation grows by 90 and is reset to 0 at each multiple of 360,
     * and rotateImages turns all three views' drawables by a further 90 degrees.
     */
    private void rotatePage90() {
    	rotation += 90;
    	if(rotation%360 == 0) {
    		rotation = 0;
    		rotationMatrix = null;
    	}else {
    		rotationMatrix = new Matrix();
    		rotationMatrix.postRotate(rotation);
		}
		
    	LogUtil.debug(rotation);
    	rotateImages();
    }
    
    /**
     * A page outside any chapter (-1) selects the first chapter in the dialog. With no chapter
     * names, a toast is shown instead.
     */
    private void showChapterDialog() {
    	int index = findChapterIndex();
        if(index == -1) {
        	index++;
        }
        int num = chapterNames.size();
        if(num == 0) {
        	Toast.makeText(this, R.string.can_not_find_chapys, Toast.LENGTH_SHORT).show();
        }else {
            String[] array = new String[num];
            for(int i = 0; i < num; i++){
            	array[i] = chapterNames.get(i);
            }
            
            ChapterDialog.show(this, array, index, new ChapterSelectListener(this));
        }
    }

    private void rotateImages() {
    	currentImage.setImageDrawable(DrawableRotator.rotate(currentImage.getDrawable(), 90));
    	prevImage.setImageDrawable(DrawableRotator.rotate(prevImage.getDrawable(), 90));
    	nextImage.setImageDrawable(DrawableRotator.rotate(nextImage.getDrawable(), 90));
    }
    
    /**
     * Full-screen flags are applied only while the menu is hidden, following the reader setting.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	if (menuContainer == null || menuContainer.getVisibility() != View.VISIBLE) {
			if (ReaderSettings.isFullScreen()) {
				WindowManager.LayoutParams attrs = getWindow().getAttributes();
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(attrs);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
			else {
				WindowManager.LayoutParams attrs = getWindow().getAttributes();
				attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(attrs);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
		}
    	
    	// With the lock setting (2), the screen goes back to locked; both branches do the same.
    	// Otherwise the accelerometer is registered and the shared static observer is pointed at
    	// this screen's dataHandler.
    	if (ReaderSettings.getScreenOrientation() == 2) {
    		int orientation = getResources().getConfiguration().orientation;
    		if (orientation == Configuration.ORIENTATION_PORTRAIT && savedOrientation == 1 || 
    				orientation == Configuration.ORIENTATION_LANDSCAPE && savedOrientation == 0) {
    	    	savedOrientation = 2;
    	    	setScreen(2);
    		}
    		else {
    	    	savedOrientation = 2;
    	    	setScreen(2);
    		}
    	}
    	else {
	    	sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
	    	sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    	sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	    	orientationHelper.setHandler(dataHandler);
    	}
    }
    
    /**
     * The waiting flag pairs the base screen's waiting indicator calls, so repeated showLoading or
     * hideLoading calls don't stack.
     */
    final void showLoading() {
        if(!waiting) {
            waiting = true;
            showWaiting(false, 0);
        }
    }

    final void hideLoading() {
    	if(waiting) {
            waiting = false;
            hideWaiting();
    	}
    }
    
    /**
     * Scales about the centre of the root view over 300 ms and keeps the final scale after the
     * animation ends.
     */
    public Animation getScaleAnimation(double fromScale, double toScale) { 
        ScaleAnimation animation = new ScaleAnimation((float)fromScale, (float)toScale, (float)fromScale, (float)toScale, 
        		rootView.getWidth() / 2, rootView.getHeight() / 2);
        
        animation.setFillAfter(true); 
        animation.setDuration(300L);
        return animation; 
    }     
    
    // 1: previous page, 2: next page, 8: settings, 9: chapter list, 10: rotate
    private boolean handleAction(int itemId) {
        switch (itemId) {
            case 1:
            	prevPage();
                break;
            case 2:
            	nextPage();
                break;
            case 8:
            	break;
            // Same list as showChapterDialog, but the listener also hides the controls when a
            // chapter is chosen.
            case 9: {
            	int index = findChapterIndex();
            	if(index == -1) {
            		index++;
            	}
            	int num = chapterNames.size();
            	String[] array = new String[num];
            	for(int i = 0; i < num; i++){
            		array[i] = chapterNames.get(i);
            	}
            	ChapterDialog.show(this, array, index, new MenuChapterSelectListener(this));
            	break;
            }
            case 10:
            	rotatePage90();
            	break;
            // Unknown ids return false so the menu framework can handle them.
            default:
            	return false;
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return handleAction(item.getItemId());
    }
    
    /**
     * The sensor is unregistered and the observer loses its handler, so readings don't turn a
     * paused screen.
     */
    @Override
    protected void onPause() {
    	if (sensorManager != null) {
    		sensorManager.unregisterListener(sensorListener, sensor);
    		sensorManager = null;
    		sensor = null;
    	}
    	orientationHelper.setHandler(null);
    	super.onPause();
    	// saveOnPause true skips the save here.
    	if (!saveOnPause) {
    		saveReadingProgress();
    	}
    	
    	// A lock (2) is replaced by a fixed request for the orientation the screen shows now, and
    	// savedOrientation records it as 0 for portrait or 1 for landscape.
    	if (savedOrientation == 2) {
    		int orientation = getResources().getConfiguration().orientation;
    		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    			savedOrientation = 0;
    		}
    		else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    			savedOrientation = 1;
    		}
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// 0x1005 is the request code nextPage uses for the purchase screen. On RESULT_OK the
    	// loader's cache file is deleted; whatever the result, the screen then exits.
    	if (requestCode == 0x1005) {
    		if (resultCode == Activity.RESULT_OK) {
    			File cacheDataFile = new File(StorageUtils.getFilePath(pageLoader.getCacheKey()));
    			if(cacheDataFile != null && cacheDataFile.exists()) {
    				cacheDataFile.delete();
    			}
    		}
    		exit();
    	}
    }
    
    /**
     * RELATIVE_TO_SELF values move a view by whole widths: -1 to 0 brings it in from one full
     * width to the left. The slide-out animations carry the listeners, so the three views are
     * reassigned when the outgoing page finishes moving.
     */
    private void initAnimations() {
        slideInFromLeft = new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF, -1.f, Animation.RELATIVE_TO_SELF, 0.f, 
        		Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0.f);
        slideInFromLeft.setDuration(300L);
        slideInFromLeft.setFillEnabled(false);

        slideOutToLeft = new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, -1.f, 
        		Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0.f);
        slideOutToLeft.setDuration(300L);
        slideOutToLeft.setFillEnabled(false);
        
        slideOutToRight = new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 1.f, 
        		Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0.f);
        slideOutToRight.setDuration(300L);
        slideOutToRight.setFillEnabled(false);

        slideInFromRight = new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF, 1.f, Animation.RELATIVE_TO_SELF, 0.f, 
        		Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0.f);
        slideInFromRight.setDuration(300L);
        slideInFromRight.setFillEnabled(false);
        
        slideOutToRight.setAnimationListener(new SlideOutRightListener(this));
        slideOutToLeft.setAnimationListener(new SlideOutLeftListener(this));
        
        scale = 1.f;
        pageState = 0;
    }
    
    /**
     * Animates from wherever a drag left the views. For example, with width 1080 and currentImage
     * dragged right by 300 (scrollX -300), prevImage starts at 300 - 1080 = -780 and currentImage
     * moves from 0 to -300 + 1080 = 780. prevAnimListener then decrements pageIndex and turns the
     * views.
     */
    public void slideToPrevPage() {
    	if(pageIndex > 0) {
        	
    		PageTag tag = (PageTag)prevImage.getTag(-1000);
    		// A neighbour already holding page pageIndex - 1 is reused. Otherwise it is loaded
    		// into slot 3 and parked one width off screen.
    		if (tag == null || tag.index != pageIndex - 1) {
    			loadPage(pageIndex - 1, prevImage, 3);
    			prevImage.scrollTo(-prevImage.getWidth(), 0);
    		}
    		
    		prevImage.setVisibility(View.VISIBLE);
        	float scrolls = -currentImage.getScrollX() - currentImage.getWidth();
    		TranslateAnimation animation = new TranslateAnimation(scrolls, 0, 0, 0);
            animation.setDuration(300L);
            animation.setFillEnabled(true);
            
    		TranslateAnimation currentImageAnimation = new TranslateAnimation(
    				0, currentImage.getScrollX() + currentImage.getWidth(), 0, 0); 
            currentImageAnimation.setDuration(300L);
            currentImageAnimation.setFillEnabled(true);
            
            animation.setAnimationListener(prevAnimListener);
            prevImage.scrollTo(0, 0);
            prevImage.startAnimation(animation);
            currentImage.startAnimation(currentImageAnimation);
    	}
    }
    
    /**
     * Mirror of slideToPrevPage. With width 1080 and currentImage dragged left by 300 (scrollX
     * 300), currentImage moves from 0 to 300 - 1080 = -780 and nextImage comes in from -300 + 1080
     * = 780. nextAnimListener then increments pageIndex.
     */
    public void slideToNextPage() {
    	PageTag tag = (PageTag)nextImage.getTag(-1000);
		if (tag == null || tag.index != pageIndex + 1) {
			loadPage(pageIndex + 1, nextImage, 4);
			nextImage.scrollTo(nextImage.getWidth(), 0);
		}
		
		nextImage.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(
				0, currentImage.getScrollX() - currentImage.getWidth(), 0, 0); 
        animation.setDuration(300L);
        animation.setFillEnabled(true);
        
		TranslateAnimation nextImageAnimation = new TranslateAnimation(
				-currentImage.getScrollX() + currentImage.getWidth(), 0, 0, 0);
        nextImageAnimation.setDuration(300L);
        nextImageAnimation.setFillEnabled(true);
        
        nextImageAnimation.setAnimationListener(nextAnimListener);
        nextImage.scrollTo(0, 0);
        nextImage.startAnimation(nextImageAnimation);
        currentImage.startAnimation(animation);
    }
    
    ImageView prevImage;
    ImageView currentImage;
    ImageView nextImage;
    
    /**
     * Used for button page turns once the requested page has arrived. The page is decoded at once,
     * turned by the current rotation, given the shared imageMatrix and then fitted to the screen.
     */
    private void loadPageInto(int index, ImageView target) {
    	
        StoragePath cacheFile = StorageUtils.getStoragePath(pageLoader.getPageUrl(index), 0L);
        String path = (cacheFile.exists() ? cacheFile.getAbsolutePath() : cacheFile.getFallbackPath());

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
        BitmapDrawable drawable = (BitmapDrawable)getRotatedDrawable(new BitmapDrawable(getResources(), bitmap), rotation);
        
    	imageWidth = drawable.getIntrinsicWidth();
    	imageHeight = drawable.getIntrinsicHeight();
    	target.setImageDrawable(drawable);
    	target.setImageMatrix(imageMatrix);

		PageTag tag = new PageTag();
		tag.index = index;
		tag.height = imageHeight;
		tag.width = imageWidth;
		tag.scale = scale;
		tag.zoomLevel = pageState;
		
		target.setTag(-1000, tag);
		
		fitImageToScreen(target);
    }
    
    private Animation slideInFromLeft;
    private Animation slideOutToRight;
    private Animation slideInFromRight;
    private Animation slideOutToLeft;
    
    /**
     * With the ad showing, the ad slides in and the page view is hidden, and pageIndex is left
     * alone. Otherwise the page is loaded into nextImage and the two views slide;
     * SlideOutLeftListener then makes nextImage current.
     */
    private void slideToPageForward(int index) {
    	
    	if(adView.getVisibility() == View.VISIBLE) {
    		adView.startAnimation(slideInFromRight);
    		currentImage.setVisibility(View.GONE);
    	}else {
    		loadPageInto(index, nextImage);
    		
    		nextImage.startAnimation(slideInFromRight);
    		pageIndex = index;
    		currentImage.startAnimation(slideOutToLeft);
		}
    	
    	updateTitleAndPage();
    	hideControls();
    	hideLoading();
    }
    
    /**
     * prevPage does not decrement pageIndex while the ad is visible, so this call receives the
     * same page and only swaps the ad back out for it.
     */
    final void slideToPageBackward(int index) {
    	
    	if(adView.getVisibility() == View.VISIBLE) {
    		adView.setVisibility(View.GONE);
    		currentImage.setVisibility(View.VISIBLE);
    	}else {
    		loadPageInto(index, prevImage);
    		
    		prevImage.startAnimation(slideInFromLeft);
    		currentImage.startAnimation(slideOutToRight);
    		pageIndex = index;
		}
    	
    	updateTitleAndPage();
    	hideControls();
    }
    
    /**
     * Returning true for the volume keys consumes them, so they turn pages instead of changing the
     * volume. Back goes through exit, which can wait for session tasks.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    	
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_VOLUME_UP :
    		if(!isWaiting()) {
    			handleAction(1);
    		}
    		break;
    	case KeyEvent.KEYCODE_VOLUME_DOWN:
    		if(!isWaiting()) {
    			handleAction(2);
    		}
    		break;
		case KeyEvent.KEYCODE_MENU :
    		if(!isWaiting()) {
    			if(menuContainer.getVisibility() == View.VISIBLE) {
    				hideControls();
    			}else {
    				showControls();
    			}
    		}
    		break;
		case KeyEvent.KEYCODE_BACK :
			exit();
			break;
		default:
    		return super.onKeyDown(keyCode, event);
		}

		return true;
    }
    
    boolean saveOnPause = false;
 
    /**
     * The store is updated only when a bookId is known; the bookmark is written in every case. Any
     * Throwable is logged so a failed save does not break onPause.
     */
    final void saveReadingProgress() {
    	try {
            int currentPage = pageIndex;
            
            if(bookId != null && currentPage >= 0){
            	MagazineStore.updateProgress(this, bookId, currentPage, getChapterTitle());
            }
            saveBookmark();
        }
        catch (Throwable e) {
            LogUtil.e(e);
        }
    }
    
    /**
     * Replaces the favourites row for this book's URL by deleting it and inserting a new one.
     * Progress is stored as a percent: page index 9 of 40 gives (9 + 1) / 40 = 0.25, saved as 25.
     */
    private void saveBookmark() {
    	
    	String url = NdbUrlParser.build(202, magazineId, bookName);
    	String chapter = getChapterTitle();
    	int chapterIndex = pageIndex;
    	float percent = pageCount > 0 ? (chapterIndex + 1) / (float)pageCount : 0;

        FavoriteDao dao = new FavoriteDao();
        dao.open();
        try {
        dao.delete(url);
        FavoriteBean favoriteBean = new FavoriteBean();

        favoriteBean.setUrl(url);
        favoriteBean.setOffset(0L);
        favoriteBean.setChapterName(chapter);
        favoriteBean.setPercent((int)(percent * 100));
        favoriteBean.setTime(System.currentTimeMillis());
        favoriteBean.setChapterIndex(chapterIndex);
        favoriteBean.setPageIndex(chapterIndex);
        favoriteBean.setPosition(chapterIndex);
        String params = getIntent().getStringExtra("key_primeval_url");
        // The action from the intent is stored with its argument URL-encoded, and the book id is
        // taken from that escaped string.
        String mk = params == null ? null : escapeAction(params);
        
        String ndbbookid = mk == null ? null : extractBookId(mk);
        
        favoriteBean.setActionUrl(mk);
        favoriteBean.setBookId(ndbbookid);
        int n = -1;
		// Checks run in this order and the first match wins: readonline 0, readcomic 1, readbook
		// 2, readmag 3. Anything else, or no action at all, stores -1.
		if (mk != null && !mk.equals("")) {
			if (mk.contains("ndaction:readonline")) {
				n = 0;
			}
			else if (mk.contains("ndaction:readcomic")) {
				n = 1;
			}
			else if (mk.contains("ndaction:readbook")) {
				n = 2;
			}
			else if (mk.contains("ndaction:readmag")) {
				n = 3;
			}
		}
        favoriteBean.setActionType(n);
        favoriteBean.setBookType(1);
        dao.insert(favoriteBean);
        } finally {
        dao.close();
        }
    }
    
    @Override
    public void onClick(View view) {        
        // All clicks are ignored while a page is loading.
        if(!waiting) {
            switch (view.getId()) {            	
                case R.id.dialog_exit:
                	exit();
                	break;                              
                case R.id.dialog_chapter:
                	showChapterDialog();
                	break;
                case R.id.dialog_back:
                	prevPage();
                	break;
                case R.id.dialog_next:
                	nextPage();
                	break;
                case R.id.unlock_button:
                case R.id.prompt_unlock:
                	switchToNormalScreen();
                	break;
                case R.id.lock_button:
                case R.id.prompt_lock:
                	switchToLockedScreen();
                	break;
                case R.id.controls_menu_rotate_left:
                	rotateCurrentPage(true);
                	break;
                case R.id.controls_menu_rotate_right:
                	rotateCurrentPage(false);
                	break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Rotation steps by -90 for left and +90 for right and resets to 0 at any multiple of 360, in
     * either sign; for example, -270 - 90 = -360 becomes 0. Pages loaded later are turned by this
     * value so neighbours match the current page.
     */
    private void rotateCurrentPage(boolean left) {
    	if (left == true) {
    		rotation -= 90;
    	}
    	else {
        	rotation += 90;
    	}
    	if(Math.abs(rotation) % 360 == 0) {
    		rotation = 0;
    	}
    	if (left) {
    		rotateView(currentImage, -90);
    	}
    	else {
    		rotateView(currentImage, 90);
    	}
    }
    
    /**
     * Rebuilds the fit from an identity matrix for the rotated bitmap. For example, on a 1080x1920
     * screen a page that becomes 1600x800 fits at min(1080/1600, 1920/800) = 0.675. That value is
     * then capped by the previous scale, so a page at 0.5 stays at 0.5.
     */
    private void rotateView(ImageView imageView, int degrees) {
    	BitmapDrawable drawable = (BitmapDrawable)getRotatedDrawable(imageView.getDrawable(), degrees);
        if(drawable != null) {
        	float old_scale = scale;
        	
        	imageWidth = drawable.getIntrinsicWidth();
        	imageHeight = drawable.getIntrinsicHeight();
        	imageView.setImageDrawable(drawable);
        	int[] screen = DisplayUtil.getScreenSize();
        	int scrHeight  = screen[1];
        	int scrWidth = screen[0];
        	
        	Matrix matrix = new Matrix();
        	imageMatrix.set(matrix);
        	
        	scale = scrWidth / (float)imageWidth;
        	float s = scrHeight / (float)imageHeight;
        	if (scale > s) {
        		scale = s;
        	}
        	
        	// never enlarge beyond the current zoom
        	if (scale > old_scale) {
        		scale = old_scale;
        	}
        	
    		imageMatrix.postScale(scale, scale);
    		imageView.setImageMatrix(imageMatrix);
    		
    		PageTag tag = new PageTag();
    		tag.index = pageIndex;
    		tag.height = imageHeight;
    		tag.width = imageWidth;
    		tag.scale = scale;
    		tag.zoomLevel = pageState;
    		imageView.setTag(-1000, tag);
    		
    		fitImageToScreen(imageView);
        }
    }
    
    private SensorManager sensorManager = null;
    private Sensor sensor = null;
    
    /**
     * Both are static, so every instance shares one listener and one observer. onResume and
     * onPause attach and detach the current screen's handler.
     */
    static SensorEventListener sensorListener = new OrientationSensorListener();
    static OrientationObserver orientationHelper = new OrientationObserver();
    
    View seekPanel = null;
    SeekBar pageSeekBar = null;
    TextView pageLabel = null;
    private View bottomBar = null;
    
    private View rotateLeftButton = null;
    private View rotateRightButton = null;

    /**
     * Hides the seek panel, page label and bottom bar, and hides the system bars through
     * lockHelper when it exists.
     */
    final void hideControls() {
    	seekPanel.setVisibility(View.GONE);
    	pageLabel.setVisibility(View.GONE);
    	bottomBar.setVisibility(View.GONE);
    	
        if (lockHelper != null) {
        	lockHelper.hideSystemBars(true, ReaderSettings.isFullScreen());
        }
    }

    private ScreenChangeListener screenListener = new CartoonScreenListener(this);
    
    private void showControls() {
    	// The seek panel appears only when there is more than one page; the bottom bar appears in
    	// every case.
    	if(pageCount > 1) {
    		pageSeekBar.setMax(pageCount - 1);
    		pageSeekBar.setProgress(pageIndex);
            pageLabel.setText(String.valueOf(pageIndex + 1) + "/" + pageCount);
            seekPanel.setVisibility(View.VISIBLE);
    	}
    	
    	bottomBar.setVisibility(View.VISIBLE);
        if (lockHelper != null) {
    		lockHelper.showSystemBars(ReaderSettings.isFullScreen());
        }    	
    }
    
    /**
     * While the seek panel is up, dispatchTouchEvent swallows move events, so the page cannot be
     * dragged or zoomed under the controls.
     */
    private boolean isControlsShown() {
    	return seekPanel != null && seekPanel.getVisibility() == View.VISIBLE;
    }
    
    /**
     * Receives orientation readings from the static observer and turns the screen unless it is
     * locked.
     */
    Handler dataHandler = new OrientationHandler(this);
    private boolean waiting = false;
    protected Matrix imageMatrix = new Matrix();
    
    Handler uiHandler = new UiHandler(this);
    
    Handler loadHandler = new LoadHandler(this);
    Runnable hideRunnable = new HideRunnable(this);

    private SeekBar.OnSeekBarChangeListener seekBarListener = new PageSeekBarListener(this);
    
    /**
     * Holds 0 for portrait, 1 for landscape or 2 for the lock, as onPause and onResume switch
     * between them.
     */
    private int savedOrientation = 0;
    
    Animation.AnimationListener prevAnimListener = new PrevAnimationListener(this);
    Animation.AnimationListener nextAnimListener = new NextAnimationListener(this);
    
    ArrayList<String> chapterStarts;
    ArrayList<String> chapterNames;
    
    private int imageWidth = 0;
    private int imageHeight = 0;

    /**
     * Gesture state reset on each ACTION_DOWN. pendingTap marks a touch that began with the page
     * at an edge, pinching a started zoom, and moved a drag past 20 px.
     */
    private boolean pendingTap = false;
    private boolean pinching = false;
    private boolean moved = false;
    
    /**
     * The offsets at the previous move event, so a pan applies only the change since then.
     */
    private float lastDx = 0;
    private float lastDy = 0;
    
    /**
     * swiping is true while a neighbour page is being dragged in. gestureEnded is true from
     * ACTION_UP until the next ACTION_DOWN and makes leftover events be swallowed.
     */
    private boolean swiping = false;
    private boolean gestureEnded = false;
    
    // 0: none, 1: drag, 2: zoom
    private int touchMode = 0;
    PointF downPoint = new PointF();
    PointF zoomCenter = new PointF();
    /**
     * Finger spacing at the previous zoom step; each move scales by the ratio of the new spacing
     * to this one.
     */
    private float pinchDistance;
    
    /**
     * Set by fitImageToScreen. Both are true when the page is narrower than the screen, so an edge
     * flick can turn either way.
     */
    private boolean atLeftEdge = false;
    private boolean atRightEdge = false;

    /**
     * Zero-based index of the page in currentImage. The animation listeners change it only once a
     * slide ends.
     */
    int pageIndex = 0;
    int pageCount = 0;
    
    /**
     * Ratio of the page's width on screen to its natural width, recomputed by each
     * fitImageToScreen call.
     */
    private float scale;
    /**
     * Zoom level from fitImageToScreen: 1 when the page exceeds the screen in either dimension, -1
     * when it fits, 3 at four screens or more, -3 at a quarter screen or less in both dimensions.
     * initAnimations and the ad set it to 0.
     */
    private int pageState;
    /**
     * Degrees applied to each newly loaded page so neighbours match the current page's turn.
     */
    private int rotation;
    private Matrix rotationMatrix;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	// Every event is recorded before anything else so that TouchHelper can judge a flick's
    	// direction at ACTION_UP.
    	TouchHelper.record(event);
    	
    	// Child views such as buttons get the event first; only events they leave unhandled drive
    	// paging and zoom.
    	if (super.dispatchTouchEvent(event)) {
    		return true;
    	}
    	
    	// While a page loads, even a new ACTION_DOWN is swallowed after a gesture has ended, so no
    	// second move can start.
    	if (isWaiting() && gestureEnded) {
    		return true;
    	}
    	
    	if (gestureEnded && (event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN) {
    		return true;
    	}
    	switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN :
			gestureEnded = false;
			touchMode = 1;
			// Copies the view's current transform as the base that this gesture's pan and zoom
			// build on.
			imageMatrix.set(currentImage.getImageMatrix());

			downPoint.set(event.getX(), event.getY());
			moved = false;
			pinching = false;
			lastDx = 0;
			lastDy = 0;
			swiping = false;
			
			if(atLeftEdge || atRightEdge) {
				pendingTap = true;
			}
			
			return true;
		case MotionEvent.ACTION_UP:
			gestureEnded = true;
			if (touchMode == 1) {
				touchMode = 0;
				// A dragged neighbour decides the page turn by travel: past a quarter of the width
				// it slides in. With width 1080, dragging right by 400 goes back, and dragging
				// left by 400 goes forward, since |-400| > 270.
				if (swiping) {
					if (event.getX() - downPoint.x > currentImage.getWidth() >> 2) {
						//swipe left to right
						slideToPrevPage();
						return true;
					}
					if (Math.abs(event.getX() - downPoint.x) > currentImage.getWidth() >> 2) {
						//swipe right to left
						slideToNextPage();
						return true;
					}
					// A short drag snaps back by replaying a page turn the other way. The views
					// rotate so the old current page becomes the neighbour, pageIndex is stepped,
					// and the slide brings it back; the listener then restores pageIndex.
					if (event.getX() - downPoint.x > 0) {
						if (pageIndex <= 0) return true;
						ImageView image = currentImage;
						currentImage = prevImage;
						prevImage = nextImage;
						nextImage = image;
						pageIndex--;
						slideToNextPage();
						return true;
					}
					if (pageIndex >= pageCount) return true;
					ImageView image = currentImage;
					currentImage = nextImage;
					nextImage = prevImage;
					prevImage = image;
					pageIndex++;
					slideToPrevPage();
					return true;
				}
				
				// An edge flick turns the page only when it points away from the edge the page
				// touches: direction 17 with the page at its left edge goes back, 66 at its right
				// edge goes forward.
				if (pendingTap && !pinching) {
					pendingTap = false;
					
					if (TouchHelper.hasDirection()) {
						if(TouchHelper.isDirection(17)){
							if(atLeftEdge) {
								handleAction(1);
								TouchHelper.reset();
							}
						}
						else if(TouchHelper.isDirection(66) && atRightEdge){
							handleAction(2);
							TouchHelper.reset();
						}
						return true;
					}
				}
				
				// A plain tap works in thirds of sorts: with width 1080, x below 270 goes back, x
				// above 810 goes forward, and a tap in between toggles the controls.
				if (!moved && !pinching) {
					if(event.getX() < rootView.getWidth() >> 2) {
						handleAction(1);
						TouchHelper.reset();
					}
					else if(event.getX() > rootView.getWidth() - (rootView.getWidth() >> 2)) {
						handleAction(2);
						TouchHelper.reset();
					}
					else if(menuContainer.getVisibility() == View.VISIBLE) {
						hideControls();
					}else {
						showControls();
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isControlsShown()) {
				return true;
			}
			
			// The zoom step is the ratio of finger spacing to the previous spacing, clamped to
			// [0.5, 2] per event. For example, spacing going from 200 to 260 scales by 1.3.
			// Zooming stops at level 3 when growing and -3 when shrinking.
			if (touchMode == 2) {
				if (adView.getVisibility() != View.VISIBLE) {
					float ps = TouchHelper.spacing(event);
					if (ps > 5f) {
						float s = ps / pinchDistance;
						
						if (s > 1 && pageState >= 3 || s < 1 && pageState <= -3) {
							return true;
						}
						
						if (s > 2) {
							s = 2;
						}
						else if (s < 0.5f) {
							s = 0.5f;
						}
						
						imageMatrix.postScale(s, s, zoomCenter.x, zoomCenter.y);
						pinchDistance = ps;
						currentImage.setImageMatrix(imageMatrix);
						fitImageToScreen(currentImage);
					}
				}
			}
			else if (touchMode == 1 && !pinching) {
				// Finger travel under 20 px in both axes still counts as a tap.
				if (!moved && (Math.abs(event.getX() - downPoint.x) > 20.f || Math.abs(event.getY() - downPoint.y) > 20.f)) {
					moved = true;
				}
				
				if (moved) {
					float curDx = event.getX() - downPoint.x;
					float curDy = event.getY() - downPoint.y;
					
					// A page larger than the screen is panned by the change since the last event,
					// then fitImageToScreen pulls it back so no gap shows at its edges.
					if (pageState > 0) {
						imageMatrix.postTranslate(curDx - lastDx, curDy -lastDy);
						currentImage.setImageMatrix(imageMatrix);
						
						fitImageToScreen(currentImage);
					} 
					else if (adView.getVisibility() != View.VISIBLE) {
						// A positive curDx means the finger moved right, so the previous page is
						// brought in from the left.
						if (-curDx < 0) {
							PageTag tag = (PageTag)prevImage.getTag(-1000);
							if (tag == null || tag.index != pageIndex - 1) {
								swiping = false;
								// If the previous page can't start loading (on the first page, or
								// while waiting), the drag is dropped. loadPage can also succeed
								// with an empty view while the page is fetched.
								if (!loadPage(pageIndex - 1, prevImage, 3)) {
									return false;
								}
								prevImage.setImageMatrix(imageMatrix);
								fitImageToScreen(prevImage);
								prevImage.scrollTo(-prevImage.getWidth(), 0);
							}
							
							swiping = true;
							int[] screen = DisplayUtil.getScreenSize();
		                	int scrWidth = screen[0];
							// scrWidth - curDx places the page's right edge where the finger has
							// pulled it. For example, a 300 px drag on a 1080 wide screen scrolls
							// to 780, so the page shows 300 px in from the left.
							prevImage.scrollTo(scrWidth + (int) -curDx, 0);
							prevImage.setVisibility(View.VISIBLE);
							nextImage.setVisibility(View.INVISIBLE);
						}
						else {
							PageTag tag = (PageTag)nextImage.getTag(-1000);
							if (tag == null || tag.index != pageIndex + 1) {
								swiping = false;
								if (!loadPage(pageIndex + 1, nextImage, 4)) {
									return false;
								}
								nextImage.setImageMatrix(imageMatrix);
								fitImageToScreen(nextImage);
								nextImage.scrollTo(-nextImage.getWidth(), 0);
							}

							swiping = true;
							int[] screen = DisplayUtil.getScreenSize();
		                	int scrWidth = screen[0];
							// For a left drag of 300 on a 1080 wide screen, curDx is -300 and the
							// scroll is 300 - 1080 = -780, so the next page's left edge sits at x
							// = 780.
							nextImage.scrollTo((int) -curDx - scrWidth, 0);
							nextImage.setVisibility(View.VISIBLE);
							prevImage.setVisibility(View.INVISIBLE);
						}
						currentImage.scrollTo((int) -curDx, 0);
					}
					lastDx = curDx;
					lastDy = curDy;
				}
			}
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A zoom starts only with fingers over 5 px apart, from drag mode and not in the
			// middle of a swipe. It centres on the midpoint of the two fingers.
			pinchDistance = TouchHelper.spacing(event);
			if (pinchDistance > 5f && touchMode == 1 && !swiping) {
				midPoint(zoomCenter, event);
				pinching = true;
				touchMode = 2;
			}
			moved = false;
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			// The neighbours take the zoomed matrix so a later swipe shows them at the same zoom
			// as the current page.
			if (touchMode == 2) {
				touchMode = 1;
				if (nextImage.getTag(-1000) != null) {
					nextImage.setImageMatrix(imageMatrix);
					fitImageToScreen(nextImage);
				}
				if (prevImage.getTag(-1000) != null) {
					prevImage.setImageMatrix(imageMatrix);
					fitImageToScreen(prevImage);
				}
			}
			break;
		default:
			break;
		}
    	
		return false;		
	}
    
    /**
     * Only pointers 0 and 1 are used, so a third finger does not move the zoom centre.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	if (v instanceof ImageView && pageState <= 0) {
    	}
    	
		return false;
	}
    
    /**
     * Slot 3 fills prevImage and slot 4 nextImage. Returns false for an index outside the book or
     * while waiting.
     */
    private boolean loadPage(int index, ImageView target, int slot) {
    	if (index < 0 || index >= pageCount || waiting) {
    		return false;
    	}

        StoragePath cacheFile = StorageUtils.getStoragePath(pageLoader.getPageUrl(index), 0L);
        String path = (cacheFile.exists() ? cacheFile.getAbsolutePath() : cacheFile.getFallbackPath());

    	PageTag tag = new PageTag();
		tag.index = index;
		
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
        // A cached page is shown at once with the current rotation and the shared imageMatrix.
        if (bitmap != null) {
        	BitmapDrawable drawable = (BitmapDrawable)getRotatedDrawable(new BitmapDrawable(getResources(), bitmap), rotation);
            imageWidth = drawable.getIntrinsicWidth();
        	imageHeight = drawable.getIntrinsicHeight();
            target.setImageDrawable(drawable);
            target.setImageMatrix(imageMatrix);

    		tag.height = imageHeight;
    		tag.width = imageWidth;
    		tag.scale = scale;
    		tag.zoomLevel = pageState;
    		
    		fitImageToScreen(target);
    	}
    	else {
    		// page not cached yet: request it and preload the one after it
        	showLoading();

        	// For an uncached page, pendingDirection records the slot, so LoadHandler calls
        	// loadPage again with this view when the page arrives.
        	pendingDirection = slot;
        	pageLoader.requestPage(index);
        	
        	// The page beyond is preloaded in the direction of travel. For example, from page 5 a
        	// request for 6 preloads 7, and a request for 4 preloads 3.
        	int next = index + 1;
        	if(index < pageIndex){
            	next = index - 1;
        	}
        	
            try {
            	StoragePath nextFile = StorageUtils.getStoragePath(pageLoader.getPageUrl(next), 0L);
            	if (!nextFile.exists() && !nextFile.isDownloading()) {
                	pageLoader.preloadPage(next);
            	} 
            }catch(Exception e){
            	LogUtil.e(e);
            }
            
            // The view is emptied and its tag carries only the index. Width and height stay 0, so
            // fitImageToScreen skips it, and drag checks still see the page as requested rather
            // than asking again.
            target.setImageDrawable(null);
    	}
    	
		target.setTag(-1000, tag);
		
		return true;
    }
    
	/**
	 * 1 and 2 mark button turns back and forward, 3 and 4 mark neighbour slots, and -1 means the
	 * next ready page is shown as the current one.
	 */
	int pendingDirection = -1;
    
	// centers or clamps the page on screen and updates edge flags and zoom level
    private void fitImageToScreen(ImageView view) {
		Matrix matrix = view.getImageMatrix();
    	PageTag tag = (PageTag)view.getTag(-1000);
    	if (tag == null || tag.height == 0 || tag.width == 0) {
    		return;
    	}
    	// Maps the page's two corners through the matrix to find where it actually sits on screen.
    	float[] point1 = {0, 0};
    	float[] point2 = {tag.width, tag.height};
    	mapPoints(matrix, point1);
    	mapPoints(matrix, point2);
    	float imgHeight = point2[1] - point1[1];
    	float imgWidth = point2[0] - point1[0];
    	
    	int[] screen = DisplayUtil.getScreenSize();
    	int scrHeight  = screen[1];
    	int scrWidth = screen[0];
    	
    	float dx = 0;
    	float dy = 0;
    	
    	// A page shorter than the screen is centred; otherwise a gap at the top or bottom is
    	// closed. For example, on a 1920 tall screen a page 1200 tall with its top at 100 gets dy
    	// = (1920 - 1200) / 2 - 100 = 260.
    	if (imgHeight < scrHeight) {
    		dy = (scrHeight - imgHeight) / 2 - point1[1];
    	}
    	else if (point1[1] > 0) {
    		dy = -point1[1];
    	}
    	else if (point2[1] < scrHeight) {
    		dy = scrHeight - point2[1];
    	}
    	
    	// The same rule is applied across, and it also records which horizontal edge of the page
    	// is on screen for edge taps and flicks.
    	if (imgWidth < scrWidth) {
    		dx = (scrWidth - imgWidth) / 2 - point1[0];
    		
    		atLeftEdge = true;
    		atRightEdge = true;
    	}
    	else {
	    	if (point1[0] > 0) {
	    		dx = -point1[0];
	    		
	    		atLeftEdge = true;
	    		atRightEdge = false;
	    	}
	    	else if (point2[0] < scrWidth) {
	    		dx = scrWidth - point2[0];
	
	    		atRightEdge = true;
	    		atLeftEdge = false;
	    	}
	    	else {
	    		atRightEdge = false;
	    		atLeftEdge = false;
	    	}
    	}
    	
    	scale = imgWidth / tag.width;
    	
		tag.scale = scale;
		tag.rightEdge = atRightEdge;
		tag.leftEdge = atLeftEdge;
    	
    	// Thresholds use shifts: on a 1080x1920 screen, 4320 wide or 7680 tall gives level 3, and
    	// at most 270 wide and 480 tall gives -3.
    	if (imgHeight > scrHeight || imgWidth > scrWidth) {
    		pageState = 1;
    	}
    	else {
    		pageState = -1;
    	}
    	if (imgHeight >= scrHeight << 2 || imgWidth >= scrWidth << 2) {
    		pageState = 3;
    	}
    	else if (imgHeight <= scrHeight >> 2 && imgWidth <= scrWidth >> 2) {
    		pageState = -3;
    	}
    	
    	tag.zoomLevel = pageState;
    	
		// The shared imageMatrix ends up as this view's fitted matrix, which later loads and
		// gestures start from.
		imageMatrix.set(matrix);
    	imageMatrix.postTranslate(dx, dy);
    	view.setImageMatrix(imageMatrix);
	}
    
    private static void mapPoints(Matrix m, float[] pts) {
    	m.mapPoints(pts);
    }

	/**
	 * While the ad is up, pageIndex is kept and the same page is requested again, so
	 * slideToPageBackward simply swaps the ad out. On the first page a toast is shown instead.
	 */
	private void prevPage() {
        if(pageIndex > 0) {
        	if(adView.getVisibility() != View.VISIBLE) {
        		pageIndex--;
        	}
        	showLoading();
        	pendingDirection = 1;
        	pageLoader.requestPage(pageIndex);
    	}else {
    		ToastHelper.show(R.string.already_first_page);
		}
	}
	
	/**
	 * Branches are tried in order: more pages turn forward; the last page shows the ad if there is
	 * one, else a toast. Once neither applies (for example, the ad is already up), a charge code
	 * that is neither empty nor "0" opens the purchase screen with request 0x1005.
	 */
	private void nextPage() {
		if (pageIndex < (pageCount - 1)) {
			// A turn that is already loading is not stacked on top of.
			if (isWaiting()) {
				return;
			}
	    	pageIndex++;
	    	showLoading();
	    	pendingDirection = 2;
	    	pageLoader.requestPage(pageIndex);
		}else if(adView.getVisibility() != View.VISIBLE &&
				pageIndex == pageCount - 1){
			if(adView.hasAd()){
    			adView.showAd();
    			
    			atLeftEdge = true;
    	    	pageState = 0;
    	    	hideControls();
			}else{
				ToastHelper.show(R.string.already_last_page);
			}
        } else if(!TextUtils.isEmpty(pageLoader.getChargeCode()) && !"0".equals(pageLoader.getChargeCode())) {
        	ToastHelper.show(R.string.already_last_page);
			Intent intent = new Intent(this, PurchaseHintActivity.class);
			intent.putExtra("code_des", pageLoader.getChargeDescription());
			intent.putExtra("code_payment_entity", pageLoader.getPaymentEntity());
			intent.putExtra("code_destine_relative_directory", pageLoader.getRelativeDirectory());
			startActivityForResult(intent, 0x1005);
		}else if (adView.getVisibility() == View.VISIBLE) {
			ToastHelper.show(R.string.already_last_page);
		}
		// The page after the new current one is preloaded unless it is cached or already
		// downloading.
		int next = pageIndex + 1;
		if(next <= pageCount - 1){
	    	StoragePath cacheFile = StorageUtils.getStoragePath(pageLoader.getPageUrl(next), 0L);
	    	if(!cacheFile.exists() && !cacheFile.isDownloading()) {
	    		pageLoader.preloadPage(next);
	    	}
		}
	}
    
	private void exit() {
		ReaderSession rs = ReaderSession.getInstance();
		// With downloads still running, finishing waits for ExitCallback; otherwise the session is
		// released and the screen closes at once.
		if (rs.hasPendingTask()) {
			rs.waitForTask(new ExitCallback(this));
		}else{
			rs.release();
			CartoonOnlineActivity.this.finish();
		}
	}
	
    Timer lock_timer = null;
	
	/**
	 * Keeps the action name and URL-encodes only the text between the first '(' and the last ')',
	 * wrapping it in single quotes, so "head(x)" becomes "head('" + encode(x) + "')". A '(' at
	 * position 0, or no '(' at all, encodes the whole string. A '(' with no ')' after it leaves
	 * the string unchanged.
	 */
	private String escapeAction(String ndaction){
    	int first = ndaction.indexOf('(');
    	if(first>0){
    		int last = ndaction.lastIndexOf(')');
    		if(last>first){
    			String head = ndaction.substring(0, first).trim();
    			String data = ndaction.substring(first+1, last).trim();
    			data = UrlBuilder.encode(data);
    			ndaction = head+"('"+data+"')";
    		}
    	}else{
    		ndaction = UrlBuilder.encode(ndaction);
    	}
    	return ndaction;
    }
	
    public static Bitmap getRotatedBitmap(Bitmap bitmap, int rotationDegree) {
		if (null != bitmap) {
			Matrix transax = new Matrix();
			transax.postRotate(rotationDegree);
			// Builds a new filtered bitmap turned by the given degrees; a null bitmap passes
			// through.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), transax, true);
		}
		return bitmap;
	}
    
    public Drawable getRotatedDrawable(Drawable source, int rotationDegree){
    	
    	// Only bitmap drawables are rotated; any other drawable is returned unchanged.
    	if (null != source && source instanceof BitmapDrawable) {
    		Bitmap b = ((BitmapDrawable) source).getBitmap();
    		Bitmap bitmap = getRotatedBitmap(b, rotationDegree);
    		source = new BitmapDrawable(getResources(), bitmap);
    	}
    	
    	return source;
    }
    
    private String extractBookId(String mk){
    	NdAction na = NdAction.parse(mk);
    	// Uses the parsed action's parameters when the string parses as an action, else the whole
    	// string. It then asks DisplayUtil.getUrlParameter for the names "id" and "bookid".
    	String param = "";
    	if (na != null) {
    		param = na.getParameters();
    	}
    	else {
    		param = mk;
    	}
        return DisplayUtil.getUrlParameter(param, "", "id", "bookid");
    }
    

    /**
     * The screen's page loader: pages ready go to its loadHandler, failures to its uiHandler; a
     * screen opened without the book's name takes the name the book service gives.
     */
    static class CartoonPageLoader extends PageLayerListener {
        private final CartoonOnlineActivity activity;

        CartoonPageLoader(Context context, CartoonOnlineActivity activity) {
            super(context);
            this.activity = activity;
        }

        @Override
        protected int firstPage() {
            // Reads pageIndex at the moment the loader asks, so the page that loadBookInfo chose
            // is used.
            return activity.pageIndex;
        }

        @Override
        protected void onDescribed(String name) {
            // A name already known is kept; only a screen that has none takes the service's name
            // and hands it back to the loader.
            if (TextUtils.isEmpty(activity.bookName)) {
                activity.bookName = name;
                setBookName(name);
            }
        }

        @Override
        protected void onPageReady(int index) {
            // arg1 carries the page index. Posting to a handler bound to the main looper moves the
            // work onto the UI thread.
            activity.loadHandler.obtainMessage(0, index, 0).sendToTarget();
        }

        @Override
        protected void onLoadFailed() {
            activity.uiHandler.sendEmptyMessage(1);
        }
    }

    /** The size, place and zoom of the page an image view shows (kept as its tag -1000). */
    static class PageTag {
        /**
         * Page index the view holds, set even before the bitmap arrives.
         */
        int index;
        /**
         * Natural size of the rotated page. It stays 0 while the page is only requested, which
         * makes fitImageToScreen skip the view.
         */
        int width;
        int height;
        float scale;
        int zoomLevel;
        boolean leftEdge;
        boolean rightEdge;
    }

    /** A page the loader fetched: shown as the move that asked for it (pendingDirection) wants. */
    static class LoadHandler extends Handler {
        private final CartoonOnlineActivity activity;

        LoadHandler(CartoonOnlineActivity activity) {
            super(android.os.Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            CartoonOnlineActivity a = activity;
            // Stops a late page from touching views of a closing or not yet built screen.
            if (a.isFinishing() || a.currentImage == null) {
                return;
            }
            int index = msg.arg1;
            // Reading and clearing pendingDirection together lets each ready page fulfil at most
            // one pending move.
            int direction = a.pendingDirection;
            a.pendingDirection = -1;
            switch (direction) {
                case 1:
                    a.slideToPageBackward(index);
                    break;
                case 2:
                    a.slideToPageForward(index);
                    break;
                case 3:
                case 4:
                    // hideLoading must come first, because loadPage refuses to run while waiting.
                    a.hideLoading();
                    a.loadPage(index, direction == 3 ? a.prevImage : a.nextImage, direction);
                    break;
                default:
                    // A page with no pending move is shown only if it is still the page wanted, so
                    // a stale load is ignored.
                    if (index == a.pageIndex) {
                        a.loadCurrentPage();
                    }
                    break;
            }
            a.hideLoading();
        }
    }

    /** The loader could not fetch the book or a page: the move is dropped and the reader told. */
    static class UiHandler extends Handler {
        private final CartoonOnlineActivity activity;

        UiHandler(CartoonOnlineActivity activity) {
            super(android.os.Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Only message 1 is acted on; the pending move is dropped and the loading indicator
            // removed.
            if (msg.what == 1 && !activity.isFinishing()) {
                activity.pendingDirection = -1;
                activity.hideLoading();
                ToastHelper.show(R.string.cartoon_load_failed);
            }
        }
    }

    /** Turns the screen as the device is held (orientation 0 portrait, 1 landscape) unless locked. */
    static class OrientationHandler extends Handler {
        private final CartoonOnlineActivity activity;

        OrientationHandler(CartoonOnlineActivity activity) {
            super(android.os.Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // A message's what is the orientation itself, 0 or 1, passed straight to setScreen.
            if (!screenLocked && !activity.isFinishing()) {
                activity.setScreen(msg.what);
            }
        }
    }

    /** Passes the orientation the sensor reads to the screen's handler, while it has one. */
    static class OrientationObserver {
        private Handler handler;
        /**
         * Starts at -1 so the first reading passes. After that, only a change of orientation sends
         * a message.
         */
        private int last = -1;

        void setHandler(Handler handler) {
            this.handler = handler;
        }

        void onOrientation(int orientation) {
            if (handler != null && orientation != last) {
                last = orientation;
                handler.sendEmptyMessage(orientation);
            }
        }
    }

    /** Reads how the device is held from the accelerometer: sideways is landscape (1). */
    static class OrientationSensorListener implements SensorEventListener {
        @Override
        public void onSensorChanged(android.hardware.SensorEvent event) {
            // Compares gravity across the two screen axes. For example, x = 9 and y = 1 differ by
            // 8 and read as landscape (1), while x = 5 and y = 4 differ by 1 and are ignored.
            float x = Math.abs(event.values[0]);
            float y = Math.abs(event.values[1]);
            if (Math.abs(x - y) > 2f) {
                orientationHelper.onOrientation(x > y ? 1 : 0);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /** Hides the lock buttons a while after a turn of the device. */
    static class RotationLockTask extends java.util.TimerTask {
        private final CartoonOnlineActivity activity;

        RotationLockTask(CartoonOnlineActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The timer runs on its own thread, so the panel is hidden through runOnUiThread.
            activity.runOnUiThread(activity::hideLockPanel);
        }
    }

    /** Hides the lock button a while after the screen was unlocked. */
    static class NormalScreenTask extends RotationLockTask {
        NormalScreenTask(CartoonOnlineActivity activity) {
            super(activity);
        }
    }

    /** Hides the unlock button a while after the screen was locked. */
    static class LockedScreenTask extends RotationLockTask {
        LockedScreenTask(CartoonOnlineActivity activity) {
            super(activity);
        }
    }

    static class HideRunnable implements Runnable {
        private final CartoonOnlineActivity activity;

        HideRunnable(CartoonOnlineActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Hides the reading controls when run.
            activity.hideControls();
        }
    }

    /** Dragging the page bar shows the page; letting go opens it. */
    static class PageSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private final CartoonOnlineActivity activity;

        PageSeekBarListener(CartoonOnlineActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the label, so it previews the page without loading it.
            if (fromUser) {
                activity.pageLabel.setText((progress + 1) + "/" + activity.pageCount);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A page is loaded only when the bar ends on a page different from the current one.
            if (seekBar.getProgress() != activity.pageIndex) {
                activity.pageIndex = seekBar.getProgress();
                activity.reloadPage();
            }
        }
    }

    /** A chapter chosen in the list opens at its first page. */
    static class ChapterSelectListener implements ChapterDialog.OnChapterSelectListener {
        final CartoonOnlineActivity activity;

        ChapterSelectListener(CartoonOnlineActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onChapterSelected(int index) {
            // Chapter indexes beyond the start list are ignored; a valid one opens the page its
            // start string names.
            if (activity.chapterStarts != null && index < activity.chapterStarts.size()) {
                activity.pageIndex = Integer.parseInt(activity.chapterStarts.get(index));
                activity.reloadPage();
            }
        }
    }

    /** As ChapterSelectListener, from the menu: the menu closes too. */
    static class MenuChapterSelectListener extends ChapterSelectListener {
        MenuChapterSelectListener(CartoonOnlineActivity activity) {
            super(activity);
        }

        @Override
        public void onChapterSelected(int index) {
            activity.hideControls();
            super.onChapterSelected(index);
        }
    }

    /**
     * The end of a slide: the view that slid in becomes the current page, the one that slid out
     * goes to the side it left by (the three views turn like a wheel).
     */
    static class PrevAnimationListener implements Animation.AnimationListener {
        final CartoonOnlineActivity activity;

        PrevAnimationListener(CartoonOnlineActivity activity) {
            this.activity = activity;
        }

        /**
         * The previous page becomes current: prev becomes current, next becomes prev, and the old
         * current becomes next. The old current is hidden and scrolled back to 0, so it is ready
         * to be filled again.
         */
        void turnBack() {
            CartoonOnlineActivity a = activity;
            ImageView old = a.currentImage;
            a.currentImage = a.prevImage;
            a.prevImage = a.nextImage;
            a.nextImage = old;
            old.setVisibility(View.INVISIBLE);
            old.scrollTo(0, 0);
            a.currentImage.scrollTo(0, 0);
            a.currentImage.setVisibility(View.VISIBLE);
        }

        /**
         * The reverse wheel turn: next becomes current, prev becomes next, and the old current
         * becomes prev.
         */
        void turnForward() {
            CartoonOnlineActivity a = activity;
            ImageView old = a.currentImage;
            a.currentImage = a.nextImage;
            a.nextImage = a.prevImage;
            a.prevImage = old;
            old.setVisibility(View.INVISIBLE);
            old.scrollTo(0, 0);
            a.currentImage.scrollTo(0, 0);
            a.currentImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // pageIndex changes only when the slide ends, so the index and the view order stay in
            // step.
            activity.pageIndex--;
            turnBack();
            activity.updateTitleAndPage();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    static class NextAnimationListener extends PrevAnimationListener {
        NextAnimationListener(CartoonOnlineActivity activity) {
            super(activity);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            activity.pageIndex++;
            turnForward();
            activity.updateTitleAndPage();
        }
    }

    /** The current page slid out to the right: the page loaded on the left is the current one. */
    static class SlideOutRightListener extends PrevAnimationListener {
        SlideOutRightListener(CartoonOnlineActivity activity) {
            super(activity);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // slideToPageBackward has already set pageIndex, so only the views turn here.
            turnBack();
        }
    }

    /** The current page slid out to the left: the page loaded on the right is the current one. */
    static class SlideOutLeftListener extends PrevAnimationListener {
        SlideOutLeftListener(CartoonOnlineActivity activity) {
            super(activity);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // slideToPageForward has already set pageIndex, so only the views turn here.
            turnForward();
        }
    }

    /** The menu views shown: the title and page are brought up to date. */
    static class CartoonScreenListener implements ScreenChangeListener {
        private final CartoonOnlineActivity activity;

        CartoonScreenListener(CartoonOnlineActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onHide(View view) {
        }

        @Override
        public void onShow(View view) {
            // Skipped until initViews has run, since the title views would not exist yet.
            if (activity.currentImage != null) {
                activity.updateTitleAndPage();
            }
        }
    }

    /** The book's downloads ended: the screen may close. */
    static class ExitCallback implements ReaderSession.TaskCallback {
        private final CartoonOnlineActivity activity;

        ExitCallback(CartoonOnlineActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTasksFinished() {
            // Finishes the screen once the session reports its tasks are done.
            activity.finish();
        }
    }
}
