/*
 * Launch entry point that starts MainActivity and finishes itself at once, so Back from the main
 * screen does not return here.
 */
package com.velvefen.customer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动页：打开主活动（加载失败重启时也从这里进入）
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
