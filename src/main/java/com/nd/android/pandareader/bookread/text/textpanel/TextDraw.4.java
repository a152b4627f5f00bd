package com.nd.android.pandareader.bookread.text.textpanel;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.text.TextCache;
import com.nd.android.pandareader.bookread.text.readfile.HandleResources;
import com.nd.android.pandareader.common.LayoutUtil;
import com.nd.android.pandareader.favorite.model.SelectionRange;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.nd.android.pandareader.util.DensityUtil;
import com.nd.android.pandareaderlib.book.BookStream;
import com.nd.android.pandareaderlib.log.ErrorLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class TextDraw extends View implements GestureDetector.OnGestureListener {
	/**
	 * These are read from ReaderSettings once when the class is initialised. They are public and
	 * non-final, so they hold that value until something assigns them.
	 */
	public static int bottomMargin = TextMetrics.getBottomMargin();
	public static int SPACE_SMALL = DensityUtil.dipToPx(50.0F);
	public static int SPACE_LARGE = DensityUtil.dipToPx(110.0F);
	public static int MODE_FLIP = 2;
	public static int topPadding = DensityUtil
			.dipToPx((float) ReaderSettings.getInstance().getTopPadding());
	public static int contentLeftMargin = DensityUtil
			.dipToPx((float) ReaderSettings.getInstance().getLeftPadding());
	public static int paddingRightPx = DensityUtil
			.dipToPx((float) ReaderSettings.getInstance().getRightPadding());
	public static int bottomPadding = DensityUtil
			.dipToPx((float) ReaderSettings.getInstance().getBottomPadding());
	private boolean menuShowing = false;
	private boolean dialogShowing;
	boolean magnifierPending;
	int charSpacing;
	int lineHeight;
	int lineSpacing;
	boolean endReached;
	final byte[] lock = new byte[0];
	Paint paint = new Paint(1);
	float pageTop = 0.0F;
	BookStream bookReader = null;
	float scrollY = 0.0F;
	int viewWidth = -1;
	int viewHeight = -1;
	String bookPath;
	boolean enabled = true;
	Handler eventHandler = null;
	int pageHeight = -1;
	PageList pageList = new PageList();
	BookContext bookContext = null;
	private boolean atLastPage = false;
	String bookmarkText = null;
	boolean flinging = false;
	/**
	 * volatile so a write on one thread is seen by others.
	 */
	volatile boolean isLoading = false;
	private boolean selectionMenuShowing = false;
	boolean isClicked = false;
	private boolean prevPagePending = false;
	private boolean nextPagePending = false;
	float downX = 0.0F;
	float endX = 0.0F;
	float downY = 0.0F;
	float endY = 0.0F;
	/**
	 * -1 selects the start handle and 1 the end handle. Any other value takes the default paths.
	 */
	int activeHandle = 0;
	private boolean noteFlagSaved = false;
	private boolean isLayoutDirty = false;
	private boolean noteMenuShowing = false;
	private ArrayList noteList = null;
	private SelectionRange bookmark = null;
	private TextCache textCache = new TextCache();
	Runnable flipRunnable = new MagnifierRunnable(this);
	ReaderSettings settings = ReaderSettings.getInstance();
	private String statusText;
	private String statusDetail;
	Point magnifierOffset;
	PopupWindow magnifierPopup;
	ZoomView magnifierView;
	Bitmap magnifierBitmap;
	Bitmap pageBitmap;
	Matrix matrix = new Matrix();
	boolean animatingFlag = false;

	/**
	 * Drags a selection handle. activeHandle -1 moves the start point (downX, downY) and 1 moves
	 * the end point (endX, endY). It then places and fills the magnifier popup. Every path returns
	 * true, so the event is always consumed.
	 */
	private boolean isSelectionAt(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (y < this.getPaddingTop())
			y = getPaddingTop();
		if (y > viewHeight + getPaddingTop())
			y = viewHeight + getPaddingTop();
		// Shifts the hit point by a handle bitmap's height. Only one of the two shifts applies,
		// and neither applies on the first line or in the last line band.
		if (this.noteFlagSaved && y > this.lineHeight + this.lineSpacing) {
			y = y
					+ HandleResources.getStartHandle().getHeight();
		} else if (y < this.getHeight() - bottomMargin - (this.lineHeight + this.lineSpacing) - bottomPadding && this.isLayoutDirty) {
			y = y
					- HandleResources.getEndHandle().getHeight();
		}
		boolean ret = this.isTouchOnText(x, y);
		// A touch on a saved note or inside a selection range changes nothing here.
		if (ret
				|| this.isInSelectionRange(x, y)) {
			return true;
		}
		long curCharOffset = 0;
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
		// The start handle tests notes as [start, end) and the end handle as (start, end]. So a
		// selection may touch a note without entering it. For a note 10..20, a start at 20 or an
		// end at 10 is allowed.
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
						// The start moves only when the two offset lookups disagree and the new
						// start would not land on the end's column and row.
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
								// The start may only move while the touch stays before the end
								// point: an earlier row, or the same row further left.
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
				// With no current selection, a fresh range is made with the touch as its end
				// point. It is stored only if the code below reaches setCurrentNote.
				currentSel = new SelectionRange();
				this.endX = x;
				this.endY = y;
			}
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
				// The end arrow is capped at the right edge of the text area.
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
			if (curCharOffset != -1L) {
				boolean isWithinSelectionRange = true;
				// Past the opposite end, or onto its own current offset, the selection is left
				// alone and the magnifier keeps its x, following only in y.
				if (this.activeHandle == -1 && (curCharOffset > currentSel.getEnd()
						|| curCharOffset == currentSel.getStart())) {
					isWithinSelectionRange = false;
				}
				if (this.activeHandle == 1 && (curCharOffset < currentSel.getStart()
						|| curCharOffset == currentSel.getEnd())) {
					isWithinSelectionRange = false;
				}
				try {
					this.magnifierBitmap = this.getMagnifierAboveDrawable()
							.getBitmap();
					this.magnifierView
							.setZoomBitmap(this.magnifierBitmap);
					this.isMagnifierAbove = true;
					int dragY = (int) getPageOffset(this.activeHandle == -1 ? this.downY
							: this.endY) + this.getPaddingTop();
					// The magnifier sits SPACE_SMALL above the finger. If that would go above the
					// view, the below-finger bitmap is placed SPACE_LARGE under the finger
					// instead. For example, with the finger at 100, a 150 px bitmap and a 100 px
					// SPACE_SMALL, 100 - 150 - 100 < 0.
					int zoomY = (int) (event.getY()
							- this.magnifierBitmap.getHeight() - SPACE_SMALL);
					if (zoomY < 0) {
						zoomY = (int) (event.getY() + (float) SPACE_LARGE);
						this.magnifierBitmap = this
								.getMagnifierBelowDrawable().getBitmap();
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
						long startChar = this.getCharOffsetAt(this.downX, this.downY, this.endY);
						long endChar = this.findCharIndex(this.endX, this.endY, false);
						long selEndChar = endChar;
						// Start and end resolving to the same character would give an empty range,
						// so the end is looked up again with true. The first result is kept if
						// that returns -1.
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
								// && binds tighter than ||, so there are three cases. The range
								// wholly covers a non-empty note, or the start lies in [start,
								// end), or the end lies in (start, end]. Any match rejects the
								// move and leaves the selection as it was.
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

						// Start is set only below the end and end only above the start, so the
						// range never inverts.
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
							// The crop starts half a line spacing above the handle's line and
							// spans one line plus two spacings. With lineHeight 40 and lineSpacing
							// 10, sourceHeight is 60. A 160 px magnifier with 25 dp = 50 px gives
							// scale 110 / 60, about 1.83. sourceWidth is the magnifier width less
							// 10 dp, divided by that scale.
							int sourceY = (dragY < 0 ? 0 : dragY) - this.lineSpacing / 2;
							int sourceHeight = this.lineHeight + this.lineSpacing * 2;
							float scale = (float) (this.magnifierBitmap.getHeight()
									- DensityUtil.dipToPx(25.0F)) / sourceHeight;
							int sourceWidth = (int) ((this.magnifierBitmap.getWidth()
									- DensityUtil.dipToPx(10.0F)) / scale);
							// Columns are counted in steps of lineHeight + charSpacing from
							// contentLeftMargin. With lineHeight 40, charSpacing 4, arrowX 300 and
							// margin 20, that is column 6. The start handle uses column 5, so
							// columnX is 240. A 220 px sourceWidth gives 5 visible columns,
							// reduced to 4, so sourceX = 240 - 2 * 44 = 152.
							int visibleChars = sourceWidth / (this.lineHeight + this.charSpacing);
							int charColumn = (arrowX - TextDraw.contentLeftMargin) / (this.lineHeight + this.charSpacing);
							int startColumn = this.activeHandle == -1 ? charColumn - 1 : charColumn;
							int columnX = startColumn * (this.lineHeight + this.charSpacing)
									+ TextDraw.contentLeftMargin;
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

							// Bitmap.createBitmap throws if the region leaves the source bitmap.
							// So sourceX is walked left and sourceY pulled up until the crop fits.
							// Any exception that still occurs is logged by the catch below.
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

					if (this.magnifierPending && !this.magnifierPopup.isShowing()) {
						this.flipRunnable.run();
					}

					// Width and height of -1 keep the popup's current size; only its position
					// changes.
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

	boolean isMagnifierAbove = true;

	/**
	 * Lays out paragraphs from offset 0 into the page until its bottom reaches pageHeight. It
	 * returns true only when the book ran out (load gave null). A filled page or an error returns
	 * false, and an error also releases the page.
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
				// The first pass reads from offset 0. After that, the next offset comes only from
				// a paragraph with non-zero length.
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
	 * Sums the heights of the first lineIndex pages, capped at the list size. Three 800 px pages
	 * with index 2 give 1600.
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
		// Moves each rectangle down by half the gap between the font box and lineHeight, centring
		// the highlight on the glyphs.
		float horizOffset = (fm.bottom - fm.top - this.lineHeight) / 2.0F;
		float highlightHeight = this.lineHeight + this.lineSpacing / 2;
		float rightLimit = this.viewWidth + LayoutUtil.getContentRect().left - paddingRightPx;
		float lineRight = rightLimit;
		PageItem item = null;

		// A row advances by an image's height or by lineHeight + lineSpacing. Paragraph spacing is
		// added at the loop end when extraSpacing is set.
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
			// A row that ends short of the right limit is highlighted to its last character plus
			// lineHeight. The last row stops at the end handle.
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
			// Keeps every rectangle from having negative width.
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
			// Rows after the first start at the content's left margin.
			float nextX = contentLeftMargin;
			startAbsX = nextX > this.charSpacing ? nextX - this.charSpacing : nextX;
			if (extraSpacing) {
				lineY += ReaderSettings.getInstance().getParagraphSpacing();
			}
		}

	}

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
	 * Priority is: open dialog, then note menu, then menu, then selection menu, then a tap on note
	 * text, then page turning.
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
					// Non-empty note text under the tap is sent as message 111 and consumes the
					// tap.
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
					// Taps split into thirds by integer division. With viewHeight 1000, y < 333
					// pages up and y ≥ 666 pages down, and y exactly 333 also pages down. The
					// middle third sends 2 unless flinging.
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
}
