/*
 * Fades each page from 30% to full opacity over one second whenever the pager transforms it,
 * starting a new animation on every call whatever the page's position.
 */
package com.dorvivex.safehero.view;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static float MIN_SCALE = 0.75f;

    @Override
    @SuppressLint("NewApi")
    public void transformPage(View view, float position) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f,1.0f);
        alphaAnimation.setDuration(1000);
        view.startAnimation(alphaAnimation);
    }
}
