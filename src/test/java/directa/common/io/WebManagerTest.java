package directa.common.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Le chiamate web che non seguono i redirect non li tolgono alle altre.
 */
class WebManagerTest {

	@Test
	void iDownloadRedirectSeguonoIlRedirectAncheDopoLeChiamateSenza(@TempDir Path dir) throws Exception {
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
			WebManager.getPageTimeout(base + "/nuovo", server.getAddress().getPort(), 3, "iso-8859-1");
			WebManager.downloadJalraTia(base + "/nuovo", dir.resolve("a.txt").toString());
			assertEquals(1, WebManager.downloadJalraTia_redirect(base + "/vecchio", dir.resolve("b.txt").toString()));
			assertEquals("ok", Files.readString(dir.resolve("b.txt")));
		} finally {
			server.stop(0);
		}
	}
}
