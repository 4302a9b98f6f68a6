/*
 * Base of server replies; subclasses such as ChannelListNetInfo inherit retcode and retmsg with
 * their accessors.
 */
package com.dornero.tv.bean;

/**
 * 服务端返回的公共部分：retcode 为 "200" 表示成功
 */
public class NetBaseInfo {
	private String retcode;
	private String retmsg;

	public String getRetcode() {
		return retcode;
	}

	public void setRetcode(String retcode) {
		this.retcode = retcode;
	}

	public String getRetmsg() {
		return retmsg;
	}

	public void setRetmsg(String retmsg) {
		this.retmsg = retmsg;
	}
}
