/*
 * Base for business activities. It supplies empty init hooks and a transparent status bar color,
 * and it cancels a running animatorSet after the activity is destroyed.
 */
package com.ralrilor.app.ivideo.ui.base;

import android.animation.AnimatorSet;
import android.os.Bundle;

import com.ifun.download.video.R;

public abstract class BaseBusinessActivity extends BaseActivity {

    public AnimatorSet animatorSet;

    @Override
    public int getContainerId() {
        // FragmentTransaction.replace rejects container id 0, so subclasses that call addFragment
        // must override this.
        return 0;
    }

    @Override
    public void initView() {

    }


    @Override
    public void initListener() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    public void cancelAnimator() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a running set is cancelled. A null or idle set is left alone.
        cancelAnimator();
    }

    @Override
    public int getStatusBarColorRes() {
        return R.color.transparent;
    }
}
