/*
 * Wraps another SSLSocketFactory and limits every socket it creates to TLSv1.1 and TLSv1.2. Each
 * createSocket overload forwards to the delegate and passes the result through applyProtocols,
 * while the cipher-suite queries return the delegate's answers unchanged.
 */
package com.video.cap.common.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Factory that actually builds the sockets; it is set once in the constructor.
     */
    final SSLSocketFactory delegate;

    /**
     * setEnabledProtocols replaces the whole enabled list, so any protocol not named here is
     * switched off on each socket.
     */
    private static final String[] enabledProtocols = {"TLSv1.1", "TLSv1.2"};

    public TlsSocketFactory(SSLSocketFactory factory) {
        delegate = factory;
    }

    /**
     * A socket that is not an SSLSocket is returned untouched; in both cases the same instance
     * comes back, so callers keep whatever the delegate built.
     */
    private Socket applyProtocols(Socket socket) {
        SSLSocket sslSocket;
        if (socket instanceof SSLSocket) {
            sslSocket = (SSLSocket) socket;
            sslSocket.setEnabledProtocols(enabledProtocols);
        }
        return socket;
    }

    /**
     * Layers TLS over an already connected socket s; autoClose decides whether closing the TLS
     * socket also closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port,
                               boolean autoClose) throws IOException {
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        return applyProtocols(socket);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        return applyProtocols(socket);
    }

    @Override
    public Socket createSocket(String host, int port,
                               InetAddress localHost, int localPort) throws IOException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        return applyProtocols(socket);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        return applyProtocols(socket);
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        return applyProtocols(socket);
    }
}
