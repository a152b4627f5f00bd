/*
 * Maps the presenter's shared data map onto RecyclerView rows. getItemCount and getItemViewType
 * work out the row layout from which keys are present, onCreateViewHolder picks a holder for each
 * row type, and onBindViewHolder gives each holder its part of the map. The map is read live on
 * every call, so changes to it show only after the adapter is notified.
 */
package com.baidu.shucheng.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baidu.netprotocol.CommentListBean;
import com.baidu.netprotocol.RecentReadingBean;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng.ui.home.holders.BookCommentHolder;
import com.baidu.shucheng.ui.home.holders.CommentEmptyHolder;
import com.baidu.shucheng.ui.home.holders.RecentReadingHolder;
import com.baidu.shucheng.ui.home.holders.ShelfMoreHolder;
import com.baidu.shucheng.ui.home.holders.UserHomeHolder;
import com.baidu.shucheng91.R;

import java.util.List;
import java.util.Map;

/**
 * The rows of a user's home page from the presenter's data map: the profile (key 11, with the
 * shown user's id under 10), the books card (key 13 their number, key 12 the books it shows) and the
 * comments card (key 14) with a row per comment after it. Nothing shows before the profile came.
 */
public class UserHomeAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {
    static final int TYPE_PROFILE = 0;
    static final int TYPE_COMMENTS = 1;
    static final int TYPE_SHELF = 2;
    static final int TYPE_BOOKS = 3;
    static final int TYPE_COMMENT = 4;

    /**
     * The presenter's own map is kept rather than a copy, so the presenter's updates are seen here
     * directly.
     */
    private final Map<Integer, Object> data;

    public UserHomeAdapter(Map<Integer, Object> data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {
        // Without the profile under key 11 the page has no rows, even if other keys are already
        // set.
        if (data.get(11) == null) {
            return 0;
        }
        List<?> comments = (List<?>) data.get(14);
        // With key 13 set, 5 comments give 3 + 1 + 5 = 9 rows; without it they give 1 + 1 + 5 = 7
        // rows. A missing key 14 counts as no comments.
        return commentsCard() + 1 + (comments == null ? 0 : comments.size());
    }

    /**
     * The position of the comments card: 3 after the profile, shelf header and books row, or else
     * 1, right after the profile.
     */
    private int commentsCard() {
        return data.get(13) == null ? 1 : 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_PROFILE;
        }
        // Positions 1 and 2 are the shelf header and the books row only when key 13 is set.
        if (data.get(13) != null && position <= 2) {
            return position == 1 ? TYPE_SHELF : TYPE_BOOKS;
        }
        // Every position after the comments card is one comment row.
        return position == commentsCard() ? TYPE_COMMENTS : TYPE_COMMENT;
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_PROFILE) {
            return new UserHomeHolder(inflater.inflate(R.layout.item_user_home_profile, parent, false));
        }
        if (viewType == TYPE_SHELF) {
            return new ShelfMoreHolder(inflater.inflate(R.layout.item_user_home_card, parent, false));
        }
        if (viewType == TYPE_BOOKS) {
            return new RecentReadingHolder(inflater.inflate(R.layout.item_user_home_books, parent, false));
        }
        if (viewType == TYPE_COMMENT) {
            return new BookCommentHolder(inflater.inflate(R.layout.include_comment, parent, false));
        }
        // TYPE_COMMENTS falls through to here and uses the same card layout as the shelf header.
        return new CommentEmptyHolder(inflater.inflate(R.layout.item_user_home_card, parent, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        // Dispatch is by holder class, matching the choice made in onCreateViewHolder. Comment
        // rows get an index into key 14's list, equal to position minus commentsCard() minus 1;
        // with the books card, position 4 is comment 0. The other holders get the raw position.
        if (holder instanceof UserHomeHolder) {
            ((UserHomeHolder) holder).bindItem(data, position);
        } else if (holder instanceof ShelfMoreHolder) {
            ((ShelfMoreHolder) holder).bindItem((Integer) data.get(13), position);
        } else if (holder instanceof RecentReadingHolder) {
            ((RecentReadingHolder) holder).bindItem((RecentReadingBean) data.get(12), position);
        } else if (holder instanceof BookCommentHolder) {
            ((BookCommentHolder) holder).bindItem((List<CommentListBean.BookCommentListBean>) data.get(14), position - commentsCard() - 1);
        } else {
            ((CommentEmptyHolder) holder).bindItem((List<CommentListBean.BookCommentListBean>) data.get(14), position);
        }
    }
}
