/*
 * Shared helpers for the Robolectric tests. await pumps the main looper while polling a condition,
 * and spoken reads announcement lines from the log. AdServer runs a local HTTP server at the host
 * and port given in the app's manifest meta-data, so the app's network calls receive answers set
 * by each test.
 */
package com.evroren.voice.calling.speaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowLog;

/**
 * 测试辅助: 等待后台线程的结果, 以及清单中广告服务器端口上的本机HTTP服务
 */
public class TestSupport {

	/** 反复执行主线程消息直到条件成立, 最多10秒 */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Each round idles the main looper before checking, so results posted from background
		// threads are delivered. The deadline is tested only after a failed check, so a condition
		// that becomes true on the last round still passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			// The short sleep gives background threads time to progress between rounds.
			Thread.sleep(10);
		}
	}

	/** 语音引擎替身记下的朗读 */
	public static List<String> spoken() {
		// Counts only messages logged under tag Tts that start with "speak".
		return ShadowLog.getLogsForTag("Tts").stream().map(l -> l.msg)
				.filter(m -> m.startsWith("speak")).collect(Collectors.toList());
	}

	/** 本机广告服务器: 按路径返回测试给出的内容, 记下收到的请求 */
	public static class AdServer implements AutoCloseable {
		private final HttpServer server;
		/**
		 * Concurrent collections are used because the server's handler thread adds requests while
		 * the test thread reads them.
		 */
		private final Map<String, String> answers = new ConcurrentHashMap<>();
		public final List<String> requests = new CopyOnWriteArrayList<>();

		public AdServer(Context context) throws Exception {
			String base = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("GALDARIX_SERVER");
			Uri uri = Uri.parse(base);
			// Binding fails if something already listens on that host and port, so each server
			// must be closed before the next one is created.
			server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
			server.createContext("/", exchange -> {
				// The full URI, query included, is recorded, but the answer is chosen by path
				// only. A known path gets 200 with its body, an unknown path gets 404, and an
				// empty or missing body is sent with length -1, meaning no body.
				requests.add(exchange.getRequestURI().toString());
				String body = answers.get(exchange.getRequestURI().getPath());
				byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
				exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			});
			server.start();
		}

		/**
		 * Answers can be replaced while the server runs. Returning this lets the call be chained
		 * onto the constructor.
		 */
		public AdServer answer(String path, String body) {
			answers.put(path, body);
			return this;
		}

		@Override
		public void close() {
			// Stops at once without waiting for open exchanges.
			server.stop(0);
		}
	}
}
