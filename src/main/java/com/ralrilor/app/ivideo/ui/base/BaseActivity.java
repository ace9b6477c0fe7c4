/*
 * Abstract base activity that fixes the startup order in onCreate: it styles the status bar before
 * super.onCreate, sets the layout from getLayoutId, registers with EventBus if enabled, passes the
 * launch intent to onNewIntent2, then calls initView, initListener and initData. Fragment
 * navigation replaces the getContainerId container, adds each change to the back stack and uses
 * named animation keys. Back presses first go to a Toggleable callback, which BaseFragment sets in
 * onResume. The class also clears Glide's memory cache on low memory, and its receiver register
 * and unregister wrappers swallow exceptions.
 */
package com.ralrilor.app.ivideo.ui.base;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import app.holder.Toggleable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import com.blankj.utilcode.util.BarUtils;

import com.bumptech.glide.Glide;

import com.bumptech.glide.manager.SupportRequestManagerFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * When this is non-null and isToggled returns true, onBackPressed drops the back press
     * entirely; setBackPressCallback replaces any earlier callback.
     */
    public Toggleable topBarCallback;
    /**
     * Read by BaseFragment.popFragment when no more than two fragments remain.
     */
    public BaseFragment topFragment;

    /**
     * 状态栏文字图标是否为黑色
     * @param isDark
     */
    public void setLightStatusBar(boolean isDark) {
        // The light-status-bar flag exists only from API 23, so on older versions this method does
        // nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            boolean isChangeable = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;

            View contentView = this.getWindow().getDecorView().getRootView();
            if (isChangeable) {
                int flag = contentView.getSystemUiVisibility();
                if (isDark) {
                    // Setting the flag gives dark icons, for light bar colors; clearing it gives
                    // light icons.
                    flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 黑色
                } else {
                    flag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 白色
                }
                contentView.setSystemUiVisibility(flag);
            }
        }
    }

    public void setFullScreen() {
        try {
            // Color 0 is fully transparent ARGB. Any exception from BarUtils is printed and
            // ignored.
            BarUtils.setStatusBarColor(this, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 23+ this chooses the icon color from the color's relative luminance. Below that it
     * darkens the color instead, because the icon color cannot be changed there.
     */
    public void setStatusBarColor2(int color) {
        boolean isChangeable = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;

        View contentView = this.getWindow().getDecorView().getRootView();
        if (isChangeable) {
            int flag = contentView.getSystemUiVisibility();
            boolean isDark;
            // The variable b holds the red channel and r the blue one, so the 0.2126 and 0.0722
            // weights below fall on red and blue, as in the sRGB relative-luminance formula.
            float b = (float) Color.red(color) / 255.0f;
            // This is sRGB linearization: values below 0.03928 are divided by 12.92, others become
            // ((c+0.055)/1.055)^2.4. For example, a channel of 255 gives 1.0, and a channel of 0
            // gives 0.
            b = b < 0.03928f ? b / 12.92f : (float) Math.pow((b + 0.055f) / 1.055f, 2.4f);

            float g = (float) Color.green(color) / 255.0f;
            g = g < 0.03928f ? g / 12.92f : (float) Math.pow((g + 0.055f) / 1.055f, 2.4f);

            float r = (float) Color.blue(color) / 255.0f;
            r = r < 0.03928f ? r / 12.92f : (float) Math.pow((r + 0.055f) / 1.055f, 2.4f);

            float L = 0.2126f * b + 0.7152f * g + 0.0722f * r;

            // This is the contrast ratio against white, (1.0+0.05)/(L+0.05).
            float constrastWithWhite = 1.05f / (L + 0.05f);
            // Dark icons are used when contrast with white is below 3, which means L above 0.3.
            // White (L=1) gives a ratio of 1, so it gets dark icons. Black (L=0) gives 21, so it
            // gets light icons.
            isDark = !(Math.abs(constrastWithWhite) >= 3);
            if (isDark) {
                flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 黑色
            } else if (!isDark) {
                flag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 白色
            }
            contentView.setSystemUiVisibility(flag);
        } else {
            float[] hsv = new float[3];
            Color.colorToHSV(color,hsv);//RGB to HSV
            // The HSV value is scaled by 0.6, so a value of 1.0 becomes 0.6. This darkens the bar
            // behind the icons, which stay light.
            hsv[2] *= 0.6f; // value component
            color = Color.HSVToColor(hsv);//HSV to RGB
        }

        // Window.setStatusBarColor exists only from API 21, so older versions stop after the flag
        // or darkening step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // On API 21 to 25, a black status color combined with a black navigation bar clears
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. Without that flag the window does not honor
        // setStatusBarColor, so the system draws its default bars. In every other case the flag is
        // added so that the color takes effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && color == Color.BLACK
                && getWindow().getNavigationBarColor() == Color.BLACK) {
            // 配置5.0到8.0间的问题
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        getWindow().setStatusBarColor(color);
    }

    //设置状态栏颜色
    public abstract int getStatusBarColorRes();

    /**
     * 获取布局id
     *
     * @return 布局id
     */
    public abstract int getLayoutId();

    /**
     * 获取页面容器布局Id
     *
     * @return
     */
    public abstract int getContainerId();

    /**
     * 初始化view
     */
    public abstract void initView();

    /**
     * 事件监听
     */
    public abstract void initListener();

    /**
     * 加载数据
     */
    public abstract void initData(Bundle savedInstanceState);

    @Override
    public void onBackPressed() {
        // BaseFragment.isToggled returns false by default, so normal back handling runs unless a
        // bound fragment overrides it.
        if (topBarCallback == null || !topBarCallback.isToggled()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onLowMemory() {
        try {
            // Glide requires clearMemory to run on the main thread, so calls from other threads
            // skip the cache clear but still reach super.onLowMemory.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(this.getApplicationContext()).clearMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onLowMemory();
    }

    public void setBackPressCallback(Toggleable c) {
        topBarCallback = c;
    }

    //添加页面，设置渐变动画
    public void addFragment(BaseFragment f, String tag) {
        // Animation keys are plain strings matched in the switch of addFragmentWithAnim. An
        // unmatched key gets the default transitions.
        addFragmentWithAnim(f, tag, "BaseFragment.ANI_ALPHAL_IN");
    }

    //添加页面，设置滑动动画
    public void addFragmentSlide(BaseFragment f, String tag) {
        addFragmentWithAnim(f, tag, "BaseFragment.ANI_SLIDE_ALL");
    }

    //获取当前window中最顶层的Fragment（Activity中持有的fragmentManager避免getTopFragment需要重写）
    //注意：以下逻辑会跳过RequestManagerFragment
    public Fragment getTopFragment() {
        // The manager's list is copied so that removing Glide's SupportRequestManagerFragment
        // entries does not touch the manager itself.
        List<Fragment> fragments = new ArrayList<>(getSupportFragmentManager().getFragments());

        Iterator<Fragment> iter = fragments.iterator();

        while (iter.hasNext()) {
            if (iter.next() instanceof SupportRequestManagerFragment) {
                iter.remove();
            }
        }
        // A fragment is returned only when at least two remain. For example, [A] gives null and
        // [A, B] gives B.
        if (fragments.size() > 1) {
            return fragments.get(fragments.size() - 1);
        } else {
            return null;
        }
    }

    //添加方法，设置动画
    public final void addFragmentWithAnim(BaseFragment f, String tag, String anim) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // setCustomAnimations applies only to operations added after it, which is why the switch
        // runs before replace.
        switch (anim) {
            case "BaseFragment.ANI_SLIDE_ALL":
                //实现Fragment动画
                fragmentTransaction.setCustomAnimations(com.ifun.download.video.R.anim.fragment_slide_from_right, com.ifun.download.video.R.anim.fragment_slide_to_left,
                        com.ifun.download.video.R.anim.fragment_slide_from_left, com.ifun.download.video.R.anim.fragment_slide_to_right);
                break;
            case "BaseFragment.ANI_ALPHAL_IN":
                //实现Fragment动画
                fragmentTransaction.setCustomAnimations(com.ifun.download.video.R.anim.fragment_enter_alpha, com.ifun.download.video.R.anim.fragment_exit_alpha,
                        com.ifun.download.video.R.anim.fragment_pop_enter_alpha, com.ifun.download.video.R.anim.fragment_pop_exit_alpha);
                break;
            case "BaseFragment.ANI_NO":

                break;
        }

        //添加back stack，不添加无法实现返回
        fragmentTransaction.addToBackStack(tag);
        //将fragment的id和展示该fragment的自定义view绑定
        fragmentTransaction.replace(getContainerId(), f, null);

        // commit schedules the transaction rather than running it at once, and it throws if called
        // after state is saved. setAddType(1) tells BaseFragment.popFragment to leave through
        // popBackStack.
        fragmentTransaction.commit();
        //记录fragment的添加方式
        f.setAddType(1);
    }

    /**
     * This is a hook called by onCreate with the launch intent before initView. It does not
     * override onNewIntent, so the shown code never passes later intents to it.
     */
    public void onNewIntent2(Intent intent){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // isFullScreen is false by default, so the color comes from the getStatusBarColorRes
        // resource.
        if (isFullScreen()) {
            setFullScreen();
        } else {
            setStatusBarColor2(this.getResources().getColor(getStatusBarColorRes()));
        }

        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        // 注册
        if (isEventBusEnabled() && !org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            // EventBus throws if an object registers twice, hence the isRegistered check.
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }

        onNewIntent2(getIntent());

        initView();

        initListener();

        // savedInstanceState is null on first creation.
        initData(savedInstanceState);
    }

    /**
     * Subclasses return true here to take the transparent setFullScreen path instead of
     * setStatusBarColor2.
     */
    public boolean isFullScreen() {
        return false;
    }

    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 反注册
        if (isEventBusEnabled() && org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            // Unregistration mirrors the check in onCreate, so the two stay paired for subclasses
            // that enable EventBus.
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A null receiver is ignored, and any exception, such as one for a receiver that is not
     * registered, is swallowed.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        if (receiver != null)
            try {
                super.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
    }

    /**
     * A failed registration returns null. That is also the return when no sticky broadcast
     * matches, so callers cannot tell the two apart.
     */
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        try {
            return super.registerReceiver(receiver, filter);
        } catch (Exception e) {
            return null;
        }
    }

}
