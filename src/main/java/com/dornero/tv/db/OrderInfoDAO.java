package com.dornero.tv.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornero.tv.video.order.VideoOrderInfo;

import java.util.List;

public class OrderInfoDAO extends BaseDAO<VideoOrderInfo> {

	private static final String ORDER_TABEL_NAME = "VideoOrderInfos";

	public OrderInfoDAO(SQLiteDatabase db) {

		super(db);
	}

	public VideoOrderInfo setOrderInfo(Cursor cursor) {

		return setBeanData(cursor, VideoOrderInfo.class);
	}

	public ContentValues setContentValues(VideoOrderInfo info) {

		return setDbData(info, VideoOrderInfo.class);
	}

	public long insert(VideoOrderInfo info) {

		return insert(info, VideoOrderInfo.class);
	}

	public void delete(String commodity_code, String beginTime, int channelIndex) {

		// The column names must match those stored for VideoOrderInfo, and all three must match
		// for a row to be deleted. channelIndex is compared as its decimal string.
		delete("commodity_code = ? and beginTime = ? and channelIndex = ?",
				new String[] { commodity_code, beginTime,
						String.valueOf(channelIndex) });
	}

	public List<VideoOrderInfo> getAll() {

		return queryAll(VideoOrderInfo.class);
	}

	@Override
	public String getTableName() {

		// This table name is what the BaseDAO calls in this class act on.
		return ORDER_TABEL_NAME;
	}
}
