package jalraTia;

/**
 * Launcher di dLite: dopo il login apre la piattaforma web per la sessione.
 */
public class LauncherDLite extends LauncherAbstract {

	@Override
	void setType() {
		launcherType = "dLite";
	}

	@Override
	void initialize() {
		pathImg = "img/dlite.png";
		programIcon = "/resources/" + pathImg;
	}

	@Override
	boolean initUrlMap() {
		return initLoginPage();
	}

	@Override
	void loginOK() {
		setWaitingPage(Translate.msg("waitDLITE"));
		openExternalPage(Utilities.getUrlPush() + "/dlite/?USER=" + utente.contatto);
		tornaSoloMega();
	}

	@Override
	void loginKO() {
		callJs("showError(\"Login Error!\");");
	}
}
