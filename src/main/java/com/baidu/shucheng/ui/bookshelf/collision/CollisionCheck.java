package com.baidu.shucheng.ui.bookshelf.collision;

/** Tells whether a dragged item's point lies on a shelf item's point. */
public interface CollisionCheck {
    boolean overlaps(float insertX, float insertY, float referenceX, float referenceY);
}
