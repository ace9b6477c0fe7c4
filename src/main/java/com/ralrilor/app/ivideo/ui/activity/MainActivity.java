/*
 * Runs the app's home screen: it sets up the feed tabs, the side drawer, the pulsing loading dots
 * and an embedded video detail view, and routes every home-screen click through onClick. Download
 * progress arrives as FileRecord events on EventBus, which refresh the download badge and can
 * raise a result snackbar. Intents sent by startWithAction come back through onNewIntent, which
 * shows a video in the detail view or hands an overlay player back to its page.
 * startActivityForResult sets internalLaunch, onResume clears it, and onStop reads it to decide
 * whether every PlayCompleteCallback in pausableFragments gets onComplete when the user leaves the
 * app.
 */
package com.ralrilor.app.ivideo.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import app.data.loader.DataLoader;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.NetworkUtils;
import com.common.util.res.DimenUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.Utils;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.ifun.download.video.R;
import app.cache.config.DownloadConfig;
import com.ralrilor.app.ivideo.data.VideoInfo;
import app.data.model.VideoDetail;
import app.data.model.dto.FeedSection;
import app.data.model.dto.VideoItem;
import app.download.task.Analytics;
import app.cache.record.FileRecord;
import app.media.util.DefaultOptions;
import app.media.util.FloatingVideoManager;
import com.ralrilor.app.ivideo.media.OverlayManager;
import app.media.util.VideoRepository;
import app.ui.adapter.FragmentListPagerAdapter;
import app.dialog.DialogHelper;
import com.ralrilor.app.ivideo.ui.fragment.MasterFragment;
import com.ralrilor.app.ivideo.ui.fragment.SearchFragment;
import com.ralrilor.app.ivideo.ui.fragment.SlideFragment;
import app.videodetail.player.PlayCompleteCallback;
import app.videodetail.player.permission.HomeKeyWatcher;
import com.ralrilor.app.ivideo.ui.videodetail.view.VideoDetailView;
import com.ralrilor.app.ivideo.ui.videodetail.widget.RoundCoverCornerView;
import com.ralrilor.common.storage.db.ProgressDatabase;
import player.cache.LruProgressCache;
import player.config.PlayerConfig;
import com.ralrilor.common.videoplayer.manager.PlayerConfigManager;
import com.ralrilor.common.videoplayer.player.AbstractVideoView;
import com.ralrilor.common.videoplayer.util.permission.PermissionChecker;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These four constants are the extra keys and action values that startWithAction writes and
     * onNewIntent reads back. The action value decides whether the VideoInfo is shown in the
     * detail view or an overlay player is restored.
     */
    private static final String FLAG_OPEN_SCREEN_DETAILS = "flagOpenScreenDetails";
    private static final String FLAG_OPEN_OVERLAY_SCREEN_DETAILS =
            "openFromOverlayScreenDetails";
    private static final String FLAG_OPEN_OVERLAY_SCREEN_MASTER =
            "openFromOverlayScreenMaster";
    private static final String KEY_FLAG_OPEN = "keyOpenAction";
    private static final String KEY_VIDEO_INFO = "keyVideoInfo";


    /**
     * Launches this activity directly rather than through a PendingIntent. onNewIntent handles it
     * as a plain detail request without autoplay.
     */
    public static void openDetails(Context context, VideoInfo video) {
        startWithAction(context, FLAG_OPEN_SCREEN_DETAILS, video, false);
    }

    /**
     * Puts the action and parcelable into the intent under the two keys. When context is the
     * Application, FLAG_ACTIVITY_NEW_TASK is added because a non-activity context cannot start an
     * activity into an existing task. With pending true, the intent is wrapped in an immutable
     * PendingIntent with request code 0 and sent. FLAG_UPDATE_CURRENT makes the new extras replace
     * those of a matching earlier PendingIntent. A CanceledException is only printed, so nothing
     * opens in that case.
     */
    public static void startWithAction(Context context, String action,
                                       Parcelable parcelable, boolean pending) {
        Intent actionIntent = new Intent(context, MainActivity.class);
        actionIntent.putExtra(KEY_FLAG_OPEN, action);
        actionIntent.putExtra(KEY_VIDEO_INFO, parcelable);
        if (context instanceof Application) {
            actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (pending) {
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } else {
            context.startActivity(actionIntent);
        }
    }

    /**
     * Set to true by startActivityForResult when the target is in this app or has no component,
     * and reset to false on every onResume. onStop skips the leave-app handling while it is true.
     */
    public boolean internalLaunch = false;
    public CoordinatorLayout coordinatorLayout;
    public FrameLayout contentContainer;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public TextView downloadCountView;
    public LinearLayout loadingLayout;
    public ImageView loadingDot1;
    public ImageView loadingDot2;
    public ImageView loadingDot3;
    public ImageView loadingDot4;
    /**
     * Built once in onCreate and started right away. Nothing in this class stops it.
     */
    public AnimatorSet loadingAnimator;
    public VideoDetailView videoDetailView;
    public SearchFragment searchFragment;
    public LinearLayout networkErrorLayout;
    public TextView retryView;
    public List<FeedSection> items;
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * Time in milliseconds of the back press that last showed the exit toast. It starts at 0, so
     * the first press always shows the toast instead of finishing.
     */
    public long lastBackPressTime;
    public FragmentListPagerAdapter mFragmentRvPagerAdapter;
    /**
     * Id of the most recent FileRecord with type 0 and status 1. The snackbar play button opens
     * it, and it stays 0 until such a record arrives.
     */
    public long lastVideoId;
    public RoundCoverCornerView roundCoverView;
    public View slideRedPoint;
    public DrawerLayout drawerLayout;
    public SlideFragment slideFragment;
    public ClipboardManager clipboardManager;
    public boolean isStarted;
    public boolean isStopped;
    public ClipboardManager.OnPrimaryClipChangedListener clipListener;
    /**
     * Kept so that showFloatingPermissionDialog can see a dialog that is still open and avoid
     * stacking a second one.
     */
    public DialogHelper permissionDialog;

    /**
     * Dispatches on view id. Cases that end in break reach the single Analytics.logEvent at the
     * bottom with their eventName. Cases that return (drawer toggle, download screen, retry,
     * unknown ids) log nothing.
     */
    @Override
    public void onClick(View v) {
        String eventName;
        switch (v.getId()) {
            case R.id.ll_slide_button:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
                return;
            case R.id.iv_download_main:
                startActivity(new Intent(this, DownloadActivity.class));
                return;
            case R.id.tv_retry:
                // Disabled before the feed request starts so further taps cannot launch another
                // load while this one is pending. The callback receives this activity.
                retryView.setEnabled(false);
                DataLoader.loadFeedPage("", "", "", "", new NetworkRetryCallback(this));
                return;
            case R.id.ll_send:
                // If either storage permission is missing, the STORAGE group is requested and
                // SendActivity opens only from onGranted. A denial shows a toast and logs
                // send_permission. In both branches home_send_btn_click is logged as soon as the
                // request is issued, before the user answers.
                if (!PermissionUtils.isGranted("android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE")) {
                    String[] permissions = {PermissionConstants.STORAGE};
                    PermissionUtils sendPermission = PermissionUtils.permission(permissions);
                    sendPermission.callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(MainActivity.this, SendActivity.class);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        }

                        @Override
                        public void onDenied() {
                            ToastUtils.showLong(R.string.send_permission_str);
                            Analytics.logEvent((Context) MainActivity.this, "send_permission");
                        }
                    });
                    sendPermission.request();
                } else {
                    Intent intent = new Intent(this, SendActivity.class);
                    // Passes the same type value, 1, that the granted-callback path uses, so both
                    // routes open SendActivity the same way.
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
                eventName = "home_send_btn_click";
                break;
            case R.id.ll_receive:
                // Same flow as the send case, but it opens ReceiveActivity. A denial reuses the
                // send toast and the send_permission event.
                if (!PermissionUtils.isGranted("android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE")) {
                    String[] permissions = {PermissionConstants.STORAGE};
                    PermissionUtils receivePermission = PermissionUtils.permission(permissions);
                    receivePermission.callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(MainActivity.this, ReceiveActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onDenied() {
                            ToastUtils.showLong(R.string.send_permission_str);
                            Analytics.logEvent((Context) MainActivity.this, "send_permission");
                        }
                    });
                    receivePermission.request();
                } else {
                    startActivity(new Intent(this, ReceiveActivity.class));
                }
                eventName = "home_receive_btn_click";
                break;
            case R.id.tv_snackbar_play: {
                eventName = "popup_download_complete_open_video";
                Intent intent = new Intent(this, VideoPlayActivity.class);
                // Carries lastVideoId, which is 0 if no download has finished since this activity
                // was created.
                intent.putExtra("key_video_id", lastVideoId);
                startActivity(intent);
                break;
            }
            case R.id.edit_url:
                eventName = "home_search";
                if (videoDetailView != null) {
                    // Playback is paused before the search UI covers the detail view.
                    videoDetailView.pausePlayback();
                }
                // One SearchFragment instance is reused across openings. Auto search is switched
                // off again each time, because onSearchRequested uses the same instance.
                if (searchFragment == null) {
                    searchFragment = new SearchFragment();
                }
                searchFragment.setAutoSearch(false);
                showFragment(searchFragment, SearchFragment.TAG);
                break;
            default:
                return;
        }
        Analytics.logEvent((Context) this, eventName);
    }

    public MainActivity() {
        // message 11 asks for the floating window permission dialog
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 11) {
                    showFloatingPermissionDialog(MainActivity.this);
                }
            }
        };
    }

    public List<VideoDetail.VideoFormat> primaryList;
    public List<VideoDetail.VideoFormat> secondaryList;

    static {
        // Runs once when the class loads, before any instance exists. It fills a fresh builder
        // from the shared PlayerConfigManager and applies it. Every player created later in the
        // process picks up these buffer and seek values, the LRU progress cache, the progress
        // database, the default items, and an end-screen height read from a dimension resource.
        PlayerConfig.Builder builder = PlayerConfigManager.getInstance().newBuilder();
        builder.bufferSize = 9001;
        builder.progressCache = new LruProgressCache();
        builder.seekStep = 8002;
        builder.progressDatabase = new ProgressDatabase();
        builder.items = DefaultOptions.getItems();
        builder.height = (int) DimenUtils.getDimension(R.dimen.video_play_end_height);
        PlayerConfigManager.getInstance().applyConfig(builder);
    }

    /**
     * Static, so callers only need the activity reference. It returns early when the activity is
     * finishing or a previous dialog is still showing, so repeated triggers show a single dialog.
     * The requested event is logged only when a new dialog is actually built.
     */
    public static void showFloatingPermissionDialog(MainActivity activity) {
        if (activity.isFinishing() || (activity.permissionDialog != null
                && activity.permissionDialog.isShowing())) {
            return;
        }
        Analytics.logEvent((Context) activity, "floating_video_permission_requested");
        activity.permissionDialog = new DialogHelper(activity);
        DialogHelper dialogHelper = activity.permissionDialog;
        dialogHelper.setLayout(R.layout.floating_window_permission);
        // create() runs before the click listeners are attached, the same order startDownload
        // uses. Both listeners receive the activity so they can act on it after a tap.
        dialogHelper.create();
        dialogHelper.setOnViewClickListener(R.id.tv_cancel, new FloatingCancelListener(activity));
        dialogHelper.setOnViewClickListener(R.id.tv_retry, new FloatingRetryListener(activity));
        dialogHelper.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registered before any view work so onDownloadCount can receive events from the start. It
        // is paired with the unregister at the end of onDestroy.
        EventBus.getDefault().register(this);
        clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        clipListener = new ClipChangedListener(this);
        // The listener instance is kept in clipListener so onDestroy can remove that same object.
        clipboardManager.addPrimaryClipChangedListener(clipListener);

        // Picks the online download base URL from the default locale's language code: "th" gets
        // its own path, every other language gets the default. Any exception is swallowed, which
        // leaves the previous static value in place.
        try {
            if ("th".equals(Locale.getDefault().getLanguage())) {
                DownloadConfig.onlineDownloadUrl =
                        "https://www.media-site.example/th/download-online-video.html?q=";
            } else {
                DownloadConfig.onlineDownloadUrl =
                        "https://www.media-site.example/download-online-video.html?q=";
            }
        } catch (Exception e) {
        }

        OverlayManager.getInstance().requestPermission(this, true);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        TextView searchView = findViewById(R.id.edit_url);
        contentContainer = (FrameLayout) findViewById(R.id.fl_main_content_container);
        TextView searchBtn = findViewById(R.id.edit_url);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        tabLayout = (TabLayout) findViewById(R.id.title_tab);
        FrameLayout downloadBtn = (FrameLayout) findViewById(R.id.iv_download_main);
        downloadCountView = (TextView) findViewById(R.id.download_count);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_main_loading);
        loadingDot1 = (ImageView) findViewById(R.id.iv1_main);
        loadingDot2 = (ImageView) findViewById(R.id.iv2_main);
        loadingDot3 = (ImageView) findViewById(R.id.iv3_main);
        loadingDot4 = (ImageView) findViewById(R.id.iv4_main);
        videoDetailView = findViewById(R.id.video_main_detail_view);
        // The four dots each fade 1 → 0.3 → 1 over the set's 800 ms duration, which applies to
        // every child, and they repeat forever. Each dot starts 200 ms after the one before: dot1
        // at 0, dot2 at 200, dot3 at 400, dot4 at 600, and dot1 dips again at 800. The dim spot
        // therefore appears to travel across the row.
        if (loadingAnimator == null) {
            ObjectAnimator alpha1 = ObjectAnimator.ofFloat(loadingDot1, "alpha", 1f, 0.3f, 1f);
            ObjectAnimator alpha2 = ObjectAnimator.ofFloat(loadingDot2, "alpha", 1f, 0.3f, 1f);
            ObjectAnimator alpha3 = ObjectAnimator.ofFloat(loadingDot3, "alpha", 1f, 0.3f, 1f);
            ObjectAnimator alpha4 = ObjectAnimator.ofFloat(loadingDot4, "alpha", 1f, 0.3f, 1f);
            alpha1.setRepeatCount(ValueAnimator.INFINITE);
            alpha2.setRepeatCount(ValueAnimator.INFINITE);
            alpha3.setRepeatCount(ValueAnimator.INFINITE);
            alpha4.setRepeatCount(ValueAnimator.INFINITE);
            alpha2.setStartDelay(200);
            alpha3.setStartDelay(400);
            alpha4.setStartDelay(600);
            loadingAnimator = new AnimatorSet();
            loadingAnimator.setDuration(800);
            loadingAnimator.playTogether(alpha1, alpha2, alpha3, alpha4);
            loadingAnimator.start();
        }
        networkErrorLayout = (LinearLayout) findViewById(R.id.ll_network_error);
        retryView = (TextView) findViewById(R.id.tv_retry);
        retryView.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        // From here on the detail view reports to detailCallback, so keyboard changes and search
        // requests from inside the player reach this activity.
        videoDetailView.setObserver(detailCallback);
        roundCoverView = (RoundCoverCornerView) findViewById(R.id.round_cover);
        ImageView recommendView = (ImageView) findViewById(R.id.ll_slide_button);

        recommendView.setOnClickListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A transparent scrim keeps the main content from being dimmed while the drawer is open.
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        drawerLayout.addDrawerListener(new DrawerStateListener(this));

        LinearLayout mSend = (LinearLayout) findViewById(R.id.ll_send);
        LinearLayout mReceive = (LinearLayout) findViewById(R.id.ll_receive);

        mSend.setOnClickListener(this);
        mReceive.setOnClickListener(this);

        slideRedPoint = findViewById(R.id.slide_red_point);
        // Comes from the layout. onResume null-checks it because the lookup can return null.
        slideFragment = (SlideFragment) getSupportFragmentManager().findFragmentById(
                R.id.slide_left);

        // The adapter starts empty and no pages are added here. setupWithViewPager builds the tabs
        // from whatever the adapter holds later.
        mFragmentRvPagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mFragmentRvPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        TabSelectedListener listener = new TabSelectedListener(this);
        tabLayout.addOnTabSelectedListener(listener);

        // Starts with the detail view only. showFragment adds the SearchFragment and
        // returnFromFragment removes it again. onStop calls onComplete on each member.
        pausableFragments = new HashSet<>();
        pausableFragments.add(videoDetailView);
        // Every stored download entry is saved again with addNewDownloadTask set to true, and null
        // entries are skipped. Entries with status 1 and a non-empty url are handed to
        // Analytics.resumeDownload as well.
        List<VideoInfo> list = VideoRepository.getDownloadList();
        for (int i = 0; i < list.size(); i++) {
            VideoInfo videoInfo = list.get(i);
            if (videoInfo == null) {
                continue;
            }
            videoInfo.addNewDownloadTask = true;
            VideoRepository.saveVideo(videoInfo);
            if (videoInfo.status == 1
                    && !TextUtils.isEmpty(videoInfo.url)) {
                Analytics.resumeDownload(videoInfo);
            }
        }
        // Runs after the loop so the badge counts the list as it stands after re-saving.
        updateDownloadCount();
        ToastUtils.getDefaultMaker().setBgColor(getResources().getColor(R.color.toast_bg_color));
        ToastUtils.getDefaultMaker().setTextColor(getResources().getColor(R.color.white));
        Analytics.logEvent((Context) this, "home_entered");
        // Registers overlayCallback for this activity, so every keyboard height change moves the
        // detail view's bottom margin.
        KeyboardUtils.registerSoftInputChangedListener(this, overlayCallback);
    }

    @Override
    public void onDestroy() {
        // Teardown runs in a fixed order. Analytics is flushed first, then the player is released,
        // and the home-key receiver is unregistered. After super, the floating video is hidden,
        // the clipboard listener is removed and EventBus is unregistered.
        Analytics.flush();
        if (videoDetailView != null) {
            videoDetailView.release();
        }
        HomeKeyWatcher homeKeyWatcher = HomeKeyWatcher.getInstance();
        Activity watchedActivity = homeKeyWatcher.activity;
        if (watchedActivity != null) {
            // The receiver is unregistered from the activity the watcher recorded, which is not
            // necessarily this one. Clearing the field stops the singleton from keeping that
            // activity reachable and prevents a second unregister.
            watchedActivity.unregisterReceiver(homeKeyWatcher.receiver);
            homeKeyWatcher.activity = null;
        }
        super.onDestroy();
        if (FloatingVideoManager.getInstance().isShowing()) {
            FloatingVideoManager.getInstance().hide();
        }
        if (clipboardManager!=null && clipListener!=null){
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in priority order: leave fullscreen, then shrink an expanded detail view
        // to its small window, then let an open search fragment act, and only then apply the
        // double-press exit. Each earlier step consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (videoDetailView != null && videoDetailView.getVideoPlayer() != null
                    && videoDetailView.getVideoPlayer().isFullScreen() && videoDetailView.exitFullScreen()) {
                return true;
            }
            if (videoDetailView != null) {
                if (videoDetailView.isExpanded()) {
                    videoDetailView.enterSmallWindow(true);
                    return true;
                }
            }
            boolean handled = false;
            // Finds the first fragment that is added and menu-visible and is a SearchFragment.
            // Null, detached or hidden fragments are skipped.
            Iterator<Fragment> iterator =
                    MainActivity.this.getSupportFragmentManager().getFragments().iterator();
            SearchFragment searchFragment = null;
            while (iterator.hasNext()) {
                Fragment fragment = iterator.next();
                if (fragment == null || !fragment.isAdded()
                        || !fragment.isMenuVisible()){
                    continue;
                }
                if (fragment instanceof SearchFragment) {
                    searchFragment = (SearchFragment) fragment;
                    break;
                }
            }
            if (searchFragment != null) {
                // If the search fragment does not handle back itself, it is removed through
                // returnFromFragment with its own searchSource. Either way the press is consumed.
                if (!searchFragment.handleBack()) {
                    returnFromFragment(searchFragment.searchSource, true, searchFragment);
                }
                handled = true;
            }
            if (handled) {
                return true;
            }
            // Example: a press at t=10000 shows the toast and stores 10000. A press at 11500 gives
            // a difference of 1500, which is under 2000, so the activity finishes. A press at
            // 12500 instead would show the toast again.
            if (System.currentTimeMillis() - lastBackPressTime >= 2000) {
                ToastUtils.showLong(R.string.click_again_to_desktop);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every return to this screen, so the flag only reflects launches made after
        // the latest resume.
        internalLaunch = false;
        // Text shared into the app with ACTION_SEND opens SearchActivity with type 2. The extra is
        // then overwritten with "", so later resumes on the same intent fail the isEmpty check and
        // do not reopen the search.
        if (getIntent() != null && getIntent().getExtras() != null
                && !TextUtils.isEmpty(getIntent().getExtras().getString(Intent.EXTRA_TEXT))
                && Intent.ACTION_SEND.equals(getIntent().getAction())) {
            openSearch(getIntent().getExtras().getString(Intent.EXTRA_TEXT), 2);
            getIntent().putExtra(Intent.EXTRA_TEXT, "");
        }
        // The drawer's red point and the slide guide are shown exactly when the collect list
        // without preview has entries.
        boolean isNeedAdd = !VideoRepository.getCollectListNotPreview().isEmpty();
        if (isNeedAdd) {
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
        // While keepDetailVisible is true, resuming this activity does not call onHostResumed on
        // the detail view.
        if (videoDetailView != null && !keepDetailVisible) {
            videoDetailView.onHostResumed();
        }
        // The flag is false only when the "permission_dialog" preference is true and overlay
        // permission is missing. A missing preference counts as false, which leaves the flag true.
        // onStop requires the flag.
        DownloadConfig.isEnabled = !SPUtils.getInstance().getBoolean("permission_dialog", false)
                || PermissionChecker.hasOverlayPermission(this);
    }

    /**
     * click_download is logged before any check, so rejected attempts are counted too. The checks
     * run in order (connectivity, empty pageUrl, URL validity), and each failure shows its own
     * toast and stops. analyticLabel and analyticValue are not read here.
     */
    public void startDownload(final VideoInfo videoInfo, String analyticLabel, String analyticValue) {
        Analytics.logEvent((Context) this, "click_download");
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLong(R.string.bad_network_tip);
            return;
        }
        if (TextUtils.isEmpty(videoInfo.pageUrl)) {
            ToastUtils.showLong(R.string.download_input_not_empty);
            return;
        }
        if (!Analytics.isValidUrl(videoInfo.pageUrl)) {
            ToastUtils.showLong(R.string.bad_url);
            return;
        }
        // not on wifi: ask before downloading
        if (!NetworkUtils.isWifiConnected()) {
            final DialogHelper dialog = new DialogHelper(this);
            dialog.setLayout(R.layout.copyright_youtube2);
            dialog.cancelableOnTouchOutside = true;
            dialog.cancelable = true;
            TextView describeTv = (TextView) dialog.findView(R.id.tv_describe_dialog);
            TextView knowTv = (TextView) dialog.findView(R.id.tv_know);
            describeTv.setText(getResources().getString(R.string.judge_wifi_desc));
            knowTv.setText(getResources().getString(R.string.ok));
            dialog.create();
            dialog.setOnViewClickListener(R.id.tv_know, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestStoragePermission(videoInfo);

                    dialog.dismiss();
                }
            });
            dialog.setOnViewClickListener(R.id.tv_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            requestStoragePermission(videoInfo);
        }
    }

    /**
     * Requests the STORAGE group on every call, even if it is already granted. What follows a
     * grant or a denial is up to StoragePermissionCallback, which receives this activity and the
     * video.
     */
    public void requestStoragePermission(VideoInfo videoInfo) {
        String[] permissionGroup = {PermissionConstants.STORAGE};
        PermissionUtils permissionUtils = PermissionUtils.permission(permissionGroup);
        StoragePermissionCallback callback = new StoragePermissionCallback(this, videoInfo);
        permissionUtils.callback(callback);
        permissionUtils.request();

    }

    /**
     * Always hides the overlay container, logs home_returned with the source page and resumes the
     * detail view. With autoPause true, the fragment is also removed. A SearchFragment first drops
     * its result fragments and leaves pausableFragments, so onStop stops notifying it. The
     * searchFragment field keeps the instance, so the next search reuses it.
     */
    public void returnFromFragment(String source, boolean autoPause, Fragment fragment) {
        contentContainer.setVisibility(View.GONE);
        if (autoPause) {
            if (fragment instanceof SearchFragment) {
                SearchFragment searchFragment = (SearchFragment) fragment;
                searchFragment.removeResultFragments();
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            String mesg = "clearFragment: \tfragment\t" + fragment;
            // commitAllowingStateLoss lets the removal go through even after the state has been
            // saved, where a plain commit would throw.
            transaction.commitAllowingStateLoss();
            if (fragment instanceof SearchFragment) {
                pausableFragments.remove(fragment);
            }
        }
        Bundle bundle=new Bundle();
        bundle.putString("page",source);
        Analytics.logEvent(this,"home_returned",bundle);
        if (videoDetailView != null) {
            videoDetailView.onHostResumed();
        }
    }

    /**
     * Makes the container visible, then looks up the tag. If nothing is found, the given fragment
     * is added, and a SearchFragment also gets a "SearchFragment" back-stack entry. If a fragment
     * with that tag already exists, that fragment replaces the container content and the argument
     * is ignored.
     */
    public void showFragment(Fragment fragment, String tag) {
        if (contentContainer != null && contentContainer.getVisibility() != View.VISIBLE) {
            contentContainer.setVisibility(View.VISIBLE);
        }
        Fragment topFragment = getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        try {
            if (topFragment == null) {
                transaction.add(R.id.fl_main_content_container, fragment, tag);
                if (fragment instanceof SearchFragment) {
                    transaction.addToBackStack("SearchFragment");
                    // pausableFragments is a Set, so adding the same search fragment on every open
                    // leaves one entry.
                    pausableFragments.add((PlayCompleteCallback) fragment);
                    searchFragment = (SearchFragment) fragment;
                }
                transaction.show(fragment);
                transaction.commit();
            } else {
                transaction.replace(R.id.fl_main_content_container, topFragment, tag);
                transaction.show(topFragment);
                transaction.commit();
                if (topFragment instanceof SearchFragment) {
                    pausableFragments.add((PlayCompleteCallback) topFragment);
                    searchFragment = (SearchFragment) topFragment;
                }
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * showWindow runs when the view is not expanded or when autoPlay is set. With a null
     * videoInfo, only the window state changes and nothing is played.
     */
    public void showVideoDetail(VideoInfo videoInfo, boolean autoPlay) {
        if (videoDetailView.getVisibility() != View.VISIBLE) {
            videoDetailView.setVisibility(View.VISIBLE);
        }
        boolean expanded = videoDetailView.isExpanded();
        if (!expanded || autoPlay) {
            videoDetailView.showWindow();
        }
        if (videoInfo != null) {
            videoDetailView.playVideo(videoInfo, null, null);
        }
    }

    /**
     * Uses request code 3 with no transition animation. Because the target is inside this app, the
     * startActivityForResult override marks internalLaunch, so the following onStop skips the
     * leave-app handling.
     */
    public void openSearch(String words, int type) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("words", words);
        intent.putExtra("type", type);
        startActivityForResult(intent, 3);
        overridePendingTransition(0, 0);
    }

    /**
     * Plays DownloadConfig.currentVideo, whatever it holds at call time, and leaves the small
     * window. resetDetail calls this with both labels null.
     */
    public void showCurrentVideoDetail(String currentTask, String actionFrom) {
        if (videoDetailView.getVisibility() != View.VISIBLE) {
            videoDetailView.setVisibility(View.VISIBLE);
        }
        VideoInfo info = DownloadConfig.currentVideo;
        videoDetailView.playVideo(info, currentTask, actionFrom);
        videoDetailView.exitSmallWindow(true);
    }

    /**
     * Unlike showVideoDetail, this un-hides a collapsed view with setHidden(false) instead of
     * calling showWindow. A null info only makes the view visible.
     */
    public void showDetailInfo(VideoInfo info) {
        if (videoDetailView.getVisibility() != View.VISIBLE) {
            videoDetailView.setVisibility(View.VISIBLE);
        }
        boolean expanded = videoDetailView.isExpanded();
        if (!expanded) {
            videoDetailView.setHidden(false);
        }
        if (info != null) {
            videoDetailView.playVideo(info, null, null);
        }
    }

    /**
     * Read by onResume, where true stops the detail view from being resumed.
     */
    public void setKeepDetailVisible(boolean visible) {
        keepDetailVisible = visible;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getStringExtra("page") != null) {
            String from = data.getStringExtra("page");
            Bundle bundle=new Bundle();
            bundle.putString("page",from);
            Analytics.logEvent(MainActivity.this, "home_returned", bundle);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadCount(FileRecord downloadItem) {
        if (isFinishing() || isDestroyed() ) {
            return;
        }
        updateDownloadCount();
        if (downloadItem.type == 0) {
            if (downloadItem.status == 1) {
                lastVideoId = downloadItem.id;
            }
            String notify = "";
            if (downloadItem.status == 1) {
                notify = getResources().getString(R.string.str_downloaded);
            } else if (downloadItem.status == 2) {
                notify = getResources().getString(R.string.text_download_error);
            }
            String message = "";
            if (downloadItem.status == 2) {
                if (TextUtils.isEmpty(downloadItem.name)) {
                    message = getResources().getString(R.string.network_error_str);
                } else {
                    message = downloadItem.name;
                }
            } else if (downloadItem.status == 1) {
                message = downloadItem.name;
            }
            int prominentColor = downloadItem.status == 1 ?
                    getResources().getColor(R.color.main_download_finish_notify_guid_start)
                    : getResources().getColor(R.color.main_download_fail_notify_guid);

            int textColor = downloadItem.status == 1 ?
                    getResources().getColor(R.color.main_download_finish_notify_guid_end)
                    : getResources().getColor(R.color.main_download_fail_notify_guid);

            int type = downloadItem.status == 1 ? 2 : 0;

            // While the search fragment is resumed, no snackbar appears, but the badge and
            // lastVideoId have already been updated.
            if (searchFragment != null && searchFragment.isResumed()) {
                return;
            }
            // This activity is passed as the click listener, so a tap reaching onClick's
            // tv_snackbar_play case opens lastVideoId. When the bar is dismissed, the detail view
            // is told to undo the base112dp shift.
            Analytics.showSnackbar(coordinatorLayout, this,
                    notify, message, prominentColor, textColor, type, 0, this, new BaseTransientBottomBar.BaseCallback() {

                        @Override
                        public void onDismissed(Object event, int index) {
                            Snackbar sb = (Snackbar) event;
                            if (videoDetailView != null) {
                                videoDetailView.onSnackbarHide((int) DimenUtils.getDimension(R.dimen.base112dp));
                            }
                        }
                    });
            // Only a visible detail view in its small window is shifted up by base112dp to make
            // room for the snackbar.
            boolean isShow = !videoDetailView.isExpanded() && videoDetailView.getVisibility() == View.VISIBLE;
            if (isShow && videoDetailView != null) {
                videoDetailView.onSnackbarShow((int) Utils.getApp().getResources().getDimension(R.dimen.base112dp));
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only intents that carry both startWithAction extras are handled here. Any other intent
        // replaces the current one through setIntent, so the next onResume reads its shared text.
        super.onNewIntent(intent);
        if (intent != null && intent.hasExtra(KEY_FLAG_OPEN) && intent.hasExtra(KEY_VIDEO_INFO)) {
            String action = intent.getStringExtra(KEY_FLAG_OPEN);
            Parcelable parcelable = intent.getParcelableExtra(KEY_VIDEO_INFO);
            AbstractVideoView player;
            if (parcelable instanceof VideoInfo) {
                VideoInfo videoInfo = (VideoInfo) parcelable;
                // A plain detail request closes the drawer and shows the video without forcing the
                // window open. It returns before any player restore.
                if (TextUtils.equals(action, FLAG_OPEN_SCREEN_DETAILS)) {
                    drawerLayout.closeDrawer(Gravity.START);
                    showVideoDetail(videoInfo, false);
                    return;
                }
                // The overlay-details action restores the detail view's player, and only if that
                // player exists.
                if (!TextUtils.equals(action, FLAG_OPEN_OVERLAY_SCREEN_DETAILS)) {
                    return;
                }
                if (videoDetailView.getVideoPlayer() == null) {
                    return;
                }
                player = videoDetailView.getVideoPlayer();
            } else if (parcelable instanceof VideoItem) {
                VideoItem videoItem = (VideoItem) parcelable;
                // A VideoItem restores the player of the search fragment's MasterFragment, and
                // only with the master action, an existing search fragment, and a master that is
                // added, attached and has a player.
                if (!TextUtils.equals(action, FLAG_OPEN_OVERLAY_SCREEN_MASTER)) {
                    return;
                }
                if (searchFragment == null) {
                    return;
                }
                MasterFragment masterFragment = searchFragment.getMasterFragment();
                if (masterFragment == null || !masterFragment.isAdded() || masterFragment.isDetached()) {
                    return;
                }
                player = masterFragment.getVideoPlayer();
                if(player == null){
                    return;
                }
            } else {
                return;
            }
            // Both branches that get this far end here with a non-null player taken from the
            // matching page.
            player.restoreFromOverlay();
        } else {
            setIntent(intent);
        }
    }

    @Override
    public void onPause() {
        // Only a visible detail view is paused, and this happens before super.onPause.
        if (videoDetailView != null && videoDetailView.getVisibility() == View.VISIBLE) {
            videoDetailView.pausePlayback();
        }
        super.onPause();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Objects that receive onComplete when the user leaves the app. onCreate creates the set, so
     * onStop's null check only matters before then.
     */
    public Set<PlayCompleteCallback> pausableFragments;

    @Override
    public void onStop() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

        // onComplete is sent only when the screen is still on, the stop was not caused by an
        // internal launch, overlay permission is granted and DownloadConfig.isEnabled is true.
        // Example: pressing Home with overlay permission notifies every member, opening
        // DownloadActivity does not, and turning the screen off does not.
        if (
                pm.isScreenOn()
                        && !internalLaunch
                        && pausableFragments != null
                        && PermissionChecker.hasOverlayPermission(this)
                        && DownloadConfig.isEnabled) {
            // The visible detail view is resumed before the callbacks run.
            if (videoDetailView != null && videoDetailView.getVisibility() == View.VISIBLE) {
                videoDetailView.onHostResumed();
            }
            for (PlayCompleteCallback d : pausableFragments) {
                d.onComplete();
            }
        }
        super.onStop();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (intent != null) {
            if (intent.getComponent() != null) {
                String packageString = intent.getComponent().getPackageName();
                if (!TextUtils.isEmpty(packageString)) {
                    // A component whose package contains this app's package name or the fixed
                    // prefix counts as internal, for example the Send, Receive or Download
                    // screens. An external component leaves the flag unchanged. An intent with no
                    // component sets it true.
                    boolean isInSide = packageString.contains(getPackageName())
                            || packageString.contains("com.ralrilor.app.ivideo");
                    if (isInSide) {
                        internalLaunch = true;
                    }
                }
            } else {
                internalLaunch = true;
            }
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    public VideoDetailView getVideoDetailView() {
        return videoDetailView;
    }

    /**
     * The two small-window callbacks do nothing. A keyboard height of 0 hides the soft input. A
     * search request follows the same path as tapping edit_url, but it marks the fragment as an
     * external entry and logs its own event.
     */
    public VideoDetailView.Observer detailCallback = new VideoDetailView.Observer() {

        @Override
        public void onSmallWindowEntered() {
        }

        @Override
        public void onSmallWindowExited() {
        }

        @Override
        public void onKeyboardStateChanged(int height) {
            if (height == 0) {
                KeyboardUtils.hideSoftInput(MainActivity.this);
            }
        }

        @Override
        public void onSearchRequested() {
            if (videoDetailView != null) {
                videoDetailView.pausePlayback();
            }
            if (searchFragment == null) {
                searchFragment = new SearchFragment();
            }
            // Set on the shared instance and not cleared here, so a later open through edit_url
            // still has it set to true.
            searchFragment.isExternalEntry = true;
            searchFragment.setAutoSearch(false);
            showFragment(searchFragment, SearchFragment.TAG);
            Analytics.logEvent((Context) MainActivity.this, "video_play_detail_search");
        }
    };

    /**
     * Replays DownloadConfig.currentVideo in the expanded detail view with no task or source
     * label.
     */
    public void resetDetail() {
        this.showCurrentVideoDetail(null, null);
    }

    /**
     * Defaults to false, so the detail view resumes with the activity until
     * setKeepDetailVisible(true) is called.
     */
    public boolean keepDetailVisible;

    /**
     * Passes each new keyboard height, 0 when it closes, to the detail view so its bottom margin
     * follows the keyboard.
     */
    public KeyboardUtils.OnSoftInputChangedListener overlayCallback =
            new KeyboardUtils.OnSoftInputChangedListener() {

                @Override
                public void onSoftInputChanged(final int height) {
                    if (videoDetailView != null) {
                        videoDetailView.adjustBottomMargin(height);
                    }
                }
            };

    /**
     * Shows the number of stored download entries, for example "3" for three entries. An empty
     * list makes the badge INVISIBLE, which keeps its layout space so the icon does not shift.
     */
    public void updateDownloadCount() {
        List<VideoInfo> list = VideoRepository.getDownloadList();
        if (!list.isEmpty()) {
            downloadCountView.setVisibility(View.VISIBLE);
            downloadCountView.setText(String.valueOf(list.size()));
        } else {
            downloadCountView.setVisibility(View.INVISIBLE);
        }
    }
}
