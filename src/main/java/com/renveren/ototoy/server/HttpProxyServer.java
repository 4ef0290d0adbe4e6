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

import cz.msebera.android.httpclient.aa;
import cz.msebera.android.httpclient.client.c.f;
import cz.msebera.android.httpclient.d_2;
import cz.msebera.android.httpclient.impl.client.e;
import cz.msebera.android.httpclient.j_2;
import cz.msebera.android.httpclient.r;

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
	private static String tag = "b";
	private static List<String> skipRequestHeaders = Arrays.asList("Host", "Accept-Encoding", "Referer");
	private static List<String> skipResponseHeaders = Arrays.asList("Transfer-Encoding");

	private cz.msebera.android.httpclient.impl.client.e httpClient;

	public HttpProxyServer(Context context) {
		super(context);
	}

	@Override
	final ServerWorkerBase createWorker(Socket s) {
		return new ProxyWorker(s);
	}

	protected final class ProxyWorker extends ServerBase.ServerWorkerBase {

		private List<d_2> headers;

		public ProxyWorker(Socket socket) {
			super(socket);
		}

		private static List<d_2> removeServerHeader(List<d_2> list) {
			Iterator<d_2> it = list.iterator();
			while (it.hasNext()) {
				d_2 h = it.next();
				if ("Server".equals(h.c())) {
					it.remove();
				}
			}
			return list;
		}

		private static String buildResponseHeader(int responseCode, List<d_2> headers) {
			StringBuilder response = new StringBuilder();
			response.append("HTTP/1.0 ").append(responseCode).append(" OK\r\n");
			boolean hasContentTypeHeader = true;
			for (d_2 h : headers) {
				if (skipResponseHeaders.contains(h.c())) {
					continue;
				}
				response.append(h.c()).append(": ");
				if ("Connection".equals(h.c())) {
					response.append("close");
				} else {
					response.append(h.d());
				}
				if ("Content-Type".equals(h.c())) {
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
			cz.msebera.android.httpclient.client.c.b_2 response = null;

			e httpclient;

			if (httpClient != null)
				httpclient = httpClient;
			else {
				String userAgent = "OTOTOY-Android " + MediaUtils.getAppVersionName();

				cz.msebera.android.httpclient.client.a.a_2.a_3 requestConfigBuilder = cz.msebera.android.httpclient.client.a.a_2.a();
				requestConfigBuilder.n=3000;
				requestConfigBuilder.o=30*1000;
				cz.msebera.android.httpclient.client.a.a_2 requestConfig = requestConfigBuilder.a();

				List<d_2> headers = new ArrayList<d_2>();
				headers.add(new cz.msebera.android.httpclient.f.b_2("Accept-Charset", "utf-8"));
				headers.add(new cz.msebera.android.httpclient.f.b_2("Accept-Language", "ja, en;q=0.8"));
				headers.add(new cz.msebera.android.httpclient.f.b_2("User-Agent", userAgent));

				AuthCookieStore cookieStore = new AuthCookieStore(OTOTOYApplication.getContext());
				headers.add(new cz.msebera.android.httpclient.f.b_2("Cookie", TextUtils.join(",", cookieStore.getCookies())));

				cz.msebera.android.httpclient.conn.a_2 kas = new cz.msebera.android.httpclient.conn.a_2() {
					// 接続維持時間は常に100ミリ秒

					@Override
					public final long a(r httpResponse) {
						return 100L;
					}
				};

				cz.msebera.android.httpclient.impl.client.j builder = cz.msebera.android.httpclient.impl.client.j.a();
				builder.c = requestConfig;
				builder.a = kas;
				builder.b = headers;
				httpclient = builder.b();
			}

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(OTOTOYApplication.getContext());

			cz.msebera.android.httpclient.client.c.f httpget = null;


			try {
				httpget = new f(url);

				// 除外ヘッダと空のContent-Length以外のリクエストヘッダを転送する
				for (d_2 requestHeader : request.d()) {
					if (!skipRequestHeaders.contains(requestHeader.c())
							&& (!requestHeader.c().equals("Content-Length") || !requestHeader.d().equals("0"))) {
						httpget.a(requestHeader);
					}
				}

				response = httpclient.a(httpget);
				aa status = response.a();
				if (status.b() == 202) {
					response.b().f().close();
					org.greenrobot.eventbus.c_2.a().d(new SessionExpiredEvent());
					return;
				}
				if (status.b() != 200
						&& status.b() != 206 // partial
				) {
					response.b().f().close();
					throw new IOException(status.c());
				}
				// remove headers, about to be replaced
				headers = new ArrayList<d_2>();
				headers.addAll(Arrays.asList(response.d()));
				headers = removeServerHeader(headers);

				int sp = url.lastIndexOf('/');
				url.substring(sp + 1);
				MediaUtils.getTempDirectory();

				InputStream in = null;
				OutputStream outputStream = null;
				try {
					outputStream = new BufferedOutputStream(socket.getOutputStream(), 64*1024);
					outputStream.write(buildResponseHeader(response.a().b(), headers).getBytes());


					j_2 entity = response.b();
					if (entity == null) {
						Log.e(tag, "Failed to get entity for request: " + url);
						return;
					}
					in = entity.f();
					byte[] buffer = new byte[32768];
					int cnt;
					while (-1 != (cnt = in.read(buffer))) {
						outputStream.write(buffer, 0, cnt);
					}
					outputStream.flush();

				} finally {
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
				Log.e(tag, "Failed to get data from url: " + url);
			} catch (Exception e) {
				// ignored
			}
		}
	}
}
