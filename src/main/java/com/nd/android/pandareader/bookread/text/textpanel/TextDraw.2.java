package com.nd.android.pandareader.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.text.readfile.HandleResources;
import com.nd.android.pandareader.common.LayoutUtil;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.favorite.data.SelectionRange;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.nd.android.pandareader.util.DensityUtil;
import com.nd.android.pandareaderlib.io.BookStream;
import com.nd.android.pandareaderlib.log.ErrorLogger;
import java.util.ArrayList;

public class TextDraw extends View implements GestureDetector.OnGestureListener {

	public static int pageBottomMargin = TextMetrics.getBottomMargin();

	// 放大镜与手指之间的距离（上方 / 下方）
	public static int magnifierGapAbove = DensityUtil.dpToPxInt(50.0F);

	public static int magnifierGapBelow = DensityUtil.dpToPxInt(110.0F);

	public static int textTopMargin = DensityUtil.dpToPxInt((float) ReaderSettings.getInstance()
			.getTextTopMargin());
	public static int textBottomMargin = DensityUtil.dpToPxInt((float) ReaderSettings.getInstance()
			.getTextBottomMargin());
	public static int textRightMargin = DensityUtil.dpToPxInt((float) ReaderSettings.getInstance()
			.getTextRightMargin());

	PopupWindow magnifierPopup;
	ZoomView zoomView;
	Bitmap magnifierBitmap;
	Bitmap contentBitmap;
	Point magnifierPosition;
	boolean bDelayMagn;
	int fontSize;
	int lineSpacing;
	int charSpacing;
	boolean allLoaded;
	final byte[] lock = new byte[0];
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	int charOffset = 0;
	float positionX = 0.0F;
	BookStream bookReader = null;
	float scrollY = 0.0F;
	int textAreaWidth = -1;
	int textAreaHeightInit = -1;
	boolean needRefresh = true;
	Handler eventHandler = null;
	int pageHeight = -1;
	PageQueue pageList = new PageQueue();
	BookContext bookContext = null;
	boolean layoutChanged = false;
	String searchKeyword = null;
	volatile boolean isLoading = false;
	int contentHeight = 0;
	Context context = null;

	/**
	 * 选中区域起点 / 终点坐标
	 */
	float downX = 0.0F;
	float endX = 0.0F;
	float downY = 0.0F;
	float endY = 0.0F;

	// -1：拖动起点手柄，1：拖动终点手柄，0：无
	int activeHandle = 0;
	private boolean startHandleTouched = false;
	private boolean endHandleTouched = false;
	Matrix magnifierMatrix = new Matrix();
	private boolean selectionCancelled = false;
	private boolean noteFlagSaved = false;
	private ArrayList noteList = null;
	private SelectionRange bookmark = null;
	boolean isMagnifierAbove = true;

	Runnable flipRunnable = new ShowMagnifierRunnable(this);
	Handler scrollHandler = new PageLoadHandler(this);
	ReaderSettings settings = ReaderSettings.getInstance();
	String bookPath;

	/**
	 * 处理选择区域手势
	 */
	private boolean handleSelectionTouch(MotionEvent event) {
		// Masks off the pointer-index bits so multi-touch events still compare equal to
		// ACTION_DOWN and ACTION_UP.
		int action = event.getAction() & 0xff;

		float x = event.getX();
		float y = event.getY();

		// Clamps y into the text area so the index search never looks above or below the page
		// text.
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
					long downCharIndex = findCharIndex(x, y, false);

					// 选择开始处
					boolean startHit = false;
					if (HandleResources.getStartHandleBitmap() != null) {
						// Landscape text area: the hit box for the start handle is widened by 25dp
						// on each side.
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
						// A tap outside both handles and the selection clears the shared selection
						// and notifies the handler. Returning true ends handling of this down
						// event.
						setNoting(false);
						ApplicationInit.setSelectionRange((SelectionRange) null);
						invalidate();
						selectionCancelled = true;
						eventHandler.sendEmptyMessage(108);
						return true;
					}

					// 按在手柄上时，把触点移回到对应的文字行
					if (startHandleTouched && y > fontSize + lineSpacing) {
						// Moves the touch from the handle image back onto its text line. The
						// guards keep y from being pushed off the first or last line.
						y += (float) HandleResources.getStartHandleBitmap().getHeight();
					} else if (y < getHeight() - pageBottomMargin - (fontSize + lineSpacing)
							&& endHandleTouched) {
						y -= (float) HandleResources.getCursorBitmap().getHeight();
					}

					charIndex = findCharIndex(x, y, false);

					if (isTouchOnText(x, y)) {
						return true;
					}
					if (isInSelectionRange(x, y)) {
						return true;
					}

					// 决定拖动哪一个手柄
					if (charIndex != -1L) {
						// Picks the handle to drag. At or before the start, or with the start
						// handle hit, it is the start handle (-1). At or after the end it is the
						// end handle (1). Strictly inside, the nearer end wins, and a tie goes to
						// the end handle.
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
					// When both handles are hit, the one nearer in x wins. On an exact tie, a
					// touch below the middle of the text area takes the start handle.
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

				// The magnifier follows the dragged handle's x, not the finger's.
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

				if (charIndex != -1L && charIndex != selectionRange.getStart()
						&& charIndex != selectionRange.getEnd()) {
					// The magnifier is only built when the touch is on neither end and the drag
					// would not move one handle past the other.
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
						// The magnifier goes above the finger by its own height plus a gap. If
						// that would leave the view, it goes below the finger with the other
						// bitmap.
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
						Bitmap drawingBitmap = ((View) this.getParent()).getDrawingCache(true);
						// If the parent's cache is still null, this view's cache is disabled and
						// the parent's cache is rebuilt once more.
						if (drawingBitmap == null) {
							this.disableDrawingCache();
							((View) this.getParent()).buildDrawingCache(true);
							drawingBitmap = ((View) this.getParent()).getDrawingCache(true);
						}

						if (drawingBitmap != null) {
							// The crop covers one text line plus spacing: height is fontSize + 2 *
							// lineSpacing, starting half a spacing above the handle's line. The
							// scale fits that height into the magnifier minus 25dp. Example:
							// magnifier 200 px high, 25dp = 50 px, fontSize 40, lineSpacing 10:
							// sourceHeight 60, scale 2.5. A 300 px wide magnifier minus 20 px
							// gives sourceWidth 112, which holds 2 characters at charSpacing 4.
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
							// Centres the crop on the handle's column by shifting left half the
							// visible characters. The start handle sits one column before the
							// touched column.
							int sourceX = startColumn * (this.fontSize + this.charSpacing) + leftMargin
									- (visibleChars - 1) / 2 * (this.fontSize + this.charSpacing);
							if (sourceX < 0) {
								sourceX = 0;
							}
							// Slides the crop left until it fits inside the cached bitmap, because
							// createBitmap needs the rectangle inside its source.
							if (sourceX + sourceWidth > drawingBitmap.getWidth()) {
								while (sourceX + sourceWidth > drawingBitmap.getWidth()) {
									sourceX--;
								}
							}
							// Pulls the crop up to fit the bitmap bottom. A negative result is
							// clamped to 0 in the call below.
							if (sourceY + sourceHeight > drawingBitmap.getHeight()) {
								sourceY = drawingBitmap.getHeight() - sourceHeight;
							}
							// Crop region from the cached page bitmap for magnifier
							this.contentBitmap = Bitmap.createBitmap(drawingBitmap, sourceX,
									sourceY < 0 ? 0 : sourceY, sourceWidth, sourceHeight);

							this.magnifierMatrix.reset();
							this.magnifierMatrix.postScale(scale, scale);

							// Scales the crop by the same factor so it fills the magnifier.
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
				if (action == MotionEvent.ACTION_DOWN) {
					removeCallbacks(this.flipRunnable);
					// On down, the magnifier appears only after 200 ms. A quick tap removes the
					// callback on up, before it shows.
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

		// Runs outside the try, so the handle state is reset and the popup dismissed even when
		// handling threw.
		if (action == MotionEvent.ACTION_UP) {
			activeHandle = 0;
			removeCallbacks(this.flipRunnable);
			this.bDelayMagn = false;
			magnifierPopup.dismiss();
		}

		// Returns false so other gesture handling still sees the event.
		return false;
	}

	final int getContentTop() {
		int pageTop;
		// With layout direction 1 the page top is 0 instead of the top padding.
		if (settings.getLayoutDirection() == 1) {// 右左阅读边界处理
			pageTop = 0;
		} else {
			pageTop = getPaddingTop();
		}

		int contentTop;
		// Outside full screen the status bar height is added, which needs context to be an
		// Activity.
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
		boolean isFirst = true;// 是否为第一行
		TextPage textPage = null;
		if (!this.allLoaded && pageList != null) {
			boolean needFinish = false;// 是否为新建的页，出错时释放
			int lastLayoutEndPos;// 最后一行结束位置
			HandleResources renderImpl;
			try {
				// At most five pages are kept. The oldest one is reused, and scrollY and
				// contentHeight grow by its height. The lock on BookContext.class guards this
				// against other users of that lock.
				if (pageList.size() >= 5) {
					synchronized (BookContext.class) {
						textPage = (TextPage) pageList.pollFirst();
						textPage.setLoaded(false);
						textPage.setIndex(pageHeight);
						scrollY = scrollY + textPage.getPageHeight();
						contentHeight = (int) (contentHeight + textPage.getPageHeight());
					}
				} else {
					int pageStartPos = textAreaWidth;
					getContentTop();
					textPage = new TextPage(pageStartPos, pageHeight);
					needFinish = true;
				}
				textPage.clearLines();
				layoutChanged = false;

				// Layout continues from the last range of the previous page. A range with a mark
				// is copied so its mark carries onto the new page, and the stream seeks back to
				// its file position. An empty last range restarts at position 0.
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
				// Only a page created in this call is released. A reused page has already left the
				// queue.
				if (needFinish && textPage != null) {
					textPage.release();
				}
				ErrorLogger.error(e);
				return null;
			}

			// The first line's baseline sits one font height below the page top.
			float layoutY = fontSize;
			try {
				do {
					// The first pass reuses the range prepared above. Later passes read a new
					// range from the last end position.
					if (!isFirst || renderImpl == null) {
						renderImpl = HandleResources.create(this.bookReader, bookContext, settings, this.bookReader.getSize(), bookPath, lastLayoutEndPos);
					}

					if (renderImpl != null && renderImpl.getLength() != 0) {
						lastLayoutEndPos = renderImpl.getEndIndex();
					}

					// A null range means the book is done. The page is marked as the last page and
					// queued, and allLoaded makes later calls return null.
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
					// fillSelection returns the next y. Filling stops once y is within 2 px of
					// pageHeight.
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
}
