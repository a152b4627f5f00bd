package com.baidu.shucheng91.bookread.ndb.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nd.android.pandareaderlib.parser.ndb.NdbCallback;
import com.nd.android.pandareaderlib.parser.ndb.layer.LayerData;

/**
 * A layer over a magazine page: it inflates its layout (if any), then lets the subclass set up its
 * views, and hands the messages it sends itself to handleMessage on the main thread.
 */
public abstract class BaseLayerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseLayerView.this.handleMessage(msg);
        }
    };

    public BaseLayerView(Context context) {
        super(context);
        init();
    }

    public BaseLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int layout = getLayoutResource();
        if (layout != 0) {
            LayoutInflater.from(getContext()).inflate(layout, this, true);
        }
        onInitView(this);
    }

    /** The layer's layout, or 0 for none. */
    protected abstract int getLayoutResource();

    protected abstract void onInitView(ViewGroup parent);

    /** Whether the layer lies over the page (rather than in its place). */
    protected boolean isOverlay() {
        return false;
    }

    /** Shows the given page layer; args are the caller's extras. */
    public abstract void setBaseLayer(LayerData layer, Object... args);

    public void clearContent() {
    }

    private float zoom = 1f;

    /** Enlarges the page a step (at most 4 times). */
    public void zoomIn() {
        setZoom(zoom * 1.25f);
    }

    /** Shrinks the page a step (not below its size). */
    public void zoomOut() {
        setZoom(zoom / 1.25f);
    }

    private void setZoom(float value) {
        zoom = Math.max(1f, Math.min(4f, value));
        setScaleX(zoom);
        setScaleY(zoom);
    }

    protected void handleMessage(Message msg) {
    }

    protected void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    protected void sendMessageDelayed(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    protected void removeMessages(int what) {
        handler.removeMessages(what);
    }

    protected NdbCallback<Integer> callback;
    protected NdbCallback<Integer> pageCallback;

    /** Where the layer reports the reader's actions (an action code). */
    public void setCallback(NdbCallback<Integer> callback) {
        this.callback = callback;
    }

    /** Where the layer reports a page to go to. */
    public void setPageCallback(NdbCallback<Integer> callback) {
        this.pageCallback = callback;
    }

    /** Shows the layer; fresh: it comes over the page rather than in place of another layer. */
    public void show(boolean fresh) {
        setVisibility(VISIBLE);
    }

    /** The view the layer's opening animation runs on. */
    public View getAnimationView() {
        return this;
    }

    /** Scrolls the content a screen on (a layer whose content fits does nothing). */
    public void scrollVertically() {
    }

    public void scrollHorizontally() {
    }
}
