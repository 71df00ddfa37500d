package com.velvefen.customer.utils;

/**
 * 全局常量
 */
public class Globaltwo {
	public static final String appName = "velvefen";
	public static final String netDisconnectHint = "网络连接已断开，请检查网络";
}
