/*
 * Drives a pulsing wave over four image views. setImageViews stores them, startAnimator builds and
 * starts one set of four endlessly repeating alpha animators, and cancelAnimator stops it;
 * onDestroyView calls cancelAnimator. setImageViews must come before startAnimator, because each
 * animator binds its view when created.
 */
package com.ralrilor.app.ivideo.ui.base;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.widget.ImageView;

public abstract class BaseBusinessFragment extends BaseFragment {

    public ImageView imageView1;
    public ImageView imageView2;
    public ImageView imageView3;
    public ImageView imageView4;

    public AnimatorSet animatorSet;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops the endless animators from running on views that have just been
        // destroyed.
        cancelAnimator();
    }

    public void cancelAnimator() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    public void startAnimator() {
        // The set is built only while animatorSet is null. After a cancel the field keeps the old
        // set, so a later call does not restart it.
        if (animatorSet == null) {
            // Each cycle fades the view from alpha 1 down to 0.3 and back to 1.
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(imageView1, "alpha", 1f, 0.3f, 1f);
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(imageView2, "alpha", 1f, 0.3f, 1f);
            ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(imageView3, "alpha", 1f, 0.3f, 1f);
            ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(imageView4, "alpha", 1f, 0.3f, 1f);
            objectAnimator1.setRepeatCount(ObjectAnimator.INFINITE);
            objectAnimator2.setRepeatCount(ObjectAnimator.INFINITE);
            objectAnimator3.setRepeatCount(ObjectAnimator.INFINITE);
            objectAnimator4.setRepeatCount(ObjectAnimator.INFINITE);
            // Start delays of 0, 200, 400 and 600 ms make the four views pulse one after another.
            objectAnimator2.setStartDelay(200);
            objectAnimator3.setStartDelay(400);
            objectAnimator4.setStartDelay(600);
            animatorSet = new AnimatorSet();
            // setDuration on the set overrides each child's duration, so every pulse takes 800 ms.
            animatorSet.setDuration(800);
            animatorSet.playTogether(objectAnimator1, objectAnimator2, objectAnimator3, objectAnimator4);
            animatorSet.start();
        }
    }


    public void setImageViews(ImageView imageView1, ImageView imageView2, ImageView imageView3, ImageView imageView4) {
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.imageView4 = imageView4;
    }
}
