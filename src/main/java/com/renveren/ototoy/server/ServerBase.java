package com.renveren.ototoy.server;

import android.content.Context;
import android.util.Log;

import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.message.BasicHttpRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * A small HTTP server on 127.0.0.1. Each connection gets a worker from the subclass, which runs
 * on its own thread with the request line and headers already read. The request path holds the
 * URL-encoded address the worker serves: see {@link #getUrl(String)}.
 */
public abstract class ServerBase {
	private static final String TAG = "ServerBase";

	protected final Context context;
	private ServerSocket serverSocket;
	private Thread acceptThread;

	public ServerBase(Context context) {
		this.context = context;
	}

	abstract ServerWorkerBase createWorker(Socket socket);

	/**
	 * Binds a free port on 127.0.0.1 and starts accepting connections. Does nothing if running.
	 */
	public synchronized void start() throws IOException {
		if (serverSocket != null) {
			return;
		}
		final ServerSocket server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
		serverSocket = server;
		acceptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						new Thread(new Runnable() {
							@Override
							public void run() {
								ServerWorkerBase worker = createWorker(socket);
								try {
									if (worker.readRequest()) {
										worker.run();
									}
								} catch (IOException e) {
									Log.e(TAG, "Failed to read request", e);
								} finally {
									try {
										socket.close();
									} catch (IOException ignored) {
									}
								}
							}
						}).start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		});
		acceptThread.start();
	}

	public synchronized void stop() {
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException ignored) {
			}
			serverSocket = null;
			acceptThread = null;
		}
	}

	public synchronized boolean isRunning() {
		return serverSocket != null;
	}

	/**
	 * The address on this server that serves the given URL, e.g.
	 * "http://127.0.0.1:PORT/http%3A%2F%2Fhost%2Ffile".
	 */
	public synchronized String getUrl(String url) {
		try {
			return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	protected abstract class ServerWorkerBase implements Runnable {
		protected final Socket socket;
		/** The request as received, with its headers. */
		protected HttpRequest request;
		/** The URL the request path names. */
		protected String url;

		public ServerWorkerBase(Socket socket) {
			this.socket = socket;
		}

		/**
		 * Reads the request line and headers. False when the request is empty or malformed.
		 */
		boolean readRequest() throws IOException {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			String requestLine = reader.readLine();
			if (requestLine == null) {
				return false;
			}
			String[] parts = requestLine.split(" ");
			if (parts.length < 2 || !parts[1].startsWith("/")) {
				return false;
			}
			request = new BasicHttpRequest(parts[0], parts[1]);
			String line;
			while ((line = reader.readLine()) != null && !line.isEmpty()) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					request.addHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
			url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
			return true;
		}
	}
}
