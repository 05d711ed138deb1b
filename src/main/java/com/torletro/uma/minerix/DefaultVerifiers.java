package com.torletro.uma.minerix;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * The platform's default TLS verifiers, taken before the SDK installs its own.
 */
final class DefaultVerifiers {
	static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	private DefaultVerifiers() {
	}
}
