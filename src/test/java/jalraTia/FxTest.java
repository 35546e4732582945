/*
 * Shared JavaFX harness for the window tests. avviaFx starts the toolkit once per JVM. nuovaHome
 * resets the .directa folder, the static user state and every open window before each test. fx
 * hands a Callable to Platform.runLater and blocks on a CompletableFuture, so it must not be
 * called from the FX thread itself. aspetta polls every 200 ms for up to 30 seconds and fails the
 * test on timeout; the page, window and text waits are all built on it.
 */
package jalraTia;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Base dei test delle finestre: avvia JavaFX una volta (ogni classe di test ha la sua JVM),
 * pulisce la cartella home di prova e offre attese su pagine e file.
 */
abstract class FxTest {

	static final Path HOME = Paths.get(System.getProperty("user.home"));
	/**
	 * Resolved against the working directory, so the tests must run from the project root;
	 * browser() reads browser.log here.
	 */
	static final Path STUBS_RUN = Paths.get("stubs/run").toAbsolutePath();

	@BeforeAll
	static void avviaFx() throws Exception {
		CompletableFuture<Void> pronto = new CompletableFuture<Void>();
		try {
			// If the toolkit is already running, startup throws IllegalStateException. The future
			// is then completed directly so the wait below does not hang.
			Platform.startup(() -> pronto.complete(null));
		} catch (IllegalStateException giaAvviato) {
			pronto.complete(null);
		}
		pronto.get(20, TimeUnit.SECONDS);
		// Without this, hiding every window in nuovaHome would shut JavaFX down for the later
		// tests.
		Platform.setImplicitExit(false);
	}

	@BeforeEach
	void nuovaHome() throws Exception {
		cancella(HOME.resolve(".directa"));
		// utente and appLoggedIn are static and outlive a test, so they are replaced before each
		// one.
		LauncherAbstract.utente = new UserInfo();
		LauncherAbstract.appLoggedIn = false;
		Utilities.setUrlPush("https://www1.broker.example");
		fx(() -> {
			// Copied to an array first, because hiding a window removes it from the live window
			// list.
			for (Window w : Window.getWindows().toArray(new Window[0]))
				w.hide();
			return null;
		});
	}

	static void cancella(Path p) throws Exception {
		if (Files.exists(p)) {
			try (Stream<Path> s = Files.walk(p)) {
				// Reverse order deletes children before their parents, so each directory is empty
				// by the time it is deleted. Results of File.delete are ignored.
				s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	static <T> T fx(Callable<T> c) throws Exception {
		CompletableFuture<T> f = new CompletableFuture<T>();
		Platform.runLater(() -> {
			try {
				f.complete(c.call());
			} catch (Throwable t) {
				f.completeExceptionally(t);
			}
		});
		// An exception thrown on the FX thread comes back here wrapped in ExecutionException.
		// After 30 s, TimeoutException is thrown.
		return f.get(30, TimeUnit.SECONDS);
	}

	static <T extends LauncherAbstract> T apri(T launcher, boolean createdOutside) throws Exception {
		fx(() -> {
			launcher.setGUI(new Stage(), null, null, null, createdOutside, 0, 0);
			return null;
		});
		return launcher;
	}

	static WebEngine motore(LauncherAbstract l) {
		return l.webEngine;
	}

	static WebEngine motore(Stage s) throws Exception {
		return fx(() -> ((WebView) s.getScene().getRoot()).getEngine());
	}

	static Object js(LauncherAbstract l, String script) throws Exception {
		return js(l.webEngine, script);
	}

	static Object js(WebEngine e, String script) throws Exception {
		return fx(() -> e.executeScript(script));
	}

	// attende che la pagina indicata sia caricata e il bridge esposto
	static void aspettaPagina(LauncherAbstract l, String nome) throws Exception {
		aspettaPagina(l.webEngine, nome);
	}

	static void aspettaPagina(WebEngine e, String nome) throws Exception {
		aspetta("pagina " + nome, () -> {
			try {
				// The query string is cut off before matching the file name. The page is ready
				// only once loading succeeded and window.java is defined.
				return fx(() -> e.getLocation() != null && e.getLocation().split("\\?")[0].endsWith(nome)
						&& e.getLoadWorker().getState() == Worker.State.SUCCEEDED
						&& !"undefined".equals(e.executeScript("typeof window.java")));
			} catch (Exception ex) {
				return false;
			}
		});
		Thread.sleep(500);
	}

	static String testo(WebEngine e, String id) throws Exception {
		// id is pasted between single quotes with no escaping, so it must not contain a quote.
		return String.valueOf(js(e, "document.getElementById('" + id + "').textContent"));
	}

	static String testo(LauncherAbstract l, String id) throws Exception {
		return testo(l.webEngine, id);
	}

	static void aspetta(String cosa, BooleanSupplier condizione) throws Exception {
		long fine = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < fine) {
			if (condizione.getAsBoolean())
				return;
			Thread.sleep(200);
		}
		// fail throws, so aspetta returns normally only when the condition became true.
		fail("attesa scaduta: " + cosa);
	}

	// il launcher aperto in una nuova finestra (per titolo = tipo di launcher)
	static Stage finestra(String titolo) throws Exception {
		return fx(() -> {
			// Matches only showing Stage windows with exactly this title; returns null when none
			// matches.
			for (Window w : Window.getWindows())
				if (w instanceof Stage && w.isShowing() && titolo.equals(((Stage) w).getTitle()))
					return (Stage) w;
			return null;
		});
	}

	static Stage aspettaFinestra(String titolo) throws Exception {
		aspetta("finestra " + titolo, () -> {
			try {
				return finestra(titolo) != null;
			} catch (Exception e) {
				return false;
			}
		});
		// The window is looked up again after the wait, so a window that closed in between gives
		// null.
		return finestra(titolo);
	}

	static void aspettaTesto(WebEngine e, String id, String atteso) throws Exception {
		aspetta(id + " = " + atteso, () -> {
			try {
				return testo(e, id).contains(atteso);
			} catch (Exception ex) {
				return false;
			}
		});
	}

	// indirizzi aperti nel browser (stand-in stubs/bin/xdg-open)
	static String browser() {
		return leggi(STUBS_RUN.resolve("browser.log"));
	}

	static String leggi(Path p) {
		try {
			// A missing or unreadable file reads as empty text, so occurrences can be counted
			// before anything was logged.
			return Files.exists(p) ? Files.readString(p) : "";
		} catch (Exception e) {
			return "";
		}
	}
}
