package com.baidu.shucheng91.zone.ndaction;

/**
 * Told the result once the dispatcher has run an action.
 */
public interface ActionResultListener {

    void onActionResult(ActionResult result);
}
