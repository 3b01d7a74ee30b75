/*
 * Animation callback for the home screen's bus icon. When an animation ends, it sets one of two
 * GPS bus images, chosen by the flag given at construction, and clears the animation from the
 * view.
 */
package com.quatevex.bussystem.activity;

import android.view.animation.Animation;

import com.quatevex.bussystem.R;

class HomeAnimationListener implements Animation.AnimationListener {
    final HomeActivity activity;
    private final boolean showFirstIcon;

    HomeAnimationListener(HomeActivity homeActivity, boolean toShow) {
        activity = homeActivity;
        showFirstIcon = toShow;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            // A true flag picks ic_bus_gps_1 and false picks ic_bus_gps_0, so two listeners built
            // with opposite flags can alternate the icon.
            if (showFirstIcon)
                activity.busIconView.setImageResource(R.drawable.ic_bus_gps_1);
            else
                activity.busIconView.setImageResource(R.drawable.ic_bus_gps_0);
            // The image is set before the animation is cleared, so the view ends on the chosen
            // image.
            activity.busIconView.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
