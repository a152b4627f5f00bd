/*
 * Builds the WIN_MIX form: a vertical container that holds an optional search filter strip, an
 * optional sub caption and one row per StyleForm4 item, or an empty state or hint view when there
 * is nothing to list. onBind reads the icon size and calls createView, which either builds the
 * whole form through createFormView or a single row through createFormItemView. createItemView
 * then picks a recommend row or a book row for each item. The inherited updateMode decides whether
 * the container is rebuilt (NONE), emptied (REMOVE) or extended (APPEND), and onDisplay hands the
 * ListPager to a more-listener before setting the mode back to NONE. findViewAt hit-tests each
 * touch and sets touchHit, which the shared press listener reads to decide whether a row is drawn
 * pressed. Small static classes hold the click listeners, text loaders and image callbacks, and
 * each keeps a reference back to this view.
 */
package com.baidu.shucheng91.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.NdDataConst;
import com.baidu.netprotocol.NdSearchFilterData;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.BitmapUtil;
import com.baidu.shucheng91.common.ChapterCommandDispatcher;
import com.baidu.shucheng91.common.ScreenInfo;
import com.baidu.pandareader.engine.util.ScreenUtils;
import com.baidu.shucheng91.common.view.FlowLayout;
import com.baidu.shucheng91.common.view.ILinearLayout;
import com.baidu.shucheng91.common.view.PressedStateListener;
import com.baidu.shucheng91.common.view.SmartTextView;
import com.baidu.shucheng91.common.view.StriketTextView;
import com.baidu.shucheng91.common.view.TitleTextView;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.util.ParseUtils;
import com.baidu.shucheng91.zone.db.ShelfDatabase;
import com.baidu.shucheng91.zone.style.ListPager;
import com.baidu.shucheng91.zone.style.StyleHelper;
import com.baidu.shucheng91.zone.style.view.FormView;
import com.baidu.shucheng91.zone.style.view.IconView;
import com.baidu.shucheng91.zone.style.view.LoadState;
import com.baidu.shucheng91.zone.style.view.RefreshMode;
import com.baidu.shucheng91.zone.style.view.StyleBookCoverView;
import com.baidu.shucheng91.zone.style.view.StyleLayout;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.nd.android.pandareaderlib.util.LogUtil;

import java.io.Serializable;

public class StyleWinMixFormView extends FormView {

    /**
     * Root of everything this form shows. A NONE bind replaces it, while APPEND and REMOVE binds
     * keep it, so new rows land after the existing ones and findViewAt keeps hit-testing the same
     * tree.
     */
    private LinearLayout container;
    /**
     * Paging state for loading more rows. It is created at most once per prepare cycle, when the
     * server reports more records than it sent, and onPrepare clears it.
     */
    private ListPager pager;
    /**
     * Kept so an APPEND bind can check whether the filter strip is still a child of container and
     * leave it out of the row index.
     */
    private View searchFilterView;
    /**
     * Same role as searchFilterView, for the caption line placed above the rows.
     */
    private View subCaptionView;
    /**
     * Tag whose pending chapter commands onReset cancels.
     */
    String pageTag;
    /**
     * One listener shared by every row; it passes on pressed only while touchHit is true.
     */
    private PressedStateListener pressedListener = new ItemPressListener(this);
    /**
     * findViewAt sets this to true at the start of each hit test and clears it when the touch
     * falls on a right label, right icon or extra button, so the whole row is then not drawn
     * pressed.
     */
    boolean touchHit;
    /**
     * A value of 2 makes an empty form show the book-list empty state instead of the caption hint;
     * a value of 3 allows the one-time highlight of a lone row.
     */
    int displayMode;
    boolean startScroll;
    int iconSize;
    /**
     * Makes the lone-row highlight run at most once; onPrepare and onBind both reset it.
     */
    private boolean animated;
    /**
     * One handler shared by every filter chip; each chip's SearchFilterInfo tag tells the handler
     * which chip was clicked.
     */
    private View.OnClickListener filterClickListener = new FilterClickHandler(this);
    /**
     * The first selected chip built by createFilterLayout, later replaced by whichever chip the
     * user clicks.
     */
    private View selectedFilterView;

    public StyleWinMixFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyleWinMixFormView(Context context) {
        super(context);
    }

    @Override
    public final Enum<?> getType() {
        return NdDataConst.FormStyle.WIN_MIX;
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        pager = null;
        animated = false;
        selectedFilterView = null;
    }

    @Override
    public <E> void onBind(E entity, Bundle data) {
        super.onBind(entity, data);

        animated = false;
        // Read before any row is built, because setSubTitleIcon uses this one size for both the
        // width and the height of every sub title icon.
        iconSize = (int) getResources().getDimension(R.dimen.style_icon_size);
        View content = createView(entity, data);

        // Only a fresh build installs the content. APPEND and REMOVE binds change the container
        // that is already installed, and createFormView returns that same object for them.
        if (updateMode == RefreshMode.NONE) {
            setItemListView(content, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public <E> void onDisplay(E entity, Bundle data) {

        if (entity == null || entity instanceof FormEntity) {
        } else if (entity instanceof FormEntity.StyleForm) {
        }

        // Only the visible tab, after a fresh build, passes its pager on. hasNext picks the
        // view-level listener over the layout-level one, and setHasMore is false when no pager was
        // made because all records came in the first page.
        if (tabIndex == curTabIndex && updateMode == RefreshMode.NONE) {
            if (hasNext) {
                if (styleViewMoreListener != null) {
                    styleViewMoreListener.setListPager(pager);
                    styleViewMoreListener.setHasMore(pager != null);
                }
            } else if (styleLayoutMoreListener != null) {
                styleLayoutMoreListener.setListPager(pager);
                styleLayoutMoreListener.setHasMore(pager != null);
            }
        }

        // Resets the mode after every display, so the next bind rebuilds from scratch unless the
        // caller sets APPEND or REMOVE again.
        updateMode = RefreshMode.NONE;
        insertPosition = LoadState.END;
    }

    /**
     * FormEntity is checked first, so a whole form builds the full container and a lone StyleForm4
     * builds one row. A null entity or any other type returns null.
     */
    private <E> View createView(E entity, Bundle data) {
        View wrap = null;

        if (entity != null) {
            if (entity instanceof FormEntity) {
                FormEntity form = (FormEntity) entity;
                wrap = createFormView(form, data);
            } else if (entity instanceof FormEntity.StyleForm4) {
                FormEntity.StyleForm4 item = (FormEntity.StyleForm4) entity;
                wrap = createFormItemView(item, data);
            }
        }

        return wrap;
    }

    /**
     * Fills container in a fixed order: filter strip, sub caption, then rows, or else an empty
     * state or hint. The order matters because the APPEND index arithmetic below assumes the two
     * header views come before every row.
     */
    public View createFormView(FormEntity form, Bundle data) {

        // new layout
        if (updateMode == RefreshMode.NONE) {
            // Dropping the old container makes the null check below build a new one; other modes
            // keep adding to or clearing the existing container.
            container = null;
        }

        if (container == null) {
            container = new ILinearLayout(getContext());
            container.setOrientation(LinearLayout.VERTICAL);
        }

        // search filter
        if (updateMode == RefreshMode.NONE) {
            // The strip is added only on a NONE bind, only when the search_filter flag is set, and
            // only when args_filter holds an NdSearchFilterData with at least one filter. Being
            // added first, it sits above the caption and the rows.
            if (getBoolean("search_filter", false)) {
                searchFilterView = null;
                Serializable result = getArgument("args_filter");
                if (result != null && result instanceof NdSearchFilterData) {
                    NdSearchFilterData filterData = (NdSearchFilterData) result;
                    if (filterData != null && filterData.searchFilters != null && !filterData.searchFilters.isEmpty()) {
                        searchFilterView = createFilterLayout(filterData, NdDataConst.ShowFormName.toShowFormName(form.formName));
                        addChildView(container, searchFilterView);
                    }
                }
            }
        }

        // sub caption
        if (updateMode == RefreshMode.NONE) {
            // Set to null first because createSubCaption builds a view only when it is given null.
            // An empty subCaption leaves the field null, and addChildView then adds nothing.
            subCaptionView = null;
            subCaptionView = createSubCaption(subCaptionView, form.subCaption);
            addChildView(container, subCaptionView);
        }

        // Rows are built only for a WIN_MIX form with at least one item and a non-null bundle; any
        // other input falls through to the empty state or the hint.
        boolean available = form != null && form.style == NdDataConst.FormStyle.WIN_MIX
                && form.dataItemList != null && !form.dataItemList.isEmpty() && data != null;

        if (available) {
            final int count = form.dataItemList.size();
            // Example: recordCount 50 with 10 items sent gives a pager with recordNum 50, pageSize
            // 10 and pageIndex 1, while recordCount 10 makes no pager. The null check keeps later
            // APPEND binds from replacing the pager.
            if (form.recordCount > count && pager == null) {
                int line = data.getInt("item_list_index", 0);
                pager = new ListPager();
                pager.itemListIndex = line;
                pager.recordNum = form.recordCount;
                pager.pageSize = count;
                pager.pageIndex = 1;
                pager.buttonAction = form.listButtonAction;
                pager.formView = this;
            }

            // REMOVE clears the container's children and adds no rows in this pass.
            if (updateMode == RefreshMode.REMOVE) {
                removeChildren((ViewGroup) container);
            } else {
                // On APPEND this is where new rows begin; earlier rows are not rebuilt.
                int startIndex = getAppendedCount(container);

                if (updateMode == RefreshMode.APPEND) {
                    // The row at startIndex - 1 was built as the last one, with its line_divider
                    // gone. When more items follow, it is passed R.id.line_divider with 0, the
                    // value of View.VISIBLE.
                    if (form.dataItemList.size() > startIndex) {
                        setChildViewDriver(container, startIndex - 1, R.id.line_divider, 0);
                    }

                    // The filter strip and the caption share the container with the rows but are
                    // not items, so each one present lowers startIndex by one. When startIndex
                    // counts filter, caption and 10 rows as 12, it drops to 10 and the loop starts
                    // at item 10.
                    if (hasSearchFilterView()) {
                        --startIndex;
                    }

                    if (hasSubCaptionView()) {
                        --startIndex;
                    }
                }

                // Null items are skipped, but their positions still count when isLastPosition
                // decides which row hides its divider.
                for (int i = startIndex; i < count; ++i) {
                    final FormEntity.StyleForm item = form.dataItemList.get(i);
                    if (item != null) {
                        // Each item is cast to StyleForm4, so a WIN_MIX form's list must hold only
                        // that subtype.
                        View child = createItemView((FormEntity.StyleForm4) item, isLastPosition(i, count));
                        addChildView(container, child);

                        // add highlight effect
                        if (displayMode == 3 && startScroll && i == 0 && count == 1
                                && !animated) {
                            animated = true;

                            if (child != null) {
                                // 300 ms later DelayedHighlight presses the row, and it releases
                                // the row another 300 ms after that.
                                postDelayed(new DelayedHighlight(this, child, item), 300);
                            }
                        }
                    }
                }
            }
        } else {
            // Mode 2 shows the full-height book-list empty state; every other mode shows the
            // caption-based hint.
            if (displayMode == 2) {
                addEmptyState(container);
            } else {
                addHintView(container, form.caption);
            }
        }

        return container;
    }

    private void addEmptyState(LinearLayout hostView) {
        if (hostView != null) {
            // Fallback height is the screen minus the status bar minus 95dip. Example at density
            // 3: 1920 - 60 - 285 = 1575. When a StyleLayout exists, its height minus 16dip is used
            // instead, e.g. 1500 - 48 = 1452.
            int layoutHeight = getResources().getDisplayMetrics().heightPixels -
                    ScreenUtils.getStatusBarHeight(getActivity()) - DisplayUtil.dipToPx(95);
            StyleLayout layout = getStyleLayout();
            if (layout != null) {
                layoutHeight = layout.getHeight() - DisplayUtil.dipToPx(16);
            }

            RelativeLayout parentView = new RelativeLayout(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight);
            hostView.addView(parentView, layoutParams);

            LinearLayout childView = new LinearLayout(getContext());
            // The BELOW rule further down uses this same id, which ties the summary line under the
            // image-and-title block.
            childView.setId(19890927);
            childView.setOrientation(LinearLayout.VERTICAL);
            childView.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Centres the image-and-title block inside the tall RelativeLayout, so it sits
            // mid-screen whatever the computed height is.
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            parentView.addView(childView, rlp);

            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.hint_empty);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            childView.addView(imageView, llp);

            TextView titleView = new TextView(getContext());
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(getResources().getColor(R.color.nd_text_color));
            titleView.setTextSize(20);
            titleView.setText(R.string.book_list_empty);
            llp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            llp.topMargin = DisplayUtil.dipToPx(15);
            childView.addView(titleView, llp);

            TextView hintView = new TextView(getContext());
            hintView.setGravity(Gravity.CENTER);
            hintView.setTextColor(getResources().getColor(R.color.nd_text_color));
            hintView.setTextSize(15);
            hintView.setText(R.string.book_list_empty_summary);
            rlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The summary is centred horizontally under the block, with 30dip side margins, so
            // long text wraps instead of running to the edges.
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            rlp.addRule(RelativeLayout.BELOW, 19890927);
            rlp.topMargin = DisplayUtil.dipToPx(8);
            rlp.leftMargin = rlp.rightMargin = DisplayUtil.dipToPx(30);
            parentView.addView(hintView, rlp);
        }
    }

    /**
     * Shows an image and a hint line built from the caption. The image's top gap depends on
     * whether the caption carries a carriage return.
     */
    private void addHintView(LinearLayout hostView, String caption) {

        if (hostView != null) {

            int imgPadding = DisplayUtil.dipToPx(60f);
            String text = caption;

            if (!TextUtils.isEmpty(caption) && caption.contains("\r")) {
                // Example: "a\rb" splits into ["a", "b"], so only "a" is shown, with a 38dip gap.
                // A caption whose only carriage return is at its end splits into one element,
                // because trailing empty strings are dropped, so it keeps the whole caption and
                // the 60dip gap.
                String[] ss = caption.split("\\\r");
                if (ss != null && ss.length > 1) {
                    text = ss[0];
                    imgPadding = DisplayUtil.dipToPx(38f);
                }
            } else {
                int h = getResources().getDisplayMetrics().heightPixels;
                int p = ScreenUtils.getStatusBarHeight(getActivity());
                int c = BitmapUtil.getDrawableSize(R.drawable.hint_empty2).height;
                // Places the image about a third of the way down the space that is left. Example
                // at density 3: (1920 - 60 - 501 - 300) / 3 - 30 = 353 - 30 = 323 px.
                imgPadding = (h - p - DisplayUtil.dipToPx(167f) - c) / 3 - DisplayUtil.dipToPx(10f);
            }

            LinearLayout mainLy = new LinearLayout(getContext());
            mainLy.setOrientation(LinearLayout.VERTICAL);
            ImageView imgV = new ImageView(getContext());
            imgV.setImageResource(R.drawable.hint_empty2);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.gravity = Gravity.CENTER;
            llp.topMargin = imgPadding;
            mainLy.addView(imgV, llp);

            TextView hintV = new TextView(getContext());
            // The shown text is the hint_default string formatted with the caption part.
            hintV.setText(getResources().getString(R.string.hint_default, text));
            hintV.setTextColor(getResources().getColorStateList(R.color.nd_text_color));
            hintV.setTextSize(20f);
            llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.gravity = Gravity.CENTER;
            llp.topMargin = DisplayUtil.dipToPx(13);
            llp.bottomMargin = DisplayUtil.dipToPx(27.5f);
            mainLy.addView(hintV, llp);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            hostView.addView(mainLy, layoutParams);
        }
    }

    /**
     * A null view is ignored, which lets callers pass an optional header view without checking it
     * first.
     */
    private void addChildView(LinearLayout hostView, View view) {
        if (hostView != null && view != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            hostView.addView(view, layoutParams);
        }
    }

    /**
     * A single-row bind takes its position from data_index and data_size, so isLastPosition can
     * hide the divider on the final row. Without a bundle both values are 0.
     */
    private View createFormItemView(FormEntity.StyleForm form, Bundle data) {
        int index = 0;
        int count = 0;
        View childView = null;

        if (data != null) {
            index = data.getInt("data_index");
            count = data.getInt("data_size");
        }

        if (form != null && form instanceof FormEntity.StyleForm4) {
            FormEntity.StyleForm4 item = (FormEntity.StyleForm4) form;
            childView = createItemView(item, isLastPosition(index, count));
        }

        return childView;
    }

    /**
     * Items whose rightModel is PYH get the recommend layout, which sets its own click listener
     * through bindItemView. Every other item gets the book layout and then bindClick, and the view
     * bindClick returns is the one used.
     */
    private View createItemView(FormEntity.StyleForm4 item, boolean isLast) {
        View view = null;
        if (item != null) {
            if (item.rightModel == NdDataConst.RightModel.PYH) {
                view = inflateRecommendItem(item, isLast);
            } else {
                view = inflateBookItem(item, isLast);
                view = bindClick(view, NdDataConst.FormStyle.WIN_MIX, item);
            }
        }

        return view;
    }

    /**
     * Reuses the right_action text view as a numbered rank badge.
     */
    private void setSortNumber(View itemView, int sort) {
        TextView numberV = (TextView) itemView.findViewById(R.id.right_action);
        numberV.setBackgroundResource(R.drawable.winmix_sort_style);
        numberV.setText(String.valueOf(sort));
    }

    private View inflateBookItem(FormEntity.StyleForm4 item, boolean isLast) {
        // Action
        boolean hasAction = false;
        // A right label or a right icon makes this an action row, which uses the learn_book_item
        // layout; all other rows use learn_list_item.
        if (!TextUtils.isEmpty(item.rightInfo) || !TextUtils.isEmpty(item.rightIcon)) {
            hasAction = true;
        }
        int layoutId;
        if (hasAction) {
            layoutId = R.layout.learn_book_item;
        } else {
            layoutId = R.layout.learn_list_item;
        }

        View itemView = View.inflate(getContext(), layoutId, null);

        ImageView bottom = (ImageView) itemView.findViewById(R.id.bottom_iv);
        // An exact match shows the mask overlay, hides the bottom arrow and tints the background.
        if (item.isExact) {
            ImageView firstItemMask = (ImageView) itemView.findViewById(R.id.mask);
            if (firstItemMask != null) {
                firstItemMask.setVisibility(View.VISIBLE);
            }

            bottom.setVisibility(View.GONE);
            itemView.setBackgroundColor(getContext().getResources().getColor(R.color.search_item_bg));
        } else {
            itemView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.item_bottom_divider));
            bottom.setVisibility(View.VISIBLE);
        }

        // Padding is saved because replacing the background with a resource drawable can reset the
        // view's padding to the drawable's own; it is restored after the background is set.
        int left = itemView.getPaddingLeft();
        int top = itemView.getPaddingTop();
        int right = itemView.getPaddingRight();
        int bottomV = itemView.getPaddingBottom();

        // Devices whose Build.DEVICE equals this name get their own divider drawable; all other
        // devices use the default one.
        if (TextUtils.equals(Build.DEVICE, "pisces")) {
            itemView.setBackgroundResource(R.drawable.item_bottom_divider_36);
        } else {
            itemView.setBackgroundResource(R.drawable.item_bottom_divider);
        }

        itemView.setPadding(left, top, right, bottomV);

        ((ILinearLayout) itemView).setOnDispatchSetPressedListener(pressedListener);

        // hasAction is passed on so the cover gets layout params of the right type for this
        // layout.
        setCoverImage(itemView, R.id.cover_iv, item.img, hasAction);
        setTitle(itemView, R.id.title_tv, item.title);
        setSubTitle(itemView, R.id.tv_tag, item.subTitle);
        setSubTitleIcon(itemView, R.id.sub_title_icon, item.subTitleIcon);
        setStarRating(itemView, R.id.ratingBar, item.star);
        setStrikeText(itemView, R.id.award, item.statInfo);
        if (hasAction) {
            // The rank badge shows only for a positive sort value; 0 or a negative value leaves
            // right_action as the layout defines it.
            if (item.sort > 0) {
                setSortNumber(itemView, item.sort);
            }

            setActionLabel(itemView, item.rightInfo, item.rightIcon, item.rightAction);

            // toggled_icons is revealed only in action rows that have a title, a sub title or a
            // sub title icon to show beside it.
            if (!TextUtils.isEmpty(item.title) || !TextUtils.isEmpty(item.subTitle) ||
                    !TextUtils.isEmpty(item.subTitleIcon)) {
                View toggledV = itemView.findViewById(R.id.toggled_icons);
                toggledV.setVisibility(View.VISIBLE);
            }
        }

        // left maxline
        int flag = 3; // 2 if there is a rating or stat info, else 3
        if (!TextUtils.isEmpty(item.star) || !TextUtils.isEmpty(item.statInfo)) {
            flag = 2;
            // h_view appears only in action rows that also show a rating or a stat line.
            if (hasAction) {
                View v = itemView.findViewById(R.id.h_view);
                v.setVisibility(View.VISIBLE);
            }
        }

        // hide the divider the last item
        if (isLast) {
            // The final row has no bottom divider; an APPEND bind turns it back on when more rows
            // come after it.
            View v = itemView.findViewById(R.id.line_divider);
            v.setVisibility(View.GONE);
        }

        // update info
        if (!TextUtils.isEmpty(item.updateInfo)) {
            // Example: a row with a rating and an update line shows the update on one line and the
            // intro on 3 - 1 - 1 = 1 line, while a row with neither gets 3 intro lines.
            --flag;
            setTitleText(itemView, R.id.update_info, item.updateInfo);
        }

        setTextLines(itemView, R.id.intro, item.introduce, flag);

        if (!hasAction) {
            // Only rows without an action are realigned, and alignItemsLeft does so only when the
            // row has no cover image.
            alignItemsLeft(itemView, item.img);
        }

        // extra button
        if (item.buttonList != null && item.buttonList.size() != 0) {
            LinearLayout llay = (LinearLayout) itemView.findViewById(R.id.btn_container);
            // Each non-null button is added with its list index, which addActionButton uses for
            // its tag and its margin side. A null entry leaves a gap in those indices.
            for (int i = 0; i < item.buttonList.size(); ++i) {
                FormEntity.ButtonData b = item.buttonList.get(i);
                if (b != null) {
                    addActionButton(llay, b, i);
                }
            }
        }

        return itemView;
    }

    private void addActionButton(LinearLayout container, FormEntity.ButtonData b, int position) {
        Button child = new Button(getContext());
        if (child != null) {
            // A marked button gets the main selector and background-coloured text; the others get
            // the attention style.
            if (b.isMark) {
                child.setBackgroundResource(R.drawable.item_main_btn_selector);
                child.setTextColor(getResources().getColor(R.color.search_item_bg));
            } else {
                child.setBackgroundResource(R.drawable.item_attention_selector);
                child.setTextColor(getResources().getColor(R.color.hotrank_readnum));
            }

            if (!TextUtils.isEmpty(b.title)) {
                child.setText(b.title);
                child.setTextSize(20);
                child.setPadding(0, DisplayUtil.dipToPx(5f), 0, DisplayUtil.dipToPx(5f));
            }

            // The Integer position tag is what findViewAt looks up with findViewWithTag(0) and
            // findViewWithTag(1) to hit-test the first two buttons.
            child.setTag(Integer.valueOf(position));
            child.setOnClickListener(new ActionButtonClickListener(this, b));
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        // Each button has weight 1, so two buttons share one row. Even positions take a 15dip
        // right margin and odd positions a 15dip left margin, which leaves a 30dip gap between the
        // pair.
        if (position % 2 == 0) {
            params.setMargins(DisplayUtil.dipToPx(0f), 0, DisplayUtil.dipToPx(15f), 0);
        } else {
            params.setMargins(DisplayUtil.dipToPx(15f), 0, 0, 0);
        }

        container.addView(child, params);
    }

    private View inflateRecommendItem(FormEntity.StyleForm4 item, boolean isLast) {
        // Builds a learn_item row from the title, tag, introduction, right image and watermark,
        // then binds the click through bindItemView.
        View wrap = View.inflate(getContext(), R.layout.learn_item, null);

        // Whether href is in the shelf database decides the title highlight and is passed on to
        // the click listener.
        boolean onShelf = isOnShelf(item.href);

        // The title gets the year_cbook colour when the href is on the shelf.
        if (onShelf) {
            setHighlightColor(wrap, R.id.title_tv);
        }

        ((ILinearLayout) wrap).setOnDispatchSetPressedListener(pressedListener);

        // Done before the contents are set, so the info block already has its 14dip right margin
        // when no right image takes that space.
        adjustRightMargin(wrap, R.id.info_layout, item.rightImg);
        setTitleWithTag(wrap, R.id.title_tv, item.title, item.isRecommend);
        setIntroduction(wrap, R.id.tv_tag, item);
        setRightImage(wrap, item.imgType, item.rightImg);
        setRightImageText(wrap, R.id.right_watermark, item.rightImgText);
        // The listener is given onShelf and the row itself, so a click can restore the normal
        // title colour on this row.
        bindItemView(wrap, NdDataConst.FormStyle.WIN_MIX, item, null, new RecommendClickListener(this, onShelf, item, wrap));

        return wrap;
    }

    private void updateCounts(FormEntity.StyleForm4 item, View wrap, int upCount, int rewardCount) {
        if (item != null) {
            if (upCount > 0) {
                item.upCount = "" + upCount;
                setIntroduction(wrap, R.id.tv_tag, item);
            }
            if (rewardCount > 0) {
                item.rewardCoin = "" + rewardCount;
                setIntroduction(wrap, R.id.tv_tag, item);
            }
        }
    }

    /**
     * Without a right image the info block keeps 14dip from the right edge. The block's params
     * must be RelativeLayout params, since they are cast without a check.
     */
    private void adjustRightMargin(View itemView, int id, String rightImgUrl) {
        if (itemView != null && TextUtils.isEmpty(rightImgUrl)) {
            RelativeLayout di = (RelativeLayout) itemView.findViewById(id);
            if (di != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) di.getLayoutParams();
                lp.rightMargin = DisplayUtil.dipToPx(14f);
                di.setLayoutParams(lp);
            }
        }
    }

    private void setHighlightColor(View itemView, int id) {
        if (itemView != null && 0 != id) {
            TextView textV = (TextView) itemView.findViewById(id);
            if (textV != null) {
                textV.setTextColor(getResources().getColorStateList(R.color.year_cbook));
            }
        }
    }

    private boolean removeFromShelf(String href) {
        boolean removed = false;
        ShelfDatabase shelfDb = null;
        try {
            if (!TextUtils.isEmpty(href)) {
                shelfDb = new ShelfDatabase(ApplicationInit.baseContext);
                shelfDb.open();
                removed = shelfDb.remove(href);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (shelfDb != null) {
                shelfDb.close();
            }
        }

        return removed;
    }

    /**
     * Opens a ShelfDatabase for each lookup and closes it in finally. An empty href or any
     * exception gives false, and the exception is logged. Each recommend row makes one lookup.
     */
    final boolean isOnShelf(String href) {
        boolean result = false;
        ShelfDatabase shelfDb = null;
        try {
            if (!TextUtils.isEmpty(href)) {
                shelfDb = new ShelfDatabase(ApplicationInit.baseContext);
                shelfDb.open();
                result = shelfDb.contains(href);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (shelfDb != null) {
                shelfDb.close();
            }
        }
        return result;
    }

    /**
     * A single-line version of setTextLines. The text is trimmed of newlines, and the view stays
     * hidden when the text is empty or the id is not found.
     */
    private void setTitleText(View itemView, int id, String text) {
        if (itemView != null && 0 != id) {
            SmartTextView textV = (SmartTextView) itemView.findViewById(id);
            if (!TextUtils.isEmpty(text) && textV != null) {
                textV.setOriginalText(StyleHelper.trimNewlines(text));
                textV.setMaxLines(1);
                textV.setLines(1);
                textV.invalidate();
                textV.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets both maxLines and lines to the same count, so the intro always takes exactly that many
     * lines and rows with the same flag line up.
     */
    private void setTextLines(View itemView, int id, String text, int lines) {
        if (itemView != null && 0 != id) {
            SmartTextView textV = (SmartTextView) itemView.findViewById(id);
            if (!TextUtils.isEmpty(text) && textV != null) {
                textV.setOriginalText(StyleHelper.trimNewlines(text));
                textV.setMaxLines(lines);
                textV.setLines(lines);
                textV.invalidate();
                textV.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A non-empty label takes priority over the icon. Whichever view is shown gets the
     * right-action click, and the row's bottom arrow is hidden.
     */
    private void setActionLabel(View itemView, String label, String icon, final String clickAction) {
        if (itemView != null) {
            View v = null;
            if (!TextUtils.isEmpty(label)) {
                TextView labelV = (TextView) itemView.findViewById(R.id.right_info);
                v = labelV;
                labelV.setText(Html.fromHtml(label));
                labelV.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(icon)) {
                IconView iconV = (IconView) itemView.findViewById(R.id.right_icon);
                v = iconV;
                // The icon is used only when a drawablePullover is present; otherwise v stays
                // null, and the arrow and click handling are left unchanged.
                if (iconV != null && drawablePullover != null) {
                    iconV.setDrawablePullover(drawablePullover);
                    iconV.setIconShape(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    iconV.setIcon(icon);
                    iconV.setVisibility(View.VISIBLE);
                } else {
                    v = null;
                }
            }

            if (v != null) {
                View more = itemView.findViewById(R.id.bottom_iv);
                more.setVisibility(View.GONE);
                v.setOnClickListener(new RightActionClickListener(this, clickAction));
            }
        }
    }

    /**
     * Asks the enclosing StyleLayout, when there is one, to reload with both flags set; without a
     * StyleLayout nothing happens.
     */
    final void refreshStyleLayout() {
        StyleLayout styleLayout = getStyleLayout();
        if (styleLayout != null) {
            styleLayout.reload(true, true);
        }
    }

    private void setStrikeText(View itemView, int id, String text) {
        if (itemView != null && 0 != id) {
            StriketTextView textV = (StriketTextView) itemView.findViewById(id);

            if (!TextUtils.isEmpty(text) && textV != null) {
                // The markup is converted at once on the calling thread, using the view's width at
                // this moment.
                new StrikeTextLoader(this, text, textV).execute();
            }
        }
    }

    private void setSubTitle(View itemView, int id, String text) {
        if (itemView != null && 0 != id) {
            TextView textV = (TextView) itemView.findViewById(id);

            if (!TextUtils.isEmpty(text) && textV != null) {
                new SubTitleLoader(this, text, textV).execute();
            }
        }
    }

    private void setSubTitleIcon(View itemView, int id, String url) {
        // Sub title icons need drawablePullover to load. Without it the icon view stays hidden,
        // even when a URL is given.
        if (itemView != null && 0 != id && drawablePullover != null) {
            IconView iconV = (IconView) itemView.findViewById(id);
            if (iconV != null && !TextUtils.isEmpty(url)) {
                iconV.setDrawablePullover(drawablePullover);
                iconV.setIconShape(iconSize, iconSize);
                iconV.setIcon(url);
                iconV.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setStarRating(View itemView, int id, String text) {
        if (itemView != null && 0 != id) {
            RatingBar ratingV = (RatingBar) itemView.findViewById(id);

            if (!TextUtils.isEmpty(text) && ratingV != null) {
                // The star text is parsed as a float rating; how text that is not a number is
                // handled is left to ParseUtils.
                ratingV.setRating(ParseUtils.parseFloat(text));
                ratingV.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setCoverImage(View itemView, int id, String url, boolean hasRight) {
        if (itemView != null && 0 != id) {
            StyleBookCoverView coverView = (StyleBookCoverView) itemView.findViewById(id);

            if (!TextUtils.isEmpty(url) && coverView != null) {
                coverView.setDrawablePullover(drawablePullover);
                coverView.setImageUrl(url);

                // hasRight, which is true for the action layout, gets FrameLayout params;
                // otherwise RelativeLayout params are used. Both add the same
                // style_item_top_margin on the right.
                if (hasRight) {
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    flp.rightMargin = (int) getResources().getDimension(R.dimen.style_item_top_margin);
                    coverView.setLayoutParams(flp);
                } else {
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    rlp.rightMargin = (int) getResources().getDimension(R.dimen.style_item_top_margin);
                    coverView.setLayoutParams(rlp);
                }
                coverView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setRightImageText(View itemView, int id, String text) {
        if (itemView != null && 0 != id) {
            ImageView masking = (ImageView) itemView.findViewById(id);

            if (!TextUtils.isEmpty(text) && masking != null) {
                // The watermark bitmap is created again for every row; a null bitmap results when
                // masking_square is not a BitmapDrawable.
                masking.setImageBitmap(createWatermarkBitmap(getActivity(), text));
                masking.setVisibility(View.VISIBLE);
            }
        }
    }

    private static Bitmap createWatermarkBitmap(Activity context, String text) {
        Bitmap watermark = null;
        Drawable maskingSquare = context.getResources().getDrawable(R.drawable.masking_square);

        if (maskingSquare != null && maskingSquare instanceof BitmapDrawable) {
            // The resource bitmap is copied into a mutable ARGB_8888 bitmap, because a Canvas can
            // only draw into a mutable one.
            watermark = ((BitmapDrawable) maskingSquare).getBitmap().copy(Bitmap.Config.ARGB_8888, true);

            int w = watermark.getWidth();
            int h = watermark.getHeight();

            Canvas canvas = new Canvas(watermark);
            canvas.save();
            // After the 45 degree turn, the x axis runs along the square's diagonal from its
            // top-left corner, so the text is laid along that diagonal.
            canvas.rotate(45);

            float textSize = DisplayUtil.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14);

            Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setSubpixelText(true);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(textSize);
            paint.setColor(context.getResources().getColor(R.color.nd_open_vip_text_shadow));

            // Half the diagonal puts the centre of the text midway along the diagonal. Example: a
            // 100 by 100 bitmap gives sqrt(20000) / 2 ≈ 70.7. The negative y offset lifts the text
            // 3dip above the diagonal.
            final float textLength = (float) Math.sqrt(w * w * 1.0f + h * h * 1.0f) / 2.0f;
            final float xOffset = textLength;
            final float yOffset = -DisplayUtil.dipToPxFloat(3);

            // at most the first three characters fit on the corner mark
            canvas.drawText(text != null && text.length() > 3 ? text.substring(0, 3) : text, xOffset, yOffset, paint);

            canvas.rotate(-45);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        }

        return watermark;
    }

    /**
     * Trims newlines from the title and shows it only when it is non-empty.
     */
    private void setTitle(View itemView, int id, String title) {
        if (itemView != null && 0 != id) {
            TextView titleV = (TextView) itemView.findViewById(id);
            if (!TextUtils.isEmpty(title) && titleV != null) {
                titleV.setText(StyleHelper.trimNewlines(title));
                titleV.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rows with no cover image move the action block, update line, intro and rating bar to the
     * parent's left edge, filling the space the cover would take.
     */
    private void alignItemsLeft(View itemView, String imgUrl) {
        if (itemView != null && TextUtils.isEmpty(imgUrl)) {

            View actionV = itemView.findViewById(R.id.toggled_action);
            if (actionV != null) {
                ViewGroup.LayoutParams vlp = actionV.getLayoutParams();
                if (vlp != null) {
                    if (vlp instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) vlp;
                        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        actionV.setLayoutParams(rlp);
                    }
                }
            }

            // These three views are cast without null checks, so learn_list_item must contain
            // update_info, intro and ratingBar, each with RelativeLayout params.
            SmartTextView textV = (SmartTextView) itemView.findViewById(R.id.update_info);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) textV.getLayoutParams();
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            textV.setLayoutParams(rlp);

            textV = (SmartTextView) itemView.findViewById(R.id.intro);
            rlp = (RelativeLayout.LayoutParams) textV.getLayoutParams();
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            textV.setLayoutParams(rlp);

            RatingBar ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            rlp = (RelativeLayout.LayoutParams) ratingBar.getLayoutParams();
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ratingBar.setLayoutParams(rlp);
        }
    }

    /**
     * Shows the item's introduction markup in the tag view when the introduction is non-empty.
     */
    private void setIntroduction(View itemView, int id, FormEntity.StyleForm4 item) {
        if (itemView != null && 0 != id && item != null) {
            TextView dateV = (TextView) itemView.findViewById(id);

            if (!TextUtils.isEmpty(item.introduce) && dateV != null) {
                new IntroLoader(this, item, dateV, itemView).execute();
            }
        }
    }

    /**
     * The title is limited to two lines. When hasTag is set, a non-breaking space and the pyrw_tag
     * image span follow the title text, so the tag stays beside the last word.
     */
    private void setTitleWithTag(View itemView, int id, String title, boolean hasTag) {
        if (itemView != null && 0 != id) {
            TitleTextView titleV = (TitleTextView) itemView.findViewById(id);
            if (!TextUtils.isEmpty(title) && titleV != null) {
                titleV.setMaxLines(2);

                SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(title));

                if (hasTag) {
                    builder.append(Html.fromHtml("&nbsp;"));
                    builder.append(titleV.createImageSpan(R.drawable.pyrw_tag));
                }

                titleV.setOriginalText(builder);

                titleV.setVisibility(View.VISIBLE);
            }
        }
    }

    // set right image
    private void setRightImage(View itemView, int imgType, String thumbImgUrl) {
        // imgType 0, 1 and 2 pick the thumb, icon and book-cover view and loader. Any other type,
        // or an empty URL, shows no right image.
        if (itemView != null && !TextUtils.isEmpty(thumbImgUrl)) {
            ImageView thumb = null;
            if (0 == imgType) {
                thumb = (ImageView) itemView.findViewById(R.id.right_img);
                loadThumbImage(thumb, thumbImgUrl);
            } else if (1 == imgType) {
                thumb = (ImageView) itemView.findViewById(R.id.right_real_img);
                loadIconImage(thumb, thumbImgUrl);
            } else if (2 == imgType) {
                thumb = (ImageView) itemView.findViewById(R.id.right_book_img);
                loadCoverImage(thumb, thumbImgUrl);
            }

            if (thumb != null) {
                thumb.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses the cached drawable when the observer has one that is not recycled, with
     * bookshelf_cover_default as the fallback image; otherwise it pulls the image asynchronously.
     */
    private void loadCoverImage(ImageView imgV, String img) {
        boolean allow = false;
        if (styleDrawableObserver != null) {
            BitmapDrawable drawable = styleDrawableObserver.getCachedDrawable(img);
            if (!BitmapUtil.isRecycled(drawable)) {
                allow = true;
                Drawable failedD = getResources().getDrawable(R.drawable.bookshelf_cover_default);
                DisplayUtil.setImageDrawable(imgV, failedD, drawable);
            }
        }

        if (!allow && drawablePullover != null) {
            // The callback keeps the URL, so a late result lands only if it matches the URL this
            // view asked for.
            drawablePullover.pullDrawable(null, img, 0, new CoverImageCallback(this, imgV, img));
        }
    }

    /**
     * Same cache-then-pull path as loadCoverImage, with the app icon as the fallback image.
     */
    private void loadIconImage(ImageView imgV, String img) {
        boolean allow = false;
        if (styleDrawableObserver != null) {
            BitmapDrawable drawable = styleDrawableObserver.getCachedDrawable(img);
            if (!BitmapUtil.isRecycled(drawable)) {
                allow = true;
                Drawable failedD = getResources().getDrawable(R.drawable.icon);
                DisplayUtil.setImageDrawable(imgV, failedD, drawable);
            }
        }
        if (!allow && drawablePullover != null) {
            drawablePullover.pullDrawable(null, img, 0, new IconImageCallback(this, imgV, img));
        }
    }

    // load thumb image
    private void loadThumbImage(ImageView imgV, String img) {
        // Same cache-then-pull path, with progress_bg as the fallback image.
        boolean allow = false;
        if (styleDrawableObserver != null) {
            BitmapDrawable drawable = styleDrawableObserver.getCachedDrawable(img);
            if (!BitmapUtil.isRecycled(drawable)) {
                allow = true;
                Drawable failedD = getResources().getDrawable(R.drawable.progress_bg);
                DisplayUtil.setImageDrawable(imgV, failedD, drawable);
            }
        }

        if (!allow && drawablePullover != null) {
            drawablePullover.pullDrawable(null, img, 0, new ThumbImageCallback(this, imgV, img));
        }
    }

    // reward/attention/popularity btn
    private void showCountBadges(View itemView, int contId, int infoId, FormEntity.StyleForm4 item) {
        if (itemView == null || 0 == infoId || item == null) {
            return;
        }
        LinearLayout container = (LinearLayout) itemView.findViewById(contId);
        if (container == null) {
            return;
        }
        TextView otherShowingBtn = (TextView) itemView.findViewById(infoId);
        int otherBtnLen = (int) Layout.getDesiredWidth(otherShowingBtn.getText(), otherShowingBtn.getPaint());

        int available = ScreenInfo.getInstance().screenWidth - otherBtnLen - DisplayUtil.dipToPx(14f);
        if (!TextUtils.isEmpty(item.rightImg)) {
            available -= DisplayUtil.dipToPx(98f);
        } else {
            available -= DisplayUtil.dipToPx(14f);
        }

        int margin = DisplayUtil.dipToPx(21f);

        if (!TextUtils.isEmpty(item.msgCount) && TextUtils.isDigitsOnly(item.msgCount) && Integer.valueOf(item.msgCount) > 0) {
            TextView attention = (TextView) itemView.findViewById(R.id.attention);
            attention.setText(item.msgCount);
            int attLen = margin + (int) Layout.getDesiredWidth(attention.getText(), attention.getPaint());
            if (available > attLen) {
                attention.setVisibility(View.VISIBLE);
                available -= attLen;
            }
        }

        if (!TextUtils.isEmpty(item.upCount) && TextUtils.isDigitsOnly(item.upCount) && Integer.valueOf(item.upCount) > 0) {
            TextView reward = (TextView) itemView.findViewById(R.id.reward);
            reward.setText(item.upCount);
            int rewLen = margin + (int) Layout.getDesiredWidth(reward.getText(), reward.getPaint());
            if (available > rewLen) {
                reward.setVisibility(View.VISIBLE);
                available -= rewLen;
            }
        }

        if (!TextUtils.isEmpty(item.rewardCoin) && TextUtils.isDigitsOnly(item.rewardCoin) && Integer.valueOf(item.rewardCoin) > 0) {
            TextView popular = (TextView) itemView.findViewById(R.id.popularity);
            popular.setText(item.rewardCoin);
            int popNum = margin + (int) Layout.getDesiredWidth(popular.getText(), popular.getPaint());
            if (available > popNum) {
                popular.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps a touch to the view that should react. A chip in the filter strip, a right label or
     * icon, or an extra button is returned directly, with touchHit cleared. Any other touch
     * returns the whole row.
     */
    @Override
    public View findViewAt(int x, int y) {
        touchHit = true;
        View itemView = findHitChild(container, x, y);
        if (itemView != null) {
            // The filter strip is a FlowLayout, so a touch on it resolves to the chip under the
            // finger.
            if (itemView instanceof FlowLayout) {
                itemView = findHitChild((FlowLayout) itemView, x, y);
            } else {
                View updateEdit = itemView.findViewById(R.id.right_layout);
                View intro = itemView.findViewById(R.id.content_layout);
                View thumbImg = itemView.findViewById(R.id.cover_iv);
                View btnContainer = itemView.findViewById(R.id.btn_container);
                View target;
                if (updateEdit != null && intro != null && thumbImg != null) {
                    int margin = DisplayUtil.dipToPx(15);
                    // Moves the point into right_layout's coordinates. Example: cover 180, margin
                    // 45, intro 800 and right_layout 200 give x -= 825, so a touch at x = 900
                    // becomes 75.
                    x -= thumbImg.getWidth() + margin + intro.getWidth() - updateEdit.getWidth();
                    int pty = itemView.getTop();
                    y -= updateEdit.getTop() + pty + intro.getTop();

                    target = itemView.findViewById(R.id.right_info);
                    View rightIv = itemView.findViewById(R.id.right_icon);
                    if (target != null) {
                        // A touch on the right label clears touchHit but still returns the label
                        // view; a touch elsewhere falls back to the row.
                        if (isPointInView(target, x, y)) {
                            touchHit = false;
                        } else {
                            target = itemView;
                        }
                    } else if (rightIv != null && isPointInView(rightIv, x, y)) {
                        touchHit = false;
                        target = rightIv;
                    } else {
                        target = itemView;
                    }
                } else {
                    target = itemView;
                }

                // The first two buttons are checked at 15dip left of x and relative to
                // btn_container's top. A hit clears touchHit and returns that button; a miss
                // returns the row.
                if (btnContainer != null) {
                    View button0 = (Button) target.findViewWithTag(0);
                    View button1 = (Button) target.findViewWithTag(1);
                    int buttonX = x - DisplayUtil.dipToPx(15);
                    int pty = target.getTop();
                    int buttonY = y - (btnContainer.getTop() + pty);
                    if (button0 != null && isPointInView(button0, buttonX, buttonY)) {
                        touchHit = false;
                    } else {
                        button0 = target;
                    }
                    if (button1 != null && isPointInView(button1, buttonX, buttonY)) {
                        touchHit = false;
                    } else {
                        button1 = button0;
                    }
                    itemView = button1;
                } else {
                    itemView = target;
                }
            }
        }
        return itemView;
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }

    /**
     * Only visible views change their pressed state, so hidden parts of a row never show a press.
     */
    private void refreshTree(View wrap, boolean pressed) {
        if (wrap != null && wrap.getVisibility() == View.VISIBLE) {
            wrap.setPressed(pressed);
        }
    }

    /**
     * Builds chips only for selected filter infos whose filter matches the given showFormName; a
     * showFormName of 0 builds none. The strip is hidden when no chip results.
     */
    private View createFilterLayout(NdSearchFilterData filterData, final int showFormName) {
        FlowLayout filterLayout = null;
        if (filterData != null && filterData.searchFilters != null && !filterData.searchFilters.isEmpty()) {
            filterLayout = new FlowLayout(getContext());
            int spacing = DisplayUtil.dipToPx(5);
            int padding = DisplayUtil.dipToPx(12);
            filterLayout.setPadding(padding, spacing, padding, spacing);

            int count = filterData.searchFilters.size();
            boolean fresh = true;
            for (int i = 0; i < count; i++) {
                NdSearchFilterData.SearchFilter filter = filterData.searchFilters.get(i);
                if (filter != null && filter.searchFilterInfos != null
                        && !filter.searchFilterInfos.isEmpty()) {
                    int k = filter.searchFilterInfos.size();
                    boolean radio = false;
                    for (int j = 0; j < k; j++) {
                        NdSearchFilterData.SearchFilterInfo filterInfo = filter.searchFilterInfos.get(j);
                        if (filterInfo != null && showFormName != 0
                                && NdDataConst.ShowFormName.is(filter.showFormName, showFormName)
                                && filterInfo.isSelected) {
                            View filterChild = createFilterChip(filterInfo);
                            if (filterChild != null) {
                                filterLayout.addView(filterChild);
                                // The first chip added becomes selectedFilterView; chips added
                                // later leave it unchanged.
                                if (fresh) {
                                    fresh = false;
                                    selectedFilterView = filterChild;
                                }
                            }
                            // For a RADIO filter the loop stops at its first selected info, so at
                            // most one chip per radio filter is shown.
                            radio = filter.selectModel == NdDataConst.SelectModel.RADIO;
                            if (radio) {
                                break;
                            }
                        }
                    }
                }
            }

            if (filterLayout.getChildCount() == 0) {
                filterLayout.setVisibility(View.GONE);
            }
        }

        return filterLayout;
    }

    private View createFilterChip(NdSearchFilterData.SearchFilterInfo filterInfo) {
        View searchFilterChip = null;

        if (filterInfo != null) {
            View inflated = View.inflate(getContext(), R.layout.search_filter_item, null);
            if (inflated != null && inflated instanceof TextView) {
                TextView filterChip = (TextView) inflated;
                // Stops the chip from copying the strip's pressed state, so only the chip that is
                // touched shows as pressed.
                filterChip.setDuplicateParentStateEnabled(false);
                filterChip.setText(filterInfo.name);
                filterChip.setOnClickListener(filterClickListener);
                filterChip.setTag(filterInfo);
                searchFilterChip = filterChip;
            }
        }

        return searchFilterChip;
    }

    /**
     * Builds a 30dip caption line only when rootView is null and the text is non-empty; otherwise
     * it returns rootView unchanged.
     */
    private View createSubCaption(View rootView, String subCaption) {
        if (rootView == null && !TextUtils.isEmpty(subCaption)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(30));
            layoutParams.gravity = Gravity.CENTER_VERTICAL;

            TextView caption = new TextView(getContext());
            rootView = caption;

            caption.setTextSize(16);
            caption.setTextColor(getContext().getResources().getColor(R.color.status_bar_bg));
            caption.setPadding(DisplayUtil.dipToPx(10), 0, 0, 0);
            caption.setText(subCaption);
            caption.setLayoutParams(layoutParams);
        }

        return rootView;
    }

    private boolean hasSearchFilterView() {
        // True only while the strip is still a child of container; after a REMOVE bind it is false
        // even though the field is set.
        return searchFilterView != null && container.indexOfChild(searchFilterView) != -1;
    }

    private boolean hasSubCaptionView() {
        return subCaptionView != null && container.indexOfChild(subCaptionView) != -1;
    }

    @Override
    public void onReset() {
        // Pending commands under pageTag are cancelled before the parent resets its state.
        ChapterCommandDispatcher.getInstance().cancel(pageTag);
        super.onReset();
    }


    /** A row's pressed state follows the finger while the form's hit test found it. */
    static class ItemPressListener implements PressedStateListener {
        private final StyleWinMixFormView formView;

        ItemPressListener(StyleWinMixFormView formView) {
            this.formView = formView;
        }

        @Override
        public void onPressedChanged(View view, boolean pressed) {
            // setPressed tells this listener again: only a change is passed on
            if (view.isPressed() != (pressed && formView.touchHit)) {
                // pressed && touchHit means a touch that findViewAt marked as landing on a label,
                // icon or button never draws the whole row pressed.
                formView.refreshTree(view, pressed && formView.touchHit);
            }
        }
    }

    /** A search filter chip opens the list with that filter (its link). */
    static class FilterClickHandler implements View.OnClickListener {
        private final StyleWinMixFormView formView;

        FilterClickHandler(StyleWinMixFormView formView) {
            this.formView = formView;
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof NdSearchFilterData.SearchFilterInfo && formView.styleClickListener != null) {
                // Recorded before the click is forwarded, so selectedFilterView already names the
                // clicked chip while the style listener runs.
                formView.selectedFilterView = v;
                formView.styleClickListener.onStyleClick(NdDataConst.FormStyle.WIN_MIX, ((NdSearchFilterData.SearchFilterInfo) tag).href, v,
                        formView.extras);
            }
        }
    }

    /** Shows the lone row pressed for a moment, to point it out. */
    static class DelayedHighlight implements Runnable {
        private final StyleWinMixFormView formView;
        private final View child;
        private final FormEntity.StyleForm item;

        DelayedHighlight(StyleWinMixFormView formView, View child, FormEntity.StyleForm item) {
            this.formView = formView;
            this.child = child;
            this.item = item;
        }

        @Override
        public void run() {
            // Sets the row's pressed state directly, without going through touchHit, so the
            // highlight shows even when no finger is down.
            child.setPressed(true);
            formView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setPressed(false);
                }
            }, 300);
        }
    }

    /** An item's extra button follows its link. */
    static class ActionButtonClickListener implements View.OnClickListener {
        private final StyleWinMixFormView formView;
        private final FormEntity.ButtonData button;

        ActionButtonClickListener(StyleWinMixFormView formView, FormEntity.ButtonData button) {
            this.formView = formView;
            this.button = button;
        }

        @Override
        public void onClick(View v) {
            // Nothing happens when no style listener is set; otherwise the button's actionHref is
            // passed on with the form's extras.
            if (formView.styleClickListener != null) {
                formView.styleClickListener.onStyleClick(NdDataConst.FormStyle.WIN_MIX, button.actionHref, v, formView.extras);
            }
        }
    }

    /** A recommended item, once opened, loses its "new" highlight. */
    static class RecommendClickListener implements View.OnClickListener {
        private final StyleWinMixFormView formView;
        private final boolean onShelf;
        private final FormEntity.StyleForm4 item;
        private final View wrap;

        RecommendClickListener(StyleWinMixFormView formView, boolean onShelf, FormEntity.StyleForm4 item, View wrap) {
            this.formView = formView;
            this.onShelf = onShelf;
            this.item = item;
            this.wrap = wrap;
        }

        @Override
        public void onClick(View v) {
            // Only rows that were highlighted because they were on the shelf get the normal text
            // colour back; this listener does not forward the click.
            if (onShelf) {
                TextView title = (TextView) wrap.findViewById(R.id.title_tv);
                if (title != null) {
                    title.setTextColor(formView.getResources().getColor(R.color.nd_text_color));
                }
            }
        }
    }

    /** The right label or icon follows the item's right action. */
    static class RightActionClickListener implements View.OnClickListener {
        private final StyleWinMixFormView formView;
        private final String action;

        RightActionClickListener(StyleWinMixFormView formView, String action) {
            this.formView = formView;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // An empty action does nothing, even when a style listener is present.
            if (formView.styleClickListener != null && !TextUtils.isEmpty(action)) {
                formView.styleClickListener.onStyleClick(NdDataConst.FormStyle.WIN_MIX, action, v, formView.extras);
            }
        }
    }

    /** Puts server markup (HTML, strike-through pieces, images) into a text view. */
    static class StrikeTextLoader {
        final StyleWinMixFormView formView;
        final String text;
        final TextView textView;

        StrikeTextLoader(StyleWinMixFormView formView, String text, TextView textView) {
            this.formView = formView;
            this.text = text;
            this.textView = textView;
        }

        /**
         * Runs at once on the calling thread and makes the view visible. The width passed is
         * whatever the view measures at this point.
         */
        void execute() {
            textView.setText(StyleHelper.toSpannableText(formView.getContext(), text, formView.drawablePullover, textView.getWidth(),
                    formView.styleDrawableObserver));
            textView.setVisibility(View.VISIBLE);
        }
    }

    /** The sub title's markup. */
    static class SubTitleLoader extends StrikeTextLoader {
        SubTitleLoader(StyleWinMixFormView formView, String text, TextView textView) {
            super(formView, text, textView);
        }
    }

    /** A recommended item's introduction markup. */
    static class IntroLoader extends StrikeTextLoader {
        IntroLoader(StyleWinMixFormView formView, FormEntity.StyleForm4 item, TextView textView, View itemView) {
            super(formView, item.introduce, textView);
        }
    }

    /** A loaded image goes into its view when the view still waits for that URL. */
    static class CoverImageCallback implements ImageLoader.ImageLoadCallback {
        final StyleWinMixFormView formView;
        final ImageView imageView;
        final String url;

        CoverImageCallback(StyleWinMixFormView formView, ImageView imageView, String url) {
            this.formView = formView;
            this.imageView = imageView;
            this.url = url;
        }

        @Override
        public void onImageLoaded(int id, Drawable drawable, String loadedUrl) {
            // The URL check keeps a late result for an earlier URL from overwriting a view that
            // now waits for a different image.
            if (drawable != null && imageView != null && TextUtils.equals(url, loadedUrl)) {
                imageView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Same URL check as CoverImageCallback; this subclass only names the kind of image being
     * loaded.
     */
    static class IconImageCallback extends CoverImageCallback {
        IconImageCallback(StyleWinMixFormView formView, ImageView imageView, String url) {
            super(formView, imageView, url);
        }
    }

    /**
     * Same URL check as CoverImageCallback, used for right thumb images.
     */
    static class ThumbImageCallback extends CoverImageCallback {
        ThumbImageCallback(StyleWinMixFormView formView, ImageView imageView, String url) {
            super(formView, imageView, url);
        }
    }
}
