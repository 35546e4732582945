package jalraTia;

/**
 * Launcher di DW1: dopo il login scarica la piattaforma e la avvia con la sessione.
 */
public class LauncherDW1 extends LauncherAbstract {

	@Override
	void setType() {
		launcherType = "DW1";
	}

	@Override
	void initialize() {
		pathImg = "img/darwin1.png";
		programIcon = "/resources/" + pathImg;
	}

	@Override
	boolean initUrlMap() {
		return initLoginPage();
	}

	@Override
	void loginOK() {
		setWaitingPage(Translate.msg("waitDW2"));
		avviaPiattaforma("DW1", "darwin1.jar");
	}

	@Override
	void loginKO() {
		callJs("showError(\"Login Error!\");");
	}
}
