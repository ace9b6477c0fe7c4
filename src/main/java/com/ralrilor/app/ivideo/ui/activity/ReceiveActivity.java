/*
 * Runs the receiving side of a file transfer: it shows a waiting fragment first and creates a
 * P2pDiscovery helper for the connection. switchFragment keeps one fragment visible at a time, and
 * the fragmentShown flag keeps the first fragment off the back stack. The back key is routed to
 * handleBackAction, which either finishes or, when the top fragment is a ConnectStateFragment in
 * state 5, asks for confirmation before setting state 2 and stopping the receiver server. On
 * destroy the server is stopped and the helper disconnects and stops advertising.
 */
package com.ralrilor.app.ivideo.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import app.transfer.server.FileReceiver;
import wifi.p2p.P2pDiscovery;
import app.download.task.Analytics;
import app.dialog.DialogHelper;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.fragment.ConnectStateFragment;
import com.ralrilor.app.ivideo.ui.fragment.WaitingFragment;

import java.util.List;

public class ReceiveActivity extends BaseActivity {

  /**
   * Becomes true after the first switchFragment commit; from then on, newly added fragments are
   * put on the back stack.
   */
  public boolean fragmentShown;
  public P2pDiscovery transferHelper;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_receive);
    switchFragment(new WaitingFragment());

    // Built after the waiting fragment is switched in; onDestroy checks it for null before
    // disconnecting.
    transferHelper = new P2pDiscovery.Builder(this).build();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stopped after super.onDestroy, whether or not a transfer ran.
    FileReceiver.stopServer();
    if (transferHelper != null) {
      transferHelper.disconnect();
      transferHelper.stopAdvertising();
    }
  }

  /**
   * Hides every other fragment, then adds the target if it is not added yet and shows it. Only fragments
   * after the first one go on the back stack, so back can return to the waiting screen.
   */
  public void switchFragment(Fragment fragment) {
    FragmentTransaction t = getSupportFragmentManager().beginTransaction();

    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    if (fragments.size() > 0) {
      for (int i = 0; i < fragments.size(); i++) {
        Fragment f = fragments.get(i);
        if (f != fragment) {
          t.hide(f);
        }
      }
    }

    // An already added fragment is shown again, and the others are hidden.
    if (!fragmentShown && !fragment.isAdded()) {
      t.add(R.id.fl_receive_content, fragment);
      t.show(fragment);
    } else if (!fragment.isAdded()) {
      t.add(R.id.fl_receive_content, fragment);
      t.addToBackStack((String) null);
      t.show(fragment);
    } else {
      t.show(fragment);
    }
    t.commit();
    fragmentShown = true;

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // Only the down event of the back key is consumed and routed; every other key keeps the
    // default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK
        && event.getAction() == KeyEvent.ACTION_DOWN) {

      handleBackAction();
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  public void handleBackAction() {
    // An empty back stack means only the waiting screen has been shown, so back finishes and logs
    // the cancel. Otherwise the last fragment in the manager's list decides what happens; if it is
    // not a ConnectStateFragment, the press does nothing.
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      List<Fragment> fragments = getSupportFragmentManager().getFragments();
      if (fragments.size() > 0) {
        Fragment f = fragments.get(fragments.size() - 1);
        if (f instanceof ConnectStateFragment) {
          if (((ConnectStateFragment) f).connectState == 5) {
            final DialogHelper dialogHelper = new DialogHelper(this);
            dialogHelper.setLayout(R.layout.copyright_youtube2);
            final TextView describe = (TextView) dialogHelper.findView(R.id.tv_describe_dialog);
            TextView btnSurface = (TextView) dialogHelper.findView(R.id.tv_know);
            TextView cancel = (TextView) dialogHelper.findView(R.id.tv_cancel);
            describe.setText(getString(R.string.tranfer_finish_str));
            btnSurface.setText(getString(R.string.ok));
            cancel.setText(getString(R.string.cancel));
            dialogHelper.setOnClickListener3(R.id.tv_cancel, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                dialogHelper.dismiss();
              }
            });
            dialogHelper.setOnClickListener3(R.id.tv_know, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                ((ConnectStateFragment) f).setConnectState(2);
                FileReceiver.stopServer();
                dialogHelper.dismiss();
              }
            });
            dialogHelper.create();
            dialogHelper.show();
          } else {
            finish();
          }
        }
      }

    } else {
      finish();
      Analytics.logEvent(this, "receive_file_cancel_waiting");
    }
  }
}
