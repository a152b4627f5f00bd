/*
 * Table layout for the bookshelf that stores its grid metrics (item size, row and column counts,
 * item count) and a root flag, and prepares an anti-aliased rounded-stroke paint. Item size starts
 * at 160 by 145 until the setters replace it. setItemCount and setLibRoot invalidate the view so
 * that a change requests a redraw; the other setters only store values.
 */
package com.baidu.shucheng91.bookshelf;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.baidu.shucheng91.R;
import com.nd.android.pandareader.util.DensityUtil;

/**
 * 自定义表格
 *
 */
public class BookShelfTableLayout extends TableLayout {

    private int itemWidth = 160;
    private int itemHeight = 145;
    private int rowCount;
    private int colCount;
    private Paint paint;
    private ImageView drawView;
    private int itemCount = 0;
    private boolean libRoot;

    public BookShelfTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BookShelfTableLayout(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        // ViewGroups skip onDraw by default, so clearing willNotDraw is what lets the invalidate
        // calls in the setters lead to this layout drawing itself.
        super.setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getResources().getColor(R.color.empty_bookshelf_x_line));
        // Text size is 18 in SP units, passed through DensityUtil rather than set as a raw value.
        paint.setTextSize(DensityUtil.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18.0F));
    }

    public int getCount() {
        return itemCount;
    }

    public void hideDrawView() {
        // Does nothing until setDrawView has supplied a view. The image is made invisible and its
        // parent is set GONE, so the parent also stops taking layout space; the parent must be a
        // View or the cast fails.
        if (drawView != null){
            drawView.setVisibility(View.INVISIBLE);
            drawView.invalidate();
            ((View) drawView.getParent()).setVisibility(View.GONE);
        }
    }

    public void setRowCount(int rowNumber) {
        this.rowCount = rowNumber;
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItemCount(int count) {
        // Item count starts at 0 and getCount returns whatever was last set here.
        this.itemCount = count;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setDrawView(ImageView drawView) {
        this.drawView = drawView;
    }

    public void setLibRoot(boolean isRoot) {
        this.libRoot = isRoot;
        invalidate();
    }
}
