/*
 * Wraps the server's login QR reply: data holds a QrData whose content string is the text to put
 * in the code.
 */
package com.dornero.tv.bean;

/**
 * 登录二维码服务端返回信息
 */
public class LoginQrInfo {
	private QrData data;

	public QrData getData() {
		return data;
	}

	public void setData(QrData data) {
		this.data = data;
	}

	public static class QrData {
		/** 二维码内容 */
		private String content;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
