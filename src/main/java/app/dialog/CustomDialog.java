/*
 * A Dialog whose content view, width, gravity, theme and outside-touch behaviour all come from a
 * mutable Builder. The builder's fields are read only in onCreate, which runs when the dialog is
 * first shown, so they must be filled in before then. Bottom gravity also switches the window to
 * the DialogOutWithInStyle animations.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ifun.download.video.R;

public class CustomDialog extends Dialog  {


	public Builder builder;
	public CustomDialog(Builder builder) {
		// A theme of -1, which is the builder default, falls back to AlertDialogStyle.
		super(builder.context!=null? builder.context : builder.context, builder.theme == -1 ? R.style.AlertDialogStyle : builder.theme);
		this.builder = builder;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(builder == null || builder.context == null){
			return;
		}
		setContentView(builder.contentView);
		setCanceledOnTouchOutside(builder.cancelableOnTouchOutside);
		Window window = getWindow();
		WindowManager wm = (WindowManager) builder.context.getSystemService(Context.WINDOW_SERVICE);
		if(window == null || wm == null){
			return;
		}
		WindowManager.LayoutParams wl = window.getAttributes();
		// A width of 0, the default, means the full display width; any other value is passed
		// through as the window width.
		wl.width = builder.width == 0 ? wm.getDefaultDisplay().getWidth() : builder.width;
		wl.gravity = builder.gravity;
		if (Gravity.BOTTOM == wl.gravity) {
			window.setWindowAnimations(R.style.DialogOutWithInStyle);
		}
		window.setAttributes(wl);
	}

	public static final class Builder {
		public boolean cancelableOnTouchOutside;
		public View contentView;
		public Context context;
		public int gravity;
		public int width;
		public int theme = -1;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * 设置 Dialog 主题
		 */
		public Builder setTheme(int theme) {
			this.theme = theme;
			return this;
		}

		/**
		 * contentView must already be set, because the listener is attached by looking the id up
		 * inside it.
		 */
		public Builder setOnClickListener2(final int id, final View.OnClickListener listener) {
			contentView.findViewById(id).setOnClickListener(listener);
			return this;
		}
	}
	
}
