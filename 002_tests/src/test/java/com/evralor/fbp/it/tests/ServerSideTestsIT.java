package com.evralor.fbp.it.tests;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assert;
import org.junit.Test;

/**
 * Starts the Felix host laid out in target/felix (the README's start command, on a free port),
 * runs the server-side tests of this bundle through the Sling JUnit servlet and fails unless they pass.
 *
 */
public class ServerSideTestsIT {

	private static final Pattern SUMMARY = Pattern.compile("TEST RUN FINISHED: tests:(\\d+), failures:(\\d+)");

	@Test
	public void testServerSideTestsPass() throws Exception {
		int port;
		// Port 0 lets the OS choose a free port; the socket is closed so the host can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		File felixDir = new File("target/felix");
		// stdin stays open: the Gogo shell stops the framework at the end of its input
		Process host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Dfelix.auto.deploy.action=install,start",
				"-Dorg.osgi.framework.storage.clean=onFirstInit",
				"-Dorg.osgi.service.http.port=" + port,
				"-jar", "bin/felix.jar")
				.directory(felixDir).redirectErrorStream(true).redirectOutput(new File(felixDir, "felix.log")).start();
		try {
			String result;
			Matcher summary;
			boolean ran;
			long deadline = System.currentTimeMillis() + 120000;
			// Poll until the host is up and the test bundle's tests are found
			do {
				Thread.sleep(1000);
				result = runServerSideTests(port);
				summary = SUMMARY.matcher(result);
				// A summary reporting zero tests means the test bundle is not started yet, so
				// polling continues.
				ran = summary.find() && Integer.parseInt(summary.group(1)) > 0;
			} while (!ran && System.currentTimeMillis() < deadline);
			System.out.println(result);
			Assert.assertTrue("Test that the server-side tests ran (see " + felixDir + "/felix.log):\n" + result, ran);
			// Reached only when ran is true, so summary still holds the match found in the last
			// pass.
			Assert.assertEquals("Test that no server-side test failed:\n" + result, "0", summary.group(2));
		} finally {
			host.destroy();
			// Waits for the host to exit before the test returns.
			host.waitFor();
		}
	}

	private static String runServerSideTests(int port) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port
					+ "/system/sling/junit/com.evralor.fbp.it.tests.txt").openConnection();
			connection.setRequestMethod("POST");
			try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
				// With the start-of-input delimiter, next() returns the whole body; an empty body
				// gives "".
				return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
			}
		} catch (IOException e) {
			// The host is not up yet
			return "";
		}
	}
}
