/*
 * Hosts a three-page pager of downloaded items, photos and videos inside SendActivity, with a tab
 * row, a send button, a back button and an invite button. onCreateView inflates the layout and
 * routes each button click to onClick. onActivityCreated then builds the three child pages and
 * attaches them to the pager, so the tab handlers rely on both having run. Tab clicks move the
 * pager and ask the chosen page to refresh its selection count. The send button checks the
 * selection, then Wi-Fi, then VPN state before opening the scan screen.
 */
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

import com.blankj.utilcode.util.NetworkUtils;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import app.data.loader.DataLoader;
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

    /**
     * Layout inflated in onCreateView, kept here and returned to the framework from that method.
     */
    public View rootView;

    /**
     * Tab row whose children must all be TextViews in pager order, since updateTabStyle casts each
     * child and styles it by its index.
     */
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

    /**
     * Child pages created in onActivityCreated; they stay null until then, which is why
     * refreshTabFragment checks each one before use.
     */
    public SendDownloadFragment sendDownloadFragment;
    public PhotoFragment photoFragment;
    public VideoFragment videoFragment;

    /**
     * Set to true once the invite dialog is shown; nothing in this class sets it back to false, so
     * while it is true a click on the invite button only logs the event.
     */
    public boolean inviteDialogShown;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Skips pager setup when the host activity is gone or finishing, or when isAdded() is false; the
        // pager then stays without an adapter.
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        // Highlights the first tab before the adapter is attached, matching the pager's starting
        // page 0.
        updateTabStyle(0);
        sendDownloadFragment = new SendDownloadFragment();
        photoFragment = new PhotoFragment();
        videoFragment = new VideoFragment();
        // The list order fixes the page indexes that onClick and refreshTabFragment use: 0 for
        // downloaded items, 1 for photos, 2 for videos.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(sendDownloadFragment);
        fragmentList.add(photoFragment);
        fragmentList.add(videoFragment);
        FragmentListPagerAdapter2 adapter =
                new FragmentListPagerAdapter2(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page within reach of any position; from page
        // 0, page 2 is two away, so no page is torn down when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new LocalPageChangeListener(this));

    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }

        int i = v.getId();
        // Each tab click first moves the pager, then refreshes the matching page's selection
        // count, using the indexes set by the list order in onActivityCreated.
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
            if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing())
                return;
            // Assumes the host is SendActivity. A null or empty selection stops here with a toast,
            // before Wi-Fi or VPN are checked.
            if (((SendActivity) getActivity()).selectedFiles == null || ((SendActivity) getActivity()).selectedFiles.size() == 0) {
                ToastUtils.showLong(R.string.select_one_str);
                return;
            }

            // Without Wi-Fi the scan screen is never opened. The prompt dialog shows unless
            // "neverRemindWifiConnect" is set, in which case Wi-Fi is switched on instead.
            if (!Analytics.isWifiConnected()) {
                if (!SPUtils.getInstance("iFun_player").getBoolean("neverRemindWifiConnect", false)) {
                    DialogHelper wifiDialog = new WifiApplyDialogHelper(getContext()).dialog;
                    if (wifiDialog != null)
                        wifiDialog.show();
                } else
                    NetworkUtils.setWifiEnabled(true);
                return;
            }

            // With a VPN active, the user is asked to close the VPN and sending stops here.
            if (DataLoader.isVpnConnected()) {
                ToastUtils.showLong(R.string.close_vpn_str);
                return;
            }

            // Reached only with a non-empty selection, Wi-Fi connected and no VPN, so the
            // completion event is logged only on this path.
            ScanFragment scanFragment = new ScanFragment();
            ((SendActivity) getActivity()).showFragment(scanFragment);
            Analytics.logEvent(getActivity(), "send_file_complete_file_selection");
            return;
        }
        // Back presses are handed to the host activity rather than handled in this fragment.
        if (i == R.id.ll_back_download) {
            if (getActivity() != null)
                ((SendActivity) getActivity()).handleBackPress();
            return;
        }

        // The dialog is built and shown only while inviteDialogShown is false, but the click event
        // at the end of this branch is logged on every click.
        if (i == R.id.tv_invite) {
            if (!inviteDialogShown) {
                DialogHelper inviteFriendHelper = new DialogHelper(getActivity());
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
                    // Example: a non-Activity context passes at once, while an Activity context
                    // passes only if it is neither destroyed nor finishing.
                    if (context != null && (!(context instanceof Activity)
                            || !((Activity) context).isDestroyed() && !((Activity) inviteFriendHelper.context).isFinishing())) {
                        inviteFriendHelper.dialog.setOnDismissListener(dismissListener);
                    }
                }

            }
            //邀请好友（弹窗）
            Analytics.logEvent(getActivity(), "send_file_invite_btn_click");
        }

    }

    /**
     * Static entry that only forwards to updateTabStyle, so a caller holding the fragment can
     * restyle the tabs without moving the pager or refreshing any page.
     */
    public static void selectTab(LocalFileFragment fragment, int index) {
        fragment.updateTabStyle(index);
    }

    /**
     * Example: index 1 gives the second tab 18sp text and the selected state, and the other tabs
     * 16sp and unselected; an index outside the child range leaves every tab at 16sp and
     * unselected.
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
        // onActivityCreated.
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


        // All six clickable views share this fragment as listener, and onClick tells them apart by
        // view id.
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
        // Positions outside 0 to 2 match no case and do nothing. A page that is still null, as
        // before onActivityCreated has run, is skipped.
        switch (position) {
            case 0:
                if (sendDownloadFragment != null) {
                    sendDownloadFragment.updateSelectCount();
                }
                break;
            case 1:
                if (photoFragment != null) {
                    photoFragment.updateSelectNum();
                }
                break;
            case 2:
                if (videoFragment != null) {
                    videoFragment.updateSelectNum();
                }
                break;
        }
    }

}
