// Stand-in for the Baidu speech-synthesis SDK (com.baidu.tts.client): engine modes.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, OFFLINE, MIX
}
