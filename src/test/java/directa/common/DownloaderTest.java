package directa.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * I download dallo stand-in di stubs/: lo zip invariato non si riscarica, il download fallito non e' un successo,
 * la data Last-Modified del server e' in GMT.
 */
class DownloaderTest {

	static final String BASE = "https://app1.broker.example";

	@Test
	void zipInvariatoTenutoEDownloadFallitoSegnalato(@TempDir Path dir) throws Exception {
		String zip = BASE + "/multicharts/mchart_table.zip";
		Path vecchio = dir.resolve("mc/mchart_table.zip");
		Path tmp = dir.resolve("tmp/mchart_table.zip");
		Files.createDirectories(vecchio.getParent());
		Files.createDirectories(tmp.getParent());
		// One day back, so any rewrite of the files would show up as a newer modification time.
		FileTime ieri = FileTime.fromMillis(System.currentTimeMillis() - 86400000L);
		assertTrue(Downloader.download_if_different(zip, vecchio.toString()));
		assertTrue(Downloader.download(zip, tmp.toString()));
		// Set after the first download, so the second calls are what is being checked.
		Files.setLastModifiedTime(vecchio, ieri);
		Files.setLastModifiedTime(tmp, ieri);
		// seconda volta: lo zip sul server non e' cambiato, il file locale resta quello
		assertTrue(Downloader.download_if_different(zip, vecchio.toString()));
		assertTrue(Downloader.download(zip, tmp.toString()));
		// An unchanged time proves the unchanged zip was not written again.
		assertEquals(ieri, Files.getLastModifiedTime(vecchio));
		assertEquals(ieri, Files.getLastModifiedTime(tmp));

		// A missing remote file must report false, not a kept copy.
		assertFalse(Downloader.download_if_different(BASE + "/multicharts/manca.zip", dir.resolve("mc/manca.zip").toString()));
		assertFalse(Downloader.download(BASE + "/multicharts/manca.zip", dir.resolve("tmp/mchart_manca.zip").toString()));
	}

	@Test
	void fileRemotoPiuRecenteDaScaricare(@TempDir Path dir) throws Exception {
		String remoto = BASE + "/libraries/Convertitore/convertitore.jar";
		Path locale = dir.resolve("convertitore.jar");
		Downloader.metodo_due(remoto, locale.toString(), false);
		// stessa dimensione, ma il file locale e' di mezz'ora prima della modifica sul server
		long modificaRemota = new URL(remoto).openConnection().getLastModified();
		// 1800000 ms = 30 minutes before the server's Last-Modified. The size is the same, so only
		// the date can make a download needed.
		Files.setLastModifiedTime(locale, FileTime.fromMillis(modificaRemota - 1800000L));
		assertTrue(Downloader.checkDataandDimension(remoto, locale.toString()));
	}
}
