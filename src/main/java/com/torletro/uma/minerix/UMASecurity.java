/*
 * Checks HTTPS connections against a pinned server certificate and limits TLS sockets to the
 * newest protocol group they support. DefaultServerVerifier wraps another hostname verifier and
 * lets it decide the result. It then compares the peer's leaf and issuer certificates with fixed
 * constants, counting and logging each mismatch. TlsSocketFactory wraps the platform's default
 * socket factory, and every socket it creates passes through configureSocket, which narrows the
 * enabled protocols before the socket is returned.
 */
package com.torletro.uma.minerix;

import com.torletro.uma.UMA;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class UMASecurity {
	/** @see javax.net.ssl.HttpsURLConnection#setHostnameVerifier(javax.net.ssl.HostnameVerifier) */
	static class DefaultServerVerifier implements HostnameVerifier {
		/**
		 * Shared by all instances and threads; verify increments it inside the class lock, once
		 * per failed pin check.
		 */
		static int verifyFailures;

		private final HostnameVerifier delegate;

		/**
		 * Installs itself on the given connection, so constructing it is enough; it delegates to
		 * the shared default hostname verifier.
		 */
		DefaultServerVerifier(HttpsURLConnection httpsURLConnection) {
			this(DefaultVerifiers.hostnameVerifier);
			httpsURLConnection.setHostnameVerifier(this);
		}

		DefaultServerVerifier(HostnameVerifier delegate) {
			this.delegate = delegate;
		}

		/**
		 * The returned value is always the delegate's answer. The pin checks run only after the
		 * delegate accepts and before the expiry moment, and any mismatch or error is caught,
		 * counted and reported without changing the result.
		 */
		public boolean verify(String s, SSLSession sslSession) {
			boolean ok = delegate.verify(s, sslSession);
			if(ok) {
				// After the expiry moment every pin check is skipped, leaving only the delegate's
				// verdict.
				if(System.currentTimeMillis() <= CERT_EXPIRY) {
					try {
						// Index 0 is the leaf. The checks run in this order: subject, issuer name,
						// leaf signature, serial number, then issuer signature, and they stop at
						// the first mismatch.
						Certificate[] chain = sslSession.getPeerCertificates();
						X509Certificate cert = (X509Certificate) chain[0];
						if(!"CN=*.analytics-service.example".equals(cert.getSubjectDN().getName())) {
							throw new MaliciousSystemException("Not our certificate.", cert);
						}
						if(!"CN=RapidSSL SHA256 CA - G2,O=GeoTrust Inc.,C=US".equals(cert.getIssuerDN()
								.getName())) {
							throw new MaliciousProxyException("Not our issuer.", cert);
						}
						if(!Arrays.equals(LEAF_SIGNATURE, cert.getSignature())) {
							throw new MaliciousProxyException("The signature is not matching.", cert);
						}
						if(!SERIAL_NUMBER.equals(cert.getSerialNumber())) {
							throw new MaliciousProxyException("The serial number is not matching.", cert);
						}
						// A chain holding only one certificate throws
						// ArrayIndexOutOfBoundsException here, and the catch below treats that
						// like any other mismatch.
						X509Certificate issuer = (X509Certificate) chain[1];
						if(!Arrays.equals(ISSUER_SIGNATURE, issuer.getSignature())) {
							throw new MaliciousProxyException("The issuer's signature is not matching.", issuer);
						}
					} catch(Throwable e) {
						// Locking on the class keeps the increment atomic when several connections
						// verify at once.
						synchronized(DefaultServerVerifier.class) {
							verifyFailures++;
						}
						onVerificationError(e);
					}
				}
			}
			return ok;
		}

		/**
		 * Hook for subclasses; the default only logs the error with an empty message under the
		 * UMASecurity tag.
		 */
		protected void onVerificationError(Throwable e) {
			UMA.Logger.error("UMASecurity", "", e);
		}

		/**
		 * Raised when the leaf's subject is wrong even though the delegate accepted the host, and
		 * it appends text saying the platform's TLS check let it through.
		 */
		private static class MaliciousSystemException extends BogusTlsException {
			MaliciousSystemException(String message, X509Certificate cert) {
				super(message + " The device is vulnerable." +
						" This cannot happen if the TLS implementation provided by the platform is correct.", cert);
			}
		}

		private static class MaliciousProxyException extends BogusTlsException {
			MaliciousProxyException(String message, X509Certificate cert) {
				super(message, cert);
			}
		}

		/**
		 * The message carries the certificate's string form after a newline, so logs show which
		 * certificate failed.
		 */
		private static class BogusTlsException extends RuntimeException {
			BogusTlsException(String message, X509Certificate cert) {
				super(formatMessage(message, cert));
			}

			private static String formatMessage(String message, X509Certificate cert) {
				return message + "\n" + cert;
			}
		}

		/**
		 * Built by GregorianCalendar in the device's default time zone, then compared with
		 * System.currentTimeMillis().
		 */
		private static final long CERT_EXPIRY = new GregorianCalendar(2019, Calendar.APRIL, 1)
				.getTimeInMillis();

		private static final BigInteger SERIAL_NUMBER = new BigInteger("93364549467778479633419641727879047297");

		private static final byte[] LEAF_SIGNATURE =
				{ 84, 37, -98, -32, -61, -17, 121, 3, -84, -126, 57, 63, 8, 77, -35, 38, 28, 42,
						106, -22, 99, -73, -76, -38, -88, -115, 75, 99, -45, 91, 1, -35, -75, -119, 110, 74, -83, 10, 90, 23,
						-65, 2, -82, -66, -8, 105, 108, -90, 46, -43, 83, 99, -87, -80, -71, -65, 88, 67, 107, 4, 93, 65, 21,
						41, 1, 106, 106, -126, 41, 52, 35, 23, -127, -3, -81, -38, 98, 57, 34, 116, 72, -28, -2, 125, -32, -47,
						8, 99, 122, 77, 119, -31, -102, 38, 21, 96, -115, 113, -126, 29, 52, -92, 98, -85, -62, 35, -77, 19,
						-89, -80, -25, -2, -19, -52, 76, 20, -17, -65, 35, 103, 50, -25, 122, -43, -107, -30, -34, 22, -47, -94,
						-31, 40, -111, -77, 87, 0, -44, 99, 116, -45, -18, 78, 82, 113, -31, 76, 50, -102, -128, 113, 74, -85,
						18, 67, 2, 106, -84, 95, 52, 31, 102, 93, -108, -87, -103, -112, -18, -102, -60, -18, -108, -126, 82,
						-118, -54, -20, 32, 102, 59, -112, 6, 74, -93, 13, -52, 29, -112, -117, -62, -24, 83, -74, 20, 28, -54,
						14, -119, 85, 35, 92, 12, -38, -45, 113, 72, 103, -86, 114, 0, -76, 127, 42, 13, 31, 67, 34, 43, 6, -41,
						101, 39, -28, -63, 24, -66, -12, -39, 47, -62, -55, 12, 27, -8, 96, -39, -67, 65, 4, 23, -90, 33, -39,
						20, 61, 69, 78, -62, 125, -15, 7, 47, -19, -26, -12, 84, -7 };

		private static final byte[] ISSUER_SIGNATURE =
				{ 122, 83, -75, -34, -74, -17, 82, -93, 95, -118, -11, -119, -15, 66, -52, 94,
						70, -120, -82, -91, 8, -121, 81, -34, 15, 15, 2, -21, 12, -126, 120, -29, 115, 125, 113, -67, 67, -23,
						-54, -118, 63, -32, 37, -110, -101, 51, 51, 116, 73, 94, 0, -39, 115, 20, 28, 11, 70, 118, 28, -118, 13,
						77, -116, 108, 126, 75, -9, 96, -40, -127, 120, -96, 120, -48, 37, 98, -85, 16, -54, 34, -24, 28, 25,
						-35, 82, -125, 100, 5, -27, -121, 102, -82, -25, 122, -92, 59, 62, -40, 112, 122, 118, -94, 103, 57,
						-44, -55, -6, -27, -73, 30, 65, -30, 9, 57, -120, 28, 24, 85, 10, -60, 65, -81, -78, -13, -13, 15, 66,
						20, 97, 116, -127, -29, -38, -121, 90, -102, 77, -117, -45, -55, -113, -119, 102, 19, 41, 17, -28, -1,
						-30, -33, -114, -106, 12, 90, -95, -86, 107, -101, -3, -4, 3, 59, 85, 13, -90, -94, 37, 72, 23, 31, 66,
						-88, -38, 108, 126, 105, 110, -96, -33, 103, -46, 109, -12, 14, 106, 18, 121, -11, 124, -56, -91, 50,
						28, -60, 49, -78, -26, -69, -88, 107, 106, -94, -118, 96, 105, -64, 87, 125, -78, -14, 49, 12, -104,
						101, 50, -20, 8, 90, -50, -58, -104, -23, 33, -105, 63, 44, 121, 41, 3, -11, -10, -108, 43, 83, 49, -13,
						-109, 104, 87, -31, -41, 79, 58, -47, 97, -95, 96, -50, -71, -85, -104, -82, 53, 84, 99, -117 };
	}

	/** @see javax.net.ssl.HttpsURLConnection#setSSLSocketFactory */
	static class TlsSocketFactory extends SSLSocketFactory {
		/**
		 * Null when the default SSL context cannot be created or used, so callers must check it
		 * before installing it.
		 */
		final static TlsSocketFactory INSTANCE = createInstance();

		private static TlsSocketFactory createInstance() {
			try {
				return new TlsSocketFactory();
			} catch(Throwable e) {
				UMA.Logger.warn("UMASecurity", "Cannot create NewTLSSocketFactory.", e);
				return null;
			}
		}

		private final SSLSocketFactory delegate;

		TlsSocketFactory() throws NoSuchAlgorithmException {
			// Uses the platform's default SSL context, whose lookup can throw
			// NoSuchAlgorithmException.
			this(SSLContext.getInstance("Default").getSocketFactory());
		}

		TlsSocketFactory(SSLSocketFactory delegate) {
			this.delegate = delegate;
		}

		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			return wrapSocket(delegate.createSocket(socket, host, port, autoClose));
		}

		public Socket createSocket() throws IOException {
			return wrapSocket(delegate.createSocket());
		}

		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
				throws IOException {
			return wrapSocket(delegate.createSocket(address, port, localAddress, localPort));
		}

		public Socket createSocket(InetAddress host, int port) throws IOException {
			return wrapSocket(delegate.createSocket(host, port));
		}

		public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
			return wrapSocket(delegate.createSocket(host, port));
		}

		public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
				throws IOException, UnknownHostException {
			return wrapSocket(delegate.createSocket(host, port, localHost, localPort));
		}

		public String[] getDefaultCipherSuites() {
			return delegate.getDefaultCipherSuites();
		}

		public String[] getSupportedCipherSuites() {
			return delegate.getSupportedCipherSuites();
		}

		/**
		 * When no listed protocol is supported, configureSocket returns null and the socket is
		 * handed back with its enabled protocols untouched.
		 */
		Socket wrapSocket(Socket socket) {
			Socket s = configureSocket(socket);
			return s != null ? s : socket;
		}

		/**
		 * Non-SSL sockets pass through unchanged. For an SSLSocket the enabled protocols are
		 * replaced by the selected list; for example, support for TLSv1, TLSv1.1 and TLSv1.2 gives
		 * [TLSv1.2, TLSv1.1].
		 */
		static Socket configureSocket(Socket socket) {
			if(!(socket instanceof SSLSocket)) {
				return socket;
			}
			SSLSocket s = (SSLSocket) socket;
			List<String> supported = selectProtocols(
					new HashSet<String>(Arrays.asList(s.getSupportedProtocols())));
			if(supported.isEmpty()) {
				return null;
			}
			s.setEnabledProtocols(supported.toArray(new String[supported.size()]));
			return socket;
		}

		/**
		 * Groups are tried in order, and the first group with any supported member wins. A socket
		 * supporting TLSv1 and TLSv1.1 gets only [TLSv1.1], and TLSv1 is enabled only when neither
		 * newer version is supported. An empty result makes configureSocket return null.
		 */
		private static List<String> selectProtocols(Set<String> supported) {
			List<String> selected = new ArrayList<String>();
			for(String[] group : PROTOCOLS) {
				for(String protocol : group) {
					if(supported.contains(protocol)) {
						selected.add(protocol);
					}
				}
				if(!selected.isEmpty()) { return selected; }
			}
			return Collections.emptyList();
		}

		/**
		 * Ordered newest first. A protocol added to a group is enabled alongside the other
		 * supported members of that group.
		 */
		private static final String[][] PROTOCOLS = { { "TLSv1.2", "TLSv1.1" }, { "TLSv1" } };
	}
}
