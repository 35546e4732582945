package jalraTia;

import directa.common.log.Log;

/**
 * Launcher delle API (Darwin Command Line): avvia l'engine e mostra lo stato delle sue connessioni.
 */
public class LauncherDCL extends LauncherAbstract {

	@Override
	void setType() {
		launcherType = "DCL";
	}

	@Override
	void initialize() {
		pathImg = "img/api.png";
		programIcon = "/resources/" + pathImg;
	}

	@Override
	boolean initUrlMap() {
		return initLoginPage();
	}

	@Override
	void loginOK() {
		avviaEngine("waitDCL", () -> {
			Utilities.sendCommand("STATUS");
			String stato = Utilities.readLine_dapi();
			Log.logmsg(0, "DCL - stato engine: " + stato);
			setWaitingPage(Translate.msg("textDCL1") + " - " + Translate.msg("textDCL2") + " - " + stato);
		});
	}

	@Override
	void loginKO() {
		callJs("showError(\"Login Error!\");");
	}
}
