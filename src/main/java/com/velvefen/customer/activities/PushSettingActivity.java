/*
 * Builds a checkbox list of the topic names passed in the "topics" intent extra and ticks the ones
 * already found in MyApplication.topics. Every tick or untick updates the checked set and then
 * calls subscribe at once. subscribe rewrites MyApplication.topics in Arrays.toString form, saves
 * it under "topics" and replaces the push tags with the whole set. The parse in onCreate depends
 * on that same bracketed, comma-space format.
 */
package com.velvefen.customer.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.velvefen.customer.app.MyApplication;
import com.velvefen.customer.jpush.TagAliasOperatorHelper;
import com.velvefen.customer.utils.SharedPreferenceUtil;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 推送设置：勾选要订阅的名称
 */
public class PushSettingActivity extends Activity {
	/**
	 * A LinkedHashSet keeps each topic once and in tick order, so the saved string lists topics in
	 * the order they were first checked.
	 */
	private final Set<String> checked = new LinkedHashSet<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] topics = getIntent().getStringArrayExtra("topics");
		String saved = MyApplication.topics;
		// Strips the brackets and splits on ", ", so "[店A, 店B]" gives [店A, 店B]; a saved value of
		// length 0 or 1 gives an empty list.
		List<String> subscribed = Arrays.asList(saved.length() > 1 ? saved.substring(1, saved.length() - 1).split(", ") : new String[0]);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// A missing extra shows an empty screen instead of failing.
		for (final String topic : topics == null ? new String[0] : topics) {
			CheckBox box = new CheckBox(this);
			box.setText(topic);
			box.setChecked(subscribed.contains(topic));
			// Seeds the set with the initial ticks so the first change sends the full
			// subscription, not only the changed topic.
			if (box.isChecked()) {
				checked.add(topic);
			}
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						checked.add(topic);
					} else {
						checked.remove(topic);
					}
					subscribe();
				}
			});
			layout.addView(box);
		}
		setContentView(layout);
	}

	/** 按勾选的名称重新设置标签并保存 */
	private void subscribe() {
		MyApplication.topics = Arrays.toString(checked.toArray());
		SharedPreferenceUtil.putString("topics", MyApplication.topics);
		TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
		tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
		// ACTION_SET replaces all tags with this set, using sequence 100; unticking everything
		// sends an empty set.
		tagAliasBean.tags = checked;
		TagAliasOperatorHelper.getInstance().handleAction(this, 100, tagAliasBean);
	}
}
