package com.baidu.netprotocol;

import java.io.Serializable;

/**
 * The server's answer to an action request (a user-do, a gift, a share): its result state, a
 * message for the user, and the new counts after the action.
 */
public class NdActionData implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 10000 when the action was done. */
    public int resultState;

    public String message;

    /** The action's count after this one, e.g. the shares of today. */
    public long actionNewCount;

    /** Whether the action is now on for the book (a vote, a subscription ...). */
    public boolean isActionNewStatus;
}
