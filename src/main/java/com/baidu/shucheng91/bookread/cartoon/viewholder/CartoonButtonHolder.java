/*
 * Backs the next-chapter row of the cartoon list. Each bind looks up the button and cover view,
 * stretches the cover to the full screen size, and sets a click handler that passes the bound page
 * object to the hosting activity's onButtonClick. Recycling does nothing.
 */
package com.baidu.shucheng91.bookread.cartoon.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.shucheng91.bookread.cartoon.CartoonActivity;
import com.baidu.shucheng91.bookread.cartoon.bean.CartoonPage;

import com.baidu.pandareader.engine.util.ScreenUtils;
import com.nd.android.pandareader.R;

public class CartoonButtonHolder extends CartoonViewHolder {

    private View coverView;
    private Context context;

    public CartoonButtonHolder(Context context, View itemView) {
        super(itemView);

        this.context = context;
    }

    @Override
    public void recycle(Object data, int position) {

    }

    @Override public void bind( final Object data, int position) {

        actionButton = (Button) itemView.findViewById(R.id.cartoon_next_button);
        coverView = itemView.findViewById(R.id.cartoon_next_cover);
        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        // The cover gets the screen's height and width in pixels, so it fills the whole screen
        // whatever the row layout sets.
        layoutParams.height = ScreenUtils.getScreenHeight(context);
        layoutParams.width = ScreenUtils.getScreenWidth(context);
        coverView.setLayoutParams(layoutParams);

        // A new listener replaces the old one on each bind, so a click always reports the most
        // recently bound data.
        actionButton.setOnClickListener(new View.OnClickListener() {
            // The button's context must be a CartoonActivity and data a CartoonPage, or these
            // casts throw ClassCastException when the button is clicked.
            @Override public void onClick(View v) {
                ((CartoonActivity)actionButton.getContext()).onButtonClick((CartoonPage)data);
            }
        });
    }

    private Button actionButton;
}
