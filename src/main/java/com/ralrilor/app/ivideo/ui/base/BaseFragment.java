package com.ralrilor.app.ivideo.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.holder.Marker;
import app.holder.Toggleable;

import b.j.a.a_2;
import b.j.a.h_2;
import b.j.a.i_2;
import b.j.a.r;

import com.bumptech.glide.manager.SupportRequestManagerFragment;

import h.a.b.c_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * fragment基类
 */
public abstract class BaseFragment extends Fragment implements Toggleable, Marker {
    /**
     * Base fragment: remembers how it was added so popFragment can close it the matching way, and
     * restores that across recreation.
     */
    public View rootView;
    public List<BaseFragment> childFragments = new ArrayList<>();

    public int addType;

    //绑定当前Activity，响应activity的一些方法，如backpressed
    public boolean needBindActivity;

    @Override
    public boolean isToggled() {
        return false;
    }

    /**
     * 获取布局id
     *
     * @return 布局id
     */
    public abstract int getLayoutId();

    /**
     * 初始化fragment，传入布局
     *
     * @param layoutId 根布局
     */
    public abstract void initView(final View layoutId);

    public void initData() {
    }

    public void releaseResources() {
    }

    @Override
    public void e0() {
        F = true;
        releaseResources();
        // 反注册
        if (isEventBusEnabled() && c_2.b().a(this)) {
            c_2.b().d(this);
        }
    }

    public boolean isReady;

    @Override
    public void r0() {
        F = true;
        // Closing is blocked for the first 400 ms after resume so a quick second tap cannot pop
        // during the enter animation.
        new Handler().postDelayed(() -> isReady = true, 400);
        // Only fragments flagged to bind become the activity's back press callback.
        if (needBindActivity && this.j() instanceof BaseActivity)
            ((BaseActivity) this.j()).setBackPressCallback(this);
    }

    //关闭自己，关闭方式需要区分addType
    public void popFragment() {
        if (j() != null && isReady) {
            h_2 manager = j().j();

            List<Fragment> fragments = new ArrayList<>(manager.d());

            Iterator<Fragment> iter = fragments.iterator();

            while (iter.hasNext()) {
                if (iter.next() instanceof SupportRequestManagerFragment) {
                    iter.remove();
                }
            }

            // With more than two pages the page below is flagged so it rebinds back handling when
            // it resumes.
            if (fragments.size() > 2) {
                //下层fragment重新绑定activity
                ((BaseFragment) fragments.get(fragments.size() - 2)).setNeedBindActivity(true);
            } else {
                BaseFragment topFragment = ((BaseActivity) j()).topFragment;
            }
            //addType为1时通过回退栈添加
            if (addType == 1) {
                // With an empty back stack nothing can be popped, so the whole activity is
                // finished.
                if (manager.b() > 0) {
                    i_2 managerImpl = (i_2) manager;
                    managerImpl.a(managerImpl.new i_3(null, -1, 0), false);
                } else {
                    j().finish();
                }
            } else if (addType == 0) {
                i_2 managerImpl = (i_2) manager;
                r fragmentTransaction = new a_2(managerImpl);
                fragmentTransaction.d(BaseFragment.this);
                fragmentTransaction.b();
            }
        }
    }

    /**
     * 是否注册 eventbus
     *
     * @return
     */
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        // addType is restored before any use so a recreated page still closes the way it was
        // added.
        this.restoreState(savedInstanceState, o());
        if (isEventBusEnabled() && !c_2.b().a(this)) {
            c_2.b().c(this);
        }
    }

    public void restoreState(Bundle savedInstanceState, Bundle savedState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("keySaveFragmentAddType")) {
            this.addType = savedInstanceState.getInt("keySaveFragmentAddType");
        }
    }

    /**
     * 加载布局
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void a(View layoutId, Bundle savedInstanceState) {
        /**
         * 绑定初始化的回调
         */
        rootView = layoutId;
        initView(layoutId);
        initData();
    }

    /**
     * 获取rootView中的控件
     *
     * @param viewId 控件的id
     * @return 控件
     */
    @SuppressWarnings("unchecked")
    public final <T extends View> T findViewById(int viewId) {
        // Returns null before the view is created or for id -1.
        if (viewId != -1 && rootView != null) {
            return rootView.findViewById(viewId);
        } else {
            return null;
        }
    }


    //添加子fragment，设置滑动动画
    public void addChildFragmentSlide(int containerViewId, BaseFragment f, String tag) {
        addFragmentWithAnim(containerViewId, f, tag, "BaseFragment.ANI_SLIDE_ALL");
    }

    //添加子fragment，设置渐变动画
    public void addFragment(int containerViewId, BaseFragment f, String tag) {
        addFragmentWithAnim(containerViewId, f, tag, "BaseFragment.ANI_ALPHAL_IN");
    }


    //添加子Fragment(父子关系为大到小，同activity为父级)
    public void addChildFragment(int containerViewId, BaseFragment f, String tag) {
        r fragmentTransaction = p().a();
        // Fragments already added skip the extra argument used for new ones, and every child is
        // kept in childFragments.
        if (f.N()) {
            fragmentTransaction.a(containerViewId, f, tag);
        } else {
            fragmentTransaction.a(containerViewId, f, tag, 1);
        }
        fragmentTransaction.e(f);
        childFragments.add(f);

        fragmentTransaction.b();
    }

    //添加fragment，设置动画
    public final void addFragmentWithAnim(int containerViewId, BaseFragment f, String tag, String anim) {
        if (j() != null) {
            r fragmentTransaction = j().j().a();
            switch (anim) {
                case "BaseFragment.ANI_SLIDE_ALL":
                    //实现Fragment动画
                    fragmentTransaction.a(com.ifun.download.video.R.anim.fragment_slide_from_right, com.ifun.download.video.R.anim.fragment_slide_to_left,
                            com.ifun.download.video.R.anim.fragment_slide_from_left, com.ifun.download.video.R.anim.fragment_slide_to_right);
                    break;
                case "BaseFragment.ANI_ALPHAL_IN":
                    //实现Fragment动画
                    fragmentTransaction.a(com.ifun.download.video.R.anim.fragment_enter_alpha, com.ifun.download.video.R.anim.fragment_exit_alpha,
                            com.ifun.download.video.R.anim.fragment_pop_enter_alpha, com.ifun.download.video.R.anim.fragment_pop_exit_alpha);
                    break;
                case "BaseFragment.ANI_NO":
                    break;
            }

            fragmentTransaction.a(tag);
            //将fragment的id和展示该fragment的自定义view绑定
            fragmentTransaction.a(containerViewId, f, null);
            fragmentTransaction.b();
            //记录fragment的添加方式
            f.setAddType(1);
            //新fragment需要接收事件
            f.setNeedBindActivity(true);
        }
    }

    //删除子Fragment(父子关系为大到小，同activity为父级)
    public void removeFragment(BaseFragment f) {
        h_2 fragmentManager = p();
        if (f.N()) {
            r fragmentTransaction = fragmentManager.a();
            fragmentTransaction.d(f);
            fragmentTransaction.b();
        }
    }


    public void setAddType(int addType) {
        this.addType = addType;
    }

    public void setNeedBindActivity(boolean needBindActivity) {
        this.needBindActivity = needBindActivity;
    }

    @Override
    public void d(Bundle outState) {
        // Saved so restoreState can keep the close method after process or configuration
        // recreation.
        outState.putInt("keySaveFragmentAddType", addType);
    }
}
