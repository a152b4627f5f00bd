/*
 * Displays a read-only row of five star images for a fractional rating. The constructor reads a
 * style index and a star spacing, and setRatingStyle builds a seven-entry drawable table: entries
 * 0–4 are the full star for each position, entry 5 the half star and entry 6 the empty star. It
 * also recreates the star views, so setRating can only run after it. In styles 1, 2 and 4 the half
 * entry is the same kind of image as the empty one, so half stars show as empty or light stars.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nd.android.pandareader.R;

import java.util.ArrayList;
import java.util.List;

public class MyRatingBar extends LinearLayout {

    /**
     * Drawable table indexed by star position for full stars, with the half and empty images in
     * the last two slots.
     */
    private int[] starDrawables;
    private int starCount = 5;
    private float rating;

    //用于存放View中的所有的ImageView
    private List<ImageView> starViews;


    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MyRatingBar);
        // Styleable index 1 is the style and index 0 the spacing in pixels, both defaulting to 0.
        int ratingStyle = a.getInt(1, 0);
        int starPading = a.getDimensionPixelSize(0, 0);
        a.recycle();

        setRatingStyle(ratingStyle, starPading);

        if (isInEditMode()) {
            // 在设计界面的时候显示5星满星，设计效果比较好
            setRating(5);
        }

    }

    public float getRating() {
        return rating;
    }

    /**
     * Stars below the truncated rating are full; when the fraction is at least 0.5, the star at
     * round(rating)-1 gets the half image and the rest are empty. For 3.5: stars 0–2 are full,
     * round(3.5)=4 makes star 3 half, and star 4 is empty; for 3.4 no star is half, so stars 3 and
     * 4 are empty.
     */
    public void setRating(float rating) {
        this.rating = rating;

        for (int i = 0; i < starCount; i++) {
            ImageView imageView = starViews.get(i);
            if (i < (int) rating) {
                //满星
                imageView.setImageResource(starDrawables[i]);
            } else {
                // 判断非满星是否有半星
                if (rating % 1f >= 0.5f) {
                    // 当这颗星应该显示半星的时候
                    if (i == Math.round(rating) - 1) {
                        imageView.setImageResource(starDrawables[starDrawables.length - 2]);
                    } else {
                        imageView.setImageResource(starDrawables[starDrawables.length - 1]);
                    }
                } else {
                    // 空星
                    imageView.setImageResource(starDrawables[starDrawables.length - 1]);
                }
            }
        }
    }

    public void setRatingStyle(int ratingStyle, int starPading) {
        // Removing old views first keeps the count at starCount when a style is applied again.
        removeAllViews();

        // A style value outside 0–4 keeps whatever table was set before.
        if (ratingStyle == 0) {
            starDrawables = new int[]{R.drawable.market_star_red, R.drawable.market_star_red,
                    R.drawable.market_star_red, R.drawable.market_star_red, R.drawable.market_star_red,
                    R.drawable.market_star_half_red, R.drawable.market_star_red_transparent};
        } else if (ratingStyle == 1) {
            starDrawables = new int[]{R.drawable.market_star_red, R.drawable.market_star_red,
                    R.drawable.market_star_red, R.drawable.market_star_red, R.drawable.market_star_red,
                    R.drawable.market_star_red_transparent, R.drawable.market_star_red_transparent};
        } else if (ratingStyle == 2) {
            starDrawables = new int[]{R.drawable.market_star, R.drawable.market_star,
                    R.drawable.market_star, R.drawable.market_star, R.drawable.market_star,
                    R.drawable.market_star_transparent, R.drawable.market_star_transparent};
        } else if (ratingStyle == 3) {
            starDrawables = new int[]{R.drawable.market_star, R.drawable.market_star,
                    R.drawable.market_star, R.drawable.market_star, R.drawable.market_star,
                    R.drawable.market_star_half_little, R.drawable.market_star_transparent};
        } else if (ratingStyle == 4) {
            starDrawables = new int[]{R.drawable.market_star_plenty, R.drawable.market_star_plenty,
                    R.drawable.market_star_plenty, R.drawable.market_star_plenty, R.drawable.market_star_plenty,
                    R.drawable.market_star_lite, R.drawable.market_star_lite};

        }

        starViews = new ArrayList<ImageView>();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Spacing goes only between stars: the first star uses the margin-free params.
        layoutParams2.leftMargin = starPading;

        for (int i = 0; i < starCount; i++) {
            ImageView imageView = new ImageView(getContext());
            starViews.add(imageView);
            addView(imageView, i == 0 ? layoutParams : layoutParams2);
        }

    }
}
