package com.baidu.shucheng91.favorite.ndview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.pandareader.engine.bean.BookMarkData;
import com.baidu.shucheng91.R;

import java.util.ArrayList;

/**
 * The books with bookmarks on the favourites screen: the book's name, how many marks it has and
 * the chapter of the latest. Each row carries its BookMarkData as its tag.
 */
public class BookMarkListAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<BookMarkData> data;

    public BookMarkListAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<BookMarkData> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public BookMarkData getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bookmark_book, parent, false);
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
