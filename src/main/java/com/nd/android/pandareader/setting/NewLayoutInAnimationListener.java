package com.nd.android.pandareader.setting;

import android.view.View;
import android.view.animation.Animation;

import com.nd.android.pandareader.R;

/** The scheme grid slides in: it shows at the start, the mode rows take no taps, the rows below go at the end. */
class NewLayoutInAnimationListener implements Animation.AnimationListener {

    private final SettingTheme theme;

    NewLayoutInAnimationListener(SettingTheme theme) {
        this.theme = theme;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        theme.findViewById(R.id.theme_setting_new_layout).setVisibility(View.VISIBLE);
        theme.setDaymodeButtonsClickable(false);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        theme.findViewById(R.id.theme_setting_origin_layout).setVisibility(View.INVISIBLE);
        theme.setDaymodeButtonsClickable(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
