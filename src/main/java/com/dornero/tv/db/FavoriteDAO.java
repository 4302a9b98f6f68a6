/*
 * Reads and writes the FavoriteInfos table through one SQLiteDatabase that the caller supplies,
 * opens and closes. setContentValues maps PlayInfo values to columns and setFavoriteInfo maps rows
 * back to FavoriteInfo, so both must agree on column names, including img for the image URL.
 */
package com.dornero.tv.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornero.tv.bean.PlayInfo;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDAO {

	/**
	 * 收藏表名
	 */
	public static final String TABLE_NAME = "FavoriteInfos";

	private SQLiteDatabase db;

	public FavoriteDAO(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Reads the row the cursor currently points at, so the caller must already have moved it onto
	 * a row. Columns are looked up by name; if one is absent, getColumnIndex returns -1 and the
	 * read fails.
	 */
	public FavoriteInfo setFavoriteInfo(Cursor cursor) {

		FavoriteInfo info = new FavoriteInfo();

		info.setId(cursor.getInt(cursor.getColumnIndex("id")));
		info.setCommodity_code(cursor.getString(cursor
				.getColumnIndex("commodity_code")));
		info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		info.setBegin_time(cursor.getString(cursor.getColumnIndex("begin_time")));
		info.setEnd_time(cursor.getString(cursor.getColumnIndex("end_time")));
		info.setScreen_format(cursor.getInt(cursor.getColumnIndex("screen_format")));
		info.setItem_code(cursor.getString(cursor.getColumnIndex("item_code")));
		info.setClip_code(cursor.getString(cursor.getColumnIndex("clip_code")));
		info.setImage_url(cursor.getString(cursor.getColumnIndex("img")));
		info.setPrice(cursor.getFloat(cursor.getColumnIndex("price")));
		info.setLink_url(cursor.getString(cursor.getColumnIndex("link_url")));

		return info;
	}

	/**
	 * The id column is never put, so inserts take their id from the table and updates leave it
	 * unchanged.
	 */
	private ContentValues setContentValues(PlayInfo info) {

		ContentValues cv = new ContentValues();

		cv.put("commodity_code", info.getCommodity_code());
		cv.put("title", info.getTitle());
		cv.put("begin_time", info.getBegin_time());
		cv.put("end_time", info.getEnd_time());
		cv.put("screen_format",info.getScreen_format());
		cv.put("item_code", info.getItem_code());
		cv.put("clip_code", info.getClip_code());
		cv.put("img", info.getImage_url());
		cv.put("price", info.getPrice());
		cv.put("link_url", info.getLink_url());

		return cv;
	}

	public void insert(PlayInfo info) {

		ContentValues cv = setContentValues(info);

		// A failed insert returns -1, which is dropped here.
		db.insert(TABLE_NAME, null, cv);
	}

	public void update(FavoriteInfo info) {

		// This compiles only because FavoriteInfo is a PlayInfo; the row to change is chosen by
		// its id.
		ContentValues cv = setContentValues(info);

		db.update(TABLE_NAME, cv, "id = ?",
				new String[] { String.valueOf(info.getId()) });
	}

	public void delete(String commodityCode) {

		// Removes all rows with this code, not only one.
		db.delete(TABLE_NAME, "commodity_code = ?", new String[] { commodityCode });
	}

	public FavoriteInfo queryById(int id) {

		FavoriteInfo info = null;

		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
				+ " where id = ?", new String[] { String.valueOf(id) });

		if (cursor.moveToFirst()) {
			info = setFavoriteInfo(cursor);
		}

		cursor.close();

		return info;
	}

	public FavoriteInfo queryByCommodityCode(String commodity_code) {

		FavoriteInfo info = null;

		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
				+ " where commodity_code = ?",
				new String[] { commodity_code });

		// If several rows share the code, only the first one returned is used.
		if (cursor.moveToFirst()) {
			info = setFavoriteInfo(cursor);
		}

		cursor.close();

		return info;
	}

	public List<FavoriteInfo> queryAll() {

		List<FavoriteInfo> infos = null;
		FavoriteInfo info;
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME,
				new String[] {});

		while (cursor.moveToNext()) {

			// The list is created only when a first row arrives, so an empty table yields null
			// rather than an empty list.
			if (infos == null) {
				infos = new ArrayList<FavoriteInfo>();
			}
			info = setFavoriteInfo(cursor);
			infos.add(info);
		}

		cursor.close();

		return infos;
	}

	public int getCount() {

		int count = 0;

		// COUNT(*) returns one row; the moveToFirst guard leaves 0 if it somehow does not.
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);

		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}

		cursor.close();

		return count;
	}
}
