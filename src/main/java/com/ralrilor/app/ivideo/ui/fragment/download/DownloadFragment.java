/*
 * Hosts a two-page ViewPager in which page 0 is the downloading list and page 1 the finished list;
 * the tab texts switch pages and the page listener restyles the tabs and updates the header
 * buttons. restoreState must run before initData, since it reads the entry type and creates the
 * empty page list that initData checks. The send-more popup turns on send mode, which puts the
 * finished page into selection mode and hides the activity's detail view if it is showing,
 * remembering that in hasHiddenDetail. Cancelling send mode or detaching the fragment shows that
 * view again. updateSendButtons decides which of the two header buttons is visible from the
 * current page, whether any finished videos exist, and the send-mode flag.
 */
package com.ralrilor.app.ivideo.ui.fragment.download;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.download.task.Analytics;
import app.ui.adapter.FragmentListPagerAdapter2;
import app.media.util.VideoRepository;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.app.ivideo.ui.base.BaseFragment;
import com.ralrilor.app.ivideo.ui.videodetail.view.VideoDetailView;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = DownloadFragment.class.getSimpleName();

    /**
     * Key under which newInstance stores the entry type and restoreState reads it back.
     */
    private static final String KEY_FROM = "KEY_FROM";

    public ImageView backButton;

    public TextView downloadingTab;

    public TextView finishTab;

    public ViewPager viewPager;

    public ArrayList<Fragment> fragments;

    public FragmentListPagerAdapter2 pagerAdapter;

    /**
     * A value of 2 makes initData open on the finished page; other values leave page 0 selected.
     */
    public int fromType;

    public DownloadingPageFragment downloadingFragment;

    public DownloadedPageFragment downloadedFragment;

    public ImageView sendMoreButton;

    public TextView cancelSendButton;

    /**
     * True between choosing the send item in the popup and tapping cancel.
     */
    public boolean isSendMode;

    /**
     * Set only when entering send mode actually hid the detail view, so only a view this fragment
     * hid is shown again.
     */
    public boolean hasHiddenDetail;

    public static DownloadFragment newInstance(int fromType) {

        Bundle args = new Bundle();
        args.putInt(KEY_FROM, fromType);
        DownloadFragment fragment = new DownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_download_main;
    }

    @Override
    public void initView(View view) {
        backButton = (ImageView) findView(R.id.ll_back_download);
        downloadingTab = (TextView) findView(R.id.tv_downloading);
        finishTab = (TextView) findView(R.id.tv_download_finish);
        viewPager = (ViewPager) findView(R.id.vp_download);
        sendMoreButton = (ImageView) findView(R.id.iv_send_more);
        cancelSendButton = (TextView) findView(R.id.tv_cancel_send);
        //默认样式
        downloadingTab.setSelected(true);
        downloadingTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        finishTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        backButton.setOnClickListener(this);
        downloadingTab.setOnClickListener(this);
        finishTab.setOnClickListener(this);
        sendMoreButton.setOnClickListener(this);
        cancelSendButton.setOnClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 恢复进入发送模式时隐藏的详情页
        if (hasHiddenDetail) {
            // The flag is cleared first, so the detail view is restored at most once per hide.
            hasHiddenDetail = false;
            if (getActivity() instanceof MainActivity2) {
                ((MainActivity2) getActivity()).getVideoDetailView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initData() {
        // Pages are created only when the list is empty; the add order fixes the indices 0 and 1
        // that the rest of the class relies on.
        if (fragments.size() == 0) {
            downloadingFragment = new DownloadingPageFragment();
            downloadedFragment = new DownloadedPageFragment();
            fragments.add(downloadingFragment);
            fragments.add(downloadedFragment);
        }
        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new FragmentListPagerAdapter2(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // On page 0, updateSendButtons hides both header buttons whatever its argument;
                // page 1 lets them show.
                if (i == 0) {
                    downloadingTab.setSelected(true);
                    finishTab.setSelected(false);
                    downloadingTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    finishTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    updateSendButtons(false);
                } else {
                    downloadingTab.setSelected(false);
                    finishTab.setSelected(true);
                    finishTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    downloadingTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    updateSendButtons(true);
                    Analytics.logEvent(Utils.getApp(), "download_ui_click_playlist");
                }
            }
        });
        // Selecting page 1 after the listener is attached lets the listener restyle the tabs and
        // set up the send buttons.
        if (fromType == 2) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back_download:
                popFragment();
                Analytics.logEvent(Utils.getApp(), "download_ui_return");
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
                Analytics.logEvent(Utils.getApp(), "download_ui_click_playlist");
                break;
            case R.id.iv_send_more:
                // A detached fragment has no context for the popup, so the tap is ignored.
                if (getContext() == null) {
                    return;
                }
                PopupMenu popupWrapper = new PopupMenu(getContext(), v);
                popupWrapper.getMenuInflater().inflate(R.menu.send_more_menu, popupWrapper.getMenu());
                popupWrapper.setOnMenuItemClickListener(item -> {
                    if (item.getItemId() == R.id.send_more_button) {
                        // Send mode and the buttons are switched even if the finished page does
                        // not exist yet.
                        isSendMode = true;
                        updateSendButtons(true);
                        if (downloadedFragment != null) {
                            downloadedFragment.setSelectMode(isSendMode);
                            if (getActivity() instanceof MainActivity2) {
                                VideoDetailView videoDetailView = ((MainActivity2) getActivity()).getVideoDetailView();
                                // The detail view is hidden only if it is showing, and the flag
                                // records that so cancel restores exactly that case.
                                if (videoDetailView.getVisibility() == View.VISIBLE) {
                                    hasHiddenDetail = true;
                                    videoDetailView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    // Returning false reports the click as not consumed.
                    return false;
                });
                popupWrapper.show();
                break;
            case R.id.tv_cancel_send:
                isSendMode = false;
                // With send mode off, this shows the send-more button again if finished videos
                // exist, and hides cancel.
                updateSendButtons(true);
                if (downloadedFragment != null) {
                    downloadedFragment.setSelectMode(isSendMode);
                }
                if (hasHiddenDetail) {
                    hasHiddenDetail = false;
                    if (getActivity() instanceof MainActivity2) {
                        VideoDetailView videoDetailView = ((MainActivity2) getActivity()).getVideoDetailView();
                        if (videoDetailView.getVisibility() != View.VISIBLE) {
                            videoDetailView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing before initData has created the pages.
     */
    public void resetDownloadingSelection() {
        if (downloadingFragment != null) {
            downloadingFragment.updatePauseButton();
        }
    }

    public void refreshDownloading() {
        if (downloadingFragment != null) {
            downloadingFragment.updateBlankPlaceholder();
        }
    }

    public void refreshDownloaded() {
        if (downloadedFragment != null) {
            // Buttons are recomputed first, using the same repository query that refreshList
            // reloads the page from.
            updateSendButtons(true);
            downloadedFragment.refreshList();
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState, Bundle outState) {
        super.restoreState(savedInstanceState, outState);
        // The entry type is read from outState only when it holds KEY_FROM; otherwise fromType
        // keeps its current value, 0 by default.
        if (outState != null && outState.containsKey(KEY_FROM)) {
            fromType = outState.getInt(KEY_FROM);
        }
        // A fresh empty list makes initData build new page fragments each time state is restored.
        fragments = new ArrayList<>();
    }

    /**
     * On page 1 with 3 finished videos and refresh true, send mode off shows send-more and hides
     * cancel, while send mode on shows cancel and hides send-more; refresh false or no videos
     * hides both. The query argument 2 is the same one DownloadedPageFragment.refreshList uses.
     */
    public void updateSendButtons(boolean refresh) {
        // A null pager skips the page check and falls through to the repository-based logic.
        if (viewPager != null && viewPager.getCurrentItem() == 0) {
            sendMoreButton.setVisibility(View.INVISIBLE);
            cancelSendButton.setVisibility(View.INVISIBLE);
            return;
        }
        List<VideoInfo> list = VideoRepository.getVideosInTypes(2);
        if (list != null && list.size() > 0 && refresh) {
            if (isSendMode) {
                sendMoreButton.setVisibility(View.INVISIBLE);
                cancelSendButton.setVisibility(View.VISIBLE);
                // Returns early so cancel stays visible; every other path ends by hiding it.
                return;
            } else {
                sendMoreButton.setVisibility(View.VISIBLE);
            }
        } else {
            sendMoreButton.setVisibility(View.INVISIBLE);
        }
        cancelSendButton.setVisibility(View.INVISIBLE);
    }
}
