package com.dornero.tv.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornero.tv.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps a bean to the rows of getTableName() by reflection: each instance field of the bean's
 * class is a column of the same name. Static and transient fields (such as a Parcelable CREATOR)
 * are skipped. The database belongs to the caller and is never closed here.
 */
public abstract class BaseDAO<T> {

	private static final String TAG = "BaseDAO";

	protected SQLiteDatabase db;

	public BaseDAO(SQLiteDatabase db) {
		this.db = db;
	}

	public abstract String getTableName();

	private List<Field> getColumnFields(Class<T> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
				continue;
			}
			field.setAccessible(true);
			fields.add(field);
		}
		return fields;
	}

	/**
	 * Builds a bean from the cursor's current row. Columns the bean has no field for are ignored.
	 * Returns null if the bean cannot be created.
	 */
	public T setBeanData(Cursor cursor, Class<T> clazz) {
		try {
			T bean = clazz.newInstance();
			for (Field field : getColumnFields(clazz)) {
				int index = cursor.getColumnIndex(field.getName());
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				Class<?> type = field.getType();
				if (type == String.class) {
					field.set(bean, cursor.getString(index));
				} else if (type == int.class || type == Integer.class) {
					field.set(bean, cursor.getInt(index));
				} else if (type == long.class || type == Long.class) {
					field.set(bean, cursor.getLong(index));
				} else if (type == float.class || type == Float.class) {
					field.set(bean, cursor.getFloat(index));
				} else if (type == double.class || type == Double.class) {
					field.set(bean, cursor.getDouble(index));
				} else if (type == boolean.class || type == Boolean.class) {
					field.set(bean, cursor.getInt(index) != 0);
				}
			}
			return bean;
		} catch (Exception e) {
			Log.e(TAG, "setBeanData " + clazz.getSimpleName() + " " + e);
			return null;
		}
	}

	/**
	 * One ContentValues entry per field, named after the field.
	 */
	public ContentValues setDbData(T bean, Class<T> clazz) {
		ContentValues cv = new ContentValues();
		for (Field field : getColumnFields(clazz)) {
			try {
				Object value = field.get(bean);
				String name = field.getName();
				if (value == null) {
					cv.putNull(name);
				} else if (value instanceof String) {
					cv.put(name, (String) value);
				} else if (value instanceof Integer) {
					cv.put(name, (Integer) value);
				} else if (value instanceof Long) {
					cv.put(name, (Long) value);
				} else if (value instanceof Float) {
					cv.put(name, (Float) value);
				} else if (value instanceof Double) {
					cv.put(name, (Double) value);
				} else if (value instanceof Boolean) {
					cv.put(name, (Boolean) value ? 1 : 0);
				}
			} catch (IllegalAccessException e) {
				Log.e(TAG, "setDbData " + field.getName() + " " + e);
			}
		}
		return cv;
	}

	/**
	 * Returns the new row id, or -1 on failure.
	 */
	public long insert(T bean, Class<T> clazz) {
		return db.insert(getTableName(), null, setDbData(bean, clazz));
	}

	/**
	 * Returns the number of rows removed.
	 */
	public int delete(String whereClause, String[] whereArgs) {
		return db.delete(getTableName(), whereClause, whereArgs);
	}

	/**
	 * Every row in table order; an empty list when there is none.
	 */
	public List<T> queryAll(Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(getTableName(), null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			T bean = setBeanData(cursor, clazz);
			if (bean != null) {
				list.add(bean);
			}
		}
		cursor.close();
		return list;
	}
}
