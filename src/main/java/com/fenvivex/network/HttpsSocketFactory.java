/*
 * Supplies TLS sockets for the https protocol that HttpUtils registers. Each createSocket variant
 * takes its socket factory from an SSLContext that is built on first use with the platform's
 * default key and trust managers, then cached. Every new socket then goes through verifyHostname,
 * which checks its session against the default hostname verifier and closes the socket on a
 * mismatch.
 */
package com.fenvivex.network;

import com.fenvivex.util.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

public class HttpsSocketFactory implements SecureProtocolSocketFactory {

	/**
	 * Both checked exceptions are only logged, so the result is null when the protocol is
	 * unavailable or init fails.
	 */
	private SSLContext createSslContext() {
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("SSL");
			// 使用系统默认的证书校验
			sslContext.init(null, null, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			Logger.printStackTrace(e);
		} catch (KeyManagementException e) {
			Logger.printStackTrace(e);
		}
		return sslContext;
	}

	/**
	 * Created lazily by getSslContext and reused for every later socket.
	 */
	private SSLContext sslContext = null;

	private SSLContext getSslContext() {
		if (sslContext == null) {
			sslContext = createSslContext();
		}
		return sslContext;
	}

	/**
	 * Layers TLS over a socket that is already connected; autoClose decides whether closing the
	 * TLS socket also closes the underlying one.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		return verifyHostname(getSslContext().getSocketFactory().createSocket(socket, host,
				port, autoClose), host);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return verifyHostname(getSslContext().getSocketFactory().createSocket(host, port), host);
	}

	/**
	 * The context checks the certificate chain only, so the host name it was issued for is checked
	 * here. A socket for another host is closed.
	 */
	private static Socket verifyHostname(Socket socket, String host) throws IOException {
		// The cast holds because every socket passed here comes from the SSL factory. getSession
		// runs the handshake if needed, and a failed handshake yields an invalid session that the
		// verifier rejects.
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ((SSLSocket) socket).getSession())) {
			socket.close();
			throw new SSLPeerUnverifiedException("Hostname verification failed for " + host);
		}
		return socket;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
			throws IOException {
		return verifyHostname(getSslContext().getSocketFactory().createSocket(host, port,
				localAddress, localPort), host);
	}

	/**
	 * HttpClient calls this variant with its connection params. A timeout of 0 means no connect
	 * limit, so the plain factory call is used.
	 */
	@Override
	public Socket createSocket(String host, int port,
			InetAddress localAddress, int localPort,
			HttpConnectionParams params) throws IOException {
		if (params == null) {
			throw new IllegalArgumentException("Parameters may not be null");
		}
		int timeout = params.getConnectionTimeout();
		SocketFactory socketfactory = getSslContext().getSocketFactory();
		if (timeout == 0) {
			return verifyHostname(socketfactory.createSocket(host, port, localAddress,
					localPort), host);
		} else {
			// The socket is created unconnected so that connect can honour the timeout, 15000 ms
			// from HttpUtils. Binding first applies the requested local address and port.
			Socket socket = socketfactory.createSocket();
			SocketAddress localaddr = new InetSocketAddress(localAddress,
					localPort);
			SocketAddress remoteaddr = new InetSocketAddress(host, port);
			socket.bind(localaddr);
			socket.connect(remoteaddr, timeout);
			return verifyHostname(socket, host);
		}
	}

}
