/*
 * Auto-scrolling carousel of book covers. It scales each cover by its distance from the centre,
 * shows the title of the cover two places after the first visible one, and tints a background view
 * with a color blended from two covers. Every scroll event runs refreshCenter and then
 * scaleAllChildren. Colors go through dispatchColor to every registered listener, which includes
 * the card itself once any listener is added. setData updates in place only when the same non-zero
 * module key arrives again with no configuration change; otherwise the superclass rebinds and
 * applyData reads the page id, module key, scroll interval and items.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng.modularize.adapter.CoverListAdapter;
import com.baidu.shucheng.modularize.bean.BookBean;
import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.bean.CoverListBean;
import com.baidu.shucheng.modularize.common.BackgroundColorListener;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.common.ScrollListener;
import com.baidu.shucheng.modularize.common.SpaceItemDecoration;
import com.baidu.shucheng.modularize.helper.CenterSnapHelper;
import com.baidu.shucheng.util.ImageCacheHelper;
import com.baidu.shucheng91.util.ParseUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CoverCarouselCard extends AutoScrollBanner implements BackgroundColorListener, ScrollListener {

  private final Set<BackgroundColorListener> listeners = new HashSet<>();
  /**
   * Created by setupDecoration during inflateView. Every centre and offset calculation uses it, so
   * none of them may run before inflation.
   */
  private OrientationHelper orientationHelper;
  /**
   * Measured once from the first item passed to getItemStart and then reused; scrollToNext does
   * nothing until it is known.
   */
  private int itemWidth;
  /**
   * Set by a configuration change, so the next setData does a full rebind instead of an in-place
   * update.
   */
  private boolean configChanged;
  /**
   * Holds the last blended color, not a position; onResumeCard sends it again.
   */
  private int selectedPosition;

  private View backgroundView;
  private TextView titleView;
  private String pageId;
  private int moduleKey;
  private View contentView;

  public CoverCarouselCard(Context context) {
    super(context);
  }

  /**
   * Middle of the visible space, measured inside the padding when clipToPadding is set. Example: a
   * padding start of 20 and a total space of 600 give 320.
   */
  private int getCenterPosition() {
    if (layoutManager.getClipToPadding()) {
      return this.orientationHelper.getStartAfterPadding() + this.orientationHelper.getTotalSpace() / 2;
    }
    return orientationHelper.getEnd() / 2;
  }

  /**
   * Share of the combined distance that belongs to the item at offset 2: 0 when it is centred,
   * growing as it moves away. Example: offsets 40 and 120 give 40 / 160 = 0.25.
   */
  private float getSnapRatio() {
    View leftChild = getChildAtOffset(2);
    float leftOffset = Math.abs(getOffsetFromCenter(leftChild));
    float rightOffset = Math.abs(getOffsetFromCenter(getCenterView()));
    return leftOffset / (leftOffset + rightOffset);
  }

  /**
   * Can return null when the chosen position has no view; isCenterInvalid checks for this before
   * the result is used.
   */
  private View getCenterView() {
    View leftChild   = getChildAtOffset(2);
    // Pick the neighbour on the side the item at offset 2 has moved towards
    return getChildAtOffset(orientationHelper.getDecoratedStart(leftChild) + orientationHelper.getDecoratedMeasurement(leftChild) / 2 >= getCenterPosition()
        ? 1
        : 3);
  }

  /**
   * Adds the spacing decoration with -11dp converted to pixels, then creates the horizontal helper
   * that the offset maths depend on.
   */
  private void setupDecoration() {
    recyclerView.addItemDecoration(new SpaceItemDecoration(Utils.dipToPx(ApplicationInit.baseContext, -11)));
    orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
  }

  private void updateTitle() {
    // The tag under this key on each item holds its BookBean, and the title comes from the item at
    // offset 2.
    titleView.setText(((BookBean) getChildAtOffset(2).getTag(2131299692)).getBookname());
  }

  private void updateBackgroundColor() {
    // The blend is stored in selectedPosition as well as dispatched, so onResumeCard can resend
    // it.
    dispatchColor(selectedPosition = ImageCacheHelper.blendColor(getSnapRatio(), parseColorOf(getChildAtOffset(2)), parseColorOf(getCenterView())));
  }

  /**
   * Skips the update while the needed child views or the book tag are missing.
   */
  private void refreshCenter() {
    if (isCenterInvalid()) {
      return;
    }
    updateBackgroundColor();
    updateTitle();
  }

  private void resetState() {
    listeners.clear();
    selectedPosition = 0;
  }

  private boolean isCenterInvalid() {
    return getChildAtOffset(2) == null ||
        getChildAtOffset(2).getTag(2131299692) == null ||
        getChildAtOffset(3) == null ||
        getCenterView() == null;
  }

  private void scaleAllChildren(RecyclerView recyclerView) {
    int count = recyclerView.getChildCount();
    for (int i = 0; i < count; ++i) {
      scaleView(recyclerView.getChildAt(i));
    }
  }

  private void bindViews(View rootView) {
    backgroundView = rootView.findViewById(2131299829);
    titleView = (TextView) rootView.findViewById(2131299811);
    contentView = rootView.findViewById(2131299816);
  }

  @Override RecyclerView.Adapter createAdapter(ModuleData moduleData) {
    return new CoverListAdapter(moduleData);
  }

  @Override public View inflateView(LayoutInflater inflater, ViewGroup container, boolean isRefresh) {
    View view = super.inflateView(inflater, container, isRefresh);
    bindViews(view);
    setupDecoration();
    return view;
  }

  /**
   * Counts as hidden until a listener has registered, then follows the content view.
   */
  @Override public boolean isShown() {
    if (listeners.isEmpty()) {
      return false;
    }
    return contentView.isShown();
  }

  @Override public void onShow() {
    super.onShow();
  }

  /**
   * Listeners are dropped on hide, so colors stop flowing until addListener is called again.
   */
  @Override public void onHide() {
    super.onHide();
    listeners.clear();
  }

  @Override public void onResumeCard() {
    super.onResumeCard();
    dispatchColor(selectedPosition);
  }

  @Override int getAutoScrollSeconds() {
    return autoScrollSeconds;
  }

  @Override int getLayoutId() {
    return 2131428194;
  }

  @Override SnapHelper createSnapHelper() {
    return new CenterSnapHelper();
  }

  /**
   * Returns the item's centre: its decorated start plus half the cached width, which every item
   * shares with the first one measured.
   */
  private int getItemStart(View view) {
    if (itemWidth == 0) {
      itemWidth = this.orientationHelper.getDecoratedMeasurement(view);
    }
    return orientationHelper.getDecoratedStart(view) + itemWidth / 2;
  }

  private int getOffsetFromCenter(View itemView) {
    int start = getItemStart(itemView);
    return start - getCenterPosition();
  }

  /**
   * The frontcover field is parsed as a color, and 0 becomes -1, which as an ARGB int is opaque
   * white.
   */
  private int parseColorOf(View itemView) {
    int color = ParseUtils.parseInt(((BookBean) itemView.getTag(2131299692)).getFrontcover());
    return color == 0 ? -1 : color;
  }

  private void scaleView(View firstVisible) {
    float scale = computeScale(firstVisible);
    firstVisible.setScaleX(scale);
    firstVisible.setScaleY(scale);
  }

  /**
   * Offsets count from the first visible layout position, and findViewByPosition gives null when
   * that position is not laid out.
   */
  private View getChildAtOffset(int offset) {
    int firstItem = layoutManager.findFirstVisibleItemPosition();
    return layoutManager.findViewByPosition(firstItem + offset);
  }

  /**
   * Returns true when there is nothing to bind, after setting an empty item list; applyData then
   * stops before resetting state.
   */
  private boolean prepareData(ModuleData moduleData) {
    if (moduleData == null || moduleData.getData() == null) {
      items = new ArrayList<>();
      return true;
    }
    return false;
  }

  @Override void applyData(final ModuleData moduleData) {
    if (prepareData(moduleData)) return;
    resetState();
    readCardInfo(moduleData);
  }

  private void readCardInfo(ModuleData moduleData) {
    if (moduleData.getExtendObj() != null) {
      pageId = ((CardBean) moduleData.getExtendObj()).getPageId();
    }

    moduleKey = moduleData.getModuleKey();

    CoverListBean coverListBean = (CoverListBean) moduleData.getData();

    if (coverListBean != null) {
      autoScrollSeconds = coverListBean.getAuto_slider();
      items = ((CoverListBean) moduleData.getData()).getData();
    }
  }

  @Override void refreshAdapterData(ModuleData moduleData) {
    if (adapter instanceof CoverListAdapter) {
      ((CoverListAdapter) adapter).setData(moduleData);
    }
  }

  @Override public void addListener(BackgroundColorListener listener) {
    if (listener == null) {
      return;
    }
    listeners.add(listener);
    listeners.add(this);
  }

  @Override public void setBackgroundColor(String pageId, int color) {
    backgroundView.setBackgroundColor(color);
  }

  @Override protected void scrollToPage(int page) {
    // Example: page 3 scrolls to position 3 * 100 + 2 = 302.
    recyclerView.scrollToPosition(page * 100 + 2);
  }

  @Override public void setConfigChanged(Configuration newConfig) {
    configChanged = true;
  }

  /**
   * Shrinks an item linearly by 30% for each half card width it lies from the centre. Example: a
   * card width of 1000 gives maxOffset 500, and an offset of 250 yields 1 - 0.5 * 0.3 = 0.85.
   * Items farther out than maxOffset drop below 0.7.
   */
  private float computeScale(View view) {
    float maxOffset = getCardWidth() / 2f;
    int offsetFromCenter = getOffsetFromCenter(view);
    offsetFromCenter = Math.abs(offsetFromCenter);
    return 1 - offsetFromCenter / maxOffset * 0.30f;
  }

  /**
   * When the module key matches a stored non-zero key and no configuration change is pending, the
   * card updates in place. Otherwise the flag is cleared and the superclass rebuilds.
   */
  @Override public void setData(final ModuleData moduleData) {
    if (!configChanged && moduleData.getModuleKey() == moduleKey && moduleKey != 0) {
      updateData(moduleData);
    } else {
      configChanged = false;
      super.setData(moduleData);
    }
  }

  private void dispatchColor(int color) {
    for (BackgroundColorListener listener : listeners) {
      listener.setBackgroundColor(pageId, color);
    }
  }

  @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    refreshCenter();
    scaleAllChildren(recyclerView);
  }

  /**
   * Advances by one measured item width; before any item has been measured, nothing happens.
   */
  @Override protected void scrollToNext(RecyclerView recyclerView) {
    if (recyclerView == null) return;
    if (itemWidth != 0) {
      recyclerView.smoothScrollBy(itemWidth, 0);
    }
  }

  @Override public void onPageSelected(String pageId) {
  }
}
