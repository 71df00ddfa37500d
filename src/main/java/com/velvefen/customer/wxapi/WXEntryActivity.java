/*
 * Receives the WeChat SDK's callback intent, passes it to onReq or onResp through handleIntent,
 * and finishes at once. A successful authorization response hands its code to
 * MainActivity.getCode; every other response is ignored.
 */
package com.velvefen.customer.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velvefen.customer.activities.MainActivity;

/**
 * 微信回调：登录成功把code交给页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, Login_weixin.APP_ID, false).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Cancelled, denied and non-login responses are dropped without notifying the page.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
			MainActivity.getCode(((SendAuth.Resp) resp).code);
		}
	}
}
