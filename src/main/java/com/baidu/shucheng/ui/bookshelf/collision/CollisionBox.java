/*
 * A single shared box tests whether an inserted point lies strictly inside a box centred on a
 * reference point. The size is held in static fields, so each setSize call changes it for every
 * caller. Until a positive width and height are set, isEmpty is true and overlaps returns false.
 */
package com.baidu.shucheng.ui.bookshelf.collision;

public class CollisionBox implements CollisionCheck {

    private static class SingletonHolder {
        private static final CollisionBox INSTANCE = new CollisionBox();
    }

    public static final CollisionBox getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static float width = 0;
    private static float height = 0;

    public void setSize(float originalWidth, float originalHeight) {
        width = originalWidth;
        height = originalHeight;
    }

    private CollisionBox() {
    }

    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    @Override
    public boolean overlaps(float insertX, float insertY, float referenceX, float referenceY) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        // Edges are excluded: with width 10 and referenceX 0, insertX must fall in (-5, 5), so an
        // insertX of exactly 5 does not overlap.
        return referenceX + width / 2f > insertX && referenceX - width / 2f < insertX
                && referenceY + height / 2f > insertY && referenceY - height / 2f < insertY;
    }

}
