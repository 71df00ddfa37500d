package com.velvefen.customer.utils;

/**
 * 全局提示语
 */
public class Global {
	public static final String hintPNClose = "推送通知已关闭，将收不到新订单提醒";
}
