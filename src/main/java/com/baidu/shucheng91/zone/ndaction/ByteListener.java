package com.baidu.shucheng91.zone.ndaction;

/**
 * Told the pull tag and the action of a readbyte link, to load its data.
 */
public interface ByteListener {

    void onByte(int pullTag, NdAction action);
}
