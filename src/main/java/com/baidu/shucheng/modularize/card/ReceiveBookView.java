/*
 * Shows a card of books the user can receive, three per row, with an optional
 * hours:minutes:seconds countdown to an end time. Data arrives either from saved state in
 * onViewCreated or through onDataChanged. Both paths store the bean and its parsed end time, then
 * call bindBook, which relies on the views looked up in onViewCreated. bindBook fills the titles
 * and starts a one-second repeating animator whose callbacks drive updateCountdown, then rebuilds
 * the rows through bindBookRows, getRowView and bindRow. Row views are inflated lazily and cached
 * in rowViews. When the countdown runs past zero the card removes its own ModuleData from the
 * container, and onDestroy cancels the animator.
 */
package com.baidu.shucheng.modularize.card;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng.modularize.bean.ReceiveBookBean;
import com.baidu.shucheng.modularize.common.BaseModule;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.modularize.common.ModuleUtils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ReceiveBookView extends BaseModule {

    private TextView mainTitleView;
    private TextView subTitleView;

    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;
    private View countdownLayout;
    private TextView countdownLabel;

    private LinearLayout bookRows;
    private View subTitleContainer;

    private ValueAnimator countdownAnimator;
    /**
     * End time in epoch milliseconds, as the code uses it: it is subtracted from
     * System.currentTimeMillis() and divided by 1000 to get seconds; 0 means no countdown and
     * turns the countdown views off in bindBook.
     */
    private long endTime;

    private ModuleData moduleData;
    ReceiveBookBean bookData = null;

    private ImageLoader imageLoader = new ImageLoader();
    NetRequest pullRequest = new NetRequest();

    /**
     * Cache of inflated row views indexed by row number; it only grows, so rows are reused across
     * rebinds after bookRows.removeAllViews() detaches them.
     */
    private List<View> rowViews = new ArrayList<>();

    public ReceiveBookView(Context context) {
        super(context);
    }

    /**
     * The hour field is padded to two digits, so more than 99 hours hides the countdown, e.g.
     * 360000 s remaining gives 100 hours and INVISIBLE; INVISIBLE rather than GONE keeps the
     * layout space reserved.
     */
    private void updateCountdownVisibility() {
        long currentTime = System.currentTimeMillis();
        long countdown = (endTime - currentTime) / 1000;
        long hours = countdown / 3600;
        if (hours > 99) {
            countdownLayout.setVisibility(View.INVISIBLE);
            countdownLabel.setVisibility(View.INVISIBLE);
        } else {
            countdownLayout.setVisibility(View.VISIBLE);
            countdownLabel.setVisibility(View.VISIBLE);
        }
    }

    private void bindBook() {
        if (bookData != null) {
            // An empty main title hides the whole card, not just the title, and skips row binding.
            if (TextUtils.isEmpty(bookData.getMain_title())) {
                mainTitleView.setVisibility(View.GONE);
                rootView.setVisibility(View.GONE);
            } else {
                mainTitleView.setVisibility(View.VISIBLE);
                mainTitleView.getPaint().setFakeBoldText(true);
                mainTitleView.setText(bookData.getMain_title());
                if (TextUtils.isEmpty(bookData.getSub_title())) {
                    subTitleContainer.setVisibility(View.GONE);
                } else {
                    subTitleContainer.setVisibility(View.VISIBLE);
                    subTitleView.getPaint().setFakeBoldText(true);
                    subTitleView.setText(bookData.getSub_title());
                    // The countdown is only reached when a subtitle is present, because it is
                    // nested in the subtitle branch.
                    if (endTime > 0) {
                        updateCountdownVisibility();
                        // 每秒更新Countdown
                        if (countdownAnimator != null) {
                            // The same animator is reused on every rebind, so old listeners are
                            // removed first to avoid stacking several updateCountdown calls per
                            // tick.
                            countdownAnimator.removeAllListeners();
                            countdownAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    // Updating on start shows the digits at once instead of after
                                    // the first one-second repeat.
                                    updateCountdown(bookData);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                    updateCountdown(bookData);
                                }
                            });

                            // Starting the animator while the RecyclerView is computing layout is
                            // deferred with post; the isRunning checks keep a rebind from
                            // restarting a running animator, and if no RecyclerView is returned
                            // the animator is not started.
                            RecyclerView recyclerView = ((ModuleUtils)getRouter().getContainer()).getRecyclerView();
                            if (recyclerView != null) {
                                if (recyclerView.isComputingLayout()) {
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!countdownAnimator.isRunning()) {
                                                countdownAnimator.start();
                                            }
                                        }
                                    });
                                } else {
                                    if (!countdownAnimator.isRunning()) {
                                        countdownAnimator.start();
                                    }
                                }
                            }
                        }
                    } else {
                        countdownLayout.setVisibility(View.GONE);
                        countdownLabel.setVisibility(View.GONE);
                    }
                }

                bindBookRows();
            }
        }
    }

    /**
     * Rows are computed by ceiling division: 7 books give remain 1 and 3 rows with sublists [0,3),
     * [3,6) and [6,7); an empty or null list leaves bookRows empty.
     */
    private void bindBookRows() {
        // 绑定数据
        List<ReceiveBookBean.DataBean> books = bookData.getData();
        bookRows.removeAllViews();
        if (books != null) {
            int remain = books.size() % 3;
            int rows = remain > 0 ? (books.size() / 3 + 1) : books.size() / 3;
            for (int i = 0; i < rows; i++) {
                View rowView = getRowView(i);
                bindRow(books.subList(i * 3, Math.min((i + 1) * 3, books.size())), rowView);
                bookRows.addView(rowView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownAnimator != null) {
            countdownAnimator.cancel();
        }
    }

    /**
     * Only one-character values are padded, e.g. "5" becomes "05" while "12" or "100" stay as they
     * are; callers clamp negatives to 0 first.
     */
    private String padTwoDigits(String value) {
        if (value.length() == 1) {
            return "0" + value;
        } else {
            return value;
        }
    }

    /**
     * Rows are requested in order from 0 by bindBookRows, so a missing row always has index equal
     * to the cache size and appending makes get(row) valid. The row's tag holds the three holders
     * in item1, item2, item3 order, which bindRow reads back.
     */
    private View getRowView(int row) {
        if (row >= rowViews.size()) {
            View rowView = LayoutInflater.from(context).inflate(R.layout.main_receive_book_row_layout, null);
            List<BookViewHolder> holders = new ArrayList<>();
            View child = rowView.findViewById(R.id.main_receive_book_item1);
            BookViewHolder holder = new BookViewHolder(child);
            child.setTag(holder);
            holders.add(holder);

            child = rowView.findViewById(R.id.main_receive_book_item2);
            holder = new BookViewHolder(child);
            child.setTag(holder);
            holders.add(holder);

            child = rowView.findViewById(R.id.main_receive_book_item3);
            holder = new BookViewHolder(child);
            child.setTag(holder);
            holders.add(holder);

            rowView.setTag(holders);
            rowViews.add(rowView);
        }
        return rowViews.get(row);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // The root is inflated once and returned on later calls, so the fields found in
        // onViewCreated keep pointing at the same views.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.main_module_receive_book_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mainTitleView = (TextView) view.findViewById(R.id.main_receive_book_main_title);
        countdownLayout = view.findViewById(R.id.main_receive_book_countdown_layout);
        hoursView = (TextView) view.findViewById(R.id.main_receive_book_countdown_hour);
        minutesView = (TextView) view.findViewById(R.id.main_receive_book_countdown_minute);
        secondsView = (TextView) view.findViewById(R.id.main_receive_book_countdown_second);
        countdownLabel = (TextView) view.findViewById(R.id.main_receive_book_time_text);
        subTitleView = (TextView) view.findViewById(R.id.main_receive_book_sub_title);
        subTitleContainer = view.findViewById(R.id.main_receive_book_top_container);
        bookRows = (LinearLayout) view.findViewById(R.id.main_receive_book_rows);

        // The animated values 0 to 1 are never read; the infinite RESTART repeat every 1000 ms
        // only serves as a per-second tick through onAnimationRepeat.
        countdownAnimator = ValueAnimator.ofInt(0, 1);
        countdownAnimator.setRepeatMode(ValueAnimator.RESTART);
        countdownAnimator.setRepeatCount(ValueAnimator.INFINITE);
        countdownAnimator.setDuration(1000);

        if (savedInstanceState != null) {
            moduleData = savedInstanceState.getParcelable(ModuleData.KEY);
            if (moduleData != null) {
                bookData = (ReceiveBookBean) moduleData.getData();
                endTime = bookData == null ? 0 : Utils.parseTime(bookData.getEnd_time());
            }
        }

        bindBook();
    }

    @Override
    public void onDataChanged(ModuleData data) {
        this.moduleData = data;
        if (data != null) {
            bookData = (ReceiveBookBean) data.getData();
            endTime = bookData == null ? 0 : Utils.parseTime(bookData.getEnd_time());
        }
        bindBook();
    }

    /**
     * Holders past the end of the list are hidden, which trims the last partial row, e.g. a 1-book
     * sublist shows item1 and hides item2 and item3. Any failure, including a tag of another type,
     * is caught and printed, leaving the row partly bound.
     */
    private void bindRow(List<ReceiveBookBean.DataBean> books, View rowView) {
        if (rowView == null) {
            return;
        }

        try {
            @SuppressWarnings("unchecked")
            List<BookViewHolder> holders = (List<BookViewHolder>) rowView.getTag();
            if (holders == null) {
                return;
            }

            // 更新holder
            for (int i = 0; i < holders.size(); i++) {
                BookViewHolder holder = holders.get(i);
                if (books.size() <= i) {
                    holder.itemView.setVisibility(View.GONE);
                } else {
                    final ReceiveBookBean.DataBean book = books.get(i);
                    holder.itemView.setVisibility(View.VISIBLE);

                    holder.authorView.setText(book.getAuthorname());
                    holder.titleView.setText(book.getBookname());
                    // Resetting to the placeholder before the asynchronous load keeps a reused row
                    // from showing the previous book's cover.
                    holder.coverView.setImageResource(R.drawable.bookshelf_cover_bg);
                    holder.coverView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ModuleRouter.open(context, book.getHref());
                        }
                    });

                    ImageLoader2.display(imageLoader, book.getFrontcover(), holder.coverView, R.drawable.bookshelf_cover_bg);
                    holder.receiveButton.setOnClickListener(new BookReceiveListener(this, book));
                    // A book received on its own wins over the whole-card flag; otherwise a card
                    // already marked received disables every remaining button with the
                    // all-received text.
                    if (book.isReceived()) {
                        // 已领取
                        holder.receiveButton.setEnabled(false);
                        holder.receiveButton.setText(R.string.main_account_already_receive);
                    } else {
                        if (bookData.isReceived()) {
                            // 全部已领取
                            holder.receiveButton.setEnabled(false);
                            holder.receiveButton.setText(R.string.main_account_all_received);
                        } else {
                            holder.receiveButton.setEnabled(true);
                            holder.receiveButton.setText(R.string.main_account_to_receive);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Extends RecyclerView.ViewHolder only to get the itemView field; each instance is stored as
     * the tag of its item view and in the row's holder list.
     */
    private class BookViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView receiveButton;
        public TextView titleView;
        public TextView authorView;

        public BookViewHolder(View itemView) {
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.main_module_book_cover);
            receiveButton = (TextView) itemView.findViewById(R.id.main_module_book_receive_btn);
            titleView = (TextView) itemView.findViewById(R.id.main_module_book_title);
            authorView = (TextView) itemView.findViewById(R.id.main_module_book_author_name);
        }
    }

    // 标记图书为已领取
    void markReceived(ReceiveBookBean.DataBean book) {
        book.setReceived(true);

        bookData.setReceived(true);

        bindBookRows();
    }

    /**
     * Integer division truncates toward zero, so the card is removed only once at least a full
     * second has passed the end: -500 ms gives 0, and -1000 ms gives -1. Example: 3725 s gives 1
     * hour, (3725 % 3600) / 60 = 2 minutes and 125 % 60 = 5 seconds, shown as 01:02:05.
     */
    private void updateCountdown(final ReceiveBookBean bean) {
        long currentTime = System.currentTimeMillis();

        long countdown;
        countdown = (endTime - currentTime) / 1000;

        if (hoursView != null) {
            long hours = countdown / 3600;
            int show = (int) hours;
            // Java's % and / keep the sign of a negative countdown, so each field is clamped to 0
            // to avoid showing negative digits.
            if (show < 0) {
                show = 0;
            }
            hoursView.setText(padTwoDigits(String.valueOf(show)));
        }

        if (minutesView != null) {
            int show = (int) ((countdown % 3600) / 60);
            if (show < 0) {
                show = 0;
            }
            minutesView.setText(padTwoDigits(String.valueOf(show)));
        }

        if (secondsView != null) {
            int show = (int) (countdown % 3600 % 60);
            if (show < 0) {
                show = 0;
            }
            secondsView.setText(padTwoDigits(String.valueOf(show)));
        }

        // The animator is cancelled before this card's data is removed and the container
        // refreshed, so later repeats cannot run the removal again.
        if (countdown < 0) {
            if (countdownAnimator != null) {
                countdownAnimator.cancel();
            }
            ModuleUtils utils = (ModuleUtils) getRouter().getContainer();
            utils.remove(moduleData);
            utils.refresh();
        }
    }
}
