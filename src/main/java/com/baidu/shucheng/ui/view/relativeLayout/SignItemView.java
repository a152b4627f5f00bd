/*
 * Shows one day of a sign-in list: the constructors inflate the item layout into this view and
 * keep its four child views, and setData fills them from one DayInfo.
 */
package com.baidu.shucheng.ui.view.relativeLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netprotocol.SignInfoBean;
import com.nd.android.pandareader.R;

public class SignItemView extends RelativeLayout {
    private Context context;

    private RelativeLayout itemLayout;
    private TextView dayText;
    private TextView descText;
    private ImageView giftImage;

    public SignItemView(Context context) {
        this(context, null);
    }

    public SignItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Attaching to this view as root makes the layout's views its descendants, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(this.context).inflate(R.layout.item_sign, this, true);
        itemLayout = (RelativeLayout) findViewById(R.id.rl_item);
        dayText = (TextView) findViewById(R.id.tv_day);
        descText = (TextView) findViewById(R.id.tv_desc);
        giftImage = (ImageView) findViewById(R.id.iv_gift);
    }

    public void setData(SignInfoBean.DayInfo dayInfo) {
        // The type picks the gift selector drawable; any type other than 1 or 2 leaves the image
        // unchanged.
        if (dayInfo.getType() == 1) { //Coupon
            giftImage.setImageResource(R.drawable.sign_coupon_selector);
        } else if (dayInfo.getType() == 2) { //Prize
            giftImage.setImageResource(R.drawable.sign_prize_selector);
        }
        dayText.setText(dayInfo.getDay());
        descText.setText(dayInfo.getTitle());

        // Selecting all four views switches their selector drawables to the signed look.
        if (dayInfo.isSign()) {
            itemLayout.setSelected(true);
            dayText.setSelected(true);
            descText.setSelected(true);
            giftImage.setSelected(true);
        }
    }
}
