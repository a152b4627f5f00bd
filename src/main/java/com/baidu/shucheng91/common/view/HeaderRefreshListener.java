package com.baidu.shucheng91.common.view;

/**
 * Hears a RefreshGroup's pull-to-refresh. Each moment has several names among the callers; the
 * group calls every name, and a listener overrides the ones it uses.
 */
public interface HeaderRefreshListener {

    /** The user has begun to pull. */
    default void onPullStart() {
    }

    /** The pull has moved: the distance in pixels. */
    default void onPullProgress(int scrollY) {
    }

    default void onScrollChanged(int scrollY) {
    }

    default void onHeaderPull(int pullY) {
    }

    /** The pull has moved: how far towards the refresh point, 0..100. */
    default void onPull(int percent) {
    }

    /** The header's state changed: RefreshGroup.STATE_*. */
    default void onHeaderViewRefreshProgress(int viewMode) {
    }

    /** A refresh starts (the pull was let go past the refresh point, or startRefresh). */
    default void onStart() {
    }

    default void onRefresh() {
    }

    default void onHeaderRefresh() {
    }

    default void onHeaderViewRefresh() {
    }

    /** The header went back to its rest position. */
    default void onHeaderReset() {
    }
}
