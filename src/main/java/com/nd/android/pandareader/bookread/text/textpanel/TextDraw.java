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
import com.nd.android.pandareader.favorite.data.SelectionRange;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.nd.android.pandareader.util.DensityUtil;
import com.nd.android.pandareaderlib.book.BookStream;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;

public class TextDraw extends View implements GestureDetector.OnGestureListener {

	private static long lastTapTime;

	public static int bottomMargin = FooterLayout.getDefaultHeight();

	public static int SPACE_SMALL = DensityUtil.dipToPx(50.0F);
	public static int SPACE_LARGE = DensityUtil.dipToPx(110.0F);

	public static int MODE_NONE = 0;
	public static int MODE_PREV = 1;
	public static int MODE_FLIP = 2;
	public static int MODE_NONE2 = 0x03;

	public static ReentrantLock pageLock = new ReentrantLock();
	/**
	 * These margins are converted to pixels once, when the class loads, from the settings in
	 * effect at that time.
	 */
	public static int marginLeft = DensityUtil.dipToPx((float) ReaderSettings.getInstance().getMarginLeft());
	public static int contentLeftMargin = DensityUtil.dipToPx((float) ReaderSettings.getInstance().getContentLeftMargin()); // 文本左侧位置
	public static int paddingRightPx = DensityUtil.dipToPx((float) ReaderSettings.getInstance().getContentRightMargin()); // 文本右侧位置
	public static int bottomPadding = DensityUtil.dipToPx((float) ReaderSettings.getInstance().getBottomPadding()); // 底部位置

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
	 * A zero-length array serves only as a monitor object.
	 */
	final byte[] lock = new byte[0]; // 锁

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 画笔
	int charOffset = 0;
	float pageTop = 0.0F;
	BookStream bookReader = null; // 书籍读取器
	float scrollY = 0.0F; // 滚动值
	int viewWidth = -1; // 视图尺寸
	int viewHeight = -1;
	boolean enabled = true;

	private Handler delayHandler = null;
	Handler eventHandler = null;
	Handler auxHandler = null;
	private Handler adjustScrollHandler = null;

	int pageHeight = -1; // 页面高度
	PageList pageList = new PageList(); // 页列表

	BookContext bookContext = null;
	boolean isLoaded = false;
	private boolean isFileEnd = false;
	private boolean isFileStart = false;
	String chapterName = null;
	private SelectionTask selectionTask = new SelectionTask(this);
	private ScrollTask scrollTask = new ScrollTask(this);
	boolean isRefreshing = false;
	volatile boolean isLoading = false;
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
	private float cachedMagnifierScale = -1.0F;
	Runnable redrawRunnable = new RedrawRunnable(this);
	private boolean isFirstLayout = true;
	Handler mainHandler = new MainHandler(this);
	Handler pageHandler = new PageHandler(this);
	ReaderSettings settings = ReaderSettings.getInstance();

	private GestureDetector gestureDetector;
	Scroller scroller; // 滚动动画

	private String noteArg1;
	private String fontName;
	private String fontPath;
	private int noteArgInt;
	private String noteArg4;
	String bookPath;
	private FlingState flingState;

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
		this.customHeight = imageHeight;

		TextMetrics.getInstance();
		// The static bottomMargin is reassigned on every construction, so all instances share the
		// latest TextMetrics value.
		bottomMargin = (int) TextMetrics.getBottomOffset();
	}

	public static void resetSelectionRange() {
		ApplicationInit.setSelectionRange((SelectionRange) null);
	}

	/* 将触摸坐标转换为该点在文件中对应的字节偏移 */
	private long findCharIndex(float touchX, float touchY, boolean adjustScreenPos){
		if (this.settings.getReadMode() == 1) {//翻页模式
			touchY -= this.getPaddingTop();
			return this.computeCharOffset(touchX, touchY, adjustScreenPos);
		}
		else if (this.pageList == null || this.pageList.size() == 0) { return -1; }

		touchY -= this.getPaddingTop();
		// A touch below the page area is moved to half a line above the page bottom, so it still
		// maps to the last line.
		if(touchY > this.pageHeight) {
			touchY = this.pageHeight - (this.lineHeight + this.lineSpacing)/2;
		}

		PagePosition position = this.findLineAt(this.scrollY - touchY, true);
		int pageIndex = position.pageIndex;

		// An empty page carries no lines to search, so the page before it is used.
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
				fileLength = 0L;
			}
			if (fileLength > 0L && Math.abs(Math.abs(findCharIndex) - fileLength) <= 4L) {
				return fileLength;
			}
		}

		return findCharIndex;
	}

	private float computeCharOffsetX(float touchX, float touchY) {
		if (this.pageList != null) {
			if(this.settings.getReadMode() == 0) {
				float biaojiMono4Line = this.scrollY <= 0 ? this.scrollY - this.getPageOffset(touchY) : this.scrollY + this.getPageOffset(touchY);
	            PagePosition tableLocation = this.findLineAt(biaojiMono4Line, false);

	            TextPage textPage = (TextPage)this.pageList.get(tableLocation.pageIndex);
	            if (tableLocation.pageIndex > this.pageList.size() || textPage == null) {
	                return touchX;
	            }

	            // An empty page other than the first falls back to the preceding page.
	            if (textPage.getLines().size() == 0 && tableLocation.pageIndex != 0) {
	                textPage = (TextPage)this.pageList.get(tableLocation.pageIndex - 1);
	            }

	            LineLocation line = textPage.findLine(tableLocation.offsetY, this.settings.getParagraphSpacing(), this.lineHeight + this.lineSpacing);
	            LineLocation lineLocation = line;
	            int lineIndex = lineLocation.lineIndex;
	            if (lineLocation.lineIndex < 0) {
	                lineIndex = 0;
	            }
	            // The line index is clamped into the page's line range so the get below stays in
	            // bounds for a page with lines.
	            if (lineIndex >= textPage.getLines().size()) {
	                lineIndex = textPage.getLines().size() - 1;
	            }
	            HandleResources beizhu = (HandleResources) textPage.getLines().get(lineIndex);
	            int charIndex = beizhu.toCharIndex(line.column);
	            touchX = textPage.getCharX(lineIndex, charIndex, touchX);
			}else{
				touchY -= this.getPaddingTop();
	            // Page mode always measures against cached page slot 2, with touchY taken relative
	            // to the top padding.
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

        // When pageList is null the touch X is returned unchanged.
        return touchX;
    }

	private float getPageTop(TextPage page){
		if (this.hasFileText()) {
            int textSize = this.settings.getTextSize(); //当前字体大小

            // The text size is scaled only while the title is laid out. The finally block restores
            // it even when layout throws.
            try {
            	page.setTitleMode(true);
                float scale = this.computeScale();
                page.resetLayout();
                // The title area is 1.4 scaled line heights. For example, lineHeight 40 at scale
                // 1.5 gives 84px, plus 10dp in scroll mode.
                float freeHeight = 1.4f * (this.lineHeight * scale);
                this.pageTop = freeHeight + ((this.settings.getReadMode() == 0) ? DensityUtil.dipToPx(10.0F) : 0);

                Paint paint = new Paint(this.paint);
                paint.setTextSize((int)(this.lineHeight * scale));
                TextMetrics.getInstance().applyTo(paint);

                BookContext bookContext = new BookContext(paint, this.viewWidth, this.settings.getIndentMode());
                this.settings.setTextSize((int)(textSize * scale), false);

                StringBuffer bookName = new StringBuffer(this.bookName2);
                HandleResources beizhu = HandleResources.create(bookName, bookContext, this.settings, this.bookReader.getEncoding(), this.bookPath);
                float topBoundary = page.layoutTitle(beizhu, this.pageTop, paint);

                TextMetrics.getInstance();
                // This is the header bottom: the title's lower edge minus the top offset and minus
                // one tenth of a scaled line height. It is stored in TextMetrics for other
                // readers.
                this.cachedMagnifierScale = topBoundary - TextMetrics.getTopOffset() - scale * this.lineHeight * 0.100000024f;

                TextMetrics.getInstance().setHeaderBottom(this.cachedMagnifierScale);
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
		// Without file text, or after a layout exception, the top falls back to a single line
		// height.
		return this.lineHeight;
	}

	private PagePosition findLineAt(float yOffset, boolean strict) {
		PagePosition location = new PagePosition(this);

		int pageIndex = 0;
		float y = 0.0F;

		// Pages stack downward as increasingly negative offsets. The loop adds page heights until
		// yOffset lies above the current page's lower boundary.
		while (pageIndex < this.pageList.size()) {
			float yBoundary = -(((TextPage)this.pageList.get(pageIndex)).getHeight() + y);

			if (yOffset > yBoundary) {//判断该位置是否落在这一页中
				break;
			}

			y += ((TextPage)this.pageList.get(pageIndex)).getHeight();
			pageIndex++;
		}

		// In non-strict mode the index may equal pageList.size(), one past the last page. Strict
		// mode instead falls back to the last page at offset 0 and logs a warning.
		if ((!strict) || (pageIndex != this.pageList.size())) {
			location.pageIndex = pageIndex;
			// offsetY is the distance down into the found page. With page heights 800 and 800 and
			// yOffset -1000, page 0's boundary is -800, so the loop moves on with y = 800. Page
			// 1's boundary is -1600, so pageIndex is 1 and offsetY is -(-1000 + 800) = 200.
			location.offsetY = (-1.0F * (yOffset + y));

			return location;
		} else {
			location.pageIndex = (pageIndex - 1);
			location.offsetY = 0.0F;
			ErrorLogger.warn("can not find page, yOffset="+ yOffset);
		}
		return location;
	}

    private void drawHighlight(Canvas canvas) {
        if (!this.hasSelection()) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(ApplicationInit.getSelectionColors()[ReaderSettings.getInstance().getSelectionColorIndex()]);
        paint.setAlpha(150);
        Paint.FontMetrics metrics = this.paint.getFontMetrics();
        float lineHeight = (float)(metrics.bottom - metrics.top);
        // This counts the line rows the selection spans. The cast truncates the height before the
        // integer division. The float check below adds a row back when rounding left the quotient
        // just short of a whole number. For example, height 179.97 with a step of 60 gives 179 /
        // 60 = 2, while 2.9995 has a fraction above 0.999, so n becomes 3.
        int n = (int)(this.selectBottom - this.selectTop) / (this.lineHeight + this.lineSpacing);

        if ((this.selectBottom - this.selectTop) / (this.lineHeight + this.lineSpacing) % 1.0f > 0.999) {
            ++n;
        }
        int lineHeightTemp = this.lineHeight;
        int lineSpacingTemp = this.lineSpacing;
        float f = this.selectLeft - this.charSpacing;
        // This centres the font-metric box on the layout line height.
        float f2 = this.selectTop + (lineHeight - this.lineHeight) / 2.0f;
        float f3 = this.viewWidth + LayoutUtil.getContentRect().left - TextDraw.paddingRightPx;
        float paddingTop = this.getPaddingTop();
        // In page mode, rows above the cached page's header and top offset are treated as
        // off-screen.
        if (this.settings.getReadMode() == 1 && this.pageList.getCachedPage(2) != null) {
            float headerHeight = ((TextPage)this.pageList.getCachedPage(2)).getHeaderHeight();
            TextMetrics.getInstance();
            paddingTop = headerHeight + TextMetrics.getTopOffset() + paddingTop;
        }
        for (int i = 0; i < n; ++i) {
            float n2 = f2;
            float n3;
            // A row starting less than 5px above the top boundary is drawn at y 0 instead of being
            // skipped.
            if (f2 < paddingTop && f2 > paddingTop - 5.0f) {
                n3 = 0.0f;
            }
            else {
                if (f2 < paddingTop) {
                    // A skipped row still advances y. The next row starts at the left margin
                    // because the clamp below raises f from 0.
                    f2 += this.lineHeight + this.lineSpacing;
                    f = 0.0f;
                    continue;
                }
                // Drawing stops at the first row that starts past the view or would extend below
                // the page area. Rows after it are never drawn.
                if (f2 >= this.viewHeight || f2 + this.lineHeight > this.pageHeight + LayoutUtil.getContentRect().top) {
                    break;
                }
                n3 = n2;
            }
            // Only the last row ends at selectRight. Earlier rows run to the right content edge,
            // which also caps every row.
            if (i == n - 1) {
                f3 = this.selectRight + LayoutUtil.getContentRect().left;
            }
            if (f3 > this.viewWidth + LayoutUtil.getContentRect().left - TextDraw.paddingRightPx) {
                f3 = this.viewWidth + LayoutUtil.getContentRect().left - TextDraw.paddingRightPx;
            }
            if (f < TextDraw.contentLeftMargin + LayoutUtil.getContentRect().left - 2) {
                f = TextDraw.contentLeftMargin + LayoutUtil.getContentRect().left - 2;
            }
            canvas.drawRect(f, n3, f3, n3 + (this.lineHeight + this.lineSpacing / 2), paint);
            // Every row after the first starts at the left content margin, moved further left by
            // charSpacing when the margin exceeds it.
            f = TextDraw.contentLeftMargin + LayoutUtil.getContentRect().left - 2;
            if (f > this.charSpacing) {
                f -= this.charSpacing;
            }
            // The next row is measured from where this row was drawn, so a row snapped to 0 pulls
            // later rows up with it.
            f2 = n3 + (this.lineHeight + this.lineSpacing);
        }
    }

	private boolean isLineVisible(float y, int dy) {
        // Besides the visibility test, this call overwrites currentPageIndex with the resolved
        // index.
        this.currentPageIndex = this.clickAreaResolver.resolve(y, dy);
        return this.hasPageAt(this.currentPageIndex);
    }
}
