/*
 * Shows the settings screen and sends each row tap to another screen: the download path picker,
 * the maximum download count picker, the language list, and the system overlay permission page.
 * Current values come from DownloadConfig and are redrawn in onResume. The count and overlay
 * outcomes come back through onActivityResult under request codes 400 and 300. Leaving by the back
 * icon or the Back key returns result code 1 with a "page" extra naming this activity.
 */
package com.ralrilor.app.ivideo.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.config.DownloadConfig;
import app.data.model.dto.LanguageSettings;
import app.download.task.Analytics;
import app.overlay.drag.PermissionUtils2;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ifun.download.video.R;

import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Redrawn from DownloadConfig.downloadPath on every onResume, so a path chosen in
     * DownloadPathActivity shows on return.
     */
    public TextView pathText;
    public TextView downloadNumText;

    /**
     * Starts at 15 when nothing is stored under DownloadConfig.maxNumKeyName, and is replaced by
     * the count returned under request code 400.
     */
    public int downloadTaskNum = 0;     //当前下载任务最大数量
    //权限开启
    public RelativeLayout floatingPermissionLayout;

    /**
     * Shared by the path, overlay and language rows. A tap counts only if more than 1000 ms have
     * passed since the last accepted tap on any of them; for example, a tap at 1800 ms after one
     * accepted at 1000 ms is dropped.
     */
    public long lastClickTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BarUtils.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_setting);
        pathText = (TextView) findViewById(R.id.tv_path);
        downloadNumText = findViewById(R.id.tv_download_num);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.max_download_count).setOnClickListener(this);
        findViewById(R.id.rl_download_path).setOnClickListener(this);

        RelativeLayout mRecommendLayout = (RelativeLayout) findViewById(R.id.rl_recommend_language);
        List<LanguageSettings.LanguageOption> options = DownloadConfig.languageList;
        // The language row is made visible and clickable only when DownloadConfig.languageList is
        // non-null and has entries.
        if (options != null && !options.isEmpty()) {
            mRecommendLayout.setVisibility(View.VISIBLE);
            mRecommendLayout.setOnClickListener(this);
        }

        floatingPermissionLayout = (RelativeLayout) findViewById(R.id.rl_floating_permission);
        // The overlay permission page and the canDrawOverlays check belong to API 23 (M), so the
        // row is only made visible and clickable from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            floatingPermissionLayout.setVisibility(View.VISIBLE);
            floatingPermissionLayout.setOnClickListener(this);
        }

        //默认显示正常最大下载数量
        int downloadTaskNumStored = SPUtils.getInstance().getInt(DownloadConfig.maxNumKeyName, -1);
        // A stored -1 and a missing key both give 15.
        downloadTaskNum = (downloadTaskNumStored == -1 ? 15 : downloadTaskNumStored);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent mIntent = new Intent();
            mIntent.putExtra("page","SettingActivity");
            // Sets the same result code and extra as the back icon, so the caller sees one result
            // whichever way the user leaves.
            setResult(1,mIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 300 is the overlay page opened from the floating permission row, and 400 is
        // DownloadTaskNumberActivity's count picker.
        if(requestCode == 300){
            //悬浮窗开启
            if(PermissionUtils2.canDrawOverlays(this)){
                SPUtils.getInstance().put("permission_dialog",false);
                DownloadConfig.isEnabled = true;
            }
        }else if(requestCode == 400){
            //下载数量控制
            if(resultCode == 2000){
                if (null != data && data.hasExtra("keyDownloadTaskNum")) {
                    downloadTaskNum = data.getIntExtra("keyDownloadTaskNum", downloadTaskNum);
                    DownloadConfig.maxKeyCount = downloadTaskNum;
                    // A count of 15 is shown as the download_count_price string instead of a
                    // number, while any other count, such as 5, is shown as "5".
                    downloadNumText.setText((DownloadConfig.maxKeyCount == 15 ? getResources().getString(R.string.download_count_price) : DownloadConfig.maxKeyCount + ""));
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if(pathText != null){
            pathText.setText(DownloadConfig.downloadPath);
        }

        // Runs on every resume, including the return from the count picker, and uses the same
        // rule: 15 shows the string, anything else shows the number.
        downloadNumText.setText(DownloadConfig.maxKeyCount == 15 ? getResources().getString(R.string.download_count_price) : DownloadConfig.maxKeyCount+"");

    }

    @Override
    public void onClick(View v) {
        Intent mIntent;
        switch (v.getId()) {
            case R.id.iv_back:
                Intent backIntent = new Intent();
                backIntent.putExtra("page","SettingActivity");
                setResult(1,backIntent);
                finish();
                break;
            case R.id.max_download_count:
                // The chosen count comes back in onActivityResult under request code 400.
                DownloadTaskNumberActivity.startForResult(this, 400);
                break;
            case R.id.rl_download_path:
                //在点击的时候做防止连续点击
                if ((System.currentTimeMillis() - lastClickTime) > 1000) {
                    lastClickTime = System.currentTimeMillis();
                    Analytics.logEvent(SettingActivity.this, "setting_path");
                    // Both read and write storage must be granted to open the path screen
                    // directly. Otherwise the STORAGE group is requested, and DownloadPathActivity
                    // opens only from onGranted.
                    if (!PermissionUtils.isGranted(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        String[] permissionGroup = new String[]{PermissionConstants.STORAGE};
                        PermissionUtils permissionUtils = PermissionUtils.permission(permissionGroup);
                        //申请外部存储权限
                        permissionUtils.callback(new PermissionUtils.SimpleCallback() { //设置申请这些权限的回调
                            @Override
                            public void onGranted() {
                                //权限通过之后进入选择目录界面
                                Intent mIntent = new Intent(SettingActivity.this, DownloadPathActivity.class);
                                startActivity(mIntent);
                            }

                            @Override
                            public void onDenied() {
                                // Denial only shows a toast, and the path screen is not opened.
                                ToastUtils.showLong(R.string.need_storage_permission_tip);
                            }
                        });
                        permissionUtils.request();
                    } else {
                        mIntent = new Intent(this, DownloadPathActivity.class);
                        startActivity(mIntent);
                    }
                }

                break;
            case R.id.rl_floating_permission:
                //在点击的时候做防止连续点击
                if ((System.currentTimeMillis() - lastClickTime) > 1000) {
                    lastClickTime = System.currentTimeMillis();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent overlayIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                        // The package: URI points the system page at this app's own overlay
                        // setting, and the outcome is read back in onActivityResult under 300.
                        overlayIntent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(overlayIntent, 300);
                        Analytics.logEvent(SettingActivity.this, "settings_click_floating_permission");
                    }
                }
                break;
            case R.id.rl_recommend_language:
                // Uses the same one-second guard as the other rows. No result is read back from
                // LanguageActivity.
                if ((System.currentTimeMillis() - lastClickTime) > 1000) {
                    lastClickTime = System.currentTimeMillis();
                    mIntent = new Intent(this, LanguageActivity.class);
                    startActivity(mIntent);
                }
                break;
            default:
                break;
        }
    }
}
