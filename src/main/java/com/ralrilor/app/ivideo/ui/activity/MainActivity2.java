/*
 * Runs the home screen: a drawer layout whose content holds the main page fragment and a video
 * detail view, plus download result snackbars and the download entry point. The base class hooks
 * initView, initListener and initData find the views, add or reuse the main page fragment, resume
 * pending downloads from the video repository and read the saved drawer state. Download results
 * arrive as EventBus events on the main thread and show as snackbars over the content container,
 * while downloads asked for by the detail view pass network, URL, Wi-Fi and storage permission
 * checks first. Lifecycle callbacks share state through fields: launchingExternal is set in
 * startActivityForResult and cleared in onResume, and it decides whether onStop notifies the
 * play-complete observers; the drawer's open state is saved and restored under the saveDrawerState
 * key.
 */
package com.ralrilor.app.ivideo.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;

import app.cache.config.DownloadConfig;
import app.data.model.VideoDetail;
import app.data.model.dto.VideoItem;
import app.download.task.Analytics;
import app.cache.record.FileRecord;
import app.dialog.DialogHelper;
import lib.media.app.video.ui.main.DownloadSnackbarListener;
import lib.media.app.video.ui.main.MainDrawerListener;
import app.videodetail.player.PlayCompleteCallback;
import app.videodetail.player.permission.HomeKeyWatcher;
import app.videodetail.player.permission.FloatPermissionManager;
import app.media.util.FloatingVideoManager;
import app.media.util.FragmentNavigator;
import app.media.util.VideoRepository;
import app.overlay.drag.PermissionUtils2;

import com.blankj.utilcode.util.PermissionUtils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.base.BaseBusinessActivity;
import com.ralrilor.app.ivideo.ui.fragment.SlideFragment;
import com.ralrilor.app.ivideo.ui.fragment.download.DownloadFragment;
import com.ralrilor.app.ivideo.ui.fragment.main.MainPageFragment;
import com.ralrilor.app.ivideo.ui.videodetail.view.VideoDetailHeaderView;
import com.ralrilor.app.ivideo.ui.videodetail.view.VideoDetailView;
import com.ralrilor.app.ivideo.ui.videodetail.widget.RoundCoverCornerView;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.ThreadMode;

public class MainActivity2 extends BaseBusinessActivity implements View.OnClickListener, VideoDetailView.Observer {

  public static final String TAG = MainActivity2.class.getSimpleName();
  /**
   * Set in onNewIntent2 together with clipListener, and removed in onDestroy only when both are
   * non-null.
   */
  public ClipboardManager clipboardManager;
  public ClipboardManager.OnPrimaryClipChangedListener clipListener;
  public DrawerLayout drawerLayout;
  public MainPageFragment mainPageFragment;
  public VideoDetailView videoDetailView;
  public SlideFragment slideFragment;
  public RoundCoverCornerView roundCoverView;
  /**
   * Read from the saved state in initData and consumed once by onResume, which then draws the
   * drawer fully open through applyDrawerSlide with offset 1.
   */
  public boolean restoreDrawerState;
  public int statusBarHeight;
  /**
   * Taken from the size field of the last finished download record and sent as key_video_id when
   * the snackbar's play button is tapped.
   */
  public long videoId;
  /**
   * 记录点击返回上一次点击的时间
   */
  public long lastBackPressTime;
  /**
   * Created in initListener and holding the detail view; onStop calls onComplete on each entry.
   */
  public Set<PlayCompleteCallback> observers;

  /**
   * True from a startActivityForResult call whose intent has no component or matches the listed
   * package names, until the next onResume; while true, onStop skips its overlay work.
   */
  public boolean launchingExternal = false;

  /**
   * Same container as getContainerId; download snackbars are anchored to it.
   */
  public FrameLayout contentContainer;

  @Override
  public boolean isFullScreen() {
    return true;
  }

  @Override
  public int getContainerId() {
    // The main page fragment is added into this container in initListener.
    return R.id.fl_main_content_container;
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_main2;
  }

  @Override
  public void initView() {
    super.initView();

    drawerLayout = findViewById(R.id.drawer_layout);
    //去掉默认的蒙层效果
    drawerLayout.setScrimColor(Color.TRANSPARENT);
    roundCoverView = findViewById(R.id.round_cover);
    contentContainer = findViewById(R.id.fl_main_content_container);
    videoDetailView = findViewById(R.id.video_main_detail_view);

    slideFragment = (SlideFragment) getSupportFragmentManager().findFragmentById(R.id.slide_left);
    // The activity observes the detail view, receiving onSearch, onExpand, onCollapse and
    // onHeightChanged.
    videoDetailView.setObserver(this);

    //键盘控制
    KeyboardUtils.registerSoftInputChangedListener(this, progressListener);
    //监听左滑
    drawerLayout.addDrawerListener(new MainDrawerListener(this));

  }

  @Override
  public void initListener() {
    // Created only when null, so a repeated call keeps observers already registered.
    if (observers == null) {
      observers = new HashSet<>();
    }

    FragmentManager fragmentManager = getSupportFragmentManager();
    // After the activity is recreated the fragment manager already holds the tagged fragment, so
    // it is reused instead of adding a second copy.
    Fragment fragment = fragmentManager.findFragmentByTag(MainPageFragment.TAG);
    boolean firstAdd = fragment == null;
    Bundle bundle = new Bundle();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    if (firstAdd) {
      mainPageFragment = new MainPageFragment();
      mainPageFragment.setArguments(bundle);
      transaction.add(getContainerId(), mainPageFragment, MainPageFragment.TAG);
      fragment = mainPageFragment;
    } else {
      mainPageFragment = (MainPageFragment) fragment;
    }

    // Shown in both branches, so a reused fragment that was left hidden becomes visible again.
    transaction.show(fragment);
    transaction.commit();

    observers.add(videoDetailView);

    // Each unfinished video with status 1 is set to status 0, flagged addNewDownloadTask and saved
    // back; it is resumed only when its url is not empty, so an entry without a url is only reset.
    List<VideoInfo> videoInfos = VideoRepository.getUnfinishedVideos();
    for (int i = 0; i < videoInfos.size(); i++) {
      VideoInfo info = videoInfos.get(i);
      if (info != null && info.status == 1) {
        info.addNewDownloadTask = true;
        info.status = 0;
        VideoRepository.putVideo(info);
        if (!TextUtils.isEmpty(info.url)) {
          Analytics.resumeDownload(info);
        }
      }
    }
    //初始化tooltips文本的颜色
    ToastUtils.getDefaultMaker().setBgColor(getResources().getColor(R.color.toast_bg_color))
        .setTextColor(getResources().getColor(R.color.white));

    Analytics.logEvent(this, "home_entered");

  }

  @Override
  public void initData(Bundle savedInstanceState) {
    super.initData(savedInstanceState);
    // The key exists only if onSaveInstanceState ran while drawerLayout was set.
    if (savedInstanceState != null
        && savedInstanceState.containsKey("saveDrawerState")) {
      restoreDrawerState = savedInstanceState
          .getBoolean("saveDrawerState");
    }
  }

  /**
   * Handles only records of type 0, and only while the activity is not finishing or destroyed.
   * Status 1 gives the downloaded title, the record name and the gradient colours with
   * auto-dismiss 2; status 2 gives the error title and the name, or the network error text when
   * the name is empty. Any other status still shows a snackbar, with empty title and message and
   * the fail colour at both ends.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDownloadCount(FileRecord record) {

    if (!isFinishing() && !isDestroyed()) {
      if (record.type == 0) {
        String msg = "";
        String title = "";

        if (record.status == 1) {
          // Saved so that onClick can open the finished video from the snackbar.
          videoId = record.size;

          msg = record.name;

          title = getResources().getString(R.string.str_downloaded);
        }

        if (record.status == 2) {
          title = getResources().getString(R.string.text_download_error);
          if (TextUtils.isEmpty(record.name)) {
            msg = getResources().getString(R.string.network_error_str);
          } else {
            msg = record.name;
          }
        }

        int startColor = record.status == 1
            ? getResources().getColor(R.color.main_download_finish_notify_guid_start)
            : getResources().getColor(R.color.main_download_fail_notify_guid);
        int colorEnd = record.status == 1
            ? getResources().getColor(R.color.main_download_finish_notify_guid_end)
            : getResources().getColor(R.color.main_download_fail_notify_guid);
        // Example: a record with status 2 gets 0 here and the same fail colour for startColor and
        // colorEnd.
        int autoDismiss = record.status == 1 ? 2 : 0;
        Analytics.showSnackbar(contentContainer, this, title, msg, startColor, colorEnd, autoDismiss,
            0, this, new DownloadSnackbarListener(this));
        // While the detail view is showing, it is given the base112dp dimension along with the
        // snackbar.
        if (videoDetailView.getVisibility() == View.VISIBLE) {
          if (videoDetailView != null) {
            videoDetailView.onSnackbarShow((int) getResources().getDimension(R.dimen.base112dp));
          }
        }
      }
    }
  }

  /**
   * Each check that fails shows a long toast and returns before any dialog or permission request:
   * first connectivity, then an empty pageUrl, then Analytics.isValidUrl. The click is logged
   * before the checks, so rejected attempts are counted too.
   */
  public void validateAndDownload(VideoInfo videoInfo, List<VideoDetail.VideoFormat> videoHDLinks,
      List<VideoDetail.VideoFormat> audioLinks, VideoDetailHeaderView.DownloadIdCallback callback) {
    Analytics.logEvent(this, "click_download");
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

    // When not on Wi-Fi, a confirmation dialog runs first and the download starts only from its
    // OK button.
    if (!NetworkUtils.isWifiConnected()) {

      DialogHelper dialogHelper = new DialogHelper(this);
      dialogHelper.setLayout(R.layout.copyright_youtube2);
      dialogHelper.cancelableOnTouchOutside = true;
      dialogHelper.cancelable = true;
      TextView describe = (TextView) dialogHelper.findView(R.id.tv_describe_dialog);
      TextView btnSurface = (TextView) dialogHelper.findView(R.id.tv_know);
      describe.setText(getResources().getString(R.string.judge_wifi_desc));
      btnSurface.setText(getResources().getString(R.string.ok));
      dialogHelper.create();
      dialogHelper.setOnClickListener3(R.id.tv_know, v -> {
        // The download path runs before the dialog is dismissed.
        downloadWithStoragePermission(videoInfo, videoHDLinks, audioLinks, callback);
        dialogHelper.dismiss();
      });
      dialogHelper.setOnClickListener3(R.id.tv_cancel, v -> {
        dialogHelper.dismiss();
      });

      dialogHelper.show();
    } else {
      downloadWithStoragePermission(videoInfo, videoHDLinks, audioLinks, callback);
    }

  }

  /**
   * The request runs asynchronously; on grant the download starts with the
   * key_parser_download_only key and the video's channel is recorded, and on denial a toast is
   * shown and the denial logged.
   */
  public void downloadWithStoragePermission(VideoInfo videoInfo, List<VideoDetail.VideoFormat> videoHDLinks,
      List<VideoDetail.VideoFormat> audioLinks, VideoDetailHeaderView.DownloadIdCallback callback) {
    String[] permissions = new String[]{PermissionConstants.STORAGE};
    PermissionUtils permissionUtils = PermissionUtils.permission(permissions);
    permissionUtils.callback(new PermissionUtils.SimpleCallback() {
      @Override
      public void onDenied() {
        ToastUtils.showLong(R.string.need_storage_permission_tip);
        Analytics.logEvent(MainActivity2.this, "denied_permission");
      }

      @Override
      public void onGranted() {
        Analytics
            .startDownload(videoInfo, "key_parser_download_only", videoHDLinks, audioLinks,
                callback);
        Analytics.recordChannel(MainActivity2.this, videoInfo.channel,
            videoInfo.channelId);
      }
    });
    permissionUtils.request();
  }

  @Override
  public void onSearch() {
    // Search is handed to the shared navigator instance with this activity.
    FragmentNavigator.NavigatorHolder.instance.navigateToSearch(this);
  }

  @Override
  public void onExpand() {
  }

  @Override
  public void onCollapse() {

  }

  /**
   * Sets the online download URL for the default language, attaches the float permission manager,
   * registers the clipboard listener and reads the status bar height. An exception while reading
   * the locale is ignored, so the rest of the setup still runs.
   */
  @Override
  public void onNewIntent2(Intent intent) {
    super.onNewIntent2(intent);
    try {
      String lang = Locale.getDefault().getLanguage();
      if ("th".equals(lang)) {
        DownloadConfig.onlineDownloadUrl = "https://www.video-site.example/th/download-online-video.html?q=";
      } else {
        DownloadConfig.onlineDownloadUrl = "https://www.video-site.example/download-online-video.html?q=";
      }
    } catch (Exception e) {
    }
    FloatPermissionManager.getInstance().attach(this);

    clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    clipListener = () -> {
      if (clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClip() != null) {
        if (clipboardManager.getPrimaryClip().getItemAt(0) != null) {
          ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
          if (!TextUtils.isEmpty(item.getText())) {
            CharSequence text = item.getText();
            Pattern REGEX_BROWSER_URL = Pattern
                .compile("[a-zA-z]+://[^\\s]*");
            Matcher matcher = REGEX_BROWSER_URL.matcher(text);
            if (matcher.find()) {
              DownloadConfig.tempPath = matcher.group();
            }
          }
        }
      }
    };
    clipboardManager.addPrimaryClipChangedListener(clipListener);
    statusBarHeight = BarUtils.getStatusBarHeight();
  }

  /**
   * Back is handled in order: an open drawer closes first, then the detail view may consume the
   * press, then the main page asks for a second press. Any other screen falls through to the
   * default back handling.
   */
  @Override
  public void onBackPressed() {
    if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START);
    } else {
      // 视频信息页点击返回关掉视频详情页
      if (videoDetailView != null && videoDetailView.getVideoPlayer() != null
          && videoDetailView.onBackPressed()) {
        return;
      }
      if (mainPageFragment.isResumed()) {
        // 应用内两次点击请求返回 间隔大于2秒重新计算
        if (System.currentTimeMillis() - lastBackPressTime >= 2000) {
          ToastUtils.showLong(R.string.click_again_to_desktop);
          lastBackPressTime = System.currentTimeMillis();
        } else {
          finish();
        }

      } else {
        super.onBackPressed();
      }
    }
  }

  @Override
  public void onDestroy() {
    // Unfinished tasks that are not videos, or have a non-zero hdVideoType, are paused when their
    // status is 0 or 1; the rest are left as they are before Analytics.shutdown runs.
    List<VideoInfo> downloadingVideos = VideoRepository.getUnfinishedVideos();
    for (VideoInfo task : downloadingVideos) {
      if (!task.isVideo || task.hdVideoType != 0) {
        if (task.status == 1
            || task.status == 0) {
          Analytics.pauseDownload(task, false);
        }
      }
    }
    Analytics.shutdown();

    if (videoDetailView != null) {
      videoDetailView.release();
    }

    // The home key receiver is unregistered from whichever activity the watcher holds, and the
    // reference is cleared so it is not unregistered twice.
    HomeKeyWatcher homeKeyWatcher = HomeKeyWatcher.getInstance();
    Activity watchedActivity = homeKeyWatcher.activity;
    if (watchedActivity != null) {
      watchedActivity.unregisterReceiver(homeKeyWatcher.homeKeyReceiver);
      homeKeyWatcher.activity = null;
    }

    if (FloatingVideoManager.getInstance().isFloatShowing()) {
      FloatingVideoManager.getInstance().releaseVideo();
    }
    super.onDestroy();

    // The clipboard listener is removed after super.onDestroy, and only if onNewIntent2 created
    // it.
    if (clipboardManager != null && clipListener != null) {
      clipboardManager.removePrimaryClipChangedListener(clipListener);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Returning to the foreground ends any launch flagged by startActivityForResult, so onStop
    // acts normally again.
    launchingExternal = false;
    if (videoDetailView != null) {
      videoDetailView.onHostResumed();
    }

    // A shared text starts a search once: the extra is overwritten with an empty string, so a
    // later resume with the same intent finds it empty and skips the search.
    if (getIntent() != null && getIntent().getExtras() != null) {
      if (!TextUtils.isEmpty(getIntent().getExtras().getString(Intent.EXTRA_TEXT))) {
        if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
          String shareUrl = getIntent().getExtras().getString(Intent.EXTRA_TEXT);
          getIntent().putExtra(Intent.EXTRA_TEXT, "");
          if (mainPageFragment != null) {
            mainPageFragment.startSearch(shareUrl);
          }
        }
      }
      // "type" 2 (from a finished Wi-Fi receive) opens the download screen on its finished tab, once.
      if (getIntent().getExtras().getInt("type") == 2) {
        getIntent().removeExtra("type");
        addFragment(DownloadFragment.newInstance(2), DownloadFragment.TAG);
      }
    }

    // Overlay use is disabled only when the permission_dialog preference is true and overlay
    // drawing is not allowed; every other combination enables it.
    if ((!SPUtils.getInstance().getBoolean("permission_dialog", false)
        || PermissionUtils2.canDrawOverlays(MainActivity2.this))) {
      DownloadConfig.isEnabled = true;
    } else {
      DownloadConfig.isEnabled = false;
    }

    // The flag is cleared before drawing, so the drawer offset is applied once per restored state.
    if (restoreDrawerState) {
      if (drawerLayout != null) {
        restoreDrawerState = false;
        View slidView = drawerLayout.findViewById(R.id.slide_left);
        if (slidView != null) {
          applyDrawerSlide(slidView, 1.0f);
        }
      }
    }
  }

  /**
   * Intents from startFromOverlay carry both extras and are handled here without replacing the
   * activity's intent. Any other intent becomes the current intent, so the next onResume reads its
   * share text or type extra.
   */
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent != null && intent.hasExtra("keyOpenAction") && intent.hasExtra("keyVideoInfo")) {
      String action = intent.getStringExtra("keyOpenAction");
      Parcelable parcelable = intent.getParcelableExtra("keyVideoInfo");
      if (parcelable instanceof VideoInfo) {
        VideoInfo videoInfo = (VideoInfo) parcelable;
        if (TextUtils.equals(action, "flagOpenScreenDetails")) {
          drawerLayout.closeDrawer(GravityCompat.START);
        } else if (TextUtils.equals(action, "openFromOverlayScreenDetails")) {
          // Example: a VideoInfo with action openFromOverlayScreenDetails returns playback from
          // the overlay into the detail view, but only when a player exists.
          if (videoDetailView.getVideoPlayer() != null) {
            videoDetailView.getVideoPlayer().restoreFromOverlay();
          }
        }
      } else if (parcelable instanceof VideoItem && TextUtils.equals(action, "openFromOverlayScreenMaster")) {
        FragmentNavigator.NavigatorHolder.instance.navigateToMaster(this, (VideoItem) parcelable);
      }
    } else {
      setIntent(intent);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (videoDetailView != null) {
      videoDetailView.pausePlayback();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (drawerLayout != null) {
      outState.putBoolean("saveDrawerState",
          drawerLayout.isDrawerOpen(GravityCompat.START));
    }
  }

  /**
   * All four conditions must hold: the screen is on, no flagged launch is in progress, overlay
   * drawing is allowed and DownloadConfig.isEnabled is true. Then the visible detail view is
   * resumed and every observer, including the detail view added in initListener, gets onComplete
   * before super.onStop.
   */
  @Override
  public void onStop() {
    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
    boolean isOpenScreen = pm.isScreenOn();
    if (isOpenScreen) {
      if (!launchingExternal && observers != null && PermissionUtils2.canDrawOverlays(MainActivity2.this)
          && DownloadConfig.isEnabled == true) {
        //播放详情时，恢复播放（小窗模式）。
        if (videoDetailView != null && videoDetailView.getVisibility() == View.VISIBLE) {
          videoDetailView.onHostResumed();
        }

        for (PlayCompleteCallback back : observers) {
          back.onComplete();
        }
      }
    }
    super.onStop();
  }

  /**
   * Example: an implicit intent has no component and sets the flag; an explicit intent sets it
   * when its package name contains this app's package name or the other listed name. The flag is
   * never cleared here, only in onResume.
   */
  @Override
  public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
    if (intent != null) {
      if (intent.getComponent() == null) {
        launchingExternal = true;
      } else {
        String packageName = intent.getComponent().getPackageName();

        if (!TextUtils.isEmpty(packageName)) {
          if (packageName.contains(getPackageName())
              || packageName.contains("com.example.mediaclient")) {
            launchingExternal = true;
          }
        }
      }
    }
    super.startActivityForResult(intent, requestCode, options);
  }

  @Override
  public boolean isEventBusEnabled() {
    return true;
  }

  /**
   * Forwards the value KeyboardUtils reports on each soft input change to the detail view's bottom
   * margin.
   */
  public KeyboardUtils.OnSoftInputChangedListener progressListener = new KeyboardUtils.OnSoftInputChangedListener() {
    @Override
    public void onSoftInputChanged(int progress) {
      if (videoDetailView != null) {
        videoDetailView.adjustBottomMargin(progress);
      }
    }
  };

  /**
   * Expects the content at child 0 and the menu at child 1 of the drawer layout. The scale runs
   * linearly from 1.0 at offset 0 to 0.8 at offset 1, for example 0.9 at 0.5, and the content uses
   * 1.1 times that, so it is 0.88 when fully open. Unmeasured views fall back to base260dp for the
   * menu width and to the screen height, so the first call before layout still moves the views.
   */
  public final void applyDrawerSlide(View drawerView, float slideOffset) {
    View content = drawerLayout.getChildAt(0);
    View menu = drawerLayout.getChildAt(1);

    //对drawerLayout中放的两个夫元素的缩放处理
    float scaleAnimateFactor = (1.0f - slideOffset) * 0.2f + 0.8f;

    int menuWidth =
        drawerView.getMeasuredWidth() == 0 ? (int) getResources().getDimension(R.dimen.base260dp)
            : drawerView.getMeasuredWidth();
    int contentHeight =
        content.getMeasuredHeight() == 0 ? ScreenUtils.getScreenHeight()
            : content.getMeasuredHeight();
    //drawer打开的时仍然可以现实一部分content
    float translationX = menuWidth * slideOffset;
    menu.setTranslationX(translationX);
    menu.setPivotX(0);
    menu.setPivotY(contentHeight / 2);

    menu.setScaleX(scaleAnimateFactor);
    menu.setScaleY(scaleAnimateFactor);

    // The content moves with the menu but base17dp further left, and both scale around the middle
    // of their left edge.
    content.setTranslationX(
        translationX - getResources().getDimension(R.dimen.base17dp));
    content.setPivotX(0);
    content.setPivotY(contentHeight / 2);
    content.setScaleX((float) (scaleAnimateFactor * 1.1));
    content.setScaleY((float) (scaleAnimateFactor * 1.1));
    // The status bar switches to light once the drawer is more than half open, and the corner
    // radius grows from 0 to base16dp.
    setLightStatusBar(slideOffset > 0.5);
    roundCoverView.setRadius((int) ((getResources().getDimension(R.dimen.base16dp)) * slideOffset));

  }

  public void showDetail(VideoInfo info) {
    showDetailWithKeys(info, null, null);
  }

  /**
   * Makes the view visible, then plays the video, leaves small-window mode and clears the header,
   * in that order.
   */
  public void showDetailWithKeys(VideoInfo info, String keyWords, String from) {
    if (videoDetailView.getVisibility() != View.VISIBLE) {
      videoDetailView.setVisibility(View.VISIBLE);
    }
    videoDetailView.playVideo(info, keyWords, from);
    videoDetailView.exitSmallWindow(true);
    videoDetailView.clearHeader();
  }

  /**
   * Runs the same checks as validateAndDownload, and stores the resulting download id on the
   * detail view.
   */
  public void showDownloadDialog(VideoInfo videoInfo, List<VideoDetail.VideoFormat> videoHDLinks,
      List<VideoDetail.VideoFormat> audioLinks) {
    validateAndDownload(videoInfo, videoHDLinks, audioLinks,
        id -> {
          videoDetailView.setCurrentDownloadId(id);
        });
  }

  public void refreshMainPage() {
    if (mainPageFragment != null) {
      mainPageFragment.refresh();
    }
  }

  public void closeDrawer() {
    if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START);
    }
  }

  /**
   * The action depends on the type: a VideoItem opens the master screen and anything else the
   * details screen, matching the cases onNewIntent handles. FLAG_ACTIVITY_NEW_TASK is set only for
   * an Application context, because a start from outside an activity needs a new task. The intent
   * is sent as an immutable PendingIntent with request code 0 and FLAG_UPDATE_CURRENT, so a
   * matching pending intent takes these extras; a cancelled intent is only logged.
   */
  public static void startFromOverlay(Context context, Parcelable videoInfo) {
    Intent intent = new Intent(context, MainActivity2.class);
    intent.putExtra("keyOpenAction", videoInfo instanceof VideoItem ? "openFromOverlayScreenMaster" : "openFromOverlayScreenDetails");
    intent.putExtra("keyVideoInfo", videoInfo);
    if (context instanceof Application) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    try {
      pendingIntent.send();
    } catch (PendingIntent.CanceledException e) {
      e.printStackTrace();
    }
  }

  public VideoDetailView getVideoDetailView() {
    return videoDetailView;
  }

  public DrawerLayout getDrawerLayout() {
    return drawerLayout;
  }

  public SlideFragment getSlideFragment() {
    return slideFragment;
  }

  @Override
  public void onClick(View v) {
    // Only the snackbar's play button is handled; it opens the player with the id from the last
    // finished download record.
    if (v.getId() == R.id.tv_snackbar_play) {
      Intent intent = new Intent(this, VideoPlayActivity.class);
      intent.putExtra("key_video_id", videoId);
      startActivity(intent);
      Analytics.logEvent(this, "popup_download_complete_open_video");
    }
  }

  @Override
  public void onHeightChanged(int progress) {
  }
}
