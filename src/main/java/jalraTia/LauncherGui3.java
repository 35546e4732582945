/*
 * After login it shows the waiting page and downloads the Proton package into folder_home, then
 * launches Proton with the user's contatto as its argument. On Windows it runs the executable
 * directly and on macOS it goes through open. Any other system gets a logged error and stops. A
 * successful launch ends in tornaSoloMega, and a launch exception shows its message on the page.
 */
package jalraTia;

import directa.common.Downloader;
import directa.common.Workstation;
import directa.common.log.Log;

/**
 * Launcher di GUI 3: dopo il login scarica il pacchetto del sistema operativo e lo avvia.
 */
public class LauncherGui3 extends LauncherAbstract {

	@Override
	void setType() {
		launcherType = "GUI3";
	}

	@Override
	void initialize() {
		pathImg = "img/gui3.png";
		programIcon = "/resources/" + pathImg;
	}

	@Override
	boolean initUrlMap() {
		return initLoginPage();
	}

	@Override
	void loginOK() {
		setWaitingPage(Translate.msg("waitDW3"));
		Downloader.GestioneDownloadProtonPack(folder_home, app_server);

		String[] comando;
		if (Workstation.isWin) {
			comando = new String[] { folder_home + "/proton/Proton.exe", utente.contatto };
		} else if (Workstation.isMac) {
			// Without --args, open would take the contatto as its own argument instead of passing
			// it to the app.
			comando = new String[] { "open", folder_home + "/proton/Proton.app", "--args", utente.contatto };
		} else {
			Log.logmsg(0, "GUI3 - nessun pacchetto per " + Workstation.os_name);
			callJs("showError(" + js("GUI 3 non disponibile per " + Workstation.os_name) + ");");
			return;
		}
		try {
			Log.logProcess(new ProcessBuilder(comando).start());
			tornaSoloMega();
		} catch (Exception e) {
			e.printStackTrace();
			callJs("showError(" + js(e.getMessage()) + ");");
		}
	}

	@Override
	void loginKO() {
		callJs("showError(\"Login Error!\");");
	}
}
