/*
 * Builds a client-advice spreadsheet session and opens it in Excel on Windows. elaboraCliente and
 * elaboraCliente32 check the input and fetch the template through infoClienti. They copy it to a
 * timestamped .xlsx under the user's .directa/excel folder, write last_mode.txt, and write a
 * matching .json header through versioneJson. The matching downloadExcelLib method then installs
 * the add-in package and opens the workbook. Static state links the calls:
 * letturaJsonDettagliOperatore must run before versioneJson to set the advice values, and
 * controllaExcelAperto must run before getFileStatus to fill the cached status text.
 */
package jalraTia;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import directa.common.Downloader;
import directa.common.Workstation;
import directa.common.info.InfoRegistry;
import directa.common.io.FileManager;
import directa.common.io.RegManager;
import directa.common.io.SaveManager;
import directa.common.io.WebManager;
import directa.common.log.Log;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class UtilitiesExcel {
	/**
	 * Cached text of status_excel.txt; controllaExcelAperto resets and fills it, and getFileStatus
	 * splits it, so it holds data only after a positive controllaExcelAperto call.
	 */
	private static String contenuto_file_status_excelDpro = "";
	/**
	 * Default "2" stays until letturaJsonDettagliOperatore overwrites it with the server value;
	 * versioneJson writes whichever value is current, as does perc_close_position below.
	 */
	private static String duration_advice = "2";
	private static String perc_close_position = "2";
	/**
	 * Splits the template on ';' into entries written either "name|description" or just "name". It
	 * returns a Vector whose element 0 holds the descriptions and element 1 the names prefixed
	 * "v_". Example: "prezzo|Prezzo;qta" gives ["Prezzo","qta"] and ["v_prezzo","v_qta"]. On an
	 * exception the Vector comes back empty.
	 */
	private static Vector<String[]> getColonne_xls(String template_xls) {
		Vector<String[]> template_colonne = new Vector<>();
		try {
			String[] righe = template_xls.split("\\;");
			Log.logmsg(0,"EXCEL - template_xls: " + template_xls + " len righe: " + righe.length);
			int i = 0;
			int posDescr = 0;
			String descrCol = "", nomeCol = "";
			// Both arrays are sized to the entry count, but i advances only for kept entries, so
			// each skipped "name|" entry leaves a null slot at the end; versioneJson skips nulls.
			String[] ret_cols = new String[righe.length];
			String[] ret_nome_cols = new String[righe.length];
			for (String riga : righe) {
				Log.logmsg(0, "EXCEL - riga: " + riga);
				posDescr = riga.indexOf("|");
				boolean colonnadaInserire = true;
				// Only a separator after the first character counts; with a leading "|" (index 0)
				// the whole entry, pipe included, becomes both name and description.
				if (posDescr > 0) {
					Log.logmsg(0, "EXCEL - pos Descr: " + posDescr + " len: " + riga.length());
					nomeCol = riga.substring(0, posDescr);
					// An entry ending in "|" (for example "prezzo|") has an empty description and
					// is dropped.
					if (posDescr + 1 != riga.length()) {
						descrCol = riga.substring(posDescr + 1);
					} else {
						// ho trovato il separatore ma non c'e' altro dopo percio' salto la colonna
						colonnadaInserire = false;
					}
				} else {
					descrCol = riga;
					nomeCol = riga;
				}

				if (colonnadaInserire) {
					ret_cols[i] = descrCol;
					ret_nome_cols[i] = "v_" + nomeCol;
					i++;
					Log.logmsg(0, "EXCEL - Descrizione Colonna: " + descrCol + " Nome colonna: " + nomeCol);
				}
			}
			template_colonne.add(ret_cols);
			template_colonne.add(ret_nome_cols);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return template_colonne;
		
	}

	/**
	 * Downloads the template to the same local path that elaboraCliente then copies from. It
	 * returns false only when the downloader reports -1; if the download throws, it returns true
	 * so the caller goes on and checks for the file on disk.
	 */
	private static boolean infoClienti() {
		// scarico il modello xlsx; in caso di eccezione proseguo comunque
		try {
			long esito = WebManager.downloadJalraTia("https://app1.broker.example/excelplugin/resources/consiglio_demo.xlsx",
					Launcherinho.advisor_local_folder + Launcherinho.file_excel + ".xlsx"); 
			if (esito != -1) {
				return true;
			}
			else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Same flow as elaboraCliente except that the last step calls downloadExcelLib32. It returns
	 * null on any failed step, true once the workbook is opened, and false from the download step
	 * when not on Windows or when it throws.
	 */
	public static Boolean elaboraCliente32(Hashtable<String, String> input) {
		String codiceCliente = input.getOrDefault("cliente", "");
		String contattone = input.getOrDefault("token", "");
		String modo = input.getOrDefault("azione", "");
		String operatoreSelezionato = input.getOrDefault("operatore", "");
		String mailOperatore = input.getOrDefault("mailoperatore", "");
		String nomeCliente = input.getOrDefault("nomecliente", "");
		
		Log.logmsg(0, "CONSIGLIO - operatore: " + operatoreSelezionato + " mail:" + mailOperatore + " nomecliente:" + nomeCliente + " modo:" + modo + " codice:" + codiceCliente);
		// Both client code and token are required; the log only shows "***" in place of a
		// non-empty token.
		if (codiceCliente.isEmpty() || contattone.isEmpty()) {
			Log.logmsg(0, "CONSIGLIO - codice oppure contattone vuoti: " + codiceCliente + " contattone: " + (contattone.isEmpty() ? "" : "***"));
			return null;
		}
		String mailCli = "";
		// ora devo recuperare mailCli
		if (Launcherinho.mapClienti.containsKey(codiceCliente)) {
			mailCli = Launcherinho.mapClienti.get(codiceCliente).getMail();
		}

		// The "excel.indice" setting defaults to 16; a non-numeric value makes parseInt throw out
		// of this method.
		int indiceExcel = Integer.parseInt(Launcherinho.advisor_config.getOrDefault("excel.indice", "16"));
		if (!FileManager.checkPath(System.getProperty("user.home") + "/.directa/excel")) {
			FileManager.makeFolder(System.getProperty("user.home") + "/.directa/excel");
			Log.logmsg(0, "FOLDER - cartella mancante, la creo");
		}

		// One millisecond timestamp names both the .xlsx and the .json, so each workbook copy has
		// a header file with the same stem.
		long timeStamp = System.currentTimeMillis();

		String nomeModello = Launcherinho.advisor_local_folder + Launcherinho.file_excel + ".xlsx";

		String nomefileExcel = System.getProperty("user.home") + "/.directa/excel/promoDirecta_" + timeStamp + ".xlsx";
		String nomefileJson = System.getProperty("user.home") + "/.directa/excel/promoDirecta_" + timeStamp + ".json";

		// The download must come before the copy below, which reads the file it writes.
		boolean trovato_xlsx = infoClienti();
		if (trovato_xlsx == false) {
			Log.logmsg(0, "CONSIGLIO - xlsx NON TROVATO");
			return null;
		}
		// verifico di poter copiare il modello nel nomeFileExcel
		try {
			if (FileManager.checkPath(nomeModello)) {
				try {
					// REPLACE_EXISTING lets a copy with a repeated timestamp overwrite the earlier
					// file instead of failing.
					Files.copy(Paths.get(nomeModello), Paths.get(nomefileExcel), StandardCopyOption.REPLACE_EXISTING);
				} catch (Exception e) {
					Log.logmsg(0, "CONSIGLIO - modello NON copiato: " + e);
					return null;
				}
			} else {
				Log.logmsg(0, "CONSIGLIO - modello NON TROVATO");
				return null;
			}
		} catch (Exception e) {
		}

		try {
			/*
			 * Creo il file con dentro il tipo di operazione da eseguire, in una riga
			 * come header nel file di testo
			 */
			File file_modo = new File(System.getProperty("user.home") + "/" + ".directa/excel/last_mode.txt");
			// last_mode.txt holds one line, "mode;language"; if it can't be written, the failure
			// is only logged and the flow continues.
			file_modo.createNewFile();
			PrintWriter writer = new PrintWriter(System.getProperty("user.home") + "/" + ".directa/excel/last_mode.txt");
			writer.println(modo + ";" + Launcherinho.utente.lingua_su_AS400);
			writer.close();
		} catch (Exception e) {
			Log.logmsg(0,"Problemi creazione file last_mode");
		}

		String file_adeguatezza_token = Launcherinho.file_adeguatezza_response;
		// A null result means the JSON header was not saved, so Excel is not opened.
		Boolean ret = versioneJson(nomefileJson, codiceCliente, contattone, indiceExcel, operatoreSelezionato, mailOperatore, mailCli, nomeCliente, modo, file_adeguatezza_token);

		if (ret == null) {
			return null;
		}
		// The task is empty; downloadExcelLib starts it on a new thread after the workbook opens.
		Runnable task = () -> {
		};
		return downloadExcelLib32(nomefileExcel, task);
	}
	/**
	 * Validates the request, prepares the timestamped workbook copy, last_mode.txt and the JSON
	 * header, then calls downloadExcelLib. Return values match elaboraCliente32: null on failure,
	 * true when opened, false when not on Windows or on an exception.
	 */
	public static Boolean elaboraCliente(Hashtable<String, String> input) {
		String codiceCliente = input.getOrDefault("cliente", "");
		String contattone = input.getOrDefault("token", "");
		String modo = input.getOrDefault("azione", "");
		String operatoreSelezionato = input.getOrDefault("operatore", "");
		String mailOperatore = input.getOrDefault("mailoperatore", "");
		String nomeCliente = input.getOrDefault("nomecliente", "");

		Log.logmsg(0, "CONSIGLIO - operatore: " + operatoreSelezionato + " mail:" + mailOperatore + " nomecliente:" + nomeCliente + " modo:" + modo + " codice:" + codiceCliente);
		if (codiceCliente.isEmpty() || contattone.isEmpty()) {
			Log.logmsg(0, "CONSIGLIO - codice oppure contattone vuoti: " + codiceCliente + " contattone: " + (contattone.isEmpty() ? "" : "***"));
			return null;
		}
		String mailCli = "";
		// ora devo recuperare mailCli
		if (Launcherinho.mapClienti.containsKey(codiceCliente)) {
			mailCli = Launcherinho.mapClienti.get(codiceCliente).getMail();
		}

		int indiceExcel = Integer.parseInt(Launcherinho.advisor_config.getOrDefault("excel.indice", "16"));
		if (!FileManager.checkPath(System.getProperty("user.home") + "/.directa/excel")) {
			FileManager.makeFolder(System.getProperty("user.home") + "/.directa/excel");
			Log.logmsg(0, "FOLDER - cartella mancante, la creo");
		}

		long timeStamp = System.currentTimeMillis();

		String nomeModello = Launcherinho.advisor_local_folder + Launcherinho.file_excel + ".xlsx";

		String nomefileExcel = System.getProperty("user.home") + "/.directa/excel/promoDirecta_" + timeStamp + ".xlsx";
		String nomefileJson = System.getProperty("user.home") + "/.directa/excel/promoDirecta_" + timeStamp + ".json";

		boolean trovato_xlsx = infoClienti();
		if (trovato_xlsx == false) {
			Log.logmsg(0, "CONSIGLIO - xlsx NON TROVATO");
			return null;
		}
		// verifico di poter copiare il modello nel nomeFileExcel
		try {
			if (FileManager.checkPath(nomeModello)) {
				try {
					Files.copy(Paths.get(nomeModello), Paths.get(nomefileExcel), StandardCopyOption.REPLACE_EXISTING);
				} catch (Exception e) {
					Log.logmsg(0, "CONSIGLIO - modello NON copiato: " + e);
					return null;
				}
			} else {
				Log.logmsg(0, "CONSIGLIO - modello NON TROVATO");
				return null;
			}
		} catch (Exception e) {
		}

		try {
			/*
			 * Creo il file con dentro il tipo di operazione da eseguire, in una riga
			 * come header nel file di testo
			 */
			File file_modo = new File(System.getProperty("user.home") + "/" + ".directa/excel/last_mode.txt");
			file_modo.createNewFile();
			PrintWriter writer = new PrintWriter(System.getProperty("user.home") + "/" + ".directa/excel/last_mode.txt");
			writer.println(modo + ";" + Launcherinho.utente.lingua_su_AS400);
			writer.close();
		} catch (Exception e) {
			Log.logmsg(0,"Problemi creazione file last_mode");
		}

		String file_adeguatezza_token = Launcherinho.file_adeguatezza_response;
		Boolean ret = versioneJson(nomefileJson, codiceCliente, contattone, indiceExcel, operatoreSelezionato, mailOperatore, mailCli, nomeCliente, modo, file_adeguatezza_token);

		if (ret == null) {
			return null;
		}
		Runnable task = () -> {
		};
		return downloadExcelLib(nomefileExcel, task);
	}

	/**
	 * Expects an object with "durata_consiglio", "prc_close" and a "utenti" string array, and
	 * returns the user names in array order. As a side effect it stores the first two values in
	 * static fields that versioneJson writes later. A missing key makes JsonObject.get return
	 * null, so the call throws.
	 */
	public static ArrayList<String> letturaJsonDettagliOperatore(BufferedReader json_input) {
		ArrayList<String> operatori = new ArrayList<String>();
		JsonParser parser = new JsonParser();
		JsonElement jsonElement = parser.parse(json_input);
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		duration_advice = jsonObject.get("durata_consiglio").getAsString();
		perc_close_position = jsonObject.get("prc_close").getAsString();
		JsonArray arr_nome = jsonObject.getAsJsonArray("utenti");
		for (int i = 0; i < arr_nome.size(); i++) {
			String nome = arr_nome.get(i).getAsString();
			operatori.add(nome);
		}

		return operatori;
	}

	/**
	 * Returns true only when the first line is exactly "true"; an empty stream (readLine gives
	 * null), any other text or an IOException all give false.
	 */
	public static boolean checkDisclaimerDPRO(BufferedReader chk) {
		boolean result = false;
		String chk_s;
		try {
			chk_s = chk.readLine();
			if("true".equals(chk_s)) {
				result = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}
	
	/**
	 * Reads body.detail from the reply. "Ok" becomes "ok". Text containing "Ordini in corso:"
	 * loses "Error: [" and "]". Any other text keeps only the part between its first and second
	 * colon, trimmed and without brackets: "Error: [Saldo]" gives "Saldo". A parse error, or a
	 * detail with no colon (index 1 out of range), returns "ko".
	 */
	public static String risposta_check_portafoglio(BufferedReader json_input) {

		String tmp = "";
		try {
			JsonParser parser = new JsonParser();
			JsonElement jsonElement = parser.parse(json_input);
			JsonObject jsonObject = jsonElement.getAsJsonObject();
			JsonObject arr_mercati = jsonObject.getAsJsonObject("body");
			tmp = arr_mercati.get("detail").getAsString();
			if(tmp.equals("Ok")){
				return "ok";
			}else {
				if(tmp.contains("Ordini in corso:")) {
					tmp = tmp.replace("]", "");
					tmp = tmp.replace("Error: [", "");
					return tmp;
				}else {
					tmp=tmp.split(":")[1];
					tmp =tmp.trim().replace("[", "").replace("]", "");
					return tmp;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("La chiamata non ha risposto correttamente");
		}
		return "ko";
	}
	
	/**
	 * Works only on Windows. The branch is "Development" when advisorName equals "ddcons" in any
	 * letter case, otherwise "Production". It fetches the add-in package into the user's AddIns
	 * folder, then the compact registry files, then opens the workbook with the default
	 * application and starts the task. It returns true when opened, null when the package step
	 * fails, and false otherwise.
	 */
	public static Boolean downloadExcelLib(String nomefile, Runnable task) {
		try {
			System.out.println("verifica-> " + nomefile + " " + Launcherinho.folder_home);
			if (Workstation.isWin) {

				String nomeBranch = Launcherinho.advisorName.toLowerCase().equals("ddcons") ? "Development" : "Production";
				Log.logmsg(0,"EXCEL - scarico pacchetto Excel e apertura: " + nomefile + " nomeBrach: " + nomeBranch);
				String folder_xl = System.getProperty("user.home") + "/" + "AppData" + "/" + "Roaming" + "/" + "Microsoft" + "/" + "AddIns";
				String nomePlugin_xl = "Directa-Add-In-AddIn64-packed.xll";
				String nomePlugin_xl_32 = "Directa-Add-In-AddIn-packed.xll";
				String file_anagcomp_zip = "mchart_table_promoters.zip";
				String file_anagcomp_csv = "mchart_table_promoters.csv";
				System.out.println("gestione dowload passo false!");
				// The final argument, false here and true in downloadExcelLib32, is the only
				// difference between the two methods.
				if (Downloader.gestioneDownloadPackExcel(false, nomeBranch, Launcherinho.folder_home, "https://app1.broker.example/excelplugin/", folder_xl, nomePlugin_xl, nomePlugin_xl_32,false)) {
					// The result of this download is not checked, so the workbook opens even if it
					// fails.
					Downloader.gestioneDowloadAnagraficheCompatte("https://www1.broker.example:12016/", Launcherinho.folder_home, file_anagcomp_zip, file_anagcomp_csv);
					Desktop.getDesktop().open(new File(nomefile));
					new Thread(task).start();
					return true;
				} else {
					Log.logmsg(0, "CONSIGLIO - pacchetto Excel NON scaricato");
					return null;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Same steps as downloadExcelLib, but it passes true as the last argument to
	 * gestioneDownloadPackExcel.
	 */
	public static Boolean downloadExcelLib32(String nomefile, Runnable task) {
		try {
			System.out.println("verifica-> " + nomefile + " " + Launcherinho.folder_home);
			if (Workstation.isWin) {

				String nomeBranch = Launcherinho.advisorName.toLowerCase().equals("ddcons") ? "Development" : "Production";
				Log.logmsg(0,"EXCEL - scarico pacchetto Excel e apertura: " + nomefile + " nomeBrach: " + nomeBranch);
				String folder_xl = System.getProperty("user.home") + "/" + "AppData" + "/" + "Roaming" + "/" + "Microsoft" + "/" + "AddIns";
				String nomePlugin_xl = "Directa-Add-In-AddIn64-packed.xll";
				String nomePlugin_xl_32 = "Directa-Add-In-AddIn-packed.xll";
				String file_anagcomp_zip = "mchart_table_promoters.zip";
				String file_anagcomp_csv = "mchart_table_promoters.csv";
				System.out.println("gestione dowload passo true!");
				if (Downloader.gestioneDownloadPackExcel(false, nomeBranch, Launcherinho.folder_home, "https://app1.broker.example/excelplugin/", folder_xl, nomePlugin_xl, nomePlugin_xl_32,true)) {
					Downloader.gestioneDowloadAnagraficheCompatte("https://www1.broker.example:12016/", Launcherinho.folder_home, file_anagcomp_zip, file_anagcomp_csv);
					Desktop.getDesktop().open(new File(nomefile));
					new Thread(task).start();
					return true;
				} else {
					Log.logmsg(0, "CONSIGLIO - pacchetto Excel NON scaricato");
					return null;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Non-Windows systems count as having Excel. On Windows it asks RegManager for the first of
	 * four registry locations of the Excel install path; RegManager returns "NOT_FOUND" when none
	 * has a value.
	 */
	public static boolean controllaExcel() {
		if (!Workstation.isWin)
			return true;
		List<InfoRegistry> entries = new ArrayList<InfoRegistry>();
		entries.add(new InfoRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Office\\16.0\\Excel\\InstallRoot", "Path", "REG_SZ"));
		entries.add(new InfoRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Microsoft\\Office\\16.0\\Excel\\InstallRoot", "Path", "REG_SZ"));
		entries.add(new InfoRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Office\\15.0\\Excel\\InstallRoot", "Path", "REG_SZ"));
		entries.add(new InfoRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\excel.exe", "Path", "REG_SZ"));
		String path = RegManager.get_from_win_registry(entries);
		Log.logmsg(0, "CHECKEXCEL - Path: " + path);
		if (!path.equals("NOT_FOUND")) {
			Log.logmsg(0, "CHECKEXCEL - Trovata installazione Excel: " + path);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs tasklist.exe and scans its output for the first line mentioning excel.exe. If
	 * status_excel.txt exists at that point, it caches the file's lines and returns true. If the
	 * file is missing, it stops scanning and returns false. Non-Windows systems and exceptions
	 * give false.
	 */
	public static boolean controllaExcelAperto() {
		if (!Workstation.isWin)return false;
		boolean excelAperto= false;
		// Cleared first so that getFileStatus never reads status text from an earlier check.
		contenuto_file_status_excelDpro = "";
		try {
			Process p = Runtime.getRuntime().exec("tasklist.exe");
			try (BufferedReader task = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			String line = "";
			String test_contenuto = "";
			while((line=task.readLine())!=null) {
				if(line.toLowerCase().contains("excel.exe")) {
					File status_excel_dpro = new File(System.getProperty("user.home") + "/.directa/excel/status_excel.txt");
					
					if(status_excel_dpro.exists()) {
						excelAperto = true;
						List<String> contenuto_status = FileManager.leggiFile(System.getProperty("user.home") + "/.directa/excel/status_excel.txt");
						for(String s : contenuto_status ) {
							// Lines are joined with no separator, so getFileStatus depends on the
							// ';' separators inside the file's text.
							contenuto_file_status_excelDpro += s;
						}
						Log.logmsg(0,"Excel aperto sul file " + test_contenuto);
						return excelAperto;
					}else {
						excelAperto = false;
						break;
					}
				}
			}
			} finally { p.waitFor(); }
		}catch(Exception e) {
			e.printStackTrace();
		}
		return excelAperto;
	}
	/**
	 * Splits the cached status on ';' and returns "first(second)"; for example
	 * "conto.xlsx;Foglio1" gives "conto.xlsx(Foglio1)". It needs at least two fields; with fewer,
	 * content[1] throws ArrayIndexOutOfBoundsException.
	 */
	public static String getFileStatus() {
		String[] content = contenuto_file_status_excelDpro.split(";");
		return content[0] + "(" +content[1] + ")";
	}

	/**
	 * Builds a JSON object whose only member is "Testata", a flat set of string properties the
	 * workbook reads, and saves it to nomefile. It returns null if SaveManager reports a failed
	 * save, otherwise true.
	 */
	private static Boolean versioneJson(String nomefile, String codiceCliente, String contattone, int indiceExcel, String operatoreSelezionato, String mailOperatore, String mailCli, String nomeCliente,
			String modo, String token_adeguatezza) {
		JsonObject dati = new JsonObject();
		JsonObject datiTestata = new JsonObject();
		dati.add("Testata", datiTestata);

		datiTestata.addProperty("CodiceCliente", codiceCliente);
		datiTestata.addProperty("Contattone", contattone);
		// "Price" when the current user's operatoreDefault flag is set, otherwise "noPrice".
		datiTestata.addProperty("AbilitatoPrezzi", Launcherinho.utente.operatoreDefault ? "Price" : "noPrice");
		datiTestata.addProperty("UtenteTraderlink", Launcherinho.utente.ute_traderlink);
		datiTestata.addProperty("PasswordTraderlink", Launcherinho.utente.psw_traderlink);
		datiTestata.addProperty("IndiceExcel", indiceExcel+"");
		// An empty operator name or operator mail is written as "-"; MailCliente and NomeCliente
		// are written as given, even when empty.
		datiTestata.addProperty("Operatore", operatoreSelezionato.isEmpty() ? "-" : operatoreSelezionato);
		datiTestata.addProperty("MailOperatore", mailOperatore.isEmpty() ? "-" : mailOperatore);
		datiTestata.addProperty("MailCliente", mailCli);
		datiTestata.addProperty("NomeCliente", nomeCliente);
		String tipo_op = "";
		// Only three modes map to a type; any other mode leaves TipoOperazione as an empty string.
		switch(modo) {
			case "consiglio_percentuale":
				tipo_op = "percentuale";
				break;
			case "modello":
				tipo_op = "master";
				break;
			case "consiglio":
				tipo_op = "figlio";
				break;
		}
		datiTestata.addProperty("TipoOperazione", tipo_op);
		datiTestata.addProperty("NomeAdvisor", Launcherinho.advisorName);
		datiTestata.addProperty("MailAdvisor", Launcherinho.advisor_master_mail);
		datiTestata.addProperty("ServerPush", Utilities.getUrlPush());
		datiTestata.addProperty("Server_dPro", Launcherinho.advisor_server_dPro);

		// Column properties are added only when configCol_csv is non-empty, and they are built
		// from configCol_xls; otherwise both keys are absent.
		boolean nonTrovatoConfig = Launcherinho.configCol_csv.equals("");
		if (!nonTrovatoConfig) {
			try {
				Vector<String[]> colonne = UtilitiesExcel.getColonne_xls(Launcherinho.configCol_xls);
				String intestazioni = "";
				// Null slots from skipped entries are ignored; every kept value is followed by
				// ';', so the result ends with one, for example "Prezzo;qta;".
				for (String col : colonne.get(0)) {
					if (col != null) {
						// uso ; come delimitator
						intestazioni += col + ";";
					}
				}
				datiTestata.addProperty("IntestazioniColonne", intestazioni);
				String variabili = "";
				for (String col : colonne.get(1)) {
					if (col != null) {
						// uso ; come delimitator
						variabili += col + ";";
					}
				}
				datiTestata.addProperty("VariabiliColonne", variabili);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String urlOrdini = "consulec";
		String urlTrasferimenti = "consullc";
		datiTestata.addProperty("chiamataOrdini", urlOrdini);
		datiTestata.addProperty("chiamataTrasferimenti", urlTrasferimenti);
		// These hold the values from the last letturaJsonDettagliOperatore call, or "2" if it
		// hasn't run.
		datiTestata.addProperty("duration_advice", duration_advice);
		datiTestata.addProperty("perc_close", perc_close_position);
		datiTestata.addProperty("token_file", token_adeguatezza);
		if (!SaveManager.salvaJsonObjSuFileJSON(dati, nomefile)) {
			return null;
		}
		return true;
	}

}
