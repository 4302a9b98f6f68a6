/*
 * Callbacks LoginLoader uses to deliver QR content and login results.
 */
package com.dornero.tv.login;

public interface LoginLoaderListener {

	void onQrcodeURLCallback(String url);

	void onLoadLoginSuccess();

	void onLoadLoginFailure();

}
