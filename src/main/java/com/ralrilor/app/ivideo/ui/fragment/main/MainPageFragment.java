/*
 * Builds the app's main page: the view is bound, a pager adapter is tied to the tab strip, and the
 * feed is either loaded through DataLoader with a MainDataListener or redrawn from a response kept
 * in mainData. showMainData turns each FeedSection into a RecommendationListFragment2 page,
 * reusing pages the child fragment manager still holds with the same type code, and then labels
 * the tabs. Clicks open search or downloads in the host activity's container, start send or
 * receive activities after a storage permission check, or toggle the drawer. The download badge
 * and the slide red point are recounted from VideoRepository on an io thread and applied on the
 * main thread, on resume and on FileRecord events. mainData is written out in onSaveInstanceState
 * and read back in restoreState, so a recreated view can skip the load.
 */
package com.ralrilor.app.ivideo.ui.fragment.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.data.loader.DataLoader;
import app.data.model.dto.FeedPageResponse;
import app.data.model.dto.FeedSection;
import app.download.task.Analytics;
import app.cache.record.FileRecord;
import app.media.util.VideoRepository;
import app.ui.adapter.BaseFragmentListPagerAdapter;
import app.ui.listener.main.MainDataListener;
import app.ui.listener.main.MainPermissionListener;
import app.ui.listener.main.MainSendPermissionListener;
import app.ui.listener.main.MainTabListener;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.android.material.tabs.TabLayout;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.app.ivideo.ui.activity.ReceiveActivity;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;
import com.ralrilor.app.ivideo.ui.base.BaseActivity;
import com.ralrilor.app.ivideo.ui.base.BaseBusinessFragment;
import com.ralrilor.app.ivideo.ui.base.BaseFragment;
import com.ralrilor.app.ivideo.ui.fragment.RecommendationListFragment2;
import com.ralrilor.app.ivideo.ui.fragment.SlideFragment;
import com.ralrilor.app.ivideo.ui.fragment.download.DownloadFragment;
import com.ralrilor.app.ivideo.ui.fragment.search.SearchFragment2;

import io.reactivex.subscribers.DisposableSubscriber;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainPageFragment extends BaseBusinessFragment implements View.OnClickListener {
    public static final String TAG = MainPageFragment.class.getSimpleName();
    public LinearLayout loadingLayout;
    public TextView downloadCount;
    public TextView retryButton;
    public LinearLayout networkErrorLayout;
    public TabLayout titleTab;
    public ViewPager viewPager;
    /**
     * The last feed response. When it is non-null at initView, the page is rebuilt from it instead
     * of being loaded again. In this file it is assigned only in restoreState.
     */
    public FeedPageResponse mainData;
    public LinearLayout sendLayout;
    public LinearLayout receiveLayout;
    public FrameLayout downloadButton;
    public TextView editUrl;
    public ImageView icon1;
    public ImageView icon2;
    public ImageView icon3;
    public ImageView icon4;
    /**
     * Sections of the last response shown. Tab i takes its label from dataList.get(i), so the
     * order must match fragmentList.
     */
    public List<FeedSection> dataList;
    public BaseFragmentListPagerAdapter adapter;
    public ImageView slideButton;
    public View slideRedPoint;
    /**
     * Pages handed to the adapter. As a field, it outlives view recreation. It is rebuilt only
     * when its size differs from the section count.
     */
    public List<BaseFragment> fragmentList =new ArrayList<>();
    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void initView(View contentView) {
        loadingLayout = contentView.findViewById(R.id.ll_main_loading);
        icon1 = contentView.findViewById(R.id.iv1_main);
        icon2 = contentView.findViewById(R.id.iv2_main);
        icon3 = contentView.findViewById(R.id.iv3_main);
        icon4 = contentView.findViewById(R.id.iv4_main);
        CoordinatorLayout coordinatorLayout = contentView.findViewById(R.id.coordinator);
        viewPager = contentView.findViewById(R.id.vp_content);
        titleTab = contentView.findViewById(R.id.title_tab);
        downloadButton = contentView.findViewById(R.id.iv_download_main);
        downloadCount = contentView.findViewById(R.id.download_count);
        networkErrorLayout = contentView.findViewById(R.id.ll_network_error);
        retryButton = contentView.findViewById(R.id.tv_retry);
        slideRedPoint = contentView.findViewById(R.id.slide_red_point);
        editUrl = contentView.findViewById(R.id.edit_url);
        sendLayout = contentView.findViewById(R.id.ll_send);
        receiveLayout = contentView.findViewById(R.id.ll_receive);
        slideButton = contentView.findViewById(R.id.ll_slide_button);
        // The adapter is created once per fragment instance, so a recreated view reattaches the
        // same adapter and its pages.
        if (adapter==null){
            adapter = new BaseFragmentListPagerAdapter(getChildFragmentManager());
        }
        // Any IllegalStateException from setAdapter is ignored, so the tab wiring below still
        // runs.
        try {
            viewPager.setAdapter(adapter);
        } catch (IllegalStateException e) {

        }
        // The tabs mirror the adapter's pages. Their custom views are filled in later by
        // showMainData.
        titleTab.setupWithViewPager(viewPager);
        retryButton.setOnClickListener(this);
        editUrl.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        sendLayout.setOnClickListener(this);
        receiveLayout.setOnClickListener(this);
        slideButton.setOnClickListener(this);
        titleTab.addOnTabSelectedListener(new MainTabListener(this));
        // With no saved response, the loading layout and animation are shown until
        // MainDataListener receives the result. All four string arguments are empty here, as they
        // are in refresh and retry.
        if (mainData == null) {
            loadingLayout.setVisibility(View.VISIBLE);
            startAnimator();
            DataLoader.loadFeedPage("", "", "", "", new MainDataListener(this));
        }else {
            showMainData(mainData);
        }
        setImageViews(icon1, icon2, icon3, icon4);
        // Counts unfinished videos synchronously on the calling thread, unlike
        // updateDownloadCount, which works on an io thread.
        refreshDownloadCount();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores addType and, when present, the response. In this file restoreState reads back
        // only the "mainData" key.
        outState.putInt("keySaveFragmentAddType", addType);
        if (mainData != null) {
            outState.putParcelable("mainData", mainData);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_retry:
                // Disables the retry button, then repeats the load that initView starts.
                retryButton.setEnabled(false);
                loadingLayout.setVisibility(View.VISIBLE);
                startAnimator();
                DataLoader.loadFeedPage("", "", "", "", new MainDataListener(this));
                break;
            case R.id.edit_url:
                // The search page opens only when the host is a BaseActivity. Otherwise the click
                // does nothing and no event is logged.
                if (getActivity() instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) getActivity();
                    int containerId = baseActivity.getContainerId();
                    addFragment(containerId, new SearchFragment2(), SearchFragment2.TAG);
                    Analytics.logEvent(getContext(),"home_search");
                }
                break;
            case R.id.iv_download_main:
                if (getActivity() instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) getActivity();
                    int containerId = baseActivity.getContainerId();
                    addFragment(containerId, DownloadFragment.newInstance(1), DownloadFragment.TAG);
                }

                break;
            case R.id.ll_send:
                // Both read and write storage must be granted to launch SendActivity directly. If
                // not, the STORAGE group is requested and MainSendPermissionListener gets the
                // result. The event is logged in both branches.
                if (!PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    String[] permissions = new String[]{PermissionConstants.STORAGE};
                    PermissionUtils permissionUtils = PermissionUtils.permission(permissions);
                    permissionUtils.callback(new MainSendPermissionListener(this));
                    permissionUtils.request();
                } else {
                    Intent sendIntent = new Intent(getContext(), SendActivity.class);
                    // SendActivity receives an int extra "type" of 1.
                    sendIntent.putExtra("type", 1);
                    startActivity(sendIntent);
                }
                Analytics.logEvent(getContext(),"home_send_btn_click");
                break;
            case R.id.ll_receive:
                // Same check as send, but the result goes to MainPermissionListener and the direct
                // path opens ReceiveActivity without extras.
                if (!PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    String[] permissions = new String[]{PermissionConstants.STORAGE};
                    PermissionUtils permissionUtils = PermissionUtils.permission(permissions);
                    permissionUtils.callback(new MainPermissionListener(this));
                    permissionUtils.request();
                } else {
                    startActivity(new Intent(getContext(), ReceiveActivity.class));
                }
                Analytics.logEvent(getContext(),"home_receive_btn_click");
                break;
            case R.id.ll_slide_button:
                // The drawer exists only on MainActivity2. It closes if open at the start edge and
                // opens otherwise.
                if (getActivity() instanceof MainActivity2) {
                    DrawerLayout drawerLayout = ((MainActivity2) getActivity()).getDrawerLayout();
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        drawerLayout.openDrawer(GravityCompat.START);
                    }
                }
                break;
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Both badges are refreshed asynchronously each time the fragment resumes.
        updateSlideRedPoint();
        updateDownloadCount();
    }

    public final void showMainData(FeedPageResponse data) {
        // Returns when the fragment is not added, is detached or is being removed, so a late load
        // result touches no views.
        if(!isAdded()||isDetached()||isRemoving()){
            return;
        }
        cancelAnimator();
        loadingLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.INVISIBLE);
        dataList = data.data.list;
        List<Fragment> oldFragments = getChildFragmentManager().getFragments();
        // Pages are rebuilt only when the section count differs from the page count. For example,
        // on a first load with 5 sections, fragmentList is empty, so 5 pages are built. With equal
        // counts, the existing list goes to the adapter unchanged.
        if (fragmentList.size()!=dataList.size()){
            fragmentList.clear();
            for (int i = 0; i < dataList.size(); i++) {
                boolean hasOldFragment = false;
                FeedSection listBean = dataList.get(i);
                // reuse a page the fragment manager still holds for this type code
                for (Fragment oldFragment : oldFragments) {
                    // Only RecommendationListFragment2 instances are considered. The first one
                    // whose type code equals the section's is given the new section, and the
                    // search stops.
                    if (oldFragment instanceof RecommendationListFragment2){
                        RecommendationListFragment2 recommendationListFragment2 = (RecommendationListFragment2) oldFragment;
                        if (TextUtils.equals(recommendationListFragment2.getTypeCode(), listBean.typeCode)){
                            recommendationListFragment2.setListBean(listBean);
                            fragmentList.add(recommendationListFragment2);
                            hasOldFragment = true;
                            break;
                        }
                    }
                }
                // No held page matched this type code, so a new page is created for the section.
                if (!hasOldFragment){
                    RecommendationListFragment2 recommendationListFragment2 = new RecommendationListFragment2();
                    recommendationListFragment2.setListBean(listBean);
                    fragmentList.add(recommendationListFragment2);
                }
            }
        }
        adapter.setFragments(fragmentList);
        titleTab.setVisibility(View.VISIBLE);
        // Each tab gets the tab_item layout once, then its text from the matching section's
        // typeName. Tab 0 is marked selected at 18sp with its indicator visible, and every other
        // tab is unselected at 16sp with the indicator hidden. This matches setCurrentItem(0)
        // below.
        if (adapter != null && titleTab != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                TabLayout.Tab tabAt = titleTab.getTabAt(i);
                if (tabAt != null) {
                    if (tabAt.getCustomView() == null) {
                        tabAt.setCustomView(R.layout.tab_item);
                    }
                    View customView = tabAt.getCustomView();
                    TextView textView = customView.findViewById(R.id.tv_tab);
                    textView.setText(dataList.get(i).typeName);
                    View indicator = customView.findViewById(R.id.bottom_indicator);
                    if (i == 0) {
                        textView.setSelected(true);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        indicator.setVisibility(View.VISIBLE);
                    } else {
                        textView.setSelected(false);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        indicator.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        viewPager.setCurrentItem(0);
    }

    /**
     * Repeats the initView load with the loading layout shown. It is public so code outside this
     * class can reload the feed.
     */
    public void refresh() {
        loadingLayout.setVisibility(View.VISIBLE);
        startAnimator();
        DataLoader.loadFeedPage("", "", "", "", new MainDataListener(this));
    }

    /**
     * Unlike the search box click, which adds a plain SearchFragment2, this opens one built by
     * newInstance with 2 and the given keyword. It likewise needs a BaseActivity host and logs
     * "home_search".
     */
    public void startSearch(String keyWord) {
        if (getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            int containerId = baseActivity.getContainerId();
            addFragment(containerId, SearchFragment2.newInstance(2, keyWord), SearchFragment2.TAG);
            Analytics.logEvent(getContext(),"home_search");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    /**
     * Fetches unfinished videos once on an io thread and applies the count on the main thread. A
     * non-empty list shows its size on the badge, for example 3 videos shows "3"; an empty list
     * hides the badge. Errors are dropped in onError.
     */
    public final void updateDownloadCount(){
        Flowable.create(e -> {
            e.onNext(VideoRepository.getUnfinishedVideos());
            e.onComplete();
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        List list = (List) o;
                        // Skips the update if the fragment was detached or is being removed while
                        // the query ran.
                        if(MainPageFragment.this.isDetached()||MainPageFragment.this.isRemoving()){
                            return;
                        }
                        if(!list.isEmpty()){
                            downloadCount.setVisibility(View.VISIBLE);
                            downloadCount.setText(String.valueOf(list.size()));
                        }else{
                            downloadCount.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadCount(FileRecord record){
        if(isDetached()||isRemoving()){
            return;
        }
        updateDownloadCount();
    }

    /**
     * Loads the collected items not yet previewed on an io thread. On the main thread it acts only
     * when the host is MainActivity2. A non-empty list shows the red point and asks the slide
     * fragment to show its guide; an empty list hides both. Each view is null-checked before use.
     */
    public void updateSlideRedPoint() {
        Flowable.create(e -> {
            List redPointItems = VideoRepository.getCollectListNotPreview();
            e.onNext(redPointItems);
            e.onComplete();
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableSubscriber() {
            @Override
            public void onNext(Object o) {
                List items = (List) o;
                if (MainPageFragment.this.getActivity() instanceof MainActivity2) {
                    SlideFragment slideFragment = ((MainActivity2) MainPageFragment.this.getActivity()).getSlideFragment();
                    if (!items.isEmpty()) {
                        if (slideRedPoint != null) {
                            slideRedPoint.setVisibility(View.VISIBLE);
                        }
                        if (slideFragment != null) {
                            slideFragment.setGuideVisible(true);
                        }
                    } else {
                        if (slideRedPoint != null) {
                            slideRedPoint.setVisibility(View.INVISIBLE);
                        }
                        if (slideFragment != null) {
                            slideFragment.setGuideVisible(false);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
    /**
     * Same badge rule as updateDownloadCount, but the repository is queried on the calling thread.
     * In initView that is the main thread.
     */
    public  void refreshDownloadCount(){
        List<VideoInfo> videoInfos = VideoRepository.getUnfinishedVideos();
        if(!videoInfos.isEmpty()){
            downloadCount.setVisibility(View.VISIBLE);
            downloadCount.setText(String.valueOf(videoInfos.size()));
        }else{
            downloadCount.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void restoreState(@Nullable Bundle savedInstanceState, @Nullable Bundle arguments) {
        super.restoreState(savedInstanceState, arguments);
        // Restores the response only when the saved bundle holds "mainData". initView then draws
        // it through showMainData instead of loading again.
        if(savedInstanceState != null && savedInstanceState.containsKey("mainData")){
            mainData = savedInstanceState.getParcelable("mainData");
        }
    }
}
