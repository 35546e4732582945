/*
 * Keeps the state of one launcher user and saves and restores the login preferences between
 * sessions. readData runs first: it loads a saved username, password and autologin flag, taking
 * them from a JSON preferences string or, when that is empty, from the utePw and autoLogin
 * readers. It returns the last saved version and cookie for the caller. makeUserLoggedIn runs
 * after a successful login: it marks the user logged in, writes the JSON preferences file, deletes
 * the two text files and switches Translate to the language stored in lingua_su_AS400.
 */
package jalraTia;

import directa.common.io.FileManager;
import directa.common.io.SaveManager;
import directa.common.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class UserInfo {
	// dati utente
	
	protected String userTxt="";
	protected String passTxt="";
	
	protected String contatto = "";
	protected String conto = "";
	protected String password = "";
	protected String ute_traderlink = "";
	protected String psw_traderlink = "";
	protected boolean test = false;
	protected boolean testInterno = false;
	protected boolean demo = false;
	protected boolean demo_free = false;
	protected boolean demoInterno = false;
	protected String distro_su_AS400 = "";
	/**
	 * Passed to Translate.init on login: empty, "I" or "IT" gives Italian, any other value gives
	 * English.
	 */
	protected String lingua_su_AS400 = "";
	protected ArrayList<String> abilitazioni = new ArrayList<String>();
	protected ArrayList<String> devs = new ArrayList<String>(); 
	protected String nome = "";
	protected boolean  abilitatoAdvisor = false;
	protected boolean operatoreDefault = false;
	protected boolean isEDP = false;
	protected boolean isVT = false;
	/**
	 * Filled by readData from the previous session; neither is written back by savePrefs, which
	 * stores userTxt and password instead.
	 */
	protected String contoSaved = "";
	protected String passwordSaved = "";
	/**
	 * Set by readData only when credentials were also found; savePrefs writes the flag only while
	 * remember is true.
	 */
	protected boolean autologin = false;
	/**
	 * True when readData found saved credentials; savePrefs stores username and password only when
	 * it is set.
	 */
	protected boolean remember = false;
	
	/**
	 * Set only by makeUserLoggedIn.
	 */
	protected boolean logged = false;
	
	protected boolean sendLog = false;
	
	protected boolean enableJavaLog = false;
	
	protected String blockingMessage = null;
	protected String blockingLink = null;
	
	protected boolean blockedMachine = false;
	protected String blockedMachineMessage = null;
	
	protected boolean resetPrefs = false;
	
	protected boolean isOptionRuler = false;
	
	/**
	 * Stores the second pair of credentials that print includes in the log.
	 */
	public void imposta_ute_pw_traderlink (String ute, String pwd) {
		ute_traderlink=ute;
		psw_traderlink=pwd;
	}
	
			
	/**
	 * Both passwords are logged as hash codes, not as text; Objects.hashCode gives 0 for a null
	 * psw_traderlink.
	 */
	public void print() {
		Log.logmsg(0, "UTENTE - conto:"+conto+" - password:"+password.hashCode()+" - contattone:"+ contatto +" - usertraderlink:"+ute_traderlink+" - passtraderlink:"+Objects.hashCode(psw_traderlink)+" - abilitazioni:"+abilitazioni + " - distro:"+distro_su_AS400+" - lingua:"+lingua_su_AS400+" - devs:"+devs+" - userTxt:"+userTxt);
	}
		
	
	/**
	 * Fills the saved-credential fields from the stored preferences and returns the extra values
	 * found there. The map holds oldVersion and cookie only when the JSON branch finds them, and
	 * it stays empty in the text branch.
	 */
	public HashMap<String,String> readData (String launcherType) {
	
		HashMap<String,String> params = new HashMap<String,String> ();
		
		String stringPrefs = Utilities.readSavedPrefs(launcherType);
		
		String utentePassword = "";
		String autoLoginParam = "";
		
		// An empty preferences string selects the text readers; anything else is parsed as JSON.
		if (stringPrefs.equals("")) {
			
			utentePassword = Utilities.leggiUtePw(launcherType);
		
			//utentePassword = User;Password
			if (!utentePassword.equals("") && utentePassword.contains(";")) {
				// The value has the form user;password, e.g. "abc;xyz" gives contoSaved "abc" and
				// passwordSaved "xyz"; both parts are trimmed.
				String cmd[] = utentePassword.split("\\;");
				contoSaved=cmd[0].trim();
				passwordSaved=cmd[1].trim();
				
				Log.logmsg(0, "SAVED - recuperato utenza da sessione precedente ute: "+contoSaved+" pw: "+passwordSaved.hashCode());
				remember = true;
			}
			
			// The autologin reader is consulted only when both parts were found.
			if (!contoSaved.isEmpty() && !passwordSaved.isEmpty()){
				autoLoginParam = Utilities.leggiAutoLogin();
			}
			
			// autoLoginParam = OK;launcherType
			if (!autoLoginParam.isEmpty() && autoLoginParam.startsWith("OK;") && autoLoginParam.substring(3).equals(launcherType)){
				// Reached only when the value is "OK;" followed by exactly this launcherType, e.g.
				// "OK;X" for type X; a value saved for another launcher type leaves autologin
				// false.
				Log.logmsg(0, "SAVED - recuperato da sessione precedente autologin");
				autologin=true;
			}
			
			
		} else {
			
			// Credentials count only when both username and password keys exist; a missing
			// autologin key leaves the flag false.
			Map <String,Object> m = SaveManager.getMapFromJson(stringPrefs);
		
			if (m.containsKey("username") && m.containsKey("password")) {
				contoSaved = (String) m.get("username");
				passwordSaved = (String) m.get("password");
				Log.logmsg(0, "SAVED - recuperato utenza da sessione precedente ute: "+contoSaved+" pw: "+passwordSaved.hashCode());
				remember = true;
				
				if (m.containsKey("autologin")) {
					// The stored value must be a Boolean; savePrefs writes it as one.
					boolean settedAutologin = (Boolean) m.get("autologin");
					
					if (settedAutologin) {
						Log.logmsg(0, "SAVED - recuperato da sessione precedente autologin");
						autologin=true;
					} 
				}
			} 
			
			// Saved under "version" but returned as "oldVersion", so the caller can compare it
			// with the running version.
			if (m.containsKey("version")) {
				String oldVersion = (String) m.get("version");
				params.put("oldVersion", oldVersion);
				Log.logmsg(0, "SAVED - last version opened "+oldVersion);
			}
			
			if (m.containsKey("cookie")) {
				String cookie = (String) m.get("cookie");
				params.put("cookie", cookie);
				Log.logmsg(0, "SAVED - cookie di blocco salvato "+cookie);
			}
		} 
		
		return params;

	}

	
	/**
	 * Order matters: the preferences are written before the language switch, and Translate.init
	 * replaces every text that msg returns from then on.
	 */
	public void makeUserLoggedIn (String launcherType, HashMap<String,String> params) {
		
		logged=true;
		
		print();
				
		savePrefs (launcherType, params);
		
		Translate.init(this.lingua_su_AS400);

	}
	
	
	/**
	 * Writes folder_tmp/pref_launcher_<launcherType>.json, then deletes the two text files.
	 */
	private void savePrefs (String launcherType, HashMap<String,String> params) { 

		String fileName = LauncherAbstract.folder_tmp + "/" + "pref_launcher_" + launcherType + ".json";
		
		Map <String,Object> mappaPrefs = new HashMap<String,Object>();
		
		// The caller must pass the current version under "version"; readData returns it under
		// "oldVersion".
		if (params.containsKey("version")) {
			mappaPrefs.put("version", params.get("version"));
		}

		if (params.containsKey("cookie")) {
			mappaPrefs.put("cookie", params.get("cookie"));
		}
		
		
		if (remember) {
			mappaPrefs.put("username", userTxt);
			mappaPrefs.put("password", password);
					
			// Only true is written; because readData treats a missing key as false, the absence of
			// the key means no autologin.
			if (autologin) {
				mappaPrefs.put("autologin", autologin);
			}
		}
		
		// The map is turned into a JSON string, encoded with FileManager.encode and written over
		// any earlier file of the same name.
		String s = SaveManager.fromGson2String(mappaPrefs);
		String valore = FileManager.encode(s);
		FileManager.write2file(valore, fileName);
		
		
		// This file name has no launcher type, so saving for any launcher type deletes it.
		fileName = LauncherAbstract.folder_tmp + "/" + "autoLogin" + "_html.txt";
		if (FileManager.checkPath(fileName)) {
			FileManager.deleteFile(fileName);
		}
		
		fileName = LauncherAbstract.folder_tmp + "/" + "utePw" + "_html_"+launcherType + ".txt";
		if (FileManager.checkPath(fileName)) {
			FileManager.deleteFile(fileName);
		}
		
	}
	
	
}
