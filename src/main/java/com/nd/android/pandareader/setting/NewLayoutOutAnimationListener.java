package com.nd.android.pandareader.setting;

import android.view.View;
import android.view.animation.Animation;

import com.nd.android.pandareader.R;

/** The scheme grid slid out: it is hidden and the mode rows take taps again. */
class NewLayoutOutAnimationListener implements Animation.AnimationListener {

    private final SettingTheme theme;

    NewLayoutOutAnimationListener(SettingTheme theme) {
        this.theme = theme;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        theme.findViewById(R.id.theme_setting_new_layout).setVisibility(View.INVISIBLE);
        theme.setDaymodeButtonsClickable(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
