/*
 * Sets the ExcelAPI type and icon. After a successful login it starts the engine through
 * avviaEngine, and the callback passed there downloads the Excel add-in package from app_server
 * into the AddIns folder of the user's roaming profile, then logs the outcome.
 */
package jalraTia;

import directa.common.Downloader;
import directa.common.log.Log;

/**
 * Launcher di Excel API: avvia l'engine, poi scarica il pacchetto Excel e apre l'esempio.
 */
public class LauncherExcelApi extends LauncherAbstract {

	@Override
	void setType() {
		launcherType = "ExcelAPI";
	}

	@Override
	void initialize() {
		pathImg = "img/apiexcel.png";
		programIcon = "/resources/" + pathImg;
	}

	@Override
	boolean initUrlMap() {
		return initLoginPage();
	}

	@Override
	void loginOK() {
		avviaEngine("waitExcelAPI", () -> {
			String folder_xl = System.getProperty("user.home") + "/AppData/Roaming/Microsoft/AddIns";
			boolean esito = Downloader.gestioneDownloadPackExcel(true, "Production", folder_home, app_server + "/excelplugin/", folder_xl,
					"Directa-Add-In-AddIn64-packed.xll", "Directa-Add-In-AddIn-packed.xll", false);
			Log.logmsg(0, "EXCELAPI - pacchetto Excel esito: " + esito);
			// A false result is only logged and shown on the page as an error; nothing is retried
			// or undone.
			if (!esito)
				callJs("showError(\"Excel non disponibile su questo sistema\");");
		});
	}

	@Override
	void loginKO() {
		callJs("showError(\"Login Error!\");");
	}
}
