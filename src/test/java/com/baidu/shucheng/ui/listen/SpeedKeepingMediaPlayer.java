package com.baidu.shucheng.ui.listen;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Robolectric's media player shadow that also keeps the playback params (speed) it is given. */
@Implements(MediaPlayer.class)
public class SpeedKeepingMediaPlayer extends ShadowMediaPlayer {

    private PlaybackParams params;

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }

    /** The speed last given, 1 when none was. */
    public float getSpeed() {
        return params == null ? 1f : params.getSpeed();
    }
}
