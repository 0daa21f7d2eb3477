/*
 * Gives each ad SDK test a local HTTP server whose files are the brameno test resources, copied
 * into a temporary folder with their placeholder hosts rewritten. startServer runs before each
 * test and stopServer after it. waitFor drives the Robolectric main looper while background jobs
 * finish, and requested checks the server's request log by path prefix.
 */
package com.brameno.ad.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brameno.ad.sdk.stub.StandInAdServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Serves src/test/resources/brameno on loopback, with @HOST@, @DOWN@ (a closed port) and @LATE@ (a
 * server that takes connections and never answers) filled in.
 */
public abstract class AdServerTestBase {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	protected StandInAdServer server;
	private ServerSocket late;

	@Before
	public void startServer() throws Exception {
		server = new StandInAdServer(folder.getRoot());
		// A server that is started and then stopped at once yields a URL whose port refuses
		// connections.
		StandInAdServer down = new StandInAdServer(folder.getRoot());
		String downUrl = down.url("").replaceAll("/$", "");
		down.stop();
		// Bound but never accepted from, so connections sit in the backlog and get no answer.
		late = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		String host = server.url("").replaceAll("/$", "");
		for (String name : new String[] { "master.json", "app-puzzle.json", "app-timeout.json", "vast.xml", "wrapper.xml", "nomedia.xml" }) {
			try (InputStream in = getClass().getResourceAsStream("/brameno/" + name)) {
				String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				Files.write(new File(folder.getRoot(), name).toPath(),
						text.replace("@HOST@", host).replace("@DOWN@", downUrl)
						.replace("@LATE@", "http://127.0.0.1:" + late.getLocalPort()).getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		late.close();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idling each round runs the main-thread callbacks posted by background jobs, which
			// otherwise stay queued.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected boolean requested(String path) {
		for (String request : server.requests())
			if (request.startsWith(path))
				return true;
		return false;
	}
}
