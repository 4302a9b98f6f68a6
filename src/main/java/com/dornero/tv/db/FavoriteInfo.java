/*
 * Inherits all PlayInfo fields and accessors; only id is declared here.
 */
package com.dornero.tv.db;

import com.dornero.tv.bean.PlayInfo;

/**
 * 收藏的商品：PlayInfo 加数据库行号
 */
public class FavoriteInfo extends PlayInfo {
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
