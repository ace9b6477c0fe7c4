/*
 * Hosts a two-page download screen: page 0 holds the downloading fragment and page 1 the
 * downloaded one. The two tab labels switch pages, and a launching intent whose type extra is 2
 * opens the screen on page 1. Multi-select on the finished page is entered from a popup menu and
 * left with the cancel label. Each change sets multiSelect, refreshes the header buttons through
 * updateSendMore and passes the mode to the downloaded fragment. Both the back view and the back
 * key log the same return event. onDestroy posts a FileRecord of type 4 on the default EventBus.
 */
package com.ralrilor.app.ivideo.ui.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.widget.PopupMenu;
import com.blankj.utilcode.util.BarUtils;

import app.download.task.Analytics;
import app.ui.listener.DownloadPageListener;
import app.ui.adapter.FragmentListPagerAdapter2;
import app.media.util.VideoRepository;
import app.cache.record.FileRecord;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.fragment.DownloadedFragment;
import com.ralrilor.app.ivideo.ui.fragment.DownloadingFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadActivity extends BaseActivity implements View.OnClickListener {
    public DownloadingFragment downloadingFragment;
    public DownloadedFragment downloadedFragment;
    public FragmentListPagerAdapter2 pagerAdapter;
    public ImageView backButton;
    public TextView downloadingTab;
    public TextView finishedTab;
    public ViewPager viewPager;
    public ImageView sendMoreButton;
    public TextView cancelSendButton;
    /**
     * True while the finished page is in multi-select; updateSendMore reads it to choose which
     * header button to show.
     */
    public boolean multiSelect;

    /**
     * 当按钮被点击了的时候
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back_download:
                finish();
                Analytics.logEvent(this, "download_ui_return");
                break;
            case R.id.tv_downloading:
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.tv_download_finish:
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                Analytics.logEvent(this, "download_ui_click_playlist");
                break;
            case R.id.iv_send_more:
                PopupMenu popupMenu = new PopupMenu(this, v);
                MenuInflater inflater = popupMenu.getMenuInflater();
                Menu menu = popupMenu.getMenu();
                inflater.inflate(R.menu.send_more_menu, menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.send_more_button:
                                // Turns multi-select on, then refreshes the header buttons and
                                // passes the new mode to the finished page if that page exists.
                                multiSelect = true;
                                updateSendMore(true);
                                if (downloadedFragment != null) {
                                    downloadedFragment.setEditMode(multiSelect);
                                }
                                break;
                        }
                        // Returning false reports the menu item as not consumed by this listener.
                        return false;
                    }
                });
                popupMenu.show();
                break;
            case R.id.tv_cancel_send:
                // Mirrors the menu path with multi-select off: the header is rebuilt and the
                // finished page is told to leave edit mode.
                multiSelect = false;
                updateSendMore(true);
                if (downloadedFragment != null) {
                    downloadedFragment.setEditMode(multiSelect);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_download);
        backButton = findViewById(R.id.ll_back_download);
        downloadingTab = findViewById(R.id.tv_downloading);
        finishedTab = findViewById(R.id.tv_download_finish);
        viewPager = findViewById(R.id.vp_download);
        sendMoreButton = findViewById(R.id.iv_send_more);
        cancelSendButton = findViewById(R.id.tv_cancel_send);
        // The initial styling assumes page 0: the downloading tab is selected at 18sp and the
        // finished tab is at 16sp.
        downloadingTab.setSelected(true);
        downloadingTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        finishedTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        backButton.setOnClickListener(this);
        downloadingTab.setOnClickListener(this);
        finishedTab.setOnClickListener(this);
        sendMoreButton.setOnClickListener(this);
        cancelSendButton.setOnClickListener(this);
        ArrayList<Fragment> flist = new ArrayList<>();
        downloadingFragment = new DownloadingFragment();
        downloadedFragment = new DownloadedFragment();
        flist.add(downloadingFragment);
        flist.add(downloadedFragment);
        pagerAdapter = new FragmentListPagerAdapter2(getSupportFragmentManager(), flist);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new DownloadPageListener(this));
        // A type extra of 2 lands on the finished page; any other or missing value, read as -1,
        // keeps page 0.
        if (getIntent() != null && getIntent().getIntExtra("type", -1) == 2) {
            viewPager.setCurrentItem(1);
        }
        Analytics.logEvent(this, "download_ui_open");
    }

    /**
     * Forwards to the downloading page's updatePauseButton when that page exists.
     */
    public void pauseDownloadingTasks() {
        if (downloadingFragment != null) {
            downloadingFragment.updatePauseButton();
        }
    }

    /**
     * Forwards to the downloading page's updateBlankView when that page exists.
     */
    public void resumeDownloadingTasks() {
        if (downloadingFragment != null) {
            downloadingFragment.updateBlankView();
        }
    }

    /**
     * On page 0 both header buttons are hidden. On the other page, send-more shows only when
     * VideoRepository returns a non-empty list for type 2 and the argument is true, and in
     * multi-select the cancel label takes its place. For example, a non-empty list with a true
     * argument and multiSelect false shows send-more and hides cancel.
     */
    public void updateSendMore(boolean successCount) {
        if (viewPager != null && viewPager.getCurrentItem() == 0) {
            sendMoreButton.setVisibility(View.INVISIBLE);
            cancelSendButton.setVisibility(View.INVISIBLE);
            return;
        }
        List<VideoInfo> files = VideoRepository.getVideosInTypes(2);
        if (files != null && files.size() > 0 && successCount) {
            if (multiSelect) {
                sendMoreButton.setVisibility(View.INVISIBLE);
                cancelSendButton.setVisibility(View.VISIBLE);
                // This early return keeps cancel visible; every other path on this page falls
                // through and hides it.
                return;
            } else {
                sendMoreButton.setVisibility(View.VISIBLE);
            }
        } else {
            sendMoreButton.setVisibility(View.INVISIBLE);
        }
        cancelSendButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Rebuilds the header buttons, then asks the finished page to reload its videos. Does nothing
     * before that page is created.
     */
    public void refreshDownloadedList() {
        if (downloadedFragment != null) {
            updateSendMore(true);
            downloadedFragment.loadVideos();
        }
    }

    /**
     * 当用户点击返回按钮的时候(手机的硬件按钮)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            Analytics.logEvent(this, "download_ui_return");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Writes nothing to outState and does not call super, so no superclass state, such as view or
     * fragment state, is saved for recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileRecord record = new FileRecord();
        record.type = 4;
        EventBus.getDefault().post(record);
    }
}
