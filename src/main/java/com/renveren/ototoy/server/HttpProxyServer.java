/*
 * Local proxy that serves each accepted socket with a ProxyWorker. The worker forwards the
 * inherited parsed request as a GET to the inherited url, adding app headers and stored auth
 * cookies. For a 200 or 206 answer it writes a rebuilt HTTP/1.0 header block and then streams the
 * body back over the same socket. A 202 answer produces no reply and instead posts a sticky
 * SessionExpiredEvent, so subscribers that register later still receive it. Any other status, or
 * an I/O failure, is only logged.
 */
package com.renveren.ototoy.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.events.SessionExpiredEvent;
import com.renveren.ototoy.utils.AuthCookieStore;
import com.renveren.ototoy.utils.MediaUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.conn.ConnectionKeepAliveStrategy;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.protocol.HttpContext;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class HttpProxyServer extends ServerBase {
	private static final String TAG = "b";
	/**
	 * Names are matched exactly and case-sensitively through List.contains, so a client header
	 * named "host" in lowercase would still be forwarded.
	 */
	private static List<String> skipRequestHeaders = Arrays.asList("Host", "Accept-Encoding", "Referer");
	/**
	 * HttpClient hands back the entity content already de-chunked, so re-sending a chunked
	 * Transfer-Encoding header would misdescribe the raw body written after it.
	 */
	private static List<String> skipResponseHeaders = Arrays.asList("Transfer-Encoding");

	/**
	 * run reuses this client only when it is non-null; otherwise every run builds its own client.
	 */
	private CloseableHttpClient httpClient;

	public HttpProxyServer(Context context) {
		super(context);
	}

	@Override
	final ServerWorkerBase createWorker(Socket socket) {
		return new ProxyWorker(socket);
	}

	protected final class ProxyWorker extends ServerBase.ServerWorkerBase {

		/**
		 * Upstream response headers with Server removed, filled in run before the reply header is
		 * built.
		 */
		private List<Header> headers;

		public ProxyWorker(Socket socket) {
			super(socket);
		}

		/**
		 * Removes in place every header named exactly "Server", going through the iterator so
		 * removal during traversal does not throw, and returns the same list.
		 */
		private static List<Header> removeServerHeader(List<Header> list) {
			Iterator<Header> it = list.iterator();
			while (it.hasNext()) {
				Header h = it.next();
				if ("Server".equals(h.getName())) {
					it.remove();
				}
			}
			return list;
		}

		/**
		 * The reason phrase is always "OK" whatever the code, so a 206 becomes "HTTP/1.0 206 OK".
		 * Connection is rewritten to close because the socket is closed after the body.
		 */
		private static String buildResponseHeader(int responseCode, List<Header> headers) {
			StringBuilder response = new StringBuilder();
			response.append("HTTP/1.0 ").append(responseCode).append(" OK\r\n");
			// Stays true until a Content-Type header is copied; if it is still true after the
			// loop, an application/octet-stream default is added.
			boolean hasContentTypeHeader = true;
			for (Header h : headers) {
				if (skipResponseHeaders.contains(h.getName())) {
					continue;
				}
				response.append(h.getName()).append(": ");
				if ("Connection".equals(h.getName())) {
					response.append("close");
				} else {
					response.append(h.getValue());
				}
				if ("Content-Type".equals(h.getName())) {
					hasContentTypeHeader = false;
				}
				response.append("\r\n");
			}
			if (hasContentTypeHeader)
				response.append("Content-Type: application/octet-stream\r\n");
			return response
					.append("\r\n")
					.toString();
		}


		@Override
		public final void run() {
			CloseableHttpResponse response = null;

			CloseableHttpClient client;

			if (httpClient != null)
				client = httpClient;
			else {
				String userAgent = "OTOTOY-Android " + MediaUtils.getAppVersionName();

				RequestConfig.Builder requestConfigBuilder = RequestConfig.custom();
				// Allows three seconds to connect and thirty seconds of silence while reading.
				requestConfigBuilder.setConnectTimeout(3000);
				requestConfigBuilder.setSocketTimeout(30*1000);
				RequestConfig requestConfig = requestConfigBuilder.build();

				List<Header> defaultHeaders = new ArrayList<Header>();
				defaultHeaders.add(new BasicHeader("Accept-Charset", "utf-8"));
				defaultHeaders.add(new BasicHeader("Accept-Language", "ja, en;q=0.8"));
				defaultHeaders.add(new BasicHeader("User-Agent", userAgent));

				AuthCookieStore cookieStore = new AuthCookieStore(OTOTOYApplication.getContext());
				// Cookies are read once, when this client is built, and joined with commas into a
				// single Cookie header.
				defaultHeaders.add(new BasicHeader("Cookie", TextUtils.join(",", cookieStore.getCookies())));

				ConnectionKeepAliveStrategy keepAliveStrategy = new ConnectionKeepAliveStrategy() {
					// 接続維持時間は常に100ミリ秒

					@Override
					public final long getKeepAliveDuration(HttpResponse httpResponse, HttpContext context) {
						return 100L;
					}
				};

				HttpClientBuilder builder = HttpClientBuilder.create();
				builder.setDefaultRequestConfig(requestConfig);
				builder.setKeepAliveStrategy(keepAliveStrategy);
				builder.setDefaultHeaders(defaultHeaders);
				client = builder.build();
			}

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(OTOTOYApplication.getContext());

			HttpGet httpget = null;


			try {
				httpget = new HttpGet(url);

				// 除外ヘッダと空のContent-Length以外のリクエストヘッダを転送する
				for (Header requestHeader : request.getAllHeaders()) {
					if (!skipRequestHeaders.contains(requestHeader.getName())
							&& (!requestHeader.getName().equals("Content-Length") || !requestHeader.getValue().equals("0"))) {
						httpget.addHeader(requestHeader);
					}
				}

				response = client.execute(httpget);
				StatusLine status = response.getStatusLine();
				// A 202 is treated as an expired session: the body is closed and the worker
				// returns without writing anything to the socket.
				if (status.getStatusCode() == 202) {
					response.getEntity().getContent().close();
					EventBus.getDefault().postSticky(new SessionExpiredEvent());
					return;
				}
				// Only 200 and 206 are relayed; any other status becomes an IOException that is
				// caught and logged below, leaving the client without a reply.
				if (status.getStatusCode() != HttpStatus.SC_OK
						&& status.getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT
				) {
					response.getEntity().getContent().close();
					throw new IOException(status.getReasonPhrase());
				}
				// remove headers, about to be replaced
				headers = new ArrayList<Header>();
				// The copy makes a mutable list, because Arrays.asList is fixed-size and
				// removeServerHeader's iterator removal would otherwise throw
				// UnsupportedOperationException.
				headers.addAll(Arrays.asList(response.getAllHeaders()));
				headers = removeServerHeader(headers);

				int lastSlash = url.lastIndexOf('/');
				url.substring(lastSlash + 1);
				MediaUtils.getTempDirectory();

				InputStream in = null;
				OutputStream outputStream = null;
				try {
					// The 64 KiB buffer holds the header bytes and the body chunks together, so
					// small writes are coalesced before they reach the socket.
					outputStream = new BufferedOutputStream(socket.getOutputStream(), 64*1024);
					outputStream.write(buildResponseHeader(response.getStatusLine().getStatusCode(), headers).getBytes());


					HttpEntity entity = response.getEntity();
					// With no entity, only the header block has been written; the finally block
					// still closes the socket stream.
					if (entity == null) {
						Log.e(TAG, "Failed to get entity for request: " + url);
						return;
					}
					in = entity.getContent();
					// Copies in 32 KiB chunks until read returns -1 at end of stream.
					byte[] buffer = new byte[32768];
					int cnt;
					while (-1 != (cnt = in.read(buffer))) {
						outputStream.write(buffer, 0, cnt);
					}
					outputStream.flush();

				} finally {
					// The output is closed before the input, and each close swallows its own
					// exception so one failure does not skip the other.
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (Exception ignored) {
						}
					}
					if(in != null) {
						try {
							in.close();
						} catch (Exception ignored) {
						}
					}
				}
			} catch (IOException e) {
				// Reached both for the non-200/206 status thrown above and for read or write
				// failures while streaming.
				Log.e(TAG, "Failed to get data from url: " + url);
			} catch (Exception e) {
				// ignored
			}
		}
	}
}
