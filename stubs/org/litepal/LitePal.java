package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * LitePal的替身（仓库里没有）：只有本应用调用的成员，数据存在Android自带的SQLite里，
 * 一个类一张表（表名为类名，列为字段）。
 */
public class LitePal {
	private static SQLiteDatabase db;

	public static void initialize(Context context) {
		// Unlike LitePal, which names the database in litepal.xml, the file is always litepal.db.
		db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
	}

	/** 建好类对应的表 */
	public static SQLiteDatabase table(Class<?> modelClass) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + modelClass.getSimpleName() + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : modelClass.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				sql.append(", ").append(field.getName());
			}
		}
		db.execSQL(sql.append(")").toString());
		return db;
	}

	/** 按条件删除，conditions[0]是条件，其余是它的参数 */
	public static int deleteAll(Class<?> modelClass, String... conditions) {
		String where = conditions.length > 0 ? conditions[0] : null;
		String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
		return table(modelClass).delete(modelClass.getSimpleName(), where, args);
	}
}
