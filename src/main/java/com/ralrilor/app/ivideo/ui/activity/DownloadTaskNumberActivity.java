/*
 * Lets the user pick a maximum download task count from four radio rows and returns it to a caller
 * that used startForResult. initView maps the rows to 15, 1, 5 and 10 and restyles the group on
 * every check. initData seeds maxNum from the stored preference, or 15 when none is stored, and
 * highlights the row for DownloadConfig.maxKeyCount. Submit writes the value to DownloadConfig and
 * preferences and returns it with result code 2000.
 */
package com.ralrilor.app.ivideo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.cache.config.DownloadConfig;

import com.blankj.utilcode.util.SPUtils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.base.BaseBusinessActivity;

/**
 * 设置最大任务下载数
 *
 */

public class DownloadTaskNumberActivity extends BaseBusinessActivity implements View.OnClickListener{

    public ImageView backButton;
    public TextView titleView;
    public RadioGroup radioGroup;
    public TextView submitButton;
    /**
     * Set to 15, 1, 5 or 10 when a row is checked, and otherwise by initData; this is the value
     * submit saves.
     */
    public int maxNum; // 最大数

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_task_number;
    }

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, DownloadTaskNumberActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getStatusBarColorRes() {
        return R.color.white;
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.iv_toolbar_back);
        titleView = findViewById(R.id.tv_toolbar_title);
        titleView.setText(R.string.download_count_describe);
        radioGroup = findViewById(R.id.rg_maxnum_type);
        RadioButton rb1 = findViewById(R.id.rb1);
        RadioButton rb2 = findViewById(R.id.rb2);
        RadioButton rb3 = findViewById(R.id.rb3);
        RadioButton rb4 = findViewById(R.id.rb4);
        submitButton = findViewById(R.id.tv_submit);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Unknown ids return early, leaving maxNum and the styling untouched.
            int checkedMaxNum;
            switch (checkedId) {
                case R.id.rb1:
                    checkedMaxNum = 15;
                    break;
                case R.id.rb2:
                    checkedMaxNum = 1;
                    break;
                case R.id.rb3:
                    checkedMaxNum = 5;
                    break;
                case R.id.rb4:
                    checkedMaxNum = 10;
                    break;
                default:
                    return;
            }
            maxNum = checkedMaxNum;
            updateQualityStyles(group, maxNum);
        });
    }

    /**
     * Turns a count back into the child index of its row: 15, 1, 5 and 10 map to 0 through 3, and
     * any other non-negative value is used as the index itself. The matched child gets the
     * selector icon, bold text and the item background, while the others lose all three. Every
     * child must be a RadioButton. For maxNum 5, the third row is highlighted.
     */
    public final void updateQualityStyles(RadioGroup group, int maxNum) {
        if (group == null || maxNum < 0) {
            return;
        }
        int checkedIndex ;
        switch (maxNum) {
            case 15:
                checkedIndex = 0;
                break;
            case 1:
                checkedIndex = 1;
                break;
            case 5:
                checkedIndex = 2;
                break;
            case 10:
                checkedIndex = 3;
                break;
            default:
                checkedIndex = maxNum;
                break;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton rb = (RadioButton) group.getChildAt(i);
            if (i == checkedIndex) {
                rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_selector), null);
                rb.getPaint().setFakeBoldText(true);
                rb.setBackground(getResources().getDrawable(R.drawable.item_quality_bg));
            } else {
                rb.setCompoundDrawables(null, null, null, null);
                rb.getPaint().setFakeBoldText(false);
                rb.setBackground(null);
            }
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        int tempKey = SPUtils.getInstance().getInt(DownloadConfig.maxNumKeyName,-1);
        if (tempKey != -1){
            maxNum = tempKey;
        } else {
            maxNum = 15;
        }
        // Needs radioGroup from initView; with a null group, updateQualityStyles returns without
        // styling anything.
        updateQualityStyles(radioGroup, DownloadConfig.maxKeyCount);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                // Updates the in-memory count, persists it under maxNumKeyName and hands it back
                // under keyDownloadTaskNum with result code 2000.
                DownloadConfig.maxKeyCount = maxNum;
                SPUtils.getInstance().put(DownloadConfig.maxNumKeyName, maxNum);
                Intent data = new Intent();
                data.putExtra("keyDownloadTaskNum", maxNum);
                setResult(2000, data);
                // falls through to finish
            case R.id.iv_toolbar_back:
                finish();
                break;
            default:
                break;
        }
    }

}
