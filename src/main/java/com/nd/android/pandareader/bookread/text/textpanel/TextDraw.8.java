package com.nd.android.pandareader.bookread.text.textpanel;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.bookread.text.BackgroundManager;
import com.nd.android.pandareader.bookread.text.readfile.HandleResources;
import com.nd.android.pandareader.common.BitmapUtil;
import com.nd.android.pandareader.common.LayoutUtil;
import com.nd.android.pandareader.common.PageAnimator;
import com.nd.android.pandareader.favorite.selection.SelectionRange;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.nd.android.pandareader.util.DensityUtil;
import com.nd.android.pandareaderlib.book.BookStream;
import com.nd.android.pandareaderlib.log.ErrorLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

/***
 * 文本模式显示
 */
public class TextDraw extends View implements GestureDetector.OnGestureListener {
	public static int bottomMargin = TextMetrics.getBottomMargin();
	/**
	 * Gap between the finger and the magnifier when it is shown above. SPACE_LARGE is the gap when
	 * it is shown below.
	 */
	public static int SPACE_SMALL = DensityUtil.dipToPx(50.0F);
	public static int SPACE_LARGE = DensityUtil.dipToPx(110.0F);
	public static int MODE_PREV = 1;
	public static int MODE_FLIP = 2;
	public static int MODE_NONE2 = 3;
	public static int marginLeft = DensityUtil.dipToPx((float) ReaderSettings.getInstance()
			.getTopMargin());
	public static int contentLeftMargin = DensityUtil.dipToPx(
			(float) ReaderSettings.getInstance().getLeftMargin());
	public static int paddingRightPx = DensityUtil.dipToPx(
			(float) ReaderSettings.getInstance().getRightMargin());
	public static int bottomPadding = DensityUtil.dipToPx(
			(float) ReaderSettings.getInstance().getBottomMargin());

	PageAnimator clickAreaResolver;
	private volatile TextPage bufferPageA;
	private volatile TextPage bufferPageB;
	boolean isAnimating;
	boolean isAnimating2;
	private boolean isHandleLeftDrag;
	private boolean isAnimating3;
	private int currentPageIndex;
	PopupWindow magnifierPopup;
	ZoomView magnifierView;
	Bitmap magnifierBitmap;
	Point magnifierOffset;
	int lineHeight;
	int lineSpacing;
	int charSpacing;
	boolean endReached;
	final byte[] lock = new byte[0];
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	BookStream bookReader = null;
	float scrollY = 0.0F;
	int viewWidth = -1;
	int viewHeight = -1;
	boolean enabled = true;
	private Handler delayHandler = null;
	Handler eventHandler = null;
	Handler auxHandler = null;
	PageList pageList = new PageList();
	BookContext bookContext = null;
	boolean reachedEnd = false;
	private boolean atLastPage = false;
	private boolean hasPendingMessage = false;
	String bookmarkText = null;
	private FlingHelper flingHelper = new FlingHelper(this);
	boolean flinging = false;
	volatile boolean isLoading = false;
	private boolean firstLayout = true;
	private boolean heShowing = false;
	boolean isLoaded = false;
	boolean isClicked = false;
	private boolean heFlagA = false;
	private boolean heFlagB = false;
	boolean hasTouch = false;
	boolean isFlipDone = false;
	private boolean canFlip = true;
	MotionEvent downEvent = null;
	private Timer autoPageTimer = null;
	private boolean isAutoPaging = false;
	private boolean fling = false;
	boolean isCaching = false;
	float downX = 0.0F;
	float endX = 0.0F;
	float downY = 0.0F;
	float endY = 0.0F;
	int activeHandle = 0;
	private boolean isLayoutDirty = false;
	private boolean isFirstDraw = false;
	boolean animatingFlag = false;
	private boolean isHandleRightDrag = false;
	private ArrayList noteList = null;
	private float selectLeft = 0.0F;
	private float selectTop = 0.0F;
	private float selectRight = 0.0F;
	private float selectBottom = 0.0F;
	private float scrollY2 = 0.0F;
	boolean isMagnifierAbove = true;
	private boolean hasBackground = false;
	private Matrix backgroundMatrix = null;
	private Bitmap backgroundBitmap = null;
	private long lastDrawTime = 0L;
	private int drawMode = TextDraw.MODE_NONE;
	private int lastPageId = -1;
	Runnable flipRunnable = new FlipTask(this);
	private boolean isFirstScroll = true;
	Handler scrollHandler = new ScrollHandler(this);
	ReaderSettings settings = ReaderSettings.getInstance();
	private String fontPath;
	private String fontName;
	private int noteArgInt;
	private String noteArg4;
	private FlingState flingState;

	/**
	 * Returns the y offset of the line just above the current scroll position, or -1 when there
	 * are no pages or the lookup fails.
	 */
	public final float computeScrollY() {
		float result;
		try {
			if (this.pageList != null && this.pageList.size() != 0) {
				// Aims one line pitch plus one pixel above the current scroll position. Pages
				// stack upward with negative offsets, so with scrollY -500, lineHeight 30 and
				// lineSpacing 10 the target is -541.
				float target = this.scrollY - this.lineHeight - this.lineSpacing - 1.0F;
				float pagesHeight = 0.0F;
				int i;
				// find the page holding the target position
				for (i = 0; i < this.pageList.size(); i++) {
					// If no page matches, i ends at size(); any exception from the lookups below
					// is logged and the method returns -1.
					if (-(((TextPage) this.pageList.get(i)).getHeight() + pagesHeight) < target) {
						break;
					}
					pagesHeight += ((TextPage) this.pageList.get(i)).getHeight();
				}
				if (((TextPage) this.pageList.get(i)).isParagraphStart(
						(this.scrollY - this.lineSpacing + pagesHeight) * -1.0F,
						this.settings.getParagraphSpacing(), this.lineHeight + this.lineSpacing)) {
					// When the target lands at a paragraph start, the paragraph gap is skipped as
					// well.
					target -= this.settings.getParagraphSpacing();
				}
				result = ((TextPage) this.pageList.get(i)).getLineOffset((target + pagesHeight) * -1.0F,
						this.settings.getParagraphSpacing(), this.lineHeight + this.lineSpacing,
						this.lineHeight) + pagesHeight + this.scrollY;
				// Tight spacing gets an extra nudge. Spacing 1 adds 3 px, and lines of 50 px or
				// more add 2 px more.
				if (this.lineSpacing <= 3) {
					result += (float) (4 - this.lineSpacing);
					if (this.lineHeight >= 50) {
						result += 2.0F;
					}
				}
				// A result under three quarters of a line (integer math: lineHeight 40 gives 30)
				// is retried one paragraph spacing further up.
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

	/**
	 * -1 in every bound marks that no selection rectangle is set.
	 */
	public final void clearSelection2() {
		this.selectLeft = -1.0F;
		this.selectTop = -1.0F;
		this.selectRight = -1.0F;
		this.selectBottom = -1.0F;
		this.lastPageId = -1;
	}

	/**
	 * Idle means no click, fling or animation is in progress.
	 */
	public final boolean isIdle() {
		return !isClicked && !flinging && !isAnimating;
	}

	@Override
	public int getPaddingTop() {
		// Mode 1 has no top padding. Other modes use marginLeft, which is read from the top-margin
		// setting.
		return this.settings.getReadMode() == 1 ? 0 : marginLeft;
	}

	public final boolean isScrollingBeyondEnd() {
		return this.hasSelection()
				&& this.scrollY2 >= (float) (this.viewHeight + this.getPaddingTop());
	}

	public final boolean isPageListEmpty() {
		// In mode 1, the current page is slot 2 and counts as empty without lines. Other modes
		// check only the list size.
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
				if (pageList == null && bookReader.length() > 4L) {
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
		// Line height is (level + 12) times scaledDensity, rounded. Level 5 at density 1.5 gives
		// 25.5 + 0.5, so 26 px.
		this.lineHeight = new Float((float) (this.settings.getTextSizeLevel() + 12)
				* f + 0.5F).intValue();
		// The text size equals the line height in pixels.
		this.paint.setTextSize((float) this.lineHeight);
	}

	public final void clearPendingText() {
		if (bookmarkText != null) {
			bookmarkText = null;
			// Mode 0 walks the whole list. Otherwise only the five slots 0 to 4 are visited.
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

	/**
	 * TextPage.recycleAll is static. The fetched page is not passed in, and the call repeats once
	 * per page or non-null slot.
	 */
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
				// The mark flag is read before resetLayout and restored after layout.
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
			// Neighbours wrap around. With 5 pages, the page before 0 is 4 and the page after 4 is
			// 0.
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
				flag = ((TextPage) this.pageList.get(currPage)).isMarked();
				((TextPage) this.pageList.get(prevPageIndex)).resetLayout();
				if (((TextPage) this.pageList.get(prevPageIndex)).needsRelayout()) {
					this.getPageTop((TextPage) this.pageList.get(prevPageIndex));
				}
				((TextPage) this.pageList.get(prevPageIndex)).layout(this.paint);
				((TextPage) this.pageList.get(currPage)).setMarked(flag);
			}
			if (this.pageList.get(nextPageIndex) != null) {
				flag = ((TextPage) this.pageList.get(currPage)).isMarked();
				((TextPage) this.pageList.get(nextPageIndex)).resetLayout();
				if (((TextPage) this.pageList.get(nextPageIndex)).needsRelayout()) {
					this.getPageTop((TextPage) this.pageList.get(nextPageIndex));
				}
				((TextPage) this.pageList.get(nextPageIndex)).layout(this.paint);
				((TextPage) this.pageList.get(currPage)).setMarked(flag);
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent event) {
		// A touch during a fling stops the fling and drops the click state.
		if (this.flinging) {
			this.abortScroll();
			this.isClicked = false;
		}

		// Returning true keeps GestureDetector delivering the scroll, fling and long-press events
		// that follow.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		if (this.hasBackground && this.backgroundMatrix != null) {
			if (this.settings.isDayMode()) {
				// -1 is opaque white and -16777216 (0xFF000000) is opaque black, chosen by day
				// mode.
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
				// In mode 0, drawing is clipped to the text band below the top padding.
				canvas.clipRect(0, TextDraw.marginLeft, viewWidth, viewHeight + TextDraw.marginLeft);
			}

			int drawPageI;
			// drawPageI is 1 only while a prev or flip animation has both buffer pages. Otherwise
			// nothing is drawn without a page list and reader, or in MODE_NONE2.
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
						// Integer count of selected lines. A 150 px tall selection with a 50 px
						// line pitch gives 3 rectangles.
						int lineCount = (int) (this.selectBottom - this.selectTop)
								/ (this.lineHeight + this.lineSpacing);
						// lineSpacing / 2 is integer division, so odd spacings round down.
						float rectHeight = this.lineHeight + this.lineSpacing / 2;
						float rectLeft = this.selectLeft;
						float rectTop = this.selectTop + this.getPaddingTop()
								+ (fontHeight - this.lineHeight) / 2.0F;
						float rectRight = this.viewWidth - paddingRightPx;

						// one highlight rectangle per selected line
						for (int i2 = 0; i2 < lineCount; i2++) {
							// A line starting less than 5 px above the top padding is pulled down
							// to it. Lines further above are skipped, and later lines start at the
							// left margin.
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
								// The last visible rectangle is cut at the bottom of the text
								// band.
								if (rectTop + rectHeight > this.viewHeight + this.getPaddingTop()) {
									rectHeight = this.viewHeight + this.getPaddingTop() - rectTop;
								}
							}

							// Only the final line stops at selectRight. Earlier lines run to the
							// right margin.
							if (i2 == lineCount - 1) {
								rectRight = this.selectRight;
							}
							// Never draws past the right margin.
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
					// While loading, the draw is retried every 100 ms instead of rebuilding the
					// pages.
					this.postInvalidateDelayed(100L);
				} else {
					this.invalidatePages();
				}

				this.enabled = true;
			} else if (drawPageI == 0 && this.isDrawPending()) {
				this.enabled = true;
			} else {
				// Page drawing is serialized with any other code that locks BookContext.class.
				synchronized (BookContext.class) {
					if (this.settings.getReadMode() == 0) {
						drawPage(canvas);
					} else {
						Rect hV = LayoutUtil.getContentRect();
						if (this.settings.isPageAnimationEnabled()) {
							// The static current page (slot 2) is drawn unless a prev or flip draw
							// is active or a click or animation is in progress with scrolling
							// possible.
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
						// In mode 1, handle x is shifted into the content rectangle and back by
						// one char spacing.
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
					// The end handle is clamped to the right edge of the text.
					if (endHandleX > f) {
						endHandleX = f;
					}
					// The end handle stays on the clamped right edge only when endHandleX plus
					// charSpacing lands exactly on it. Otherwise it follows endHandleX.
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
					// A pending message goes out 50 ms later and only when no click is active. The
					// flag is cleared so it is sent once.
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

				// handleFling gets the negated velocity first. The fling helper runs only when
				// handleFling does not take it.
				if (!this.handleFling(-velocityY, true)) {
					this.flingHelper.fling((int) -velocityY);
				}
				break;
			default:
				// Flings are handled only in mode 0. Other modes report them as unhandled.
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
				// The touch y is clamped to the text band, from paddingTop to viewHeight plus
				// paddingTop.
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
						// The sign of the content position follows the sign of scrollY, with the
						// touch measured below the top padding.
						if (this.scrollY <= 0.0F) {
							position = this.scrollY - y + (float) this.getPaddingTop();
						} else {
							position = this.scrollY + y - (float) this.getPaddingTop();
						}

						PagePosition pagePosition = this.findLineAt(position, false);
						TextPage textPage = (TextPage) this.pageList.get(pagePosition.pageIndex);
						if (pagePosition.pageIndex <= this.pageList.size() && textPage != null) {
							// A page with no lines falls back to the page before it, except for
							// page 0.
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
						// Equal start and end offsets mean an empty span, so the end is searched
						// again with the other mode.
						if (endOffset == startOffset) {
							endOffset = this.findCharIndex(event.getX(), y, true);
						}

						if (!this.isFlipDone && startOffset != -1L) {
							SelectionRange range = ApplicationInit.getSelection();
							if (range == null) {
								range = new SelectionRange();
							}

							// The range is updated only for a non-empty forward span. Otherwise an
							// existing selection keeps its old bounds and only its color changes.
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
							// The magnifier sits SPACE_SMALL above the finger. If that goes above
							// the view, it moves SPACE_LARGE below and switches bitmap.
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
							// Centered horizontally on the finger.
							this.magnifierOffset
									.set((int) event.getX()
											- this.magnifierBitmap
													.getWidth() / 2,
											magnifierTop);
							this.downEvent = event;
							// Any earlier timer is cancelled so only one LongPressTask is pending.
							// The new one fires after 500 ms.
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
				// Overscroll past the first page's top once the end is reached. Pulling further
				// than the fling state's height switches it to state 5, otherwise to -1001.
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
					// Overscroll at the end: the offset is clamped to 0 or below, and state 1 is
					// set once it reaches minus the fling state's height.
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
		// handleFling is tried only on the first scroll of a gesture. isFirstScroll is cleared on
		// every path, so later scrolls go straight to the handle or drag branches.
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
		// Taps are handled only in mode 0. Other modes consume them without action.
		if (settings.getReadMode() == 0) {
			return this.handleSingleTap(event);
		}
		return true;
	}
}
