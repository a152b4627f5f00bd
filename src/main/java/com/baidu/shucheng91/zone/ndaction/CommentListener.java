package com.baidu.shucheng91.zone.ndaction;

/**
 * Told the pull tag and the action of a readcomment link, to load its data.
 */
public interface CommentListener {

    void onComment(int pullTag, NdAction action);
}
