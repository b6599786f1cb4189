/*
 * Test helpers: reset rewrites AppConstant's static URLs and paths to a closed local port and the
 * test's external storage, server starts a local HttpServer, answer registers a canned reply that
 * records each request, and url builds an address on that server's port.
 */
package com.obretia.app.dailyspeech;

import android.os.Environment;

import com.obretia.app.dailyspeech.util.AppConstant;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 测试用：把应用的服务器地址指向本机，并让存储目录跟随本次测试的外部存储
 */
class Net {
	// 本机上没有服务的端口，连接立即被拒绝
	static final String OFFLINE = "http://127.0.0.1:1/";

	/**
	 * Run before each test so one test's URL or setting changes do not reach the next.
	 */
	static void reset() {
		AppConstant.WEBURL = OFFLINE + "data.xml";
		AppConstant.UPGRADEURL = OFFLINE + "update";
		AppConstant.APKURL = OFFLINE + "new.apk";
		AppConstant.DOWNLOADUSERICON = OFFLINE + "face?userName=";
		AppConstant.REPORTURL = OFFLINE + "report";
		String sd = Environment.getExternalStorageDirectory() + "/";
		AppConstant.DIRPATH = sd + "SpeechApp/files/";
		AppConstant.RESPATH = sd + "SpeechApp/resource/";
		AppConstant.LANGUAGE = "english";
		AppConstant.LEVEL = "simple";
		AppConstant.IFSLIDE = 0;
		received.clear();
		// A zero-count latch lets every answer go out at once; a test that needs a hold installs a
		// new latch and counts it down itself.
		gate = new CountDownLatch(0);
	}

	static HttpServer server() throws Exception {
		// Port 0 lets the system pick a free port, read back later by url.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		return server;
	}

	// 服务器收到的请求："方法 路径 请求体"
	static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	// 回答前等它放行（最多10秒，比应用的读超时长）
	static CountDownLatch gate;

	static void answer(HttpServer server, String path, int status, byte[] body) {
		server.createContext(path, exchange -> {
			// Each entry is method, URI with query, and UTF-8 body joined by spaces, so a GET
			// without body ends in a space.
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			try {
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			// A length of -1 tells HttpServer there is no response body, used for empty answers.
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
