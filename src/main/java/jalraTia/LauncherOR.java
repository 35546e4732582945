package jalraTia;

/**
 * Launcher di OptionRuler: dopo il login scarica la piattaforma e la avvia con la sessione.
 */
public class LauncherOR extends LauncherAbstract {

	@Override
	void setType() {
		launcherType = "OptionRuler";
	}

	@Override
	void initialize() {
		pathImg = "img/option-ruler.jpg";
		programIcon = "/resources/" + pathImg;
	}

	@Override
	boolean initUrlMap() {
		return initLoginPage();
	}

	@Override
	void loginOK() {
		setWaitingPage(Translate.msg("waitDW2"));
		avviaPiattaforma("OR", "optionruler.jar");
	}

	@Override
	void loginKO() {
		callJs("showError(\"Login Error!\");");
	}
}
