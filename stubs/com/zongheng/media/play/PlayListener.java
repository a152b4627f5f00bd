// Stand-in for the audio player SDK com.zongheng.media (not served): hears the player.
package com.zongheng.media.play;

import com.zongheng.media.MediaItem;

public interface PlayListener {
    void onStarted(MediaItem media);

    void onPaused(MediaItem media);

    void onStopped(MediaItem media);

    void onCompleted(MediaItem media);
}
