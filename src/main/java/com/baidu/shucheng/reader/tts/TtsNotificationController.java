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

    private int lastIndex = -1;
    private boolean lastHasNext;
    private boolean lastHasPrevious;

    public TtsNotificationController(Service service) {
        this.service = service;
        buildNotification();
    }

    private boolean isReady() {
        return bookReader != null && bigView != null && smallView != null;
    }

    private void buildNotification() {
        bigView = new RemoteViews(service.getPackageName(), 2131428237);
        smallView = new RemoteViews(service.getPackageName(), 2131428238);
        // media control buttons, each sending its own action id
        bindIntentButton(2131299869, 7);
        bindIntentButton(2131299870, 2);
        bindIntentButton(2131299868, 8);
        bindIntentButton(2131299866, 6);
        notification = NotificationHelper.createBuilder(service.getApplicationContext(), null, "tts", "朗读书籍", NotificationManager.IMPORTANCE_LOW)
                .setCustomContentView(smallView)
                .setCustomBigContentView(bigView)
                .setSmallIcon(2131232845)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(NotificationIntents.createPendingIntent(service, 0, 9)).build();
    }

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
        setButtonIcon(2131299870, 2131232956, 2131232957);
    }

    private void showPlayIcon() {
        setButtonIcon(2131299870, 2131232958, 2131232959);
    }

    private void bindIntentButton(int viewId, int action) {
        bigView.setOnClickPendingIntent(viewId, NotificationIntents.createPendingIntent(service, viewId, action));
        smallView.setOnClickPendingIntent(viewId, NotificationIntents.createPendingIntent(service, viewId, action));
    }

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
        notification.tickerText = "开始朗读" + bookReader.getBookName();
        setTitleText(R.id.title, bookReader.getBookName());
        setCoverBitmap(2131299867, loadCover(78, 108), loadCover(35, 49));
        lastIndex = -1;
    }

    public void refreshPlaybackState() {
        if (!isReady()) return;
        int index = bookReader.getChapterIndex();
        boolean hasNext = bookReader.hasNextChapter();
        boolean hasPrevious = bookReader.hasPrevChapter();
        if (lastIndex != index || lastHasNext != hasNext || lastHasPrevious != hasPrevious) {
            lastIndex = index;
            lastHasNext = hasNext;
            lastHasPrevious = hasPrevious;
            String chapterName = bookReader.getCurrentText();
            if (!TextUtils.isEmpty(chapterName)) {
                setTitleText(2131299216, chapterName);
            }
            setButtonEnabled(2131299869, hasPrevious);
            setButtonEnabled(2131299868, hasNext);
            showPlayIcon();
            startForegroundNotification();
        }
    }

    public void showDefaultNotification() {
        updateTitleAndState(null, true);
    }

    public void updateTitleAndState(String title, boolean playing) {
        if (!TextUtils.isEmpty(title)) {
            setTitleText(2131299216, title);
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
