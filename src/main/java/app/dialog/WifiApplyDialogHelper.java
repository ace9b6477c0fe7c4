/*
 * Builds a centered dialog that can't be cancelled by back or by an outside touch, following
 * DialogHelper's required order of setLayout, create, then listeners. Agreeing closes it, notifies
 * listener and turns Wi-Fi on through NetworkUtils; refusing only closes it.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;

import com.ifun.download.video.R;

public class WifiApplyDialogHelper {
    public OnConfirmListener listener;

    public DialogHelper dialog;
    public CheckBox neverRemindBox;
    public WifiApplyDialogHelper(Context context) {
        dialog = new DialogHelper(context);
        dialog.cancelableOnTouchOutside = false;
        dialog.cancelable = false;

        dialog.setLayout(R.layout.dialog_apply_wifi_enable);
        dialog.gravity = Gravity.CENTER;
        dialog.create();
        if(dialog != null) {
            dialog.setOnClickListener3(R.id.tv_dialog_refuse, view -> dialog.dismiss());
            dialog.setOnClickListener3(R.id.tv_dialog_agree, view -> {
                dialog.dismiss();
                // A ticked box saves neverRemindWifiConnect as true in the iFun_player store. An
                // unticked box leaves any earlier value in place.
                if(neverRemindBox.isChecked()){
                    SPUtils.getInstance("iFun_player").put("neverRemindWifiConnect", true);
                }
                if(listener != null){
                    listener.onConfirm();
                }
                NetworkUtils.setWifiEnabled(true);
            });
            neverRemindBox = (CheckBox) dialog.findView(R.id.cbox_never_remind);
            LinearLayout ll_remind = (LinearLayout) dialog.findView(R.id.ll_never_remind);
            // The box state itself is kept under a separate key. It is restored here and rewritten
            // on every toggle, including taps on the surrounding row.
            boolean isChecked = SPUtils.getInstance("iFun_player").getBoolean("ApplyForWifiEnableDialogCheck");
            neverRemindBox.setChecked(isChecked);
            ll_remind.setOnClickListener(view -> neverRemindBox.setChecked(!neverRemindBox.isChecked()));
            neverRemindBox.setOnCheckedChangeListener((compoundButton, isChecked1) -> {
                SPUtils.getInstance("iFun_player").put("ApplyForWifiEnableDialogCheck", isChecked1);
            });
        }
    }

    public interface OnConfirmListener{
        void onConfirm();
    }

}
