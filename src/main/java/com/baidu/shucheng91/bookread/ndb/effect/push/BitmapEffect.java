/*
 * Parameter object for the push effect that EffectFactory.createParams returns for code 1. It
 * extends EffectParams with a front and a back bitmap loaded from drawable resources, plus integer
 * geometry. After the base class records a move, updateStart derives the vertical fields and
 * updateEnd the horizontal ones from the truncated move value. Effects then read these back
 * through the getters.
 */
package com.baidu.shucheng91.bookread.ndb.effect.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.shucheng91.bookread.ndb.effect.EffectParams;
import com.nd.android.pandareader.R;

public class BitmapEffect extends EffectParams {
    private Bitmap frontBitmap;
    private Bitmap backBitmap;

    /**
     * Read only through isFlipped; nothing in this class assigns it, so it stays false here.
     */
    private boolean flipped;

    private int offsetX1;
    private int offsetY1;

    private int offsetX2;
    private int offsetY2;

    private int posX;
    private int posY;

    private int widthX;
    private int heightY;

    /**
     * Per-step offsets: updateStart sets dy to the move value, and updateEnd sets dx to the
     * negated move value.
     */
    private int dx;
    private int dy;

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public void setWidthX(int widthX) {
        this.widthX = widthX;
    }

    public void setHeightY(int heightY) {
        this.heightY = heightY;
    }

    public void setDx(int dx) {
        this.dx = dx;
    }

    public void setDy(int dy) {
        this.dy = dy;
    }

    public void setOffsetX1(int offsetX1) {
        this.offsetX1 = offsetX1;
    }

    public void setOffsetY1(int offsetY1) {
        this.offsetY1 = offsetY1;
    }

    public void setOffsetX2(int offsetX2) {
        this.offsetX2 = offsetX2;
    }

    public void setOffsetY2(int offsetY2) {
        this.offsetY2 = offsetY2;
    }

    public int getHeightY() {
        return heightY;
    }

    public Bitmap getFrontBitmap() {
        return frontBitmap;
    }

    public Bitmap getBackBitmap() {
        return backBitmap;
    }

    public int getDx() {
        return dx;
    }

    public int getDy() {
        return dy;
    }

    public int getOffsetX1() {
        return offsetX1;
    }

    public int getOffsetY1() {
        return offsetY1;
    }

    public int getOffsetX2() {
        return offsetX2;
    }

    public int getOffsetY2() {
        return offsetY2;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public int getWidthX() {
        return widthX;
    }

    @Override
    public void updateStart(float movey) {
        // The base class's bookkeeping runs first, then the same truncated value fills three
        // fields. A move of 120.7 gives posY, heightY and dy all equal to 120.
        super.updateStart(movey);

        int target = (int) movey;
        setPosY(target);
        setHeightY(target);
        setDy(target);
    }

    @Override
    public void updateEnd(float movex) {
        super.updateEnd(movex);

        // The cast drops the fraction toward zero, so a movex of 300.9 gives a target of 300. That
        // value becomes offsetX2 and widthX, dx becomes -300, and the other offsets and posX are
        // reset to 0.
        int target = (int) movex;
        setOffsetX1(0);
        setOffsetY1(0);
        setOffsetX2(target);
        setOffsetY2(0);

        setPosX(0);
        setWidthX(target);

        setDx(-target);
    }

    @Override
    public void loadBitmaps(Context context) {
        int id = R.drawable.ndb_push_front;
        // Both bitmaps are decoded afresh on each call, replacing any earlier ones. decodeResource
        // returns null if a resource cannot be decoded.
        frontBitmap = BitmapFactory.decodeResource(context.getResources(), id);
        backBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ndb_push_back);
    }
}
