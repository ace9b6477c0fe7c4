/*
 * Shows the about screen with the app's version name and closes when the title row is tapped. The
 * status bar is switched to light mode before the layout is set.
 */
package com.ralrilor.app.ivideo.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;

import com.ifun.download.video.R;

public class AboutActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_abount);
        TextView versionTextView = (TextView) findViewById(R.id.tv_version);
        // The label is "version " followed by the app's version name.
        versionTextView.setText("version " + AppUtils.getAppVersionName());
        // Tapping the title row finishes the activity, so it acts as the back control.
        findViewById(R.id.ll_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
