package jalraTia;

/**
 * Launcher di FlashBoard: dopo il login scarica la piattaforma e la avvia con la sessione.
 */
public class LauncherFBDStandalone extends LauncherAbstract {

	@Override
	void setType() {
		launcherType = "FlashBoard";
	}

	@Override
	void initialize() {
		pathImg = "img/flashboard.png";
		programIcon = "/resources/" + pathImg;
	}

	@Override
	boolean initUrlMap() {
		return initLoginPage();
	}

	@Override
	void loginOK() {
		setWaitingPage(Translate.msg("waitFBD"));
		avviaPiattaforma("FBD", "flashboard.jar");
	}

	@Override
	void loginKO() {
		callJs("showError(\"Login Error!\");");
	}
}
