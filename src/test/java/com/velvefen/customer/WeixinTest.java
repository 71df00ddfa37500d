/*
 * Tests the WeChat paths: detecting the installed app through the package manager, the sign-in
 * request, the sign-in response reaching the page, and H5 payment in the separate pay WebView.
 */
package com.velvefen.customer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velvefen.customer.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WeixinTest extends AppTest {

	@Test
	public void installedWeixinIsSeenAndAskedToSignIn() {
		start();
		// The app counts as absent until a package named com.tencent.mm is added to the shadow
		// package manager.
		assertFalse(bridge().isWeiXinAppInstalled());
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		shadowOf(main.getPackageManager()).installPackage(weixin);
		assertTrue(bridge().isWeiXinAppInstalled());
		bridge().weiXinLogin();
		Intent req = shadowOf(main).getNextStartedActivity();
		assertEquals("com.tencent.mm", req.getComponent().getPackageName());
		// The request is rebuilt from the intent's extras into a SendAuth.Req to check its scope.
		assertEquals("snsapi_userinfo", new SendAuth.Req(req.getExtras()).scope);
	}

	@Test
	public void signInCodeReachesThePage() {
		start();
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp cancelled = new SendAuth.Resp();
		cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		// A cancelled response leaves the page's last URL unchanged.
		entry.onResp(cancelled);
		assertEquals("https://shop.example/", lastUrl());
		SendAuth.Resp ok = new SendAuth.Resp();
		// errCode stays 0 (ERR_OK), so the code is passed to the page through wxback.
		ok.code = "CODE1";
		entry.onResp(ok);
		assertEquals("javascript:appback.wxback('CODE1')", lastUrl());
	}

	@Test
	public void h5PayLoadsInThePayViewAndReturnsToThePage() {
		start();
		bridge().weixinPay("https://wx.tenpay.com/pay?id=1");
		WebView pay = (WebView) main.wvPay.getView();
		assertEquals("https://wx.tenpay.com/pay?id=1", shadowOf(pay).getLastLoadedUrl());
		// The redirect to the shop's pay host is caught (true), and the main page then receives
		// appback.weixinPayResult().
		assertTrue(shadowOf(pay).getWebViewClient().shouldOverrideUrlLoading(pay, "https://pay.shop.example/"));
		assertEquals("javascript:appback.weixinPayResult()", lastUrl());
	}
}
