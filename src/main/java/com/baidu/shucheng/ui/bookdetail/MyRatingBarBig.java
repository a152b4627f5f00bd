/*
 * Lets the user pick a star count by tapping one of five stars. The five ImageViews come from an
 * inflated layout; each is given the same square size and padding and uses this view as its click
 * listener. Tapping a star takes its position in its parent, fills stars 1 through that number,
 * and reports the number to the OnStarClickListener. setStarCount can also be called directly to
 * show a preset count.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nd.android.pandareader.R;

import java.util.ArrayList;
import java.util.List;

public class MyRatingBarBig extends LinearLayout implements View.OnClickListener{

    private Context context;
    //用于存放View中的所有的ImageView
    private List<ImageView> starViews;
    private int starPadding;
    private int starCount;
    private int starSize;
    private OnStarClickListener clickListener;

    public MyRatingBarBig(Context context) {
        this(context, null);
    }

    public MyRatingBarBig(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRatingBarBig(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MyRatingBar);
        starPadding = a.getDimensionPixelSize(0, 0);
        starPadding = 20;
        // Each star is 20 px of padding plus 20 dp of image: at density 2.0 that is 20 + 40 = 60
        // px square, with 10 px padding on each side.
        starSize = starPadding + dpToPx(context, 20);
        a.recycle();

        initViews();

    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.comment_big_rating_layout, this, true);

        ImageView imageView1 = (ImageView)findViewById(R.id.target_ranking_one);
        ImageView imageView2 = (ImageView)findViewById(R.id.target_ranking_two);
        ImageView imageView3 = (ImageView)findViewById(R.id.target_ranking_third);
        ImageView imageView4 = (ImageView)findViewById(R.id.target_ranking_fourth);
        ImageView imageView5 = (ImageView)findViewById(R.id.target_ranking_fifth);
        starViews = new ArrayList<ImageView>();
        starViews.add(imageView1);
        starViews.add(imageView2);
        starViews.add(imageView3);
        starViews.add(imageView4);
        starViews.add(imageView5);

        // One params instance is shared by all five stars, so they all get the same square size.
        LayoutParams layoutParams = new LinearLayout.LayoutParams(starSize,starSize);
        for (int i = starViews.size() - 1; i >= 0; i--) {
            starViews.get(i).setOnClickListener(this);
            starViews.get(i).setLayoutParams(layoutParams);
            starViews.get(i).setPadding(starPadding/2, starPadding/2, starPadding/2, starPadding/2);
        }
    }

    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 20 dp at density 1.5 gives 30.5, which becomes 30.
        return (int) (dp * density + 0.5f);
    }

    public interface OnStarClickListener {
        void onStarClick(int starCount);
    }


    public int getStarCount() {
        return starCount;
    }

    /**
     * The count is stored unchecked: 0 or less shows every star empty, 5 or more shows every star
     * filled.
     */
    public void setStarCount(int starCount) {
        this.starCount = starCount;
        for (int i = 0; i < starViews.size(); i++) {
            if (i < starCount) {
                starViews.get(i).setImageResource(R.drawable.ic_market_bookalpha_star_big);
            } else{
                starViews.get(i).setImageResource(R.drawable.ic_market_bookalpha_star_big_empty);
            }
        }
    }

    public void setOnStarClickListener(OnStarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // The star number comes from the clicked view's position in this view's first child; a
        // view that is not a direct child of it gives -1 and so a count of 0.
        LinearLayout linearLayout = (LinearLayout)getChildAt(0);
        int index = linearLayout.indexOfChild(v);
        setStarCount(index+1);
        if (clickListener!=null){
            clickListener.onStarClick(index+1);
        }
    }

}
