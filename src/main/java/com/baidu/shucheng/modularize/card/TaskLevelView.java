/*
 * Binds one task card with a title, intro, a progress line with a highlighted count, and up to
 * five level tiles, from the TaskListBean given to the constructor. refresh reads the task's base
 * data, sets isReadTimeTask from the unique key, then calls bindProgress and bindLevels; it runs
 * from onCreateView, onViewCreated and onDataChanged. onDataChanged ignores its argument and
 * rebinds the same bean. Each tile is inflated into levelContainer, sized after layout by a posted
 * runnable, and filled by bindLevel. bindLevel sets the reward text, applies the per-level user
 * state 1 to 4 and installs a click handler that reports the task only for state 3 at the current
 * progress level.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng.modularize.bean.TasksBean;
import com.baidu.shucheng.modularize.common.BaseModule;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.Utils;

import com.baidu.pandareader.engine.util.ScreenUtils;
import com.baidu.shucheng91.R;

import java.util.List;

public class TaskLevelView extends BaseModule {

    private LinearLayout levelContainer;
    private TextView titleView;
    private TextView progressView;
    private TextView introView;

    private TasksBean.TaskListBean taskData;

    private String taskUniq;
    private int taskId;
    /**
     * Chooses between the reading-time and the other drawables, colors and progress prefix in
     * bindProgress and bindLevel.
     */
    private boolean isReadTimeTask;

    public TaskLevelView(Context context, TasksBean.TaskListBean bean) {
        super(context);
        taskData = bean;
    }

    public void refresh() {
        if (taskData == null) {
            return;
        }
        TasksBean.TaskListBean.BaseBean base = taskData.getBase();
        if (base == null) {
            return;
        }
        taskId = base.getTaskid();
        taskUniq = base.getTaskuniq();
        // Only the reading-time key or an empty key continue; any other key, including null,
        // returns before any view is bound.
        if (TextUtils.equals(taskUniq, "read_book_time")) {
            isReadTimeTask = true;
        } else {
            if (!TextUtils.equals(taskUniq, "")) {
                return;
            }
            isReadTimeTask = false;
        }
        titleView.setText(base.getTitle());
        introView.setText(base.getIntroduce());
        bindProgress();
        bindLevels();
    }

    /**
     * The count is highlighted by character offsets right after the prefix: a 4-character prefix
     * and current 30 highlight [4, 6) of the joined string.
     */
    private void bindProgress() {
        TasksBean.TaskListBean.ProgressBean progressBean = taskData.getProgress();
        if (progressBean != null) {
            progressView.setVisibility(View.VISIBLE);

            String count = "" + progressBean.getCurrent();
            String prefix = isReadTimeTask ? context.getString(R.string.main_account_tasks_read_reward_prefix)
                    : context.getString(R.string.main_account_get_shucoin);
            String str = prefix + count + context.getString(R.string.read_book_minute);
            ScreenUtils.setHighlight(progressView, str, prefix.length(), prefix.length() + count.length(),
                    context.getResources().getColor(R.color.main_account_read_reward_detail_count));
            progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TasksBean.TaskListBean.BaseBean base = taskData.getBase();
                    if (base != null) {
                        ModuleRouter.open(context, base.getReadProtocol());
                    }
                }
            });
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflating with levelContainer as root attaches the tile and returns the container, so the
     * tile is fetched by getChildAt(i); this needs removeAllViews first so child indexes match i.
     * At most five levels are shown.
     */
    private void bindLevels() {
        final List<TasksBean.TaskLevelsBean> levels = taskData.getTaskLevels();
        levelContainer.removeAllViews();
        if (levels == null || levels.size() == 0) {
            return;
        }

        final int space = Utils.dp(15);
        int levelCount = Math.min(levels.size(), 5);
        for (int i = 0; i < levelCount; i++) {
            final TasksBean.TaskLevelsBean iBean = levels.get(i);
            LayoutInflater.from(context).inflate(R.layout.main_task_item_level, levelContainer);
            final View item = levelContainer.getChildAt(i);
            final int finalI = i;

            // 设置每个item的宽高，左右间距
            item.post(() -> {
                // The width always assumes five tiles and six gaps: a left margin on the first
                // tile plus a right margin on each. With a 1080 px container and a 45 px space
                // that gives (1080 - 270) / 5 = 162 px wide and 162 * 59 / 57 = 167 px high. It is
                // posted so the container width has been measured.
                float width = ((float)levelContainer.getWidth() - 6 * space) / 5f;
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
                if (finalI == 0) {
                    lp.leftMargin = space;
                }
                lp.rightMargin = space;
                lp.width = (int) width;
                lp.height = (int) ((width * 59 / 57));
                item.setLayoutParams(lp);
            });
            bindLevel(item, iBean);
        }
    }

    /**
     * The state and level are captured at bind time, so a tile keeps its behavior until the next
     * refresh; states 1 and 2 only show a toast, and any other state does nothing on click.
     */
    private void bindLevelClick(LevelHolder holder, final TasksBean.TaskLevelsBean levelBean) {
        final int state = levelBean.getUserState();
        final int levelIndex = levelBean.getLevel();
        holder.levelRoot.setOnClickListener(v -> {
            if (state == 1 || state == 2) {
                // 尚未 或者 达到 就弹 toast
                ToastUtil.showToast(R.string.main_account_read_reward_unfinished);
            } else if (state == 3) {
                TasksBean.TaskListBean.ProgressBean progressBean = taskData.getProgress();
                if (progressBean == null) {
                    return;
                }
                // Only the tile matching the progress level reports the task; another state-3 tile
                // shows a tips toast instead.
                if (levelIndex == progressBean.getLevel()) {
                    TaskReporter.report(context, taskId, taskUniq);
                } else {
                    ToastUtil.showToast(R.string.main_account_task_click_tips);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // The view lookups and refresh run on every call, even when rootView is reused, so the
        // fields always match the current root.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.main_module_task_level_layout, container, false);
        }
        levelContainer = rootView.findViewById(R.id.main_task_levels);
        titleView = rootView.findViewById(R.id.main_task_level_title);
        progressView = rootView.findViewById(R.id.main_task_level_read_progress);

        introView = rootView.findViewById(R.id.main_task_level_intro);
        refresh();

        return rootView;
    }

    /**
     * statusText is left out here, so its selected state is never changed by this method.
     */
    private void setLevelSelected(LevelHolder holder, boolean select) {
        holder.levelRoot.setSelected(select);
        holder.levelBg.setSelected(select);
        holder.coinText.setSelected(select);
        holder.giftText.setSelected(select);
        holder.goalText.setSelected(select);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refresh();
    }

    @Override
    public void onDataChanged(ModuleData data) {
        refresh();
    }

    /**
     * A new LevelHolder is built on each bind, since tiles are freshly inflated by bindLevels.
     * Icons and padding are reset to defaults first because bindGift may strip them in state 4.
     */
    private void bindLevel(View view, final TasksBean.TaskLevelsBean bean) {
        if (bean == null) {
            return;
        }
        LevelHolder holder = new LevelHolder(view);
        holder.levelBg.setBackgroundResource(isReadTimeTask ? R.drawable.main_task_read_level_bg : R.drawable.main_task_sign_level_bg);
        holder.goalText.setBackgroundResource(isReadTimeTask ? R.drawable.main_item_level_package_bg : R.drawable.main_item_level_coin_bg);
        holder.coinText.setTextColor(context.getResources().getColorStateList(R.color.main_account_task_goal_coin_text_selector));
        holder.giftText.setTextColor(context.getResources().getColorStateList(R.color.main_account_task_goal_coin_text_selector));
        holder.statusText.setTextColor(context.getResources().getColorStateList(isReadTimeTask ? R.color.main_account_common_read_status_text_selector
                : R.color.main_account_common_sign_status_text_selector));

        // 设置无”书券“ 默认UI
        final int width = Utils.dp(3);
        holder.giftText.setCompoundDrawablePadding(width);
        holder.giftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.main_px_benefit_coin, 0, 0, 0);
        holder.coinText.setCompoundDrawablePadding(width);
        holder.coinText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.main_svip_gold_coin_icon, 0, 0, 0);

        // 设置赠 书券/阅豆 title
        if (bean.getGift() > 0) {
            holder.giftText.setText("+" + bean.getGift());
            holder.giftText.setVisibility(View.VISIBLE);
            holder.coinText.setVisibility(View.GONE);
        } else {
            holder.giftText.setVisibility(View.GONE);
            if (bean.getGoldCoin() > 0) {
                holder.coinText.setText("+" + bean.getGoldCoin());
                holder.coinText.setVisibility(View.VISIBLE);
            } else {
                holder.coinText.setVisibility(View.GONE);
            }
        }

        holder.goalText.setText(bean.getGoal() + context.getString(R.string.read_book_minute));

        applyState(holder, bean, bean.getUserState());
        bindLevelClick(holder, bean);
    }

    /**
     * State 1 or 2 gives an enabled, unselected tile; state 3 a selected one; state 4 a disabled
     * one whose reward icon is removed. Any other value leaves the tile as inflated.
     */
    private void applyState(LevelHolder holder, TasksBean.TaskLevelsBean bean, int state) {
        switch (state) {
            case 1:
            case 2:
                setLevelEnabled(holder, true);
                setLevelSelected(holder, false);
                holder.statusText.setText(R.string.main_account_tasks_status_to_reward);
                break;
            case 3:
                setLevelEnabled(holder, true);
                setLevelSelected(holder, true);
                holder.statusText.setText(R.string.main_account_tasks_status_reward_doing);
                break;
            case 4:
                // 已领取
                setLevelSelected(holder, false);
                setLevelEnabled(holder, false);
                bindGift(holder, bean);
                break;
            default:
                break;
        }
    }

    /**
     * Strips the icon from whichever reward bindLevel showed, using the same gift-first rule, and
     * marks the status as already rewarded.
     */
    private void bindGift(LevelHolder holder, TasksBean.TaskLevelsBean bean) {
        if (bean.getGift() > 0) {
            holder.giftText.setCompoundDrawablePadding(0);
            holder.giftText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.giftText.setText("+" + bean.getGift() + "");
        } else {
            holder.coinText.setCompoundDrawablePadding(0);
            holder.coinText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.coinText.setText("+" + bean.getGoldCoin() + "");
        }
        holder.statusText.setText(R.string.main_account_tasks_status_already_reward);
    }

    private void setLevelEnabled(LevelHolder holder, boolean enable) {
        holder.levelRoot.setEnabled(enable);
        holder.levelBg.setEnabled(enable);
        holder.statusText.setEnabled(enable);
        holder.coinText.setEnabled(enable);
        holder.giftText.setEnabled(enable);
        holder.goalText.setEnabled(enable);
    }

    /**
     * Lookups for one level tile; a missing id leaves its field null.
     */
    static class LevelHolder {
        public View levelRoot;            // 包含所有子View的容器
        public View levelBg;              // 等级框和一些icon，这个是背景的容器
        public TextView statusText;       // 等级框中，中间的状态文字
        public TextView coinText;         // 目标达成赏赠的阅豆
        public TextView giftText;         // 目标达成赏赠的书券
        public TextView goalText;         // 阅读n分钟（横幅）或者 签到n天（微章）

        public LevelHolder(View itemView) {
            levelRoot = itemView.findViewById(R.id.main_level_root);
            levelBg = itemView.findViewById(R.id.main_level_bg);
            statusText = itemView.findViewById(R.id.main_level_status);
            coinText = itemView.findViewById(R.id.main_read_time_goal_coin);
            giftText = itemView.findViewById(R.id.main_read_time_goal_gift);
            goalText = itemView.findViewById(R.id.main_read_reward_goal);
        }
    }
}
