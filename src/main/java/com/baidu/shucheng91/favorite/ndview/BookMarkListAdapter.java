package com.baidu.shucheng91.favorite.ndview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.pandareader.engine.bean.BookMarkData;
import com.baidu.shucheng.ui.common.ListDataAdapter;
import com.baidu.shucheng91.R;

import java.util.ArrayList;

/**
 * The books with bookmarks on the favourites screen: the book's name, how many marks it has and
 * the chapter of the latest. Each row carries its BookMarkData as its tag.
 */
public class BookMarkListAdapter extends ListDataAdapter<BookMarkData> {

    public BookMarkListAdapter(Context context) {
        super(context, null);
    }

    public void setData(ArrayList<BookMarkData> data) {
        this.items = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bookmark_book, parent, false);
        }
        BookMarkData book = getItem(position);
        convertView.setTag(book);
        ((TextView) convertView.findViewById(R.id.bookmark_book_name)).setText(book.getShowName());
        ((TextView) convertView.findViewById(R.id.bookmark_book_count)).setText(
                context.getString(R.string.bookmark_count, book.getCount()));
        String chapter = book.getChapterName();
        ((TextView) convertView.findViewById(R.id.bookmark_chapter)).setText(chapter == null ? "" : chapter);
        return convertView;
    }
}
