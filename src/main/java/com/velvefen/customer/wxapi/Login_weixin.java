/*
 * Registers the app with the WeChat SDK under APP_ID and sends an authorization request with scope
 * snsapi_userinfo and state "login". The answer arrives in WXEntryActivity, which uses the same
 * APP_ID.
 */
package com.velvefen.customer.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录
 */
public class Login_weixin {
	public static final String APP_ID = "wx0000000000000000"; // 微信开放平台的AppID（占位）

	private final IWXAPI api;

	public Login_weixin(Context context) {
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		api.registerApp(APP_ID);
	}

	/** 发起微信授权登录，结果回到WXEntryActivity */
	public void sendReq() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "login";
		api.sendReq(req);
	}

	/**
	 * Lets callers check that the WeChat app is installed before calling sendReq.
	 */
	public boolean isHavaWeiXin() {
		return api.isWXAppInstalled();
	}
}
