package com.baidu.shucheng.ad.videoad;

/** A reward video's player: who hears how the video ended. */
public class VideoAdPlayer {

    public interface Callback {
        /** The video was watched to its end. */
        void onComplete();

        /** No video could be loaded or played. */
        void onFail();

        /** The video's reward was granted (it played to the end and was closed). */
        void onSuccess();
    }
}
