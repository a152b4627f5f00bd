/*
 * Nests the task data in three levels: TasksBean holds the task list, each TaskListBean pairs its
 * base facts and progress with its reward levels, and each TaskLevelsBean describes one level.
 * Unset fields read as null or 0, since only a few setters are given.
 */
package com.baidu.shucheng.modularize.bean;

import java.util.List;

/**
 * The reading tasks of the welfare page.
 */
public class TasksBean {

    /**
     * Null when never filled; TaskCard checks it before building one view per entry.
     */
    private List<TaskListBean> list;

    public List<TaskListBean> getList() {
        return list;
    }

    public static class TaskListBean {

        private BaseBean base;
        private ProgressBean progress;
        /**
         * Has no setter, so a task's level list can only come from how the bean was filled; it may
         * be null.
         */
        private List<TasksBean.TaskLevelsBean> taskLevels;

        public BaseBean getBase() {
            return base;
        }

        public void setBase(BaseBean base) {
            this.base = base;
        }

        public ProgressBean getProgress() {
            return progress;
        }

        public void setProgress(ProgressBean progress) {
            this.progress = progress;
        }

        public List<TasksBean.TaskLevelsBean> getTaskLevels() {
            return taskLevels;
        }

        /**
         * Holds the task's int id and taskuniq string, the two values TaskReporter.report asks
         * for, with its title, introduce and readProtocol texts; only the title can be changed.
         */
        public static class BaseBean {

            private int taskid;
            private String taskuniq;
            private String title;
            private String introduce;
            private String readProtocol;

            public int getTaskid() {
                return taskid;
            }

            public String getTaskuniq() {
                return taskuniq;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getIntroduce() {
                return introduce;
            }

            public String getReadProtocol() {
                return readProtocol;
            }
        }

        /**
         * current and level are plain ints that default to 0; only level can be changed after
         * filling.
         */
        public static class ProgressBean {

            private int current;
            private int level;

            public int getCurrent() {
                return current;
            }

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }
        }
    }

    /**
     * Describes one level by its number, goal, goldCoin, gift and userState; level and gift have
     * setters, the rest are read-only.
     */
    public static class TaskLevelsBean {

        private int level;
        private int goal;
        private int goldCoin;
        private int gift;
        private int userState;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getGoal() {
            return goal;
        }

        public int getGoldCoin() {
            return goldCoin;
        }

        public int getGift() {
            return gift;
        }

        public void setGift(int gift) {
            this.gift = gift;
        }

        public int getUserState() {
            return userState;
        }
    }
}
