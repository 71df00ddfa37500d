package com.zbar.lib;

import android.app.Activity;

/**
 * zbar扫码界面的替身：相机是设备，这里没有。扫到的文字由运行方像相机那样作为结果（scan_result）交回。
 */
public class CaptureActivity extends Activity {
}
