/*
 * Plain bean pairing a numeric id with a name, exposed through getters and setters.
 */
package com.dornero.tv.bean;

/**
 * 地区
 */
public class AddressInfo {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
