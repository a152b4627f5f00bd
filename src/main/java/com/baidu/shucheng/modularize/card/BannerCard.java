/*
 * Shows a banner carousel and tints a background view with a color taken from the image in front,
 * blending between two images while the user swipes. bindData clears the listener set and reads
 * the page id. showPage loads the selected image, and the shared callback turns the result into a
 * color, either parsed straight from a numeric url or extracted from the drawable. Colors reach
 * every registered BackgroundColorListener through dispatchColor. Adding any listener also adds
 * the card itself, so its own backgroundView follows the same color, and currentIndex keeps the
 * last color sent out.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.artifex.mupdflib.R;
import com.baidu.shucheng.modularize.adapter.BannerAdapter;
import com.baidu.shucheng.modularize.adapter.BannerAdapterBase;
import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.bean.ImageBean;
import com.baidu.shucheng.modularize.common.BackgroundColorListener;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.common.ScrollListener;
import com.baidu.shucheng.util.ImageCacheHelper;
import com.baidu.shucheng91.util.ParseUtils;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.view.PagerIndicator;
import com.baidu.shucheng91.util.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BannerCard extends BaseBannerCard implements BackgroundColorListener, ScrollListener {
  /**
   * Receivers of color changes. As a set, it holds the card itself and any repeated listener only
   * once, and it is emptied on every bind.
   */
  private final Set<BackgroundColorListener> listeners = new HashSet<>();
  /**
   * Image of the page last passed to showPage; load callbacks for any other url are dropped.
   */
  private ImageBean currentImage;
  private BannerImageCallback imageCallback = new BannerImageCallback();
  private ImageLoader imageLoader = new ImageLoader(Looper.getMainLooper());
  /**
   * Holds the last color dispatched, not a page position; onScrolled sends it again when a blend
   * comes out positive.
   */
  private int currentIndex;
  private View backgroundView;
  private String pageId;

  public BannerCard(Context context) {
    super(context);
  }

  /**
   * Runs on each bind, so listeners from earlier data stop receiving colors and the stored color
   * starts at zero.
   */
  private void reset() {
    listeners.clear();
    currentIndex = 0;
  }

  @Override
  public void onPageSelected(String pageId) {
  }

  private void dispatchColor(int color) {
    for (BackgroundColorListener listener : listeners) {
      listener.setBackgroundColor(pageId, color);
    }
  }

  /**
   * super.bindData runs first, then card state is cleared and the page id is read again for the
   * new module.
   */
  @Override void bindData(ModuleData moduleData) {
    super.bindData(moduleData);
    reset();
    readCardInfo(moduleData);
  }

  /**
   * The page id is replaced only when the module carries a CardBean; otherwise the previous value
   * stays and goes out with every color.
   */
  private void readCardInfo(ModuleData moduleData) {
    if (moduleData.getExtendObj() != null) {
      pageId = ((CardBean) moduleData.getExtendObj()).getPageId();
    }

    int moduleKey = moduleData.getModuleKey();
  }

  /**
   * Reports hidden until some listener has registered, so a card nobody listens to counts as not
   * shown even if its view is visible.
   */
  @Override public boolean isShown() {
    if (listeners.isEmpty()) {
      return false;
    }
    return getView().isShown();
  }

  @Override int getLayoutId() {
    return 2131428193;
  }

  private void bindViews(View rootView) {
    backgroundView = rootView.findViewById(2131299807);
  }

  /**
   * The adapter gets the same imageCallback, so images it loads also feed the color logic.
   */
  @Override BannerAdapterBase createAdapter(ModuleData moduleData) {
    return new BannerAdapter(bannerBean, (CardBean) moduleData.getExtendObj(), imageCallback);
  }

  /**
   * The tag text is turned into an int by ParseUtils.parseInt, and the result is used as a color
   * value.
   */
  private int parseImageSize(String size) {
    return ParseUtils.parseInt(size);
  }

  @Override public View inflateView(LayoutInflater inflater, ViewGroup container, boolean isRefresh) {
    View view = super.inflateView(inflater, container, isRefresh);
    bindViews(view);
    return view;
  }

  /**
   * Missing data or an index past the end is ignored. Otherwise the page's image is recorded as
   * current and loaded, and the callback decides the color.
   */
  @Override protected void showPage(int pageIndex) {
    if (bannerBean == null) return;
    List<ImageBean> images = bannerBean.getData();
    if (images == null) return;
    if (pageIndex >= images.size()) return;
    currentImage = images.get(pageIndex);
    imageLoader.load(null, images.get(pageIndex).getImg(), 0, imageCallback);
  }

  /**
   * Styles the page dots with white and a second resource color, a 2.5dp radius and 3dp spacing,
   * and places them on the right.
   */
  @Override protected void styleIndicator(PagerIndicator indicator, int count) {
    if (indicator == null) return;
    indicator.setCount(count);
    indicator.setColor(context.getResources().getColor(R.color.white)
        , context.getResources().getColor(2131100104));
    indicator.setRadius(Utils.dipToPx(context, 2.5f));
    indicator.setSpace(Utils.dipToPx(context, 3.0f));
    indicator.setIndicatorLocation(PagerIndicator.IndicatorLocation.right);
    indicator.setSelectTwoCircle(true);
  }

  /**
   * While swiping, blends the colors of the first and last visible items according to how far each
   * one is from the centre. Positions are taken modulo the item count, so repeated adapter
   * positions map back onto real pages, and nothing changes when both ends map to the same page.
   * Any exception, such as the modulo throwing on a zero count, is logged and the scroll event is
   * ignored.
   */
  @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    int childCount = recyclerView.getChildCount();
    OrientationHelper orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
    try {
      int totalCount = getCurrentCount();
      int firstPosition = layoutManager.findFirstVisibleItemPosition() % totalCount;
      int lastPosition = layoutManager.findLastVisibleItemPosition() % totalCount;
      if (firstPosition == lastPosition) return;
      RecyclerView.ViewHolder firstHolder = recyclerView.findViewHolderForLayoutPosition(layoutManager.findFirstVisibleItemPosition());
      RecyclerView.ViewHolder lastHolder = recyclerView.findViewHolderForLayoutPosition(layoutManager.findLastVisibleItemPosition());
      if (firstHolder == null || lastHolder == null) return;
      float firstOffset = Math.abs(computeCenterOffset(layoutManager, firstHolder.itemView, orientationHelper));
      float lastOffset = Math.abs(computeCenterOffset(layoutManager, lastHolder.itemView, orientationHelper));
      // Share of the combined distance that belongs to the first item. Example: offsets 30 and 90
      // give 30 / 120 = 0.25.
      float ratio = firstOffset / (firstOffset + lastOffset);
      Object firstTag = (firstHolder.itemView)
          .findViewById(2131297484)
          .getTag(2131299692);
      Object lastTag = lastHolder.itemView
          .findViewById(2131297484)
          .getTag(2131299692);
      // Items without a stored color tag are skipped.
      if (firstTag == null || lastTag == null) return;
      int color = ImageCacheHelper.blendColor(ratio, parseImageSize(firstTag.toString()), parseImageSize(lastTag.toString()));
      View itemView = firstOffset < lastOffset ? firstHolder.itemView : lastHolder.itemView;
      String coverUri = (itemView)
          .findViewById(2131297484)
          .getTag(2131299692).toString();
      // A positive blended value keeps the previously stored color
      dispatchColor(color > 0 ? currentIndex : color);

      // Opaque ARGB colors are negative ints, so only a blend with the top alpha bit set is
      // remembered.
      if (color < 0) {
        currentIndex = color;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Distance from the item's centre to the middle of the visible space. The middle is measured
   * inside the padding when clipToPadding is on, and as half the end edge otherwise. Example:
   * start 100 and width 300, with padded space starting at 20 and 600 wide, give 100 + 150 - (20 +
   * 300) = -70.
   */
  private int computeCenterOffset(RecyclerView.LayoutManager layoutManager, View itemView, OrientationHelper lHelper) {
    return lHelper.getDecoratedStart(itemView) + lHelper.getDecoratedMeasurement(itemView) / 2 - (layoutManager.getClipToPadding() ? lHelper.getStartAfterPadding() + lHelper.getTotalSpace() / 2 : lHelper.getEnd() / 2);
  }

  /**
   * Null is ignored. Any real listener also registers the card itself, so its own background
   * changes along with that listener's.
   */
  @Override public void addListener(BackgroundColorListener listener) {
    if (listener == null) {
      return;
    }
    listeners.add(listener);
    listeners.add(this);
  }

  /**
   * pageId is ignored; only this card's background view is painted.
   */
  @Override public void setBackgroundColor(String pageId, int color) {
    backgroundView.setBackgroundColor(color);
  }

  /**
   * Shared by showPage and the adapter. It turns a loaded image into a color and dispatches it
   * only while the url still belongs to currentImage.
   */
  class BannerImageCallback implements ImageLoader.ImageLoadCallback {

    @Override public void onImageLoaded(int myCode, Drawable drawable, final String url) {
      try {
        if (DrawableUtils.isInvalid(drawable)) {
          return;
        }
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        Bitmap bitmap = bitmapDrawable.getBitmap();

        // A numeric url string is taken as the color itself, with no extraction.
        if (ParseUtils.isNumeric(url)) {
          int color = ParseUtils.parseInt(url);
          if (currentImage != null && url.equals(currentImage.getImg())) {
            dispatchColor(color);
            currentIndex = color;
          }
        } else {
          // Otherwise ImageCacheHelper extracts the color. The url check is repeated inside the
          // listener, so a result for a page that is no longer current is dropped.
          ImageCacheHelper.extractColor(drawable, url, new ImageCacheHelper.ImageReadyListener() {
            @Override public void onColorReady(int color) {
              if (currentImage != null && url.equals(currentImage.getImg())) {
                dispatchColor(color);
                currentIndex = color;
              }
            }
          });
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
