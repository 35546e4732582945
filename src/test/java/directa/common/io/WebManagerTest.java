/*
 * Tests WebManager's HTTP helpers against a JDK HttpServer on a free localhost port, and once
 * against an unreachable address. The tests check four things: calls that do not follow redirects
 * leave redirect following working for later calls; a failed page fetch keeps the password from
 * its query string out of standard output; the timeout argument is in seconds; and checkIp rejects
 * host names.
 */
package directa.common.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Le chiamate web: quelle che non seguono i redirect non li tolgono alle altre; l'errore non scrive la password.
 */
class WebManagerTest {

	@Test
	void iDownloadRedirectSeguonoIlRedirectAncheDopoLeChiamateSenza(@TempDir Path dir) throws Exception {
		// Port 0 lets the system choose a free port; the real port is read back through
		// getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/vecchio", ex -> {
			ex.getResponseHeaders().add("Location", "/nuovo");
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		server.createContext("/nuovo", ex -> {
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		server.start();
		try {
			String base = "http://localhost:" + server.getAddress().getPort();
			// These two calls without redirects run first, so if one of them switched redirect
			// following off for everyone, the next call would fail.
			WebManager.getPageTimeout(base + "/nuovo", server.getAddress().getPort(), 3, "iso-8859-1");
			WebManager.downloadJalraTia(base + "/nuovo", dir.resolve("a.txt").toString());
			// 1 is what downloadJalraTia_redirect returns here on success. The file content proves
			// the 302 to /nuovo was followed.
			assertEquals(1, WebManager.downloadJalraTia_redirect(base + "/vecchio", dir.resolve("b.txt").toString()));
			assertEquals("ok", Files.readString(dir.resolve("b.txt")));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void laPaginaCheNonRispondeNonScriveLaPasswordNelLog() {
		PrintStream console = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Standard output is captured only for this call and restored in finally, even if the
		// assertion fails.
		System.setOut(new PrintStream(log, true));
		try {
			// Port 1 on localhost refuses the connection, which forces the error path that would
			// print the URL.
			assertNull(WebManager.getPageTimeout_redirect("http://localhost:1/validate_modello?user=op1&pass=segreta", 8080, 3, "iso-8859-1"));
		} finally {
			System.setOut(console);
		}
		assertFalse(log.toString().contains("segreta"), log.toString());
	}

	@Test
	void laPaginaLentaScadeColTempoRichiesto() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/lenta", ex -> {
			try {
				Thread.sleep(2500);
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		server.start();
		try {
			// The handler sleeps 2.5 s, longer than the 1 second passed here, so the call has to
			// give up and return null.
			assertNull(WebManager.getPageTimeout_redirect("http://localhost:" + server.getAddress().getPort() + "/lenta", 8080, 1, "iso-8859-1"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void unNomeDiHostNonEUnIp() {
		// A dotted host name must not pass as an IP address; the numeric form does.
		assertFalse(WebManager.checkIp("push.srv.broker.example"));
		assertTrue(WebManager.checkIp("10.0.9.9"));
	}
}
