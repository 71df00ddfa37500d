/*
 * Shared helper that passes a TagAliasBean's action to the push SDK. ACTION_SET replaces the tags
 * with the bean's set, ACTION_CLEAN removes all tags, and any other code does nothing.
 */
package com.velvefen.customer.jpush;

import android.content.Context;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送标签的设置
 */
public class TagAliasOperatorHelper {
	public static final int ACTION_SET = 2; // 设置标签
	public static final int ACTION_CLEAN = 4; // 清除标签

	private static final TagAliasOperatorHelper instance = new TagAliasOperatorHelper();

	public static TagAliasOperatorHelper getInstance() {
		return instance;
	}

	public static class TagAliasBean {
		public int action;
		public Set<String> tags;
		/**
		 * handleAction does not read this field.
		 */
		public boolean isAliasAction;
	}

	/**
	 * sequence is passed to the push SDK unchanged.
	 */
	public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
		switch (tagAliasBean.action) {
			case ACTION_SET:
				JPushInterface.setTags(context, sequence, tagAliasBean.tags);
				break;
			case ACTION_CLEAN:
				JPushInterface.cleanTags(context, sequence);
				break;
		}
	}
}
