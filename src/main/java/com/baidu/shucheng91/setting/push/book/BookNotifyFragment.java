/*
 * Builds the book update notification list by merging a server-provided list with books found on
 * the device, then renders each row with cover, author, state and a subscribe button.
 * parseResponse is the entry point: it parses the server reply and calls buildNotifyList, which
 * combines loadLocalBooks and loadSubscribedBooks. It uses removeDuplicates so that server entries
 * come first and each local book id appears only once after them. bindItemView styles each row
 * from the item's finish, subscribe and update-time flags. Its button calls toggleSubscribe, which
 * asks PushSubscriber to change the subscription and refreshes the row on success; showEmptyView
 * and addFooterView add views carrying the help link.
 */
package com.baidu.shucheng91.setting.push.book;

import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.BookNotifyBean;
import com.baidu.shucheng.modularize.common.BookOpener;
import com.baidu.shucheng.ui.bookshelf.db.BookFileRecord;
import com.baidu.shucheng.ui.bookshelf.db.BookInfoRecord;
import com.baidu.shucheng.ui.bookshelf.item.BookShelfCoverCache;
import com.baidu.shucheng.ui.category.BaseCategoryFragment;
import com.baidu.shucheng.ui.common.BaseRecyclerAdapter;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.bookread.download.BookFileValidator;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.push.PushSubscriber;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.shucheng91.common.UrlBuilder;
import lib.core.base.net.url.UrlConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookNotifyFragment extends BaseCategoryFragment<BookNotifyBean> {

    /**
     * Loader bound to the main looper; loadCover hands it to ImageLoader2 for every server cover
     * URL.
     */
    private ImageLoader imageLoader = new ImageLoader(Looper.getMainLooper());

    /**
     * Reads the reading-history cursor from CacheLoader and turns each row into a non-subscribed
     * entry that carries its last read time. A row is kept only if its book file still validates
     * and its info record exists with a state other than 1. Returns an empty list when the query
     * gives no cursor; on any exception it logs the error and returns the entries built so far.
     */
    private ArrayList<BookNotifyBean> loadLocalBooks() {
        ArrayList<BookNotifyBean> bookInfos = new ArrayList<>();
        Cursor bookList = null;
        CacheLoader cacheLoader = null;
        try {
            cacheLoader = new CacheLoader();
            cacheLoader.open();
            bookList = cacheLoader.query(false);
            if (bookList == null) {
                return bookInfos;
            }

            int count = bookList.getCount();
            bookInfos = new ArrayList<>(count);
            // Rows are walked from last to first, so the result is in reverse cursor order. Both
            // branches below step back one row; without that the loop would read the same row
            // again.
            bookList.moveToLast();
            for (int i = 0; i < count; i++) {
                BookNotifyBean bookInfo = new BookNotifyBean();
                // Column 21 is resolved as a storage path, falling back to the raw string when
                // resolving gives null; the result is the key for the file record lookup.
                String bookName = StorageUtils.resolvePath(bookList.getString(21));
                if (bookName == null) {
                    bookName = bookList.getString(21);
                }
                bookInfo.setBookName(bookName);
                BookFileRecord bookFileRecord = BookShelfDao.findFileRecord(bookName);

                if (bookFileRecord == null || !BookFileValidator.isValid(bookFileRecord.getPath())) {
                    bookList.moveToPrevious();
                    continue;
                } else {

                    BookInfoRecord record = BookShelfDao.findInfoRecord(bookFileRecord.getBookId());
                    // A missing info record or state 1 drops the book silently; the row is still
                    // advanced below.
                    if (record != null && record.getState() != 1) {
                        bookInfo = new BookNotifyBean();
                        bookInfo.setCoverPath(bookFileRecord.getPath());
                        bookInfo.setAuthorName(record.getAuthor());
                        bookInfo.setBookName(BookNames.getBookName(bookFileRecord.getPath()));
                        bookInfo.setSubscribe(false);
                        bookInfo.setBookid(bookFileRecord.getBookId());
                        bookInfo.setShowUpdateTime(false);
                        // Column 13 is parsed as the last read time; only these history entries
                        // get one.
                        bookInfo.setLastReadTime(Utils.parseTime(bookList.getString(13)));
                        bookInfos.add(bookInfo);
                    }

                    bookList.moveToPrevious();
                }
            }
            return bookInfos;
        } catch (Exception e) {
            Logger.error(e);

        } finally {
            // The cursor and the loader are closed here on every exit path, including the early
            // return above and the exception path.
            if (bookList != null && !bookList.isClosed()) {
                bookList.close();
            }

            if (cacheLoader != null && cacheLoader.isOpen()) {
                cacheLoader.close();
            }
        }
        return bookInfos;
    }

    /**
     * Creates the fragment with 0 stored under both category argument keys of the base class.
     */
    public static BookNotifyFragment newInstance() {
        BookNotifyFragment bookNotifyFragment = new BookNotifyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BaseCategoryFragment.KEY_CATEGORY_TYPE, 0);
        bundle.putInt(BaseCategoryFragment.KEY_CATEGORY_ID, 0);
        bookNotifyFragment.setArguments(bundle);
        return bookNotifyFragment;
    }

    /**
     * Merges history books with every valid bookshelf file. Shelf entries whose id already appears
     * in the history are dropped, and the rest follow the history entries. Example: history [A, B]
     * and shelf [B, C] give [A, B, C].
     */
    private List<BookNotifyBean> buildNotifyList() {
        List<BookNotifyBean> subBooks = this.loadSubscribedBooks();
        ArrayList<BookNotifyBean> localBooks = this.loadLocalBooks();
        this.removeDuplicates(localBooks, subBooks);
        localBooks.addAll(subBooks);
        return localBooks;
    }

    /**
     * Appends the help footer only when an activity is attached; its underlined link opens the
     * help page in a web view. parseResponse calls this only when the server list parses to null.
     */
    private void addFooterView() {
        if (activity == null) {
            return;
        }
        View footerView = activity.getLayoutInflater().inflate(R.layout.footer_book_notify, null);
        TextView linkView = (TextView) footerView.findViewById(R.id.tv_privacy_content);
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommWebViewActivity.openWithButtonAndUrl(BookNotifyFragment.this.activity, UrlConfig.getHelpUrl(), "", "");
            }
        });
        linkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下滑线
        linkView.getPaint().setAntiAlias(true);//抗锯齿

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(params);
        addFooter(footerView);
    }

    // 重写显示空白页面
    @Override
    protected boolean showEmptyView(){
        // Returns false without adding anything when no activity is attached. Otherwise it fills
        // the container with the empty layout, whose underlined help link opens the help page, and
        // returns true.
        if (activity == null) {
            return false;
        }
        View mView = activity.getLayoutInflater().inflate(R.layout.empty_book_notify, null);
        TextView linkView = (TextView) mView.findViewById(R.id.tv_privacy_content);
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommWebViewActivity.openWithButtonAndUrl(BookNotifyFragment.this.activity, UrlConfig.getHelpUrl(), "", "");
            }
        });
        linkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下滑线
        linkView.getPaint().setAntiAlias(true);//抗锯齿

        // Unlike the footer, the empty view fills the container in both directions.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mView.setLayoutParams(params);
        ((ViewGroup) container).addView(mView);
        return true;
    }

    /**
     * Lists every bookshelf file record whose path passes BookFileValidator and whose info record
     * exists with a state other than 1. Entries are marked unsubscribed, with no update time and
     * no last read time.
     */
    public List<BookNotifyBean> loadSubscribedBooks() {
        List<BookNotifyBean> subBooks = new ArrayList<>();
        List<BookFileRecord> bookFileRecordList = BookShelfDao.getAllFileRecords();
        for (int i = 0; i < bookFileRecordList.size(); i++) {
            BookFileRecord bookFileRecord = bookFileRecordList.get(i);
            if (!BookFileValidator.isValid(bookFileRecord.getPath())) {
                continue;
            }
            BookInfoRecord bookInfoRecord = BookShelfDao.findInfoRecord(bookFileRecord.getBookId());
            if (bookInfoRecord == null || bookInfoRecord.getState() == 1) {
                continue;
            }
            BookNotifyBean subBean = new BookNotifyBean();

            subBean.setCoverPath(bookFileRecord.getPath());
            subBean.setAuthorName(bookInfoRecord.getAuthor());
            subBean.setBookName(BookNames.getBookName(bookFileRecord.getPath()));
            subBean.setSubscribe(false);
            subBean.setBookid(bookFileRecord.getBookId());
            subBean.setShowUpdateTime(false);
            subBooks.add(subBean);
        }
        return subBooks;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String buildRequestUrl(int currentPage, int pageIndex) {
        // Both page arguments are ignored: the same list URL is returned on every call, after the
        // page size is set to Integer.MAX_VALUE.
        setPageSize(Integer.MAX_VALUE);
        return UrlBuilder.getBookNotifyListUrl();
    }

    @Override
    protected List<BookNotifyBean> parseResponse(String response) {
        Logger.debug("----" + response);
        setLoadMoreMode(3);
        List<BookNotifyBean> books = BookNotifyBean.getList(response);
        List<BookNotifyBean> localBooks = buildNotifyList();
        if (books == null) {
            addFooterView();
            if (localBooks.size() > 0){
                localBooks.get(0).setShowTitle(true);
            }
            return localBooks;
        } else {
            removeDuplicates(books, localBooks);
            if (localBooks.size() > 0){
                localBooks.get(0).setShowTitle(true);
            }
            books.addAll(localBooks);
            return books;
        }
    }

    /**
     * Removes from the second list, in place, every entry whose book id equals the id of any entry
     * in the first list, and returns that second list. TextUtils.equals treats two null ids as
     * equal, so null-id entries match each other. Example: first [A, B] and second [B, C] leave
     * the second list as [C].
     */
    private List<BookNotifyBean> removeDuplicates(List<BookNotifyBean> remoteBooks, List<BookNotifyBean> localBooks) {
        Iterator<BookNotifyBean> localIter = localBooks.iterator();
        while (localIter.hasNext()) {
            BookNotifyBean localBook = localIter.next();
            for (BookNotifyBean remoteBook : remoteBooks) {
                if (TextUtils.equals(localBook.getBookid(), remoteBook.getBookid())) {
                    localIter.remove();
                    break;
                }
            }
        }
        return localBooks;
    }

    @Override
    protected void bindItemView(BaseRecyclerAdapter.BaseViewHolder<BookNotifyBean> holder, final BookNotifyBean item, int type) {
        // A server cover URL takes priority over a local file cover; when both are empty the cover
        // view is left as it was.
        ImageView coverView = (ImageView) holder.findView(R.id.remedy_cover);
        if (!TextUtils.isEmpty(item.getCover())) {
            loadCover(item.getCover(), coverView);
        }else if(!TextUtils.isEmpty(item.getCoverPath())){
            coverView.setImageBitmap(BookShelfCoverCache.getCover(item.getCoverPath()));
        }

        TextView bookNameView = (TextView) holder.findView(R.id.book_notify_name);
        bookNameView.setText(item.getBookName());

        TextView authorView = (TextView) holder.findView(R.id.book_notify_author);
        authorView.setText(item.getAuthorName());

        holder.findView(R.id.book_notify_info);

        TextView stateView = (TextView) holder.findView(R.id.book_notify_state);
        TextView updateView = (TextView) holder.findView(R.id.book_notify_update);
        TextView subBtnView = (TextView) holder.findView(R.id.book_notify_sub);
        View lineView = holder.findView(R.id.line);

        // The update text is always set from the item's last update string, even when the row
        // hides it below.
        updateView.setText(Utils.formatTime(Utils.parseTime(item.getLastupdate())));

        TextView titleView = (TextView) holder.findView(R.id.book_notify_title);
        if(item.isShowTitle()){
            titleView.setVisibility(View.VISIBLE);
        }else {
            titleView.setVisibility(View.GONE);
        }

        if (item.isShowUpdateTime()) {
            lineView.setVisibility(View.VISIBLE);
            updateView.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.GONE);
            updateView.setVisibility(View.GONE);
        }

        // Finished books get muted colors on all texts and the divider, and the button shows the
        // delete label whatever the subscription. Ongoing books take the button style from
        // isSubscribe: the button is selected, with white text, only when the book is not yet
        // subscribed.
        if (item.isBookFinish()) {
            stateView.setText(R.string.detail_book_finished);
            bookNameView.setTextColor(getResources().getColor(R.color.book_notify_finished_text));
            authorView.setTextColor(getResources().getColor(R.color.book_notify_finished_text));
            stateView.setTextColor(getResources().getColor(R.color.book_notify_finished_text));
            updateView.setTextColor(getResources().getColor(R.color.book_notify_finished_text));
            lineView.setBackgroundColor(getResources().getColor(R.color.book_notify_finished_text));
            subBtnView.setSelected(false);
            subBtnView.setTextColor(getResources().getColor(R.color.file_browser_tip_text));
            subBtnView.setText(R.string.comment_action_delete);
        } else {
            stateView.setText(R.string.book_notify_ongoing);
            bookNameView.setTextColor(getResources().getColor(R.color.file_browser_tip_text));
            authorView.setTextColor(getResources().getColor(R.color.file_added_text));
            stateView.setTextColor(getResources().getColor(R.color.file_added_text));
            updateView.setTextColor(getResources().getColor(R.color.file_added_text));
            lineView.setBackgroundColor(getResources().getColor(R.color.file_added_text));
            if (item.isSubscribe()) {
                subBtnView.setSelected(false);
                subBtnView.setTextColor(getResources().getColor(R.color.file_browser_tip_text));
                subBtnView.setText(R.string.book_notify_subscribed);
            } else {
                subBtnView.setSelected(true);
                subBtnView.setTextColor(getResources().getColor(R.color.white));
                subBtnView.setText(R.string.book_notify_subscribe);
            }
        }

        // Listeners are set on each bind so they capture the item now bound to this recycled
        // holder. Tapping the cover opens the book by its id and name.
        subBtnView.setOnClickListener(v -> toggleSubscribe(item, subBtnView));
        coverView.setOnClickListener(v -> BookOpener.open(activity, item.getBookid(), item.getBookName(),
                "0", "0", "", false, false));
    }

    /**
     * Shows the banner placeholder while the image loads; a null view is ignored.
     */
    private void loadCover(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        ImageLoader2.display(imageLoader, url, imageView, R.drawable.banner_placeholder);
    }

    /**
     * Requests the opposite of the item's current subscription. Subscribing needs a logged-in
     * account and starts login instead, while unsubscribing skips that check. The waiting
     * indicator is shown before the request and hidden in both callbacks. On success, items that
     * show an update time go through updateItem; others have their flag set here and the list is
     * redrawn. A confirmation toast appears only when the callback reports a subscribe, and on
     * error the item is left unchanged.
     */
    private void toggleSubscribe(BookNotifyBean item, TextView subBtnView) {
        if (item == null || subBtnView == null) {
            return;
        }
        final boolean isSub = !item.isSubscribe();
        if (isSub && !AccountManager.isLoggedIn(activity)) {
            AccountManager.startLogin(activity);
            return;
        }
        showWaiting(0);
        PushSubscriber.subscribe(isSub, new PushSubscriber.PushCallback(){
            @Override
            public void onSuccess(boolean sub) {
                hideWaiting();
                if (item.isShowUpdateTime()) {
                    updateItem(item);
                }else {
                    item.setSubscribe(isSub);
                    notifyDataChanged();
                }
                if (sub) {
                    ToastUtil.show(R.string.book_notify_subscribe_done);
                }
            }

            @Override
            public void onError() {
                hideWaiting();
                ToastUtil.show(R.string.book_notify_subscribe_failed);
            }
        }, item.getBookid());

    }

    @Override
    protected int getLayoutResId(int itemType) {
        // Every item type uses the same row layout.
        return R.layout.item_book_notify;
    }

}
