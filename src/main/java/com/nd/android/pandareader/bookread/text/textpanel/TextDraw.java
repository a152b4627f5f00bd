/*
 * Custom Android view that lays book text out into pages, draws them, scrolls or flips between
 * them, and turns touches into text selections, note handles and a magnifier popup. Two display
 * modes, chosen by the reader settings, share one set of fields. In mode 0 the pages in pageList
 * are stacked vertically, and the float scrollY, which falls as the reader moves forward, decides
 * which part of the stack is drawn. In mode 1 pageList is used as five slots: slot 2 is the shown
 * page, slots 1 and 3 are its neighbours, and a page animator draws turns between bufferPageA and
 * bufferPageB. Pages are filled from the single bookReader stream by seeking to a byte offset and
 * reading paragraph objects until the page height is used up, forwards for later pages and
 * backwards for earlier ones; screen positions become file offsets through findLineAt and the page
 * line lookups, and outcomes reach the host as integer codes on eventHandler.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Scroller;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.text.ReadState;
import com.nd.android.pandareader.bookread.text.readfile.HandleResources;
import com.nd.android.pandareader.common.ClickAreaResolver;
import com.nd.android.pandareader.common.LayoutUtil;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.nd.android.pandareader.util.DensityUtil;
import com.nd.android.pandareaderlib.book.BookStream;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;
import android.app.Activity;
import android.graphics.RectF;
import com.nd.android.pandareader.common.StatusBarUtil;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.favorite.model.SelectionRange;
import com.nd.android.pandareaderlib.util.ResourceCache;
import com.nd.android.pandareaderlib.util.TextUtil;
import java.lang.reflect.Field;
import java.util.LinkedList;
import android.os.Message;
import com.nd.android.pandareader.bookread.text.TextCache;
import java.util.Iterator;
import com.nd.android.pandareader.common.PageAnimator;
import com.nd.android.pandareaderlib.parser.BookReader;
import com.nd.android.pandareaderlib.util.LogUtil;
import com.nd.android.pandareader.bookread.text.BackgroundManager;
import com.nd.android.pandareader.setting.color.FontLoader;
import com.nd.android.pandareaderlib.reader.TextStream;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.textchunk.TextChunkBuffer;
import com.nd.android.pandareader.common.BitmapUtil;
import android.database.Cursor;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareaderlib.book.BookFile;
import com.nd.android.pandareaderlib.book.TextBookFile;

/**
 * The GestureDetector built in the constructor calls the OnGestureListener methods below, but only
 * for events that onTouchEvent passes on after its own mode and flag checks; onShowPress does
 * nothing.
 */
public class TextDraw extends View implements GestureDetector.OnGestureListener {

	private static long lastTapTime;

	/**
	 * Static, so every instance shares one value. Each constructor overwrites it with the
	 * TextMetrics bottom offset. computeViewBounds, drawPage and isSelectionAt subtract it when
	 * they work out the usable height.
	 */
	public static int bottomMargin = FooterLayout.getDefaultHeight();

	/**
	 * Vertical gaps between finger and magnifier, used by isSelectionAt and onLongPress. The popup
	 * goes SPACE_SMALL above the finger. When its top would then be above zero, it goes
	 * SPACE_LARGE below the finger instead and uses the other magnifier bitmap.
	 */
	public static int SPACE_SMALL = DensityUtil.dipToPx(50.0F);
	public static int SPACE_LARGE = DensityUtil.dipToPx(110.0F);

	/**
	 * Values for drawMode. switchMode sets MODE_PREV for direction 2 and MODE_FLIP for any other
	 * direction. computeScroll sends one message when the flip passes a third of its final x and
	 * then switches to MODE_NONE2. onTouchEvent only handles touches while drawMode is MODE_NONE.
	 */
	public static int MODE_NONE = 0;
	public static int MODE_PREV = 1;
	public static int MODE_FLIP = 2;
	public static int MODE_NONE2 = 0x03;

	/**
	 * Static, so one lock covers every instance; initLayout holds it while it points the animator
	 * buffers at pages.
	 */
	public static ReentrantLock pageLock = new ReentrantLock();
	/**
	 * These are read once, when the class loads, from the reader settings and converted from dp to
	 * px, and all instances share them. In read mode 0 getPaddingTop returns marginLeft, so
	 * marginLeft serves as the top inset for every touch-to-line conversion, for onDraw's clip and
	 * for drawPage's page offset.
	 */
	public static int marginLeft = DensityUtil.dipToPx((float) ReaderSettings.getInstance().getMarginLeft());
	public static int contentLeftMargin = DensityUtil.dipToPx((float) ReaderSettings.getInstance().getContentLeftMargin()); // 文本左侧位置
	public static int paddingRightPx = DensityUtil.dipToPx((float) ReaderSettings.getInstance().getContentRightMargin()); // 文本右侧位置
	public static int bottomPadding = DensityUtil.dipToPx((float) ReaderSettings.getInstance().getBottomPadding()); // 底部位置

	/**
	 * Touch tolerance. In onTouchEvent a move of more than this in x or y from the long-press down
	 * event cancels autoPageTimer. While that timer still exists, this is also the drag distance
	 * that starts an animated page turn.
	 */
	public static final int touchSlop = DensityUtil.dipToPx(8.0F);

	String selectedText;
	ClickAreaResolver clickAreaResolver;
	private volatile TextPage currentPage;
	private volatile TextPage previousPage;
	boolean isSelecting;
	boolean isSelectionMoving;
	private boolean isTouchDown;
	private boolean isLongPress;
	boolean isScrolling;
	private int currentPageIndex;
	private boolean isFlipping;
	private boolean isDrawPending;
	boolean isLayoutDirty;
	private String bookName2;
	private boolean isZoomed;
	private boolean isZoomMoving;
	PopupWindow popupWindow;
	ZoomView zoomView;
	Bitmap zoomBitmap;
	Bitmap zoomMaskBitmap;
	Point zoomPoint;
	boolean isZoomShown;

	int lineHeight; // 行高
	int lineSpacing; // 行间距
	int charSpacing; // 字间距

	boolean isTouching;
	/**
	 * Zero-length array used only as a monitor; hasPageAt holds it while it reads slots 1 and 3.
	 */
	final byte[] lock = new byte[0]; // 锁

	/**
	 * Shared text paint. openChapter and updateTextSize set its size from lineHeight, and it is
	 * passed to every page layout and draw call, so changing it alters both measurement and
	 * rendering.
	 */
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 画笔
	/**
	 * Character start inside the first paragraph to show. buildPage uses it when the page list is
	 * empty, and openChapter and setOffset set it. invalidatePages only treats end of file as
	 * reachedEnd when it is 0.
	 */
	int charOffset = 0;
	float pageTop = 0.0F;
	/**
	 * The one stream that every page builder seeks and reads. buildPage and buildPages are
	 * synchronized methods, so within this view those two never interleave their seeks.
	 * openChapter sets it to null when opening fails.
	 */
	BookStream bookReader = null; // 书籍读取器
	/**
	 * Vertical position of the page stack in read mode 0. Forward drags subtract from it, so it is
	 * usually zero or negative. findLineAt takes scrollY minus a screen y as the stack position of
	 * that y.
	 */
	float scrollY = 0.0F; // 滚动值
	/**
	 * Stays -1 until computeViewBounds runs; onDraw calls computeViewBounds whenever viewHeight is
	 * still -1 or bookContext is null.
	 */
	int viewWidth = -1; // 视图尺寸
	int viewHeight = -1;
	/**
	 * Input gate for scrolling: scrollByOffset and onDragDelta ignore deltas while both this and
	 * isLoading are false. isPageVisible, loadNextPage and onDraw set it back to true.
	 */
	boolean enabled = true;

	/**
	 * Set by setDrawFinishHandler. It receives message 0 fifty milliseconds after a draw when
	 * setPercentInvalidate has flagged a pending refresh.
	 */
	private Handler delayHandler = null;
	/**
	 * Host callback set by setToolControlHandler. Most outcomes in this class, from menu dismissal
	 * to page-end notices, are sent to it as integer message codes.
	 */
	Handler eventHandler = null;
	Handler auxHandler = null;
	/**
	 * Set by setAdjustScrollHandler. onTouchEvent forwards a down event to it as message 0 while
	 * the flag set by setRollingShow is on.
	 */
	private Handler adjustScrollHandler = null;

	/**
	 * Text height of one page. computeViewBounds sets it to viewHeight minus 2 in page mode 0 and
	 * to viewHeight otherwise. The page builders stop filling once layout passes it.
	 */
	int pageHeight = -1; // 页面高度
	/**
	 * In read mode 0 this is an ordered list of stacked pages that buildPage and buildPages keep
	 * at five or fewer. In read mode 1 the same object is addressed as slots 0 to 4 through
	 * getSlot, getFrame or getAt. recycle sets it to null.
	 */
	PageList pageList = new PageList(); // 页列表

	/**
	 * Layout context built by computeViewBounds from paint and viewWidth. clearSelection sets it
	 * to null, which makes the next onDraw rebuild the bounds.
	 */
	BookContext bookContext = null;
	/**
	 * Set through setWaiting. While it is true, onTouchEvent consumes every event without acting
	 * and onFling does nothing.
	 */
	boolean isLoaded = false;
	private boolean isFileEnd = false;
	private boolean isFileStart = false;
	String chapterName = null;
	private SelectionTask selectionTask = new SelectionTask(this);
	private ScrollTask scrollTask = new ScrollTask(this);
	boolean isRefreshing = false;
	/**
	 * Volatile so that a write is seen across threads, such as those that startLoad, startPageLoad
	 * and invalidatePages start. pageNext and flipPage set it around their build, so a request
	 * made in the meantime is skipped rather than queued.
	 */
	volatile boolean isLoading = false;
	/**
	 * Cleared by pauseUpdates and set by resumeUpdates; onLongPress starts a selection only while
	 * it is true.
	 */
	private boolean canFlip = true;
	private boolean isReverse = false;
	boolean isFirstPage = false;
	boolean isLastPage = false;
	int scrollState = 0;
	boolean isPaused = false;
	Context context = null;
	int touchMode = 0;
	private boolean hasMoved = false;
	int touchedLine = -1;
	private boolean isMarkMode = false;
	boolean isTouchLeft = false;
	boolean isTouchRight = false;
	boolean isTouchCenter = false;
	private boolean isHolding = false;
	private boolean allowTouch = true;
	MotionEvent lastDownEvent = null;
	private Timer longPressTimer = null;
	private boolean isTimerRunning = false;
	private boolean isMenuShown = false;
	boolean isSlideMode = false;
	private boolean isDragStart = false;
	private boolean isDragEnd = false;
	float downX = 0.0F;
	float downY = 0.0F;
	float lastX = 0.0F;
	float lastY = 0.0F;
	int moveDistance = 0;
	private boolean isSelectStart = false;
	private boolean isSelectEnd = false;
	Matrix pageMatrix = new Matrix();
	private boolean isPageMode = false;
	boolean isNoteShown = false;
	private boolean isNoteEditing = false;
	private ArrayList noteList = null;
	private SelectionRange selectionRange = null;
	private ReadState readState = new ReadState();
	private PointF startPoint = new PointF();
	private PointF endPoint = new PointF();
	private int startIndex = -1;
	private int endIndex = -1;
	private float selectLeft = 0.0F;
	private float selectTop = 0.0F;
	private float selectRight = 0.0F;
	private float selectBottom = 0.0F;
	private float selectOffset = 0.0F;
	private boolean isHandleLeft = false;
	private boolean isHandleRight = false;
	private Bitmap handleLeftBitmap = null;
	private Bitmap handleRightBitmap = null;
	private Bitmap handleLeftPressedBitmap = null;
	private Bitmap handleRightPressedBitmap = null;
	private boolean isFirstDraw2 = true;
	private BitmapDrawable leftHandleDrawable = null;
	private BitmapDrawable rightHandleDrawable = null;
	boolean drawHandles = true;
	private int flipDirection = 0;
	private boolean isFlipCancelled = false;
	private Matrix flipMatrix = null;
	private Bitmap flipBitmap = null;
	private long flipStartTime = 0L;
	private int flipMode = TextDraw.MODE_NONE;
	private ArrayList searchResults = null;
	private int customWidth = -1;
	private int customHeight = -1;
	private int searchIndex = -1;
	private long searchOffset = -1L;
	/**
	 * Caches the bottom of the title block computed by getPageTop. measureFileTextHeight returns
	 * it instead of measuring again whenever it is above zero, so -1 means nothing has been
	 * measured yet.
	 */
	private float cachedMagnifierScale = -1.0F;
	Runnable redrawRunnable = new RedrawRunnable(this);
	private boolean isFirstLayout = true;
	Handler mainHandler = new MainHandler(this);
	Handler pageHandler = new PageHandler(this);
	/**
	 * Reader settings singleton. getPageTop and measureFileTextHeight change its font size for
	 * title measurement and restore it in a finally block.
	 */
	ReaderSettings settings = ReaderSettings.getInstance();

	private GestureDetector gestureDetector;
	/**
	 * Drives the animated page turn in read mode 1: startPageTurn starts it and computeScroll
	 * reads its position on each frame.
	 */
	Scroller scroller; // 滚动动画

	/**
	 * Constructor arguments that setBookNotes passes, in this order together with fontName,
	 * fontPath, noteArgInt and noteArg4, to the note query.
	 */
	private String noteArg1;
	private String fontName;
	private String fontPath;
	private int noteArgInt;
	private String noteArg4;
	/**
	 * Book path passed to every paragraph that the page builders create.
	 */
	String bookPath;
	/**
	 * Over-scroll state for read mode 0. onScroll stores how far the stack has been pulled past
	 * either end, plus a message code. On release, onTouchEvent applies the offset to scrollY and
	 * sends the code unless it is -1001.
	 */
	private FlingState flingState;

	/**
	 * Only stores the arguments and prepares the gesture and scroll helpers; no page is laid out
	 * here. It clears the selection box, so hasSelection stays false until locateSelection fills
	 * it, and it overwrites the static bottomMargin that every instance sees.
	 */
	public TextDraw(Context ctx, BookStream bookStream, String arg1,
			String fontName, String fontPath, int arg4, String arg5,
			String path, int imageWidth, int imageHeight) {
		super(ctx);

		this.bookReader = bookStream;
		this.gestureDetector = new GestureDetector(ctx, this);
		this.gestureDetector.setIsLongpressEnabled(true);//打开该属性可以识别长按事件

		setLongClickable(true);
		this.context = ctx;

		this.scroller = new Scroller(this.getContext());

		this.noteArg1 = arg1;
		this.fontName = fontName;
		this.fontPath = fontPath;
		this.noteArgInt = arg4;
		this.noteArg4 = arg5;
		this.bookPath = path;

		this.clearSelection2();

		this.isFirstDraw2 = true;
		flingState = new FlingState(ctx);

		// 自定义的宽度和高度
		this.customWidth = imageWidth;
		// A value of -1 in either dimension makes computeViewBounds and openChapter fall back to
		// the display metrics for that dimension.
		this.customHeight = imageHeight;

		TextMetrics.getInstance();
		// Replaces the static default set at class load, so every instance now uses the
		// TextMetrics bottom offset.
		bottomMargin = (int) TextMetrics.getBottomOffset();
	}

	/**
	 * Clears the application-wide selection range that handleSelectionTouch and onLongPress read.
	 */
	public static void resetSelectionRange() {
		ApplicationInit.setSelectionRange((SelectionRange) null);
	}

	/* 将触摸坐标转换为该点在文件中对应的字节偏移 */
	private long findCharIndex(float touchX, float touchY, boolean adjustScreenPos){
		// In read mode 1 it delegates to computeCharOffset on the shown slot. In mode 0 it returns
		// -1 when there are no pages. Otherwise it removes the top inset, maps scrollY minus the
		// touch y through findLineAt to a page and an in-page y, and finds the line and the
		// character under touchX. It then asks the page for the file offset one character later,
		// or two with adjustScreenPos; callers pass true when a first lookup gives start equal to
		// end, to get a one-character range.
		if (this.settings.getReadMode() == 1) {//翻页模式
			touchY -= this.getPaddingTop();
			return this.computeCharOffset(touchX, touchY, adjustScreenPos);
		}
		else if (this.pageList == null || this.pageList.size() == 0) { return -1; }

		touchY -= this.getPaddingTop();
		// Touches below the text are pulled into the last line. With pageHeight 1000, lineHeight
		// 40 and lineSpacing 10, the y becomes 975, half a line pitch above the bottom.
		if(touchY > this.pageHeight) {
			touchY = this.pageHeight - (this.lineHeight + this.lineSpacing)/2;
		}

		// Stack positions grow more negative going down, so the touch's place in the stack is
		// scrollY minus its distance from the top. The strict lookup keeps the index inside the
		// list.
		PagePosition position = this.findLineAt(this.scrollY - touchY, true);
		int pageIndex = position.pageIndex;

		// A page with no lines has nothing to hit, so the lookup continues on the page before it.
		if (((TextPage)this.pageList.get(pageIndex)).getLines().size() == 0) {
			pageIndex--;
		}

		// 将触摸的Y坐标对应到页中第几行
		LineLocation line = ((TextPage)this.pageList.get(pageIndex)).findLine(position.offsetY, settings.getParagraphSpacing(), lineHeight + lineSpacing);
		int lineIndex = line.lineIndex;
		// 将触摸位置转换为该行中的字符位置
		int charIndex = ((HandleResources)((TextPage)this.pageList.get(pageIndex)).getLines().get(line.lineIndex)).toCharIndex(line.column);
		// 用触摸点的X坐标点, 对应到这行中第几个字符
		int tempIndex = ((TextPage)this.pageList.get(pageIndex)).getCharIndexAt(lineIndex, charIndex, touchX) + 1;
		// The extra step reaches one character further and is used to widen a zero-length range.
		if (adjustScreenPos) {
			tempIndex++;
		}
		long findCharIndex = ((TextPage)this.pageList.get(pageIndex)).getFileOffset(lineIndex, tempIndex, true);

		// 偏移接近文件末尾时取文件长度
		if (findCharIndex < -1L) {
			long fileLength;
			try {
				fileLength = this.bookReader.getLength();
			} catch (IOException e) {
				ErrorLogger.warn(e);
				// A failed length read leaves fileLength at 0, which turns off the snapping below.
				fileLength = 0L;
			}
			// getFileOffset can return a negative value. If its magnitude lies within 4 of the
			// file length, the file length is returned instead. With length 5000, a result of
			// -4998 becomes 5000, while -3000 passes through unchanged.
			if (fileLength > 0L && Math.abs(Math.abs(findCharIndex) - fileLength) <= 4L) {
				return fileLength;
			}
		}

		return findCharIndex;
	}

	/**
	 * Returns the screen x of the character under the touch, used to place the start handle and
	 * the first highlight row. Read mode 0 turns the snapped line top from getPageOffset into a
	 * stack position, adding to scrollY when it is positive and subtracting otherwise, and steps
	 * back a page when the found one is empty. Other modes use slot 2. The line index is clamped
	 * into the page, and touchX is returned unchanged when pageList is null.
	 */
	private float computeCharOffsetX(float touchX, float touchY) {
		if (this.pageList != null) {
			if(this.settings.getReadMode() == 0) {
				float biaojiMono4Line = this.scrollY <= 0 ? this.scrollY - this.getPageOffset(touchY) : this.scrollY + this.getPageOffset(touchY);
	            PagePosition tableLocation = this.findLineAt(biaojiMono4Line, false);

	            TextPage textPage = (TextPage)this.pageList.get(tableLocation.pageIndex);
	            if (tableLocation.pageIndex > this.pageList.size() || textPage == null) {
	                return touchX;
	            }

	            if (textPage.getLines().size() == 0 && tableLocation.pageIndex != 0) {
	                textPage = (TextPage)this.pageList.get(tableLocation.pageIndex - 1);
	            }

	            LineLocation line = textPage.findLine(tableLocation.offsetY, this.settings.getParagraphSpacing(), this.lineHeight + this.lineSpacing);
	            LineLocation lineLocation = line;
	            int lineIndex = lineLocation.lineIndex;
	            if (lineLocation.lineIndex < 0) {
	                lineIndex = 0;
	            }
	            // Clamping puts a touch above the first line or below the last line on that edge
	            // line instead of indexing outside the list.
	            if (lineIndex >= textPage.getLines().size()) {
	                lineIndex = textPage.getLines().size() - 1;
	            }
	            HandleResources beizhu = (HandleResources) textPage.getLines().get(lineIndex);
	            int charIndex = beizhu.toCharIndex(line.column);
	            touchX = textPage.getCharX(lineIndex, charIndex, touchX);
			}else{
				touchY -= this.getPaddingTop();
	            TextPage textPage = (TextPage)this.pageList.getCachedPage(2);
	            LineLocation line = textPage.findLine(touchY, this.settings.getParagraphSpacing(), this.lineHeight + this.lineSpacing);
	            LineLocation lineLocation = line;
	            int lineIndex = lineLocation.lineIndex;
	            if (lineLocation.lineIndex < 0) {
	                lineIndex = 0;
	            }
	            if (lineIndex >= textPage.getLines().size()) {
	                lineIndex = textPage.getLines().size() - 1;
	            }
	            HandleResources beizhu = (HandleResources) textPage.getLines().get(lineIndex);
	            int charIndex = beizhu.toCharIndex(line.column);
	            touchX = textPage.getCharX(lineIndex, charIndex, touchX);
			}
		}

        return touchX;
    }

	/**
	 * Lays out the book title, taken from bookName2, at the top of the given page at an enlarged
	 * scale, and returns the y where body text starts. Without a title, or when layout throws, it
	 * returns lineHeight. It also stores the title block bottom in cachedMagnifierScale and in the
	 * TextMetrics header bottom for later measurement.
	 */
	private float getPageTop(TextPage page){
		if (this.hasFileText()) {
            int textSize = this.settings.getTextSize(); //当前字体大小

            try {
            	page.setTitleMode(true);
                float scale = this.computeScale();
                page.resetLayout();
                // Room above the title is 1.4 scaled line heights, plus 10 dp in read mode 0. With
                // lineHeight 40 and scale 1.5 that is 84 px before the extra.
                float freeHeight = 1.4f * (this.lineHeight * scale);
                this.pageTop = freeHeight + ((this.settings.getReadMode() == 0) ? DensityUtil.dipToPx(10.0F) : 0);

                Paint paint = new Paint(this.paint);
                paint.setTextSize((int)(this.lineHeight * scale));
                TextMetrics.getInstance().applyTo(paint);

                BookContext bookContext = new BookContext(paint, this.viewWidth, this.settings.getIndentMode());
                // The title paragraph reads its size from the settings, so the size is scaled
                // here. The finally block restores the original even when layout throws.
                this.settings.setTextSize((int)(textSize * scale), false);

                StringBuffer bookName = new StringBuffer(this.bookName2);
                HandleResources beizhu = HandleResources.create(bookName, bookContext, this.settings, this.bookReader.getEncoding(), this.bookPath);
                float topBoundary = page.layoutTitle(beizhu, this.pageTop, paint);

                TextMetrics.getInstance();
                // The title bottom, less the metric top offset and about a tenth of a scaled line.
                // With scale 1.5 and lineHeight 40 this removes 6 px plus the offset.
                this.cachedMagnifierScale = topBoundary - TextMetrics.getTopOffset() - scale * this.lineHeight * 0.100000024f;

                TextMetrics.getInstance().setHeaderBottom(this.cachedMagnifierScale);
                // Body text starts one line height below the title block, with the top offset
                // added back.
                float top = this.cachedMagnifierScale + this.lineHeight;
                TextMetrics.getInstance();
                return top + TextMetrics.getTopOffset();
            }
            catch (Exception ex) {
            	ErrorLogger.error(ex);
            }
            finally {
            	this.settings.setTextSize(textSize, false);
            }
        }
		return this.lineHeight;
	}

	/**
	 * Walks the stacked pages, adding up their heights, until it finds the page whose lower edge
	 * lies below yOffset, a negative stack position. It returns that page's index with offsetY,
	 * the distance from the page's top. With heights 800 and 800 and yOffset -1000: page 0 ends at
	 * -800 and page 1 at -1600, so the answer is page 1 with offsetY 200.
	 */
	private PagePosition findLineAt(float yOffset, boolean strict) {
		PagePosition location = new PagePosition(this);

		int pageIndex = 0;
		float y = 0.0F;

		while (pageIndex < this.pageList.size()) {
			float yBoundary = -(((TextPage)this.pageList.get(pageIndex)).getHeight() + y);

			if (yOffset > yBoundary) {//判断该位置是否落在这一页中
				break;
			}

			y += ((TextPage)this.pageList.get(pageIndex)).getHeight();
			pageIndex++;
		}

		// Past the last page, a non-strict lookup returns an index equal to the list size for the
		// caller to check. A strict lookup falls back to the last page at offset 0 and logs a
		// warning.
		if ((!strict) || (pageIndex != this.pageList.size())) {
			location.pageIndex = pageIndex;
			location.offsetY = (-1.0F * (yOffset + y));

			return location;
		} else {
			location.pageIndex = (pageIndex - 1);
			location.offsetY = 0.0F;
			ErrorLogger.warn("can not find page, yOffset="+ yOffset);
		}
		return location;
	}

    /**
     * Draws the box computed by locateSelection as one translucent rectangle per line in read mode
     * 1, in the selection colour. Rows just above the top inset are pinned to y 0, rows further up
     * are skipped, and drawing stops at the view or page bottom. The last row ends at selectRight,
     * and every row stays inside the content margins.
     */
    private void drawHighlight(Canvas canvas) {
        if (!this.hasSelection()) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(ApplicationInit.getSelectionColors()[ReaderSettings.getInstance().getSelectionColorIndex()]);
        paint.setAlpha(150);
        Paint.FontMetrics metrics = this.paint.getFontMetrics();
        float lineHeight = (float)(metrics.bottom - metrics.top);
        // Row count from the box height. Integer division truncates, so a box height of 199.99
        // with a pitch of 50 gives 3 before the check below.
        int n = (int)(this.selectBottom - this.selectTop) / (this.lineHeight + this.lineSpacing);

        // Float error can leave the ratio just under a whole number. A fraction above 0.999 counts
        // as a full row, so 3.9998 becomes 4 rows.
        if ((this.selectBottom - this.selectTop) / (this.lineHeight + this.lineSpacing) % 1.0f > 0.999) {
            ++n;
        }
        int lineHeightTemp = this.lineHeight;
        int lineSpacingTemp = this.lineSpacing;
        float left = this.selectLeft - this.charSpacing;
        float rowTop = this.selectTop + (lineHeight - this.lineHeight) / 2.0f;
        // Right edge of full rows: the content area's right limit, shifted by the layout
        // rectangle's left.
        float right = this.viewWidth + LayoutUtil.getContentRect().left - TextDraw.paddingRightPx;
        float paddingTop = this.getPaddingTop();
        // In read mode 1 the shown page may have a header, so rows are measured from below it.
        if (this.settings.getReadMode() == 1 && this.pageList.getCachedPage(2) != null) {
            float headerHeight = ((TextPage)this.pageList.getCachedPage(2)).getHeaderHeight();
            TextMetrics.getInstance();
            paddingTop = headerHeight + TextMetrics.getTopOffset() + paddingTop;
        }
        for (int i = 0; i < n; ++i) {
            float startTop = rowTop;
            float drawTop;
            // A row that starts less than 5 px above the inset is drawn from y 0 rather than
            // dropped.
            if (rowTop < paddingTop && rowTop > paddingTop - 5.0f) {
                drawTop = 0.0f;
            }
            else {
                if (rowTop < paddingTop) {
                    // A skipped row still advances y. The next row starts at the left margin
                    // because the clamp below raises left from 0.
                    rowTop += this.lineHeight + this.lineSpacing;
                    left = 0.0f;
                    continue;
                }
                // Stops once a row begins at or below the view bottom, or would overflow the page
                // area.
                if (rowTop >= this.viewHeight || rowTop + this.lineHeight > this.pageHeight + LayoutUtil.getContentRect().top) {
                    break;
                }
                drawTop = startTop;
            }
            // Only the final row ends at the selection's right edge; earlier rows run to the
            // margin.
            if (i == n - 1) {
                right = this.selectRight + LayoutUtil.getContentRect().left;
            }
            if (right > this.viewWidth + LayoutUtil.getContentRect().left - TextDraw.paddingRightPx) {
                right = this.viewWidth + LayoutUtil.getContentRect().left - TextDraw.paddingRightPx;
            }
            // No row starts left of the content margin less 2 px, not even the first.
            if (left < TextDraw.contentLeftMargin + LayoutUtil.getContentRect().left - 2) {
                left = TextDraw.contentLeftMargin + LayoutUtil.getContentRect().left - 2;
            }
            // Each rectangle covers a line plus half its spacing; the integer division drops an
            // odd remainder.
            canvas.drawRect(left, drawTop, right, drawTop + (this.lineHeight + this.lineSpacing / 2), paint);
            // Rows after the first start at the left margin, pulled back by charSpacing when the
            // margin is wider than it.
            left = TextDraw.contentLeftMargin + LayoutUtil.getContentRect().left - 2;
            if (left > this.charSpacing) {
                left -= this.charSpacing;
            }
            rowTop = drawTop + (this.lineHeight + this.lineSpacing);
        }
    }

	/**
	 * Asks the click-area resolver which neighbour a touch aims at and stores the answer in
	 * currentPageIndex. It then reports whether that neighbour slot holds lines, so a drag toward
	 * a missing page starts no turn.
	 */
	private boolean isLineVisible(float y, int dy) {
        this.currentPageIndex = this.clickAreaResolver.resolve(y, dy);
        return this.hasPageAt(this.currentPageIndex);
    }

	/**
	 * Bottom margin from TextMetrics. handleSelectionTouch uses it to keep the end-handle
	 * adjustment clear of the footer, and getContentTop adds it below the text area.
	 */
	public static int pageBottomMargin = TextMetrics.getBottomMargin();

	// 放大镜与手指之间的距离（上方 / 下方）
	public static int magnifierGapAbove = DensityUtil.dpToPxInt(50.0F);

	public static int magnifierGapBelow = DensityUtil.dpToPxInt(110.0F);

	/**
	 * Margins read once at class load. handleSelectionTouch uses textBottomMargin as the left
	 * origin of character columns when cropping the magnifier, and getContentTop adds
	 * textRightMargin below the text area.
	 */
	public static int textTopMargin = DensityUtil.dpToPxInt((float) ReaderSettings.getInstance()
			.getTextTopMargin());
	public static int textBottomMargin = DensityUtil.dpToPxInt((float) ReaderSettings.getInstance()
			.getTextBottomMargin());
	public static int textRightMargin = DensityUtil.dpToPxInt((float) ReaderSettings.getInstance()
			.getTextRightMargin());

	PopupWindow magnifierPopup;
	Bitmap magnifierBitmap;
	Bitmap contentBitmap;
	Point magnifierPosition;
	boolean bDelayMagn;
	int fontSize;
	/**
	 * Set by buildPage when the stream returns no more paragraphs; from then on buildPage returns
	 * null without reading.
	 */
	boolean allLoaded;
	float positionX = 0.0F;
	int textAreaWidth = -1;
	int textAreaHeight = -1;
	boolean needRefresh = true;
	boolean layoutChanged = false;
	/**
	 * When this is set, every paragraph built by buildPage, loadPrevPage and loadNextPage gets the
	 * keyword before layout.
	 */
	String searchKeyword = null;
	int contentHeight = 0;
	/**
	 * Screen coordinates where the selection end handle was last placed; downX and downY hold the
	 * start handle.
	 */
	float endX = 0.0F;
	float endY = 0.0F;

	// -1：拖动起点手柄，1：拖动终点手柄，0：无
	int activeHandle = 0;
	private boolean startHandleTouched = false;
	private boolean endHandleTouched = false;
	Matrix magnifierMatrix = new Matrix();
	private boolean selectionCancelled = false;
	private boolean noteFlagSaved = false;
	/**
	 * Note range recorded by setCurNoteBean, for example when isTouchOnText finds a touch on a
	 * saved note; getBookmark returns it.
	 */
	private SelectionRange bookmark = null;
	boolean isMagnifierAbove = true;

	/**
	 * Shows the magnifier popup. It is posted 200 ms after a down event in handleSelectionTouch,
	 * and run directly when a show is still pending during a drag.
	 */
	Runnable flipRunnable = new ShowMagnifierRunnable(this);
	/**
	 * Page-load handler. It gets message 1 when loading stops or a boundary is hit, and message 0
	 * after a scroll step in onDragDelta.
	 */
	Handler scrollHandler = new PageLoadHandler(this);

	/**
	 * 处理选择区域手势
	 */
	private boolean handleSelectionTouch(MotionEvent event) {
		// Handles touches while a selection exists. On a down event it hit-tests both handles with
		// boxes padded by 25 dp, and cancels the selection when the touch misses both handles and
		// lies outside the selected offsets and rows. Otherwise it chooses which end to drag,
		// crops a magnifier image from the parent's drawing cache and posts the popup 200 ms
		// later. Other actions leave charIndex at -1 and skip that work. Returns true only when a
		// down event is fully consumed.
		int action = event.getAction() & 0xff;

		float x = event.getX();
		float y = event.getY();

		// Clamps y into the text area, so touches on the margins resolve to its first or last
		// line.
		if (y < getPaddingTop()) {
			y = getPaddingTop();
		}
		try {
			if (y > textAreaHeight + getPaddingTop()) {
				y = textAreaHeight + getPaddingTop();
			}
			long charIndex;
			if (action == MotionEvent.ACTION_DOWN) {
				SelectionRange selectionRange = ApplicationInit.getSelectionRange();
				if (selectionRange != null) {
					// Offset under the raw touch, kept for the cancel test before any handle
					// adjustment shifts y.
					long downCharIndex = findCharIndex(x, y, false);

					// 选择开始处
					boolean startHit = false;
					if (HandleResources.getStartHandleBitmap() != null) {
						// Landscape and portrait build the start box a little differently.
						// Landscape spans from 25 dp left of the handle x to the bitmap width past
						// it; portrait adds another 25 dp on the right. In both, the box runs from
						// 25 dp above the start bitmap, which sits above the line, down past the
						// end bitmap height plus 25 dp.
						if (textAreaWidth > textAreaHeight) {
							float startXOffset = computeCharOffsetX(downX, downY);
							// 右左阅读边界处理
							float left = (settings.getLayoutDirection() == 1
									? startXOffset + LayoutUtil.getContentRect().left - charSpacing
									: startXOffset) - DensityUtil.dpToPx(25.0F);
							float right = HandleResources.getStartHandleBitmap().getWidth() + left
									+ DensityUtil.dpToPx(25.0F);
							float top = getPageOffset(downY)
									- HandleResources.getStartHandleBitmap().getHeight();
							float bottom = HandleResources.getStartHandleBitmap().getHeight() + top
									+ HandleResources.getEndHandleBitmap().getHeight()
									+ DensityUtil.dpToPx(25.0F);
							float hitTop = top - DensityUtil.dpToPx(25.0F);
							if (new RectF(left, hitTop, right, bottom).contains(x, y)) {
								startHit = true;
							}
						} else {
							float startXOffset = computeCharOffsetX(downX, downY);
							if (settings.getLayoutDirection() == 1) {// 右左阅读边界处理
								startXOffset = startXOffset
										+ LayoutUtil.getContentRect().left - charSpacing;
							}
							float right = HandleResources.getStartHandleBitmap().getWidth() + startXOffset
									+ DensityUtil.dpToPx(25.0F);
							float left = startXOffset - DensityUtil.dpToPx(25.0F);
							float top = getPageOffset(downY)
									- HandleResources.getStartHandleBitmap().getHeight();
							float bottom = HandleResources.getStartHandleBitmap().getHeight() + top
									+ HandleResources.getEndHandleBitmap().getHeight()
									+ DensityUtil.dpToPx(25.0F);
							float hitTop = top - DensityUtil.dpToPx(25.0F);
							if (new RectF(left, hitTop, right, bottom).contains(x, y)) {
								startHit = true;
							}
						}
					}
					startHandleTouched = startHit;

					// 选择结束处
					boolean endHit = false;
					// The end box is anchored at the end line's top plus the top inset, under the
					// text, with the same 25 dp padding.
					if (HandleResources.getCursorBitmap() != null) {
						if (textAreaWidth > textAreaHeight) {
							float endXOffset = computeCharOffsetY(endX, this.endY);
							if (settings.getLayoutDirection() == 1) {// 右左阅读边界处理
								endXOffset = endXOffset
										+ LayoutUtil.getContentRect().left - charSpacing;
							}
							float right = HandleResources.getCursorBitmap().getHeight() + endXOffset
									+ DensityUtil.dpToPx(25.0F);
							float left = endXOffset - DensityUtil.dpToPx(25.0F);
							float top = getPageOffset(this.endY) + getPaddingTop();
							float bottom = HandleResources.getStartHandleBitmap().getHeight() + top
									+ HandleResources.getEndHandleBitmap().getHeight()
									+ DensityUtil.dpToPx(25.0F);
							float hitTop = top - DensityUtil.dpToPx(25.0F);
							if (new RectF(left, hitTop, right, bottom).contains(x, y)) {
								endHit = true;
							}
						} else {
							float endXOffset = computeCharOffsetY(endX, this.endY);
							if (settings.getLayoutDirection() == 1) {// 右左阅读边界处理
								endXOffset = endXOffset
										+ LayoutUtil.getContentRect().left - charSpacing;
							}
							float right = HandleResources.getStartHandleBitmap().getWidth() + endXOffset
									+ DensityUtil.dpToPx(25.0F);
							float left = endXOffset - DensityUtil.dpToPx(25.0F);
							float top = getPageOffset(this.endY) + getPaddingTop();
							float bottom = HandleResources.getDragHandleBitmap().getHeight() + top
									+ HandleResources.getStartHandleBitmap().getHeight()
									+ DensityUtil.dpToPx(25.0F);
							float hitTop = top - DensityUtil.dpToPx(25.0F);
							if (new RectF(left, hitTop, right, bottom).contains(x, y)) {
								endHit = true;
							}
						}
					}
					endHandleTouched = endHit;

					// 点在选区和手柄之外：取消选择
					if (!startHandleTouched
							&& !endHandleTouched
							&& (downCharIndex < selectionRange.getStart()
							|| downCharIndex > selectionRange.getEnd()
							|| y < getPageOffset(downY) || y > getPageOffset(this.endY))) {
						// setNoting(false) dismisses the magnifier, cancels the long-press timer
						// and clears the current note before the shared range is dropped and
						// message 108 reports the cancel.
						setNoting(false);
						ApplicationInit.setSelectionRange((SelectionRange) null);
						invalidate();
						selectionCancelled = true;
						eventHandler.sendEmptyMessage(108);
						return true;
					}

					// 按在手柄上时，把触点移回到对应的文字行
					if (startHandleTouched && y > fontSize + lineSpacing) {
						// The start handle hangs above its line, so y moves down by its height
						// unless the touch is already within the first line. The end handle hangs
						// below, so y moves up unless the touch is near the bottom margin.
						y += (float) HandleResources.getStartHandleBitmap().getHeight();
					} else if (y < getHeight() - pageBottomMargin - (fontSize + lineSpacing)
							&& endHandleTouched) {
						y -= (float) HandleResources.getCursorBitmap().getHeight();
					}

					// Offset under the adjusted point; it is used from here on to choose the
					// handle.
					charIndex = findCharIndex(x, y, false);

					// A touch on a saved note, or one that meets a saved selection, is consumed
					// without moving anything.
					if (isTouchOnText(x, y)) {
						return true;
					}
					if (isInSelectionRange(x, y)) {
						return true;
					}

					// 决定拖动哪一个手柄
					if (charIndex != -1L) {
						// For touches inside the range, the nearer end wins. With start 100 and
						// end 200, offset 130 picks the start handle (-1) and 170 the end handle
						// (1). Offsets at or past the end pick 1. Offsets at or before the start,
						// or a hit on the start box, pick -1.
						if (charIndex > selectionRange.getStart() && !startHandleTouched) {
							if (charIndex < selectionRange.getEnd()) {
								if (charIndex > selectionRange.getStart()
										&& charIndex < selectionRange.getEnd()) {
									if (Math.abs(charIndex - selectionRange.getStart()) < Math
											.abs(charIndex - selectionRange.getEnd())) {
										activeHandle = -1;
									} else {
										activeHandle = 1;
									}
								}
							} else {
								activeHandle = 1;
							}
						} else {
							activeHandle = -1;
						}
					}
					// When both boxes were hit, the handle nearer in x wins. On a tie, a touch in
					// the lower half of the text area takes the start handle and one in the upper
					// half takes the end handle.
					if (startHandleTouched && endHandleTouched) {
						float startXOffset = computeCharOffsetX(downX, downY);
						float endXOffset = computeCharOffsetY(endX, this.endY);
						float startDistance = Math.abs(x - startXOffset);
						float endDistance = Math.abs(x - endXOffset);
						if (startDistance < endDistance) {
							activeHandle = -1;
						} else if (startDistance > endDistance) {
							activeHandle = 1;
						} else if (y > textAreaHeight / 2) {
							activeHandle = -1;
						} else {
							activeHandle = 1;
						}
					} else if (startHandleTouched) {
						activeHandle = -1;
					}
				} else {
					charIndex = -1L;
				}

				// The magnifier is centred on the dragged handle's x rather than the finger, so it
				// shows the text at the handle.
				int magnX = (int) event.getX();
				switch (activeHandle) {
				case -1:
					magnX = (int) downX;
					break;
				case 1:
					magnX = (int) endX;
					break;
				default:
					break;
				}

				// The magnifier is prepared only for an offset that is not already an end, and
				// that would not push the dragged end past the other one.
				if (charIndex != -1L && charIndex != selectionRange.getStart()
						&& charIndex != selectionRange.getEnd()) {
					boolean startAllowed = !(activeHandle == -1
							&& (charIndex > selectionRange.getEnd() || charIndex == selectionRange.getStart()));
					boolean endAllowed = !(activeHandle == 1
							&& (charIndex < selectionRange.getStart() || charIndex == selectionRange.getEnd()));
					if (startAllowed && endAllowed) {
						// 放大镜
						this.magnifierBitmap = getMagnifierDown().getBitmap();
						this.zoomView.setZoomBitmap(this.magnifierBitmap);
						this.isMagnifierAbove = true;
						int activeHandleOffset = (int) getPageOffset(activeHandle == -1 ? downY : this.endY);
						int yMagnOffset = getPaddingTop() + activeHandleOffset;
						// The popup goes above the finger with a fixed gap; the branch below moves
						// it under the finger when its top would be negative.
						int popupY = (int) (event.getY() - this.magnifierBitmap.getHeight() - magnifierGapAbove);
						if (popupY < 0) {
							// 上方放不下时显示在手指下方
							popupY = (int) (event.getY() + magnifierGapBelow);
							this.magnifierBitmap = getEndHandleDrawable().getBitmap();
							this.zoomView.setZoomBitmap(this.magnifierBitmap);
							this.isMagnifierAbove = false;
						}
						zoomView.setMagnifierDown(isMagnifierAbove);
						this.magnifierPosition.set(magnX - this.magnifierBitmap.getWidth() / 2, popupY);

						// 取页面绘制缓存，取不到时重建
						((View) this.getParent()).setDrawingCacheEnabled(true);
						((View) this.getParent()).buildDrawingCache(true);
						// The parent's drawing cache supplies the magnified picture. When it comes
						// back null, disableDrawingCache switches off 32-bit caching and the build
						// is tried once more.
						Bitmap drawingBitmap = ((View) this.getParent()).getDrawingCache(true);
						if (drawingBitmap == null) {
							this.disableDrawingCache();
							((View) this.getParent()).buildDrawingCache(true);
							drawingBitmap = ((View) this.getParent()).getDrawingCache(true);
						}

						if (drawingBitmap != null) {
							// Crop geometry, with fontSize 40, lineSpacing 10, charSpacing 0 and
							// density 2: the source is 60 px tall, and a 200 px magnifier less 50
							// px gives scale 2.5. A 300 px width less 20 px gives a 112 px source
							// width, so 2 characters fit. (2 - 1) / 2 is 0, so the crop starts at
							// the column itself; with 5 characters it would start 2 columns
							// earlier.
							int sourceY = (yMagnOffset < 0 ? 0 : yMagnOffset) - lineSpacing / 2;
							int sourceHeight = this.fontSize + this.lineSpacing * 2;
							float scale = (float) (this.magnifierBitmap.getHeight() - DensityUtil.dpToPxInt(25.0F))
									/ sourceHeight;
							int sourceWidth = (int) ((this.magnifierBitmap.getWidth() - DensityUtil.dpToPxInt(10.0F))
									/ scale);
							int visibleChars = sourceWidth / (this.fontSize + this.charSpacing);
							int column = (magnX - TextDraw.textBottomMargin) / (this.fontSize + this.charSpacing);
							int startColumn = activeHandle == -1 ? column - 1 : column;
							int leftMargin = TextDraw.textBottomMargin;
							int sourceX = startColumn * (this.fontSize + this.charSpacing) + leftMargin
									- (visibleChars - 1) / 2 * (this.fontSize + this.charSpacing);
							// Keeps the crop inside the cached bitmap: a negative x becomes 0, an
							// overhang on the right is removed one pixel at a time, and a crop
							// past the bottom is moved up.
							if (sourceX < 0) {
								sourceX = 0;
							}
							if (sourceX + sourceWidth > drawingBitmap.getWidth()) {
								while (sourceX + sourceWidth > drawingBitmap.getWidth()) {
									sourceX--;
								}
							}
							if (sourceY + sourceHeight > drawingBitmap.getHeight()) {
								sourceY = drawingBitmap.getHeight() - sourceHeight;
							}
							// Crop region from the cached page bitmap for magnifier
							this.contentBitmap = Bitmap.createBitmap(drawingBitmap, sourceX,
									sourceY < 0 ? 0 : sourceY, sourceWidth, sourceHeight);

							// The cropped strip is scaled by the same factor, so its height
							// matches the magnifier's inner area.
							this.magnifierMatrix.reset();
							this.magnifierMatrix.postScale(scale, scale);

							this.contentBitmap = Bitmap.createBitmap(this.contentBitmap,
									0, 0, sourceWidth, sourceHeight, this.magnifierMatrix, true);

							this.zoomView.setContentBitmap(this.contentBitmap);
						}
					}
				}
			} else {
				charIndex = -1L;
			}

			if (charIndex != -1L) {
				// The popup appears after 200 ms; a new down event first removes any earlier
				// pending show.
				if (action == MotionEvent.ACTION_DOWN) {
					removeCallbacks(this.flipRunnable);
					postDelayed(this.flipRunnable, 200L);
				} else {
					if (this.bDelayMagn && !this.magnifierPopup.isShowing()) {
						this.flipRunnable.run();
					}
					this.magnifierPopup.update(getLeft() + this.magnifierPosition.x, getTop()
							+ this.magnifierPosition.y, -1, -1);
				}
				if (this.magnifierPopup.isShowing()) {
					this.zoomView.invalidate();
				}
			}
		} catch (Exception e) {
			ErrorLogger.print(e);
		}

		// Whatever happened above, lifting the finger ends the handle drag and hides the
		// magnifier.
		if (action == MotionEvent.ACTION_UP) {
			activeHandle = 0;
			removeCallbacks(this.flipRunnable);
			this.bDelayMagn = false;
			magnifierPopup.dismiss();
		}

		return false;
	}

	/**
	 * Returns the y just below the text area. That is the page top (0 for layout direction 1, the
	 * top inset otherwise) plus textAreaHeight, pageBottomMargin and textRightMargin, plus the
	 * status bar height when not in full screen.
	 */
	final int getContentTop() {
		int pageTop;
		if (settings.getLayoutDirection() == 1) {// 右左阅读边界处理
			pageTop = 0;
		} else {
			pageTop = getPaddingTop();
		}

		int contentTop;
		if (!settings.isFullScreen()) {
			int h = pageTop + (textAreaHeight + pageBottomMargin);
			int withMargin = textRightMargin + h;
			contentTop = StatusBarUtil.getStatusBarHeight((Activity) context) + withMargin;
		} else {
			contentTop = pageTop + (textAreaHeight + pageBottomMargin) + textRightMargin;
		}

		return contentTop;
	}

	/**
	 * 排版下一页；缓存已满时复用最早的一页
	 */
	final synchronized TextPage buildPage() {
		// Continues from the last paragraph of the last page. It seeks the stream to that
		// paragraph's file position and, when the paragraph was cut (mark not -1), first lays out
		// a copy from the mark. With an empty list and a nonzero charOffset, the first paragraph
		// starts at charOffset. Paragraphs are added until layout reaches pageHeight minus 2.
		// Returns the page, or null when everything is loaded or on error; on error it releases
		// only a page it created itself.
		boolean isFirst = true;// 是否为第一行
		TextPage textPage = null;
		if (!this.allLoaded && pageList != null) {
			boolean needFinish = false;// 是否为新建的页，出错时释放
			int lastLayoutEndPos;// 最后一行结束位置
			HandleResources renderImpl;
			try {
				// Recycling the oldest page removes its height from above the view. scrollY and
				// contentHeight therefore grow by that height so the visible text stays put:
				// taking off an 800 px page at scrollY -2000 leaves scrollY -1200. buildPages and
				// onDraw hold the same BookContext.class lock while they touch the list.
				if (pageList.size() >= 5) {
					synchronized (BookContext.class) {
						textPage = (TextPage) pageList.pollFirst();
						textPage.setLoaded(false);
						textPage.setIndex(pageHeight);
						scrollY = scrollY + textPage.getPageHeight();
						contentHeight = (int) (contentHeight + textPage.getPageHeight());
					}
				} else {
					// New pages take the text area width; reused pages keep the width they had.
					int pageStartPos = textAreaWidth;
					getContentTop();
					textPage = new TextPage(pageStartPos, pageHeight);
					needFinish = true;
				}
				textPage.clearLines();
				layoutChanged = false;

				if (pageList.peekLast() != null) {// 接着上一页的最后一行
					HandleResources layoutImpl = (HandleResources) ((TextPage) pageList.peekLast()).getPages().getLast();
					lastLayoutEndPos = layoutImpl != null && layoutImpl.getLength() != 0 ? layoutImpl.getEndIndex() : 0;
					if (layoutImpl.getMark() != -1) {
						renderImpl = new HandleResources(layoutImpl);
						renderImpl.setMark(layoutImpl.getMark());
					} else {
						renderImpl = null;
					}
					this.bookReader.seek(layoutImpl.getFilePosition(), true);
				} else if (this.charOffset != 0) {
					renderImpl = HandleResources.create(this.bookReader, bookContext, settings, this.bookReader.getSize(), bookPath, 0);
					renderImpl.setStart(charOffset);
					lastLayoutEndPos = 0;
				} else {
					renderImpl = null;
					lastLayoutEndPos = 0;
				}
				textPage.setCharset(this.bookReader.getEncoding());
			} catch (Exception e) {
				if (needFinish && textPage != null) {
					textPage.release();
				}
				ErrorLogger.error(e);
				return null;
			}

			// Layout starts one font size below the page top.
			float layoutY = fontSize;
			try {
				do {
					// Only the first pass can reuse the prepared paragraph; later passes read the
					// next paragraph from lastLayoutEndPos.
					if (!isFirst || renderImpl == null) {
						renderImpl = HandleResources.create(this.bookReader, bookContext, settings, this.bookReader.getSize(), bookPath, lastLayoutEndPos);
					}

					if (renderImpl != null && renderImpl.getLength() != 0) {
						lastLayoutEndPos = renderImpl.getEndIndex();
					}

					// A null paragraph means the stream is exhausted. The page is flagged as the
					// end and appended even if only partly filled, loading stops, and message 1
					// goes to the page-load handler.
					if (renderImpl == null) {
						// 读取结束，设置结尾页
						this.allLoaded = true;
						this.needRefresh = true;
						if (this.pageList != null) {
							textPage.setEndReached(true);
							this.pageList.add(textPage);
							this.isLoading = false;
							this.scrollHandler.sendEmptyMessage(1);
						}
						return textPage;
					}
					if (this.searchKeyword != null) {// 全文检索，关键字
						renderImpl.setKeyword(this.searchKeyword);
					}
					if (isFirst) {
						textPage.setFirst(isFirst);
						isFirst = false;
					}
					// The page lays the paragraph out from layoutY, and its result becomes the
					// next layoutY, which drives the loop condition.
					layoutY = textPage.fillSelection(renderImpl, layoutY, paint);
					textPage.addRange(renderImpl);
				} while (!(layoutY >= pageHeight - 2));
			} catch (Exception e) {
				if (needFinish && textPage != null) {
					textPage.release();
				}
				ErrorLogger.error(e);
				return null;
			}
			if (this.pageList != null) {
				this.pageList.add(textPage);
			}
		} else {
			textPage = null;
		}
		return textPage;
	}

	private volatile TextPage bufferPageA;
	private volatile TextPage bufferPageB;
	private boolean isAnimating3;
	/**文本每行高度*/
	int rowHeight;
	boolean endReached;
	boolean reachedEnd = false;
	private boolean atLastPage = false;
	String bookmarkText = null;
	private boolean firstLayout = true;
	private boolean heShowing = false;
	int retryCount = 0;
	boolean isClicked = false;
	private boolean heFlagA = false;
	int loadedPageCount = -1;
	private boolean heFlagB = false;
	boolean hasTouch = false;
	boolean isFlipDone = false;
	private boolean isAutoPaging = false;
	Matrix matrix = new Matrix();
	boolean animatingFlag = false;
	private boolean isHandleRightDrag = false;
	private BitmapDrawable bgDrawable = null;
	private BitmapDrawable magnifierUp = null;
	private String titleText;
	private String chapterText;
	private String infoText;
	private int infoIndex;
	private String statusText;

	/** Fills one page with paragraphs read from the book and adds it to the page list. */
	final synchronized void buildPages() {
		// The text it gathers lies before the first paragraph of the first page in the list.
		// Starting from that paragraph, it seeks the stream to each paragraph start, steps back to
		// the previous paragraph and prepends it, until another line would not fit or the book
		// start is reached. Overflow is trimmed from the top by raising the first paragraph's
		// start line, and the paragraphs are laid out top-down. scrollY then falls by the new
		// page's height, the mirror of buildPage's rise when it drops a page.
		if(this.reachedEnd || this.pageList == null) {
			return;
		}
		int i = 0;
		TextPage localTextPage = null;
		LinkedList localLinkedList = new LinkedList();
		// Height starts at minus one spacing, so n lines cost n pitches less one gap.
		float height = -this.lineSpacing;
		float rowSpan = ReaderSettings.getInstance().getParagraphSpacing();
		float pageHeight = this.pageHeight;// 显示高度
		HandleResources headParagraph;
		long startOffset;
		int j;
		try {
			// With fewer than five pages a new page is made. With five, a recycled page is reused,
			// unless the last page is already the final one.
			if(this.pageList.size() < 5) {
				int width = this.viewWidth;
				getContentTop();
				localTextPage = new TextPage(width, this.pageHeight);
				i = 1;
			} else {
				if(((TextPage)this.pageList.getLast()).isLastPage()) {
					return;
				}
				this.endReached = false;
				localTextPage = (TextPage)this.pageList.obtainRecycled();
				localTextPage.reset();
				localTextPage.setHeight(this.pageHeight);
			}
			headParagraph = (HandleResources) ((TextPage)this.pageList.getFirst()).getLines().getFirst();
			startOffset = headParagraph.getStartOffset();
			j = headParagraph.getStartLine();
			localLinkedList.clear();
		} catch(Exception localException) {
			if((i != 0) && (localTextPage != null)) {
				localTextPage.recycle();
			}
			ErrorLogger.logError(localException);
			return;
		}
		if((j != 0) || (headParagraph.isFixedHeight())) {
			if(headParagraph.isFixedHeight()) {
				height += headParagraph.getHeight();
			} else {
				height += (float)((this.rowHeight + this.lineSpacing) * j);
			}
			HandleResources headCopy = new HandleResources(headParagraph);
			if(this.bookmarkText != null) {
				headCopy.setMarkText(this.bookmarkText);
			}
			localLinkedList.addFirst(headCopy);
			headCopy.setStartLine(0);
		}
		int m = 0;
		if((headParagraph != null) && (headParagraph.getLineCount() != 0)) {
			m = headParagraph.getTailState();
		} else {
			m = 0;
		}
		int laidOutLines = 0;
		// Keeps reading while one more line plus paragraph spacing still fits.
		while(this.rowHeight + this.lineSpacing + height + rowSpan < pageHeight) {
			if(this.reachedEnd) break;
			if(startOffset == 0L) break;
			try {
				// Seeking to the paragraph start and stepping back until the position is before it
				// lands on the previous paragraph.
				this.bookReader.seek(startOffset, true);
				this.bookReader.movePrevious();
				while(this.bookReader.getPosition() >= startOffset)
					this.bookReader.movePrevious();
				// Position 0 means the book start has been reached; reachedEnd is the flag used
				// for that here.
				if(this.bookReader.getPosition() == 0L) {
					this.reachedEnd = true;
					localTextPage.setEndOffset(0L);
				} else {
					localTextPage.setEndOffset(this.bookReader.getParagraphStart());
				}
				// m carries the tail state from each paragraph read to the next one.
				HandleResources paragraph = HandleResources.create(this.bookReader, this.bookContext, this.settings, this.bookReader.getFormat(), this.bookPath, m);
				if((paragraph != null) && (paragraph.getLineCount() != 0)) {
					m = paragraph.getTailState();
				}
				if(paragraph == null) {
					continue;
				}
				// Reading the same paragraph again means the step back did not move, so gathering
				// stops.
				if((localLinkedList.size() != 0) && (paragraph.getParagraphId() == ((HandleResources)localLinkedList.getFirst()).getParagraphId())) {
					break;
				}
				if(localLinkedList.size() != 0) {
					TextPage.markParagraphBreak();
				}
				int k = paragraph.getLineCount();
				j += k;
				if(k != 0) {
					height = height + k * (rowHeight + lineSpacing) + rowSpan;
				}
				localLinkedList.addFirst(paragraph);
				startOffset = paragraph.getStartOffset();
				if(this.bookmarkText != null) {
					paragraph.setMarkText(this.bookmarkText);
				}
				// layoutLines may report a different line count from the paragraph's own; the
				// difference is added to both the line count and the height.
				laidOutLines = paragraph.layoutLines(rowHeight, this.bookReader.getFormat());
				if(laidOutLines != 0) {
					j += laidOutLines - k;
					height += (float)((laidOutLines - k) * (rowHeight + lineSpacing));
				}
				if(startOffset == 0L) {
					this.reachedEnd = true;
					break;
				}
			} catch(Exception localException) {
				if((i != 0) && (localTextPage != null)) {
					localTextPage.recycle();
				}
				ErrorLogger.logError(localException);
				return;
			}
		}
		this.pageTop = rowHeight;
		float titleHeight = 0.0F;
		// At the book start with room left, a title block is added. If it does not fit above the
		// gathered text, the page shrinks to the text and no title is drawn. Otherwise getPageTop
		// lays the title out and sets where the body starts.
		if((startOffset == 0L) && (height < pageHeight) && (hasFileText())) {
			float fileTextHeight = measureFileTextHeight();
			titleHeight = fileTextHeight + PanelMetrics.getInstance().getHeaderHeight();
			if(titleHeight > pageHeight - height) {
				localTextPage.setHeight((int)height + 1 - (this.rowHeight + this.lineSpacing));
				pageHeight = height - 1.0F;
				titleHeight = 0.0F;
			} else {
				this.pageTop = getPageTop(localTextPage);
			}
		}
		HandleResources head;
		// Overflow is cut from the top by starting the first paragraph later, rounded up to whole
		// lines. With pitch 50, an overflow of 30 skips 1 line and an overflow of 100 skips 2. A
		// leading image is dropped when other lines exist; otherwise the page keeps the full
		// height.
		if(height >= pageHeight) {
			this.reachedEnd = false;
			if(!localLinkedList.isEmpty()) {
				head = (HandleResources)localLinkedList.getFirst();
				if(head != null) {
					if(head.isImageBlock()) {
						if(j - laidOutLines > 0) {
							localLinkedList.removeFirst();
							startOffset = ((HandleResources)localLinkedList.getFirst()).getStartOffset();
							((HandleResources)localLinkedList.getFirst()).setStartLine(0);
						} else {
							localTextPage.setHeight((int)pageHeight);
						}
					} else if((height - pageHeight) % (this.rowHeight + this.lineSpacing) == 0.0F) {
						((HandleResources)localLinkedList.getFirst()).setStartLine((int)((height - pageHeight) / (this.rowHeight + this.lineSpacing)));
					} else {
						((HandleResources)localLinkedList.getFirst()).setStartLine((int)((height - pageHeight) / (this.rowHeight + this.lineSpacing)) + 1);
					}
				}
			}
		}
		// An underfilled page shrinks to its content plus the title height.
		if((this.rowHeight + this.lineSpacing + height < pageHeight) && (!localLinkedList.isEmpty())) {
			localTextPage.setHeight((int)height + 1 + (int)titleHeight);
		}
		boolean isFirst = true;
		// Paragraphs are laid out top-down, and the first one marks the page's new start.
		while(localLinkedList.size() != 0) {
			if(isFirst) {
				localTextPage.setNewStart(isFirst);
				isFirst = false;
			}
			this.pageTop = localTextPage.layoutParagraph((HandleResources)localLinkedList.getFirst(), this.pageTop, this.paint, true);
			localTextPage.addParagraph((HandleResources)localLinkedList.getFirst());
			localLinkedList.remove();
		}
		// This is the same lock buildPage uses when it recycles, so list changes and scrollY
		// updates do not interleave.
		synchronized(BookContext.class) {
			if(this.pageList == null) {
				return;
			}
			// When nothing was gathered at the book start, the page is discarded and reachedEnd is
			// set, so no further attempt is made.
			if((localTextPage.getLines().size() <= 0) && (startOffset == 0L)) {
				this.reachedEnd = true;
				localTextPage.recycle();
				return;
			}
			this.pageList.addPage(localTextPage);
			this.loadedPageCount = 0;
			// Text inserted above the view shifts everything down, so scrollY drops by the new
			// page's height.
			this.scrollY = this.scrollY - localTextPage.getPageHeight();
			this.retryCount = ((int)(this.retryCount - localTextPage.getPageHeight()));
		}
		// Room left at the book start means no earlier text exists, so loading stops and message 1
		// notifies the load handler.
		if((this.rowHeight + this.lineSpacing + height + rowSpan < pageHeight) && (startOffset == 0L)) {
			this.reachedEnd = true;
			this.isLoading = false;
			this.scrollHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Alternates between sending 5 and -5 on each call by flipping heFlagA; setHEshow(false)
	 * resets the flag.
	 */
	private void toggleNextChapterMessage() {
		if (!heFlagA) {
			heFlagA = true;
			eventHandler.sendEmptyMessage(5);
		} else {
			heFlagA = false;
			eventHandler.sendEmptyMessage(-5);
		}
	}

	/**
	 * Alternates between sending 1 and -1 on each call by flipping heFlagB; setHEshow(false)
	 * resets the flag.
	 */
	private void togglePrevChapterMessage() {
		if (!heFlagB) {
			heFlagB = true;
			eventHandler.sendEmptyMessage(1);
		} else {
			heFlagB = false;
			eventHandler.sendEmptyMessage(-1);
		}
	}

	/**
	 * Stops the flip scroller if it is still running and flags a refresh for the next draw. It
	 * redraws directly on the main thread and posts the redraw from any other thread.
	 */
	private void stopScroll() {
		this.animatingFlag = false;
		this.isClicked = false;
		if (!this.scroller.isFinished()) {
			this.scroller.abortAnimation();
			this.setPercentInvalidate();
			if (DensityUtil.isMainThread()) {
				invalidate();
			} else {
				postInvalidate();
			}
		}
	}

	/**
	 * True only when none of the menu, heShowing, jump, noting, editing and long-press flags is
	 * set.
	 */
	private boolean canHandleGesture() {
		return (!this.isAnimating3) && (!this.heShowing)
				&& (!this.isHandleRightDrag) && (!this.isFlipDone)
				&& (!this.isAutoPaging) && (!this.isLongPress);
	}

	/** 清空翻页缓存 */
	private void clearPageCache() {
		// Page mode 0 recycles each page in the list, and other modes recycle the five slots. The
		// resource cache and the list are cleared either way.
		if (settings.getPageMode() == 0) {
			if (pageList.size() != 0) {
				for (int i = 0; i < pageList.size(); i++) {
					if (pageList.get(i) != null) {
						((TextPage) pageList.get(i)).recycle();
					}
				}
			}
		} else {
			for (int count = 0; count <= 4; count++) {
				TextPage tempPage = (TextPage) pageList.getAt(count);
				if (tempPage != null) {
					tempPage.recycle();
				}
			}
		}
		ResourceCache.getInstance().clear();
		this.pageList.clear();
	}

	/**
	 * Loads the magnifier_down drawable once and then reuses it; releaseResources drops it.
	 */
	final BitmapDrawable getMagnifierDown() {
		if (this.bgDrawable == null)
			this.bgDrawable = (BitmapDrawable) this.context.getResources()
					.getDrawable(R.drawable.magnifier_down);
		return this.bgDrawable;
	}

	/**
	 * Loads the magnifier_up drawable once and then reuses it; releaseResources drops it.
	 */
	final BitmapDrawable getEndHandleDrawable() {
		if (this.magnifierUp == null)
			this.magnifierUp = (BitmapDrawable) this.context.getResources()
					.getDrawable(R.drawable.magnifier_up);
		return this.magnifierUp;
	}

	/** 通过反射关闭父视图 AttachInfo 的 32 位绘图缓存 **/
	final void disableDrawingCache() {
		// Both fields are private framework fields reached through reflection. If either lookup
		// fails, the exception is only logged and caching stays as it was. Callers use this after
		// getDrawingCache returns null, then build once more.
		try {
			Class<?> c = Class.forName("android.view.View");
			View vp = (View) this.getParent();
			Field disableParentBufferField = c
					.getDeclaredField("mAttachInfo");
			disableParentBufferField.setAccessible(true);
			Object pView = disableParentBufferField.get(vp);
			Class<?> attachInfoClass = Class.forName("android.view.View$AttachInfo");
			Field a64BitBufferField = attachInfoClass
					.getDeclaredField("mUse32BitDrawingCache");
			a64BitBufferField.setAccessible(true);
			a64BitBufferField.setBoolean(pView, false);
		} catch (Exception e) {
			ErrorLogger.logWarning(e);
		}
	}

	/**
	 * A box exists only when the view is idle and all four edges differ from -1, the value that
	 * clearSelection2 writes.
	 */
	private boolean hasSelection() {
		return (isIdle()) && (this.selectLeft != -1.0F)
				&& (this.selectTop != -1.0F) && (this.selectRight != -1.0F)
				&& (this.selectBottom != -1.0F);
	}

	/**
	 * True when setBookName supplied a non-empty title; that is the condition for laying out a
	 * title block.
	 */
	private boolean hasFileText() {
		return !TextUtil.isEmpty(this.bookName2);
	}

	/**
	 * Estimates the title block height for buildPages, and a positive cached value from getPageTop
	 * wins. Otherwise it sums marginLeft, 10 dp in page mode 0, gaps of 0.4 and 0.9 scaled rows,
	 * and one scaled row plus spacing per title line. With rowHeight 40, zoom 1.5, lineSpacing 10,
	 * marginLeft 20, page mode 1 and two lines: 20 + 24 + 140 + 54 = 238.
	 */
	private float measureFileTextHeight() {
		if (cachedMagnifierScale > 0.0F) {
			return cachedMagnifierScale;
		}
		if (!hasFileText()) {
			return 0.0F;
		}
		int fontSize = this.settings.getFontSize();
		try {
			float zoom = computeScale();
			Paint titlePaint = new Paint(this.paint);
			titlePaint.setTextSize((int) (this.rowHeight * zoom));
			BookContext bookContextTemp = new BookContext(titlePaint,
					this.viewWidth, settings.getFontStyle());

			// The title paragraph reads the font size from the settings, so the size is scaled for
			// the measurement and finally restores it.
			settings.setFontSize((int) (fontSize * zoom), false);

			HandleResources localHandleResources = HandleResources.fromText(
					new StringBuffer(this.bookName2), bookContextTemp,
					this.settings, this.bookReader.getFormat(), this.bookPath);
			float marginLeft = TextDraw.marginLeft;
			float localFormat = (this.settings.getPageMode() == 0) ? DensityUtil
					.dipToPx(10.0F) : 0;
			float titleHeight = marginLeft + localFormat + this.rowHeight
					* zoom * 0.4F
					+ localHandleResources.getLineCount()
					* (this.rowHeight * zoom + this.settings.getLineSpacing());
			return titleHeight + rowHeight * zoom * 0.9F;
		} catch (Exception localException) {
			ErrorLogger.logError(localException);
			return 0.0F;
		} finally {
			settings.setFontSize(fontSize, false);
		}
	}

	/**
	 * Title scale. It is 1.5 unless (fontSize + 12) * 1.5 exceeds 60; then it is the scaled
	 * density times 60, rounded, divided by rowHeight. Both operands are ints, so the quotient is
	 * truncated before widening: density 2 gives 120, and rowHeight 84 then yields 1.0.
	 */
	private float computeScale() {
		float zoom = 1.5F;
		if ((settings.getFontSize() + 12) * 1.5 > 60.0) {
			float desDisplayZoom = getContext().getResources()
					.getDisplayMetrics().scaledDensity
					* 60.0F;
			zoom = new Float(desDisplayZoom + 0.5F).intValue() / this.rowHeight;
		}
		return zoom;
	}

	/**
	 * Points the animator buffers at the shown slot and at the neighbour named by
	 * currentPageIndex: 1 uses slot 1, 2 uses slot 3, and any other value keeps the previous
	 * bufferPageB. When isLocked reports pageLock held, by any thread including this one, it
	 * returns without waiting.
	 */
	private void initLayout() {
		if (pageLock.isLocked()) {
			return;
		}
		pageLock.lock();
		try {
			if (currentPageIndex == 1) {
				this.bufferPageB = (TextPage) this.pageList.getAt(1);
			} else if (currentPageIndex == 2) {
				this.bufferPageB = (TextPage) this.pageList.getAt(3);
			}
			this.bufferPageA = (TextPage) this.pageList.getAt(2);
		} catch (Exception e) {
			ErrorLogger.logError(e);
		} finally {
			pageLock.unlock();
		}
	}

	/**
	 * Works out the view and page sizes from the display or from the custom size, and rebuilds
	 * bookContext. It also stores in PanelMetrics how many title lines fit, at most 3.
	 */
	final void computeViewBounds() {
		// 获取DisplayMetrics 像素
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		PanelMetrics.getInstance().setDisplayMetrics(displayMetrics);
		Rect panelPadding = LayoutUtil.getPanelPadding();
		// Usable height: the display or custom height less the bottom margin, top inset and bottom
		// padding. For example, 1920 - 100 - 30 - 20 = 1770.
		this.viewHeight = (customHeight == -1 ? displayMetrics.heightPixels
				: customHeight)
				- TextDraw.bottomMargin
				- getPaddingTop() - bottomPadding;

		// Outside full screen the status bar is removed too. One device model string gets a
		// further fixed trim of 60 px, or 29 px in full screen.
		if (!settings.isFullScreen()) {
			this.viewHeight -= StatusBarUtil.getStatusBarHeight((Activity) this.context);
			if (Build.MODEL.equals("Kindle Fire")) {
				this.viewHeight -= 60;
			}
		} else if (Build.MODEL.equals("Kindle Fire")) {
			this.viewHeight -= 29;
		}
		// Page mode 0 uses the full width and leaves 2 px of slack in the page height; other modes
		// remove the panel padding from the width.
		if (settings.getPageMode() == 0)// 滚屏
		{
			this.viewWidth = customWidth == -1 ? displayMetrics.widthPixels
					: customWidth;
			this.pageHeight = this.viewHeight - 2;
		} else {
			this.viewWidth = (customWidth == -1 ? displayMetrics.widthPixels
					: customWidth)
					- panelPadding.left - panelPadding.right;
			this.pageHeight = viewHeight;
		}
		this.bookContext = new BookContext(paint, this.viewWidth,
				settings.getFontStyle());

		PanelMetrics panelMetrics = PanelMetrics.getInstance();
		DisplayMetrics screenMetrics = getResources()
				.getDisplayMetrics();
		float zoom = computeScale();
		float screenHeight = screenMetrics.heightPixels;
		int m;
		if (settings.getPageMode() == 0) {
			m = DensityUtil.dipToPx(10.0F);
		} else {
			m = 0;
		}
		// Height left for title lines after the header, footer, margins, bottom padding and the
		// 0.4 and 0.9 scaled-row gaps. It is then reduced by one more row and, outside full
		// screen, by the title bar.
		int localFormat = (int) (screenHeight
				- PanelMetrics.getInstance().getHeaderHeight() - PanelMetrics.getInstance().getFooterHeight()
				- TextDraw.marginLeft - m - bottomPadding
				- this.rowHeight * zoom * 0.4F - this.rowHeight * zoom * 0.9F);
		localFormat -= this.rowHeight;
		if (!settings.isFullScreen()) {
			localFormat -= StatusBarUtil
					.getTitleBarHeight((Activity) this.context);
		}
		// Number of lines that fit at one scaled row plus spacing each, capped at 3. 200 px at
		// rowHeight 40, zoom 1.5 and spacing 10 gives 2.
		int j = (int) (localFormat / (this.rowHeight * zoom + this.lineSpacing));
		if (j > 3) {
			j = 3;
		}
		panelMetrics.setLineCount(j);
	}

	/**
	 * True when nothing can be drawn yet: an empty list in page mode 0, or a missing or empty slot
	 * 2 in page mode 1. onDraw then starts or waits for a load instead of drawing pages.
	 */
	private boolean isDrawPending() {
		TextPage textPage = (TextPage) pageList.getAt(2);
		return ((settings.getPageMode() == 0) && (pageList.size() == 0))
				|| ((settings.getPageMode() == 1) && ((textPage == null)
						|| (textPage.getLines() == null) || (textPage.getLines().size() <= 0)));
	}

	/**
	 * Returns the screen x used for the end handle. It works like computeCharOffsetX, but resolves
	 * the line with locateLine and the row-based getLineOffset, passes rowHeight to getCharX, and
	 * in page mode 0 uses the found line index without clamping.
	 */
	private float computeCharOffsetY(float x, float y) {
		if (pageList == null) {
			return x;
		}
		if (ReaderSettings.getInstance().getPageMode() == 0) {
			float f = this.scrollY <= 0.0F ? this.scrollY - getPageOffset(y)
					: this.scrollY + getPageOffset(y);
			PagePosition pagePosition = findLineAt(f, false);
			TextPage tempPage = (TextPage) this.pageList
					.get(pagePosition.pageIndex);
			if ((pagePosition.pageIndex > this.pageList.size()) || (tempPage == null)) {
				return x;
			}
			if ((tempPage.getLines().size() == 0) && (pagePosition.pageIndex != 0)) {
				tempPage = (TextPage) this.pageList.get(pagePosition.pageIndex - 1);
			}
			LineLocation loc = tempPage.locateLine(pagePosition.offsetY,
					settings.getParagraphSpacing(), (rowHeight + lineSpacing));
			HandleResources temp = (HandleResources) tempPage
					.getLines().get(loc.lineIndex);
			int lineLeftPos = temp.getLineOffset(loc.row);
			x = tempPage.getCharX(loc.lineIndex, lineLeftPos, x, rowHeight);
		} else {
			// 上下滑动
			y -= this.getPaddingTop();
			TextPage page = (TextPage) this.pageList.getAt(2);
			LineLocation loc = page.locateLine(y, settings.getParagraphSpacing(),
					(rowHeight + lineSpacing));
			int lineIndex = loc.lineIndex;
			if (lineIndex < 0) {
				lineIndex = 0;
			}
			if (lineIndex >= page.getLines().size()) {
				lineIndex = (page.getLines().size() - 1);
			}
			HandleResources paragraph = (HandleResources) page
					.getLines().get(lineIndex);
			int k = paragraph.getLineOffset(loc.row);
			x = page.getCharX(loc.lineIndex, k, x, rowHeight);
		}
		return x;
	}

	/**
	 * Offset under a touch on the shown slot in read mode 1. A y below the page bottom, a missing
	 * slot or a missing list gives -1. A line whose top plus rowHeight overflows pageHeight is
	 * skipped by moving y up, so touches in the bottom gap hit the last full line. The +1 step,
	 * the extra step for flag and the near-end snapping match findCharIndex.
	 */
	private long computeCharOffset(float x, float y, boolean flag) {
		long result = -1L;
		if (this.pageList == null) {
			result = -1L;
		} else {
			TextPage textPage = (TextPage) this.pageList.getAt(2);
			if (textPage == null) {
				result = -1L;
			} else {
				if (!(y > textPage.getBottom())) {
					LineLocation loc = textPage.locateLine(y,
							settings.getParagraphSpacing(), (rowHeight + lineSpacing));
					int k = (int) loc.top;
					// Each pass moves y up one pixel, until the located line fits inside the page.
					while (k + rowHeight > pageHeight) {
						TextPage tmpPage = (TextPage) pageList.getAt(2);
						y -= 1.0F;
						loc = tmpPage.locateLine(y, settings.getParagraphSpacing(),
								rowHeight + lineSpacing);
						k = (int) loc.top;
					}
					int lineIndex = loc.lineIndex;
					if (lineIndex < 0) {
						lineIndex = 0;
					}
					if (lineIndex >= textPage.getLines().size()) {
						lineIndex = (textPage.getLines().size() - 1);
					}
					HandleResources val = (HandleResources) textPage
							.getLines().get(lineIndex);
					int localPageLineLeft = val.getLineOffset(loc.row);
					int m = textPage.getCharIndex(loc.lineIndex, localPageLineLeft, x) + 1;
					if (flag) {
						m++;
					}
					result = textPage.getCharOffset(loc.lineIndex, m, true);
					if (result < -1L) {
						long realCharOfPage;
						try {
							realCharOfPage = this.bookReader.getLength();
						} catch (IOException e) {
							ErrorLogger.logWarning(e);
							realCharOfPage = 0L;
						}
						if ((realCharOfPage > 0L)
								&& (Math.abs(Math.abs(result) - realCharOfPage) <= 4L)) {
							return realCharOfPage;
						}
					}
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * 画选中
	 * 
	 * @param canvas
	 */
	private void drawSelection(Canvas canvas) {
		// In noting mode with read mode 0, paints the range between the start handle (downX,
		// downY) and the end handle as one rectangle per line, in the selection colour at the
		// settings' colour index. The first row starts at the start handle and later rows at the
		// line's own start x. The row that reaches the end handle's line stops at its x. Rows that
		// fall on gap items are not painted but advance by the gap's height.
		float originDownX = computeCharOffsetX(downX, downY);
		float originDownY = getPageOffset(downY);
		float originEndX = computeCharOffsetY(endX, endY);
		float originEndY = getPageOffset(endY);
		Paint paint = new Paint();
		paint.setColor(ApplicationInit.getSelectionColors()[ReaderSettings.getInstance()
				.getColorIndex()]);
		paint.setAlpha(150);
		Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
		// Centres the rectangle vertically against the font's full height.
		float centerOffset = (fontMetrics.bottom - fontMetrics.top - rowHeight) / 2.0F;
		float height = rowHeight + lineSpacing / 2;

		LineInfo onBreakPage;
		for (float lineY = originDownY; lineY <= originEndY;
				lineY += onBreakPage != null && onBreakPage.isGap ? onBreakPage.height : rowHeight + lineSpacing) {
			float lineEndX = getOffsetAt(getPaddingTop() + lineY);
			boolean isLink = this.isLinkAtY(getPaddingTop() + lineY);
			getPageOffset(getPaddingTop() + lineY);
			float rowStartX = 0.0F;
			if (lineY > originDownY) {
				rowStartX = this.getPageOffsetAt(getPaddingTop() + lineY);
			}
			float rowEndX;
			// A positive line-end x ends the row one row height past it; otherwise the row runs to
			// the right margin.
			if (lineEndX > 0.0F)
				rowEndX = rowHeight + lineEndX;
			else
				rowEndX = viewWidth - charSpacing - paddingRightPx;
			// On the last row the rectangle stops at the end handle. A row with extra paragraph
			// spacing is checked at its spaced position.
			if ((isLink ? ReaderSettings.getInstance().getParagraphSpacing() + lineY : lineY)
					+ (rowHeight + lineSpacing) > originEndY) {
				rowEndX = originEndX;
			}
			// A row ending exactly one charSpacing short of the margin is stretched to the margin.
			if (charSpacing + rowEndX == viewWidth
					- paddingRightPx) {
				rowEndX = viewWidth
						- paddingRightPx;
			}
			float lineTop = lineY + getPaddingTop();
			onBreakPage = getPageForY(scrollY - lineTop);
			float lineBottom;
			if ((onBreakPage != null) && (onBreakPage.isGap)) {
				lineBottom = lineTop + onBreakPage.height;
			} else {
				lineBottom = lineTop + height;
			}
			// Rows are clipped to the text area between the top inset and the view bottom.
			if (lineTop < getPaddingTop()) {
				lineTop = getPaddingTop();
			}
			if (lineBottom > viewHeight + getPaddingTop()) {
				lineBottom = viewHeight + getPaddingTop();
			}
			if (((onBreakPage == null) || (!onBreakPage.isGap))
					&& (lineBottom >= getPaddingTop()) && (lineTop <= viewHeight + getPaddingTop())) {
				if (rowStartX > 0.0F) {
					canvas.drawRect(rowStartX, lineTop + centerOffset, rowEndX,
							lineBottom + centerOffset, paint);
				} else {
					canvas.drawRect(originDownX, lineTop + centerOffset, rowEndX,
							lineBottom + centerOffset, paint);
				}
			}
			// After the first row, a row without its own start x begins at the left margin, less
			// charSpacing when the margin is wider than it.
			float leftMargin = contentLeftMargin;
			originDownX = leftMargin > charSpacing ? leftMargin - charSpacing : leftMargin;
			// Rows with extra paragraph spacing, and gap items, push the next row down by that
			// spacing as well.
			if (isLink || (onBreakPage != null)
					&& (onBreakPage.isGap)) {
				lineY += ReaderSettings.getInstance().getParagraphSpacing();
			}
		}
	}

	/**
	 * @param deltaY
	 *            滚屏高度
	 * @param canScroll
	 *            是否向 eventHandler 发送消息
	 * @return 是否已处理
	 */
	private boolean handleFling(float deltaY, boolean canScroll) {
		// Page mode 1 always returns false, so the caller handles the move itself. With no pages,
		// a delta beyond 4 px aborts scrolling and, when isFirstDraw2 and canScroll hold, sends 5
		// for negative deltas and 1 for positive ones. At the top, with reachedEnd set, scrollY is
		// clamped to the first page's total height. At the end, isAtEnd triggers message 1 and a
		// load-handler 1. Returns true when a boundary consumed the move.
		if ((this.pageList != null)
				&& (this.settings.getPageMode() == 1))
			return false;
		if ((pageList == null) || (pageList.size() == 0)) {
			if (deltaY < -4.0F) {
				abortScroll();
				if (isFirstDraw2 && canScroll) {
					eventHandler.sendEmptyMessage(5);
				}
			}
			if (deltaY > 4.0F) {
				abortScroll();
				if (isFirstDraw2 && canScroll) {
					eventHandler.sendEmptyMessage(1);
				}
			}
			return true;
		} else {
			if ((deltaY < 0.0F) && (reachedEnd)
					&& (TextDraw.this.scrollY >= -((TextPage) this.pageList.getFirst()).getTotalHeight())) {
				TextDraw.this.scrollY = (-((TextPage) this.pageList.getFirst()).getTotalHeight());
				isClicked = false;
				abortScroll();
				if (deltaY < -4.0F && isFirstDraw2 && canScroll) {
					eventHandler.sendEmptyMessage(5);
				}
				return true;
			}

			if (deltaY > 0.0F && isAtEnd()) {
				// At the end, a small move is only acted on in fling mode 0; a move larger than 4
				// px always is.
				if (deltaY > 4.0F || ReaderSettings.getInstance().getFlingMode() == 0) {
					abortScroll();
					if (isFirstDraw2 && canScroll) {
						eventHandler.sendEmptyMessage(1);
					}
					this.scrollHandler.sendEmptyMessage(1);
				}
				return true;
			}
			return false;
		}
	}
	public static int topPadding = DensityUtil
			.dipToPx((float) ReaderSettings.getInstance().getTopPadding());
	private boolean menuShowing = false;
	private boolean dialogShowing;
	boolean magnifierPending;
	boolean flinging = false;
	private boolean selectionMenuShowing = false;
	private boolean prevPagePending = false;
	private boolean nextPagePending = false;
	private boolean noteMenuShowing = false;
	private TextCache textCache = new TextCache();
	private String statusDetail;
	Point magnifierOffset;
	ZoomView magnifierView;
	Bitmap pageBitmap;

	/**
	 * Handles a move while a note range is being edited, and always returns true. It clamps y,
	 * shifts it off the handle bitmaps and ignores touches on notes or saved selections. Otherwise
	 * it takes the offset for the dragged handle and refuses positions inside another note. It
	 * moves downX/downY or endX/endY unless the handles would cross or land on each other, then
	 * updates the current note, the magnifier position and the cropped content.
	 */
	private boolean isSelectionAt(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (y < this.getPaddingTop())
			y = getPaddingTop();
		if (y > viewHeight + getPaddingTop())
			y = viewHeight + getPaddingTop();
		// The handle bitmaps sit above the start line and below the end line, so y moves by one
		// bitmap height toward the text line, as in handleSelectionTouch. noteFlagSaved and
		// isLayoutDirty select the direction.
		if (this.noteFlagSaved && y > this.lineHeight + this.lineSpacing) {
			y = y
					+ HandleResources.getStartHandle().getHeight();
		} else if (y < this.getHeight() - bottomMargin - (this.lineHeight + this.lineSpacing) - bottomPadding && this.isLayoutDirty) {
			y = y
					- HandleResources.getEndHandle().getHeight();
		}
		boolean ret = this.isTouchOnText(x, y);
		if (ret
				|| this.isInSelectionRange(x, y)) {
			return true;
		}
		long curCharOffset = 0;
		// The start handle resolves its offset with getCharOffsetAt; the end handle, or no handle,
		// uses findCharIndex.
		switch (activeHandle) {
		case -1:
			curCharOffset = this.getCharOffsetAt(x, y, y);
			break;
		case 1:
			curCharOffset = this.findCharIndex(x, y, false);
			break;
		default:
			curCharOffset = this.findCharIndex(x, y, false);
			break;
		}
		boolean isWithinNote = false;
		// A handle may not sit inside a saved note. The start handle tests [start, end) and the
		// end handle tests (start, end]. For a note from 100 to 150, a start at 100 is inside, an
		// end at 100 is not, and an end at 150 is.
		if (activeHandle == -1) {
			if (ApplicationInit.getNoteList() != null && ApplicationInit.getNoteList()
					.size() > 0) {
				Iterator it = ApplicationInit.getNoteList().iterator();
				while (it.hasNext()) {
					SelectionRange note = (SelectionRange) it
							.next();
					if (curCharOffset < note.getEnd()
							&& curCharOffset >= note.getStart()) {
						isWithinNote = true;
						break;
					}
				}
			}
		} else if (ApplicationInit.getNoteList() != null && ApplicationInit.getNoteList()
				.size() > 0) {
			Iterator it = ApplicationInit.getNoteList().iterator();
			while (it.hasNext()) {
				SelectionRange note = (SelectionRange) it
						.next();
				if (curCharOffset > note.getStart()
						&& curCharOffset <= note.getEnd()) {
					isWithinNote = true;
					break;
				}
			}
		}

		if (!isWithinNote) {
			SelectionRange currentSel = ApplicationInit.getCurrentNote();
			if (currentSel != null) {
				if (curCharOffset != -1L) {
					// Start handle moving before the end: it moves only when the two offset
					// methods disagree at the touch, and the touch is not at the end handle's x on
					// the end handle's line.
					if (curCharOffset < currentSel.getEnd()
							&& activeHandle == -1
							&& curCharOffset != currentSel.getStart()
							&& curCharOffset != currentSel
									.getEnd()) {
						boolean condFlag2 = false;
						if (this.settings.getLayoutMode() == 0) {
							condFlag2 = computeCharOffsetY(
									this.endX, this.endY) == computeCharOffsetX(
									x, y)
									&& getPageOffset(y) == getPageOffset(this.endY);
						} else {
							float curCharScreenX = computeCharOffsetY(
									this.endX, this.endY)
									+ LayoutUtil.getContentRect().left
									- this.charSpacing;
							float newCharScreenX = computeCharOffsetX(
									x, y)
									+ LayoutUtil.getContentRect().left
									- this.charSpacing;
							condFlag2 = curCharScreenX == newCharScreenX
									&& getPageOffset(y) == getPageOffset(this.endY);
						}
						if (!(curCharOffset == findCharIndex(x, y, false) ? true
								: condFlag2)) {
							this.downX = x;
							this.downY = y;
						}
					} else if (curCharOffset > currentSel
							.getStart()
							&& activeHandle == 1
							&& curCharOffset != currentSel
									.getStart()
							&& curCharOffset != currentSel
									.getEnd()) {
						// End handle moving after the start: it stays put when the touch is at the
						// start handle's spot or on a line above the start line.
						boolean condFlag2 = false;
						if (this.settings.getLayoutMode() == 0) {
							condFlag2 = (computeCharOffsetY(
									x, y) == computeCharOffsetX(
									this.downX, this.downY) && getPageOffset(this.downY) == getPageOffset(
									y))
									|| getPageOffset(y) < getPageOffset(this.downY);
						} else {
							float curCharScreenX = computeCharOffsetY(
									x, y)
									+ LayoutUtil.getContentRect().left
									- this.charSpacing;
							float newCharScreenX = computeCharOffsetX(
									this.downX, this.downY)
									+ LayoutUtil.getContentRect().left
									- this.charSpacing;
							condFlag2 = (curCharScreenX == newCharScreenX && getPageOffset(this.downY) == this
									.getPageOffset(y))
									|| getPageOffset(y) < getPageOffset(this.downY);
						}
						if (!condFlag2) {
							this.endX = x;
							this.endY = y;
						}
					} else if (curCharOffset > currentSel
							.getStart()
							&& curCharOffset < currentSel
									.getEnd()) {
						// Offset strictly inside the range: the dragged handle follows the touch,
						// and the start handle keeps the same same-spot guard.
						switch (activeHandle) {
						case -1:
							if (curCharOffset < currentSel.getEnd()
									&& curCharOffset != currentSel
											.getEnd()) {
								boolean condFlag1 = false;
								if (this.settings.getLayoutMode() == 0) {
									condFlag1 = computeCharOffsetY(
											this.endX, this.endY) == computeCharOffsetX(
											x, y)
											&& getPageOffset(y) == getPageOffset(this.endY);
								} else {
									float curCharScreenX = computeCharOffsetY(
											this.endX, this.endY)
											+ LayoutUtil.getContentRect().left
											- this.charSpacing;
									float newCharScreenX = computeCharOffsetX(
											x, y)
											+ LayoutUtil.getContentRect().left
											- this.charSpacing;
									condFlag1 = curCharScreenX == newCharScreenX
											&& getPageOffset(y) == getPageOffset(this.endY);
								}
								if (!condFlag1) {
									this.downX = x;
									this.downY = y;
								}
							}
							break;
						case 1:
							if (curCharOffset > currentSel
									.getStart()
									&& curCharOffset != currentSel
											.getStart()) {
								this.endX = x;
								this.endY = y;
							}
							break;
						default:
							// move whichever end of the selection is nearer to the touched character
							if (Math.abs(curCharOffset
									- currentSel.getStart()) < Math
									.abs(curCharOffset
											- currentSel.getEnd())) {
								// Nearer to the start, the start handle moves, but only when the
								// touch lies before the end handle on screen. Otherwise the end
								// handle moves when the touch lies after the start handle. With
								// start 100 and end 200, offset 120 counts as the start side.
								if ((y < this.endY)
										|| (y == this.endY && x < this.endX)) {
									this.downX = x;
									this.downY = y;
								}
							} else if ((y > this.downY)
									|| (y == this.downY && x > this.downX)) {
								this.endX = x;
								this.endY = y;
							}

						}
					} else if (curCharOffset == currentSel.getEnd()) {
						// Offset exactly at the end. The start handle may move there unless it
						// would meet the end handle or go below its line. The end handle may move
						// unless it would meet the start handle or go above its line.
						if (activeHandle == -1) {
							boolean condFlag1 = false;
							if (this.settings.getLayoutMode() == 0) {
								condFlag1 = (computeCharOffsetY(this.endX,
										this.endY) == computeCharOffsetX(x, y)
										&& getPageOffset(this.endY) == getPageOffset(y))
										|| getPageOffset(y) > getPageOffset(this.endY);
							} else {
								float curCharScreenX = computeCharOffsetY(
										this.endX, this.endY)
										+ LayoutUtil.getContentRect().left
										- this.charSpacing;
								float newCharScreenX = computeCharOffsetX(
										x, y)
										+ LayoutUtil.getContentRect().left
										- this.charSpacing;
								condFlag1 = (curCharScreenX == newCharScreenX
										&& getPageOffset(this.endY) == getPageOffset(y))
										|| getPageOffset(y) > getPageOffset(this.endY);
							}
							if (!condFlag1) {
								this.downX = x;
								this.downY = y;
							}
						} else {
							boolean condFlag1 = false;
							if (this.settings.getLayoutMode() == 0) {
								condFlag1 = (computeCharOffsetY(x, y) == computeCharOffsetX(
										this.downX, this.downY)
										&& getPageOffset(this.downY) == getPageOffset(y))
										|| getPageOffset(y) < getPageOffset(this.downY);
							} else {
								float curCharScreenX = computeCharOffsetY(x, y)
										+ LayoutUtil.getContentRect().left
										- this.charSpacing;
								float newCharScreenX = computeCharOffsetX(
										this.downX, this.downY)
										+ LayoutUtil.getContentRect().left
										- this.charSpacing;
								condFlag1 = (curCharScreenX == newCharScreenX
										&& getPageOffset(this.downY) == getPageOffset(y))
										|| getPageOffset(y) < getPageOffset(this.downY);
							}
							if (!condFlag1) {
								this.endX = x;
								this.endY = y;
							}
						}
					}
				}
			} else {
				// With no current note a fresh range is started, and the end follows the touch.
				currentSel = new SelectionRange();
				this.endX = x;
				this.endY = y;
			}
			// The magnifier is aimed at the dragged handle: the start handle's character x, or the
			// end handle's x limited to the right content edge. Layout mode 1 adds the content
			// rectangle's offset.
			int arrowX = (int) event.getX();
			int arrowY = (int) event.getY();
			switch (activeHandle) {
			case -1:
				if (this.viewWidth > this.viewHeight) {
					arrowX = (int) computeCharOffsetX(this.downX, this.downY);
					if (this.settings.getLayoutMode() == 1) {
						arrowX = (int) (arrowX
								+ LayoutUtil.getContentRect().left - this.charSpacing);
					}
				} else {
					arrowX = (int) computeCharOffsetX(this.downX, this.downY);
					if (this.settings.getLayoutMode() == 1) {
						arrowX = (int) (arrowX
								+ LayoutUtil.getContentRect().left - this.charSpacing);
					}
				}

				arrowY = (int) this.downY;
				break;
			case 1:
				arrowX = this.viewWidth + LayoutUtil.getContentRect().left
						- this.charSpacing - paddingRightPx;

				if (this.viewWidth > this.viewHeight) {
					int tmpArrowX = (int) computeCharOffsetY(this.endX,
							this.endY);
					if (this.settings.getLayoutMode() == 1)
						tmpArrowX = (int) (tmpArrowX
								+ LayoutUtil.getContentRect().left - this.charSpacing);
					if (tmpArrowX <= arrowX)
						arrowX = tmpArrowX;
				} else {
					int tmpArrowX = (int) computeCharOffsetY(this.endX,
							this.endY);
					if (this.settings.getLayoutMode() == 1) {
						tmpArrowX = (int) (tmpArrowX
								+ LayoutUtil.getContentRect().left - this.charSpacing);
					}
					if (tmpArrowX <= arrowX)
						arrowX = tmpArrowX;
				}
				arrowY = (int) this.endY;
				break;
			}
			// The dragged end may not pass the other end or land on its own old value. Such a
			// touch still moves the magnifier vertically, but keeps its x and leaves the range as
			// it was.
			if (curCharOffset != -1L) {
				boolean isWithinSelectionRange = true;
				if (this.activeHandle == -1 && (curCharOffset > currentSel.getEnd()
						|| curCharOffset == currentSel.getStart())) {
					isWithinSelectionRange = false;
				}
				if (this.activeHandle == 1 && (curCharOffset < currentSel.getStart()
						|| curCharOffset == currentSel.getEnd())) {
					isWithinSelectionRange = false;
				}
				try {
					this.magnifierBitmap = this.getMagnifierDown()
							.getBitmap();
					this.magnifierView
							.setZoomBitmap(this.magnifierBitmap);
					this.isMagnifierAbove = true;
					int dragY = (int) getPageOffset(this.activeHandle == -1 ? this.downY
							: this.endY) + this.getPaddingTop();
					int zoomY = (int) (event.getY()
							- this.magnifierBitmap.getHeight() - SPACE_SMALL);
					if (zoomY < 0) {
						zoomY = (int) (event.getY() + (float) SPACE_LARGE);
						this.magnifierBitmap = this
								.getEndHandleDrawable().getBitmap();
						this.magnifierView
								.setZoomBitmap(this.magnifierBitmap);
						this.isMagnifierAbove = false;
					}
					this.magnifierView.setMagnifierDown(this.isMagnifierAbove);
					if (isWithinSelectionRange) {
						this.magnifierOffset.set(arrowX
								- this.magnifierBitmap.getWidth() / 2, zoomY);
					} else {
						this.magnifierOffset.set(this.magnifierOffset.x, zoomY);
					}
					if (isWithinSelectionRange) {
						// Builds the range from the handles: the start from getCharOffsetAt at the
						// start handle, the end from findCharIndex at the end handle. When both
						// give the same offset, the end is widened by one character.
						long startChar = this.getCharOffsetAt(this.downX, this.downY, this.endY);
						long endChar = this.findCharIndex(this.endX, this.endY, false);
						long selEndChar = endChar;
						if (startChar == endChar) {
							selEndChar = this.findCharIndex(this.endX, this.endY, true);
							if (selEndChar == -1L) {
								selEndChar = endChar;
							}
						}

						// the new range must not overlap any saved note
						boolean overlapsNote = false;
						if (ApplicationInit.getNoteList() != null && ApplicationInit.getNoteList()
								.size() > 0) {
							Iterator it = ApplicationInit.getNoteList().iterator();
							while (it.hasNext()) {
								SelectionRange note = (SelectionRange) it
										.next();
								// Overlap means covering a non-empty note, starting in [start,
								// end), or ending in (start, end]. With a note from 100 to 150, a
								// range from 90 to 120 overlaps and the touch is dropped
								// unchanged, while 150 to 180 does not overlap.
								if (note.getStart() != note.getEnd()
										&& startChar <= note.getStart()
										&& selEndChar >= note.getEnd()
										|| startChar >= note.getStart()
										&& startChar < note.getEnd()
										|| selEndChar > note.getStart()
										&& selEndChar <= note.getEnd()) {
									overlapsNote = true;
									break;
								}
							}
						}
						if (overlapsNote) {
							return true;
						}

						// Only the dragged end changes, and only while it stays ordered against
						// the other end.
						if (this.activeHandle == -1 && startChar != -1L && startChar < currentSel.getEnd()) {
							currentSel.setStart(startChar);
						}

						if (this.activeHandle == 1 && selEndChar != -1L && selEndChar > currentSel.getStart()) {
							currentSel.setEnd(selEndChar);
						}

						currentSel.setColor(this.settings.getNoteColorIndex());
						ApplicationInit.setCurrentNote(currentSel);
						this.invalidate();
						((View) this.getParent()).setDrawingCacheEnabled(true);
						((View) this.getParent()).buildDrawingCache(true);
						Bitmap curBitmap = ((View) this.getParent()).getDrawingCache(true);
						if (curBitmap == null) {
							this.disableDrawingCache();
							((View) this.getParent()).buildDrawingCache(true);
							curBitmap = ((View) this.getParent()).getDrawingCache(true);
						}

						if (curBitmap != null) {
							// Same crop as handleSelectionTouch, but sized from lineHeight and
							// measured from contentLeftMargin. In layout mode 1 the content
							// rectangle's left is added after the zero clamp.
							int sourceY = (dragY < 0 ? 0 : dragY) - this.lineSpacing / 2;
							int sourceHeight = this.lineHeight + this.lineSpacing * 2;
							float scale = (float) (this.magnifierBitmap.getHeight()
									- DensityUtil.dipToPx(25.0F)) / sourceHeight;
							int sourceWidth = (int) ((this.magnifierBitmap.getWidth()
									- DensityUtil.dipToPx(10.0F)) / scale);
							int visibleChars = sourceWidth / (this.lineHeight + this.charSpacing);
							int charColumn = (arrowX - TextDraw.contentLeftMargin) / (this.lineHeight + this.charSpacing);
							int startColumn = this.activeHandle == -1 ? charColumn - 1 : charColumn;
							int columnX = startColumn * (this.lineHeight + this.charSpacing)
									+ TextDraw.contentLeftMargin;
							// Decrementing first makes the shift (visibleChars - 1) / 2 columns,
							// which centres the handle's column.
							visibleChars--;
							int sourceX = columnX - visibleChars / 2
									* (this.lineHeight + this.charSpacing);
							if (sourceX < 0) {
								sourceX = 0;
							}
							// in layout mode 1 the content starts at the layout's left edge
							if (ReaderSettings.getInstance().getLayoutMode() == 1) {
								sourceX += LayoutUtil.getContentRect().left;
							}

							if (sourceX + sourceWidth > curBitmap.getWidth()) {
								while (sourceX + sourceWidth > curBitmap
										.getWidth()) {
									--sourceX;
								}
							}

							if (sourceY + sourceHeight > curBitmap.getHeight()) {
								sourceY = curBitmap.getHeight() - sourceHeight;
							}

							this.pageBitmap = Bitmap.createBitmap(curBitmap,
									sourceX, sourceY < 0 ? 0 : sourceY, sourceWidth, sourceHeight);
							this.matrix.reset();
							this.matrix.postScale(scale, scale);
							this.pageBitmap = Bitmap
									.createBitmap(this.pageBitmap, 0, 0,
											sourceWidth, sourceHeight,
											this.matrix, true);
							this.magnifierView.setContentBitmap(this.pageBitmap);
						}
					}

					// If the delayed show is still pending, the popup is shown now so it can
					// follow the drag.
					if (this.magnifierPending && !this.magnifierPopup.isShowing()) {
						this.flipRunnable.run();
					}

					this.magnifierPopup.update(
							this.getLeft()
									+ this.magnifierOffset.x,
							this.getTop() + this.magnifierOffset.y, -1, -1);
					if (this.magnifierPopup.isShowing()) {
						this.magnifierView.invalidate();
					}
					return true;
				} catch (Exception e) {
					ErrorLogger.warn(e);
				}
			}
		}

		return true;
	}

	/**
	 * Lays out the book's first page from offset 0, title first through getPageTop, and reads
	 * paragraphs until the page height is reached. Returns true only when the stream runs out
	 * first, after releasing the page and setting endReached. Returns false when the page fills or
	 * when an error occurs.
	 */
	private boolean isPageVisible(TextPage page) {
		page.setFromStart(true);
		page.setStartOffset(0L);

		try {
			this.bookReader.seek(0L, true);
		} catch (IOException e) {
			if (page != null) {
				page.release();
			}

			ErrorLogger.error(e);
			return false;
		}

		float pageBottom = this.getPageTop(page);
		int offset = 0;
		HandleResources paragraph = null;

		try {
			while (true) {
				if (paragraph != null && paragraph.getLength() != 0) {
					offset = paragraph.getNextOffset();
				}

				paragraph = HandleResources.load(this.bookReader, this.bookContext,
						this.settings, this.bookReader.getEncoding(), this.bookPath, offset);
				if (paragraph == null) {
					this.endReached = true;
					this.enabled = true;
					if (this.pageList != null) {
						if (page != null) {
							page.release();
							page = null;
						}

						this.isLoading = false;
					}

					return true;
				}

				if (this.bookmarkText != null) {
					paragraph.setHighlightText(this.bookmarkText);
				}

				pageBottom = page.layout(paragraph, pageBottom, this.paint);
				page.addParagraph(paragraph);
				if (pageBottom >= (float) this.pageHeight) {
					int lineHeightPx = this.lineHeight;
					int lineSpacingPx = this.lineSpacing;
					int viewHeightPx = this.viewHeight;
					break;
				}
			}
		} catch (Exception e) {
			if (page != null) {
				page.release();
			}

			ErrorLogger.error(e);
			return false;
		}

		return false;
	}

	/**
	 * Stack height of the pages before index lineIndex, capped at the list size. With heights 800
	 * and 700, index 2 gives 1500. onDragDelta compares scrollY against these page tops.
	 */
	private final float getLineTopY(int lineIndex) {
		float topY = 0.0F;
		if (this.pageList != null) {
			topY = 0.0F;
			for (int i = 0; i < lineIndex && i < this.pageList.size(); ++i) {
				TextPage page = (TextPage) this.pageList
						.get(i);
				int lineHeightPx = this.lineHeight;
				topY += page.getPageHeight();
			}
		}

		return topY;
	}

	/**
	 * Read mode 1 counterpart of drawSelection, in the note colour. It draws one rectangle per
	 * line from the start handle to the end handle. Image items are drawn and advanced at their
	 * own height, and all rows stay within the content rectangle's right edge.
	 */
	private void drawSelectionLines(Canvas canvas) {
		float startAbsX = computeCharOffsetX(this.downX, this.downY);
		float startAbsY = getPageOffset(this.downY);
		float endAbsX = computeCharOffsetY(this.endX, this.endY)
				+ LayoutUtil.getContentRect().left
				- this.charSpacing;
		float endAbsY = getPageOffset(this.endY);
		Paint drawPaint = new Paint();
		drawPaint.setColor(ApplicationInit.getNoteColors()[ReaderSettings
				.getInstance().getNoteColorIndex()]);
		drawPaint.setAlpha(150);
		Paint.FontMetrics fm = this.paint.getFontMetrics();
		float horizOffset = (fm.bottom - fm.top - this.lineHeight) / 2.0F;
		float highlightHeight = this.lineHeight + this.lineSpacing / 2;
		float rightLimit = this.viewWidth + LayoutUtil.getContentRect().left - paddingRightPx;
		float lineRight = rightLimit;
		PageItem item = null;

		for (float lineY = startAbsY; lineY <= endAbsY; lineY += item != null && item.isImage ? item.height
				: this.lineHeight + this.lineSpacing) {
			float lineLeft = LayoutUtil.getContentRect().left + startAbsX - this.charSpacing;
			float lineEndX = getOffsetAt(this.getPaddingTop() + lineY);
			boolean extraSpacing = this.isLinkAtY(this.getPaddingTop() + lineY);
			item = getPageForY(this.getPaddingTop() + lineY);
			float lineStartX = 0.0F;
			if (lineY > startAbsY) {
				lineStartX = getPageOffsetAt(this.getPaddingTop() + lineY);
			}
			// A line that ends early stops one line height past its last character; otherwise the
			// row reaches the right limit.
			lineRight = lineEndX > 0.0F && lineRight > lineEndX
					? lineEndX + this.lineHeight + LayoutUtil.getContentRect().left - this.charSpacing
					: rightLimit;
			float nextLineY = (extraSpacing ? ReaderSettings.getInstance().getParagraphSpacing() + lineY : lineY)
					+ (this.lineHeight + this.lineSpacing);
			float drawY = lineY + this.getPaddingTop();
			if (nextLineY > endAbsY) {
				lineRight = endAbsX;
			}
			if (lineRight >= rightLimit) {
				lineRight = rightLimit;
			}
			if (this.charSpacing + lineRight == rightLimit) {
				lineRight = rightLimit;
			}
			// A row never ends left of where it starts.
			if (lineStartX > lineRight) {
				lineRight = lineStartX;
			}
			if (lineStartX > 0.0F) {
				canvas.drawRect(lineStartX, drawY + horizOffset, lineRight,
						(item != null && item.isImage ? item.height : highlightHeight) + drawY + horizOffset, drawPaint);
			} else {
				canvas.drawRect(lineLeft, drawY + horizOffset, lineRight,
						(item != null && item.isImage ? item.height : highlightHeight) + drawY + horizOffset, drawPaint);
			}
			float nextX = contentLeftMargin;
			startAbsX = nextX > this.charSpacing ? nextX - this.charSpacing : nextX;
			if (extraSpacing) {
				lineY += ReaderSettings.getInstance().getParagraphSpacing();
			}
		}

	}

	/**
	 * Reports whether the character under the touch belongs to a saved note and, if so, records
	 * that note with setCurNoteBean. Without a current note, a note covers [start, end). With one,
	 * only offsets strictly inside count. An empty note matches only its own offset. For a note
	 * from 100 to 150 and no current note, 100 hits and 150 misses.
	 */
	private boolean isTouchOnText(float x, float y) {
		long charOffset = this.getCharOffsetAt(x, y, y);
		boolean isOnText = false;
		if (ApplicationInit.getNoteList() != null && ApplicationInit.getNoteList()
				.size() > 0) {
			Iterator it = ApplicationInit.getNoteList().iterator();
			while (true) {
				if (!it.hasNext()) {
					break;
				}

				SelectionRange sb = (SelectionRange) it
						.next();
				if (ApplicationInit.getCurrentNote() == null
						&& sb.getStart() <= charOffset
						&& sb.getEnd() > charOffset
						|| sb.getStart() < charOffset
						&& sb.getEnd() > charOffset
						|| sb.getStart() == charOffset
						&& sb.getEnd() == charOffset) {
					this.setCurNoteBean(sb);
					isOnText = true;
					break;
				}
			}
		}

		return isOnText;
	}

	/**
	 * Single-tap handling for read mode 0; always returns true. Open dialogs, note menus, menus
	 * and the selection menu are dismissed first, in that order. Otherwise a tap on note text
	 * sends 111 with the text, and a tap on an image sends 9 with its path. The top third pages
	 * up, the bottom third pages down and the middle sends 2; while flinging, a middle tap also
	 * pages down. With viewHeight 900, y below 300 pages up and y from 600 pages down.
	 */
	private boolean handleSingleTap(MotionEvent e) {
		if (this.dialogShowing) {
			this.eventHandler.sendEmptyMessage(-6);
		} else if (this.noteMenuShowing) {
			this.eventHandler.sendEmptyMessage(-8);
		} else {
			if (this.menuShowing) {
				this.eventHandler.sendEmptyMessage(-2);
				return true;
			}

			if (this.selectionMenuShowing) {
				this.eventHandler.sendEmptyMessage(-2);
				this.eventHandler.sendEmptyMessage(-1);
				this.eventHandler.sendEmptyMessage(-5);
				this.selectionMenuShowing = false;
			} else {
				if (!this.animatingFlag && !this.isLoading && !this.isClicked
						&& ApplicationInit.getNoteList() != null) {
					String noteText = this.getNoteTextAt(e.getX(), e.getY());
					if (noteText != null && !noteText.equals("")) {
						Message noteMessage = new Message();
						noteMessage.obj = noteText;
						noteMessage.what = 111;
						this.eventHandler.sendMessage(noteMessage);
						return true;
					}
				}

				if (this.prevPagePending) {
					this.handlePrevPage();
				}

				if (this.nextPagePending) {
					this.handleNextPage();
				}

				float tapY = e.getY();
				PageItem tappedItem = this.getPageForY(this.scrollY - tapY);
				if (tappedItem == null || !tappedItem.isImage
						|| !DensityUtil.isValidPath(tappedItem.imagePath)) {
					// textCache is cleared before any page turn.
					if (tapY <= (float) (this.viewHeight / 3) || tapY >= (float) (this.viewHeight / 3 * 2) || this.flinging) {
						this.textCache.clear();
						if (tapY < (float) (this.viewHeight / 3)) {
							try {
								this.pageUp();
							} catch (Exception ex) {
								ErrorLogger.error(ex);
							}
						} else {
							this.pageDown();
						}
					} else {
						this.eventHandler.sendEmptyMessage(2);
					}
				} else {
					Message imageMessage = new Message();
					imageMessage.obj = tappedItem.imagePath;
					imageMessage.what = 9;
					this.eventHandler.sendMessage(imageMessage);
				}
			}
		}

		return true;
	}
    public static int PRELOAD_PAGES = 2;
    /**
     * isAnimating is set while an animator drag follows the finger. isAnimating2 is set when a
     * read mode 1 touch began in a side third. onDraw hands drawing to the animator during a
     * programmatic flip, a tap turn, or when both flags are set, provided canScroll allows it.
     */
    boolean isAnimating;
    boolean isAnimating2;
    private boolean menuLongPressPending;
    private boolean isHandleLeftDrag;
    /**
     * While set, a custom click-area tap in handleTouch starts no turn; refreshPending sets it
     * around a turn without animation.
     */
    boolean isMenuLocked;
    /**
     * Where loadPrevPage starts laying out; it is moved down for short pages so the text ends at
     * the page bottom.
     */
    float layoutTop = 0.0F;
    PageStyle pageStyle = null;
    /**
     * Set by loadPrevPage at the book start, after which loadPrevPage returns at once;
     * loadNextPage clears it.
     */
    boolean startReached = false;
    int appendedPageCount = -1;
    /**
     * Screen point of the last down event; handleTouch compares the tap x with it to choose the
     * turn direction.
     */
    private PointF downPoint = new PointF();
    private int firstVisibleIndex = -1;
    private int secondVisibleIndex = -1;
    private String savedText;
    private String savedNote;

    /**
     * Returns the word under the touch. In page mode 1 it reads slot 2 and gives "" when nothing
     * is found or on error. In mode 0 it reads the stacked page under the touch and gives null
     * when none is found.
     */
    private String getTextAt(float x, float y) {
        String text;
        if (settings.getPageMode() == 1) {
            try {
                if (pageList == null) {
                    text = "";
                } else {
                    TextPage page = (TextPage) pageList.getPageAt(2);
                    if (page != null) {
                        float offY = y - (getPaddingTop() + LayoutUtil.getContentRect().top);
                        text = page.getWordAt(page.findLine(offY, settings.getParagraphSpacing(), lineHeight + lineSpacing).lineIndex, x, offY);
                    } else {
                        text = "";
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
                text = "";
            }
        } else if (pageList != null && pageList.getLastPosition() == 0) {
            text = null;
        } else {
            float offY = y - getPaddingTop();
            PagePosition pos = this.findLineAt(scrollY <= 0.0F ? scrollY - offY : offY + scrollY, false);
            int pagePosition = pos.pagePosition;
            if (pagePosition < pageList.getLastPosition() && pageList.getPage(pagePosition) != null) {
                LineLocation location = ((TextPage) pageList.getPage(pagePosition)).findLine(pos.lineTop,
                        settings.getParagraphSpacing(), lineHeight + lineSpacing);
                text = ((TextPage) pageList.getPage(pagePosition)).getWordAt(location.lineIndex, x, pos.lineTop);
            } else {
                text = null;
            }
        }
        return text;
    }

    /**
     * Draws the stacked pages of read mode 0. A page is drawn at scrollY plus its top plus
     * marginLeft when its bottom lies below the view top. Visible height is summed, with a page
     * cut at the top counting only its shown part, and drawing stops once the sum reaches
     * viewHeight. Every page is flagged in or out of a window twice the view height, and the first
     * two drawn indices are recorded.
     */
    private void drawPage(Canvas canvas) {
        canvas.save();
        float height = 0;
        float top = 0;
        int maxHeight = 2 * (this.viewHeight + bottomMargin);
        secondVisibleIndex = firstVisibleIndex = -1;
        int i = 0;
        for (; i < 5; i++) {
            // A missing page ends drawing, but later slots still get their bounds flag.
            if (this.pageList.getPage(i) == null) {
                for (int j = i + 1; j < 5; j++) {
                    if (this.pageList.getPage(j) != null) {
                        float h = ((TextPage) pageList.getPage(j)).getHeight();

                        if (top + scrollY >= 0 && top + scrollY <= maxHeight) {
                            ((TextPage) pageList.getPage(j)).setInBounds(true);
                        } else
                            ((TextPage) pageList.getPage(j)).setInBounds(false);
                        top += h;
                    }
                }
                break;
            }
            // With scrollY -900, heights 800 and 800, and viewHeight 1000: page 0 ends at -800 and
            // is skipped. Page 1 is drawn at -100 and adds 700 px. Page 2 then brings the sum to
            // 1500, which ends the loop.
            float h = ((TextPage) pageList.getPage(i)).getHeight();
            if (scrollY > -(top + h)) {
                ((TextPage) this.pageList.getPage(i)).draw(canvas, this.scrollY + top + marginLeft, this.paint);
                if (this.scrollY + top >= 0 && top + scrollY <= maxHeight) {
                    ((TextPage) pageList.getPage(i)).setInBounds(true);
                } else
                    ((TextPage) pageList.getPage(i)).setInBounds(false);

                // a page cut off at the top only counts with its visible part
                if (top + scrollY < 0.01) {
                    height = top + scrollY + ((TextPage) pageList.getPage(i)).getHeight() + height;
                } else {
                    height = ((TextPage) pageList.getPage(i)).getHeight() + height;

                }
                if (firstVisibleIndex == -1) {
                    firstVisibleIndex = i;
                } else if (secondVisibleIndex == -1) {
                    secondVisibleIndex = i;
                }

            } else {
                if (top + scrollY >= 0 && top + scrollY <= maxHeight) {
                    ((TextPage) pageList.getPage(i)).setInBounds(true);
                } else
                    ((TextPage) pageList.getPage(i)).setInBounds(false);
            }
            top += h;
            if (height > this.viewHeight - 0.01) {
                for (int j = i + 1; j < 5; j++) {
                    if (this.pageList.getPage(j) != null) {
                        float h2 = ((TextPage) pageList.getPage(j)).getHeight();

                        if (top + scrollY >= 0 && top + scrollY <= maxHeight) {
                            ((TextPage) pageList.getPage(j)).setInBounds(true);
                        } else
                            ((TextPage) pageList.getPage(j)).setInBounds(false);
                        top += h2;
                    }
                }
                break;
            }
        }
        canvas.restore();
    }

    /**
     * Whether the line at screen y reports isLinkAt for its located offset; the selection drawers
     * add paragraph spacing after such lines.
     */
    private boolean isLinkAtY(float absVarY) {
        boolean r = false;
        if (pageList != null) {
            if (ReaderSettings.getInstance().getPageMode() == 0) {
                float y = scrollY <= 0 ? scrollY - getPageOffset(absVarY) : scrollY + getPageOffset(absVarY);
                PagePosition pos = this.findLineAt((float) y, false);
                TextPage page = (TextPage) pageList.getPage(pos.pagePosition);
                if (pos.pagePosition <= pageList.getLastPosition() && page != null) {
                    if (page.getLineList().size() == 0 && pos.pagePosition != 0) {
                        page = (TextPage) pageList.getPage(pos.pagePosition - 1);
                    }
                    LineLocation location = page.findLine(pos.lineTop,
                            settings.getParagraphSpacing(), lineHeight + lineSpacing);
                    int lineIdx = location.lineIndex < 0 ? 0 : location.lineIndex;
                    if (lineIdx >= page.getLineList().size()) {
                        lineIdx = page.getLineList().size() - 1;
                    }
                    HandleResources line = (HandleResources) page.getLineList().get(lineIdx);

                    r = line.isLinkAt(location.offset);
                }
            } else {
                float offY = absVarY - getPaddingTop();
                TextPage page = (TextPage) pageList.getPageAt(2);
                LineLocation location = page.findLine((float) offY, settings.getParagraphSpacing(), lineHeight + lineSpacing);
                int lineIdx = location.lineIndex < 0 ? 0 : location.lineIndex;
                if (lineIdx >= page.getLineList().size()) {
                    lineIdx = page.getLineList().size() - 1;
                }
                HandleResources line = (HandleResources) page.getLineList().get(lineIdx);
                r = line.isLinkAt(location.offset);
            }
        }
        return r;
    }

    /**
     * Index 1 checks slot 1 and index 2 checks slot 3. Any other value, or an empty slot, gives
     * false.
     */
    private boolean hasPageAt(int screenIdx) {
        boolean r = false;
        if (pageList != null) {
            synchronized (lock) {
                TextPage firstPage = (TextPage) pageList.getPageAt(1);
                TextPage lastPage = (TextPage) pageList.getPageAt(3);

                if (screenIdx == 1
                        && firstPage != null
                        && firstPage.getLineList() != null
                        && firstPage.getLineList().size() > 0
                ) {
                    r = true;
                } else if (screenIdx == 2
                        && lastPage != null
                        && lastPage.getLineList() != null && lastPage.getLineList().size() > 0) {
                    r = true;
                }
            }
        }
        return r;
    }

    /**
     * Called from onTouchEvent for moves while noting; always returns true. States set by
     * setListenSettingShow and setJumping, and the menu states, are dismissed first. Otherwise a
     * word under the touch is sent as 111, and a pending heFlagA or heFlagB turns the page. A
     * middle-third tap opens an image (9) or toggles the menu (2). Side taps turn the page, either
     * by custom click area or by comparing x with the down point.
     */
    private boolean handleTouch(MotionEvent event) {
        if (isHandleLeftDrag) {
            eventHandler.sendEmptyMessage(-6);
        } else if (isHandleRightDrag) {
            eventHandler.sendEmptyMessage(-8);
        } else if (menuLongPressPending) {
            eventHandler.sendEmptyMessage(-2);
        } else if (heShowing) {
            eventHandler.sendEmptyMessage(-2);
            eventHandler.sendEmptyMessage(-1);
            eventHandler.sendEmptyMessage(-5);
            heShowing = false;
        } else {
            if (!animatingFlag && !isLoading && !isClicked
                    && (!isAnimating || !isAnimating2)
                    && ApplicationInit.getSelections() != null) {
                String selectedText = getTextAt(event.getX(), event.getY());
                if (selectedText != null && !selectedText.equals("")) {
                    Message msg = new Message();
                    msg.obj = selectedText;
                    msg.what = 111;
                    eventHandler.sendMessage(msg);
                    return true;
                }
            }
            if (heFlagA) {
                handlePrevPage();
            } else if (heFlagB) {
                handleNextPage();
            } else {
                float x = event.getX();
                // a tap in the middle third toggles the menu or opens an image
                if (x > viewWidth / 3 && x < viewWidth / 3 * 2 && !isAnimating2) {
                    LineInfo info = getPageForY(event.getY());
                    if (info != null && info.isImage && DensityUtil.isValidPath(info.imagePath)) {
                        Message msg = new Message();
                        msg.obj = info.imagePath;
                        msg.what = 9;
                        eventHandler.sendMessage(msg);
                    } else {
                        isClicked = false;
                        isAnimating2 = isAnimating = false;
                        eventHandler.sendEmptyMessage(2);
                    }
                } else {
                    try {
                        textCache.reset();
                        boolean shouldTurnPage = false;
                        if (settings.isCustomClickArea()) {
                            currentPageIndex = this.clickAreaResolver.getClickArea();
                            if (currentPageIndex == 1) {
                                shouldTurnPage = turnToNextPage();
                            } else if (currentPageIndex == 2) {
                                shouldTurnPage = turnToPrevPage();
                            } else if (currentPageIndex == 65 || currentPageIndex == 66) {
                                // Click areas 65 and 66 always start a turn, without checking for
                                // a neighbour page.
                                shouldTurnPage = true;
                            }
                            if (shouldTurnPage && !isMenuLocked) {
                                isClicked = true;
                                startPageTurn(currentPageIndex);
                            }
                        } else if (x > downPoint.x) {
                            turnToNextPage();
                        } else {
                            turnToPrevPage();
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns the image flag, content and image path of the line at y. In page mode 0, y is a
     * stack position for findLineAt; in other modes it is a screen y on slot 2. Returns null when
     * no page covers it.
     */
    private LineInfo getPageForY(float y) {
        int lineIdx = 0;
        LineInfo info;
        if (pageList == null) {
            info = null;
        } else {
            HandleResources line;
            if (ReaderSettings.getInstance().getPageMode() == 0) {
                PagePosition pos = this.findLineAt(y, false);
                TextPage page = (TextPage) pageList.getPage(pos.pagePosition);
                if (pos.pagePosition > pageList.getLastPosition() || page == null || page.getLineList() == null) {
                    return null;
                }
                if (page.getLineList().size() == 0 && pos.pagePosition != 0) {
                    page = (TextPage) pageList.getPage(pos.pagePosition - 1);
                }
                int index = page.findLine(pos.lineTop, settings.getParagraphSpacing(), lineHeight + lineSpacing).lineIndex;
                if (index >= 0) {
                    lineIdx = index;
                }
                int clamped = lineIdx >= page.getLineList().size() ? page.getLineList().size() - 1 : lineIdx;
                line = (HandleResources) page.getLineList().get(clamped);
            } else {
                float offY = y - getPaddingTop();
                TextPage page = (TextPage) pageList.getPageAt(2);
                if (page == null) {
                    return null;
                }
                int index = page.findLine(offY, settings.getParagraphSpacing(), lineHeight + lineSpacing).lineIndex;
                if (index >= 0) {
                    lineIdx = index;
                }
                int clamped = lineIdx >= page.getLineList().size() ? page.getLineList().size() - 1 : lineIdx;
                line = (HandleResources) page.getLineList().get(clamped);
            }
            info = line == null ? null : new LineInfo(this, line.isImage(), line.getContent(), line.getImagePath());
        }
        return info;
    }

    /**
     * Read mode 1 builder for the page before slot position. It reads paragraphs backwards from
     * that slot's first line until another line would not fit or offset 0 is reached, trims
     * overflow from the top, and stores the page at position - 1. A short page is pushed down so
     * its text ends at the bottom. Reaching offset 0 from row 0 marks the book start.
     */
    private void loadPrevPage(int position) {
        if (!startReached && pageList != null) {
            LinkedList<HandleResources> list = new LinkedList<>();
            float top = -lineSpacing;
            float paragraphSpacing = ReaderSettings.getInstance().getParagraphSpacing();
            TextPage page = (TextPage) pageList.getPageAt(position);
            if (page != null) {
                HandleResources first = (HandleResources) page.getLineList().getFirst();
                long startOffset = first.getStartOffset();
                if (startOffset != 0L || first.getStartRow() != 0) {
                    TextPage newPage;
                    try {
                        list.clear();
                        int width = viewWidth;
                        computePageHeight();
                        int height = pageHeight;
                        newPage = new TextPage(width, height);
                    } catch (Exception e) {
                        LogUtil.e(e);
                        return;
                    }
                    int rowCount = first.getStartRow();
                    int minRows;
                    // In paragraph mode, for a text line at the very top of the page, one extra
                    // row is counted, and at least 2 rows must remain before a leading image is
                    // dropped; otherwise 1.
                    if (settings.isParagraphMode() && !first.isImage() && page.getOffsetY() < 0.1) {
                        rowCount++;
                        minRows = 2;
                    } else {
                        minRows = 1;
                    }
                    if (rowCount != 0) {
                        HandleResources copy = new HandleResources(first);
                        if (searchKeyword != null) {
                            copy.setKeyword(searchKeyword);
                        }
                        list.addFirst(copy);
                        copy.setStartRow(0);
                    }
                    int state = first != null && first.getLineCount() != 0 ? first.getStartState() : 0;
                    float contentHeight = top + (lineHeight + lineSpacing) * rowCount;
                    int imageRows = 0;
                    boolean hasImage = false;
                    // read paragraphs backwards until the page is filled
                    while (lineHeight + contentHeight + lineSpacing + paragraphSpacing <= pageHeight && !startReached && startOffset != 0L) {
                        try {
                            bookReader.seek(startOffset, true);
                            // Steps back until the stream is before the current start, which lands
                            // on the previous paragraph.
                            bookReader.moveToPrevious();
                            while (bookReader.getPosition() >= startOffset) {
                                bookReader.moveToPrevious();
                            }
                            HandleResources line = HandleResources.read(bookReader,
                                    pageStyle, settings, bookReader.getCodePage(), bookPath, state);
                            if (line != null) {
                                if (line.getLineCount() != 0) {
                                    state = line.getStartState();
                                }
                                if (list.size() != 0) {
                                    TextPage.newParagraph();
                                }
                                int lineCount = line.getLineCount();
                                if (lineCount != 0) {
                                    contentHeight += (lineHeight + lineSpacing) * lineCount + paragraphSpacing;
                                }
                                rowCount += lineCount;
                                imageRows = line.measureRows(lineHeight, bookReader.getCodePage());
                                if (imageRows != 0) {
                                    hasImage = true;
                                    rowCount += imageRows - lineCount;
                                    contentHeight += (float) ((imageRows - lineCount) * (lineHeight + lineSpacing));
                                }
                                list.addFirst(line);
                                startOffset = line.getStartOffset();
                                if (searchKeyword != null) {
                                    line.setKeyword(searchKeyword);
                                }
                            }
                            if (startOffset == 0L) {
                                break;
                            }
                        } catch (Exception e) {
                            newPage.recycle();
                            LogUtil.e(e);
                            return;
                        }
                    }
                    if (rowCount == 0 && startOffset == 0L) {
                        newPage.recycle();
                        return;
                    }
                    layoutTop = lineHeight;
                    // Overflow is cut from the top as in buildPages, rounded up to whole lines. A
                    // leading image is dropped when at least minRows other rows remain, and the
                    // layout start then moves so the rest ends at the bottom.
                    if (contentHeight > pageHeight) {
                        if (!list.isEmpty()) {
                            HandleResources firstLine = list.getFirst();
                            if (firstLine != null) {
                                if (firstLine.isImage()) {
                                    if (rowCount - imageRows >= minRows) {
                                        list.removeFirst();
                                        startOffset = list.getFirst().getStartOffset();
                                        layoutTop = lineHeight + pageHeight - (rowCount - imageRows) * (lineHeight + lineSpacing);
                                    }
                                    list.getFirst().setStartRow(0);
                                } else if ((contentHeight - pageHeight) % (lineHeight + lineSpacing) == 0.0F) {
                                    list.getFirst()
                                            .setStartRow((int) ((contentHeight - pageHeight) / (lineHeight + lineSpacing)));
                                } else {
                                    list.getFirst()
                                            .setStartRow((int) ((contentHeight - pageHeight) / (lineHeight + lineSpacing)) + 1);
                                }
                            }
                        }
                    } else if (lineHeight + contentHeight + lineSpacing + paragraphSpacing < pageHeight) {
                        // A short page starts lower so its text ends at the bottom. With
                        // pageHeight 1000, contentHeight 590 and lineHeight 40, layout starts at
                        // 449; with an image present the lineHeight is not added.
                        if (hasImage) {
                            layoutTop = pageHeight - contentHeight - 1.0F;
                        } else {
                            layoutTop = lineHeight + pageHeight - contentHeight - 1.0F;
                        }
                    }
                    boolean isFirst = true;
                    while (list.size() != 0) {
                        newPage.setChapter(bookReader.getChapter());
                        if (isFirst) {
                            newPage.setFirstLine(isFirst);
                            isFirst = false;
                        }
                        // Lines that would start below the page are removed from the queue without
                        // layout.
                        if (layoutTop <= pageHeight) {
                            layoutTop = newPage.layoutLine(list.getFirst(), layoutTop, paint, true);
                            newPage.addLine(list.getFirst());
                        }
                        list.remove();
                    }
                    // The new page is discarded if the list was released or nothing was laid out.
                    synchronized (PageStyle.class) {
                        if (pageList == null || newPage.getLineList().size() <= 0) {
                            newPage.recycle();
                            return;
                        }
                        pageList.setPage(newPage, position - 1);
                    }
                    HandleResources firstLine = (HandleResources) newPage.getLineList().getFirst();
                    // Book start: offset 0 has been reached and the page begins at row 0.
                    if (startOffset == 0L && (firstLine == null || firstLine.getStartRow() == 0)) {
                        newPage.setBookStart();
                        handleBookStart(newPage);
                        startReached = true;
                        isLoading = false;
                        return;
                    }
                    startReached = false;
                }
            }
        }
    }

    /**
     * Returns true when the touch and the current selection relate to a saved selection r in one
     * of four ways. The touch is before r's end while the current start is after it; the touch is
     * after r's end while the current end is before r's start; the touch is at or before r's start
     * while the current end is at or past r's end; or the current start is at or before r's start
     * while the touch is at or past r's end.
     */
    private boolean isInSelectionRange(float absVarX, float absVarY) {
        SelectionRange selectionRange = ApplicationInit.getCurrentSelection();
        if (selectionRange != null) {
            long startIndex = this.findCharIndex(absVarX, absVarY, false);
            long endIndex = selectionRange.getStart();
            long endSelectEndIndex = selectionRange.getEnd();

            // check saved selections
            if (ApplicationInit.getSelections() != null && ApplicationInit.getSelections().size() > 0) {
                for (Object item : ApplicationInit.getSelections()) {
                    SelectionRange r = (SelectionRange) item;
                    if (
                            ((startIndex < r.getEnd() && endIndex > r.getEnd()) ||
                                    (startIndex > r.getEnd() && endSelectEndIndex < r.getStart()) ||
                                    (startIndex <= r.getStart() && endSelectEndIndex >= r.getEnd()) ||
                                    (endIndex <= r.getStart() && startIndex >= r.getEnd()))
                    ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the x value that the line at screen y gives for its located offset; the selection
     * drawers use it as the line end. Returns -1 when no page covers y in page mode 0, and 0 when
     * pageList is null.
     */
    private float getOffsetAt(float itemY) {
        float offset = 0.0F;
        if (this.pageList != null) {
            if (ReaderSettings.getInstance().getPageMode() == 0) {
                float y = this.scrollY <= 0.0F ? this.scrollY - this.getPageOffset(itemY) : this.scrollY + this.getPageOffset(itemY);
                PagePosition position = this.findLineAt(y, false);
                TextPage page = (TextPage) pageList.getPage(position.pagePosition);
                if (position.pagePosition <= pageList.getLastPosition() && page != null) {
                    if (page.getLineList().size() == 0 && position.pagePosition != 0) {
                        page = (TextPage) pageList.getPage(position.pagePosition - 1);
                    }

                    LineLocation location = page.findLine(position.lineTop, settings.getParagraphSpacing(), lineHeight + lineSpacing);
                    int lineIdx = location.lineIndex < 0 ? 0 : location.lineIndex;
                    if (lineIdx >= page.getLineList().size()) {
                        lineIdx = page.getLineList().size() - 1;
                    }

                    offset = ((HandleResources) page.getLineList().get(lineIdx)).getOffsetAt(location.offset);
                } else {
                    offset = -1.0F;
                }
            } else {
                float offY = itemY - this.getPaddingTop();
                TextPage page = (TextPage) pageList.getPageAt(2);
                LineLocation location = page.findLine(offY, settings.getParagraphSpacing(), lineHeight + lineSpacing);
                int lineIdx = location.lineIndex < 0 ? 0 : location.lineIndex;
                if (lineIdx >= page.getLineList().size()) {
                    lineIdx = page.getLineList().size() - 1;
                }

                offset = ((HandleResources) page.getLineList().get(lineIdx)).getOffsetAt(location.offset);
            }
        }

        return offset;
    }

    /**
     * Read mode 1 builder for the page after slot position. It seeks to the end of that slot's
     * last line, continues a cut paragraph from its cut row, and reads paragraphs until layout
     * passes pageHeight. A non-empty page is stored at position + 1. When the stream ends it flags
     * the page as the book end and sets endReached. Returns the page, or null when empty, on
     * error, or when endReached was already set.
     */
    private TextPage loadNextPage(int position) {
        int startRow = -1;
        boolean isFirst = true;
        TextPage result = null;
        TextPage page = (TextPage) pageList.getPageAt(position);
        if (!endReached && pageList != null && page != null) {
            TextPage newPage = null;
            int state;
            HandleResources line;
            try {
                int width = viewWidth;
                computePageHeight();
                int height = pageHeight;
                newPage = new TextPage(width, height);
                startReached = false;
                HandleResources last = (HandleResources) page.getLineList()
                        .getLast();
                state = last != null && last.getLineCount() != 0 ? last.getEndState() : 0;
                // continue the paragraph that was cut off at the end of the page
                if (last.getCutRow() != -1) {
                    startRow = last.getCutRow();
                    // In paragraph mode a cut text paragraph restarts one row earlier, and an
                    // uncut one from its last line, so that line appears on both pages.
                    if (settings.isParagraphMode() && startRow > 0 && !last.isImage()) {
                        startRow--;
                    }
                } else if (settings.isParagraphMode() && !last.isImage()) {
                    startRow = last.getLineCount() - 1;
                }
                bookReader.seek(last.getEndOffset(), true);
                if (startRow >= 0) {
                    line = new HandleResources(last);
                    line.setStartRow(startRow);
                } else {
                    line = null;
                }
                newPage.setChapter(bookReader.getChapter());
            } catch (Exception e) {
                if (newPage != null) {
                    newPage.recycle();
                }
                LogUtil.e(e);
                return result;
            }
            // Layout starts one line height below the top.
            float top = lineHeight;
            int nextPosition = position + 1;
            try {
                do {
                    if (line == null || !isFirst) {
                        line = HandleResources.read(bookReader, pageStyle, settings, bookReader.getCodePage(), bookPath, state);
                    }
                    if (line != null && line.getLineCount() != 0) {
                        state = line.getEndState();
                    }
                    if (line == null) {
                        endReached = true;
                        enabled = true;
                        if (pageList != null) {
                            newPage.setBookEnd(true);
                            if (newPage.getLineList().size() > 0) {
                                pageList.setPage(newPage, nextPosition);
                                appendedPageCount++;
                            } else {
                                newPage.recycle();
                                newPage = null;
                            }
                            isLoading = false;
                        }
                        return newPage;
                    }
                    if (searchKeyword != null) {
                        line.setKeyword(searchKeyword);
                    }
                    if (isFirst) {
                        newPage.setFirstLine(isFirst);
                        isFirst = false;
                    }
                    top = newPage.layoutLine(line, top, paint);
                    newPage.addLine(line);
                } while (!(top >= pageHeight));
            } catch (Exception e) {
                if (newPage != null) {
                    newPage.recycle();
                }
                LogUtil.e(e);
                return result;
            }
            if (pageList != null) {
                if (newPage.getLineList().size() > 0) {
                    pageList.setPage(newPage, nextPosition);
                    appendedPageCount++;
                } else {
                    newPage.recycle();
                    newPage = null;
                }
            }
            result = newPage;
        }
        return result;
    }

    /**
     * Returns the x that the line at screen y gives through getXAt for its located offset; the
     * selection drawers use it as the start x of rows after the first. Returns -1 when no page
     * covers y in page mode 0.
     */
    private float getPageOffsetAt(float itemY) {
        float offset = 0.0F;
        if (this.pageList != null) {
            if (ReaderSettings.getInstance().getPageMode() == 0) {
                float y = this.scrollY <= 0.0F ? this.scrollY - this.getPageOffset(itemY) : this.scrollY + this.getPageOffset(itemY);
                PagePosition position = this.findLineAt(y, false);
                TextPage page = (TextPage) pageList.getPage(position.pagePosition);
                if (position.pagePosition <= pageList.getLastPosition() && page != null) {
                    if (page.getLineList().size() == 0 && position.pagePosition != 0) {
                        page = (TextPage) pageList.getPage(position.pagePosition - 1);
                    }

                    LineLocation location = page.findLine(position.lineTop, settings.getParagraphSpacing(), lineHeight + lineSpacing);
                    offset = ((HandleResources) page.getLineList().get(location.lineIndex)).getXAt(location.offset);
                } else {
                    offset = -1.0F;
                }
            } else {
                float offY = itemY - this.getPaddingTop();
                TextPage page = (TextPage) pageList.getPageAt(2);
                LineLocation location = page.findLine(offY, settings.getParagraphSpacing(), lineHeight + lineSpacing);
                offset = ((HandleResources) page.getLineList().get(location.lineIndex)).getXAt(location.offset);
            }
        }

        return offset;
    }
    String bookName;
    private Handler localHandler = null;
    private Handler secondaryHandler = null;
    int pendingIndex = -1;
    private boolean hasPendingMessage = false;
    private boolean isFirstDraw = false;
    private FlingHelper flingHelper = new FlingHelper();
    private PageScroller pageScroller = new PageScroller();
    boolean atEnd = false;
    int lastPageIndex = 0;
    /**
     * Long-press follow-up timer. onLongPress schedules LongPressTask on it after 500 ms. Moves
     * beyond touchSlop, lifting the finger, setNoting(false), clearNoteState and invalidatePages
     * cancel it.
     */
    private Timer autoPageTimer = null;
    boolean isCaching = false;
    private float cursorTop = 0.0F;
    private boolean isPaging = false;
    /**
     * One of the MODE_ constants; MODE_NONE while no programmatic flip runs.
     */
    private int drawMode = TextDraw.MODE_NONE;
    /**
     * Last paragraph id and character passed to locateSelection. A repeat call with the same pair
     * returns false without recomputing, and clearSelection2 resets lastPageId.
     */
    private int lastPageId = -1;
    private long lastOffset = -1L;
    ReaderSettings readSettings = ReaderSettings.getInstance();
    private int touchState;

    // ==================== Navigation / Scroll ====================

    private void startPageTurn(int pageIndex) {
        // Starts the flip animation for a target area. Areas 1 and 2 scroll from the animator's
        // position by its edge-point distance, and 65 and 66 by its end-point distance, over the
        // animator's duration; other values start nothing. It then flags a refresh and redraws.
        ErrorLogger.debug(Integer.valueOf(pageIndex));
        isAnimating2 = isAnimating = false;
        PointF pointF = clickAreaResolver.getPosition();
        clickAreaResolver.setAlpha(255);
        int duration = clickAreaResolver.getDuration(pageIndex);

        if (pageIndex != 65 && pageIndex != 66) {
            if (pageIndex == 1 || pageIndex == 2) {
                Point edgePoint = clickAreaResolver.getEdgePoint(pageIndex);
                scroller.startScroll((int) pointF.x, (int) pointF.y, edgePoint.x, edgePoint.y, duration);
            }
        } else {
            Point endPoint = clickAreaResolver.getEndPoint(pageIndex);
            scroller.startScroll((int) pointF.x, (int) pointF.y, endPoint.x, endPoint.y, duration);
        }

        setPercentInvalidate();
        if (DensityUtil.isMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Prepares a turn toward page 1 or 2. The animator is placed at that page's start corner,
     * currentPageIndex is set, and initLayout runs between the animator's begin and end calls so
     * the buffers hold the right pages.
     */
    private void jumpToPage(int pageIndex) {
        resetRenderer();
        isMenuLocked = false;
        PointF startPoint = clickAreaResolver.getStartPoint(pageIndex);
        clickAreaResolver.setStart(startPoint.x, startPoint.y, false);
        currentPageIndex = pageIndex;
        clickAreaResolver.setPageIndex(currentPageIndex);

        clickAreaResolver.beginAnimation(startPoint.x, startPoint.y, false);
        initLayout();
        clickAreaResolver.endAnimation(startPoint.x, startPoint.y, false);
    }

    // ==================== Text Query / Rendering Helpers ====================

    public final int getChapterStart() {
        // Value 1 of slot 2's chapter data, or 0 when there are no pages or the lookup throws.
        if (pageList == null) return 0;
        try {
            return ((TextPage) pageList.getFrame(2)).getChapterValue(1);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Value 2 of slot 2's chapter data, or 0 when there are no pages or the lookup throws.
     */
    public final int getChapterEnd() {
        if (pageList == null) return 0;
        try {
            return ((TextPage) pageList.getFrame(2)).getChapterValue(2);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * At most the first 30 characters from the current index of slot 2's first text; empty when
     * there are no pages or on error.
     */
    public final String getPreviewText() {
        String previewText = "";
        if (pageList == null) return "";
        TextPage frame = (TextPage) pageList.getFrame(2);
        if (frame != null) {
            try {
                HandleResources handleResources = (HandleResources) frame.getTexts().get(0);
                previewText = handleResources.getSubText(handleResources.getCurrentIndex());
                if (previewText.length() > 30) {
                    previewText = previewText.substring(0, 30);
                }
            } catch (Exception e) {
                ErrorLogger.logError(e);
                previewText = "";
            }
            return previewText;
        }
        return previewText;
    }

    /**
     * Text at the line under the view top in read mode 0, or empty when nothing is there.
     */
    public final String getCurrentText() {
        if (pageList.size() == 0) return "";
        PagePosition pageAt = findLineAt(scrollY, false);
        int i = pageAt.pageIndex;
        if (i < 0 || i >= pageList.size()) return "";
        TextPage page = (TextPage) pageList.getPage(i);
        if (page == null || page.getTexts() == null || page.getTexts().size() == 0) return "";
        LineLocation lineLocation = page.locate(pageAt.offset, readSettings.getContentWidth(),
                lineHeight + lineSpacing);
        int offsetFor = ((HandleResources) page.getTexts().get(lineLocation.lineIndex))
                .getOffsetFor(lineLocation.charIndex);
        return page.textAt(lineLocation.lineIndex, offsetFor);
    }

    /**
     * Releases the book. It closes the stream, recycles every page or slot according to layout
     * mode, and sets pageList to null. It also drops the animator, the buffers and bookContext,
     * and replaces textCache with a new one.
     */
    public final void recycle() {
        if (bookReader != null) bookReader.close();

        if (pageList != null) {
            if (readSettings.getLayoutMode() == 0) {
                for (int i = 0; i < pageList.size(); i++) {
                    if (pageList.getPage(i) != null) ((TextPage) pageList.getPage(i)).recycle();
                }
            } else {
                for (int i = 0; i <= 4; i++) {
                    TextPage frame = (TextPage) pageList.getFrame(i);
                    if (frame != null) frame.recycle();
                }
            }
            pageList.clear();
            pageList = null;
        }
        if (this.clickAreaResolver != null) {
            PageAnimator animator = this.clickAreaResolver;
            this.clickAreaResolver = null;
        }
        bufferPageA = bufferPageB = null;
        textCache = null;
        textCache = new TextCache();
        bookContext = null;
        System.gc();
    }

    public final boolean isPaging() {
        return this.isPaging;
    }

    // ==================== Selection / Hit Testing ====================

    public final void abortScroll() {
        // Stops scrolling and sends message 1 to the load handler, except while a flip animation
        // runs.
        if (this.animatingFlag) return;
        this.isClicked = false;
        this.flinging = false;
        this.scroller.forceFinished(true);
        this.scrollHandler.sendEmptyMessage(1);
    }

    /**
     * Moves each slot one step toward index 0. Slot 0 is recycled and each slot takes the next
     * slot's page, leaving slot 4 empty: [A, B, C, D, E] becomes [B, C, D, E, null]. reachedEnd is
     * cleared when slot 0 held a page.
     */
    public final void shiftPagesUp() {
        TextPage first = (TextPage) this.pageList.getFrame(0);
        if (first != null) first.recycle();
        if (this.pageList.getFrame(0) != null) this.reachedEnd = false;
        this.pageList.setFrame(null, 0);

        for (int i = 0; i < 4; i++) {
            this.pageList.setFrame((TextPage) this.pageList.getFrame(i + 1), i);
        }
        this.pageList.setFrame(null, 4);
    }

    /**
     * Moves each slot one step toward index 4. Slot 4 is recycled: [A, B, C, D, E] becomes [null,
     * A, B, C, D]. endReached is cleared when slot 4 held a page.
     */
    public final void shiftPagesDown() {
        TextPage last = (TextPage) this.pageList.getFrame(4);
        if (last != null) last.recycle();
        if (this.pageList.getFrame(4) != null) this.endReached = false;
        this.pageList.setFrame(null, 4);

        for (int i = 4; i > 0; i--) {
            this.pageList.setFrame((TextPage) this.pageList.getFrame(i - 1), i);
        }
        this.pageList.setFrame(null, 0);
    }

    // ==================== Gesture Helpers ====================

    public final void settleScroll() {
        // Runs only once the scroller is idle. It sets animatingFlag and, unless animations are
        // off, runs computeScroll and redraws.
        if (!scroller.isFinished()) return;
        animatingFlag = true;
        if (!readSettings.isAnimationDisabled()) {
            computeScroll();
            invalidate();
        }
    }

    /**
     * Hides the magnifier and cancels its pending show, cancels the long-press timer, and drops
     * the current selection. Nearby pages are then laid out again so their highlights go.
     */
    public final void clearNoteState() {
        if (magnifierPopup != null) {
            removeCallbacks(flipRunnable);
            magnifierPending = false;
            magnifierPopup.dismiss();
        }

        if (autoPageTimer != null) {
            autoPageTimer.cancel();
            autoPageTimer = null;
        }

        if (ApplicationInit.getCurrentSelection() != null) {
            setNoting(false);
            ApplicationInit.setCurrentSelection((SelectionRange) null);
            redrawAdjacentPages();
            invalidate();
        }
    }

    public final void pauseUpdates() {
        this.canFlip = false;
    }

    public final void resumeUpdates() {
        this.canFlip = true;
    }

    /**
     * Returns a text longer than 20 characters from the pages or slots, or else any non-empty one.
     * The break only leaves the inner loop, so a later page with a match replaces an earlier
     * page's text.
     */
    public final String getCurrentTitle() {
        String text = null;
        if (readSettings.getLayoutMode() == 0) {
            for (int i = 0; i < pageList.size(); i++) {
                TextPage p = (TextPage) pageList.getPage(i);
                if (p != null && p.getTexts() != null && p.getTexts().size() > 0) {
                    for (int j = 0; j < p.getTexts().size(); j++) {
                        StringBuffer curt = ((HandleResources) p.getTexts().get(j)).getText();
                        if (curt != null && curt.length() > 20) {
                            text = curt.toString();
                            break;
                        }
                    }
                }
            }
            if (text == null) {
                for (int i = 0; i < pageList.size(); i++) {
                    TextPage p = (TextPage) pageList.getPage(i);
                    if (p != null && p.getTexts() != null && p.getTexts().size() > 0) {
                        for (int j = 0; j < p.getTexts().size(); j++) {
                            StringBuffer curt = ((HandleResources) p.getTexts().get(j)).getText();
                            if (curt != null && curt.length() > 0) {
                                text = curt.toString();
                                break;
                            }
                        }
                    }
                }
            }
            return text;
        }

        for (int i = 0; i <= 4; i++) {
            TextPage p = (TextPage) pageList.getFrame(i);
            if (p != null && p.getTexts() != null && p.getTexts().size() > 0) {
                for (int j = 0; j < p.getTexts().size(); j++) {
                    StringBuffer curt = ((HandleResources) p.getTexts().get(j)).getText();
                    if (curt != null && curt.length() > 20) {
                        text = curt.toString();
                        break;
                    }
                }
            }
        }
        if (text == null) {
            for (int i = 0; i <= 4; i++) {
                TextPage p = (TextPage) pageList.getFrame(i);
                if (p != null && p.getTexts() != null && p.getTexts().size() > 0) {
                    for (int j = 0; j < p.getTexts().size(); j++) {
                        StringBuffer curt = ((HandleResources) p.getTexts().get(j)).getText();
                        if (curt != null && curt.length() > 0) {
                            text = curt.toString();
                            break;
                        }
                    }
                }
            }
        }
        return text;
    }

    public final TextCache getTextCache() {
        return textCache;
    }

    /**
     * Drops bookContext only; the next onDraw rebuilds it through computeViewBounds.
     */
    public final void clearSelection() {
        bookContext = null;
    }

    /**
     * Builds the next stacked page on the calling thread; a call made while loading returns
     * without building.
     */
    public final void pageNext() {
        if (!isLoading) {
            isLoading = true;
            buildPage();
            isLoading = false;
        }
    }

    public final void refreshInBackground() {
        new RefreshThread(this).start();
    }

    /**
     * Reports isFlipDone, the flag that setNoting sets.
     */
    public final boolean isNoting() {
        return this.isFlipDone;
    }

    public final float getTouchDownX() {
        return this.downX;
    }

    public final float getTouchDownY() {
        return this.downY;
    }

    // ==================== Accessors ====================

    public final int getCurrentPageIndex() {
        // The page index under the view top in layout mode 0; the shown slot 2 otherwise.
        return readSettings.getLayoutMode() == 0 ? findLineAt(scrollY, true).pageIndex : 2;
    }

    public final SelectionRange getBookmark() {
        return this.bookmark;
    }

    /**
     * Hands the shown page to the background manager and sets isCaching, which blocks long presses
     * and page turns until endCachedDraw.
     */
    public final void cachePageBitmap() {
        BackgroundManager bm = BackgroundManager.getInstance();
        bm.cache(readSettings.getLayoutMode() == 0 ? getCurrentPage() : (TextPage) pageList.getFrame(2), paint);
        isCaching = true;
    }

    public final void endCachedDraw() {
        isCaching = false;
    }

    // Walks down line by line until the selection end is reached, returns the top of the last line
    public final float fillSelection(SelectionRange range) {
        // Walks down one line pitch at a time from the y that charOffsetAt gives for endY, reading
        // the offset at the left margin. It stops when the offset reaches the range end or y
        // passes viewHeight, and returns the last y less one lineHeight. With a null range, the
        // start y less lineHeight is returned.
        float endYPos = charOffsetAt(endY);
        float startX = contentLeftMargin + 1;
        int contentLeft = contentLeftMargin;

        long endCharOffset = getCharOffsetAt(startX, endYPos, endYPos);
        TextPage.clearAll();
        int right = viewWidth;
        int bottom = viewHeight;
        if (readSettings.getLayoutMode() == 1) {
            Rect rect = LayoutUtil.getContentRect();
            int rectLeft = rect.left;
            int rectRight = rect.right;
        }
        if (range != null) {
            while (endYPos <= bottom && endCharOffset < range.getEnd()) {
                endYPos += (float) (lineHeight + lineSpacing);
                endCharOffset = getCharOffsetAt(contentLeftMargin + 1, endYPos, endYPos);
            }
        }
        return endYPos - lineHeight;
    }

    // Walks up line by line until the selection start is reached
    public final float findPrevPageX(SelectionRange range, float pageTop) {
        // Walks up one line pitch at a time from pageTop, or from endY when pageTop is negative.
        // It stops when the offset at the left margin is no longer after the range start, or when
        // y drops below 0.
        if (pageTop < 0.0F) {
            pageTop = endY;
        }

        float endYPos = charOffsetAt(pageTop);
        float startX = contentLeftMargin + 1;
        int contentLeft = contentLeftMargin;

        long endCharOffset = getCharOffsetAt(startX, pageTop, pageTop);
        if (range != null) {
            while (endYPos >= 0.0F && endCharOffset > range.getStart()) {
                endYPos -= (float) (lineHeight + lineSpacing);
                endCharOffset = getCharOffsetAt(contentLeftMargin + 1, endYPos, endYPos);
            }
            return endYPos;
        }
        return endYPos;
    }

    public final long getCharOffsetAt(float x, float startY, float endYPos) {
        long computeCharOffset;
        if (readSettings.getLayoutMode() == 1) {
            float top = startY - getPaddingTop();
            float bottom = endYPos - getPaddingTop();

            if (pageList != null) {
                TextPage page = (TextPage) pageList.getFrame(2);
                if (page != null && !(top < page.getTop()) && !(bottom > page.getBottom())) {
                    LineLocation lineLocation = page.locate(top, readSettings.getContentWidth(),
                            lineHeight + lineSpacing);
                    int lineIndex = lineLocation.lineIndex;
                    if (lineIndex < 0) lineIndex = 0;
                    if (lineIndex >= page.getTexts().size()) lineIndex = page.getTexts().size() - 1;

                    int offsetFor = ((HandleResources) page.getTexts().get(lineIndex))
                            .getOffsetFor(lineLocation.charIndex);
                    computeCharOffset = page.packedOffset(lineIndex,
                            page.charIndexAt(lineIndex, offsetFor, x), false);

                    if (computeCharOffset < -1L) {
                        computeCharOffset = Math.abs(computeCharOffset);
                    }
                    return computeCharOffset;
                }
            }
            computeCharOffset = -1L;
        } else if (pageList != null && pageList.size() != 0) {
            float lineY = scrollY <= 0.0F ? scrollY - startY + getPaddingTop()
                    : scrollY + startY - getPaddingTop();
            PagePosition pagePosition = findLineAt(lineY, false);
            TextPage page = (TextPage) pageList.getPage(pagePosition.pageIndex);

            if (pagePosition.pageIndex <= pageList.size() && page != null) {
                if (page.getTexts().size() == 0 && pagePosition.pageIndex != 0) {
                    page = (TextPage) pageList.getPage(pagePosition.pageIndex - 1);
                }

                LineLocation lineLocation = page.locate(pagePosition.offset, readSettings.getContentWidth(),
                        lineHeight + lineSpacing);
                int offsetFor = ((HandleResources) page.getTexts().get(lineLocation.lineIndex))
                        .getOffsetFor(lineLocation.charIndex);
                int charIndexAt = page.charIndexAt(lineLocation.lineIndex, offsetFor, x);
                computeCharOffset = page.packedOffset(lineLocation.lineIndex, charIndexAt, false);

                if (computeCharOffset < -1L) {
                    computeCharOffset = Math.abs(computeCharOffset);
                }
            } else {
                computeCharOffset = -1L;
            }
        } else {
            computeCharOffset = 0L;
        }
        return computeCharOffset;
    }

    public final void resetRenderState() {
        drawMode = MODE_NONE;
        isFirstDraw2 = true;
    }

    public final void flipPage(int i) {
        if (!isLoading) {
            isLoading = true;
            loadNextPage(i);
            isLoading = false;
        }
    }

    public final void startPageLoad(int pageId, Handler h) {
        new PageLoadThread(this, pageId, h).start();
    }

    public final void openChapter(long bytePos, int charPos, int pageId) {
        if (readSettings.getLayoutMode() == 1) {
            int vWidth = customWidth == -1
                    ? context.getResources().getDisplayMetrics().widthPixels : customWidth;
            int vHeight = customHeight == -1
                    ? context.getResources().getDisplayMetrics().heightPixels : customHeight;
            if (!readSettings.isFullScreen()) {
                vHeight -= StatusBarUtil.getStatusBarHeight((Activity) context);
            }
            if (clickAreaResolver == null) {
                clickAreaResolver = new PageAnimator(vWidth, vHeight);
            } else {
                clickAreaResolver.setSize(vWidth, vHeight);
            }
        }

        if (lastPageIndex != 0) {
            scrollTo(0, 0);
            lastPageIndex = 0;
        }

        if (bookReader.isOpen() == null) return;

        long startOffset;
        try {
            bookName = bookReader.getName();

            if (pageId == 0) {
                if (bytePos == -1L) {
                    if (bookReader.getPosition() > 60L) {
                        bookReader.seek(bookReader.getPosition() - 60L, false);
                        startOffset = 0L;
                    } else {
                        bookReader.seek(0L, true);
                        startOffset = 0L;
                    }
                } else {
                    bookReader.seek(bytePos, true);
                    startOffset = 0L;
                }
            } else {
                bookReader.seek(pageId, true);
                bookReader.advance();
                if (bookReader.getLength() != 0L) bookReader.readNext();
                if (bookReader.getLength() > pageId) bookReader.advance();
                startOffset = bookReader.getLength();
            }

            PanelMetrics.getInstance().setPosition(bookReader.getPosition());
        } catch (Exception e) {
            ErrorLogger.logException(e);
            bookReader = null;
            return;
        }

        recyclePages();

        try {
            if (bytePos == -1L && bookReader.getPosition() > 60L) {
                charOffset = ((TextStream) bookReader).findOffset(
                        bookReader.getLength(), bookReader.getPosition() - 60L);
            } else if (pageId == 0) {
                charOffset = charPos;
            } else {
                charOffset = ((TextStream) bookReader).findOffset(startOffset, pageId);
            }
        } catch (IOException e) {
            ErrorLogger.logWarning();
        }

        endReached = false;
        pageTop = scrollY;
        lineSpacing = readSettings.getLineSpacing();
        charSpacing = readSettings.getCharSpacing();

        float density = getContext().getResources().getDisplayMetrics().scaledDensity;
        lineHeight = new Float(density * (readSettings.getFontSize() + 12) + 0.5F).intValue();
        scrollY = 0.0F;

        paint.setTextSize(lineHeight);
        paint.setSubpixelText(true);
        paint.setStrokeWidth(1.0F);
        paint.setColor(readSettings.getTextColor());
        paint.setTypeface(FontLoader.getTypeface(readSettings.getFontId()));
    }

    public final void startLoad(Handler handler) {
        new ChapterLoadThread(this, handler).start();
    }

    public final void setBookName(String s) {
        this.bookName2 = s;
    }

    public final boolean scrollByOffset(float delta) {
        boolean consumed = true;
        if (enabled || isLoading) {
            if (onDragDelta(delta)) {
                consumed = false;
            } else {
                scrollY -= delta;
                postInvalidate();
            }
        }
        return consumed;
    }

    // Computes the selection box around the line holding the given character of the given paragraph
    public final boolean locateSelection(long offset, int charIndex) {
        if (isPageReady() && (this.lastPageId != charIndex || this.lastOffset != offset)) {
            if (reachedEnd && readSettings.getLayoutMode() == 0) {
                scrollY -= getTopOffset();
            }
            this.lastPageId = charIndex;
            this.lastOffset = offset;
            long paragraphId = -1L;
            TextPage page = null;
            int index;
            int end;
            float top;
            if (readSettings.getLayoutMode() == 0) {
                end = pageList.size();
                top = scrollY;
                index = 0;
            } else {
                top = LayoutUtil.getContentRect().top + getPaddingTop();
                index = 2;
                end = 5;
            }
            for (; index < end; index++) {
                if (pageList != null) {
                    if (readSettings.getLayoutMode() == 0) {
                        page = (TextPage) pageList.getPage(index);
                    } else {
                        page = (TextPage) pageList.getFrame(index);
                    }
                }
                if (page == null || !page.isLaidOut()) {
                    break;
                }
                int size = page.getTexts().size();
                for (int line = 0; line < size; line++) {
                    HandleResources paragraph = (HandleResources) page.getTexts().get(line);
                    if (paragraphId != paragraph.getId()) {
                        paragraphId = paragraph.getId();
                        if (paragraph.getLineCount() == 0) {
                            paragraphId = -1L;
                        }
                        if (paragraph.getId() == offset) {
                            if (charIndex > paragraph.getText().length()) {
                                ErrorLogger.logWarning();
                                return false;
                            }
                            if (readSettings.getLayoutMode() == 0) {
                                top = pageTopAt(index) + top;
                            }
                            int[] range = paragraph.getLineRange(charIndex);
                            selectLeft = paragraph.getCharX(range[0]);
                            selectTop = page.getLineY(offset, paragraph.lineOf(range[0]),
                                    readSettings.getContentWidth(), lineHeight + lineSpacing) + top;
                            cursorTop = page.getLineY(offset, paragraph.lineOf(charIndex),
                                    readSettings.getContentWidth(), lineHeight + lineSpacing) + top;
                            if (readSettings.getLayoutMode() == 1 && index > 2) {
                                cursorTop = viewHeight + getPaddingTop() + 1;
                            }
                            selectRight = paragraph.getCharX(range[1] + 1);
                            if (selectRight == -1.0F || selectRight < paragraph.getCharX(range[1])) {
                                selectRight = paragraph.getCharX(range[1])
                                        + paint.measureText("" + paragraph.getText().charAt(range[1]));
                                if (selectRight >= viewWidth) {
                                    selectRight = viewWidth;
                                }
                            }
                            selectBottom = page.getLineY(offset, paragraph.lineOf(range[1]),
                                    readSettings.getContentWidth(), lineHeight + lineSpacing)
                                    + top + lineHeight + lineSpacing;
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }
    PageAnimator pageAnimator;
    private boolean animating;
    boolean drawFailed;
    private boolean searchPanelShowing;
    int selectionStartLine = -1;
    int currentPageIndex0 = 0;
    boolean dragging = false;
    MotionEvent downEvent = null;
    private boolean fling = false;
    private boolean pendingCancel = false;
    private boolean pageEmpty = false;
    private int scrollSteps = 0;
    private ArrayList allPages = null;

    /**
     * 从当前阅读位置开始收集文本片段，每次最多 256 个字符。
     */
    public final boolean fillTextChunks(TextChunkBuffer buffer) {
        if (buffer != null && this.pageList != null && (this.settings.getReadMode() == 1 || this.pageList.size() != 0)) {
            long startOffset;
            int startPage;
            int startIndex;
            if (!buffer.hasChunks()) {
                if (this.settings.getReadMode() == 0) {
                    PagePosition pagePosition = this.findLineAt(this.scrollY - 1.0F, true);
                    startPage = pagePosition.pageIndex;
                    LineLocation lineLocation = ((TextPage) this.pageList.get(startPage)).findLine(pagePosition.offset, this.settings.getParagraphSpacing(), lineHeight + lineSpacing);
                    HandleResources line = (HandleResources) ((TextPage) this.pageList.get(startPage))
                            .getLines().get(lineLocation.lineIndex);
                    startOffset = line.getFileOffset();
                    startIndex = line.toTextIndex(lineLocation.charIndex);
                } else {
                    startOffset = ((HandleResources) ((TextPage) this.pageList.getSlot(2)).getLines().get(0)).getFileOffset();
                    startIndex = ((HandleResources) ((TextPage) this.pageList.getSlot(2)).getLines().get(0)).getFirstTextIndex();
                    startPage = 0;
                }
            } else {
                startOffset = buffer.getLastOffset();
                startIndex = buffer.getLastIndex();
                buffer.clear();
                startPage = 0;
            }
            int total = 0;
            long lastOffset = 0L;
            int lastBreak = 0;
            boolean full = false;
            int endPage;
            if (this.settings.getReadMode() == 0) {
                endPage = this.pageList.size();
            } else {
                endPage = 5;
                startPage = 2;
            }
            for (int pageIndex = startPage; !full && pageIndex < endPage; pageIndex++) {
                TextPage page;
                if (this.settings.getReadMode() == 0) {
                    page = (TextPage) this.pageList.get(pageIndex);
                } else {
                    page = (TextPage) this.pageList.getSlot(pageIndex);
                    if (page == null || !page.isLoaded()) {
                        break;
                    }
                }
                int size = page.getLines().size();
                for (int lineIndex = 0; !full && lineIndex < size; lineIndex++) {
                    HandleResources line = (HandleResources) page.getLines().get(lineIndex);
                    // 跨页接续的段落跳过首个字符
                    int skip;
                    if (this.settings.getReadMode() == 1 && this.settings.isMergeParagraph() && pageIndex != startPage && lineIndex == 0
                            && lastOffset == line.getFileOffset() && (lastBreak - 1 == line.getStartIndex() || lastBreak == -1)) {
                        skip = 1;
                    } else {
                        skip = 0;
                    }
                    if (line.getFileOffset() >= startOffset && line.getText().indexOf("\u001e") == -1 && line.getCharCount() - line.getStartIndex() > skip) {
                        if (lineIndex == size - 1) {
                            lastOffset = line.getFileOffset();
                            lastBreak = line.getBreakIndex();
                        }
                        if (startIndex == -1) {
                            startIndex = line.toTextIndex(skip + line.getStartIndex());
                        }
                        if (line.getBreakIndex() == -1 || startIndex < line.toTextIndex(line.getBreakIndex())) {
                            int endIndex;
                            if (line.countFrom(startIndex) + total > 256) {
                                endIndex = line.getWordBounds(startIndex + 256 - total)[0];
                                if (endIndex <= startIndex) {
                                    endIndex = startIndex + 256 - total;
                                }
                                full = true;
                            } else if (line.getBreakIndex() == -1) {
                                endIndex = line.getText().length();
                            } else {
                                endIndex = line.toTextIndex(line.getBreakIndex());
                            }
                            total += endIndex - startIndex;
                            if (startIndex < endIndex) {
                                if (startIndex < 0 || endIndex > line.getText().length()) {
                                    startIndex = 0;
                                    endIndex = line.getText().length() - 1;
                                }
                                buffer.add(line.getFileOffset(), line.getText().substring(startIndex, endIndex), startIndex, endIndex);
                            }
                            startIndex = -1;
                        }
                    }
                }
            }
            return buffer.hasChunks();
        }
        return false;
    }

    public final boolean refreshPending(boolean force) {
        if (this.isHandleLeftDrag) {
            this.eventHandler.sendEmptyMessage(-6);
            if (!force) {
                return true;
            }

        }
        if (this.isHandleRightDrag) {
            this.eventHandler.sendEmptyMessage(-8);
            if (!force) {
                return true;
            }

        }
        if (this.isAnimating3) {
            this.eventHandler.sendEmptyMessage(-2);
            if (!force) {
                return true;
            }

        }
        if (this.heShowing) {
            this.eventHandler.sendEmptyMessage(-2);
            this.eventHandler.sendEmptyMessage(-1);
            this.eventHandler.sendEmptyMessage(-5);
            this.heShowing = false;
            if (!force) {
                return true;
            }

        }
        if (this.heFlagA) {
            handlePrevPage();
            if (!force) {
                return true;
            }
        }
        if (this.heFlagB) {
            handleNextPage();
            if (!force) {
                return true;
            }
        }
        try {
            if ((this.settings.isFlipAnimation()) && (((BaseActivity) this.context).isEnable())) {
                jumpToPage(2);
                if (isLayoutReady()) {
                    this.isClicked = true;
                    startPageTurn(2);
                }

            } else {
                this.isMenuLocked = true;
                isLayoutReady();
                this.isMenuLocked = false;
            }

        } catch (Exception localException) {
            ErrorLogger.e(localException);
        }
        return true;
    }

    public final int getViewHeight() {
        return this.viewHeight;
    }

    public final String getBookName() {
        return this.bookName;
    }

    public final long getPageStartOffset() {
        long offset;
        if (this.settings.getReadMode() == 1) {
            if (this.pageList != null) {
                TextPage page = (TextPage) this.pageList.getSlot(2);
                if (page != null && page.getLines() != null) {
                    HandleResources first = (HandleResources) page.getLines().getFirst();
                    return first.getOffsetAt(first.getStartIndex());
                }
            }
            offset = 0L;
        } else if (this.pageList != null && this.pageList.size() != 0) {
            PagePosition pagePosition = this.findLineAt(this.scrollY, false);
            int pageIndex = pagePosition.pageIndex;
            if (pageIndex >= 0 && pageIndex < this.pageList.size() && this.pageList.get(pageIndex) != null) {
                if (((TextPage) this.pageList.get(pageIndex)).getLines().size() == 0) {
                    HandleResources last = (HandleResources) ((TextPage) this.pageList.get(pageIndex - 1)).getLines().getLast();
                    offset = last.getOffsetAt(last.getCharCount() - 1);
                } else {
                    LineLocation lineLocation = ((TextPage) this.pageList.get(pageIndex)).findLine(pagePosition.offset, this.settings.getParagraphSpacing(), lineHeight + lineSpacing);
                    offset = ((HandleResources) ((TextPage) this.pageList.get(pageIndex)).getLines().get(lineLocation.lineIndex)).getOffsetAt(lineLocation.charIndex);
                }
            } else {
                offset = 0L;
            }
        } else {
            offset = 0L;
        }
        return offset;
    }

    public final long getLineStartOffset() {
        long offset;
        if (this.settings.getReadMode() == 1) {
            TextPage page = (TextPage) this.pageList.getSlot(2);
            offset = page != null ? ((HandleResources) page.getLines().getFirst()).getOffsetAt(0) : 0L;
        } else if (this.pageList != null && this.pageList.size() != 0) {
            PagePosition pagePosition = this.findLineAt(this.scrollY, false);
            int pageIndex = pagePosition.pageIndex;
            if (pageIndex >= 0 && pageIndex < this.pageList.size() && this.pageList.get(pageIndex) != null) {
                if (((TextPage) this.pageList.get(pageIndex)).getLines().size() == 0) {
                    offset = ((HandleResources) ((TextPage) this.pageList.get(pageIndex - 1)).getLines().getLast()).getOffsetAt(0);
                } else {
                    LineLocation lineLocation = ((TextPage) this.pageList.get(pageIndex)).findLine(pagePosition.offset, this.settings.getParagraphSpacing(), lineHeight + lineSpacing);
                    offset = ((HandleResources) ((TextPage) this.pageList.get(pageIndex)).getLines().get(lineLocation.lineIndex)).getOffsetAt(0);
                }
            } else {
                offset = 0L;
            }
        } else {
            offset = 0L;
        }
        return offset;
    }

    public final long getNextCharOffset() {
        long offset;
        if (this.settings.getReadMode() == 1) {
            if (this.pageList != null) {
                TextPage page = (TextPage) this.pageList.getSlot(2);
                if (page != null) {
                    HandleResources first = (HandleResources) page.getLines().getFirst();
                    if (first.isNonText()) {
                        return first.getEndOffset();
                    }
                    if (first.getCharCount() - first.getStartIndex() > 1) {
                        return first.getOffsetAt(first.getStartIndex() + 1);
                    }
                    if (page.getLines().size() > 1) {
                        HandleResources second = (HandleResources) page.getLines().get(1);
                        return second.getOffsetAt(second.getStartIndex());
                    }
                }
            }
            offset = 0L;
        } else if (this.pageList != null && this.pageList.size() != 0) {
            PagePosition pagePosition = this.findLineAt(this.scrollY, false);
            int pageIndex = pagePosition.pageIndex;
            if (pageIndex >= 0 && pageIndex < this.pageList.size()) {
                if (((TextPage) this.pageList.get(pageIndex)).getLines().size() == 0) {
                    HandleResources last = (HandleResources) ((TextPage) this.pageList.get(pageIndex - 1)).getLines().getLast();
                    offset = last.getOffsetAt(last.getCharCount() - 1);
                } else {
                    LineLocation lineLocation = ((TextPage) this.pageList.get(pageIndex)).findLine(pagePosition.offset, this.settings.getParagraphSpacing(), lineHeight + lineSpacing);
                    HandleResources line = (HandleResources) ((TextPage) this.pageList.get(pageIndex)).getLines().get(lineLocation.lineIndex);
                    offset = line.isNonText() ? line.getEndOffset()
                            : lineLocation.charIndex + 1 < line.getCharCount() ? line.getOffsetAt(lineLocation.charIndex + 1) : line.getEndOffset();
                }
            } else {
                offset = 0L;
            }
        } else {
            offset = 0L;
        }
        return offset;
    }

    public final boolean isDrawFailed() {
        return this.drawFailed;
    }

    public final boolean isLoading() {
        return this.isLoading;
    }

    public final boolean isClicked() {
        return this.isClicked;
    }

    public final boolean isFlinging() {
        return this.flinging;
    }

    public final boolean isAnimating() {
        return this.isAnimating;
    }

    public final boolean isAnimating3() {
        return this.isAnimating3;
    }

    public final boolean isPageTurnIdle() {
        return this.drawMode == MODE_NONE && this.settings.getReadMode() == 1 && this.settings.isFlipAnimation();
    }

    public final boolean refreshPendingPrev() {
        if (this.isHandleLeftDrag) {
            this.eventHandler.sendEmptyMessage(-6);
        } else if (this.isHandleRightDrag) {
            this.eventHandler.sendEmptyMessage(-8);
        } else if (this.isAnimating3) {
            this.eventHandler.sendEmptyMessage(-2);
        } else if (this.heShowing) {
            this.eventHandler.sendEmptyMessage(-2);
            this.eventHandler.sendEmptyMessage(-1);
            this.eventHandler.sendEmptyMessage(-5);
            this.heShowing = false;
        } else if (this.heFlagA) {
            handlePrevPage();
        } else if (this.heFlagB) {
            handleNextPage();
        } else {
            try {
                if (this.settings.isFlipAnimation()) {
                    jumpToPage(1);
                    if (isPrevLayoutReady()) {
                        this.isClicked = true;
                        startPageTurn(1);
                    }
                } else {
                    this.isMenuLocked = true;
                    isPrevLayoutReady();
                    this.isMenuLocked = false;
                }
            } catch (Exception localException) {
                ErrorLogger.e(localException);
            }
        }
        return true;
    }

    public final boolean hasPendingMessage() {
        return this.hasPendingMessage;
    }

    public final boolean isAnimatingPage() {
        return this.animating;
    }

    public final void recyclePages2() {
        if (this.allPages != null) {
            int count = allPages.size();

            for (int i = 0; i < count; ++i) {
                ((TextPage) allPages.get(i)).release();
            }
            return;
        }
    }

    public final void releaseResources() {
        if ((this.pageBitmap != null) && (!this.pageBitmap.isRecycled())) {
            this.pageBitmap.recycle();
        }
        if (this.bgDrawable != null) {
            this.bgDrawable.setCallback(null);
            this.bgDrawable = null;
        }
        if (this.magnifierUp != null) {
            this.magnifierUp.setCallback(null);
            this.magnifierUp = null;
        }
        this.magnifierView = null;
        this.magnifierPopup = null;
        recyclePages2();
    }

    public final boolean isNoPages() {
        return ReaderSettings.getInstance().getReadMode() == 0
                ? this.pageList == null || this.pageList.size() == 0
                : this.pageList.getSlot(2) == null;
    }

    public final boolean hasFewChars() {
        int charCount = 0;
        if (this.pageList != null) {
            TextPage page;
            LinkedList lines;
            int pageSize;
            if (this.settings.getReadMode() == 1) {
                for (int pageIndex = 0; pageIndex <= 4; pageIndex++) {
                    page = (TextPage) this.pageList.getSlot(pageIndex);

                    if (page != null) {
                        lines = page.getLines();

                        if (lines != null) {
                            pageSize = lines.size();

                            for (int lineIndex = 0; lineIndex < pageSize; lineIndex++)
                                if (!((HandleResources) lines.get(lineIndex)).isNonText())
                                    charCount += ((HandleResources) lines.get(lineIndex)).getText().length();
                        }
                    }
                }
            } else {
                for (int pageIndex = 0; pageIndex < this.pageList.size(); pageIndex++) {
                    page = (TextPage) this.pageList.get(pageIndex);

                    if (page != null) {
                        lines = page.getLines();

                        if (lines != null) {
                            pageSize = lines.size();

                            for (int lineIndex = 0; lineIndex < pageSize; lineIndex++)
                                if (!((HandleResources) lines.get(lineIndex)).isNonText())
                                    charCount += ((HandleResources) lines.get(lineIndex)).getText().length();
                        }
                    }
                }
            }

        }

        return (charCount < 10);
    }

    public final int getLineCount() {
        return this.drawMode;
    }

    public final void switchMode(int direction) {
        if (this.allPages == null) {
            this.allPages = new ArrayList<>();
        }
        if (this.pageList.getSlot(0) != null) {
            this.bufferPageB = ((TextPage) this.pageList.getSlot(0));
        } else {
            int startLine = this.selectionStartLine;
            getContentTop();
            int height = this.pageHeight;
            this.bufferPageB = new TextPage(startLine, height);
            this.allPages.add(this.bufferPageB);
        }
        this.bufferPageB.reset();
        this.bufferPageA = ((TextPage) this.pageList.getSlot(2));

        if (this.bufferPageA == null) {
            int startLine = this.selectionStartLine;
            getContentTop();
            int height = this.pageHeight;
            this.bufferPageA = new TextPage(startLine, height);
            this.bufferPageA.reset();
            this.allPages.add(this.bufferPageA);
        }
        resetRenderer();
        this.isMenuLocked = false;

        if (this.pageAnimator != null) {
            PointF pf = this.pageAnimator.getCornerPoint(direction);
            this.pageAnimator.touchDown(pf.x, pf.y, false);

            this.currentPageIndex = direction;

            this.pageAnimator.setDirection(this.currentPageIndex);

            this.pageAnimator.touchMove(pf.x, pf.y, false);

            this.pageAnimator.touchUp(pf.x, pf.y, false);
        }
        if (direction == 2) {
            this.drawMode = MODE_PREV;
        } else {
            this.drawMode = MODE_FLIP;
        }
        startPageTurn(direction);
    }

    public final boolean onDragDelta(float delta) {
        boolean result;

        if (!this.enabled && !this.isLoading) {
            result = true;
        } else if (this.handleFling(delta, true)) {
            result = false;
        } else {
            if (this.searchPanelShowing) {
                Message localMessage = new Message();
                localMessage.what = 115;
                this.eventHandler.sendMessage(localMessage);
            }

            if (delta > 0.0F) {
                if (this.atEnd && (int) this.scrollY <= -getLineTopY(pageList.size() - 1)) {
                    result = true;
                } else {
                    if ((delta > 4.0F) && (this.reachedEnd)) {
                        this.eventHandler.sendEmptyMessage(-5);
                    }
                    if (isAtEnd()) {
                        if ((delta > 4.0F) || (ReaderSettings.getInstance().getScrollTurnMode() == 0)) {
                            this.eventHandler.sendEmptyMessage(1);
                            this.scrollHandler.sendEmptyMessage(1);
                        }
                        result = false;
                    } else {
                        this.scrollSteps += 1;
                        if ((this.scrollSteps > 2) || (delta > 30.0F) || (this.scrollY + getLineTopY(pageList.size() - 2) < -50.0F)) {
                            this.scrollSteps = 2;
                        }
                        this.scrollY -= delta;
                        if (this.endReached) {
                            this.scrollHandler.sendEmptyMessage(0);
                            result = true;
                        } else {
                            if (((int) this.scrollY <= -getLineTopY(pageList.size() - 2)) && (this.scrollSteps > 1) && (!this.isLoading)) {
                                this.startLoad((Handler) null);
                            }
                            if (this.getCurrentPageIndex() == pageList.size() - 1) {
                                this.scrollY = -getLineTopY(pageList.size() - 1);
                                this.isClicked = false;
                                this.atEnd = true;
                                this.abortScroll();
                                this.scrollHandler.sendEmptyMessage(0);
                                result = true;
                            } else {
                                this.scrollHandler.sendEmptyMessage(0);
                                result = true;
                            }
                        }
                    }
                }
            } else if (delta < 0.0F) {
                this.atEnd = false;
                if ((delta < -4.0F) && (this.endReached)) {
                    this.eventHandler.sendEmptyMessage(-1);
                }
                if ((this.scrollY >= -((TextPage) this.pageList.getFirst()).getTopOffset()) && (this.reachedEnd)) {
                    this.scrollY = -((TextPage) this.pageList.getFirst()).getTopOffset();
                    this.isClicked = false;
                    this.abortScroll();
                    this.scrollHandler.sendEmptyMessage(0);
                    result = true;
                } else {
                    this.scrollSteps -= 1;
                    if ((this.scrollSteps < -2) || (delta < -30.0F) || (this.scrollY + getLineTopY(2) > 50.0F)) {
                        this.scrollSteps = -2;
                    }
                    this.scrollY -= delta;
                    if ((this.scrollY >= -getLineTopY(2)) && (this.scrollSteps < -1) && (!this.isLoading)) {
                        if (this.reachedEnd) {
                            this.scrollHandler.sendEmptyMessage(0);
                            return true;
                        }
                        startPageLoad(1, null);
                    } else if (this.scrollY >= -getLineTopY(1)) {
                        if (this.reachedEnd) {
                            this.scrollHandler.sendEmptyMessage(0);
                            return true;
                        }
                        return true;
                    }
                    this.scrollHandler.sendEmptyMessage(0);
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    public final float getPageOffset(float y) {
        float result = 0.0F;
        LineInfo lineInfo;

        if (ReaderSettings.getInstance().getReadMode() == 0) {
            lineInfo = this.getPageForY(scrollY - y);
        } else {
            lineInfo = this.getPageForY(y);
        }
        if (lineInfo != null && !lineInfo.invalid) {
            float contentY = y - getPaddingTop();

            if (contentY > pageHeight) {
                contentY = pageHeight - (lineHeight + lineSpacing) / 2;
            }

            if (ReaderSettings.getInstance().getReadMode() != 0) {
                TextPage page = (TextPage) pageList.getSlot(2);

                if ((page.getContentHeight() > pageHeight) && (contentY > page.getContentHeight() - lineHeight + lineSpacing)) {
                    contentY = page.getContentHeight() - lineHeight + lineSpacing;
                }
                LineLocation lineLocation = page.findLine(contentY, this.settings.getParagraphSpacing(), lineHeight + lineSpacing);
                result = lineLocation.y;
                // 逐像素上移，直到该行完整落在页面内
                while (lineHeight + result > pageHeight) {
                    contentY -= 1.0F;
                    lineLocation = page.findLine(contentY, this.settings.getParagraphSpacing(), lineHeight + lineSpacing);
                    result = lineLocation.y;
                    if (page.getTopOffset() > lineHeight) {
                        float topOffset = page.getTopOffset();
                        result = lineLocation.y + topOffset;
                    }
                }
            } else {
                PagePosition pagePosition = this.findLineAt(scrollY - contentY, false);
                int pageIndex = pagePosition.pageIndex;

                if ((pageIndex >= 0) && (pageIndex < pageList.size()) && (pageList.get(pageIndex) != null) && (((TextPage) pageList.get(pageIndex)).getLines().size() != 0)) {
                    LineLocation lineLocation = ((TextPage) pageList.get(pageIndex)).findLine(pagePosition.offset, this.settings.getParagraphSpacing(), lineHeight + lineSpacing);
                    float pageTop = this.scrollY + getLineTopY(pageIndex);
                    result = lineLocation.y + pageTop;

                    while ((lineHeight + result) > pageHeight) {
                        contentY -= 1.0F;

                        if (contentY < 0.0F) {
                            result = 0.0F;
                            continue;
                        }

                        result = this.getPageOffset(contentY);
                    }
                }
            }
        }

        return result;
    }

    public final boolean isReachedEnd() {
        return this.reachedEnd;
    }

    @Override
    public void computeScroll() {
        if ((this.settings.getReadMode() == 1) && (this.settings.isFlipAnimation()) && (this.scroller.computeScrollOffset())) {
            int currX = this.scroller.getCurrX();
            int currY = this.scroller.getCurrY();
            if ((currX <= this.scroller.getFinalX() / 3) && (this.drawMode == MODE_PREV)) {
                this.eventHandler.sendEmptyMessage(1);
                this.drawMode = MODE_NONE2;
            } else if ((currX >= this.scroller.getFinalX() / 3) && (this.drawMode == MODE_FLIP)) {
                this.eventHandler.sendEmptyMessage(5);
                this.drawMode = MODE_NONE2;
            }

            this.pageAnimator.touchMove(currX, currY, false);

            boolean finished = this.scroller.isFinished();

            if ((currX == this.scroller.getFinalX()) && (currY == this.scroller.getFinalY())) {
                this.scroller.abortAnimation();

                finished = true;
            }
            if (finished) {
                if (!this.endReached && (this.settings.getReadMode() == 1)) {
                    TextPage textPage = (TextPage) pageList.getSlot(2);

                    if ((textPage != null) && (textPage.isEnd())) {
                        TextPage nextPage = (TextPage) pageList.getSlot(3);
                        if (nextPage != null) {
                            nextPage.release();
                        }
                        pageList.setSlot(null, 3);

                        TextPage afterNextPage = (TextPage) pageList.getSlot(4);
                        if (afterNextPage != null) {
                            afterNextPage.release();
                        }
                        pageList.setSlot(null, 4);

                        this.flipPage(2);
                        this.flipPage(3);
                        textPage.setEnd(false);
                        this.reachedEnd = true;
                    }
                }

                this.animatingFlag = false;
                this.isClicked = false;
            }

            this.setPercentInvalidate();
            this.postInvalidate();
        }
    }

    public final float getPageRemainder() {
        float result;

        try {
            PagePosition pagePosition = this.findLineAt(scrollY, true);

            result = ((TextPage) pageList.get(pagePosition.pageIndex)).getNextLineY(pagePosition.offset, settings.getParagraphSpacing(), lineHeight + lineSpacing, lineHeight) - pagePosition.offset;
        } catch (NullPointerException e) {
            ErrorLogger.e(e);

            result = 0.0F;
        }

        return result;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }
	private float scrollY2 = 0.0F;
	private boolean hasBackground = false;
	private Matrix backgroundMatrix = null;
	private Bitmap backgroundBitmap = null;
	private long lastDrawTime = 0L;
	private boolean isFirstScroll = true;

	public final float computeScrollY() {
		float result;
		try {
			if (this.pageList != null && this.pageList.size() != 0) {
				float target = this.scrollY - this.lineHeight - this.lineSpacing - 1.0F;
				float pagesHeight = 0.0F;
				int i;
				// find the page holding the target position
				for (i = 0; i < this.pageList.size(); i++) {
					if (-(((TextPage) this.pageList.get(i)).getHeight() + pagesHeight) < target) {
						break;
					}
					pagesHeight += ((TextPage) this.pageList.get(i)).getHeight();
				}
				if (((TextPage) this.pageList.get(i)).isParagraphStart(
						(this.scrollY - this.lineSpacing + pagesHeight) * -1.0F,
						this.settings.getParagraphSpacing(), this.lineHeight + this.lineSpacing)) {
					target -= this.settings.getParagraphSpacing();
				}
				result = ((TextPage) this.pageList.get(i)).getLineOffset((target + pagesHeight) * -1.0F,
						this.settings.getParagraphSpacing(), this.lineHeight + this.lineSpacing,
						this.lineHeight) + pagesHeight + this.scrollY;
				if (this.lineSpacing <= 3) {
					result += (float) (4 - this.lineSpacing);
					if (this.lineHeight >= 50) {
						result += 2.0F;
					}
				}
				if (result < this.lineHeight * 3 / 4) {
					float previous = target - this.settings.getParagraphSpacing();
					result = ((TextPage) this.pageList.get(i)).getLineOffset((previous + pagesHeight) * -1.0F,
							this.settings.getParagraphSpacing(), this.lineHeight + this.lineSpacing,
							this.lineHeight) + pagesHeight + this.scrollY;
				}
				return result;
			}
			result = -1.0F;
		} catch (Exception e) {
			ErrorLogger.warn(e);
			result = -1.0F;
		}
		return result;
	}

	public final void clearSelection2() {
		this.selectLeft = -1.0F;
		this.selectTop = -1.0F;
		this.selectRight = -1.0F;
		this.selectBottom = -1.0F;
		this.lastPageId = -1;
	}

	public final boolean isIdle() {
		return !isClicked && !flinging && !isAnimating;
	}

	@Override
	public int getPaddingTop() {
		return this.settings.getReadMode() == 1 ? 0 : marginLeft;
	}

	public final boolean isScrollingBeyondEnd() {
		return this.hasSelection()
				&& this.scrollY2 >= (float) (this.viewHeight + this.getPaddingTop());
	}

	public final boolean isPageListEmpty() {
		return this.pageList == null
				|| settings.getReadMode() != 1
				&& this.pageList.size() == 0
				|| settings.getReadMode() == 1
				&& (this.pageList.getSlot(2) == null || ((TextPage) this.pageList
						.getSlot(2)).getLines() == null || ((TextPage) this.pageList
						.getSlot(2)).getLines().size() == 0);
	}

	public final boolean isBookLoaded() {
		boolean loaded;
		if (bookReader != null && !isLoading) {
			try {
				if (false) {
					throw (IOException) null;
				}
				if (pageList != null && bookReader.length() > 4L) {
					if (settings.getReadMode() == 1) {
						TextPage textPage = (TextPage) pageList.getSlot(2);
						if (textPage != null && textPage.getLines() != null) {
							return true;
						}
					}
					loaded = false;
				} else {
					loaded = true;
				}
			} catch (IOException e) {
				ErrorLogger.error(e);
				loaded = false;
			}
		} else {
			loaded = false;
		}
		return loaded;
	}

	public final void updateTextSize() {
		float f = this.getContext().getResources().getDisplayMetrics().scaledDensity;
		this.lineHeight = new Float((float) (this.settings.getTextSizeLevel() + 12)
				* f + 0.5F).intValue();
		this.paint.setTextSize((float) this.lineHeight);
	}

	public final void clearPendingText() {
		if (bookmarkText != null) {
			bookmarkText = null;
			if (settings.getReadMode() == 0) {
				for (int i = 0; i < this.pageList.size(); ++i) {
					if (this.pageList.get(i) != null) {
						((TextPage) this.pageList.get(i)).clearMark();
					}
				}
			} else {
				for (int i = 0; i <= 4; ++i) {
					TextPage textPage = (TextPage) this.pageList.getSlot(i);
					if (textPage != null) {
						textPage.clearMark();
					}
				}
			}
		}
	}

	public final void recycleAllPages() {
		int i2;
		if (settings.getReadMode() == 0) {
			for (i2 = 0; i2 < this.pageList.size(); ++i2) {
				this.pageList.get(i2);
				TextPage.recycleAll();
			}
		} else {
			for (i2 = 0; i2 <= 4; ++i2) {
				TextPage textPage = (TextPage) this.pageList.getSlot(i2);
				if (textPage != null) {
					TextPage.recycleAll();
				}
			}
		}
	}

	public final void redrawAllPages() {
		if (settings.getReadMode() == 0) {
			for (int i = 0; i < this.pageList.size(); ++i) {
				boolean flag = ((TextPage) this.pageList.get(i)).isMarked();
				((TextPage) this.pageList.get(i)).resetLayout();
				if (((TextPage) this.pageList.get(i)).needsRelayout()) {
					this.getPageTop((TextPage) this.pageList.get(i));
				}
				((TextPage) this.pageList.get(i)).layout(this.paint);
				((TextPage) this.pageList.get(i)).setMarked(flag);
			}
		} else {
			for (int i = 0; i <= 4; ++i) {
				TextPage textPage = (TextPage) this.pageList.getSlot(i);
				if (textPage != null) {
					boolean flag = textPage.isMarked();
					textPage.resetLayout();
					if (textPage.needsRelayout()) {
						this.getPageTop(textPage);
					}
					textPage.layout(this.paint);
					textPage.setMarked(flag);
				}
			}
		}
	}

	public final void redrawAdjacentPages() {
		if (settings.getReadMode() == 1) {
			this.redrawAllPages();
		} else {
			int currPage;
			boolean flag;
			int prevPageIndex, nextPageIndex;
			currPage = this.getCurrentPageIndex();
			prevPageIndex = currPage - 1 < 0 ? this.pageList.size() - 1 : currPage - 1;

			nextPageIndex = currPage + 1 > this.pageList.size() - 1 ? 0 : currPage + 1;

			if (this.pageList.get(currPage) != null) {
				flag = ((TextPage) this.pageList.get(currPage)).isMarked();
				((TextPage) this.pageList.get(currPage)).resetLayout();
				if (((TextPage) this.pageList.get(currPage)).needsRelayout()) {
					this.getPageTop((TextPage) this.pageList.get(currPage));
				}
				((TextPage) this.pageList.get(currPage)).layout(this.paint);
				((TextPage) this.pageList.get(currPage)).setMarked(flag);
			}
			if (this.pageList.get(prevPageIndex) != null) {
				flag = ((TextPage) this.pageList.get(prevPageIndex)).isMarked();
				((TextPage) this.pageList.get(prevPageIndex)).resetLayout();
				if (((TextPage) this.pageList.get(prevPageIndex)).needsRelayout()) {
					this.getPageTop((TextPage) this.pageList.get(prevPageIndex));
				}
				((TextPage) this.pageList.get(prevPageIndex)).layout(this.paint);
				((TextPage) this.pageList.get(prevPageIndex)).setMarked(flag);
			}
			if (this.pageList.get(nextPageIndex) != null) {
				flag = ((TextPage) this.pageList.get(nextPageIndex)).isMarked();
				((TextPage) this.pageList.get(nextPageIndex)).resetLayout();
				if (((TextPage) this.pageList.get(nextPageIndex)).needsRelayout()) {
					this.getPageTop((TextPage) this.pageList.get(nextPageIndex));
				}
				((TextPage) this.pageList.get(nextPageIndex)).layout(this.paint);
				((TextPage) this.pageList.get(nextPageIndex)).setMarked(flag);
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent event) {
		if (this.flinging) {
			this.abortScroll();
			this.isClicked = false;
		}

		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		if (this.hasBackground && this.backgroundMatrix != null) {
			if (this.settings.isDayMode()) {
				canvas.drawColor(-1);
			} else {
				canvas.drawColor(-16777216);
			}
			if (this.backgroundBitmap == null) {
				this.backgroundBitmap = BackgroundManager.getInstance().getBackgroundBitmap();
			}

			if (!BitmapUtil.isInvalid(this.backgroundBitmap)) {
				canvas.drawBitmap(this.backgroundBitmap, this.backgroundMatrix,
						this.paint);
			}
		} else {
			BackgroundManager.getInstance().drawBackground(canvas);
			if (this.settings.getReadMode() == 0) {
				canvas.clipRect(0, TextDraw.marginLeft, viewWidth, viewHeight + TextDraw.marginLeft);
			}

			int drawPageI;
			if (drawMode != MODE_PREV && drawMode != MODE_FLIP || bufferPageA == null
					|| bufferPageB == null) {
				if (pageList == null || bookReader == null || drawMode == MODE_NONE2) {
					return;
				}
				drawPageI = 0;
			} else {
				drawPageI = 1;
			}

			if (this.hasSelection()) {
				if (this.settings.getReadMode() == 0) {
					if (this.hasSelection()) {
						Paint paint = new Paint();
						paint.setColor(ApplicationInit.getHighlightColors()[ReaderSettings
								.getInstance().getHighlightColorIndex()]);
						paint.setAlpha(150);
						Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
						float fontHeight = fontMetrics.bottom - fontMetrics.top;
						int lineCount = (int) (this.selectBottom - this.selectTop)
								/ (this.lineHeight + this.lineSpacing);
						float rectHeight = this.lineHeight + this.lineSpacing / 2;
						float rectLeft = this.selectLeft;
						float rectTop = this.selectTop + this.getPaddingTop()
								+ (fontHeight - this.lineHeight) / 2.0F;
						float rectRight = this.viewWidth - paddingRightPx;

						// one highlight rectangle per selected line
						for (int i2 = 0; i2 < lineCount; i2++) {
							if (rectTop < this.getPaddingTop()
									&& rectTop > this.getPaddingTop() - 5) {
								rectTop = this.getPaddingTop();
							} else {
								if (rectTop < this.getPaddingTop()) {
									rectTop = this.lineHeight + this.lineSpacing + rectTop;
									rectLeft = contentLeftMargin;
									continue;
								}
								if (rectTop >= this.viewHeight + this.getPaddingTop()) {
									break;
								}
								if (rectTop + rectHeight > this.viewHeight + this.getPaddingTop()) {
									rectHeight = this.viewHeight + this.getPaddingTop() - rectTop;
								}
							}

							if (i2 == lineCount - 1) {
								rectRight = this.selectRight;
							}
							if (rectRight > this.viewWidth - paddingRightPx) {
								rectRight = this.viewWidth - paddingRightPx;
							}

							canvas.drawRect(rectLeft - 2.0F, rectTop, rectRight, rectTop + rectHeight, paint);
							rectLeft = contentLeftMargin;
							rectTop = this.lineHeight + this.lineSpacing + rectTop;
						}
					}
				} else {
					this.drawHighlight(canvas);
				}
			}

			if (this.isFlipDone) {
				if (this.settings.getReadMode() == 0) {
					this.drawSelection(canvas);
				} else {
					this.drawSelectionLines(canvas);
				}
			}

			if (this.viewHeight == -1 || this.bookContext == null) {
				this.computeViewBounds();
			}

			if (this.isDrawPending() && !this.endReached) {
				if (this.isLoading) {
					this.postInvalidateDelayed(100L);
				} else {
					this.invalidatePages();
				}

				this.enabled = true;
			} else if (drawPageI == 0 && this.isDrawPending()) {
				this.enabled = true;
			} else {
				synchronized (BookContext.class) {
					if (this.settings.getReadMode() == 0) {
						drawPage(canvas);
					} else {
						Rect hV = LayoutUtil.getContentRect();
						if (this.settings.isPageAnimationEnabled()) {
							if (drawMode != MODE_PREV && drawMode != MODE_FLIP
									&& (!this.isClicked && (!isAnimating || !isAnimating2)
											|| !canScroll())) {
								((TextPage) this.pageList.getSlot(2)).draw(
										canvas,
										LayoutUtil.getDrawLeft(hV.left), hV.top,
										this.paint);
							} else {
								try {
									clickAreaResolver.setPaint(paint);
									canvas.translate(0.0F, hV.top);
									clickAreaResolver.draw(canvas, bufferPageA, bufferPageB, currentPageIndex);
								} catch (UnsupportedOperationException e) {
									resetRenderer();
									((TextPage) this.pageList.getSlot(2)).draw(
											canvas,
											LayoutUtil.getDrawLeft(hV.left), hV.top,
											this.paint);
									ErrorLogger.error(e);
								} catch (Throwable th) {
									resetRenderer();
									((TextPage) this.pageList.getSlot(2)).draw(
											canvas,
											LayoutUtil.getDrawLeft(hV.left), hV.top,
											this.paint);
									ErrorLogger.error(th);
								}
							}
						} else if (this.pageList.getSlot(2) != null) {
							((TextPage) this.pageList.getSlot(2)).draw(canvas,
									LayoutUtil.getDrawLeft(hV.left), hV.top,
									this.paint);
						}
					}
				}

				// selection handles
				if (this.isFlipDone
						&& this.isFlipDone
						&& ApplicationInit.getSelection() != null
						&& ApplicationInit.getSelection().getEnd() >= ApplicationInit
								.getSelection().getStart()
						&& HandleResources.getStartHandle() != null
						&& HandleResources.getEndHandle() != null
						&& HandleResources.getStartCursor() != null
						&& HandleResources.getEndCursor() != null) {
					float startX = this.computeCharOffsetX(this.downX, this.downY);
					if (this.settings.getReadMode() == 1) {
						startX = startX + LayoutUtil.getContentRect().left - charSpacing;
					}

					int startY = (int) this.getPageOffset(this.downY)
							+ this.getPaddingTop();

					canvas.drawBitmap(
							HandleResources.getStartHandle(),
							startX - (HandleResources.getStartHandle()
									.getWidth() >> 1),
							startY - HandleResources.getStartHandle()
									.getHeight(), this.paint);
					canvas.drawBitmap(HandleResources.getStartCursor(), startX, startY,
							this.paint);
					float endHandleY = this.getPageOffset(this.endY)
							+ this.getPaddingTop();
					float endHandleX = this.computeCharOffsetY(this.endX, this.endY);
					if (this.settings.getReadMode() == 1) {
						endHandleX = endHandleX + LayoutUtil.getContentRect().left - charSpacing;
					}

					float f = this.settings.getReadMode() == 1
							? this.viewWidth + LayoutUtil.getContentRect().left - paddingRightPx
							: this.viewWidth - paddingRightPx;
					if (endHandleX > f) {
						endHandleX = f;
					}
					if (this.charSpacing + endHandleX != f) {
						f = endHandleX;
					}
					canvas.drawBitmap(
							HandleResources.getEndHandle(),
							f - (HandleResources.getEndHandle()
									.getWidth() >> 1),
							HandleResources.getEndCursor().getHeight()
									+ endHandleY, this.paint);
					canvas.drawBitmap(HandleResources.getEndCursor(), f, endHandleY,
							this.paint);
				}

				this.enabled = true;
				if (this.hasPendingMessage && !this.isClicked) {
					this.delayHandler.sendEmptyMessageDelayed(0, 50L);
					this.hasPendingMessage = false;
				}
			}
		}
	}

	@Override
	public boolean onFling(MotionEvent event, MotionEvent event1,
			float velocityX, float velocityY) {
		boolean handled = true;
		if (this.isAnimating3) {
			this.eventHandler.sendEmptyMessage(-6);
		} else if (this.isHandleRightDrag) {
			this.eventHandler.sendEmptyMessage(-8);
		} else if (this.isHandleLeftDrag) {
			this.eventHandler.sendEmptyMessage(-2);
		} else if (!this.isFlipDone && !this.fling && !this.isLoaded) {
			this.flinging = true;
			switch (settings.getReadMode()) {
			case 0:
				if (this.heFlagA) {
					this.handlePrevPage();
				}

				if (this.heFlagB) {
					this.handleNextPage();
				}

				if (!this.handleFling(-velocityY, true)) {
					this.flingHelper.fling((int) -velocityY);
				}
				break;
			default:
				handled = false;
				break;
			}
		}

		return handled;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		if (!this.isCaching) {
			if (this.isAnimating3) {
				this.eventHandler.sendEmptyMessage(-6);
			} else if (this.isHandleRightDrag) {
				this.eventHandler.sendEmptyMessage(-8);
			} else if (this.heShowing) {
				this.eventHandler.sendEmptyMessage(-2);
				this.eventHandler.sendEmptyMessage(-1);
				this.eventHandler.sendEmptyMessage(-5);
				this.heShowing = false;
			} else if (this.canFlip && !this.isFlipDone
					&& !this.fling && !this.animatingFlag
					&& !this.isLoading && !this.isClicked
					&& !this.isHandleRightDrag && !this.isCaching
					&& !this.isHandleLeftDrag
					&& (!this.isAnimating || !this.isAnimating2)
					&& System.currentTimeMillis() - this.lastDrawTime >= 1000L) {
				float y = event.getY();
				if (y < (float) this.getPaddingTop()) {
					y = (float) this.getPaddingTop();
				}

				if (y > (float) (this.viewHeight + this.getPaddingTop())) {
					y = (float) (this.viewHeight + this.getPaddingTop());
				}

				if (!this.isTouchOnText(event.getX(), y)) {
					boolean handled;
					if (this.pageList == null) {
						handled = false;
					} else if (settings.getReadMode() == 1) {
						TextPage textPage = (TextPage) this.pageList.getSlot(2);
						if (textPage != null) {
							if (y < textPage.getTop() || y > textPage.getBottom()) {
								handled = false;
							} else {
								handled = textPage.handleLongPress(y);
							}
						} else {
							handled = false;
						}
					} else if (this.pageList.size() == 0) {
						handled = false;
					} else {
						float position;
						if (this.scrollY <= 0.0F) {
							position = this.scrollY - y + (float) this.getPaddingTop();
						} else {
							position = this.scrollY + y - (float) this.getPaddingTop();
						}

						PagePosition pagePosition = this.findLineAt(position, false);
						TextPage textPage = (TextPage) this.pageList.get(pagePosition.pageIndex);
						if (pagePosition.pageIndex <= this.pageList.size() && textPage != null) {
							if (textPage.getLines().size() == 0 && pagePosition.pageIndex != 0) {
								textPage = (TextPage) this.pageList.get(pagePosition.pageIndex - 1);
							}
							handled = textPage.handleLongPress(y);
						} else {
							handled = false;
						}
					}
					if (!handled) {
						float x = event.getX();
						long startOffset = this.getCharOffsetAt(x, y, y);
						long endOffset = this.findCharIndex(event.getX(), y, false);
						if (endOffset == startOffset) {
							endOffset = this.findCharIndex(event.getX(), y, true);
						}

						if (!this.isFlipDone && startOffset != -1L) {
							SelectionRange range = ApplicationInit.getSelection();
							if (range == null) {
								range = new SelectionRange();
							}

							if (endOffset != -1L && startOffset != -1L && startOffset < endOffset) {
								range.setStart(startOffset);
								range.setEnd(endOffset);
							}

							range.setColorIndex(this.settings.getHighlightColorIndex());
							ApplicationInit.setSelection(range);
							this.magnifierBitmap = this
									.getMagnifierDown().getBitmap();
							if (this.magnifierView == null) {
								this.magnifierView = new ZoomView(
										this.getContext());
								this.magnifierView
										.setZoomBitmap(this.magnifierBitmap);
								this.magnifierPopup = new PopupWindow(
										this.magnifierView,
										this.magnifierBitmap.getWidth(),
										this.magnifierBitmap.getHeight());
								this.magnifierPopup
										.setAnimationStyle(R.style.PopupAnimation);
								this.magnifierOffset = new Point(0, 0);
							}

							this.magnifierView
									.setZoomBitmap(this.magnifierBitmap);
							this.magnifierView
									.setContentBitmap((Bitmap) null);
							this.isMagnifierAbove = true;
							this.getPageOffset(y);
							this.getPaddingTop();
							int magnifierTop = (int) (event.getY()
									- this.magnifierBitmap.getHeight() - SPACE_SMALL);
							// no room above the finger: show the magnifier below it
							if (magnifierTop < 0) {
								magnifierTop = (int) (event.getY() + SPACE_LARGE);
								this.magnifierBitmap = this
										.getEndHandleDrawable()
										.getBitmap();
								this.magnifierView
										.setZoomBitmap(this.magnifierBitmap);
								this.isMagnifierAbove = false;
							}

							this.magnifierView
									.setMagnifierDown(this.isMagnifierAbove);
							this.magnifierOffset
									.set((int) event.getX()
											- this.magnifierBitmap
													.getWidth() / 2,
											magnifierTop);
							this.downEvent = event;
							if (this.autoPageTimer != null) {
								this.autoPageTimer.cancel();
							}

							this.autoPageTimer = new Timer();
							HandleResources.prepare(this.paint);
							this.autoPageTimer.schedule(
									new LongPressTask(this), 500L);
							this.hasTouch = true;
						}
					}
				}

				if (isTouchOnText(event.getX(), y)
						&& (!this.isAnimating || !this.isAnimating2)) {
					this.endY = y;
					Message message = new Message();
					message.what = 110;
					message.obj = new Float(y);
					this.eventHandler.sendMessage(message);
					this.isAutoPaging = true;
				}
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX,
			float distanceY) {
		boolean handled = false;
		boolean scrolled;
		if (this.pageList != null && this.pageList.getFirst() != null) {
			if (settings.getReadMode() == 0) {
				if (this.scrollY >= (float) (-((TextPage) this.pageList.getFirst())
						.getTop()) && this.reachedEnd) {
					this.scrollY -= distanceY;
					float currentScroll = this.scrollY;
					if (((TextPage) this.pageList.getFirst()).getTop() + currentScroll > this.flingState.getHeight()) {
						this.flingState.setState(5);
					} else {
						this.flingState.setState(-1001);
					}

					this.flingState.setOffset((int) (this.scrollY - ((TextPage) this.pageList
							.getFirst()).getTop()));
					this.postInvalidate();
					scrolled = true;
				} else if (this.isAtEnd()) {
					int offset = (int) (this.flingState.getOffset() - distanceY);
					if (offset > 0) {
						offset = 0;
					}

					this.flingState.setOffset(offset);
					if (offset <= this.flingState.getHeight() * -1) {
						this.flingState.setState(1);
					} else {
						this.flingState.setState(-1001);
					}

					this.scrollY -= distanceY;
					this.postInvalidate();
					scrolled = true;
				} else {
					scrolled = false;
				}
			} else {
				scrolled = false;
			}
		} else {
			scrolled = false;
		}
		if (!scrolled && (!this.isFirstScroll || !this.handleFling(distanceY, false))) {
			this.isFirstScroll = false;
			if (this.isAnimating3) {
				this.eventHandler.sendEmptyMessage(-6);
				handled = true;
			} else if (this.isHandleRightDrag) {
				this.eventHandler.sendEmptyMessage(-8);
				handled = true;
			} else if (this.isHandleLeftDrag) {
				this.eventHandler.sendEmptyMessage(-2);
				handled = true;
			} else if (settings.getReadMode() == 0) {
				this.onDragDelta(distanceY);
				handled = true;
			}
		} else {
			this.isFirstScroll = false;
			handled = true;
		}

		return handled;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		if (settings.getReadMode() == 0) {
			return this.handleSingleTap(event);
		}
		return true;
	}
    private static long lastActionTime;
    public static int baseLineHeight = TextMetrics.getBaseLineHeight();

    private boolean brightShowing;

    private PointF selectStart = new PointF();

    private boolean emptyView = false;

    private boolean keyWorkRequested;

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = false;
        if (!emptyView && drawMode == MODE_NONE)
        {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_UP && this.flingState != null && this.flingState.getOffset() != 0)
            {
                if (reachedEnd && !endReached && this.flingState.getOffset() < 0)
                {
                    this.flingState.setOffset(0);
                }
                if (this.flingState.getOffset() != 0)
                {
                    scrollY -= (float) this.flingState.getOffset();
                    postInvalidate();
                    this.flingState.setOffset(0);
                }
                if (this.flingState.getMessage() != -1001)
                {
                    eventHandler.sendEmptyMessage(this.flingState.getMessage());
                    return true;
                }
            }
            if (isPaging)
            {
                if (action == MotionEvent.ACTION_UP)
                {
                    if (!isHandleLeftDrag)
                    {
                        eventHandler.sendEmptyMessage(6);
                    }
                    else if (isHandleLeftDrag)
                    {
                        eventHandler.sendEmptyMessage(-6);
                    }
                }
                handled = true;
            }
            else if (isHandleRightDrag)
            {
                if (action == MotionEvent.ACTION_UP)
                {
                    eventHandler.sendEmptyMessage(-8);
                }
                handled = true;
            }
            else if (!isClicked && !isHandleRightDrag && !isLoaded)
            {
                if (searchPanelShowing && keyWorkRequested)
                {
                    eventHandler.sendEmptyMessage(113);
                }
                if (isFirstDraw)
                {
                    if (action == MotionEvent.ACTION_UP)
                    {
                        isFirstDraw = false;
                    }
                    handled = true;
                }
                else
                {
                    if (action == MotionEvent.ACTION_DOWN)
                    {
                        isFirstDraw = false;
                    }
                    if (isFlipDone && checkTouchOnPage(event))
                    {
                        handled = true;
                    }
                    else
                    {
                        if (action == MotionEvent.ACTION_DOWN)
                        {
                            isFirstScroll = true;
                            downPoint.x = event.getX();
                            downPoint.y = event.getY();
                            if (fling)
                            {
                                eventHandler.sendEmptyMessage(107);
                                eventHandler.sendEmptyMessage(106);
                                eventHandler.sendEmptyMessage(107);
                                return true;
                            }
                            if (brightShowing)
                            {
                                eventHandler.sendMessage(eventHandler.obtainMessage(112, event));
                                return handled;
                            }
                            if (animating)
                            {
                                adjustScrollHandler.sendMessage(adjustScrollHandler.obtainMessage(0, event));
                                return handled;
                            }
                            if (settings.getReadMode() == 1)
                            {
                                if (settings.isPageAnimationEnabled())
                                {
                                    long now = System.currentTimeMillis();
                                    if (lastActionTime > now)
                                    {
                                        lastActionTime = now;
                                    }
                                    // 两次按下间隔过短时忽略
                                    if (now - lastActionTime < 100L)
                                    {
                                        return handled;
                                    }

                                    lastActionTime = now;
                                    this.resetRenderer();
                                    if (!this.isAnimating && clickAreaResolver != null)
                                    {
                                        isAnimating = false;
                                        isAnimating2 = false;
                                        float x = event.getX();
                                        float y = event.getY();
                                        selectStart.x = x;
                                        selectStart.y = y;
                                        clickAreaResolver.startTouch(x, y, true);
                                        if (x < viewWidth / 3 || x > viewWidth * 2 / 3)
                                        {
                                            if (isLineVisible(x, action) && canScroll())
                                            {
                                                clickAreaResolver.moveTouch(x, y, true);
                                                initLayout();
                                            }
                                            isAnimating2 = true;
                                        }
                                    }
                                }
                                else
                                {
                                    float x = event.getX();
                                    if (x < viewWidth / 3 || x > viewWidth * 2 / 3)
                                    {
                                        isAnimating2 = true;
                                    }
                                }
                            }

                            if (!isFlipDone)
                            {
                                downX = event.getX();
                                downY = event.getY();
                            }
                            else
                            {
                                pendingCancel = noteFlagSaved;
                                if (!pendingCancel)
                                {
                                    pageEmpty = isLayoutDirty;
                                }
                                eventHandler.sendEmptyMessage(108);
                            }
                        }
                        else if (action == MotionEvent.ACTION_MOVE)
                        {
                            float x = event.getX();
                            float y = event.getY();

                            // 手指有移动，取消定时器
                            if (!isAnimating && !isFlipDone && hasTouch && autoPageTimer != null
                                    && (Math.abs(downEvent.getX() - event.getX()) > touchSlop
                                    || Math.abs(downEvent.getY() - event.getY()) > touchSlop))
                            {
                                autoPageTimer.cancel();
                                autoPageTimer = null;
                            }

                            if (isAutoPaging)
                            {
                                return true;
                            }

                            if (isLongPress)
                            {
                                return true;
                            }

                            if (settings.getReadMode() == 1 && settings.isPageAnimationEnabled()
                                    && event.getPointerCount() == 1 && canScroll() && clickAreaResolver != null)
                            {
                                float factor;
                                if (autoPageTimer == null)
                                {
                                    factor = clickAreaResolver.getMoveThreshold();
                                }
                                else
                                {
                                    factor = touchSlop;
                                }
                                if ((Math.abs(selectStart.x - x) > factor || Math.abs(selectStart.y - y) > factor)
                                        && isLineVisible(x, action))
                                {
                                    clickAreaResolver.setState(2);
                                    selectStart.x = x;
                                    selectStart.y = y;
                                    clearNoteState();
                                    clickAreaResolver.moveTouch(x, y, true);
                                    initLayout();
                                    this.isAnimating = true;
                                    this.isAnimating2 = true;
                                    this.invalidate();
                                    return true;
                                }
                            }
                            else
                            {
                                isAnimating = false;
                            }
                            if (isFlipDone)
                            {
                                return handleTouch(event);
                            }
                        }
                        else if (action == MotionEvent.ACTION_UP)
                        {
                            pendingCancel = false;
                            pageEmpty = false;
                            noteFlagSaved = false;
                            isLayoutDirty = false;
                            if (autoPageTimer != null)
                            {
                                autoPageTimer.cancel();
                                autoPageTimer = null;
                            }

                            if (isFlipDone && !hasTouch)
                            {
                                SelectionRange selectionRange = ApplicationInit.getCurNoteBean();
                                if (selectionRange != null && selectionRange.getStartOffset() < selectionRange.getEndOffset())
                                {
                                    //选择有效区域
                                    eventHandler.sendEmptyMessage(109);
                                    invalidate();
                                }
                                return handled;
                            }
                            hasTouch = false;

                            if (isAutoPaging)
                            {
                                if (!fling)
                                {
                                    isAutoPaging = false;
                                }
                                return true;
                            }

                            if (isLongPress)
                            {
                                if (!fling)
                                    isLongPress = false;
                                return true;
                            }

                            if (settings.getReadMode() == 1)
                            {
                                if (settings.isPageAnimationEnabled() && canScroll() && clickAreaResolver != null)
                                {
                                    float x = event.getX();
                                    float y = event.getY();
                                    if (isAnimating2)
                                    {
                                        clickAreaResolver.moveTouch(x, y, true);
                                    }
                                    clickAreaResolver.endTouch(x, y, true);
                                }
                                handleTouchUp(event);
                            }
                        }
                        handled = gestureDetector.onTouchEvent(event);
                    }
                }
            }
            else
            {
                handled = true;
            }
        }
        else
        {
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event)
    {
        boolean handled = true;
        if (!isFlipDone && !fling)
        {
            if (!firstLayout)
            {
                handled = super.onTrackballEvent(event);
            }
            else if (!isLoaded)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_MOVE:
                        if (settings.getReadMode() == 0 && !isLoading && !isAnimating3
                                && Math.abs(event.getY()) > Math.abs(event.getX()))
                        {
                            scrollByOffset(event.getY() * 15.0F);
                        }
                        break;
                    default:
                        break;
                }
                handled = super.onTrackballEvent(event);
            }
        }
        return handled;
    }

    /**
     * 刷新界面，在新线程中加载页面
     */
    public final void invalidatePages()
    {
        drawFailed = false;
        lastDrawTime = System.currentTimeMillis();
        if (autoPageTimer != null)
        {
            autoPageTimer.cancel();
            autoPageTimer = null;
            hasTouch = false;
        }
        try
        {
            reachedEnd = ((TextBookFile) bookReader).isEndOfFile() && charOffset == 0;
        }
        catch (Exception e)
        {
            ErrorLogger.e(e);
            drawFailed = true;
            return;
        }
        new PageLoadThread(this).start();
    }

    /**
     * 翻到下一页
     */
    public final boolean isLayoutReady()
    {
        if (pageList == null)
        {
            return false;
        }

        switch (settings.getReadMode())
        {
            case 0:
            {
                if (pageList.size() == 0)
                {
                    eventHandler.sendEmptyMessage(1);
                    return false;
                }

                pageScroller.turnPage(1);
                break;
            }
            case 1:
            {
                TextPage page = (TextPage) pageList.getSlot(3);
                if (page == null || page.getParagraphs() == null || page.getParagraphs().size() <= 0)
                {
                    // 最后一页已经被读完
                    isAnimating2 = false;
                    isAnimating = false;
                    eventHandler.sendEmptyMessage(1);
                    return false;
                }

                if (endReached)
                {
                    int pageIndex = this.lastPageIndex;
                }
                if (!isCaching && !isLoading && !animatingFlag)
                {
                    pageScroller.turnPage(1);
                    break;
                }
                return false;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * 翻到上一页
     */
    public final boolean pageUp()
    {
        if (pageList == null)
        {
            return false;
        }
        if (settings.getReadMode() == 1)
        {
            TextPage pages = (TextPage) pageList.getSlot(1);
            if (pages == null || pages.getParagraphs() == null || pages.getParagraphs().size() <= 0)
            {
                // 第一页已经被读完
                isAnimating2 = false;
                isAnimating = false;
                eventHandler.sendEmptyMessage(5);
                return false;
            }

            if (reachedEnd)
            {
                int pageIndex = this.lastPageIndex;
            }
            if (isCaching || isLoading || animatingFlag)
            {
                return false;
            }
        }
        else if (pageList.size() == 0)
        {
            eventHandler.sendEmptyMessage(5);
            return false;
        }

        pageScroller.turnPage(-1);
        return true;
    }

    /**
     * 是否到达了最后一页
     */
    public final boolean isAtEnd()
    {
        if (settings.getReadMode() == 1 || pageList != null && pageList.size() != 0)
        {
            PagePosition pos = findLineAt(scrollY - viewHeight, false);
            return endReached
                    && (pos.pageIndex >= pageList.size() || pos.pageIndex == pageList.size() - 1 && ((TextPage) pageList
                    .getPage(pageList.size() - 1)).getParagraphs().size() == 0);
        }
        return true;
    }

    public void setAction(boolean isFlying)
    {
        firstLayout = isFlying;
    }

    public void setAdjustScrollHandler(Handler adjustHandler)
    {
        this.adjustScrollHandler = adjustHandler;
    }

    /**
     * 获取当前图书的所有笔记列表
     */
    public void setBookNotes()
    {
        ApplicationInit.setNoteList((ArrayList) null);
        FavoriteDao dao = new FavoriteDao();
        if (dao.open())
        {
            Cursor cursor = null;
            try
            {
                cursor = dao.queryNotes(noteArg1, fontName, fontPath, noteArgInt, noteArg4);
                if (null != cursor)
                {
                    if (cursor.getCount() > 0)
                    {
                        ArrayList result = new ArrayList<SelectionRange>();
                        cursor.moveToFirst();
                        // 取出图书笔记列表
                        for (int i = 0; i < cursor.getCount(); i++)
                        {
                            SelectionRange noteBean = new SelectionRange();
                            noteBean.setId(cursor.getInt(0));
                            noteBean.setStartOffset(cursor.getLong(17));
                            noteBean.setEndOffset(cursor.getLong(18));
                            noteBean.setType(cursor.getInt(19));
                            noteBean.setContent(cursor.getString(20));
                            result.add(noteBean);
                            cursor.moveToNext();
                        }

                        ApplicationInit.setNoteList(result);
                    }
                }
            }
            catch (Exception ex)
            {
                ErrorLogger.e(ex);
            }
            finally
            {
                if (cursor != null)
                    cursor.close();

                dao.close();
            }
        }
    }

    public void setBrightShow(boolean isShow)
    {
        brightShowing = isShow;
    }

    public void setCurNoteBean(SelectionRange selectionArea)
    {
        this.bookmark = selectionArea;
    }

    public void setDrawFinishHandler(Handler drawFnished)
    {
        this.delayHandler = drawFnished;
    }

    public void setEmptyView(boolean isEmpty)
    {
        this.emptyView = isEmpty;
    }

    /**
     * 设置HE的状态
     *
     * @param heShow
     */
    public void setHEshow(boolean heShow)
    {
        this.heShowing = heShow;
        if (!heShowing)
        {
            this.heFlagA = false;
            this.heFlagB = false;
        }
    }

    public void setJumping(boolean isReadJump)
    {
        this.isHandleRightDrag = isReadJump;
    }

    public void setKeyWorkRequest(boolean keyWorkRequested)
    {
        this.keyWorkRequested = keyWorkRequested;
    }

    public void setKeywords(String keywords)
    {
        bookmarkText = keywords;

        if (settings.getReadMode() == 0)
        {
            for (int i = 0; i < pageList.size(); i++)
            {
                if (pageList.getPage(i) != null)
                {
                    ((TextPage) pageList.getPage(i)).setKeywords(keywords);
                }
            }
        }
        else
        {
            for (int i = 0; i <= 4; i++)
            {
                TextPage pg = (TextPage) pageList.getSlot(i);
                if (pg != null)
                {
                    pg.setKeywords(keywords);
                }
            }
        }
    }

    public void setListenSettingShow(boolean isSave)
    {
        this.isHandleLeftDrag = isSave;
    }

    public void setMenuShow(boolean isMenuShow)
    {
        this.isAnimating3 = isMenuShow;
    }

    public void setNoteEditing(boolean showEdit)
    {
        this.isAutoPaging = showEdit;
    }

    public void setNoteList(ArrayList noteList)
    {
        this.noteList = noteList;
    }

    public void setNoting(boolean action)
    {
        this.isFlipDone = action;
        if (!isFlipDone)
        {
            if (this.magnifierPopup != null)
            {
                removeCallbacks(flipRunnable);
                magnifierPending = false;
                magnifierPopup.dismiss();
            }
            if (this.autoPageTimer != null)
            {

                this.autoPageTimer.cancel();
                this.autoPageTimer = null;
            }
            ApplicationInit.setCurNoteBean((SelectionRange) null);
        }
    }

    public void setOffset(long offset, int pageOffset, boolean fileChanged, boolean isVerticalTypo)
    {
        if (bookReader == null || isLoading)
        {
            return;
        }
        try
        {
            if (offset == 0 && pageOffset == 0)
            {
                bookReader.seek(offset, true);
            }
            else
            {
                bookReader.seek(offset, fileChanged);
            }
            this.recyclePages();
            if (lastPageIndex != 0)
            {
                scrollTo(0, 0);
                lastPageIndex = 0;
            }

            this.charOffset = pageOffset;
            if (isVerticalTypo)
            {
                if (offset != 0 || pageOffset != 0)
                {
                    charOffset = ((TextBookFile) bookReader).getCharOffset(bookReader.getOffset(), offset);
                }
                else
                {
                    charOffset = 0;
                }
            }
            endReached = false;
            scrollY = 0f;
        }
        catch (Exception ex)
        {
            ErrorLogger.e(ex);
        }
    }

    public void setPercentInvalidate()
    {
        hasPendingMessage = true;
    }

    public void setPlayBookMode(boolean isEnterBook)
    {
        this.isPaging = isEnterBook;
    }

    public void setPopWndShowing(boolean fling)
    {
        this.fling = fling;
    }

    public void setRollingShow(boolean isShow)
    {
        this.animating = isShow;
    }

    public void setScaleMatrix(Matrix scaleMatrix)
    {
        backgroundMatrix = scaleMatrix;
    }

    public void setScaleMode(boolean scaleMode)
    {
        if (!scaleMode)
        {
            backgroundBitmap = null;
            backgroundMatrix = null;
        }

        hasBackground = scaleMode;
    }

    public void setSearchPanelShow(boolean isSearchPanelShow)
    {
        this.searchPanelShowing = isSearchPanelShow;

    }

    public void setShowNote(boolean showNote)
    {
        this.isLongPress = showNote;
    }

    public void setToolControlHandler(Handler eventor)
    {
        this.eventHandler = eventor;
    }

    public void setWaiting(boolean isShow)
    {
        this.isLoaded = isShow;
    }

    public void setinitFinishHandler(Handler initFinishHandler)
    {
        this.auxHandler = initFinishHandler;
    }

    public final long getCurrentPageOffset()
    {
        if (pageList == null || pageList.size() == 0)
        {
            return 0;
        }
        long result = 0;
        PagePosition pos = findLineAt(scrollY, true);
        int pageIndex = pos.pageIndex;
        if (pageIndex == pageList.size() - 1)
        {
            atLastPage = true;
        }
        else
        {
            atLastPage = false;
        }
        if (((TextPage) pageList.getPage(pageIndex)).getParagraphs().size() == 0)
        {
            Object zeroElement;
            try
            {
                zeroElement = ((TextPage) pageList.getPage(pageIndex - 1)).getParagraphs().getLast();
            }
            catch (Exception ex)
            {
                return result;
            }
            if (zeroElement == null)
                result = 0;
            else
            {
                result = ((HandleResources) ((TextPage) pageList.getPage(pageIndex - 1))
                        .getParagraphs().getLast()).getStartOffset();
            }
        }
        else
        {
            LineLocation llp = ((TextPage) pageList.getPage(pageIndex)).locateLine(pos.offset,
                    settings.getParagraphSpacing(),
                    lineHeight + lineSpacing);
            result = ((TextPage) pageList.getPage(pageIndex)).getParagraphOffset(llp.paragraphIndex);
        }
        return result;
    }

    public final long getCurrentPageEnd()
    {
        if (pageList == null || pageList.size() == 0)
        {
            return 0;
        }

        long result = 0;
        PagePosition pos = findLineAt(scrollY, false);
        int pageIndex = pos.pageIndex;
        TextPage tp = (TextPage) pageList.getPage(pageIndex);
        if (pos.pageIndex > pageList.size() || tp == null)
        {
            return 0;
        }

        if (pageIndex == pageList.size() - 1)
        {
            atLastPage = true;
        }
        else
        {
            atLastPage = false;
        }
        LineLocation llp = ((TextPage) pageList.getPage(pageIndex)).locateLine(pos.offset,
                settings.getParagraphSpacing(),
                lineHeight + lineSpacing);
        HandleResources hrs = (HandleResources) ((TextPage) pageList
                .getPage(pageIndex)).getParagraphs().get(llp.paragraphIndex);
        if (hrs.hasEndOffset())
        {
            result = hrs.getEndOffset();
        }
        else
        {
            if (((TextPage) pageList.getPage(pageIndex)).getParagraphs().size() == 0)
            {
                result = ((HandleResources) ((TextPage) pageList.getPage(pageIndex - 1))
                        .getParagraphs().getLast()).getStartOffset();
            }
            else
            {
                result = ((TextPage) pageList.getPage(pageIndex)).getParagraphOffset(llp.paragraphIndex);
            }
        }
        return result;
    }

    public final long getFirstPageOffset()
    {
        if (pageList == null)
        {
            return 0;
        }
        long result = 0;
        try
        {
            result = ((HandleResources) ((TextPage) pageList.getSlot(2)).getParagraphs()
                    .getFirst()).getStartOffset();
        }
        catch (Exception ex)
        {
            result = 0;
        }
        return result;
    }

    public final long getNextPageOffset()
    {
        if (pageList == null)
        {
            return 0;
        }
        long nextOffset = 0;
        try
        {
            if (((TextPage) pageList.getSlot(2)).getParagraphs().size() == 0)
            {
                nextOffset = ((HandleResources) ((TextPage) pageList.getSlot(2)).getParagraphs()
                        .getFirst()).getStartOffset();
            }
            else
            {
                int size = ((TextPage) pageList.getSlot(2)).getLastParagraphIndex();
                nextOffset = ((TextPage) pageList.getSlot(2)).getParagraphOffset(size);
            }
        }
        catch (Exception e)
        {
        }

        return nextOffset;
    }

    public final float getProgress()
    {
        long curPos = getCurrentPosition();
        long bookLen;
        try
        {
            bookLen = bookReader != null ? bookReader.getLength() : 0;
        }
        catch (Exception ex)
        {
            ErrorLogger.e(ex);
            bookLen = 0;
        }

        if (bookLen == 0)
        {
            return 0;
        }

        if (settings.getReadMode() == 1)
        {
            Object obj = pageList.getSlot(3);
            if ((obj == null || ((TextPage) obj).getParagraphs() == null || ((TextPage) obj)
                    .getParagraphs().size() <= 0)
                    && !isLoading)
            {

                return 1;
            }
        }
        else if (pageList.getLastPage() != null)
        {
            if (isAtEnd())
            {
                return 1;
            }
        }

        return (float) curPos / (float) bookLen;
    }

    /**
     * 当前阅读的CharIndex
     */
    public final int getCharIndex()
    {
        if (pageList == null || pageList.size() == 0)
        {
            return 0;
        }
        int charIndex = 0;
        PagePosition pos = findLineAt(scrollY, false);
        int pageIndex = pos.pageIndex;
        if (pageIndex < 0 || pageIndex >= pageList.size())
        {
            return 0;
        }
        if (((TextPage) pageList.getPage(pageIndex)).getParagraphs().size() == 0)
        {
            HandleResources hrs = (HandleResources) ((TextPage) pageList.getPage(pageIndex
                    - 1)).getParagraphs().getLast();
            charIndex = hrs.getCharIndex(hrs.getLineCount() - 1);
        }
        else
        {
            LineLocation llp = ((TextPage) pageList.getPage(pageIndex)).locateLine(pos.offset,
                    settings.getParagraphSpacing(),
                    lineHeight + lineSpacing);
            HandleResources hrs = (HandleResources) ((TextPage) pageList
                    .getPage(pageIndex)).getParagraphs().get(llp.paragraphIndex);

            charIndex = hrs.getCharIndex(llp.lineIndex);
        }
        return charIndex;
    }


    public final int getNextCharIndex()
    {
        if (pageList == null || pageList.size() == 0)
        {
            return 0;
        }
        int charIndex = 0;
        PagePosition pos = findLineAt(scrollY, false);
        int pageIndex = pos.pageIndex;
        if (pageIndex < 0 || pageIndex >= pageList.size())
        {
            return 0;
        }
        if (((TextPage) pageList.getPage(pageIndex)).getParagraphs().size() == 0)
        {
            HandleResources hrs = (HandleResources) ((TextPage) pageList.getPage(pageIndex
                    - 1)).getParagraphs().getLast();
            charIndex = hrs.getCharIndex(hrs.getLineCount() - 1);
        }
        else
        {
            LineLocation llp = ((TextPage) pageList.getPage(pageIndex)).locateLine(pos.offset,
                    settings.getParagraphSpacing(),
                    lineHeight + lineSpacing);
            HandleResources hrs = (HandleResources) ((TextPage) pageList
                    .getPage(pageIndex)).getParagraphs().get(llp.paragraphIndex);

            if (llp.lineIndex + 1 < hrs.getLineCount())
            {
                charIndex = hrs.getCharIndex(llp.lineIndex + 1);
            }
            else if (llp.paragraphIndex + 1 < ((TextPage) pageList.getPage(pageIndex)).getParagraphs().size())
            {
                HandleResources nextHrs = (HandleResources) ((TextPage) pageList
                        .getPage(pageIndex)).getParagraphs().get(llp.paragraphIndex + 1);
                charIndex = nextHrs.getCharIndex(0);
            }
            else
            {
                if (pageIndex + 1 < pageList.size())
                {
                    TextPage tp = (TextPage) pageList.getPage(pageIndex + 1);
                    if (tp != null)
                    {
                        LinkedList ll = tp.getParagraphs();
                        if (ll != null && ll.size() > 0)
                        {
                            HandleResources nextHrs = (HandleResources) ll.get(0);
                            if (nextHrs != null)
                            {
                                return nextHrs.getCharIndex(0);
                            }
                        }
                    }
                }
                charIndex = 0;
            }
        }

        return charIndex;
    }
}
