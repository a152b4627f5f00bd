package com.baidu.shucheng91.zone.ndaction;

/**
 * Told the pull tag and the action of a readajax link, to load its data.
 */
public interface AjaxListener {

    void onAjax(int pullTag, NdAction action);
}
