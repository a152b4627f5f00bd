/*
 * Shows the books of one category as a three-column grid or as a plain list, opens a tapped book's
 * detail page and reports the active filters to StatHelper. The category type comes from the
 * fragment arguments and is read lazily by getCategoryType. Every choice of layout, binding and
 * parsing branches on that type. getCacheKey pulls the current filter map from the
 * BookParamsProvider, builds the request URL from it and keeps the map in filterParams, where the
 * click handler later reads it. parseBooks turns the response into beans, and bindItem sends each
 * bean to bindGridItem or bindListItem.
 */
package com.baidu.shucheng.ui.category;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng.modularize.bean.CategoryResultBookBean;
import com.baidu.shucheng.modularize.bean.CategoryResultsBean;
import com.baidu.shucheng.modularize.common.BookTagBinder;
import com.baidu.shucheng.modularize.common.ModularizeConstants;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.common.BaseRecyclerAdapter;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageUtils;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类书籍片段（网格或列表）
 */

public class CategoryBookFragment extends BaseCategoryFragment<CategoryResultBookBean> {

    /**
     * Cover height in pixels for grid items of types other than 4000. It is 0 until the first
     * cover has been measured, then reused by every later binding.
     */
    private int coverHeight;
    /**
     * Cached category type; 0 means it has not yet been read from the arguments.
     */
    private int categoryType;
    private BookParamsProvider paramsProvider;
    /**
     * Filter values used to build the most recent request. It starts empty and is replaced on each
     * getCacheKey call, so click statistics report the filters of the latest load.
     */
    private Map<String, Integer> filterParams = new HashMap<>();
    private ImageLoader imageLoader;


    {
        // One loader per fragment, shared by cover images and tag icons in both item styles.
        this.imageLoader = new ImageLoader();
    }

    /**
     * Stores the type under the inherited callback key, which getCategoryType reads back.
     */
    public static CategoryBookFragment newInstance(int categoryType) {
        CategoryBookFragment fragment = new CategoryBookFragment();
        Bundle args = new Bundle();
        args.putInt(callback, categoryType);
        fragment.setArguments(args);
        return fragment;
    }

    public int getCategoryType() {
        // The arguments are reread while the cached value is 0, so a type of 0 is looked up again
        // on every call instead of being cached.
        if (this.categoryType == 0) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                categoryType = arguments.getInt(callback);
            }
        }
        return categoryType;
    }

    /**
     * Fills one grid cell with the name, VIP crown, chapter or size text and cover. Type 4000 gets
     * a fixed cover height from ModularizeConstants, a 15dp top margin, a hidden title row and the
     * gift_book_default placeholder. Other grid types get 8dp/10dp margins, a visible title row
     * and a cover as high as it is wide.
     */
    private void bindGridItem(BaseRecyclerAdapter.BaseViewHolder<CategoryResultBookBean> viewHolder, CategoryResultBookBean bean, int position) {
        viewHolder.findView(R.id.pair_update_days_left).setVisibility(View.GONE);
        viewHolder.findView(R.id.pair_tag_left).setVisibility(View.GONE);
        RoundImageView coverImgView = (RoundImageView) viewHolder.findView(R.id.pair_cover_left);
        View crownView = viewHolder.findView(R.id.pair_finished_left);
        TextView nameView = (TextView) viewHolder.findView(R.id.pair_author_left);
        TextView brief = (TextView) viewHolder.findView(R.id.pair_icon_left);
        TextView sizeView = (TextView) viewHolder.findView(R.id.pair_category_left);

        nameView.setText(bean.getBookname());
        int default_cover = R.drawable.category_cover_default;
        brief.setVisibility(View.GONE);
        setVipVisibility(crownView, bean.getIsvipfree());

        if (getCategoryType() == 4000) {
            Utils.setMargins(viewHolder.itemView, 0, Utils.dipToPx(15), 0, 0);
            viewHolder.findView(R.id.pair_title_left).setVisibility(View.GONE);
            // Status 1 selects the done wording and any other status the ongoing wording; booksize
            // is truncated to int for the format argument.
            if (bean.getStatus() == 1) {
                sizeView.setText(this.getString(R.string.cartoon_detail_chapters_done, (int) bean.getBooksize()));
            } else {
                sizeView.setText(this.getString(R.string.cartoon_detail_chapters_ongoing, (int) bean.getBooksize()));
            }
            ViewGroup.LayoutParams params = coverImgView.getLayoutParams();
            params.height = ModularizeConstants.coverHeight;
            coverImgView.setLayoutParams(params);
            nameView.setSingleLine();
            default_cover = R.drawable.gift_book_default;
        } else {
            Utils.setMargins(viewHolder.itemView, Utils.dipToPx(8), Utils.dipToPx(10), Utils.dipToPx(8), Utils.dipToPx(10));
            viewHolder.findView(R.id.pair_title_left).setVisibility(View.VISIBLE);
            if (bean.getStatus() == 1) {
                sizeView.setText(this.getString(R.string.category_book_size_done, (int) bean.getBooksize()));
            } else {
                sizeView.setText(this.getString(R.string.category_book_size_ongoing, (int) bean.getBooksize()));
            }
            // On the first binding the width is not measured yet, so the height is applied after
            // layout through post, using the cover's width as its height. Later bindings reuse the
            // stored value directly; for example, a 300px wide cover becomes 300px high.
            if (this.coverHeight != 0) {
                applyCoverHeight(coverImgView);
            } else {
                coverImgView.post(() -> {
                    coverHeight = coverImgView.getWidth();
                    applyCoverHeight(coverImgView);
                });
            }
        }

        // The placeholder is chosen by the branch above: category_cover_default unless the type is
        // 4000.
        ImageUtils.displayImage(imageLoader, bean.getFrontcover(), coverImgView, default_cover);
        bindClickListener(viewHolder, bean);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Types 99, 98 and 6000 use the base class layout manager; every other type gets a
        // three-column grid.
        int type = getCategoryType();
        //列表模式
        if (type == 99 || type == 98 || type == 6000) {
            return super.createLayoutManager();
        } else {//网格模式
            return new GridLayoutManager(getContext(), 3);
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // Only 2000 and 4000 use the grid cell layout; every other type, including 99, 98 and
        // 6000, uses the list row layout, matching the two branches of bindItem.
        int type = getCategoryType();
        if (type == 2000 || type == 4000) {
            return R.layout.category_book_grid_item;
        } else {
            return R.layout.category_book_list_item;
        }
    }

    @Override
    protected void clearContent() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Two views from the inherited layout, found by literal id, are pulled up by 200dp through
        // a negative top margin.
        Utils.setMargins(view.findViewById(2131299273), 0, -Utils.dipToPx(200), 0, 0);
        Utils.setMargins(view.findViewById(2131298857), 0, -Utils.dipToPx(200), 0, 0);
        RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.category_recycler);
        // Side margins of the list itself: 7dp for type 2000, 15dp for type 4000 and none for the
        // rest.
        if (getCategoryType() == 2000) {
            Utils.setMargins(mRecyclerView, Utils.dipToPx(7), 0, Utils.dipToPx(7), 0);
        } else if (getCategoryType() == 4000) {
            Utils.setMargins(mRecyclerView, Utils.dipToPx(15), 0, Utils.dipToPx(15), 0);
        }
    }

    /**
     * Fills one list row with the name, description, author, tags, VIP crown and cover. The finish
     * flag is always hidden and each row gets a 20dp bottom margin.
     */
    private void bindListItem(BaseRecyclerAdapter.BaseViewHolder<CategoryResultBookBean> viewHolder, CategoryResultBookBean bean, int position) {
        Utils.setMargins(viewHolder.itemView, 0, 0, 0, Utils.dipToPx(20));
        RoundImageView coverImgView = (RoundImageView) viewHolder.findView(R.id.search_book_cover);
        TextView finishFlag = (TextView) viewHolder.findView(R.id.search_book_free);
        TextView nameView = (TextView) viewHolder.findView(R.id.search_book_name);
        TextView brief = (TextView) viewHolder.findView(R.id.search_book_desc);
        TextView authorNameView = (TextView) viewHolder.findView(R.id.search_book_author);
        LinearLayout tagContainerView = (LinearLayout) viewHolder.findView(R.id.search_row_meta);
        View crownView = viewHolder.findView(R.id.category_book_crown);

        nameView.setText(bean.getBookname());
        nameView.setSingleLine();
        brief.setText(bean.getBookdesc());
        authorNameView.setText(bean.getAuthorname());
        BookTagBinder.bindTags(bean, tagContainerView, imageLoader);
        finishFlag.setVisibility(View.GONE);
        setVipVisibility(crownView, bean.getIsvipfree());

        ImageUtils.displayImage(imageLoader, bean.getFrontcover(), coverImgView, R.drawable.gift_book_default);
        bindClickListener(viewHolder, bean);
    }

    @Override
    protected String getCacheKey(int page_size, int pgn) {
        // paramsProvider is used without a check, so setParamsProvider must run before the first
        // load.
        filterParams = paramsProvider.getParams();
        return UrlBuilder.buildCategoryUrl(getCategoryType(), filterParams, page_size, pgn);
    }

    @Override
    protected List<CategoryResultBookBean> parseBooks(String jsonStr) {
        // The method returns this empty list when no bean is parsed. An exception is printed, and
        // the list assigned so far is returned.
        List<CategoryResultBookBean> books = new ArrayList<>();
        try {
            CategoryResultsBean bean = CategoryResultsBean.getIns(jsonStr);
            if (bean != null) {
                books = bean.getBooks();
                // For every type except 2000 and 4000, each booksize is multiplied by 10 in place
                // before binding; for example, 12 becomes 120.
                if (getCategoryType() != 2000 && getCategoryType() != 4000) {
                    for (CategoryResultBookBean book : books) {
                        book.setBooksize(book.getBooksize() * 10);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return books;
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder<CategoryResultBookBean> viewHolder, CategoryResultBookBean bean, int position) {
        // The dispatch mirrors getItemLayoutId: list types get list rows, and 2000 and 4000 get
        // grid cells.
        int type = getCategoryType();

        if (type == 99 || type == 98 || type == 6000) {
            bindListItem(viewHolder, bean, position);
        } else if (type == 2000 || type == 4000) {
            bindGridItem(viewHolder, bean, position);
        }
    }

    /**
     * The detail page opens first, then a click event is logged from filterParams. Each filter is
     * looked up under a preferred key with a fallback key, for example category_id1 and then
     * typeid. A value missing under both keys stays null. isFree is true only when the charge
     * filter equals 1.
     */
    private void bindClickListener(BaseRecyclerAdapter.BaseViewHolder<CategoryResultBookBean> viewHolder, CategoryResultBookBean bean) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseBookDetailActivity.openBookDetail(getContext(), bean.getBookid(), null, bean.getBook_type());
                if (filterParams != null) {
                    // Reads the cached field, which getCategoryType has already filled during
                    // bindItem.
                    Integer categoryType = CategoryBookFragment.this.categoryType;
                    String bookId = bean.getBookid();
                    Integer typeid = filterParams.get("category_id1");
                    if (typeid == null) typeid = filterParams.get("typeid");

                    Integer typeid2 = filterParams.get("category_id2");
                    if (typeid2 == null) typeid2 = filterParams.get("typeid2");

                    Integer status = filterParams.get("status");
                    if (status == null) status = filterParams.get("extratype");

                    Integer booksize = filterParams.get("book_size");
                    Integer orderType = filterParams.get("order_type");
                    Integer isCharge = filterParams.get("is_vip_free");
                    if (isCharge == null) isCharge = filterParams.get("is_free");
                    boolean isFree = isCharge != null && isCharge == 1;
                    StatHelper.onCategoryBookClick(getContext(), categoryType, bookId, typeid, typeid2, status, booksize, orderType, isFree);
                }
            }
        });
    }

    /**
     * Only a value of 1 shows the view; any other value hides it.
     */
    private void setVipVisibility(View view, int vipable) {
        if (vipable == 1) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void applyCoverHeight(RoundImageView bookCover) {
        ViewGroup.LayoutParams params = bookCover.getLayoutParams();
        params.height = this.coverHeight;
        bookCover.setLayoutParams(params);
    }

    /**
     * Must be set before the fragment loads data; see getCacheKey.
     */
    public void setParamsProvider(BookParamsProvider paramsProvider) {
        this.paramsProvider = paramsProvider;
    }

    /**
     * Supplies the current filter map of keys to integer values; getCacheKey calls it for each
     * request.
     */
    public interface BookParamsProvider {

        Map<String, Integer> getParams();

    }
}
