/*
 * Fills rows of a list view from the book list of a sign's success answer. getCount treats a null
 * list as empty, and getView reuses a recycled row when given one, then sets the name, author and
 * cover of the book at that position.
 */
package app.welfare.sign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.WelfareSignBean;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;

import java.util.List;

/**
 * The books offered after a sign: cover, name and author per row.
 */
public class BookListAdapter extends BaseAdapter {

    private final Context context;
    private final List<WelfareSignBean.SuccessBean.BookListBean> books;

    public BookListAdapter(Context context, List<WelfareSignBean.SuccessBean.BookListBean> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the view never asks for an item.
        return books == null ? 0 : books.size();
    }

    @Override
    public WelfareSignBean.SuccessBean.BookListBean getItem(int position) {
        // Expects a position below getCount; the list is read as is, without a null check.
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids match books only while the list stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so only new rows are inflated; attachToRoot false
        // leaves adding the row to the list view.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_welfare_book, parent, false);
        WelfareSignBean.SuccessBean.BookListBean book = getItem(position);
        ((TextView) view.findViewById(R.id.welfare_book_name)).setText(book.getBookname());
        ((TextView) view.findViewById(R.id.welfare_book_author)).setText(book.getAuthorname());
        // Every field is set on each call because a recycled row still shows the book it held
        // before; default_cover is the placeholder resource passed to the loader.
        ImageLoader2.display(ImageLoader.getInstance(), book.getFrontcover(), (ImageView) view.findViewById(R.id.welfare_book_cover),
                R.drawable.default_cover);
        return view;
    }
}
