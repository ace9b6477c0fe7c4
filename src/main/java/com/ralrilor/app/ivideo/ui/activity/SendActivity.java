/*
 * Hosts the send side of a file transfer. The launching intent's "type" extra picks the first
 * screen: a LocalFileFragment for type 1, or, for type 2, a ScanFragment after the chosen video
 * ids have been turned into FileInfo entries in selectedFiles. Fragments reach shared state
 * through the public fields, and the screen changes through showFragment, which puts every
 * fragment after the first on the back stack. Back presses go through handleBackPress, which
 * finishes, pops or asks for confirmation depending on the last fragment, and onDestroy cancels
 * all sends and tears down discovery.
 */
package com.ralrilor.app.ivideo.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.download.task.Analytics;
import app.dialog.DialogHelper;
import app.media.util.VideoRepository;
import wifi.p2p.P2pDiscovery;
import transfer.send.SendState;

import com.ifun.download.video.R;
import com.ralrilor.app.common.filetransfer.model.FileInfo;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.fragment.ConnectStateFragment;
import com.ralrilor.app.ivideo.ui.fragment.LocalFileFragment;
import com.ralrilor.app.ivideo.ui.fragment.ScanFragment;
import com.ralrilor.app.ivideo.ui.fragment.WaitingFragment;

import java.util.ArrayList;
import java.util.List;

public class SendActivity extends BaseActivity {

    /**
     * Built once at the end of onCreate. Fragments reach it through this public field, and
     * onDestroy disconnects it and stops advertising.
     */
    public P2pDiscovery transferServer;
    /**
     * Stays false until the first showFragment commit, and decides whether a newly added fragment
     * gets a back stack entry.
     */
    public boolean fragmentShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        // Created before the switch, so the list is non-null for either branch and stays empty for
        // any other type.
        selectedFiles = new ArrayList<>();
        if (getIntent() != null) {
            int type = getIntent().getIntExtra("type", -1);
            switch (type) {
                case 1:
                    LocalFileFragment localFileFragment = new LocalFileFragment();
                    showFragment(localFileFragment);
                    break;
                case 2:
                    long[] videoIds = getIntent().getLongArrayExtra("selectIdList");
                    selectedFiles.clear();
                    // Ids of zero or below are skipped, and ids the repository cannot resolve are
                    // dropped, so selectedFiles can end up shorter than the id array or even
                    // empty.
                    for (long mVideoId : videoIds) {
                        if (mVideoId > 0) {
                            VideoInfo mVideoInfo = VideoRepository.getVideoById(mVideoId);
                            if (mVideoInfo != null) {
                                // Copies the VideoInfo fields the transfer uses: the title becomes
                                // the display name and the path becomes the file path to send.
                                FileInfo fileInfo = new FileInfo();
                                fileInfo.thumbnail = mVideoInfo.thumbnail;
                                fileInfo.displayFileName = mVideoInfo.title;
                                fileInfo.sendFilePath = mVideoInfo.path;
                                fileInfo.length = mVideoInfo.totalSize;
                                fileInfo.pageUrl = mVideoInfo.pageUrl;
                                fileInfo.isPlayed = mVideoInfo.isPlayed;
                                fileInfo.isM3u8 = mVideoInfo.isM3u8;
                                fileInfo.duration = mVideoInfo.duration;
                                fileInfo.channelId = mVideoInfo.channelId;
                                fileInfo.description = mVideoInfo.description;
                                fileInfo.type = mVideoInfo.fileType;
                                fileInfo.isVideo = mVideoInfo.isVideo;
                                selectedFiles.add(fileInfo);
                            }
                        }
                    }
                    ScanFragment scanFragment = new ScanFragment();
                    showFragment(scanFragment);
                    break;
                default:
                    break;
            }
        }
        transferServer = new P2pDiscovery.Builder(this).build();
    }

    /**
     * Holds the FileInfo entries to send. It is filled only for type 2 launches and is otherwise
     * left empty by this class.
     */
    public List<FileInfo> selectedFiles;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends are cancelled before the discovery object disconnects and stops advertising.
        SendState.cancelAll();
        if (transferServer != null) {
            transferServer.disconnect();
            transferServer.stopAdvertising();
        }
    }
    
    /**
     * Hides every other fragment the manager holds, then adds or shows the given one in
     * R.id.fl_content within one transaction. The first fragment ever shown is added with no back
     * stack entry, and later new fragments are pushed with addToBackStack. This lets
     * handleBackPress treat an empty back stack as the first screen.
     */
    public void showFragment(androidx.fragment.app.Fragment fragment) {
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        List<Fragment> mList = getSupportFragmentManager().getFragments();
        if (mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i) != fragment) {
                    mFragmentTransaction.hide(mList.get(i));
                }
            }
        }
        // A fragment that is already added is not added again; this transaction shows it and
        // hides the others.
        if (fragmentShown || fragment.isAdded()) {
            // Only a fragment added after the first commit gets here, so each such screen has its
            // own back stack entry that Back can pop.
            if (!fragment.isAdded()) {
                mFragmentTransaction.addToBackStack((String) null);
                mFragmentTransaction.add(R.id.fl_content, fragment);
                mFragmentTransaction.show(fragment);
            } else {
                mFragmentTransaction.show(fragment);
            }
        } else {
            mFragmentTransaction.add(R.id.fl_content, fragment);
            mFragmentTransaction.show(fragment);
        }
        mFragmentTransaction.commit();
        // Set after the commit, so the next call with a new fragment takes the back-stack branch.
        fragmentShown = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of Back is consumed, and every other key falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An empty back stack means the first screen, so the activity finishes and logs the cancel
     * event. Otherwise the last fragment decides: a ConnectStateFragment in state 6 gets a
     * confirmation dialog and in any other state finishes the activity, a WaitingFragment finishes
     * it, and anything else pops one entry.
     */
    public void handleBackPress() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments.size() > 0) {
                // Takes the last fragment in the manager's list as the current screen.
                Fragment fragment = fragments.get(fragments.size() - 1);
                if (fragment instanceof ConnectStateFragment) {
                    if (((ConnectStateFragment) fragment).connectState == 6) {
                        DialogHelper dialog = new DialogHelper(SendActivity.this);
                        dialog.setLayout(R.layout.copyright_youtube2);
                        TextView tvDescribe = (TextView) dialog.findView(R.id.tv_describe_dialog);
                        TextView tvOK = (TextView) dialog.findView(R.id.tv_know);
                        TextView tvCancel = (TextView) dialog.findView(R.id.tv_cancel);
                        // Setting dialog
                        tvDescribe.setText(getString(R.string.tranfer_finish_str));
                        tvOK.setText(getString(R.string.ok));
                        tvCancel.setText(getString(R.string.cancel));
                        // Cancel only dismisses the dialog and leaves the transfer and the connect
                        // state as they were.
                        dialog.setOnClickListener3(R.id.tv_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setOnClickListener3(R.id.tv_know, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((ConnectStateFragment) fragment).setConnectState(3);
                                SendState.cancelAll();
                                dialog.dismiss();
                            }
                        });
                        dialog.create();
                        dialog.show();
                    } else {
                        finish();
                    }
                } else if (fragment instanceof WaitingFragment) {
                    finish();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
            }
        } else {
            finish();
            // Logged only on this path, where no fragment has been pushed yet.
            Analytics.logEvent(this, "send_file_cancel_file_selection");
        }
    }
}
