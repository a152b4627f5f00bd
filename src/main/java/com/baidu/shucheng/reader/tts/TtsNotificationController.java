/*
 * Maintains the ongoing foreground notification for reading aloud, built from a small and a big
 * custom RemoteViews that are always changed together. The constructor builds both views, wires
 * their buttons and builds the Notification once; later calls mutate the views and republish them
 * through startForeground with id 10000. setBookReader must be called first, since
 * showNotification, updateBookInfo and refreshPlaybackState do nothing until a reader is set.
 * refreshPlaybackState redraws only when the chapter index or the prev/next availability changes,
 * and updateBookInfo and updateTitleAndState reset lastIndex to -1 so the next refresh redraws.
 */
package com.baidu.shucheng.reader.tts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.baidu.shucheng.reader.tts.text.BufferedTextProvider;
import com.baidu.shucheng.util.NotificationHelper;
import com.baidu.shucheng91.bookshelf.CoverImageLoader;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;

import com.nd.android.pandareaderlib.util.Logger;

class TtsNotificationController {
    private Service service;
    private BufferedTextProvider bookReader;
    private Notification notification;
    private RemoteViews smallView;
    private RemoteViews bigView;

    /**
     * State from the last redraw. A lastIndex of -1 makes the next refresh see a change unless the
     * reader also reports -1 with the same prev/next flags.
     */
    private int lastIndex = -1;
    private boolean lastHasNext;
    private boolean lastHasPrevious;

    public TtsNotificationController(Service service) {
        this.service = service;
        buildNotification();
    }

    /**
     * Both views are built in the constructor, so readiness in practice depends on setBookReader
     * having been given a non-null reader.
     */
    private boolean isReady() {
        return bookReader != null && bigView != null && smallView != null;
    }

    /**
     * Both layouts must exist before bindIntentButton, which writes to each. The content intent
     * sends action 9 with request code 0, which differs from the button request codes.
     */
    private void buildNotification() {
        bigView = new RemoteViews(service.getPackageName(), R.layout.notification_tts_big);
        smallView = new RemoteViews(service.getPackageName(), R.layout.notification_tts_small);
        // media control buttons, each sending its own action id
        bindIntentButton(R.id.tts_notify_prev, 7);
        bindIntentButton(R.id.tts_notify_play, 2);
        bindIntentButton(R.id.tts_notify_next, 8);
        bindIntentButton(R.id.tts_notify_close, 6);
        // The notification is ongoing, so the user cannot swipe it away while reading runs.
        notification = NotificationHelper.createBuilder(service.getApplicationContext(), null, "tts", "朗读书籍", NotificationManager.IMPORTANCE_LOW)
                .setCustomContentView(smallView)
                .setCustomBigContentView(bigView)
                .setSmallIcon(R.drawable.tts_notify_icon)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(NotificationIntents.createPendingIntent(service, 0, 9)).build();
    }

    /**
     * Converts the dp size to pixels for the current density, so the big cover (78x108 dp) and the
     * small one (35x49 dp) are each loaded at their own size.
     */
    private Bitmap loadCover(int widthDp, int heightDp) {
        int width = Utils.dipToPx(service, (float) widthDp);
        int height = Utils.dipToPx(service, (float) heightDp);
        // a book without a cover's key (a store book opened by its link, off the shelf) has no cover
        return bookReader.getBookId() == null ? null
                : CoverImageLoader.getInstance().loadBitmap(bookReader.getBookId(), "", width, height, false, false);
    }

    private void setTitleText(int titleId, String title) {
        bigView.setTextViewText(titleId, title);
        smallView.setTextViewText(titleId, title);
    }

    /**
     * A null or recycled bitmap is skipped, so that view keeps whatever cover it showed before.
     */
    private void setCoverBitmap(int targetId, Bitmap bigBitmap, Bitmap smallBitmap) {
        if (bigBitmap != null && !bigBitmap.isRecycled()) {
            bigView.setBitmap(targetId, "setImageBitmap", bigBitmap);
        }
        if (smallBitmap != null && !smallBitmap.isRecycled()) {
            smallView.setBitmap(targetId, "setImageBitmap", smallBitmap);
        }
    }

    private void setButtonIcon(int targetId, int bigSrc, int smallSrc) {
        bigView.setImageViewResource(targetId, bigSrc);
        smallView.setImageViewResource(targetId, smallSrc);
    }

    private void setButtonEnabled(int targetId, boolean enabled) {
        bigView.setBoolean(targetId, "setEnabled", enabled);
        smallView.setBoolean(targetId, "setEnabled", enabled);
    }

    private void showPauseIcon() {
        setButtonIcon(R.id.tts_notify_play, R.drawable.tts_notify_pause_big, R.drawable.tts_notify_pause_small);
    }

    private void showPlayIcon() {
        setButtonIcon(R.id.tts_notify_play, R.drawable.tts_notify_play_big, R.drawable.tts_notify_play_small);
    }

    /**
     * Each view gets its own PendingIntent with the view id as request code, so the four buttons
     * do not overwrite each other's action extra.
     */
    private void bindIntentButton(int viewId, int action) {
        bigView.setOnClickPendingIntent(viewId, NotificationIntents.createPendingIntent(service, viewId, action));
        smallView.setOnClickPendingIntent(viewId, NotificationIntents.createPendingIntent(service, viewId, action));
    }

    /**
     * startForeground is also how every change is pushed to the shown notification. A failure is
     * only logged, so callers continue with stale visible state.
     */
    private void startForegroundNotification() {
        try {
            service.startForeground(10000, notification);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void setBookReader(BufferedTextProvider bookReader) {
        this.bookReader = bookReader;
    }

    public void showNotification() {
        if (!isReady()) return;
        showPlayIcon();
        startForegroundNotification();
    }

    public void updateBookInfo() {
        if (!isReady()) return;
        // Resetting lastIndex after a book change makes the next refreshPlaybackState redraw the
        // chapter line and buttons, even if the new book starts at the same index.
        notification.tickerText = "开始朗读" + bookReader.getBookName();
        setTitleText(R.id.title, bookReader.getBookName());
        setCoverBitmap(R.id.tts_notify_cover, loadCover(78, 108), loadCover(35, 49));
        lastIndex = -1;
    }

    public void refreshPlaybackState() {
        if (!isReady()) return;
        int index = bookReader.getChapterIndex();
        boolean hasNext = bookReader.hasNextChapter();
        boolean hasPrevious = bookReader.hasPrevChapter();
        // Example: with index 4 and both flags unchanged nothing is redrawn; a move to index 5
        // updates the cache, the chapter text, both button states and the play icon, then
        // republishes.
        if (lastIndex != index || lastHasNext != hasNext || lastHasPrevious != hasPrevious) {
            lastIndex = index;
            lastHasNext = hasNext;
            lastHasPrevious = hasPrevious;
            String chapterName = bookReader.getCurrentText();
            // An empty chapter text leaves the previous chapter line in place, while the buttons
            // are still updated.
            if (!TextUtils.isEmpty(chapterName)) {
                setTitleText(R.id.tts_notify_chapter, chapterName);
            }
            setButtonEnabled(R.id.tts_notify_prev, hasPrevious);
            setButtonEnabled(R.id.tts_notify_next, hasNext);
            showPlayIcon();
            startForegroundNotification();
        }
    }

    public void showDefaultNotification() {
        updateTitleAndState(null, true);
    }

    /**
     * A null or empty title changes only the icon (showDefaultNotification uses this). A non-empty
     * title also forces the next refresh to redraw. When playing, the button shows the pause icon.
     */
    public void updateTitleAndState(String title, boolean playing) {
        if (!TextUtils.isEmpty(title)) {
            setTitleText(R.id.tts_notify_chapter, title);
            lastIndex = -1;
        }
        if (playing) {
            showPauseIcon();
        } else {
            showPlayIcon();
        }
        startForegroundNotification();
    }
}
