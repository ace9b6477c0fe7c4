package com.ralrilor.app.ivideo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import b.r.w;

import c.b.a.b.m;
import c.b.a.b.r;
import c.c.a.r.k.d_2;
import app.download.task.Analytics;
import app.ui.adapter.FragmentListPagerAdapter2;
import app.dialog.DialogHelper;
import app.dialog.WifiApplyDialogHelper;
import app.ui.listener.LocalPageChangeListener;
import app.ui.listener.InviteShareClickListener;
import app.ui.listener.InviteDismissListener;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;

import java.util.ArrayList;
import java.util.List;

public class LocalFileFragment extends Fragment implements View.OnClickListener {

    public View rootView;

    public LinearLayout tabLayout;
    //下载列表
    public TextView downloadedTab;
    //照片
    public TextView photoTab;
    //视频
    public TextView videoTab;
    public ViewPager viewPager;

    //发送
    public TextView sendButton;
    public ImageView backButton;
    public TextView inviteButton;

    public SendDownloadFragment sendDownloadFragment;
    public PhotoFragment photoFragment;
    public VideoFragment videoFragment;

    public boolean inviteDialogShown;

    @Override
    public void a(Bundle bundle) {
        super.a(bundle);
        // Skips pager setup when the host activity is gone or finishing, or when N() is false; the
        // pager then stays without an adapter.
        if (j() == null || j().isDestroyed() || j().isFinishing() || !N()) {
            return;
        }
        // Tabs are styled before the pages exist; index 0 matches the page the pager opens on.
        updateTabStyle(0);
        sendDownloadFragment = new SendDownloadFragment();
        photoFragment = new PhotoFragment();
        videoFragment = new VideoFragment();
        // List order fixes the page index: 0 downloads, 1 photos, 2 videos. Tab clicks and
        // refreshTabFragment rely on the same numbering.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(sendDownloadFragment);
        fragmentList.add(photoFragment);
        fragmentList.add(videoFragment);
        FragmentListPagerAdapter2 adapter =
                new FragmentListPagerAdapter2(p(), fragmentList);
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps all three pages alive, so refreshSelection always reaches a page that
        // still holds its views.
        viewPager.setOffscreenPageLimit(2);
        viewPager.a(new LocalPageChangeListener(this));

    }

    @Override
    public void onClick(View v) {
        if (j() == null) {
            return;
        }

        int i = v.getId();
        if (i == R.id.tv_downloaded) {
            viewPager.setCurrentItem(0);
            refreshTabFragment(0);
            return;
        }
        if (i == R.id.tv_photo) {
            viewPager.setCurrentItem(1);
            refreshTabFragment(1);
            return;
        }
        if (i == R.id.tv_videos) {
            viewPager.setCurrentItem(2);
            refreshTabFragment(2);
            return;
        }
        if (i == R.id.tv_send) {
            if (j() == null || j().isDestroyed() || j().isFinishing())
                return;
            // Sending needs at least one selected file; both a null and an empty selection show a
            // toast instead.
            if (((SendActivity) j()).selectedFiles == null || ((SendActivity) j()).selectedFiles.size() == 0) {
                r.a(R.string.select_one_str, Toast.LENGTH_LONG);
                return;
            }

            // Without Wi-Fi the scan screen is never opened. The prompt dialog shows unless
            // "neverRemindWifiConnect" is set, in which case w.b(true) runs instead.
            if (!Analytics.isWifiConnected()) {
                if (!m.d("iFun_player").a("neverRemindWifiConnect", false)) {
                    DialogHelper wifiDialog = new WifiApplyDialogHelper(q()).dialog;
                    if (wifiDialog != null)
                        wifiDialog.show();
                } else
                    w.b(true);
                return;
            }

            // When d_2.g() is true, the user is asked to close the VPN and sending stops here.
            if (d_2.g()) {
                r.a(R.string.close_vpn_str, Toast.LENGTH_LONG);
                return;
            }

            // The analytics event is logged only after every check above has passed.
            ScanFragment scanFragment = new ScanFragment();
            ((SendActivity) j()).showFragment(scanFragment);
            Analytics.logEvent(j(), "send_file_complete_file_selection");
            return;
        }
        if (i == R.id.ll_back_download) {
            if (j() != null)
                ((SendActivity) j()).handleBackPress();
            return;
        }

        if (i == R.id.tv_invite) {
            // inviteDialogShown stops a second invite dialog from stacking on repeated taps;
            // InviteDismissListener is handed this fragment.
            if (!inviteDialogShown) {
                DialogHelper inviteFriendHelper = new DialogHelper(j());
                inviteFriendHelper.setLayout(R.layout.dialog_invite);
                inviteFriendHelper.setOnClickListener3(R.id.tv_invite_share, new InviteShareClickListener(LocalFileFragment.this, inviteFriendHelper));
                inviteFriendHelper.cancelableOnTouchOutside = true;
                inviteFriendHelper.cancelable = true;
                inviteFriendHelper.create();

                inviteFriendHelper.show();
                inviteDialogShown = true;
                InviteDismissListener dismissListener = new InviteDismissListener(this);
                // Only attach the dismiss listener while the dialog's context is still alive
                if (inviteFriendHelper.dialog != null) {
                    Context context = inviteFriendHelper.context;
                    // A non-activity context is enough. An activity context must be neither
                    // destroyed nor finishing. If no listener is attached, inviteDialogShown stays
                    // true after dismissal.
                    if (context != null && (!(context instanceof Activity)
                            || !((Activity) context).isDestroyed() && !((Activity) inviteFriendHelper.context).isFinishing())) {
                        inviteFriendHelper.dialog.setOnDismissListener(dismissListener);
                    }
                }

            }
            //邀请好友（弹窗）
            Analytics.logEvent(j(), "send_file_invite_btn_click");
        }

    }

    /**
     * Static entry point so helper classes can restyle the tabs without reaching the instance
     * method.
     */
    public static void selectTab(LocalFileFragment fragment, int index) {
        fragment.updateTabStyle(index);
    }

    /**
     * Assumes every child of tabLayout is a TextView and that child order matches page order. The
     * selected tab is 18sp and the others 16sp.
     */
    public final void updateTabStyle(int index) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView childTab = (TextView) tabLayout.getChildAt(i);
            childTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, index == i ? 18 : 16);
            childTab.setSelected(index == i);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only views and listeners are set up here; the pager adapter is attached later in
        // a(Bundle).
        rootView = inflater.inflate(R.layout.fragment_local, container, false);
        tabLayout = (LinearLayout) rootView.findViewById(R.id.ll_tab);
        downloadedTab = (TextView) rootView.findViewById(R.id.tv_downloaded);
        photoTab = (TextView) rootView.findViewById(R.id.tv_photo);
        videoTab = (TextView) rootView.findViewById(R.id.tv_videos);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        FrameLayout sendFrameLayout = (FrameLayout) rootView.findViewById(R.id.fl_send);
        sendButton = (TextView) rootView.findViewById(R.id.tv_send);
        backButton = (ImageView) rootView.findViewById(R.id.ll_back_download);

        //邀请好友按钮
        inviteButton = (TextView) rootView.findViewById(R.id.tv_invite);


        downloadedTab.setOnClickListener(this);
        photoTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);

        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        //邀请好友
        inviteButton.setOnClickListener(this);

        return rootView;
    }

    /**
     * 根据之前选中的页面，刷新界面
     */
    public final void refreshTabFragment(int position) {
        switch (position) {
            case 0:
                if (sendDownloadFragment != null) {
                    sendDownloadFragment.refreshSelection();
                }
                break;
            case 1:
                if (photoFragment != null) {
                    photoFragment.refreshSelection();
                }
                break;
            case 2:
                if (videoFragment != null) {
                    videoFragment.refreshSelection();
                }
                break;
        }
    }

}
