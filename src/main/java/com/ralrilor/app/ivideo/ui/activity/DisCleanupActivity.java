/*
 * Drives a file-cleanup screen with five ViewPager pages built in a fixed order (all, video,
 * photo, apk, other), and each page's index matches its tab. onCreate attaches a
 * DisCleanupPageListener built from this activity and starts a DisCleanupLoadTask on an IO thread.
 * Tab clicks only move the pager. The edit button toggles a mode that wipes every selection. The
 * clean button deletes flagged files from disk, shrinks fileItems and then redraws the visible
 * page.
 */
package com.ralrilor.app.ivideo.ui.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.cache.filemanager.FileItem;
import app.ui.listener.DisCleanupLoadTask;
import app.ui.listener.DisCleanupPageListener;
import app.ui.adapter.FragmentListPagerAdapter2;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.filemanager.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that sorts files into five tabbed pages and has an edit mode for picking and deleting
 * them. fileItems holds every loaded item (scanned is set once the scan has finished), and
 * selectedFiles tracks the checked ones.
 */
public class DisCleanupActivity extends BaseActivity implements View.OnClickListener {
    /**
     * deleteSelectedFiles replaces this with a new list of the unselected items, so anything still
     * holding the old list object keeps the contents from before the delete.
     */
    public List<FileItem> fileItems = new ArrayList<>();
    public boolean scanned;
    /**
     * When true, the current page shows selection controls and the clean button is visible. In the
     * shown code, only the edit button flips it.
     */
    public boolean editMode;
    /**
     * The edit toggle resets each tracked item's selected flag before clearing this list. Deletion
     * itself reads the flag on fileItems, not this list.
     */
    public List<FileItem> selectedFiles = new ArrayList<>();
    public ImageView backButton;
    public TextView editButton;
    public LinearLayout tabLayout;
    public TextView tabAll;
    public TextView tabVideo;
    public TextView tabPhoto;
    public TextView tabApk;
    public TextView tabOther;
    public ViewPager viewPager;
    public TextView cleanButton;
    public FragmentListPagerAdapter2 pagerAdapter;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_abount_back:
                finish();
                break;
            case R.id.tv_clean:
                deleteSelectedFiles();
                break;
            case R.id.tv_edit:
                // Entering and leaving edit mode both start from no selection. The flags on
                // tracked items are reset, the list is emptied and every page drops its own
                // selection before the buttons and the visible page are refreshed.
                editMode = !editMode;
                for (int i = 0; i < selectedFiles.size(); i++) {
                    FileItem item = selectedFiles.get(i);
                    item.selected = false;
                }
                selectedFiles.clear();
                if (pagerAdapter != null && pagerAdapter.fragments != null) {
                    for (int i = 0; i < pagerAdapter.fragments.size(); i++) {
                        // Each page is cast to BaseFragment, so every entry in the adapter's list
                        // must be one.
                        BaseFragment f = (BaseFragment) pagerAdapter.fragments.get(i);
                        f.clearSelection();
                    }
                }
                updateCleanButton();
                notifyFragmentEditMode();
                break;
            case R.id.tv_tab_all:
                selectTab(0);
                break;
            case R.id.tv_tab_video:
                selectTab(1);
                break;
            case R.id.tv_tab_photo:
                selectTab(2);
                break;
            case R.id.tv_tab_apk:
                selectTab(3);
                break;
            case R.id.tv_tab_other:
                selectTab(4);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_dis_clean);
        backButton = findViewById(R.id.iv_abount_back);
        editButton = findViewById(R.id.tv_edit);
        tabLayout = findViewById(R.id.ll_tab);
        tabAll = findViewById(R.id.tv_tab_all);
        tabVideo = findViewById(R.id.tv_tab_video);
        tabPhoto = findViewById(R.id.tv_tab_photo);
        tabApk = findViewById(R.id.tv_tab_apk);
        tabOther = findViewById(R.id.tv_tab_other);
        viewPager = findViewById(R.id.vp_dis_content);
        cleanButton = findViewById(R.id.tv_clean);
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        tabAll.setOnClickListener(this);
        tabVideo.setOnClickListener(this);
        tabPhoto.setOnClickListener(this);
        tabApk.setOnClickListener(this);
        tabOther.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        // Styles tab 0 as selected before the pager exists, matching the pager's default first
        // page.
        selectTabStyle(0);
        List<Fragment> fragments = new ArrayList<>();
        // The arguments 6, 1, 3, 4 and 5 are passed as they are to each page. The order of the
        // list must match the tab indexes 0 to 4 that selectTab uses.
        BaseFragment all = BaseFragment.newInstance(6);
        BaseFragment video = BaseFragment.newInstance(1);
        BaseFragment photoFragment = BaseFragment.newInstance(3);
        BaseFragment apkFragment = BaseFragment.newInstance(4);
        BaseFragment otherFragment = BaseFragment.newInstance(5);
        fragments.add(all);
        fragments.add(video);
        fragments.add(photoFragment);
        fragments.add(apkFragment);
        fragments.add(otherFragment);
        pagerAdapter = new FragmentListPagerAdapter2(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new DisCleanupPageListener(this));
        // The load task receives this activity and runs on an IO worker thread, so onCreate
        // returns before loading finishes.
        ThreadUtils.executeByIo(new DisCleanupLoadTask(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key-down and simply closes the screen, so the default back handling
        // never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Returns the page at the pager's current index, or null before the pager and adapter exist.
     * The index is used as it is, so it must fall within the five pages.
     */
    public BaseFragment getCurrentFragment() {
        if (viewPager != null && pagerAdapter != null) {
            int index = viewPager.getCurrentItem();
            BaseFragment current = (BaseFragment) pagerAdapter.fragments.get(index);
            return current;
        }
        return null;
    }

    /**
     * Static forwarder that refreshes the visible page with the current editMode.
     */
    public static void refreshFragment(DisCleanupActivity activity) {
        activity.notifyFragmentEditMode();
    }

    public static void highlightTab(DisCleanupActivity activity, int index) {
        activity.selectTabStyle(index);
    }

    public final void selectTab(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Every child of tabLayout must be a TextView. The chosen tab is marked selected at 18sp and
     * every other tab is unselected at 16sp. For index 2, the photo tab gets 18sp and the other
     * four get 16sp.
     */
    public final void selectTabStyle(int index) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView view = (TextView) tabLayout.getChildAt(i);
            float size = 16;
            if (index == i) {
                view.setSelected(true);
                size = 18;
            } else {
                view.setSelected(false);
            }
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * Walks fileItems once. An item whose selected flag is set is deleted from disk when its name,
     * used as a path, exists, and it is dropped from the list either way; unselected items are
     * kept. With three items where only the second is flagged, fileItems becomes the first and
     * third. editMode is left as it is.
     */
    public void deleteSelectedFiles() {
        List<FileItem> selectList = new ArrayList<>();
        for (int i = 0; i < fileItems.size(); i++) {
            FileItem item = fileItems.get(i);
            if (item.selected) {
                File file = new File(item.name);
                if (file.exists()) {
                    FileUtils.delete(file);
                }
            } else {
                selectList.add(item);
            }
        }
        selectedFiles.clear();
        fileItems = selectList;
        notifyFragmentEditMode();

    }

    /**
     * Pushes the current editMode into the visible page only; the other pages are not refreshed
     * here.
     */
    public final void notifyFragmentEditMode() {
        BaseFragment current = getCurrentFragment();
        if (current != null) {
            current.refreshView(editMode);
        }
    }

    /**
     * An empty page hides the edit button with INVISIBLE, which keeps its layout space, and
     * removes the clean button with GONE. A page with items defers to updateCleanButton, so the
     * button text and visibility follow editMode.
     */
    public void updateEditButtonVisibility() {
        final BaseFragment current = getCurrentFragment();
        if (current == null) {
            return;
        }
        if (current.hasItems) {
            editButton.setVisibility(View.VISIBLE);
            updateCleanButton();
        } else {
            editButton.setVisibility(View.INVISIBLE);
            cleanButton.setVisibility(View.GONE);
        }
    }

    public void updateCleanButton() {
        if (editMode) {
            // 取消状态
            editButton.setText(R.string.cancel);
            cleanButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setText(R.string.editor_str);
            cleanButton.setVisibility(View.GONE);
        }
    }
}
