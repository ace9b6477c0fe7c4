/*
 * Base for overlays that fade in and out inside a parent view. The constructor inflates the layout
 * chosen by getLayoutRes, attaches it to the parent and hands it to bindViews. After that, show
 * and hide run lazily built alpha animations. showRequested and hideRequested record the latest
 * request, so a late callback from the other animation does nothing.
 */
package app.player.hud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public abstract class BaseDialog {
    public final View rootView;

    /**
     * getLayoutRes and bindViews run before any subclass constructor body or field initializer, so
     * fields set in bindViews must be declared without initializers or they would be reset.
     */
    public BaseDialog(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(getLayoutRes(), parent, false);
        parent.addView(rootView);
        bindViews(rootView);
    }

    public abstract void bindViews(View rootView);

    public abstract int getLayoutRes();

    public boolean showRequested, hideRequested;
    public boolean visible;
    /**
     * Current side as stored by the subclass setSide calls; it starts at 1.
     */
    public int mode = 1;

    public void hide() {
        this.hideRequested = true;
        this.showRequested = false;
        // A hidden overlay has nothing to fade, so only the flags change.
        if (!visible) return;
        rootView.clearAnimation();
        if (hideAnimation == null) {
            hideAnimation = new AlphaAnimation(1, 0);
            hideAnimation.setDuration(400);
            // The view stays fully shown for 400 ms before the 400 ms fade begins.
            hideAnimation.setStartOffset(400L);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A show issued after this hide started keeps the view on screen.
                    if (showRequested) return;
                    if (rootView != null) {
                        rootView.setVisibility(View.GONE);
                        visible = false;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        rootView.setAnimation(hideAnimation);
        hideAnimation.start();
    }

    public AlphaAnimation hideAnimation;
    public AlphaAnimation showAnimation;

    public void show() {
        this.showRequested = true;
        this.hideRequested = false;
        rootView.clearAnimation();
        // visible is set before the fade runs. If a hide is pending, visible is still true, so
        // show only clears the fade-out and returns.
        if (visible) return;
        visible = true;
        if (showAnimation == null) {
            showAnimation = new AlphaAnimation(0, 1);
            showAnimation.setDuration(200);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (hideRequested) return;
                    if (rootView != null) {
                        rootView.setVisibility(View.VISIBLE);
                        visible = true;
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        rootView.setAnimation(showAnimation);
        showAnimation.start();
    }
}
