package com.baidu.shucheng91.zone.ndaction;

/**
 * What a dispatched action gave: the action and its handler's code (0 done, -1 not run).
 */
public class ActionResult {

    private final NdAction action;
    private final int code;

    public ActionResult(NdAction action, int code) {
        this.action = action;
        this.code = code;
    }

    public NdAction getAction() {
        return action;
    }

    public int getCode() {
        return code;
    }
}
