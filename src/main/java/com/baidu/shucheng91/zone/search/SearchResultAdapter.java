/*
 * Backs a search results ListView whose rows come from a list of SearchItem entries, each carrying
 * a type code and a data object. getView dispatches on the type code to build a header, a section
 * title, a lazily created nested SearchFavoriteView, a footer, a module card, a compact book row
 * or a detailed book card. The book rows fill badges, scores, sizes and a keyword-highlighted
 * title. The keyword set at construction or through setKeyword drives the header text and the
 * highlighting, and is also pushed into the nested view. Callers supply rows with setItems or
 * addItems and then call notifyDataSetChanged, which first drops an empty nested section and its
 * footer.
 */
package com.baidu.shucheng91.zone.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.SearchModuleBean;
import com.baidu.netprotocol.SearchResultBean;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng.ui.common.CommonViewHolder;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader.ImageLoadCallback;
import com.baidu.shucheng91.favorite.FavoriteBook;
import com.baidu.shucheng91.util.ImageProcessor;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.SearchActivity;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResultAdapter extends BaseAdapter {
    /**
     * Once setItems is called this is the caller's own list, not a copy: addItems, clearItems and
     * the removals in notifyDataSetChanged all mutate it, and getItems hands the same reference
     * back.
     */
    private List<SearchItem> items = new ArrayList<>();

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private ImageProcessor imageCache;

    private Context context;

    private String keyword;
    /**
     * Only read when the nested view is first created in getView; a later setFavorites does not
     * reach an existing nested view until resetNestedAdapter clears it.
     */
    private HashMap<String, FavoriteBook> favorites;
    /**
     * Created on the first type 3 row and then reused for every later type 3 row, so its initial
     * data comes from whichever position was bound first; updateNestedAdapter refreshes it and
     * resetNestedAdapter forces a rebuild.
     */
    private SearchFavoriteView nestedAdapter;

    /**
     * Receives taps on the action button of compact book rows; may be null, in which case taps are
     * ignored.
     */
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onBookClick(SearchResultBean.SearchResult searchResult);
    }

    public SearchResultAdapter(Context context, String mKeyword) {
        this.context = context;
        this.keyword = mKeyword;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader();
        imageCache = new ImageProcessor();
        context.getResources();
    }

    /**
     * Binds a type 5 row whose data must be a SearchModuleBean; the intro line collapses when the
     * intro is null or empty, and the returned view carries the bean as its tag.
     */
    private View getModuleView(int position, View convertView, ViewGroup parent) {
        SearchModuleBean moduleBean = (SearchModuleBean) getItem(position).data;
        CommonViewHolder helper = CommonViewHolder.get(context, convertView, parent, R.layout.item_search_module, position);
        TextView moduleTitle = (TextView) helper.getView(R.id.search_module_title);
        TextView moduleIntro = (TextView) helper.getView(R.id.search_module_intro);
        RoundImageView moduleIcon = (RoundImageView) helper.getView(R.id.search_module_icon);

        moduleTitle.setText(moduleBean.getTitle());

        String introString = moduleBean.getIntro();
        moduleIntro.setText(introString);
        moduleIntro.setVisibility(TextUtils.isEmpty(introString) ? View.GONE : View.VISIBLE);

        ImageLoader2.displayImage(imageLoader, moduleBean.getImg(), moduleIcon, R.drawable.search_module_default);
        View view = helper.getConvertView();
        view.setTag(moduleBean);
        return view;
    }

    /**
     * Binds a type 6 detailed book card, reusing views through CommonViewHolder; every badge is
     * explicitly shown or hidden on each bind, so a reused view never keeps a badge from its
     * previous book.
     */
    private View getBookView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder helper = CommonViewHolder.get(context, convertView, parent, R.layout.item_search_book, position);
        RoundImageView coverView = (RoundImageView) helper.getView(R.id.search_book_cover);
        TextView bookTip = (TextView) helper.getView(R.id.search_book_free);
        View isAudioBook = helper.getView(R.id.search_audio_icon);
        TextView bookNameTextView = (TextView) helper.getView(R.id.search_book_name);
        TextView descTextView = (TextView) helper.getView(R.id.search_book_desc);
        TextView authorTextView = (TextView) helper.getView(R.id.search_book_author);
        TextView bookScoreView = (TextView) helper.getView(R.id.search_book_score);
        TextView bookStatusView = (TextView) helper.getView(R.id.search_book_status);
        TextView bookDataView = (TextView) helper.getView(R.id.search_book_data);
        TextView noAdTxt = (TextView) helper.getView(R.id.search_no_ad);
        ImageView vipFreeIv = (ImageView) helper.getView(R.id.search_vip_free);

        SearchResultBean.SearchResult bookBean = (SearchResultBean.SearchResult) getItem(position).data;

        //article cover pic
        ImageLoader2.displayImage(imageLoader, bookBean.getCover_picture(), coverView, R.drawable.gift_book_default);

        // Book type 3 is treated as audio here, the same type that gets the listen label in the
        // compact row.
        isAudioBook.setVisibility(bookBean.getBook_type() == 3 ? View.VISIBLE : View.GONE);

        bookNameTextView.setText(bookBean.getBook_name());
        descTextView.setText(bookBean.getBook_desc());
        authorTextView.setText(bookBean.getAuthor_name());

        //评分
        float score = bookBean.getBook_score_float() * 2;
        // The raw score is doubled before the check, and only values strictly between 8.5 and 10
        // show the badge: 4.5 becomes 9.0 and is shown, 4.25 becomes exactly 8.5 and is hidden,
        // and 5.0 becomes 10.0 and is hidden too.
        if (score > 8.5f && score < 10.0f) {
            bookScoreView.setSelected(true);
            bookScoreView.setVisibility(View.VISIBLE);
            bookScoreView.setText(ApplicationInit.baseContext.getString(R.string.search_score,
                    Utils.decimalFormat.format(score)));
        } else {
            bookScoreView.setVisibility(View.GONE);
        }

        //状态
        int status = bookBean.getBook_status();
        String type = bookBean.getBook_type_name();
        // A status of 1 takes priority and shows the finished label; otherwise the type name is
        // shown unless it is empty or equals the literal tested below, in which case the label is
        // hidden.
        if (status == 1) {
            bookStatusView.setText(R.string.search_book_finished);
            bookStatusView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(type) && !"其他".equals(type)) {
            bookStatusView.setText(type);
            bookStatusView.setVisibility(View.VISIBLE);
        } else {
            bookStatusView.setVisibility(View.GONE);
        }
        int extra_type = bookBean.getExtra_type();
        int book_type = bookBean.getBook_type();
        // The no-ad label appears only when extra type and book type both equal 1; any other
        // pairing hides it.
        if (extra_type == 1 && book_type == 1) {
            noAdTxt.setVisibility(View.VISIBLE);
        } else {
            noAdTxt.setVisibility(View.GONE);
        }
        bindSizeText(bookDataView, bookBean);

        bookTip.setText(R.string.search_free);
        // The free tip is decided first and then overridden: a VIP-free book shows its icon and
        // hides the free tip even when getIsFree is also true.
        if (bookBean.getIsFree()) {
            bookTip.setVisibility(View.VISIBLE);
            bookTip.setText(R.string.search_free);
        } else {
            bookTip.setVisibility(View.GONE);
        }
        //限时免费
        if (bookBean.getIsVipFree()) {
            vipFreeIv.setVisibility(View.VISIBLE);
            bookTip.setVisibility(View.GONE);
        } else {
            vipFreeIv.setVisibility(View.GONE);
        }
        View view = helper.getConvertView();
        view.setTag(bookBean);
        return view;
    }

    /**
     * Cached child views of a compact book row, kept as the row's tag so a reused row skips
     * findViewById; coverCallback is created once per row and retargeted for every book later
     * shown in it.
     */
    public static class ViewHolder {
        public SearchResultBean.SearchResult result;
        public ImageView coverView;
        public TextView nameView;
        public TextView authorView;
        public LinearLayout metaLayout;
        public ImageView statusIcon;
        public ImageView audioIcon;
        public Button actionButton;
        public View separator;

        public TextView extraText;

        public TextView freeText;
        public ImageView vipIcon;
        public CoverCallback coverCallback;
        public String pendingCover;
    }

    /**
     * Delivers an asynchronously loaded cover into the ImageView it currently targets, after
     * passing the drawable through the adapter's ImageProcessor.
     */
    private static class CoverCallback implements ImageLoadCallback {
        private ImageProcessor imageCache;
        private ImageView target;

        private CoverCallback(ImageProcessor imageCache) {
            this.imageCache = imageCache;
        }

        public void setTarget(ImageView target) {
            this.target = target;
        }

        @Override
        public void onImageLoaded(int resource, Drawable result, String tag) {
            ImageView imageView = target;
            // A missing target or a null drawable leaves in place the placeholder that
            // getBookListView set before starting the load.
            if (imageView == null || result == null) {
                return;
            }
            // 只在封面地址与当前绑定的一致时才设置，避免复用视图显示错图
            if (!tag.equals(imageView.getTag())) {
                return;
            }
            imageView.setImageDrawable(imageCache.processDrawable(tag, result));
        }
    }

    /**
     * Binds a type 1 compact book row using the ViewHolder stored in the view's tag; the holder is
     * built only when convertView is null, so any convertView passed in must come from this same
     * layout.
     */
    private View getBookListView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_result, parent, false);
            holder = new ViewHolder();
            holder.coverView = (ImageView) convertView.findViewById(R.id.search_row_cover);
            holder.nameView = (TextView) convertView.findViewById(R.id.search_row_name);
            holder.authorView = (TextView) convertView.findViewById(R.id.search_row_author);
            holder.metaLayout = (LinearLayout) convertView.findViewById(R.id.search_row_meta);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.search_row_status);
            holder.audioIcon = (ImageView) convertView.findViewById(R.id.search_audio_icon);
            holder.actionButton = (Button) convertView.findViewById(R.id.search_row_action);
            holder.separator = convertView.findViewById(R.id.search_divider);
            holder.extraText = (TextView) convertView.findViewById(R.id.search_no_ad);
            holder.freeText = (TextView) convertView.findViewById(R.id.search_book_free);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.search_vip_free);
            holder.coverCallback = new CoverCallback(imageCache);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchResultBean.SearchResult bookBean = (SearchResultBean.SearchResult) items.get
                (position).data;

        holder.result = bookBean;
        holder.pendingCover = null;

        String coverUrl = bookBean.getCover_picture();
        // Order matters: the cover URL goes into the view tag and the callback is retargeted
        // before the load starts, so a result for an earlier URL that arrives late fails the tag
        // check in CoverCallback and is dropped, while the default drawable fills the gap.
        holder.coverView.setTag(coverUrl);
        holder.coverCallback.setTarget(holder.coverView);
        holder.coverView.setImageResource(R.drawable.gift_book_default);
        imageLoader.loadImage(null, coverUrl, 0, holder.coverCallback);

        String bookName = bookBean.getBook_name();
        // With a non-empty keyword the title goes through highlightKeyword, which also adds the
        // audio and comic icons; with an empty or null keyword the plain name is shown and those
        // icons are not added.
        if (!TextUtils.isEmpty(keyword)) {
            holder.nameView.setText(highlightKeyword(keyword, bookBean));
            holder.authorView.setText(Utils.highlightText(keyword, bookBean.getAuthor_name()));
        } else {
            holder.nameView.setText(bookName);
            holder.authorView.setText(bookBean.getAuthor_name());
        }
        // Fills the type, size and status children of metaLayout; bindBookMeta defines the child
        // order it expects.
        bindBookMeta(bookBean.getBook_type(), bookBean.getBook_status(), bookBean
                        .getBook_type_name(),
                bookBean.getBook_size(), bookBean.getBook_chaptercount(), holder.metaLayout,
                imageLoader);

        holder.separator.setVisibility(View.GONE);

        // The audio icon here follows isAudio, whereas the detailed card decides it from book type
        // 3.
        if (bookBean.isAudio()) {
            holder.audioIcon.setVisibility(View.VISIBLE);
        } else {
            holder.audioIcon.setVisibility(View.GONE);
        }

        // The bean rides on the button under R.id.tag so the shared bookClickListener can recover
        // which book was tapped without knowing the position.
        holder.actionButton.setTag(R.id.tag, bookBean);
        // Book type 3 gets the listen label; every other type gets the read label.
        holder.actionButton.setText(bookBean.getBook_type() == 3 ? R.string.search_listen : R.string.search_read);
        holder.actionButton.setOnClickListener(bookClickListener);
        int extra_type = bookBean.getExtra_type();
        int book_type = bookBean.getBook_type();
        if (extra_type == 1 && book_type == 1) {
            holder.extraText.setVisibility(View.VISIBLE);
        } else {
            holder.extraText.setVisibility(View.GONE);
        }
        if (bookBean.getIsFree()) {
            holder.freeText.setVisibility(View.VISIBLE);
            // Types other than 0 and 1 get the alternate free label. Types 0 and 1 get the
            // default free label.
            if (bookBean.getBook_type() != 1 && bookBean.getBook_type() != 0) {
                holder.freeText.setText(R.string.search_free_other);
            } else {
                holder.freeText.setText(R.string.search_free);
            }
        } else {
            holder.freeText.setVisibility(View.GONE);
        }
        // VIP free overrides the free label the same way as in the detailed card.
        if (bookBean.getIsVipFree()) {
            holder.vipIcon.setVisibility(View.VISIBLE);
            holder.freeText.setVisibility(View.GONE);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * One listener instance shared by every compact row's action button.
     */
    View.OnClickListener bookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Skips the tap whenever Utils.checkClickInterval(500) returns false.
            if (!Utils.checkClickInterval(500)) {
                return;
            }
            // Acts only on the action button, and only when a listener is registered at tap time
            // and the button carries a bean.
            if (v.getId() == R.id.search_row_action && itemClickListener != null && v.getTag(R.id.tag) !=
                    null) {
                itemClickListener.onBookClick((SearchResultBean.SearchResult) v.getTag(R.id.tag));
            }
        }
    };

    /**
     * Binds the type 0 header whose text embeds the current keyword in colour; the header
     * TextView's tag remembers the keyword last rendered, so a rebind with the same keyword
     * returns at once without rebuilding the span.
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder viewHolder = CommonViewHolder.get(context, convertView, parent, R.layout.item_search_header,
                position);
        View view = viewHolder.getConvertView();

        TextView textView = (TextView) viewHolder.getView(R.id.search_header_text);
        Object object = textView.getTag();
        // TextUtils.equals treats two nulls as equal, so a null keyword on an untagged view also
        // returns early.
        if (TextUtils.equals((String) object, keyword)) {
            return view;
        }

        String word = keyword;
        String hintString = ApplicationInit.baseContext.getString(R.string.search_result_header, word);
        SpannableString spannableString = new SpannableString(hintString);

        ForegroundColorSpan span = new ForegroundColorSpan(ApplicationInit.baseContext
                .getResources()
                .getColor(R.color.search_highlight));
        // The coloured span starts at the fixed offset 8 and runs for the keyword's length, so the
        // search_result_header string must place its argument at index 8; for the keyword "abc"
        // the span covers characters 8 to 11.
        spannableString.setSpan(span, 8, 8 + word.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setTag(keyword);
        textView.setText(spannableString);
        return view;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public SearchItem getItem(int position) {
        // Out-of-range positions return null instead of throwing; getItemViewType maps that null
        // to type 0.
        try {
            return items.get(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        SearchItem item = getItem(position);
        if (item != null) {
            return item.type;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must be at least one more than the highest type code used in getView, which is 6,
        // because ListView keeps one recycling pool per type index.
        return 7;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 0) { // header
            return getHeaderView(position, convertView, parent);
        } else if (type == 2) { // section title
            return getTitleView(position, convertView, parent);
        } else if (type == 3) { // nested list
            if (nestedAdapter == null) {
                nestedAdapter = new SearchFavoriteView((Activity) context, favorites, (List) getItem(position).data,
                        this.keyword, this);
            }
            // convertView is ignored for the nested list: buildView is called on the single nested
            // adapter each time this row is bound.
            return nestedAdapter.buildView(context, parent);
        } else if (type == 4) { // footer
            // A reused view is returned only if its id marks it as a footer; otherwise a fresh
            // footer is inflated.
            if (convertView != null && convertView.getId() == R.id.search_footer) {
                return convertView;
            }
            return inflater.inflate(R.layout.item_search_footer, parent, false);
        } else if (type == 5) { // module
            return getModuleView(position, convertView, parent);
        } else if (type == 1) { // book list row
            return getBookListView(position, convertView, parent);
        } else if (type == 6) { // book
            return getBookView(position, convertView, parent);
        }

        // Any type code outside 0 through 6 falls through to a null view.
        return null;
    }

    /**
     * Before notifying, prunes a nested section at position 1 whose data is null or an empty list,
     * plus the footer at position 2 if one follows it; with two or fewer rows nothing is pruned.
     * For example, rows [header, empty nested, footer, book] become [header, book].
     */
    @Override
    public void notifyDataSetChanged() {

        // 删除位置 1 上为空的嵌套列表区
        if (getCount() > 2) {
            SearchItem item = getItem(1);
            SearchItem nextItem = getItem(2);
            if (item.type == 3) {
                Object object = item.data;
                // The data is cast to ArrayList, so a non-null nested section must hold an
                // ArrayList.
                if (object == null || ((ArrayList) object).isEmpty()) {
                    items.remove(item);
                    if (nextItem.type == 4) {// 底部也要删
                        items.remove(nextItem);
                    }
                }
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * A null argument clears the current list in place, while a non-null list replaces the
     * reference outright. When position 1 is a nested section, its data refreshes the nested view
     * if one already exists. This method does not notify the ListView itself.
     */
    public void setItems(List<SearchItem> items) {
        if (items == null) {
            this.items.clear();
        } else {
            this.items = items;
            if (items.size() > 1 && items.get(1).type == 3) {
                updateNestedAdapter((ArrayList<SearchKeyword>) items.get(1).data);
            }
        }
    }

    public void clearItems() {
        this.items.clear();
    }

    /**
     * The next type 3 bind creates a fresh SearchFavoriteView with the current favorites, data and
     * keyword.
     */
    public void resetNestedAdapter() {
        this.nestedAdapter = null;
    }

    /**
     * Returns the book name with every literal occurrence of word coloured and fake-bolded,
     * followed by one placeholder character for each related audio or comic edition, which an icon
     * replaces on screen.
     */
    public static SpannableString highlightKeyword(String word, SearchResultBean.SearchResult
            bookBean) {
        // 高亮关键字，并在书名后追加有声和漫画图标
        String name = bookBean.getBook_name();
        // Each flag appends one "i" character; the ImageSpans set below cover exactly these
        // trailing characters, so the number appended and the span ranges must stay in step.
        if (bookBean.getHasSameAudio()) {
            name += "i";
        }
        if (bookBean.getHasSameComic()) {
            name += "i";
        }
        SpannableString builder = new SpannableString(name);
        Pattern pattern = null;
        try {
            // Pattern.quote makes regex symbols in the keyword match literally, so "c++" matches
            // itself rather than failing to compile.
            pattern = Pattern.compile(Pattern.quote(word));
            Matcher matcher;
            matcher = pattern.matcher(builder);

            // Each match gets a colour span and a 1.0 relative size span whose overrides only turn
            // on fake bold, giving bold text without changing its size.
            while (matcher.find()) {

                ForegroundColorSpan span = new ForegroundColorSpan(ApplicationInit.baseContext
                        .getResources()
                        .getColor(R.color.search_highlight));
                builder.setSpan(span, matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.0f) {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setFakeBoldText(true);
                    }

                    @Override
                    public void updateMeasureState(TextPaint ds) {
                        super.updateMeasureState(ds);
                        ds.setFakeBoldText(true);
                    }
                };
                builder.setSpan(sizeSpan, matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // 插入漫画图标和有声图书图标
            Drawable disComic = ApplicationInit.baseContext.getResources().getDrawable(R.drawable.search_icon_comic);
            Drawable isVoice = ApplicationInit.baseContext.getResources().getDrawable(R.drawable.search_icon_audio);
            // Both icons get the same bounds, a 14 dp by 14 dp area shifted 5 dp from the left
            // edge, which leaves a gap before the glyph.
            disComic.setBounds(Utils.dipToPx(5.0f), 0, Utils.dipToPx(19.0f), Utils.dipToPx(14.0f));
            isVoice.setBounds(Utils.dipToPx(5.0f), 0, Utils.dipToPx(19.0f), Utils.dipToPx(14.0f));

            ImageSpan comicSpan = new ImageSpan(disComic, ImageSpan.ALIGN_BASELINE);
            ImageSpan audioSpan = new ImageSpan(isVoice, ImageSpan.ALIGN_BASELINE);

            // With both flags the name ends in two placeholders: for the name "AB" the text is
            // "ABii", the audio icon covers index 2 and the comic icon covers index 3, matching
            // the order they were appended.
            if (bookBean.getHasSameAudio() && bookBean.getHasSameComic()) {
                // 插入有声图书图标
                builder.setSpan(audioSpan, builder.length() - 2, builder.length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 插入漫画图标
                builder.setSpan(comicSpan, builder.length() - 1, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (bookBean.getHasSameAudio()) {
                // 插入有声图书图标
                builder.setSpan(audioSpan, builder.length() - 1, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (bookBean.getHasSameComic()) {
                // 插入漫画图标
                builder.setSpan(comicSpan, builder.length() - 1, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } catch (Exception e) {
            // Any exception, including a null word reaching Pattern.quote, is logged and the text
            // built so far is returned, so highlighting or icons may be partly missing.
            Logger.error("$$$ Pattern throw Exception");
        }
        return builder;
    }

    /**
     * Fills the detailed card's size line: types 0 and 1 show the formatted size, type 2 a chapter
     * count and type 3 an episode count; a zero or negative value, or any other type, hides the
     * line. For example, type 2 with 0 chapters leaves the text empty and the view gone.
     */
    private void bindSizeText(TextView textView, SearchResultBean.SearchResult bookBean) {
        float size = bookBean.getBook_size();
        int chapterCount = bookBean.getBook_chaptercount();
        int type = bookBean.getBook_type();
        String text = "";
        switch (type) {
            case 0:
            case 1:
                if (size > 0) {

                    text = Utils.formatBookSize(size);
                }
                break;

            case 2:
                if (chapterCount > 0) {
                    text = ApplicationInit.baseContext.getString(R.string.search_chapter_count, chapterCount);
                }
                break;

            case 3:
                if (chapterCount > 0) {
                    text = ApplicationInit.baseContext.getString(R.string.search_episode_count, chapterCount);
                }
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the first three children of metaLayout to be TextViews for type name, size and
     * status, in that order; a null layout makes it a no-op. The size rule matches bindSizeText.
     */
    public static void bindBookMeta(int type, float status, String typeString, float size, int
            chapterCount, LinearLayout metaLayout, ImageLoader imageLoader) {
        if (metaLayout == null) {
            return;
        }

        TextView typeView = (TextView) metaLayout.getChildAt(0);
        if (!TextUtils.isEmpty(typeString)) {
            typeView.setText(typeString);
            typeView.setVisibility(View.VISIBLE);
        } else {
            typeView.setVisibility(View.GONE);
        }

        TextView sizeView = (TextView) metaLayout.getChildAt(1);
        String text = "";
        switch (type) {
            case 0:
            case 1:
                if (size > 0) {
                    text = Utils.formatBookSize(size);
                }
                break;

            case 2:
                if (chapterCount > 0) {
                    text = ApplicationInit.baseContext.getString(R.string.search_chapter_count, chapterCount);
                }
                break;

            case 3:
                if (chapterCount > 0) {
                    text = ApplicationInit.baseContext.getString(R.string.search_episode_count, chapterCount);
                }
                break;
        }
        if (!TextUtils.isEmpty(text)) {
            sizeView.setText(text);
            sizeView.setVisibility(View.VISIBLE);
        } else {
            sizeView.setVisibility(View.GONE);
        }

        TextView statusView = (TextView) metaLayout.getChildAt(2);
        // status is compared against 1 as a float; 1 picks the finished label, and every other
        // value, including 0, picks the ongoing label.
        statusView.setText(status == 1 ? "已完结" : "连载中");
    }

    /**
     * Binds a type 2 section title; visibility and fake bold are set on every bind, whatever state
     * a reused view held before.
     */
    public View getTitleView(int position, View convertView, ViewGroup parent) {
        View view = CommonViewHolder.get(context, convertView, parent, R.layout.item_search_section, position).getConvertView();
        view.setVisibility(View.VISIBLE);
        TextView titleView = (TextView) view.findViewById(R.id.search_section_title);
        TextPaint paint = titleView.getPaint();
        if (paint != null) {
            paint.setFakeBoldText(true);
        }
        return view;
    }

    /**
     * Does nothing until the nested view exists. Once it does, this pushes the search mode (only
     * when the context is a SearchActivity) and the keyword first, clears the old content, and
     * then loads the new keywords.
     */
    public void updateNestedAdapter(ArrayList<SearchKeyword> fragments) {
        if (nestedAdapter != null) {
            if (context instanceof SearchActivity) {
                nestedAdapter.setMode(((SearchActivity) context).getSearchMode());
            }
            nestedAdapter.setKeyword(this.keyword);
            nestedAdapter.clearView();
            nestedAdapter.setItems(fragments);
        }
    }

    /**
     * Takes effect for the nested view only when it is next created.
     */
    public void setFavorites(HashMap<String, FavoriteBook> favorites) {
        this.favorites = favorites;
    }

    /**
     * Triggers no redraw: the header rebuilds on its next bind because its cached tag no longer
     * matches, and the nested view picks up the new keyword only through updateNestedAdapter.
     */
    public void setKeyword(String mKeyword) {
        this.keyword = mKeyword;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Appends to the current backing list, which after setItems is the caller's own list.
     */
    public void addItems(List<SearchItem> items) {
        this.items.addAll(items);
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<SearchItem> getItems() {
        return items;
    }
}
