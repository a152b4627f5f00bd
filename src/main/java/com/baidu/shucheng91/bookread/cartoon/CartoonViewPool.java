/*
 * Created on the first call and handed out from then on, so the category pages' lists draw
 * recycled item views from one pool.
 */
package com.baidu.shucheng91.bookread.cartoon;

import android.support.v7.widget.RecyclerView;

/** The recycled-view pool the comic category pages share. */
public class CartoonViewPool extends RecyclerView.RecycledViewPool {

    private static CartoonViewPool instance;

    public static synchronized CartoonViewPool getInstance() {
        if (instance == null) {
            instance = new CartoonViewPool();
        }
        return instance;
    }
}
