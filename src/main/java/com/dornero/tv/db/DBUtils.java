/*
 * Static entry points for the favorites and video order tables. Each call opens its own writable
 * database through a new DBOpenHelper, runs one DAO operation and closes the database, so no
 * handle is held between calls. When the database cannot be opened, writes are skipped and reads
 * return null, 0 or false.
 */
package com.dornero.tv.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import com.dornero.tv.MarketApplication;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.video.order.VideoOrderInfo;

import java.util.List;

public class DBUtils {

	private static SQLiteDatabase getDB() {

		boolean closeOnError = false;
		SQLiteDatabase db = null;

		// needHelper is always true here, so dbHelper is created before it is used.
		boolean needHelper = true;// 标记SQLiteDatabase是否需要使用SQLiteOpenHelper获取
		DBOpenHelper dbHelper = null;

		try {
			if (needHelper) { // 通过SQLiteOpenHelper获取
				dbHelper = new DBOpenHelper(MarketApplication.getInstance());
			}
			// getWritableDatabase runs DBOpenHelper.onCreate or onUpgrade when the file is new or
			// its version differs.
			db = dbHelper.getWritableDatabase();

		} catch (Exception e) {
			if (closeOnError) {
				db.close();
			}
			// 数据库损坏时删除数据库; a locked or busy database is kept for the next call
			if (e instanceof SQLiteDatabaseCorruptException) {
				MarketApplication.getInstance().deleteDatabase(DBOpenHelper.DB_NAME);
			}
			// A deleted file is rebuilt by the next call through DBOpenHelper.onCreate. Callers
			// must handle the null.
			db = null;
		}

		return db;
	}

	/**
	 * FavoriteDAO.insert does no duplicate check of its own.
	 */
	public static void doFavorite(PlayInfo info) {

		SQLiteDatabase db = getDB();
		if (db != null) {
			FavoriteDAO infoDAO = new FavoriteDAO(db);
			infoDAO.insert(info);
			db.close();
		}
	}

	/**
	 * Deletes every row with this commodity code, so duplicates are removed together.
	 */
	public static void cancelFavorite(String commodity_code) {

		SQLiteDatabase db = getDB();
		if (db != null) {
			FavoriteDAO infoDAO = new FavoriteDAO(db);
			infoDAO.delete(commodity_code);
			db.close();
		}
	}

	/**
	 * Returns null both when the database is unavailable and when the table has no rows.
	 */
	public static List<FavoriteInfo> getFavoriteList() {

		SQLiteDatabase db = getDB();
		List<FavoriteInfo> list = null;

		if (db != null) {
			FavoriteDAO infoDAO = new FavoriteDAO(db);
			list = infoDAO.queryAll();
			db.close();
		}

		return list;
	}

	public static int getFavoriteCount() {

		SQLiteDatabase db = getDB();
		int count = 0;

		if (db != null) {
			FavoriteDAO infoDAO = new FavoriteDAO(db);
			count = infoDAO.getCount();
			db.close();
		}

		return count;
	}

	/**
	 * True only when a row with this exact commodity code exists; a database failure reads as not
	 * a favorite.
	 */
	public static boolean isFavorite(String commodity_code) {

		SQLiteDatabase db = getDB();
		FavoriteInfo info = null;

		if (db != null) {
			FavoriteDAO infoDAO = new FavoriteDAO(db);
			info = infoDAO.queryByCommodityCode(commodity_code);
			db.close();
		}

		return info != null;
	}

	public static void doOrder(VideoOrderInfo info) {

		SQLiteDatabase db = getDB();
		if (db != null) {
			OrderInfoDAO infoDAO = new OrderInfoDAO(db);
			infoDAO.insert(info);
			db.close();
		}
	}

	/**
	 * A row is removed only when commodity code, begin time and channel all match. channelIndex is
	 * compared as its decimal string.
	 */
	public static void cancelOrder(String commodity_code, String beginTime,
			int channelIndex) {

		SQLiteDatabase db = getDB();
		if (db != null) {
			OrderInfoDAO infoDAO = new OrderInfoDAO(db);
			infoDAO.delete(commodity_code, beginTime, channelIndex);
			db.close();
		}
	}

	/**
	 * Returns whatever the order DAO's getAll gives, or null if the database cannot be opened.
	 */
	public static List<VideoOrderInfo> getOrderList() {

		SQLiteDatabase db = getDB();
		List<VideoOrderInfo> list = null;

		if (db != null) {
			OrderInfoDAO infoDAO = new OrderInfoDAO(db);
			list = infoDAO.getAll();
			db.close();
		}

		return list;
	}
}
