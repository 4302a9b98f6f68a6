package com.obrilor.video.p2p;

/**
 * One task of the kernel's task enumeration (ENUM_TASK_RESP).
 */
public class P2PTaskEnumInfo {
	public String hashid;

	public P2PTaskEnumInfo(String hashid) {
		this.hashid = hashid;
	}
}
