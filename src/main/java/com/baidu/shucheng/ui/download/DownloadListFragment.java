/*
 * Hosts a download list screen. When the view is created it builds the layout and the subclass's
 * adapter, then calls loadData, whose results arrive through ListLoadCallback. That callback
 * reconciles the shared checkedStates map with the loaded keys, hands the list and the map to the
 * adapter, and sets the bulk action button's label. In the map, false marks a key as busy. Each
 * time a per-key callback fires, onStateChanged enables the bulk delete and action buttons only if
 * every key is true again. The action button flips its label between start_all and pause_all,
 * running loadItemsWithDone on one label and loadItems on the other.
 */
package com.baidu.shucheng.ui.download;

import android.os.Bundle;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.shucheng.ui.download.downloading.DataChangeListener;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng91.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DownloadListFragment<T> extends BaseFragment implements View.OnClickListener, DataChangeListener {

    private ViewGroup rootView;
    private View loadingView;
    private Group emptyGroup;
    private Button deleteAllButton;
    private Button actionButton;
    private DownloadListAdapter<T> adapter;
    /**
     * A ConcurrentHashMap, so per-key callbacks can write to it while isAllChecked or
     * setAllChecked iterate it without a ConcurrentModificationException. The adapter holds the
     * same instance.
     */
    private Map<String, Boolean> checkedStates = new ConcurrentHashMap<>();

    /**
     * Subclasses assign this for their loads. onDestroy disposes it so a pending load does not
     * outlive the fragment.
     */
    protected Disposable disposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.download_list_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        if(disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = (ViewGroup) view;
        initViews();
        // ListLoadCallback later hides the loading view and calls hideWaiting.
        showWaiting(false, 0);
        loadData();
    }

    private void initViews() {
        loadingView = rootView.findViewById(R.id.list_loading);
        ProgressBar bar = (ProgressBar) rootView.findViewById(R.id.image);
        bar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.load_circle));

        TextView message = (TextView) rootView.findViewById(R.id.base_empty_message);
        message.setText(getString(R.string.loading_data, getItemLabel()));

        initList();
        initButtons();
    }

    private View createEmptyView() {
        View root = rootView.findViewById(R.id.base_empty_view);
        TextView messageView = root.findViewById(R.id.base_empty_message);
        messageView.setText(getString(R.string.download_empty, getItemLabel()));
        return root;
    }

    public abstract void loadData();

    public abstract DownloadListAdapter<T> createAdapter();
    public abstract String getItemLabel();
    private void initList() {
        ListView listView = (ListView) rootView.findViewById(R.id.download_list);
        // With the empty view attached, ListView switches to it whenever the adapter's getCount is
        // 0.
        listView.setEmptyView(createEmptyView());
        adapter = createAdapter();
        listView.setAdapter(adapter);
    }


    private void initButtons() {
        emptyGroup = (Group) rootView.findViewById(R.id.empty_group);

        actionButton = rootView.findViewById(R.id.download_button_all);
        actionButton.setOnClickListener(this);
        deleteAllButton = rootView.findViewById(R.id.download_delete_all);
        deleteAllButton.setOnClickListener(this);
    }

    private void setAllChecked(boolean checked) {
        for (Map.Entry<String, Boolean> entry : this.checkedStates.entrySet()) {
            entry.setValue(checked);
        }
    }

    private void setButtonsEnabled(boolean enabled) {
        deleteAllButton.setEnabled(enabled);
        actionButton.setEnabled(enabled);
    }

    private boolean isAllChecked() {
        for(Map.Entry<String, Boolean> entry : this.checkedStates.entrySet()) {
            if(!entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onStateChanged() {
        // While no keys are tracked there is nothing to compare, so the buttons keep their current
        // state.
        if(checkedStates == null || checkedStates.isEmpty()) {
            return;
        }
        // The check and onSelectionChanged run on the calling thread. Only the button update is
        // posted to the view's thread.
        boolean checked = isAllChecked();
        if(checked) {
            onSelectionChanged();
        }
        rootView.post(() -> {
            setButtonsEnabled(checked);
        });
    }

    /**
     * Hooks with empty default bodies. onSelectionChanged runs whenever every key is true after a
     * state change, and onAllDone runs when loadItemsWithDone reports that it is done.
     */
    protected void onSelectionChanged() {
    }

    protected void onAllDone() {
    }

    /**
     * 数据加载完毕回调。
     */
    public static class ListLoadCallback implements Consumer<List> {

        /**
         * A weak reference, so a pending load does not keep a destroyed fragment alive. Results
         * that arrive for a collected fragment are dropped.
         */
        WeakReference<DownloadListFragment> fragmentRef;

        public ListLoadCallback(DownloadListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void accept(List items) {
            DownloadListFragment fragment = this.fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.loadingView.setVisibility(View.GONE);
            fragment.hideWaiting();
            fragment.syncCheckedStates(items);
            fragment.adapter.setItems(items); // set items before states.
            fragment.adapter.setCheckedStates(fragment.checkedStates);
            // Reads the map that syncCheckedStates has just reconciled, so it must follow that
            // call.
            fragment.updateActionState(items);
            // The group is shown only when the list has items.
            fragment.emptyGroup.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
            fragment.adapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty list clears the map. An empty map gets every key set to true. Otherwise keys that
     * are no longer listed are dropped, new keys default to true, and existing keys keep their
     * value. Example: {a:false, b:true} with items [b, c] becomes {b:true, c:true}.
     */
    private void syncCheckedStates(List<T> items) {
        if(items.isEmpty()) {
            checkedStates.clear();
            return;
        }
        if (checkedStates.isEmpty()) {
            for (T item : items) {
                checkedStates.put(getKey(item), true);
            }
        } else {
            // remove some items
            Map<String, Boolean> current = new HashMap<>(checkedStates);
            for(Map.Entry<String, Boolean> entry : current.entrySet()) {
                boolean exist = false;
                for(T item : items) {
                    if(TextUtils.equals(entry.getKey(), getKey(item))) {
                        exist = true;
                        break;
                    }
                }
                if(!exist) {
                    checkedStates.remove(entry.getKey());
                }
            }
            // insert some
            for (T item : items) {
                checkedStates.put(getKey(item), checkedStates.get(getKey(item)) != null ? checkedStates.get(getKey(item)) : true);
            }
        }
    }

    public abstract void loadItems(Consumer<String> callback);
    public abstract String getKey(T item);
    public abstract boolean hasActive(T item);
    /**
     * When every key is true, the label becomes pause_all if any item hasActive, and start_all
     * otherwise. In the pause_all case the early return leaves the buttons' enabled state as it
     * was. In every other case the buttons' enabled state matches the all-true check.
     */
    private void updateActionState(List<T> items) {
        boolean checked = isAllChecked();
        if(checked) {
            boolean hasActive = false;
            for(T item : items) {
                if(hasActive(item)) {
                    hasActive = true;
                    break;
                }
            }
            if(hasActive) {
                actionButton.setText(R.string.pause_all);
                return;
            } else {
                actionButton.setText(R.string.start_all);
            }
        }
        setButtonsEnabled(checked);
    }

    @Override
    public void onClick(View view) {
        if (!Utils.isClickAllowed(800)) {
            return;
        }
        int id = view.getId();
        if (id == R.id.download_delete_all) {
            showDeleteAllDialog();
        } else if (id == R.id.download_button_all) {
            onActionButtonClick((Button) view);
        }
    }

    private void onActionButtonClick(Button view) {
        // The label picks the branch. Under start_all it flips to pause_all, locks every key and
        // runs loadItemsWithDone, which marks each reported key true.
        if (TextUtils.equals(view.getText(), getString(R.string.start_all))) {
            view.setText(R.string.pause_all);
            resetSelection();
            loadItemsWithDone(this::markChecked, done -> {
                onAllDone();
                // Posted because it touches views. It forces every key to true, including keys no
                // per-key callback reported.
                rootView.post(() -> {
                    setAllChecked(true);
                    setButtonsEnabled(true);
                });
            });
        } else {
            // Only this branch checks the network first.
            if(!NetworkUtils.isNetworkAvailable()) {
                ToastUtil.show(R.string.network_unavailable);
                return;
            }
            onActionClicked();
        }
    }

    /**
     * Called for each key a subclass operation reports. When the last locked key turns true,
     * onStateChanged re-enables the bulk buttons.
     */
    private void markChecked(String key) {
        if (checkedStates != null) {
            checkedStates.put(key, true);
        }
        onStateChanged();
    }

    public abstract void loadItemsWithDone(Consumer<String> callback, Consumer<Boolean> callbackDone);

    /**
     * Marks every key false and disables the bulk buttons. The rebind then disables each row's
     * start and delete buttons.
     */
    private void resetSelection() {
        setAllChecked(false);
        setButtonsEnabled(false);
        adapter.notifyDataSetChanged();
    }

    private void showDeleteAllDialog() {
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(getActivity());
        builder.setTitle(R.string.download_delete_dialog_title);
        builder.setMessage(getString(R.string.download_delete_all_dialog_message, getItemLabel()));
        builder.setNegativeButton(R.string.action_cancel, null);
        builder.setPositiveButton(R.string.delete, (dialog, which) -> {
            deleteAll();
        });
        builder.show();
    }

    public abstract void deleteAll();

    /**
     * Follows the same rule as ConfirmDialogHelper.confirm, with the item label in the message.
     * The positive button suppresses later prompts for the whole process.
     */
    private void onActionClicked() {
        if(ConfirmDialogHelper.shouldConfirm()) {
            AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(getActivity());
            builder.setTitle(R.string.suggestion);
            builder.setMessage(getString(R.string.download_on_wifi_confirm, getItemLabel(), getItemLabel()));
            builder.setPositiveButton(R.string.only_download_wifi, (dialog, which) -> {
                ConfirmDialogHelper.suppressConfirm();
                startAll();
            });
            builder.setNegativeButton(R.string.action_cancel, null);
            builder.show();
        } else {
            startAll();
        }
    }

    /**
     * Resets the label to start_all before locking the keys and running loadItems.
     */
    private void startAll() {
        actionButton.setText(R.string.start_all);
        resetSelection();
        loadItems(this::markChecked);
    }
}
