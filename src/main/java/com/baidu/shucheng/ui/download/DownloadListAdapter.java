/*
 * Binds download groups of any item type to list rows and leaves the item details to subclasses
 * through abstract hooks: title, status text, key, image, and the start, stop and delete actions.
 * The owning fragment supplies a shared key-to-Boolean map through setCheckedStates, and each
 * row's start and delete buttons are enabled from it. A tap locks the row by writing false for its
 * key. The subclass's completion callback then writes true or removes the key, and calls
 * DataChangeListener.onStateChanged so the host can refresh its buttons. setCheckedStates must run
 * before any row binds, because bindHolder reads the map without a null check.
 */
package com.baidu.shucheng.ui.download;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng.ui.download.downloading.DataChangeListener;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.util.Utils;

import com.baidu.shucheng91.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下载管理列表。
 */
public abstract class DownloadListAdapter<T> extends BaseAdapter {

    protected Context context;
    /**
     * Shared by reference with the owning fragment. True means the row's buttons accept taps;
     * false means an action for that key is still in flight.
     */
    protected Map<String, Boolean> checkedStates;
    /**
     * Starts empty, so getCount is 0 until setItems supplies data. setItems stores the caller's
     * list itself.
     */
    private List<T> items;
    protected DataChangeListener callback;

    public DownloadListAdapter(Context ctx, DataChangeListener callback) {
        context = ctx;
        items = new ArrayList<>();
        this.callback = callback;
    }

    void setItems(List<T> items) {
        this.items = items;
    }

    void setCheckedStates(Map<String, Boolean> states) {
        checkedStates = states;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow items if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are inflated once and then reused. The holder cached in the tag avoids repeating
        // findViewById on recycled views.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_item_download, parent, false);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindHolder(position, holder);
        return convertView;
    }

    private ViewHolder createHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.root = (ConstraintLayout) view.findViewById(R.id.root);
        holder.cover = (ImageView) view.findViewById(R.id.icon);
        holder.titleView = (TextView) view.findViewById(R.id.title);
        holder.subtitleView = (TextView) view.findViewById(R.id.subtitle);
        holder.flagIcon = (ImageView) view.findViewById(R.id.flag);
        holder.statusView = (TextView) view.findViewById(R.id.status);
        holder.actionView = (TextView) view.findViewById(R.id.action);
        holder.sizeView = (TextView) view.findViewById(R.id.size);
        holder.startButton = (ImageView) view.findViewById(R.id.start);
        holder.deleteButton = (ImageView) view.findViewById(R.id.delete);
        return holder;
    }

    private void bindHolder(int position, ViewHolder holder) {
        final T item = items.get(position);
        setStatusIcon(getImageUrl(item), holder.cover, getType(item));
        holder.titleView.setText(getTitle(item));
        // An empty or null secondary text falls back to the "selected all" string.
        if (TextUtils.isEmpty(getSecondaryText(item))) {
            holder.subtitleView.setText(R.string.download_selected_all);
        } else {
            holder.subtitleView.setText(getSecondaryText(item));
        }
        holder.statusView.setText(getStatusText(item));

        // Selected marks the button as a stop control. It is selected when the status text counts
        // as running or waiting, and the click handler branches on this state.
        holder.startButton.setSelected(isRunning(getStatusText(item)) || isWaiting(getStatusText(item)));
        Boolean checked = checkedStates.get(getKey(item));
        // A key missing from the map leaves the button disabled, the same as a false entry.
        holder.startButton.setEnabled(checked != null ? checked : false);
        holder.startButton.setOnClickListener(v -> {
            // Taps that fall inside the 800 ms window given to isClickAllowed are dropped, which
            // prevents double starts.
            if (!Utils.isClickAllowed(800)) {
                return;
            }
            if (v.isSelected()) {
                // 停止任务
                startKey(getKey(item), key -> {
                    checkedStates.put(key, true);
                    callback.onStateChanged();
                });
                // Locks the row straight away. The asynchronous callback of startKey re-enables it
                // later by writing true and notifying the listener.
                lockItem(holder.deleteButton, v, getKey(item));
            } else {
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.show(R.string.network_unavailable);
                } else {
                    // 开始任务
                    String message = ApplicationInit.baseContext.getString(R.string.download_on_wifi_confirm, getGroupName(), getGroupName());
                    // ConfirmDialogHelper may skip the dialog, and then resumeItem runs
                    // immediately.
                    ConfirmDialogHelper.confirm(context, message, (dialog, which) -> {
                        resumeItem(holder.deleteButton, v, item);
                    });
                }
            }
        });
        // Subclasses fill sizeView, actionView and other extra fields here. This runs after the
        // start button is wired and before the delete button and the status styling.
        bindExtraViews(holder, item);

        holder.deleteButton.setEnabled(checked != null ? checked : false);
        holder.deleteButton.setOnClickListener(v -> {
            if (!Utils.isClickAllowed(800)) {
                return;
            }
            AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(context);
            builder.setTitle(R.string.download_delete_dialog_title);
            builder.setMessage(ApplicationInit.baseContext.getString(R.string.download_delete_dialog_message, getGroupName()));
            builder.setNegativeButton(R.string.action_cancel, null);
            builder.setPositiveButton(R.string.delete, (dialog, which) -> {
                delete(getKey(item), holder.startButton, v);
            });
            builder.show();
        });

        // Finished rows show the flag, and their status and action views are deselected and
        // disabled. Running rows select the status view. All other rows leave the status view
        // enabled but unselected.
        if (isFinished(getStatusText(item))) {
            holder.flagIcon.setVisibility(View.VISIBLE);
            holder.statusView.setSelected(false);
            holder.statusView.setEnabled(false);
            holder.actionView.setSelected(false);
            holder.actionView.setEnabled(false);
        } else if (isRunning(getStatusText(item))) {
            holder.flagIcon.setVisibility(View.GONE);
            holder.statusView.setSelected(true);
            holder.statusView.setEnabled(true);
            holder.actionView.setEnabled(true);
        } else {
            holder.flagIcon.setVisibility(View.GONE);
            holder.statusView.setSelected(false);
            holder.statusView.setEnabled(true);
            holder.actionView.setEnabled(true);
        }
    }

    public abstract void startKey(String key, Consumer<String> callback);

    public abstract boolean isFinished(String statusText);

    public abstract boolean isRunning(String statusText);

    public abstract boolean isWaiting(String statusText);

    public abstract String getGroupName();

    public abstract String getType(T item);

    public abstract void setStatusIcon(String image, ImageView view, String type);

    public abstract String getStatusText(T item);

    public abstract String getSecondaryText(T item);

    public abstract String getKey(T item);

    public abstract String getImageUrl(T item);

    public abstract String getTitle(T item);

    public abstract void bindExtraViews(ViewHolder holder, T item);

    /**
     * The callback receives the started item's key, and resumeItem writes true for it.
     */
    public abstract void startItem(T item, Consumer<String> callback);

    /**
     * The callback's argument is the key that gets removed from the map.
     */
    public abstract void delete(String key, Consumer<String> callback);

    /**
     * Disables clicks on both buttons and marks the key false before the asynchronous delete.
     * Further taps stay off the row until the callback removes the key and triggers a refresh.
     */
    private void delete(String key, View left, View right) {
        left.setClickable(false);
        right.setClickable(false);
        checkedStates.put(key, false);
        delete(key, new Consumer<String>() {
            @Override
            public void accept(String url) {
                checkedStates.remove(url);
                callback.onStateChanged();
            }
        });
    }

    private void resumeItem(ImageView left, View right, T item) {
        startItem(item, new Consumer<String>() {
            @Override
            public void accept(String url) {
                checkedStates.put(url, true);
                callback.onStateChanged();
            }
        });
        lockItem(left, right, getKey(item));
    }


    /**
     * The views are made non-clickable as well as marked in the map. The next bindHolder makes
     * them clickable again, because setOnClickListener makes a view clickable.
     */
    private void lockItem(ImageView left, View right, String key) {
        left.setClickable(false);
        right.setClickable(false);
        checkedStates.put(key, false);
    }

    /**
     * Inner class with public fields, so subclasses can reach every view in bindExtraViews.
     */
    public class ViewHolder {
        public ConstraintLayout root;
        public ImageView cover;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView flagIcon;
        public TextView statusView;
        public TextView actionView;
        public TextView sizeView;
        public ImageView startButton;
        public ImageView deleteButton;

        protected ViewHolder() {
        }
    }
}
