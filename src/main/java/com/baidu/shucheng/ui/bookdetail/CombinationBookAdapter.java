/*
 * Shows the books of a combination list with cover, name, author and description, and tracks which
 * unbought books the user has selected. Selection is kept in selectedBooks and changes through the
 * chooser click listener, toggleSelection, selectAll and deselectBook. After a toggle or
 * selectAll, a hosting CombinationBookActivity receives a copy of the selection and the item count
 * minus hiddenCount. Edit mode hides both the bought label and the chooser. Cover loading tags
 * each ImageView with its current URL, so a recycled row with the same URL is not reloaded and
 * late loads for an older URL are dropped.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.CombinationBookBean.CombinationBook;
import com.baidu.shucheng.ui.common.ListDataAdapter;
import com.baidu.shucheng.ui.common.ViewHolder;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;

import java.util.ArrayList;
import java.util.List;

public class CombinationBookAdapter extends ListDataAdapter<CombinationBook> {

    private ImageLoader imageLoader;
    /**
     * Membership is tested with contains and remove, so the books' equals method decides what
     * counts as a duplicate.
     */
    public List<CombinationBook> selectedBooks;
    private boolean editMode = false;
    /**
     * Defaults to 0, which makes the reported total equal getCount(); for example 10 items with 2
     * hidden report 8.
     */
    private int hiddenCount;

    public CombinationBookAdapter(Context context, ImageLoader imageLoader, List<CombinationBook> appOps) {
        super(context, appOps);
        this.imageLoader = imageLoader;
        selectedBooks = new ArrayList<>();
    }

    /**
     * Removes the book without updating any view or notifying the activity, unlike
     * toggleSelection.
     */
    public void deselectBook(CombinationBook book){
        selectedBooks.remove(book);

    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Returns a copy, so callers cannot change the adapter's own selection through it.
     */
    public ArrayList<CombinationBook> getSelectedBooks() {
        return new ArrayList<>(selectedBooks);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh = ViewHolder.get(context,
                convertView, parent,
                R.layout.item_combination_book, position);

        CombinationBook item = getItem(position);

        TextView mBookName = vh.findView(R.id.bookname);
        mBookName.setText(item.getBookname());
        TextView mBookAuthorname = vh.findView(R.id.authorname);
        mBookAuthorname.setText(item.getAuthorname());

        TextView mBookDesc = vh.findView(R.id.bookdesc);
        mBookDesc.setText(item.getBookdesc());

        final ImageView cover = vh.findView(R.id.cover);

        String imageUrl = item.getFrontcover();

        // True when this recycled ImageView was last bound to the same URL; the placeholder reset
        // and reload below are then skipped.
        boolean reusing = imageUrl.equals(cover.getTag(R.id.item_bookcover_tag));

        cover.setTag(R.id.item_bookcover_tag, imageUrl);

        // One callback is created per ImageView and kept as its plain tag. It compares each loaded
        // URL with the current URL tag, so an image for a previous row's URL is discarded.
        if (cover.getTag() == null) {
            cover.setTag(new ImageLoader.ImageLoadCallback() {
                @Override
                public void onImageLoaded(int requestCode, Drawable drawable, String url) {
                    if (!TextUtils.isEmpty(url) && url.equals(cover.getTag(R.id.item_bookcover_tag))) {
                        cover.setImageDrawable(drawable);
                    }
                }
            });
        }

        if (!reusing) {
            cover.setImageResource(R.drawable.download_default_cover);
            imageLoader.loadImage(null, imageUrl, 0, (ImageLoader.ImageLoadCallback) cover.getTag());
        }

        item.getBookid();

        final TextView mAlreadyBuy =vh.findView(R.id.already_buy_tv);

        View mChoosenIV =vh.findView(R.id.cb_choose);
        mChoosenIV.setOnClickListener(itemClickListener);
        mChoosenIV.setTag(item);

        // Outside edit mode, bought books show the label and hide the chooser. The selected state
        // is restored from selectedBooks because rows are recycled.
        if (!editMode) {
            mAlreadyBuy.setVisibility(item.isBought() ? View.VISIBLE : View.INVISIBLE);
            mChoosenIV.setVisibility(item.isBought() ? View.INVISIBLE : View.VISIBLE);
            mChoosenIV.setSelected(selectedBooks.contains(item));
        } else {
            mAlreadyBuy.setVisibility(View.GONE);
            mChoosenIV.setVisibility(View.GONE);
        }

        View view = vh.getConvertView();

        view.setTag(R.id.tag_avatar, item);

        return view;
    }

    /**
     * Gets the book from the chooser's tag set in getView; an untagged view is ignored.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.preventRepeatClick(v, 450L);
            if(v.getTag() == null) {
                return;
            }
            toggleSelection(v,(CombinationBook) v.getTag());
        }
    };

    /**
     * v may be null when the selection is changed without a view, in which case only the list and
     * the activity are updated.
     */
    public void toggleSelection(View v, CombinationBook book) {
        if (selectedBooks.contains(book)) {
            selectedBooks.remove(book);
            if (v != null) {
                v.setSelected(false);
            }
            if (context instanceof CombinationBookActivity) {
                ((CombinationBookActivity) context).updateSelection(new ArrayList<>(selectedBooks), getCount() - hiddenCount);
            }
        } else {
            selectedBooks.add(book);
            if (v != null) {
                v.setSelected(true);
            }
            if (context instanceof CombinationBookActivity) {
                ((CombinationBookActivity) context).updateSelection(new ArrayList<>(selectedBooks), getCount() - hiddenCount );
            }
        }
    }


    @Override
    public CombinationBook getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Selecting adds only unbought books not already chosen and keeps earlier choices, while
     * deselecting clears everything; for example 5 books with 2 bought and 1 already selected give
     * 3. The new selection size is returned.
     */
    public int selectAll(boolean select) {
        if (select) {
            int size = getCount();
            for (int i = 0; i < size; i++) {
                CombinationBook book = getItem(i);
                if (!book.isBought() && !selectedBooks.contains(book)) {
                    selectedBooks.add(book);
                }
            }
        } else {
            selectedBooks.clear();
        }
        int selectedCount = selectedBooks.size();
        if (context instanceof CombinationBookActivity) {
            ((CombinationBookActivity) context).updateSelection(new ArrayList<>(selectedBooks), getCount() - hiddenCount);
        }
        return selectedCount;
    }

    /**
     * Subtracted from the total passed to the activity on select, deselect and selectAll.
     */
    public void setHiddenCount(int hiddenCount)
    {
        this.hiddenCount = hiddenCount;
    }

    public void release() {

    }
}
