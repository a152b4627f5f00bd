/*
 * Magnifier view that draws a content bitmap clipped to a rounded rectangle inside a frame bitmap,
 * then draws the frame on top at partial opacity. setZoomBitmap sets the frame and builds the clip
 * path from its size, so it must come before setMagnifierDown and before any clipped drawing.
 * setMagnifierDown picks the content offset and adds another rounded rectangle to the same path.
 * On attach, the view switches to a software layer and uses reflection to mark the window as not
 * hardware accelerated.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.nd.android.pandareader.util.DensityUtil;
import com.nd.android.pandareaderlib.util.LogUtil;

import java.lang.reflect.Field;

/**
 * 自定义 View 放大镜
 * 
 */
public class ZoomView extends View {

    /**
     * 控件显示的内容图片
     */
    private Bitmap contentBitmap;

    /**
     * 放大镜背景图片
     */
    private Bitmap zoomBitmap;

    /**
     * 放大镜的方向
     */
    private boolean magnifierDown = true;

    /**
     * 画笔
     */
    private Paint paint = new Paint();

    /**
     * 画布被放大镜中间透明区域的区域裁剪圆角矩形路径
     */
    private Path clipPath;

    /**
     * 构造方法
     * 
     * @param context
     */
    public ZoomView(Context context) {
        super(context);

        // 打开抗锯齿
        paint.setAntiAlias(true);
        paint.setColor(-16744448);
        paint.setStyle(Paint.Style.STROKE);

        clipPath = new Path();
    }

    /**
     * 设置放大镜背景图片
     * 
     * @param zoomBitmap
     */
    public void setZoomBitmap(Bitmap zoomBitmap) {
        this.zoomBitmap = zoomBitmap;
        // The clip is inset 3 dp on the left and top, 5 dp on the right and 13 dp at the bottom,
        // with 5 px corners. For a 200 x 120 frame and a 1:1 dp conversion, it runs from (3, 3) to
        // (195, 107). Each call adds a contour to the path rather than replacing it.
        clipPath.addRoundRect(new RectF(DensityUtil.dipToPixel(3), DensityUtil.dipToPixel(3),
                this.zoomBitmap.getWidth() - DensityUtil.dipToPixel(5), this.zoomBitmap.getHeight() - DensityUtil.dipToPixel(13)),
                5, 5, Path.Direction.CW);
    }

    /**
     * 设置控件显示的内容图片
     * 
     * @param bitmap
     */
    public void setContentBitmap(Bitmap bitmap) {
        contentBitmap = bitmap;
    }

    /**
     * 重载View中的onDraw方法
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // 绘制放大内容图片
            canvas.save();
            // save and restore keep the clip to the content, so the frame below is drawn
            // unclipped.
            canvas.clipPath(clipPath);
            // Alpha goes back to full because the shared paint was left at 220 by the previous
            // frame drawing.
            paint.setAlpha(0xff);

            if (contentBitmap != null && !contentBitmap.isRecycled()) {
                if (magnifierDown) {
                    // Down draws the content 5 dp from the top and up draws it 16 dp from the top,
                    // both 5 dp from the left.
                    canvas.drawBitmap(contentBitmap, DensityUtil.dipToPixel(5), DensityUtil.dipToPixel(5), paint);
                } else { // 向上
                    canvas.drawBitmap(contentBitmap, DensityUtil.dipToPixel(5), DensityUtil.dipToPixel(16), paint);
                }
            }
            canvas.restore();

            // 绘制放大镜背景图片
            paint.setAlpha(220);
            // Drawn at 220 of 255, the frame lets the content beneath show faintly through.
            if (zoomBitmap != null && !zoomBitmap.isRecycled()) {
                canvas.drawBitmap(zoomBitmap, 0, 0, paint);
            }
        } catch (Exception e) {
            // A drawing failure is logged rather than thrown, which can leave the view partly
            // drawn.
            LogUtil.error(e);
        }
    }

    public void setMagnifierDown(boolean magnifierDown) {
        this.magnifierDown = magnifierDown;
        // Both directions add the same rectangle, inset 3 dp on three sides and 9 dp at the
        // bottom; zoomBitmap must already be set, since its size is read here.
        if (magnifierDown) { // 向下
            clipPath.addRoundRect(new RectF(DensityUtil.dipToPixel(3), DensityUtil.dipToPixel(3),
                    zoomBitmap.getWidth() - DensityUtil.dipToPixel(3), zoomBitmap.getHeight() - DensityUtil.dipToPixel(9)),
                    5, 5, Path.Direction.CW);
        } else { // 向上
            clipPath.addRoundRect(new RectF(DensityUtil.dipToPixel(3), DensityUtil.dipToPixel(3),
                    zoomBitmap.getWidth() - DensityUtil.dipToPixel(3), zoomBitmap.getHeight() - DensityUtil.dipToPixel(9)),
                    5, 5, Path.Direction.CW);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // DensityUtil.setLayerType is called with LAYER_TYPE_SOFTWARE before the reflective
        // change.
        DensityUtil.setLayerType(this, View.LAYER_TYPE_SOFTWARE);

        // 通过反射关闭当前窗口的硬件加速
        try {
            // Runs after super, so mAttachInfo is set. The private fields are looked up by name;
            // if any is absent on a platform version, the exception is logged and only the layer
            // setting above applies.
            Field declaredField = View.class.getDeclaredField("mAttachInfo");
            declaredField.setAccessible(true);
            Object mAttachInfo = declaredField.get(this);
            Class<?> forName = Class.forName("android.view.View$AttachInfo");
            Field mHardwareAccelerated = forName.getDeclaredField("mHardwareAccelerated");
            mHardwareAccelerated.setAccessible(true);
            mHardwareAccelerated.setBoolean(mAttachInfo, false);

            Field mHardwareRenderer = forName.getDeclaredField("mHardwareRenderer");
            mHardwareRenderer.setAccessible(true);
            mHardwareRenderer.set(mAttachInfo, null);
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }
}
