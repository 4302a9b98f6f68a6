/*
 * Opens the app's SQLite database and builds or rebuilds its schema from a bundled SQL script.
 * onCreate and onUpgrade both run the same initDatabase, which reads the asset and executes it
 * statement by statement.
 */
package com.dornero.tv.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dornero.tv.util.FileUtils;
import com.dornero.tv.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class DBOpenHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "MarketDB";
	/**
	 * Any version change runs onUpgrade. That reruns the SQL asset, which drops and recreates the
	 * tables, with no step-by-step migration.
	 */
	private static final int DB_VERSION = 84;

	private static final String SQL_FILE_NAME = "sql/market.sql";

	private Context mContext;

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);

		this.mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		Log.d("devlog", "database onCreate");
		try {
			initDatabase(db);

		} catch (Exception e) {

			// On failure the database file is deleted and the script runs again on the same
			// handle; a second failure propagates.
			this.mContext.deleteDatabase(DB_NAME);
			initDatabase(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		try {

			initDatabase(db);

		} catch (Exception e) {

			initDatabase(db);
		}
	}

	private void initDatabase(SQLiteDatabase db) {

		String sqls = null; // 分号分割的每句SQL
		try {
			InputStream is = mContext.getAssets().open(SQL_FILE_NAME);
			sqls = FileUtils.readByInputStream(is);

		} catch (IOException e) {
			e.printStackTrace();
		}

		// A missing or empty asset leaves the database unchanged.
		if (sqls != null && sqls.length() > 0) {
			// Statements are split on every semicolon and each runs on its own; a failing one is
			// logged and skipped so the rest still run.
			String[] sqlArray = sqls.split(";");
			for (String sql : sqlArray) {
				try {
					db.execSQL(sql);
				} catch (SQLException e) {
					e.printStackTrace();
				}

				Log.d("devlog", "execSQL=" + sql);
			}
		}

	}
}
