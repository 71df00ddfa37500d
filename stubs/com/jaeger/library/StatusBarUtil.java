/*
 * Darkens the color by statusBarAlpha and sets it as the status bar color, with no branch for
 * Android versions before API 21, unlike the real library, which also handles them.
 */
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * StatusBarUtil的替身（仓库里没有）：给状态栏上色，statusBarAlpha（0-255）越大颜色越暗。
 */
public class StatusBarUtil {

	public static void setColor(Activity activity, int color, int statusBarAlpha) {
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		float a = 1 - statusBarAlpha / 255f;
		window.setStatusBarColor(Color.rgb((int) (Color.red(color) * a), (int) (Color.green(color) * a), (int) (Color.blue(color) * a)));
	}
}
