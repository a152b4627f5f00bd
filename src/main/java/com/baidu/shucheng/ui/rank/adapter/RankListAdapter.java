/*
 * Binds ranked book entries into header/footer list rows. Each row shows the rank number, name,
 * description, author and a cover, using one of two cover views depending on listen mode. The
 * score and read-count views depend on showExtra. A tap opens either the listen detail screen or
 * the book detail screen, then reports the click to StatHelper with the stats page and channel set
 * through setStatsParams.
 */
package com.baidu.shucheng.ui.rank.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.netprotocol.RankDataBean;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;

import com.baidu.pandareader.engine.util.ScreenUtils;

import java.util.ArrayList;

public class RankListAdapter extends HeaderFooterAdapter<RankDataBean> {

    /**
     * Chooses the cover view used and the screen a tap opens. It is read when a row is bound or
     * tapped.
     */
    private boolean listenMode = false;
    /**
     * Set together with the data by setRankData. It decides whether the score is shown and whether
     * the read count gets a highlight.
     */
    private boolean showExtra;
    private String statsPage;
    private String statsChannel;

    public RankListAdapter(Context context) {
        super(context);
    }

    /**
     * These values are passed unchanged to StatHelper.reportClick on every row tap.
     */
    public void setStatsParams(String page, String channel) {
        this.statsPage = page;
        this.statsChannel = channel;
    }

    public void setListenMode(boolean isListen) {
        this.listenMode = isListen;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rank_list_layout, parent, false);
        return new RankViewHolder(view);
    }

    /**
     * Replaces the data with a copy of the given list, or empties it when the list is null. Then
     * it redraws all rows, so a new showExtra value applies to every row.
     */
    public void setRankData(ArrayList<RankDataBean> data, boolean showExtra) {
        this.showExtra = showExtra;
        if (this.data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data.clear();
        }
        if (data == null) {
            this.data.clear();
            notifyDataSetChanged();
        } else {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int position) {
        // position here is the index into data, with headers already excluded, so the first book
        // has position 0.
        final RankDataBean item = this.data.get(position);
        RankViewHolder rankHolder = (RankViewHolder) holder;
        rankHolder.nameView.setText(item.book_name);
        rankHolder.descView.setText(item.book_desc);
        // Widens the rank badge for three-digit ranks. Index 99 shows "100" and already gets 27dp,
        // and indexes up to 98 show at most "99" at 18dp.
        if (position > 99) {
            rankHolder.rankView.getLayoutParams().width = Utils.dp2px(context, 27.0F);
        } else {
            rankHolder.rankView.getLayoutParams().width = Utils.dp2px(context, 18.0F);
        }
        setRankNumber(rankHolder.rankView, position);
        rankHolder.authorView.setText(item.book_author);
        // Only one of the two cover views is visible, and the cover is loaded into that one.
        if (listenMode) {
            rankHolder.listenCover.setVisibility(View.VISIBLE);
            rankHolder.coverImage.setVisibility(View.GONE);
            loadCover(item.frontcover, rankHolder.listenCover);
        } else {
            rankHolder.listenCover.setVisibility(View.GONE);
            rankHolder.coverImage.setVisibility(View.VISIBLE);
            loadCover(item.frontcover, rankHolder.coverImage);
        }

        // In extra mode the score and read count show as plain text, and each is hidden when its
        // text is empty.
        if (showExtra) {
            if (!TextUtils.isEmpty(item.book_score)) {
                rankHolder.scoreView.setVisibility(View.VISIBLE);
                rankHolder.scoreView.setText(item.book_score);
            } else {
                rankHolder.scoreView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.read_number)) {
                rankHolder.readCountView.setVisibility(View.VISIBLE);
                rankHolder.readCountView.setText(item.read_number);
            } else {
                rankHolder.readCountView.setVisibility(View.GONE);
            }
        } else {
            // Otherwise the score is always hidden, and the leading numeric part of the read count
            // is colored. For "12.5k reads" findNumericLength gives 4, so characters 0 to 3 are
            // highlighted.
            rankHolder.scoreView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.read_number)) {
                rankHolder.readCountView.setVisibility(View.VISIBLE);
                int length = findNumericLength(item.read_number);
                ScreenUtils.setHighlight(rankHolder.readCountView, item.read_number, 0, length, context.getResources().getColor(R.color.hot_words_square_item_highlight));
            } else {
                rankHolder.readCountView.setVisibility(View.GONE);
            }
        }

        // The listen detail screen is opened by class name with a "bookId" extra. The click report
        // sends the zero-based data index as text.
        rankHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenMode) {
                    Intent intent = new Intent().setClassName(context, "com.baidu.shucheng.ui.listen.ListenDetailActivity");
                    intent.putExtra("bookId", item.book_id);
                    context.startActivity(intent);
                } else {
                    BaseBookDetailActivity.openBookDetail(context, item.book_id, null, item.book_type);
                }
                StatHelper.reportClick(context, statsPage, statsChannel, position + "", item.book_id);
            }
        });
    }

    private static void loadCover(String url, ImageView view) {
        ImageLoader2.load(new ImageLoader(), url, view, R.drawable.ele_book_nocover);
    }

    /**
     * The displayed rank is position + 1. The first three positions get their own backgrounds, and
     * every later position shares rank_3.
     */
    private void setRankNumber(TextView view, int position) {
        if (view == null) {
            return;
        }
        view.setText((position + 1) + "");
        switch (position) {
            case 0:
                view.setBackgroundResource(R.drawable.rank_0);
                break;
            case 1:
                view.setBackgroundResource(R.drawable.rank_1);
                break;
            case 2:
                view.setBackgroundResource(R.drawable.rank_2);
                break;

            default:
                view.setBackgroundResource(R.drawable.rank_3);
                break;
        }
    }

    // Length of the leading part made of digits and dots.
    private int findNumericLength(String number) {
        if (TextUtils.isEmpty(number)) {
            return 0;
        }
        // Stops at the first character that is neither a digit nor a dot. For example, "abc" gives
        // 0 and "2048" gives 4.
        for (int i = 0; i < number.length(); i++) {
            if (Character.isDigit(number.charAt(i)) || ".".equals(number.charAt(i) + "")) {
                continue;
            } else {
                return i;
            }
        }
        return number.length();
    }

    /**
     * Caches the row's child views once, so binding skips repeated lookups.
     */
    public class RankViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView coverImage;
        private TextView rankView;
        private TextView nameView;
        private TextView descView;
        private TextView authorView;
        private TextView scoreView;
        private TextView readCountView;
        private RoundImageView listenCover;
        private RelativeLayout itemContainer;

        public RankViewHolder(View itemView) {
            super(itemView);
            coverImage = (RoundImageView) itemView.findViewById(R.id.coverImage);
            rankView = (TextView) itemView.findViewById(R.id.rankNumber);
            nameView = (TextView) itemView.findViewById(R.id.name);
            descView = (TextView) itemView.findViewById(R.id.description);
            authorView = (TextView) itemView.findViewById(R.id.author);
            scoreView = (TextView) itemView.findViewById(R.id.score);
            readCountView = (TextView) itemView.findViewById(R.id.readCount);
            listenCover = (RoundImageView) itemView.findViewById(R.id.listenCover);
            itemContainer = (RelativeLayout) itemView.findViewById(R.id.itemContainer);
        }
    }

}
