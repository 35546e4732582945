/*
 * Exercises SaveManager against the file service at URL. A local file is uploaded with
 * put_remote_file, downloaded again and compared, and a properties map is saved and restored. Each
 * remote call takes the account code and the password as its second and third arguments. Failures
 * come back as false or null, not as exceptions; the one exception is the local salvaSuFileJSON,
 * which throws.
 */
package directa.common.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Il servizio dei file remoti (stand-in di stubs/): put, get e call, e le proprieta' del pc.
 */
class SaveManagerTest {

	static final String URL = "https://app1.broker.example/rs/filestore";

	@Test
	void fileRemotoAndataERitorno(@TempDir Path dir) throws Exception {
		Path locale = dir.resolve("salvataggio.json");
		Files.writeString(locale, "{\"layout\":\"due colonne\"}\n");
		// Later calls refer to this upload as salvataggio, the local file name without .json.
		assertTrue(SaveManager.put_remote_file(URL, "12345", "pippo", locale));

		Path ritorno = dir.resolve("ritorno/salvataggio.json");
		// The target sits in a ritorno folder that does not exist yet, so the download has to
		// create it before the file can be read below.
		assertTrue(SaveManager.get_remote_file(URL, "12345", "pippo", "salvataggio", ritorno));
		assertEquals(Files.readString(locale), Files.readString(ritorno));
		assertTrue(SaveManager.call_remote_file(URL, "12345", "pippo", "salvataggio"));

		// errori del servizio: password errata, file mai salvato
		assertFalse(SaveManager.put_remote_file(URL, "12345", "sbagliata", locale));
		assertFalse(SaveManager.get_remote_file(URL, "12345", "pippo", "mai_salvato", dir.resolve("x.json")));
	}

	@Test
	void proprietaDelPcAndataERitorno(@TempDir Path dir) throws Exception {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("hostname", "pc-ufficio");
		// Stored as a Double so the map can still compare equal after the JSON round trip below.
		props.put("schermi", 2.0);
		SaveManager.savePcProperties(props, dir.resolve("pcprops").toString(), "12345", "pippo", URL);

		// Unlike savePcProperties, which took a full local path, the restore takes the remote name
		// and a local folder ending in a slash. The argument order differs between the two calls
		// as well.
		Map<String, Object> letto = SaveManager.restorePcProperties("pcprops", dir.toString() + "/letto/", "12345", "pippo", URL);
		assertEquals(props, letto);

		// un file remoto che non e' JSON non e' un recupero riuscito
		Path rotto = dir.resolve("pcprops_rotto.json");
		Files.writeString(rotto, "non json\n");
		assertTrue(SaveManager.put_remote_file(URL, "12345", "pippo", rotto));
		// The download succeeds, but the content does not parse as JSON, so restorePcProperties
		// returns null.
		assertNull(SaveManager.restorePcProperties("pcprops_rotto", dir.toString() + "/letto/", "12345", "pippo", URL));
	}

	@Test
	void ilSalvataggioSuFileCheNonRiesceLoDice(@TempDir Path dir) {
		// al posto del file c'e' una cartella
		assertThrows(FileNotFoundException.class, () -> SaveManager.salvaSuFileJSON(new HashMap<String, Object>(), dir.toString()));
		// The temp directory itself is passed as the file path, so writing fails. salvaSuFileJSON
		// throws FileNotFoundException, while salvaJsonObjSuFileJSON reports false.
		assertFalse(SaveManager.salvaJsonObjSuFileJSON(new JsonObject(), dir.toString()));
	}
}
