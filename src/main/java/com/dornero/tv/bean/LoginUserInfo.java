/*
 * Wraps the login reply: data, when present, holds a UserData carrying the session token string.
 */
package com.dornero.tv.bean;

/**
 * 登录结果：data 非空表示已登录
 */
public class LoginUserInfo {
	private UserData data;

	public UserData getData() {
		return data;
	}

	public void setData(UserData data) {
		this.data = data;
	}

	public static class UserData {
		private String token;

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}
	}
}
