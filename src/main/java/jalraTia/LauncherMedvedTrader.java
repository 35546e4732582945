package jalraTia;

/**
 * Launcher di Medved Trader: avvia l'engine, poi l'utente sceglie l'eseguibile del programma che viene avviato.
 */
public class LauncherMedvedTrader extends LauncherAbstract {

	@Override
	void setType() {
		launcherType = "MedvedTrader";
	}

	@Override
	void initialize() {
		pathImg = "img/medved.png";
		programIcon = "/resources/" + pathImg;
	}

	@Override
	boolean initUrlMap() {
		return initLoginPage();
	}

	@Override
	void loginOK() {
		avviaEngine("waitDCL", () -> {
			scegliEseguibile("Medved Trader", "openMedved");
		});
	}

	@Override
	void loginKO() {
		callJs("showError(\"Login Error!\");");
	}
}
