/*
 * Shows a list of books as RecyclerView cards, each with a cover, a name and a badge picked by
 * book type, and opens the book detail screen when a card is tapped. onCreateViewHolder inflates a
 * card and wraps it in a BookViewHolder. onBindViewHolder passes the list entry to
 * BookViewHolder.bind. bind stores the book as the card's tag and attaches the single shared click
 * listener, which reads that tag back.
 */
package com.baidu.shucheng.ui.bookdetail.supportbook;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netprotocol.SupportBookBean;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

import java.util.List;

public class SupportBookAdapter extends RecyclerView.Adapter {

    private List<SupportBookBean.BookBean> books;
    private ImageLoader imageLoader;

    private Context context;

    /**
     * One instance serves every card. The book comes from the R.id.tag tag set in bind, so a view
     * without a BookBean tag does nothing. A click only proceeds when Utils.isIntervalPassed
     * accepts this listener's hash code with a 500 interval.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Utils.isIntervalPassed(hashCode(), 500)) {
                return;
            }
            Object tag = v.getTag(R.id.tag);
            if (tag instanceof SupportBookBean.BookBean) {
                Context context = v.getContext();
                SupportBookBean.BookBean bookBean = (SupportBookBean.BookBean) tag;
                // Passes the book's id and type, with null as the third argument.
                BaseBookDetailActivity.openBookDetail(context, bookBean.getBookid(), null,
                        bookBean.getBooktype());
            }
        }
    };


    /**
     * The list is kept by reference, not copied, and may be null.
     */
    public SupportBookAdapter(Context context, ImageLoader imageLoader, List<SupportBookBean.BookBean> books) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.books = books;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so nothing is bound.
        return null == books ? 0 : books.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookViewHolder bookViewHolder = (BookViewHolder) holder;
        // The position indexes the list directly. A null entry makes bind return early, leaving
        // the recycled card's earlier content in place.
        bookViewHolder.bind(books.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context and attachToRoot false, since RecyclerView attaches
        // the card itself.
        return new BookViewHolder(LayoutInflater.from(context).inflate(R.layout.item_support_book, parent, false));
    }

    class BookViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemLayout;
        private RoundImageView coverView;
        private TextView badgeText;
        private ImageView badgeIcon;
        private TextView nameView;

        public BookViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.pair_slot_left);
            coverView = (RoundImageView) itemView.findViewById(R.id.pair_cover_left);
            badgeText = (TextView) itemView.findViewById(R.id.search_divider);
            badgeIcon = (ImageView) itemView.findViewById(R.id.pair_title_left);
            nameView = (TextView) itemView.findViewById(R.id.pair_author_left);
        }

        public void bind(SupportBookBean.BookBean book) {
            if (null == book) {
                return;
            }
            itemView.setTag(R.id.tag, book);
            itemView.setOnClickListener(itemClickListener);
            ImageLoader2.display(imageLoader, book.getCover(), coverView, R.drawable.gift_book_default);
            // Type 3 shows only the icon badge, type 2 only the text badge, and any other type
            // hides both. Both views are set on every bind, so a recycled card never keeps a badge
            // from a previous book.
            switch (book.getBooktype()) {
                case 3:
                    badgeIcon.setVisibility(View.VISIBLE);
                    badgeText.setVisibility(View.GONE);
                    break;
                case 2:
                    badgeText.setVisibility(View.VISIBLE);
                    badgeIcon.setVisibility(View.GONE);
                    break;
                default:
                    badgeText.setVisibility(View.GONE);
                    badgeIcon.setVisibility(View.GONE);
                    break;
            }
            nameView.setText(book.getBookname());
        }
    }
}
