package com.obrilor.video.p2p;

/**
 * A kernel command, run by FSP2P at once or after the first task enumeration.
 */
public interface Cmd {
	void run(FSP2P p2p);
}
