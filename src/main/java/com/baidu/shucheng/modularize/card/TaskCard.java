package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.shucheng.modularize.bean.TasksBean;
import com.baidu.shucheng.modularize.common.BaseModule;
import com.baidu.shucheng91.util.StatHelper;

/**
 * A card of reading tasks: one {@link TaskLevelView} (title, progress and reward levels) per task
 * of the bean, one under the other.
 */
public class TaskCard extends BaseModule {

    private TasksBean tasks;
    private LinearLayout container;
    private String enterKey;
    private int enterScene;
    private String syncKey;
    private int syncScene;

    public TaskCard(Context context, TasksBean tasks) {
        super(context);
        this.tasks = tasks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        if (rootView == null) {
            this.container = new LinearLayout(context);
            this.container.setOrientation(LinearLayout.VERTICAL);
            rootView = this.container;
            bindTask(tasks);
        }
        return rootView;
    }

    /** Shows these tasks (the card's view must exist). */
    public void bindTask(TasksBean tasks) {
        this.tasks = tasks;
        if (container == null) {
            return;
        }
        container.removeAllViews();
        if (tasks == null || tasks.getList() == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (TasksBean.TaskListBean task : tasks.getList()) {
            TaskLevelView levelView = new TaskLevelView(context, task);
            container.addView(levelView.createView(inflater, container, false));
        }
    }

    /** The page (key) and scene the tasks are shown in; recorded once per shown card. */
    public void setEnterScene(String key, int scene) {
        if (scene != enterScene || !String.valueOf(key).equals(enterKey)) {
            enterKey = key;
            enterScene = scene;
            StatHelper.logEvent(context, "taskEnterScene", key, scene);
        }
    }

    /** The page (key) and scene whose progress the tasks show. */
    public void setSyncScene(String key, int scene) {
        syncKey = key;
        syncScene = scene;
    }

    public String getSyncKey() {
        return syncKey;
    }

    public int getSyncScene() {
        return syncScene;
    }
}
