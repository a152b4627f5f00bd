/*
 * Runs one page of cards. createView builds a vertical RecyclerView whose adapter reads the shared
 * modules list, and loadData fills that list in two steps. First a background thread reads the
 * page's cached records. Then the UI thread shows them if nothing is shown yet and sends the
 * network request; a successful answer replaces the list, notifies the adapter and the
 * LoadListener, and is written back to the cache on another background thread. Each view holder
 * owns a ModuleController kept in controllers, so resume, pause and release reach all of them;
 * release also sets the flag that makes late answers do nothing.
 */
package com.baidu.shucheng.modularize.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.common.datasource.PageDataSource;
import com.baidu.shucheng.modularize.db.PageRecord;
import com.baidu.shucheng.modularize.db.PageRecordDao;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * One module page: a list of cards. loadData shows the page's cached cards first (PageRecord rows
 * of PageCacheDB), then asks the data source's URL for the page, shows its cards and caches them.
 */
public class PageViewController extends ModuleUtils {

    /**
     * Used for building views and inflaters, and for reaching the cache through PageRecordDao.
     */
    private final Activity activity;
    private final String pageId;
    private final PageDataSource dataSource;
    /**
     * The one list the adapter reads; show replaces its contents in place, so getModules hands out
     * this same live list.
     */
    private final List<ModuleData> modules = new ArrayList<>();
    /**
     * Every controller the adapter has created; only release empties it.
     */
    private final List<ModuleController> controllers = new ArrayList<>();
    private RecyclerView recyclerView;
    private ModuleAdapter adapter;
    /**
     * The latest request, so release can cancel it.
     */
    private NetRequest request;
    /**
     * Set by release and cleared by loadData; requestPage and both network callbacks check it.
     */
    private boolean released;
    /**
     * One router built with this page, handed to every controller the adapter creates.
     */
    private final ModuleRouter router = new ModuleRouter(this);
    private LoadListener loadListener;

    /** Told when the page's cards are shown (from the cache or the server) or the server's answer failed. */
    public interface LoadListener {
        void onLoaded(List<ModuleData> modules);

        void onFailed();
    }

    public void setLoadListener(LoadListener listener) {
        this.loadListener = listener;
    }

    public PageViewController(Activity activity, String pageId, PageDataSource dataSource) {
        this.activity = activity;
        this.pageId = pageId;
        this.dataSource = dataSource;
    }

    /**
     * Each call builds a new RecyclerView and a new adapter and replaces the fields; without
     * attachToRoot or a container the caller must add the returned view itself.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // With the top padding from setScrollOffset, rows scroll into the padded area instead of
        // being cut off at it.
        recyclerView.setClipToPadding(false);
        adapter = new ModuleAdapter();
        recyclerView.setAdapter(adapter);
        if (attachToRoot && container != null) {
            container.addView(recyclerView);
        }
        return recyclerView;
    }

    /**
     * Takes the view only when it is a RecyclerView; it sets no adapter, so adapter stays whatever
     * createView last made.
     */
    public void bindView(View view, Bundle savedInstanceState) {
        if (view instanceof RecyclerView) {
            recyclerView = (RecyclerView) view;
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public List<ModuleData> getModules() {
        return modules;
    }

    /**
     * Clearing released first lets a page that was released load again.
     */
    public void loadData() {
        released = false;
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The database is read off the main thread; an empty cache comes back as null.
                final List<ModuleData> cached = readCache();
                ThreadUtils.postOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Cached cards fill only an empty page, so on a second loadData the cards
                        // already shown stay until the server answers.
                        if (modules.isEmpty() && cached != null && !cached.isEmpty()) {
                            show(cached);
                        }
                        // The request starts only after the cache step, so cached cards appear
                        // before any server answer.
                        requestPage();
                    }
                });
            }
        });
    }

    private void requestPage() {
        if (released) {
            return;
        }
        request = new NetRequest();
        request.request(dataSource.getPageUrl(pageId), String.class, new PullCallback<String>() {
            @Override
            public void onPulled(int id, String result, NetRequest.ResponseInfo info) {
                ApiResponse response = new ApiResponse(result);
                // Any code but 0 counts as failure, including the -1 that ApiResponse gives for
                // text that is no envelope; once released, even the listener is not told.
                if (released || response.getCode() != 0) {
                    if (!released && loadListener != null) {
                        loadListener.onFailed();
                    }
                    return;
                }
                List<ModuleData> parsed = parse(response.getData());
                // When parsing gives null, the shown cards and the cache stay as they were and no
                // listener method is called.
                if (parsed != null) {
                    show(parsed);
                    writeCache(parsed);
                }
            }

            @Override
            public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                if (!released && loadListener != null) {
                    loadListener.onFailed();
                }
            }
        });
    }

    /**
     * ModuleParser gets the whole page as one ModuleData with the page's id, whose CardBean body
     * is the JSON text; the server's data and the cache's rebuilt object go through this same
     * path.
     */
    private List<ModuleData> parse(String body) {
        ModuleData<CardBean> page = new ModuleData<>();
        page.setId(pageId);
        CardBean card = new CardBean();
        card.setBody(body);
        page.setData(card);
        return ModuleParser.getInstance().parse(page);
    }

    /**
     * Called from loadData's background thread; null rather than an empty list means nothing
     * cached.
     */
    private List<ModuleData> readCache() {
        List<PageRecord> records = PageRecordDao.get(activity).getRecords(pageId);
        if (records.isEmpty()) {
            return null;
        }
        // Each record's stored JSON becomes one element, so two records give {"cards":[c1,c2]} in
        // the order the DAO returns them.
        JsonArray cards = new JsonArray();
        for (PageRecord record : records) {
            cards.add(new JsonParser().parse(record.cardContent));
        }
        JsonObject body = new JsonObject();
        body.add("cards", cards);
        return parse(body.toString());
    }

    /**
     * Each module's extend object is cast to CardBean; its id, key and body become one record of
     * this page.
     */
    private void writeCache(List<ModuleData> parsed) {
        final List<PageRecord> records = new ArrayList<>();
        for (ModuleData module : parsed) {
            CardBean card = (CardBean) module.getExtendObj();
            records.add(new PageRecord(pageId, card.getCardid(), card.getCardkey(), card.getBody()));
        }
        // The records are built on the calling thread and saved in the background, replacing every
        // earlier row of this page.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                PageRecordDao.get(activity).replace(pageId, records);
            }
        });
    }

    /**
     * The list is refilled in place rather than swapped, so the adapter and holders of getModules
     * keep seeing the current cards.
     */
    private void show(List<ModuleData> list) {
        modules.clear();
        modules.addAll(list);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (loadListener != null) {
            loadListener.onLoaded(modules);
        }
    }

    @Override
    public void remove(ModuleData moduleData) {
        // List.remove uses equals; when the data is not on the page, nothing changes.
        modules.remove(moduleData);
    }

    @Override
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The list starts below the given offset (the part of the top bar shown over it). */
    public void setScrollOffset(float scrollOffset) {
        // Before createView or bindView there is no view and the call does nothing; the float is
        // cut to whole pixels, so 56.7 becomes 56.
        if (recyclerView != null) {
            recyclerView.setPadding(recyclerView.getPaddingLeft(), (int) scrollOffset,
                    recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        }
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        // A missing view or a null decoration is ignored.
        if (recyclerView != null && decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
    }

    public void removeItemDecoration(RecyclerView.ItemDecoration decoration) {
        if (recyclerView != null && decoration != null) {
            recyclerView.removeItemDecoration(decoration);
        }
    }

    public void setScrollListener(RecyclerView.OnFlingListener listener) {
        // A fling listener, replacing any set before; nothing happens before a view exists.
        if (recyclerView != null) {
            recyclerView.setOnFlingListener(listener);
        }
    }

    public void resume() {
        // Reaches every controller created so far, including those of holders now off screen.
        for (ModuleController controller : controllers) {
            controller.resume();
        }
    }

    public void pause() {
        for (ModuleController controller : controllers) {
            controller.pause();
        }
    }

    public void release() {
        // The flag is set before cancelling, so callbacks that still arrive do nothing.
        released = true;
        if (request != null) {
            request.cancel();
        }
        for (ModuleController controller : controllers) {
            controller.release();
        }
        // After clearing, resume and pause reach no controller until the adapter creates new
        // holders.
        controllers.clear();
    }

    private class ModuleAdapter extends RecyclerView.Adapter<ModuleHolder> {

        @Override
        public ModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each new holder gets a fresh controller wired to the page's router and recorded for
            // resume, pause and release.
            ModuleController controller = new ModuleController(activity);
            controller.setRouter(router);
            controllers.add(controller);
            return new ModuleHolder(controller.createView(LayoutInflater.from(activity), parent, false), controller);
        }

        @Override
        public void onBindViewHolder(ModuleHolder holder, int position) {
            // The controller from creation is reused, so a recycled holder shows another card
            // through the same controller.
            holder.controller.bindData(modules.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            // Cards whose type strings are equal share holders and controllers; a null type uses
            // 0.
            String type = modules.get(position).getType();
            return type == null ? 0 : type.hashCode();
        }

        @Override
        public int getItemCount() {
            return modules.size();
        }
    }

    /**
     * Ties a row's view to the controller that built it, so binding can hand the card to that
     * controller.
     */
    private static class ModuleHolder extends RecyclerView.ViewHolder {
        final ModuleController controller;

        ModuleHolder(View itemView, ModuleController controller) {
            super(itemView);
            this.controller = controller;
        }
    }
}
