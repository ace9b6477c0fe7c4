/*
 * Wraps a plain Dialog in a fluent helper that is used in order. setLayout inflates the view, the
 * public fields set gravity, offsets and cancel behaviour, and create builds the Dialog from them.
 * After that, findView or setOnClickListener3 wire up the content, and show or dismiss toggle it.
 * show and dismiss do nothing before create, or once an owning Activity is finishing or destroyed.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ifun.download.video.R;

public class DialogHelper {

    public Context context;
    public Dialog dialog;
    public boolean cancelableOnTouchOutside = true;
    public boolean cancelable = true;
    public int gravity;
    public View view;
    public int xOffset, yOffset;

    public DialogHelper(Context context) {
        this.context = context;
    }

    public View findView(final int id) {
        return view.findViewById(id);
    }

    public DialogHelper create() {
        // Each call builds a new Dialog and stores it in the dialog field.
        this.dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        dialog.setCancelable(cancelable);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(window == null || wm == null){
            return this;
        }
        WindowManager.LayoutParams wl = window.getAttributes();
        // The window takes 80% of the display width, for example 864 px on a 1080 px screen.
        wl.width = (int) (0.8 * wm.getDefaultDisplay().getWidth());
        wl.gravity = gravity;
        wl.x = xOffset;
        wl.y = yOffset;
        window.setAttributes(wl);
        window.setGravity(gravity);
        return this;
    }

    public DialogHelper setOnClickListener3(final int id, final View.OnClickListener listener) {
        view.findViewById(id).setOnClickListener(listener);
        return this;
    }

    public DialogHelper dismiss() {
        if(dialog == null || context == null){
            return this;
        }
        // Window operations on a finishing or destroyed Activity can throw, so such calls are
        // skipped.
        if(context instanceof Activity){
            if(((Activity) context).isDestroyed() || ((Activity) context).isFinishing())
                return this;
        }
        dialog.dismiss();
        return this;
    }

    public DialogHelper setLayout(int layoutId) {
        // The view is inflated without a parent. This must run before create, which sets this view
        // as the dialog's content.
        view = LayoutInflater.from(context).inflate(layoutId, null);
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public DialogHelper show() {
        if(dialog == null || context == null){
            return this;
        }
        if(context instanceof Activity){
            if(((Activity) context).isDestroyed() || ((Activity) context).isFinishing())
                return this;
        }
        dialog.show();
        return this;
    }

}
