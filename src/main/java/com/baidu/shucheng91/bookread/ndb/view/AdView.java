/*
 * Overlay layer that shows a randomly chosen local ad file in a web view and turns horizontal
 * slides into reader actions. The web view is built lazily: onInitView posts a message three
 * seconds ahead, and until handleMessage builds the view, showAd does nothing and hasAd returns
 * false. Ad files are listed from CONTENT_DIR under the path StorageUtil reports, or from the bare
 * relative path when that storage is unavailable. Touch moves reach the callback as action codes
 * through the same message queue. Detaching clears the content and drops a pending build.
 */
package com.baidu.shucheng91.bookread.ndb.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.baidu.shucheng91.bookread.ndb.gesture.TouchHelper;
import com.nd.android.pandareaderlib.util.LogUtil;
import com.nd.android.pandareaderlib.util.storage.StorageInfo;
import com.nd.android.pandareaderlib.util.storage.StorageUtil;

import java.io.File;

public class AdView extends BaseLayerView {
    
    /**
     * A path relative to a storage root; with "/" as the separator it is "/download/magazineAd/",
     * and CONTENT_DIR is "/download/magazineAd/content/".
     */
    public static final String DIR = File.separator + "download" + File.separator + "magazineAd" + File.separator;
    public static final String AD_ZIP = DIR + "ad.zip";
    public static final String CONTENT_DIR = DIR + "content" + File.separator;
    /** The message that builds the web view: apart from the slides' action codes (0, 4, 5). */
    private static final int BUILD_WEB_VIEW = 100;
    private WebView webView;
    
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        clearContent();
        // Dropping the pending build keeps a detached view from creating its web view three
        // seconds later.
        removeMessages(BUILD_WEB_VIEW);
        super.onDetachedFromWindow();
    }
    
    /**
     * Removes only a pending build; a web view that already exists stays and can still show ads.
     */
    public void cancelShowAd() {
        removeMessages(BUILD_WEB_VIEW);
    }

    @Override
    protected int getLayoutResource() {
        // No layout id is given; the content is created in code by initWebView.
        return 0;
    }

    @Override
    protected void onInitView(ViewGroup parent) {
        // The web view is created 3000 ms after init, through handleMessage.
        sendMessageDelayed(BUILD_WEB_VIEW, 3000);
    }
    
    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        // Exceptions thrown while dispatching focus changes to the children are logged and not
        // rethrown.
        try {
            super.dispatchWindowFocusChanged(hasFocus);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
    
    @Override
    protected boolean isOverlay() {
        return true;
    }
    
    private void initWebView() {
        FrameLayout layout = new FrameLayout(getContext());
        FrameLayout.LayoutParams layoutParams =
            new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // An alpha of 240 gives a nearly opaque white backdrop behind the page.
        layout.setBackgroundColor(Color.argb(240, 255, 255, 255));
        addView(layout, layoutParams);
        
        // The web view is created with the application context, not the view's own context.
        webView = new WebView(getContext().getApplicationContext());
        layout.addView(webView, layoutParams);
        
        configureWebView();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_MOVE returns true; every other action is passed to the children and returns
        // false, whatever the children report.
        boolean intercept = false;
        TouchHelper.onTouch(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE :
                // During a slide, a left direction sends 4 and a right direction sends 5.
                // Resetting TouchHelper makes one slide send one code, and a slide in neither
                // direction sends nothing. A move that is not a slide sends 0.
                if (TouchHelper.isSliding()) {
                    if (TouchHelper.isDirection(View.FOCUS_LEFT)) {
                        TouchHelper.reset();
                        sendMessage(4);
                    } else if (TouchHelper.isDirection(View.FOCUS_RIGHT)) {
                        TouchHelper.reset();
                        sendMessage(5);
                    }
                } else {
                    sendMessage(0);
                }
                super.dispatchTouchEvent(event);
                intercept = true;
                break;
            default :
                super.dispatchTouchEvent(event);
        }
        return intercept;
    }
    
    @Override
    public void setBaseLayer(com.nd.android.pandareaderlib.parser.ndb.layer.LayerData layer, Object... args) {
        // The layer and args are ignored; every base-layer update just shows an ad.
        showAd();
    }
    
    public void showAd() {
    	if (webView != null) {
    		File ad = getAd();
        	// With no ad file, the page is cleared but the layer still becomes visible, over an
        	// empty backdrop.
        	if (ad != null) {
    			webView.loadUrl(Uri.fromFile(ad).toString());
    		} else {
    			webView.clearView();
    		}
    		// The backdrop then slides in from one full width to the right.
    		setVisibility(View.VISIBLE);
    		((View) webView.getParent()).startAnimation(getFadeInAnimation());
    	}
    }
    
    private File getAd() {
    	// The same lookup appears in hasAd; an unavailable storage falls back to the relative
    	// CONTENT_DIR.
    	StorageInfo storage = StorageUtil.getStorage(CONTENT_DIR, 0l);
    	String rootPath = null;
    	if (storage.isAvailable()) {
    		rootPath = storage.getPath();
		}
        
    	if (rootPath == null) {
            rootPath = CONTENT_DIR;
        }
    	File[] files = new File(rootPath).listFiles(new AdFileFilter());
    	if (files == null || files.length == 0) {
			return null;
		}
    	// Math.random is in [0, 1), so the index runs from 0 to length−1. For example, with 3
    	// files and 0.7, 2.1 truncates to index 2.
    	int index = (int) (Math.random() * files.length);
    	return files[index];
    }
    
    private Animation getFadeInAnimation() {
    	// Moves from x = 1.0 of its own width to 0 over 300 ms; fill is disabled, so the end state
    	// is not held.
    	TranslateAnimation baseAni = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F, 
    			Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F);
    	baseAni.setFillEnabled(false);
    	baseAni.setDuration(300);
    	return baseAni;
    }
    
    /**
     * Repeats getAd's directory lookup but only tests for at least one matching file. It returns
     * false before the web view exists or after release.
     */
    public boolean hasAd() {
        boolean result = false;
        if (webView != null) {
        	String rootPath = null;
        	StorageInfo storage = StorageUtil.getStorage(CONTENT_DIR, 0l);
        	if (storage.isAvailable()) {
        		rootPath = storage.getPath();
            }
        	if (rootPath == null) {
                rootPath = CONTENT_DIR;
            }
        	File[] files = new File(rootPath).listFiles(new AdFileFilter());
            result = files != null && files.length > 0;
        }
        return result;
    }
    
    @Override
    public void clearContent() {
        if (webView != null) {
            webView.clearView();
        }
    }
    
    /**
     * After this, webView is null, so showAd, hasAd and clearContent act as they do before the
     * build.
     */
    public void release() {
    	if (webView != null) {
    		webView.clearView();
    		webView.destroy();
    		webView = null;
    	}
    }
    
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case BUILD_WEB_VIEW:
                initWebView();
                break;
            default :
                // a slide's message is the reader's action (4 left, 5 right, 0 a move)
                if (callback != null) {
                    callback.onResult(msg.what);
                }
        }
    }
    
    private void configureWebView() {
        try {
            // The page is shown offline with JavaScript off and network images blocked, at a fixed
            // 15 font size with GBK as the default encoding. Because every setting sits in one
            // try, a failing call logs the error and skips the settings after it.
            webView.setNetworkAvailable(false);
            webView.setSaveEnabled(false);
            
            WebSettings webSettings = webView.getSettings();
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(false);
            webSettings.setJavaScriptEnabled(false);
            
            webSettings.setDefaultFixedFontSize(15);
            webSettings.setDefaultFontSize(15);
            webSettings.setMinimumFontSize(15);
            
            webSettings.setDefaultTextEncodingName("GBK");
            
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
            
            webSettings.setBlockNetworkImage(true);
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
