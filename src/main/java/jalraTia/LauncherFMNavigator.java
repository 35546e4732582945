package jalraTia;

/**
 * Launcher di FMNavigator: avvia l'engine, poi l'utente sceglie l'eseguibile del programma che viene avviato.
 */
public class LauncherFMNavigator extends LauncherAbstract {

	@Override
	void setType() {
		launcherType = "FMNavigator";
	}

	@Override
	void initialize() {
		pathImg = "img/fmnavigator.png";
		programIcon = "/resources/" + pathImg;
	}

	@Override
	boolean initUrlMap() {
		return initLoginPage();
	}

	@Override
	void loginOK() {
		avviaEngine("waitDCL", () -> {
			scegliEseguibile("FMNavigator", "openFMNav");
		});
	}

	@Override
	void loginKO() {
		callJs("showError(\"Login Error!\");");
	}
}
