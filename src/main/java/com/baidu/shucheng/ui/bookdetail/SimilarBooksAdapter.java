/*
 * Binds similar books to rows inflated from item_similar_book, reusing convertView when one is
 * given. Each row shows the book name and its cover. The cover goes through the image loader
 * handed in by the page, with default_cover also passed in.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.BookDetailBaseInfoBean;
import com.baidu.shucheng.ui.common.ListDataAdapter;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;

import java.util.List;

/**
 * The detail page's similar books: cover and name per row, covers through the page's image
 * loader. reset() drops the rows made so far, so the next binding makes them anew.
 */
public class SimilarBooksAdapter extends ListDataAdapter<BookDetailBaseInfoBean.SimilarBook> {

    private final ImageLoader imageLoader;

    public SimilarBooksAdapter(Context context, List<BookDetailBaseInfoBean.SimilarBook> items, ImageLoader imageLoader) {
        super(context, items);
        this.imageLoader = imageLoader;
    }

    public void reset() {
        // Observers get onInvalidated; for example, a FullShowListView rebuilds every row when it
        // receives one.
        notifyDataSetInvalidated();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is inflated without attaching, so it gets the parent's layout params while the
        // caller still adds it.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.item_similar_book, parent, false);
        BookDetailBaseInfoBean.SimilarBook book = getItem(position);
        ImageView cover = row.findViewById(R.id.similar_book_cover);
        TextView name = row.findViewById(R.id.similar_book_name);
        // A null book clears the name, and a null cover URL is still passed on to the image
        // display call.
        name.setText(book == null ? null : book.getBook_name());
        ImageLoader2.display(imageLoader, book == null ? null : book.getCover_picture(), cover, R.drawable.default_cover);
        return row;
    }
}
