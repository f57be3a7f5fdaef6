/*
 * Runs Cybefen_DownloadThread on the test thread and records the download states it posts to a
 * main-looper Handler. One test serves a 50-byte file from a local HttpServer that always answers
 * 200 with the whole body. A 3-byte partial file is already on disk, and the test expects
 * completion with the file equal to the body. The other test expects a single exception state from
 * an error answer.
 */
package com.cybefen.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cybefen.HostHarness;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class Cybefen_DownloadThreadTest extends HostHarness {

	/** Runs a download of that url to the end and gives the states it reported, in order. */
	private static List<Integer> download(String pkg, String url) {
		List<Integer> states = new ArrayList<Integer>();
		// Each message's obj is a Bundle holding the state under DOWNLOAD_STATE; the messages
		// queue on the main looper, so idle() must run before the list is read.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				states.add(((Bundle) msg.obj).getInt(Cybefen_DownloadThread.DOWNLOAD_STATE));
			}
		};
		// Calling run() instead of start() keeps the download on this thread, so it has ended
		// before the looper is idled.
		new Cybefen_DownloadThread(handler, RuntimeEnvironment.getApplication(), pkg, pkg, url).run();
		shadowOf(Looper.getMainLooper()).idle();
		return states;
	}

	@Test
	public void aSmallFileFromAServerIgnoringTheRangeReplacesThePartAlreadyThere() throws Exception {
		byte[] body = new byte[50];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) i;
		}
		// Port 0 takes a free port; the handler ignores any Range header and sends a full 200, so
		// the thread must replace the 3 bytes rather than append the body after them.
		HttpServer small = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		small.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		small.start();
		File apk = new File(Cybefen_DownloadThread.DOWNLOAD_FOLDER_PATH + "com.example.small.apk");
		apk.getParentFile().mkdirs();
		try (FileOutputStream part = new FileOutputStream(apk)) {
			part.write(new byte[] { 9, 9, 9 });
		}
		try {
			List<Integer> states = download("com.example.small",
					"http://localhost:" + small.getAddress().getPort() + "/small.apk");
			// Only the last state is checked, because the number of progress states before it can
			// vary.
			assertEquals(Cybefen_DownloadThread.DOWNLOADE_COMPLETE, (int) states.get(states.size() - 1));
			assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
		} finally {
			small.stop(0);
		}
	}

	@Test
	public void anErrorAnswerIsReported() {
		// The answer for this url is an error, so the list must hold exactly one state,
		// DOWNLOADE_EXCEPTION.
		List<Integer> states = download("com.example.none", "http://ws.cybefen.com/apk/com.example.none.apk");
		assertEquals(List.of(Cybefen_DownloadThread.DOWNLOADE_EXCEPTION), states);
	}
}
