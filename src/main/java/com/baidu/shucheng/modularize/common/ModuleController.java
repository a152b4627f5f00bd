/*
 * Turns one parsed module into its card view inside a fixed holder. A page calls createView once,
 * then bindData for each module it puts in that slot. bindData keeps the current card while the
 * type stays the same and only feeds it new data; when the type changes, it swaps in a newly built
 * card. The holder, the current card and its type are the state these calls share, and resume,
 * pause and release forward the page's lifecycle to whichever card is current. A type shows only
 * when ModuleParser.beanType also lists it.
 */
package com.baidu.shucheng.modularize.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.shucheng.modularize.card.AudioCardView;
import com.baidu.shucheng.modularize.card.AuthorCardView;
import com.baidu.shucheng.modularize.card.AutoScrollCardView;
import com.baidu.shucheng.modularize.card.BlankCardView;
import com.baidu.shucheng.modularize.card.BookShelfCard;
import com.baidu.shucheng.modularize.card.BookTitleCard;
import com.baidu.shucheng.modularize.card.BottomTextCard;
import com.baidu.shucheng.modularize.card.ComboCard;
import com.baidu.shucheng.modularize.card.ComboCard2;
import com.baidu.shucheng.modularize.card.CommentCard;
import com.baidu.shucheng.modularize.card.CoverListCardView;
import com.baidu.shucheng.modularize.card.CoverPagerCard;
import com.baidu.shucheng.modularize.card.DoubleSlotCard;
import com.baidu.shucheng.modularize.card.DualColumnCardView;
import com.baidu.shucheng.modularize.card.PairCard;
import com.baidu.shucheng.modularize.card.QuadColumnCardView;
import com.baidu.shucheng.modularize.card.QuadSlotCard;
import com.baidu.shucheng.modularize.card.RankingBanner;
import com.baidu.shucheng.modularize.card.ReceiveBookView;
import com.baidu.shucheng.modularize.card.ScaleCarouselCard;
import com.baidu.shucheng.modularize.card.ScrollImageCard;
import com.baidu.shucheng.modularize.card.ScrollImageGridCard;
import com.baidu.shucheng.modularize.card.SingleColumnCardView;
import com.baidu.shucheng.modularize.card.SingleSlotCard;
import com.baidu.shucheng.modularize.card.TaskModuleView;
import com.baidu.shucheng.modularize.card.TripleSlotCard;
import com.baidu.shucheng.modularize.card.WelfareBannerCard;
import com.baidu.shucheng.modularize.card.WelfarePrivilegeCard;

/**
 * Shows one module: createView gives a holder view, and bindData puts the card of the module's
 * type in it: a new card (when the type changes) gets the data through bindView, the card shown
 * through setData. The card types and their
 * cards: the book-cover cards by their style (single 1, dual 2, quad 4, pair 12, cover list and
 * task list 14), bottom text, blank, combination images, book title row, author and welfare
 * privileges, rows of one to five images, three-image combination, comment, welfare banner and
 * a sideways-scrolling image row, the scaling and rounded banners, pages of book rows and ranking
 * pages, lines of text that scroll by themselves, audio chapters and the free books to receive.
 */
public class ModuleController {

    /**
     * Type names as they appear in a card's "type" field. Each one needs a case both in
     * createModule below and in ModuleParser.beanType, or the card is dropped by the parser or
     * left unbound here.
     */
    public static final String TYPE_SINGLE = "single";
    public static final String TYPE_DUAL = "dual";
    public static final String TYPE_QUAD = "quad";
    public static final String TYPE_PAIR = "pair";
    public static final String TYPE_COVER_LIST = "cover_list";
    public static final String TYPE_TASK_LIST = "task_list";
    public static final String TYPE_BOTTOM_TEXT = "bottom_text";
    public static final String TYPE_BLANK = "blank";
    public static final String TYPE_COMBO = "combo";
    public static final String TYPE_BOOK_TITLE = "book_title";
    public static final String TYPE_AUTHOR = "author";
    public static final String TYPE_WELFARE_PRIVILEGE = "welfare_privilege";
    public static final String TYPE_SINGLE_SLOT = "single_slot";
    public static final String TYPE_DOUBLE_SLOT = "double_slot";
    public static final String TYPE_TRIPLE_SLOT = "triple_slot";
    public static final String TYPE_QUAD_SLOT = "quad_slot";
    public static final String TYPE_IMAGE_GRID = "image_grid";
    public static final String TYPE_COMBO2 = "combo2";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_WELFARE_BANNER = "welfare_banner";
    public static final String TYPE_SCROLL_IMAGE = "scroll_image";
    public static final String TYPE_SCALE_BANNER = "scale_banner";
    public static final String TYPE_SHELF_BANNER = "shelf_banner";
    public static final String TYPE_COVER_PAGER = "cover_pager";
    public static final String TYPE_RANKING = "ranking";
    public static final String TYPE_SCROLL_TEXT = "scroll_text";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_RECEIVE_BOOK = "receive_book";

    private final Context context;
    /**
     * The one view handed to the list. Cards come and go inside it, so the parent never has to
     * re-add a view when a module changes type.
     */
    private FrameLayout holder;
    private BaseModule module;
    /**
     * Type of the card now in module. It is compared with each new module's type to choose between
     * reusing the card and replacing it.
     */
    private String moduleType;
    private ModuleRouter router;

    public ModuleController(Context context) {
        this.context = context;
    }

    /** The router handed to each card (its page as container). */
    public void setRouter(ModuleRouter router) {
        this.router = router;
    }

    /**
     * Builds the holder, full width and as tall as its card. It is added to parent only when
     * attachToParent is true and parent exists; otherwise the caller adds it. This must run before
     * bindData, which does nothing while holder is null.
     */
    public View createView(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        holder = new FrameLayout(context);
        holder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (attachToParent && parent != null) {
            parent.addView(holder);
        }
        return holder;
    }

    public void bindData(ModuleData moduleData) {
        if (moduleData == null || holder == null) {
            return;
        }
        // TextUtils.equals treats two nulls as equal, so the module null check is what makes the
        // very first call build a card. Example: a slot shows a dual card; binding another dual
        // module goes to setData, while binding a quad module builds a QuadColumnCardView in its
        // place.
        if (module == null || !TextUtils.equals(moduleType, moduleData.getType())) {
            BaseModule created = createModule(context, moduleData.getType());
            // An unknown type leaves the old card and its data on screen untouched, since release
            // has not run yet.
            if (created == null) {
                return;
            }
            // The old card gets onDestroy only once a replacement exists.
            release();
            module = created;
            // The router goes in first, before the card builds or binds its view.
            module.setRouter(router);
            moduleType = moduleData.getType();
            holder.removeAllViews();
            // The card builds its view without attaching it, and the view is added to the holder
            // here. A card returning null still gets bindView with a null view.
            View view = module.createView(LayoutInflater.from(context), holder, false);
            if (view != null) {
                holder.addView(view);
            }
            // A new card receives its data in a Bundle under ModuleData.KEY. Per
            // ModuleData.writeToParcel, a Bundle that is ever parceled keeps only ids and states,
            // not the parsed data or the CardBean.
            Bundle bundle = new Bundle();
            bundle.putParcelable(ModuleData.KEY, moduleData);
            module.bindView(view, bundle);
        } else {
            // Same type: the existing card and its views are reused, and only the data changes.
            module.setData(moduleData);
        }
    }

    public BaseModule getModule() {
        return module;
    }

    /**
     * Lifecycle calls go only to the current card. Before the first successful bindData there is
     * none, and they do nothing.
     */
    public void resume() {
        if (module != null) {
            module.onResume();
        }
    }

    public void pause() {
        if (module != null) {
            module.onPause();
        }
    }

    /**
     * Sends onDestroy to the current card; bindData also calls it on the old card just before
     * replacing it.
     */
    public void release() {
        if (module != null) {
            module.onDestroy();
        }
    }

    /** The card of a type; null for an unknown type. */
    static BaseModule createModule(Context context, String type) {
        if (type == null) {
            return null;
        }
        // Each call returns a fresh card, and bindData calls this only when the type changes.
        switch (type) {
            case TYPE_SINGLE:
                return new SingleColumnCardView(context);
            case TYPE_DUAL:
                return new DualColumnCardView(context);
            case TYPE_QUAD:
                return new QuadColumnCardView(context);
            case TYPE_PAIR:
                return new PairCard(context);
            case TYPE_COVER_LIST:
                return new CoverListCardView(context);
            case TYPE_TASK_LIST:
                return new TaskModuleView(context);
            case TYPE_BOTTOM_TEXT:
                return new BottomTextCard(context);
            case TYPE_BLANK:
                return new BlankCardView(context);
            case TYPE_COMBO:
                return new ComboCard(context);
            case TYPE_BOOK_TITLE:
                return new BookTitleCard(context);
            case TYPE_AUTHOR:
                return new AuthorCardView(context);
            case TYPE_WELFARE_PRIVILEGE:
                return new WelfarePrivilegeCard(context);
            case TYPE_SINGLE_SLOT:
                return new SingleSlotCard(context);
            case TYPE_DOUBLE_SLOT:
                return new DoubleSlotCard(context);
            case TYPE_TRIPLE_SLOT:
                return new TripleSlotCard(context);
            case TYPE_QUAD_SLOT:
                return new QuadSlotCard(context);
            case TYPE_IMAGE_GRID:
                return new ScrollImageGridCard(context);
            case TYPE_COMBO2:
                return new ComboCard2(context);
            case TYPE_COMMENT:
                return new CommentCard(context);
            case TYPE_WELFARE_BANNER:
                return new WelfareBannerCard(context);
            case TYPE_SCROLL_IMAGE:
                return new ScrollImageCard(context);
            case TYPE_SCALE_BANNER:
                return new ScaleCarouselCard(context);
            case TYPE_SHELF_BANNER:
                return new BookShelfCard(context);
            case TYPE_COVER_PAGER:
                return new CoverPagerCard(context);
            case TYPE_RANKING:
                return new RankingBanner(context);
            case TYPE_SCROLL_TEXT:
                return new AutoScrollCardView(context);
            case TYPE_AUDIO:
                return new AudioCardView(context);
            case TYPE_RECEIVE_BOOK:
                return new ReceiveBookView(context);
            default:
                return null;
        }
    }
}
