package com.nd.android.pandareader.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Scroller;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.bookread.text.readfile.HandleResources;
import com.nd.android.pandareader.common.LayoutUtil;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.favorite.model.SelectionRange;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.nd.android.pandareader.util.DensityUtil;
import com.nd.android.pandareaderlib.parser.BookStream;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.ResourceCache;
import com.nd.android.pandareaderlib.util.TextUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class TextDraw extends View implements GestureDetector.OnGestureListener {

	public static int bottomMargin = MarginConfig.getBottomMargin();
	public static int SPACE_SMALL = DensityUtil.dipToPx(50.0F);
	public static int SPACE_LARGE = DensityUtil.dipToPx(110.0F);

	public static int MODE_FLIP = 2;

	public static ReentrantLock pageLock = new ReentrantLock();
	public static int marginLeft = DensityUtil.dipToPx((float) ReaderSettings.getInstance().getMarginLeft());
	public static int contentLeftMargin = DensityUtil.dipToPx((float) ReaderSettings.getInstance().getContentLeftMargin());
	public static int paddingRightPx = DensityUtil.dipToPx((float) ReaderSettings.getInstance().getPaddingRight());
	public static int bottomPadding = DensityUtil.dipToPx((float) ReaderSettings.getInstance().getBottomPadding());

	private volatile TextPage bufferPageA;
	private volatile TextPage bufferPageB;
	private boolean isAnimating3;
	private int currentPageIndex;
	private String bookName2;
	/**文本每行高度*/
	int rowHeight;
	int lineSpacing;
	int charSpacing;
	boolean endReached;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	int charOffset = 0;
	float pageTop = 0.0F;
	/**文本内容*/
	BookStream bookReader = null;
	/**滚动高度*/
	float scrollY = 0.0F;
	/**屏幕宽高*/
	int viewWidth = -1, viewHeight = -1;
	Handler eventHandler = null, auxHandler = null;
	/**翻页高度*/
	int pageHeight = -1;
	PageList pageList = new PageList();
	BookContext bookContext = null;
	boolean reachedEnd = false;
	private boolean atLastPage = false;
	String bookmarkText = null;
	volatile boolean isLoading = false;
	private boolean firstLayout = true;
	private boolean heShowing = false;
	int retryCount = 0;
	boolean isClicked = false;
	Context context = null;
	private boolean heFlagA = false;
	int loadedPageCount = -1;
	private boolean heFlagB = false;
	boolean hasTouch = false;
	boolean isFlipDone = false;
	private boolean isLongPress = false;
	private boolean isAutoPaging = false;
	float downX = 0.0F, endX = 0.0F;
	float downY = 0.0F, endY = 0.0F;
	int activeHandle = 0;
	private boolean isSelecting = false;
	Matrix matrix = new Matrix();
	boolean animatingFlag = false;
	private boolean isHandleRightDrag = false;
	private ArrayList noteList = null;
	private SelectionRange bookmark = null;
	private float selectLeft = 0.0F;
	private float selectTop = 0.0F;
	private float selectRight = 0.0F;
	private float selectBottom = 0.0F;
	private boolean isFirstDraw2 = true;
	private BitmapDrawable bgDrawable = null;
	private BitmapDrawable magnifierUp = null;
	private int customWidth = -1, customHeight = -1;
	private float cachedMagnifierScale = -1.0F;
	Handler scrollHandler = new TextDrawHandler(this);
	ReaderSettings settings = ReaderSettings.getInstance();

	private GestureDetector gestureDetector;
	Scroller scroller;
	private String titleText;
	private String chapterText;
	private String infoText;
	private int infoIndex;
	private String statusText;
	String bookPath;

	/** Fills one page with paragraphs read from the book and adds it to the page list. */
	final synchronized void buildPages() {
		if(this.reachedEnd || this.pageList == null) {
			return;
		}
		int i = 0;
		TextPage localTextPage = null;
		LinkedList localLinkedList = new LinkedList();
		// Starts at minus lineSpacing so the first row carries no gap above it. With rowHeight 40
		// and lineSpacing 10, one row gives -10 + 50 = 40.
		float height = -this.lineSpacing;
		float rowSpan = ReaderSettings.getInstance().getParagraphSpacing();
		float pageHeight = this.pageHeight;// 显示高度
		HandleResources localHandleResources1;
		long l1;
		int j;
		try {
			// Below 5 pages a new page is allocated and i is set to 1, so only a page made here is
			// recycled on failure. Otherwise a page from the list's recycle pool is reset and
			// reused.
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
			localHandleResources1 = (HandleResources) ((TextPage)this.pageList.getFirst()).getLines().getFirst();
			l1 = localHandleResources1.getStartOffset();
			j = localHandleResources1.getStartLine();
			localLinkedList.clear();
		} catch(Exception localException) {
			if((i != 0) && (localTextPage != null)) {
				localTextPage.recycle();
			}
			ErrorLogger.logError(localException);
			return;
		}
		if((j != 0) || (localHandleResources1.isFixedHeight())) {
			if(localHandleResources1.isFixedHeight()) {
				height += localHandleResources1.getHeight();
			} else {
				height += (float)((this.rowHeight + this.lineSpacing) * j);
			}
			HandleResources localHandleResources2 = new HandleResources(localHandleResources1);
			if(this.bookmarkText != null) {
				localHandleResources2.setMarkText(this.bookmarkText);
			}
			localLinkedList.addFirst(localHandleResources2);
			localHandleResources2.setStartLine(0);
		}
		int m = 0;
		if((localHandleResources1 != null) && (localHandleResources1.getLineCount() != 0)) {
			m = localHandleResources1.getTailState();
		} else {
			m = 0;
		}
		int i1 = 0;
		while(this.rowHeight + this.lineSpacing + height + rowSpan < pageHeight) {
			if(this.reachedEnd) break;
			if(l1 == 0L) break;
			try {
				// Seeks to the current start offset, then steps back until the position is before
				// it. The next paragraph read is the one just before the page.
				this.bookReader.seek(l1, true);
				this.bookReader.movePrevious();
				while(this.bookReader.getPosition() >= l1)
					this.bookReader.movePrevious();
				if(this.bookReader.getPosition() == 0L) {
					this.reachedEnd = true;
					localTextPage.setEndOffset(0L);
				} else {
					localTextPage.setEndOffset(this.bookReader.getParagraphStart());
				}
				HandleResources localHandleResources3 = HandleResources.create(this.bookReader, this.bookContext, this.settings, this.bookReader.getFormat(), this.bookPath, m);
				if((localHandleResources3 != null) && (localHandleResources3.getLineCount() != 0)) {
					m = localHandleResources3.getTailState();
				}
				if(localHandleResources3 == null) {
					continue;
				}
				// Reading the same paragraph id as the head means stepping back found nothing new,
				// so the loop stops.
				if((localLinkedList.size() != 0) && (localHandleResources3.getParagraphId() == ((HandleResources)localLinkedList.getFirst()).getParagraphId())) {
					break;
				}
				if(localLinkedList.size() != 0) {
					TextPage.markParagraphBreak();
				}
				int k = localHandleResources3.getLineCount();
				j += k;
				if(k != 0) {
					height = height + k * (rowHeight + lineSpacing) + rowSpan;
				}
				localLinkedList.addFirst(localHandleResources3);
				l1 = localHandleResources3.getStartOffset();
				if(this.bookmarkText != null) {
					localHandleResources3.setMarkText(this.bookmarkText);
				}
				// layoutLines may return a different line count than getLineCount. The difference
				// corrects both the line total and the height.
				i1 = localHandleResources3.layoutLines(rowHeight, this.bookReader.getFormat());
				if(i1 != 0) {
					j += i1 - k;
					height += (float)((i1 - k) * (rowHeight + lineSpacing));
				}
				if(l1 == 0L) {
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
		float f2 = 0.0F;
		// At the start of the book, room is reserved for the header and the title text. If they do
		// not fit, the page is cut to the content already collected and the title space is
		// dropped.
		if((l1 == 0L) && (height < pageHeight) && (hasFileText())) {
			float f1 = measureFileTextHeight();
			f2 = f1 + PanelMetrics.getInstance().getHeaderHeight();
			if(f2 > pageHeight - height) {
				localTextPage.setHeight((int)height + 1 - (this.rowHeight + this.lineSpacing));
				pageHeight = height - 1.0F;
				f2 = 0.0F;
			} else {
				this.pageTop = getPageTop(localTextPage);
			}
		}
		HandleResources localHandleResources4;
		// If the page overflows and the head is text, its start line skips ceil(overflow /
		// (rowHeight + lineSpacing)) lines. An overflow of 120 with a row step of 50 skips 3
		// lines, and an overflow of 100 skips 2. An image block is dropped when other lines
		// remain; otherwise the page is given the full page height.
		if(height >= pageHeight) {
			this.reachedEnd = false;
			if(!localLinkedList.isEmpty()) {
				localHandleResources4 = (HandleResources)localLinkedList.getFirst();
				if(localHandleResources4 != null) {
					if(localHandleResources4.isImageBlock()) {
						if(j - i1 > 0) {
							localLinkedList.removeFirst();
							l1 = ((HandleResources)localLinkedList.getFirst()).getStartOffset();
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
		if((this.rowHeight + this.lineSpacing + height < pageHeight) && (!localLinkedList.isEmpty())) {
			localTextPage.setHeight((int)height + 1 + (int)f2);
		}
		boolean isFirst = true;
		while(localLinkedList.size() != 0) {
			if(isFirst) {
				localTextPage.setNewStart(isFirst);
				isFirst = false;
			}
			this.pageTop = localTextPage.layoutParagraph((HandleResources)localLinkedList.getFirst(), this.pageTop, this.paint, true);
			localTextPage.addParagraph((HandleResources)localLinkedList.getFirst());
			localLinkedList.remove();
		}
		// pageList is checked again under the BookContext lock. An empty page at the start of the
		// book is recycled and not added.
		synchronized(BookContext.class) {
			if(this.pageList == null) {
				return;
			}
			if((localTextPage.getLines().size() <= 0) && (l1 == 0L)) {
				this.reachedEnd = true;
				localTextPage.recycle();
				return;
			}
			this.pageList.addPage(localTextPage);
			this.loadedPageCount = 0;
			// scrollY and retryCount are shifted by the height of the page just added.
			this.scrollY = this.scrollY - localTextPage.getPageHeight();
			this.retryCount = ((int)(this.retryCount - localTextPage.getPageHeight()));
		}
		// When the start of the book is reached with room to spare, loading stops and message 1 is
		// sent to scrollHandler.
		if((this.rowHeight + this.lineSpacing + height + rowSpan < pageHeight) && (l1 == 0L)) {
			this.reachedEnd = true;
			this.isLoading = false;
			this.scrollHandler.sendEmptyMessage(1);
		}
	}

	private void toggleNextChapterMessage() {
		// Each call alternates between sending the positive and the negative code.
		if (!heFlagA) {
			heFlagA = true;
			eventHandler.sendEmptyMessage(5);
		} else {
			heFlagA = false;
			eventHandler.sendEmptyMessage(-5);
		}
	}

	private void togglePrevChapterMessage() {
		if (!heFlagB) {
			heFlagB = true;
			eventHandler.sendEmptyMessage(1);
		} else {
			heFlagB = false;
			eventHandler.sendEmptyMessage(-1);
		}
	}

	private void stopScroll() {
		this.animatingFlag = false;
		this.isClicked = false;
		if (!this.scroller.isFinished()) {
			this.scroller.abortAnimation();
			this.setPercentInvalidate();
			// invalidate is only valid on the UI thread; other threads must use postInvalidate.
			if (DensityUtil.isMainThread()) {
				invalidate();
			} else {
				postInvalidate();
			}
		}
	}

	/**
	 * True only when no animation, overlay, handle drag, flip, auto paging or long press is
	 * active.
	 */
	private boolean canHandleGesture() {
		return (!this.isAnimating3) && (!this.heShowing)
				&& (!this.isHandleRightDrag) && (!this.isFlipDone)
				&& (!this.isAutoPaging) && (!this.isLongPress);
	}

	/** 清空翻页缓存 */
	private void clearPageCache() {
		// Scroll mode recycles every page in the list, while flip mode recycles slots 0 to 4.
		// After that, the resource cache and the list are cleared.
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

	final BitmapDrawable getMagnifierDown() {
		// Loaded on first use and cached for later calls.
		if (this.bgDrawable == null)
			this.bgDrawable = (BitmapDrawable) this.context.getResources()
					.getDrawable(R.drawable.magnifier_down);
		return this.bgDrawable;
	}

	final BitmapDrawable getEndHandleDrawable() {
		if (this.magnifierUp == null)
			this.magnifierUp = (BitmapDrawable) this.context.getResources()
					.getDrawable(R.drawable.magnifier_up);
		return this.magnifierUp;
	}

	/** 通过反射关闭父视图 AttachInfo 的 32 位绘图缓存 **/
	final void disableDrawingCache() {
		try {
			Class<?> c = Class.forName("android.view.View");
			View vp = (View) this.getParent();
			Field disableParentBufferField = c
					.getDeclaredField("mAttachInfo");
			disableParentBufferField.setAccessible(true);
			Object pView = disableParentBufferField.get(vp);
			Class<?> c2 = Class.forName("android.view.View$AttachInfo");
			Field a64BitBufferField = c2
					.getDeclaredField("mUse32BitDrawingCache");
			a64BitBufferField.setAccessible(true);
			a64BitBufferField.setBoolean(pView, false);
		} catch (Exception e) {
			ErrorLogger.logWarning(e);
		}
	}

	private boolean hasSelection() {
		// -1 marks an unset selection edge.
		return (isIdle()) && (this.selectLeft != -1.0F)
				&& (this.selectTop != -1.0F) && (this.selectRight != -1.0F)
				&& (this.selectBottom != -1.0F);
	}

	private boolean hasFileText() {
		return !TextUtil.isEmpty(this.bookName2);
	}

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
			Paint paint2 = new Paint(this.paint);
			paint2.setTextSize((int) (this.rowHeight * zoom));
			BookContext bookContextTemp = new BookContext(paint2,
					this.viewWidth, settings.getFontStyle());

			// The global font size is changed for the measurement. The finally block restores it
			// even when an exception is thrown.
			settings.setFontSize((int) (fontSize * zoom), false);

			HandleResources localHandleResources = HandleResources.fromText(
					new StringBuffer(this.bookName2), bookContextTemp,
					this.settings, this.bookReader.getFormat(), this.bookPath);
			float marginLeft = TextDraw.marginLeft;
			float localFormat = (this.settings.getPageMode() == 0) ? DensityUtil
					.dipToPx(10.0F) : 0;
			// The height is the left margin, plus 10dp in scroll mode, plus 0.4 of a scaled row,
			// plus each line at scaled row height plus lineSpacing, plus 0.9 of a scaled row. With
			// a margin of 20, flip mode, rowHeight 40, zoom 1.5, 2 lines and spacing 10, that is
			// 20 + 24 + 140 + 54 = 238.
			float localFormat2 = marginLeft + localFormat + this.rowHeight
					* zoom * 0.4F
					+ localHandleResources.getLineCount()
					* (this.rowHeight * zoom + this.settings.getLineSpacing());
			return localFormat2 + rowHeight * zoom * 0.9F;
		} catch (Exception localException) {
			ErrorLogger.logError(localException);
			return 0.0F;
		} finally {
			settings.setFontSize(fontSize, false);
		}
	}

	private float computeScale() {
		float zoom = 1.5F;
		// The default zoom is 1.5. It is recomputed only when (fontSize + 12) * 1.5 exceeds 60,
		// that is, above font size 28.
		if ((settings.getFontSize() + 12) * 1.5 > 60.0) {
			float desDisplayZoom = getContext().getResources()
					.getDisplayMetrics().scaledDensity
					* 60.0F;
			// intValue() divided by the int rowHeight is whole-number division. With scaledDensity
			// 2 and rowHeight 50, 120 / 50 gives a zoom of 2.
			zoom = new Float(desDisplayZoom + 0.5F).intValue() / this.rowHeight;
		}
		return zoom;
	}

	private void initLayout() {
		// Returns without waiting if any thread holds pageLock. Slot 2 is always the current
		// buffer, and the second buffer is slot 1 or slot 3 depending on currentPageIndex.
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

	final void computeViewBounds() {
		// 获取DisplayMetrics 像素
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		PanelMetrics.getInstance().setDisplayMetrics(displayMetrics);
		Rect panelPadding = LayoutUtil.getPanelPadding();
		this.viewHeight = (customHeight == -1 ? displayMetrics.heightPixels
				: customHeight)
				- TextDraw.bottomMargin
				- getPaddingTop() - bottomPadding;

		if (!settings.isFullScreen()) {
			// When not full screen the status bar height is subtracted, with an extra fixed amount
			// on one device model.
			this.viewHeight -= StatusBarUtil.getStatusBarHeight((Activity) this.context);
			if (Build.MODEL.equals("Kindle Fire")) {
				this.viewHeight -= 60;
			}
		} else if (Build.MODEL.equals("Kindle Fire")) {
			this.viewHeight -= 29;
		}
		if (settings.getPageMode() == 0)// 滚屏
		{
			this.viewWidth = customWidth == -1 ? displayMetrics.widthPixels
					: customWidth;
			// In scroll mode the view keeps the full width and the page is 2px shorter than the
			// view. In flip mode the panel padding is taken off the width.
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
		DisplayMetrics localDisplayMetrics2 = getResources()
				.getDisplayMetrics();
		float f1 = computeScale();
		float screenHeight = localDisplayMetrics2.heightPixels;
		int m;
		if (settings.getPageMode() == 0) {
			m = DensityUtil.dipToPx(10.0F);
		} else {
			m = 0;
		}
		int localFormat = (int) (screenHeight
				- PanelMetrics.getInstance().getHeaderHeight() - PanelMetrics.getInstance().getFooterHeight()
				- TextDraw.marginLeft - m - bottomPadding
				- this.rowHeight * f1 * 0.4F - this.rowHeight * f1 * 0.9F);
		localFormat -= this.rowHeight;
		if (!settings.isFullScreen()) {
			localFormat -= StatusBarUtil
					.getTitleBarHeight((Activity) this.context);
		}
		// This is the number of scaled title rows that fit in the screen after the header, footer,
		// margins and title padding. It is capped at 3.
		int j = (int) (localFormat / (this.rowHeight * f1 + this.lineSpacing));
		if (j > 3) {
			j = 3;
		}
		panelMetrics.setLineCount(j);
	}

	private boolean isDrawPending() {
		TextPage textPage = (TextPage) pageList.getAt(2);
		// True when the current mode has nothing to draw yet.
		return ((settings.getPageMode() == 0) && (pageList.size() == 0))
				|| ((settings.getPageMode() == 1) && ((textPage == null)
						|| (textPage.getLines() == null) || (textPage.getLines().size() <= 0)));
	}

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
			// In scroll mode an empty page that is not the first falls back to the previous page.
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
			TextPage textPage1 = (TextPage) this.pageList.getAt(2);
			LineLocation loc = textPage1.locateLine(y, settings.getParagraphSpacing(),
					(rowHeight + lineSpacing));
			int lineIndex = loc.lineIndex;
			if (lineIndex < 0) {
				lineIndex = 0;
			}
			if (lineIndex >= textPage1.getLines().size()) {
				lineIndex = (textPage1.getLines().size() - 1);
			}
			HandleResources localHandleResources3 = (HandleResources) textPage1
					.getLines().get(lineIndex);
			int k = localHandleResources3.getLineOffset(loc.row);
			x = textPage1.getCharX(loc.lineIndex, k, x, rowHeight);
		}
		return x;
	}

	private long computeCharOffset(float x, float y, boolean flag) {
		long result = -1L;
		if (this.pageList == null) {
			result = -1L;
		} else {
			TextPage textPage = (TextPage) this.pageList.getAt(2);
			if (textPage == null) {
				result = -1L;
			} else {
				// Returns -1 when there is no list or page, or when y is below the page bottom.
				if (!(y > textPage.getBottom())) {
					LineLocation loc = textPage.locateLine(y,
							settings.getParagraphSpacing(), (rowHeight + lineSpacing));
					int k = (int) loc.top;
					// Moves y up one pixel at a time until the found line's bottom lies within
					// pageHeight.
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
					// The character index is taken one past the hit, and flag adds one more.
					int m = textPage.getCharIndex(loc.lineIndex, localPageLineLeft, x) + 1;
					if (flag) {
						m++;
					}
					result = textPage.getCharOffset(loc.lineIndex, m, true);
					// A result below -1 that is within 4 of the book length is snapped to the
					// length.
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
		float originDownX = computeCharOffsetX(downX, downY);
		float originDownY = getPageOffset(downY);
		float originEndX = computeCharOffsetY(endX, endY);
		float originEndY = getPageOffset(endY);
		Paint paint = new Paint();
		paint.setColor(ApplicationInit.getSelectionColors()[ReaderSettings.getInstance()
				.getColorIndex()]);
		paint.setAlpha(150);
		Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
		// Centres the highlight in the font's full vertical extent. With bottom - top = 50 and
		// rowHeight 40, the offset is 5.
		float f6 = (fontMetrics.bottom - fontMetrics.top - rowHeight) / 2.0F;
		float height = rowHeight + lineSpacing / 2;

		LineInfo onBreakPage;
		// Each step is one row plus line spacing, or the gap height at a page break. Link rows
		// also add paragraph spacing.
		for (float lineY = originDownY; lineY <= originEndY;
				lineY += onBreakPage != null && onBreakPage.isGap ? onBreakPage.height : rowHeight + lineSpacing) {
			float f3 = getOffsetAt(getPaddingTop() + lineY);
			boolean isLink = this.isLinkAtY(getPaddingTop() + lineY);
			getPageOffset(getPaddingTop() + lineY);
			float f10 = 0.0F;
			if (lineY > originDownY) {
				f10 = this.getPageOffsetAt(getPaddingTop() + lineY);
			}
			float f19;
			if (f3 > 0.0F)
				f19 = rowHeight + f3;
			else
				f19 = viewWidth - charSpacing - paddingRightPx;
			// On the last row the highlight ends at the end touch point instead of the line end.
			if ((isLink ? ReaderSettings.getInstance().getParagraphSpacing() + lineY : lineY)
					+ (rowHeight + lineSpacing) > originEndY) {
				f19 = originEndX;
			}
			if (charSpacing + f19 == viewWidth
					- paddingRightPx) {
				f19 = viewWidth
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
			if (lineTop < getPaddingTop()) {
				lineTop = getPaddingTop();
			}
			if (lineBottom > viewHeight + getPaddingTop()) {
				lineBottom = viewHeight + getPaddingTop();
			}
			// Gap rows are never drawn, and each rectangle is clipped to the visible text area.
			if (((onBreakPage == null) || (!onBreakPage.isGap))
					&& (lineBottom >= getPaddingTop()) && (lineTop <= viewHeight + getPaddingTop())) {
				if (f10 > 0.0F) {
					canvas.drawRect(f10, lineTop + f6, f19,
							lineBottom + f6, paint);
				} else {
					canvas.drawRect(originDownX, lineTop + f6, f19,
							lineBottom + f6, paint);
				}
			}
			float leftMargin = contentLeftMargin;
			// After the first row, each row's highlight starts at the content margin.
			originDownX = leftMargin > charSpacing ? leftMargin - charSpacing : leftMargin;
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
		// Flip mode returns false so flings go to page turning. Only movement beyond 4px in either
		// direction sends a chapter message.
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
			// Scrolling past the top of the first page clamps scrollY to that page's total height.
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

			// At the end, a fling beyond 4px, or any fling in fling mode 0, stops scrolling and
			// notifies both handlers.
			if (deltaY > 0.0F && isAtEnd()) {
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

}
