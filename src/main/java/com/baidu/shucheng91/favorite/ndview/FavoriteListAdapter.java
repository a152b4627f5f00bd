/*
 * Binds the cloud favourites and keeps the edit-mode picks as book ids. getItemView reads the
 * shelf's id-to-path map and the ids being added, both from the screen, to choose each row's state
 * text. Subclasses say whether more pages exist and build the footer view that LoadMoreAdapter
 * shows. setAllSelected and toggleSelected change the picks, and each reports the picked count and
 * the pickable count to the fragment's updateSelectAll.
 */
package com.baidu.shucheng91.favorite.ndview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.FavoriteBean;
import com.baidu.shucheng.ui.bookdetail.BookReadLauncher;
import com.baidu.shucheng.ui.common.LoadMoreAdapter;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.favorite.MyFavoriteFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The rows of the cloud favourites: cover, name, author and the book's shelf state (on the shelf,
 * being added, off sale). In edit mode a row shows whether it is picked; off-sale books cannot be
 * picked. The screen decides when more pages load (canLoadMore) and gives the footer.
 */
public abstract class FavoriteListAdapter extends LoadMoreAdapter<FavoriteBean.Favorite> {

    private final MyFavoriteFragment fragment;
    private final ImageLoader imageLoader;
    /**
     * Stored as given, not copied, so the screen's later changes to it show on the next bind.
     */
    private final Map<String, String> bookPaths;
    private final List<String> pendingIds;
    private final List<String> selectedIds = new ArrayList<>();
    private boolean editMode;

    public FavoriteListAdapter(MyFavoriteFragment fragment, ImageLoader imageLoader, BookReadLauncher launcher,
                               List<FavoriteBean.Favorite> favorites, Map<String, String> bookPaths,
                               List<String> pendingIds) {
        super(fragment.getHostActivity(), favorites);
        this.fragment = fragment;
        this.imageLoader = imageLoader;
        this.bookPaths = bookPaths;
        this.pendingIds = pendingIds;
    }

    public abstract boolean canLoadMore();

    protected abstract View getLoadMoreView(ViewGroup parent);

    @Override
    public boolean hasMore() {
        return canLoadMore();
    }

    @Override
    protected View createLoadMoreView(ViewGroup parent) {
        return getLoadMoreView(parent);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_favorite, parent, false);
        }
        FavoriteBean.Favorite favorite = getItem(position);
        // Stored under R.id.tag so a click on the row can get back its favourite.
        convertView.setTag(R.id.tag, favorite);
        ((TextView) convertView.findViewById(R.id.favorite_name)).setText(favorite.getBookname());
        ((TextView) convertView.findViewById(R.id.favorite_author)).setText(favorite.getAuthorname());
        TextView state = (TextView) convertView.findViewById(R.id.favorite_state);
        // The order sets priority: an off-sale book shows offline even when it is on the shelf,
        // and a shelf book shows on shelf even when it is also pending.
        if (favorite.isOfflineShelf()) {
            state.setText(R.string.favorite_state_offline);
        } else if (bookPaths.containsKey(favorite.getBookid())) {
            state.setText(R.string.favorite_state_on_shelf);
        } else if (pendingIds.contains(favorite.getBookid())) {
            state.setText(R.string.favorite_state_adding);
        } else {
            // Cleared so a recycled row keeps no earlier state text.
            state.setText("");
        }
        View check = convertView.findViewById(R.id.favorite_check);
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        check.setSelected(selectedIds.contains(favorite.getBookid()));
        ImageView cover = (ImageView) convertView.findViewById(R.id.favorite_cover);
        cover.setImageDrawable(imageLoader.loadDrawable(position, null, favorite.getFrontcover(), R.drawable.default_cover));
        return convertView;
    }

    public void setEditMode(boolean editMode) {
        // Does not rebind; the screen must refresh the list before the check marks show or hide.
        this.editMode = editMode;
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    /** Picks every book that can be picked, or none. */
    public void setAllSelected(boolean selected) {
        selectedIds.clear();
        // With no items, nothing is picked. Off-sale books are skipped: for 5 books with 1
        // offline, this gives 4 ids and updateSelectAll(4, 4).
        if (selected && items != null) {
            for (FavoriteBean.Favorite favorite : items) {
                if (!favorite.isOfflineShelf()) {
                    selectedIds.add(favorite.getBookid());
                }
            }
        }
        updateSelectAll();
    }

    public void toggleSelected(FavoriteBean.Favorite favorite) {
        if (favorite.isOfflineShelf()) {
            return;
        }
        // remove returns false when the id was not picked, so a single call either adds the id or
        // removes it.
        if (!selectedIds.remove(favorite.getBookid())) {
            selectedIds.add(favorite.getBookid());
        }
        updateSelectAll();
    }

    private void updateSelectAll() {
        // Recounts the pickable books on every call, so the count follows the current items: 3
        // picked of 10 rows with 2 offline reports updateSelectAll(3, 8).
        int canChoose = 0;
        if (items != null) {
            for (FavoriteBean.Favorite favorite : items) {
                if (!favorite.isOfflineShelf()) {
                    canChoose++;
                }
            }
        }
        fragment.updateSelectAll(selectedIds.size(), canChoose);
    }

    public void destroy() {
        // Only the picks are cleared; the fragment, loader and lists stay referenced.
        selectedIds.clear();
    }
}
