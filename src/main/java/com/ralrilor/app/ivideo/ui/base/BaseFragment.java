/*
 * Base fragment that inflates getLayoutId, keeps the result in rootView and calls initView then
 * initData from onViewCreated. addFragmentWithAnim replaces a container through the activity's
 * fragment manager with a back-stack entry, and marks the new fragment with addType 1 and
 * needBindActivity. popFragment reads addType to pop the back stack or remove the fragment.
 * addType survives recreation through the saved-state bundle. onResume binds the fragment as the
 * activity's back-press callback when needBindActivity is set, and after 400 ms sets isReady,
 * which popFragment waits for.
 */
package com.ralrilor.app.ivideo.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.holder.Marker;
import app.holder.Toggleable;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.manager.SupportRequestManagerFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * fragment基类
 */
public abstract class BaseFragment extends Fragment implements Toggleable, Marker {
    /**
     * rootView is null until onViewCreated runs.
     */
    public View rootView;
    /**
     * addChildFragment appends here, and removeFragment does not take entries out.
     */
    public List<BaseFragment> childFragments = new ArrayList<>();

    /**
     * Value 1 means the fragment was added through the back stack; popFragment pops it. The
     * default 0 means popFragment removes it with a transaction. Other values make popFragment do
     * nothing.
     */
    public int addType;

    //绑定当前Activity，响应activity的一些方法，如backpressed
    public boolean needBindActivity;

    @Override
    public boolean isToggled() {
        // Returning true from an override makes BaseActivity.onBackPressed drop the back press.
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
    public void onDestroy() {
        super.onDestroy();
        // This runs after super.onDestroy.
        releaseResources();
        // 反注册
        if (isEventBusEnabled() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * isReady turns true 400 ms after onResume, and no shown line sets it back to false.
     */
    public boolean isReady;

    @Override
    public void onResume() {
        super.onResume();
        // The no-argument Handler uses the current thread's looper, which is the main thread in
        // onResume.
        new Handler().postDelayed(() -> isReady = true, 400);
        if (needBindActivity && this.getActivity() instanceof BaseActivity)
            ((BaseActivity) this.getActivity()).setBackPressCallback(this);
    }

    //关闭自己，关闭方式需要区分addType
    public void popFragment() {
        // popFragment does nothing while the fragment is detached or during the first 400 ms after
        // onResume.
        if (getActivity() != null && isReady) {
            FragmentManager manager = getActivity().getSupportFragmentManager();

            List<Fragment> fragments = new ArrayList<>(manager.getFragments());

            Iterator<Fragment> iter = fragments.iterator();

            while (iter.hasNext()) {
                if (iter.next() instanceof SupportRequestManagerFragment) {
                    iter.remove();
                }
            }

            // With more than two fragments left, the second from the top is flagged so that it
            // rebinds as the back callback on its next onResume. For example, [A, B, C] flags B.
            // The cast requires that fragment to be a BaseFragment.
            if (fragments.size() > 2) {
                //下层fragment重新绑定activity
                ((BaseFragment) fragments.get(fragments.size() - 2)).setNeedBindActivity(true);
            } else {
                BaseFragment topFragment = ((BaseActivity) getActivity()).topFragment;
            }
            //addType为1时通过回退栈添加
            if (addType == 1) {
                // With an empty back stack there is nothing to pop, so the activity is finished
                // instead.
                if (manager.getBackStackEntryCount() > 0) {
                    manager.popBackStack();
                } else {
                    getActivity().finish();
                }
            } else if (addType == 0) {
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.remove(BaseFragment.this);
                fragmentTransaction.commit();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restoreState runs before EventBus registration, so addType is restored first. Overrides
        // receive the arguments bundle as the second parameter.
        this.restoreState(savedInstanceState, getArguments());
        if (isEventBusEnabled() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void restoreState(Bundle savedInstanceState, Bundle savedState) {
        // The key matches the one written in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("keySaveFragmentAddType")) {
            this.addType = savedInstanceState.getInt("keySaveFragmentAddType");
        }
    }

    /**
     * 加载布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View layoutId, Bundle savedInstanceState) {
        /**
         * 绑定初始化的回调
         */
        rootView = layoutId;
        // Both hooks run on every view creation, including when the view is rebuilt after a
        // back-stack return.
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
        // An id of -1 or a missing rootView returns null. The unchecked generic cast fails at the
        // call site if the view has another type.
        if (viewId != -1 && rootView != null) {
            return rootView.findViewById(viewId);
        } else {
            return null;
        }
    }

    /** Same as findViewById (the download pages call it by this name). */
    public final <T extends View> T findView(int viewId) {
        return findViewById(viewId);
    }


    //添加子fragment，设置滑动动画
    public void addChildFragmentSlide(int containerViewId, BaseFragment f, String tag) {
        // This goes through addFragmentWithAnim, so the fragment lands in the activity's fragment
        // manager, not the child manager.
        addFragmentWithAnim(containerViewId, f, tag, "BaseFragment.ANI_SLIDE_ALL");
    }

    //添加子fragment，设置渐变动画
    public void addFragment(int containerViewId, BaseFragment f, String tag) {
        addFragmentWithAnim(containerViewId, f, tag, "BaseFragment.ANI_ALPHAL_IN");
    }


    //添加子Fragment(父子关系为大到小，同activity为父级)
    public void addChildFragment(int containerViewId, BaseFragment f, String tag) {
        // Uses the child manager. An already-added fragment is replaced rather than added again,
        // and show undoes an earlier hide. Each call appends to childFragments, so adding the same
        // fragment twice lists it twice.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (f.isAdded()) {
            fragmentTransaction.replace(containerViewId, f, tag);
        } else {
            fragmentTransaction.add(containerViewId, f, tag);
        }
        fragmentTransaction.show(f);
        childFragments.add(f);

        // commitAllowingStateLoss does not throw after state is saved, but the change can be lost
        // if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
    }

    //添加fragment，设置动画
    public final void addFragmentWithAnim(int containerViewId, BaseFragment f, String tag, String anim) {
        // Nothing happens while detached.
        if (getActivity() != null) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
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

            // The tag names only the back-stack entry; replace passes a null tag, so
            // findFragmentByTag cannot find the fragment.
            fragmentTransaction.addToBackStack(tag);
            //将fragment的id和展示该fragment的自定义view绑定
            fragmentTransaction.replace(containerViewId, f, null);
            // addType 1 makes this fragment pop the back stack in popFragment. needBindActivity
            // makes it take over back presses on onResume.
            fragmentTransaction.commit();
            //记录fragment的添加方式
            f.setAddType(1);
            //新fragment需要接收事件
            f.setNeedBindActivity(true);
        }
    }

    //删除子Fragment(父子关系为大到小，同activity为父级)
    public void removeFragment(BaseFragment f) {
        // Only fragments in this fragment's child manager are removed, and one that is not added
        // is ignored.
        FragmentManager fragmentManager = getChildFragmentManager();
        if (f.isAdded()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(f);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }


    public void setAddType(int addType) {
        this.addType = addType;
    }

    public void setNeedBindActivity(boolean needBindActivity) {
        this.needBindActivity = needBindActivity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The value is saved under the key restoreState reads, so a recreated fragment keeps its
        // addType.
        outState.putInt("keySaveFragmentAddType", addType);
    }
}
