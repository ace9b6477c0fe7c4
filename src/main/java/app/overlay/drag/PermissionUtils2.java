/*
 * Checks whether the app may draw overlays and holds static callback storage for permission
 * results. From API 23 the platform Settings check is used; below that, the app-ops check is made
 * through reflection. It also reads one system property through getprop, and its callbacks list is
 * what CallbackDispatcher drains.
 */
package app.overlay.drag;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

public class PermissionUtils2 {

	public static boolean canDrawOverlays(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.canDrawOverlays(context);
		}
		else{
			return checkOverlayOp(context);
		}
	}


	public static boolean checkOverlayOp(Context context) {
		// Any failure, from a missing checkOp method to a null service, leaves this false, so
		// errors count as not allowed.
		boolean result = false;
		try {
			AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			// op 24 is the system alert window operation
			Method dispatchMethod = AppOpsManager.class.getMethod("checkOp", Integer.TYPE, Integer.TYPE,
					String.class);
			int mode = (Integer) dispatchMethod.invoke(manager, 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
			result = mode == AppOpsManager.MODE_ALLOWED;
		} catch (Exception e) {
		}
		return result;
	}

	public static String readMiuiVersionName() {
		Process process = null;
		BufferedReader bufferedReader = null;
		String miuiVersionName = null;
		try {
			process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
			// Only the first line of output is kept; no output gives null, and so does an
			// IOException.
			miuiVersionName = bufferedReader.readLine();
			bufferedReader.close();
		} catch (IOException e) {
			return null;
		} finally  {
			try{
				if(bufferedReader != null) bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return miuiVersionName;
	}

	public static PermissionCallback callback;

	public static PermissionCallback getCallback() {
		return callback;
	}
	public static List<PermissionCallback> callbacks;
}
