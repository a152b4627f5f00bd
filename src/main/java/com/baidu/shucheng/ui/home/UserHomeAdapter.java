package com.baidu.shucheng.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baidu.netprotocol.CommentListBean;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng.ui.home.holders.CommentEmptyHolder;
import com.baidu.shucheng.ui.home.holders.UserHomeHolder;
import com.baidu.shucheng91.R;

import java.util.List;
import java.util.Map;

/**
 * The rows of a user's home page from the presenter's data map: the profile (key 11, with the
 * shown user's id under 10) and the comments card (key 14). Nothing shows before the profile came.
 */
public class UserHomeAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {
    static final int TYPE_PROFILE = 0;
    static final int TYPE_COMMENTS = 1;

    private final Map<Integer, Object> data;

    public UserHomeAdapter(Map<Integer, Object> data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.get(11) == null ? 0 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_PROFILE : TYPE_COMMENTS;
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_PROFILE) {
            return new UserHomeHolder(inflater.inflate(R.layout.item_user_home_profile, parent, false));
        }
        return new CommentEmptyHolder(inflater.inflate(R.layout.item_user_home_card, parent, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        if (holder instanceof UserHomeHolder) {
            ((UserHomeHolder) holder).bindItem(data, position);
        } else {
            ((CommentEmptyHolder) holder).bindItem((List<CommentListBean.BookCommentListBean>) data.get(14), position);
        }
    }
}
