/*
 * App name and user-facing hint texts shared across screens; the app name is the title of the
 * foreground notification.
 */
package com.velvefen.customer.utils;

/**
 * 全局常量和提示语
 */
public class Global {
	public static final String appName = "velvefen";
	public static final String hintPNClose = "推送通知已关闭，将收不到新订单提醒";
	public static final String netDisconnectHint = "网络连接已断开，请检查网络";
}
