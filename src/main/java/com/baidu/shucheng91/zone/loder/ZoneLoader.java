package com.baidu.shucheng91.zone.loder;

/** A loader of an online book's zone data (its chapters and their state). */
public class ZoneLoader {

    /** Told when a zone loader starts, has a message for the user, and has loaded (code: its result). */
    public abstract static class Callback {
        public abstract void onStart();

        public abstract void onMessage(String message);

        public abstract void onLoaded(ZoneLoader loader, int code);
    }
}
