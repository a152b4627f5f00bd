/*
 * Makes a clickable text span that carries one url and sends a tap down the first matching of
 * three paths. The paths are a listener set through setOnImgUrlClickListener, an in-app web view
 * activity when the app's package name equals a fixed value, or MetaDetail.metaAction when the
 * span was built with an Activity. The link is drawn in the paint's link color and never
 * underlined.
 */
package com.baidu.shucheng91.zone.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.baidu.shucheng91.ApplicationInit;

public class ImageUrlSpan extends ClickableSpan {
    private Context context;
    private String url;
    private OnImgUrlClickListener mImgUrlClickListener;

    public ImageUrlSpan(final Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        if (null != mImgUrlClickListener) {
            // A set listener takes over completely, and none of the other branches run.
            mImgUrlClickListener.onClick(url, widget);
        } else if (ApplicationInit.application.getPackageName().equals("com.baidu.shucheng91.style")) {
            if (null != widget) {
                Intent intent = new Intent();
                intent.setClassName(ApplicationInit.application.getPackageName(), "com.baidu.shucheng.ui.common.CommWebViewActivity");
                intent.putExtra("url", url);
                // Starts from the clicked view's context, not the stored one, so the stored
                // context may be null or not an Activity on this path.
                widget.getContext().startActivity(intent);
            }
        } else if (context != null && context instanceof Activity) {
            MetaDetail.metaAction((Activity) context, url, false);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

    public void setOnImgUrlClickListener(OnImgUrlClickListener imgUrlClickListener) {
        mImgUrlClickListener = imgUrlClickListener;
    }

    public interface OnImgUrlClickListener {
        void onClick(String url, View widget);
    }
}
