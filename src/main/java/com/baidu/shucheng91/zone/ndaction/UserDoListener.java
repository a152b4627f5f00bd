package com.baidu.shucheng91.zone.ndaction;

import com.baidu.netprotocol.NdActionData;
import com.baidu.netprotocol.NdDataConst;

/**
 * Told the book service's answer to a readuserdo action (auto-pay, ...).
 */
public interface UserDoListener {

    void onUserDo(NdDataConst.FrameUserDoType type, NdActionData data);
}
