package jalraTia;

/**
 * Launcher di MultiBook: dopo il login scarica la piattaforma e la avvia con la sessione.
 */
public class LauncherMBKStandalone extends LauncherAbstract {

	@Override
	void setType() {
		launcherType = "MultiBook";
	}

	@Override
	void initialize() {
		pathImg = "img/multibook.png";
		programIcon = "/resources/" + pathImg;
	}

	@Override
	boolean initUrlMap() {
		return initLoginPage();
	}

	@Override
	void loginOK() {
		setWaitingPage(Translate.msg("waitMBK"));
		avviaPiattaforma("MBK", "multibook.jar");
	}

	@Override
	void loginKO() {
		callJs("showError(\"Login Error!\");");
	}
}
