package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * LitePal的替身（仓库里没有）：一个对象存为表里的一行，字段为列。
 */
public class LitePalSupport {

	public boolean save() {
		ContentValues values = new ContentValues();
		try {
			for (Field field : getClass().getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					Object value = field.get(this);
					// Values go in as text; LitePal gives columns types.
					values.put(field.getName(), value == null ? null : String.valueOf(value));
				}
			}
		} catch (IllegalAccessException e) {
			return false;
		}
		return LitePal.table(getClass()).insert(getClass().getSimpleName(), null, values) != -1;
	}
}
