/*
 * Lists a book's audio episodes and opens the reader at a tapped one. onViewCreated finds the
 * views and calls loadEpisodes. That fetches the chapter list on a TaskExecutor thread, starts a
 * second background pass that pre-formats update times and durations into the shared caches, and
 * then posts to the UI thread. There it either installs a new EpisodeAdapter or shows the retry
 * panel. The adapter puts a header row at position 0, whose order toggle reverses the same
 * episodes array the rows read, so episode rows are offset by one. newInstance stores the Bundle
 * keys that onCreate reads back.
 */
package com.baidu.shucheng.ui.listen;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.shucheng.net.url.LoginUrlBuilder;
import com.baidu.shucheng.task.TaskExecutor;
import com.baidu.shucheng.ui.bookdetail.BookReadLauncher;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookshelf.BookshelfUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.baidu.shucheng91.zone.novelzone.ChapterListParser;
import com.baidu.shucheng91.zone.novelzone.EpisodeItem;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 选集
 */
public class SelectEpisodeFragment extends BaseFragment {
    /**
     * Filled from the arguments in onCreate; without an arguments bundle these keep their defaults
     * (null, null, 0).
     */
    private String bookId;
    private String bookName;
    /**
     * Shown in the header text as given by the caller, not taken from the length of the loaded
     * list.
     */
    private int episodeCount;
    private RecyclerView episodeList;

    /**
     * Keyed by raw update time and by duration, so equal values are formatted once. Both caches
     * are filled in a background pass after loading, and also on demand in EpisodeViewHolder.bind,
     * so both are synchronized maps.
     */
    public Map<Long, String> updateTimeCache = Collections.synchronizedMap(new HashMap<>());
    public Map<Integer, String> durationCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * The tag is the chapter id set in EpisodeViewHolder.bind; parseInt falls back to 0 if it is
     * not a number, and the last launch argument is true when the book is not yet on the
     * bookshelf.
     */
    View.OnClickListener episodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag(R.id.tag);
            if (obj != null) {
                boolean isAddShelf = BookshelfUtil.isInBookshelf(bookId);
                BookReadLauncher.launch(getHostActivity(), bookId, bookName, true, UrlUtil.parseInt(obj.toString(), 0), !isAddShelf);
            }
        }
    };

    private View retryContainer;
    private ProgressBar retryProgress;
    private ImageView retryImage;
    private TextView errorText;
    private Button retryButton;

    /**
     * Resolved once in onCreate and appended to every row's update time, so binding never looks
     * the string up.
     */
    private String updateLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            bookId = args.getString("bookId");
            bookName = args.getString("bookName");
            episodeCount = args.getInt("episodeCount");
        }

        updateLabel = ApplicationInit.appContext.getString(R.string.update);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_episode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadEpisodes();
    }

    /**
     * Runs the network load off the UI thread; an exception is only logged and leaves the result
     * null, and both null and an empty array end in the retry panel.
     */
    private void loadEpisodes() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String url = LoginUrlBuilder.buildChapterListUrl(bookId, 1, 100000, 0);
                EpisodeItem[] result = null;
                try {
                    result = ChapterLoader.loadChapters(new ChapterListParser(), url, bookId, bookName, 1, 100000, "0", false, 0);
                } catch (Exception e) {
                    Logger.e(e);
                }
                final EpisodeItem[] episodes = result;
                // Pre-formatting runs separately from the UI post below, so the list can appear
                // before the caches are full; bind formats and stores any miss itself.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (episodes != null) {
                            for (EpisodeItem episode : episodes) {
                                long ut = episode.getUpdateTime();
                                updateTimeCache.put(ut, UrlUtil.formatTime(ut));
                                int duration = episode.getDuration();
                                durationCache.put(duration, UrlUtil.formatDuration(duration));
                            }
                        }
                    }
                });
                final EpisodeHeader header = new EpisodeHeader(ApplicationInit.appContext.getString(R.string.count_episode, episodeCount));
                // Views are touched only inside this UI-thread runnable, never on the loader
                // thread.
                runOnHostUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (episodes != null && episodes.length > 0) {
                            retryContainer.setVisibility(View.GONE);
                            // Each successful load builds a fresh adapter and header, so a retry
                            // replaces any earlier list and resets the order to the header's
                            // starting value.
                            EpisodeAdapter adapter = new EpisodeAdapter(header, episodes);
                            episodeList.setAdapter(adapter);
                        } else {
                            retryContainer.setVisibility(View.VISIBLE);
                            retryImage.setVisibility(View.VISIBLE);
                            retryProgress.setVisibility(View.GONE);
                            errorText.setText(R.string.audio_retry);
                            retryButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up the list and retry-panel views; the panel starts visible with its button hidden
     * while the first load runs.
     */
    private void initViews(View view) {
        episodeList = (RecyclerView) view.findViewById(R.id.select_episode_recycler_view);

        retryContainer = view.findViewById(R.id.retry_container);
        retryProgress = (ProgressBar) view.findViewById(R.id.retry_progress);
        retryImage = (ImageView) view.findViewById(R.id.retry_image);
        errorText = (TextView) view.findViewById(R.id.load_error_text_1);
        retryButton = (Button) view.findViewById(R.id.retry);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryContainer.setVisibility(View.VISIBLE);
                retryImage.setVisibility(View.GONE);
                retryProgress.setVisibility(View.VISIBLE);
                errorText.setText(R.string.loading_audio_catalog);
                retryButton.setVisibility(View.INVISIBLE);
                loadEpisodes();
            }
        });

        retryContainer.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Row for one episode; bind is called again whenever the row is recycled for another position.
     */
    class EpisodeViewHolder extends RecyclerView.ViewHolder {
        private TextView orderText;
        private TextView nameText;
        private TextView updateTimeText;
        private TextView durationText;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            orderText = (TextView) itemView.findViewById(R.id.episode_order);
            nameText = (TextView) itemView.findViewById(R.id.episode_name);
            updateTimeText = (TextView) itemView.findViewById(R.id.episode_update_time);
            durationText = (TextView) itemView.findViewById(R.id.episode_duration);
        }

        /**
         * Tags the row with the chapter id for episodeClickListener and shows the one-based order
         * (index 0 shows "1"). Each formatted string is read from its cache and computed and
         * stored only when missing or empty, so a value already formatted by the background pass
         * is reused.
         */
        public void bind(EpisodeItem episode) {
            if (itemView != null) {
                itemView.setTag(R.id.tag, Integer.valueOf(episode.getChapterId()));
                itemView.setOnClickListener(episodeClickListener);
            }
            if (episode != null) {
                orderText.setText(String.valueOf(episode.getIndex() + 1));
                nameText.setText(episode.getName());
                long ut = episode.getUpdateTime();
                String updateTime = updateTimeCache.get(ut);
                if (TextUtils.isEmpty(updateTime)) {
                    updateTime = UrlUtil.formatTime(ut);
                    updateTimeCache.put(ut, updateTime);
                }
                int duration = episode.getDuration();
                String strDuration = durationCache.get(duration);
                if (TextUtils.isEmpty(strDuration)) {
                    strDuration = UrlUtil.formatDuration(duration);
                    durationCache.put(duration, strDuration);
                }

                updateTimeText.setText(updateTime);
                updateTimeText.append(updateLabel);
                // A duration of zero or less hides the text with INVISIBLE, so rows stay aligned.
                durationText.setVisibility(duration > 0 ? View.VISIBLE : View.INVISIBLE);
                durationText.setText(strDuration);
            }
        }
    }

    /**
     * Header row with the episode count and the ascending/descending toggle.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView countText;
        private TextView orderText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            countText = (TextView) itemView.findViewById(R.id.episode_count);
            orderText = (TextView) itemView.findViewById(R.id.episode_order_by);
        }

        /**
         * header, adapter and episodes are the adapter's own objects, so reversing episodes here
         * changes what every row binds.
         */
        public void bind(final EpisodeHeader header, final EpisodeAdapter adapter, final EpisodeItem[] episodes) {
            if (header != null) {
                countText.setText(header.getCountText());

                final int order = header.getOrder();
                // The label uses the order captured at bind time, while the click reads getOrder()
                // live; notifyDataSetChanged rebinds this header, so the label follows the new
                // order.
                orderText.setText(order == 0 ? R.string.order_asc : R.string.order_desc);

                orderText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (header.getOrder() == 0) {
                            header.setOrder(1);
                        } else {
                            header.setOrder(0);
                        }
                        if (episodes != null && adapter != null) {
                            // Reverses in place by swapping ends inward; with 5 items it swaps 0↔4
                            // and 1↔3 and leaves 2 where it is.
                            int count = episodes.length;
                            for (int i = 0; i < count / 2; i++) {
                                EpisodeItem temp = episodes[i];
                                episodes[i] = episodes[count - 1 - i];
                                episodes[count - 1 - i] = temp;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }


    /**
     * Position 0 is the header (view type 0) and position p ≥ 1 shows episodes[p - 1] (type 1).
     */
    public class EpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private EpisodeHeader header;
        private EpisodeItem[] episodes;

        public EpisodeAdapter(EpisodeHeader header, EpisodeItem[] episodes) {
            this.header = header;
            this.episodes = episodes;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type picks the layout: 0 inflates the header layout and anything else
            // inflates an episode row.
            return viewType == 0 ? new HeaderViewHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.item_select_episode_header, parent, false)) : new EpisodeViewHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.item_select_episode, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 0:
                    ((HeaderViewHolder) holder).bind(header, this, episodes);
                    break;
                case 1:
                default:
                    ((EpisodeViewHolder) holder).bind(episodes[position - 1]);
            }
        }

        @Override
        public int getItemCount() {
            // The extra row is the header; a null array gives no rows at all, not even the header.
            return episodes == null ? 0 : episodes.length + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }
    }

    /**
     * Stores the three values under the keys onCreate reads back.
     */
    public static SelectEpisodeFragment newInstance(String bookId, String bookName, int episodeCount) {
        Bundle args = new Bundle();
        args.putString("bookId", bookId);
        args.putString("bookName", bookName);
        args.putInt("episodeCount", episodeCount);
        SelectEpisodeFragment fragment = new SelectEpisodeFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
