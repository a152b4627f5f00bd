package com.baidu.shucheng91.bookread.cartoon;

import com.baidu.shucheng91.common.image.ImageLoader;

/**
 * The image loader of the comic screens (category grid covers); a screen releases it when it
 * closes.
 */
public class CartoonLoader extends ImageLoader {

    private static CartoonLoader instance;

    public static synchronized CartoonLoader getInstance() {
        if (instance == null) {
            instance = new CartoonLoader();
        }
        return instance;
    }
}
