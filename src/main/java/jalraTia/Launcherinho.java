/*
 * A JavaFX launcher subclass that, after a login, loads an advisor's remote configuration,
 * operator list and column settings, then steps an operator through a series of HTML pages to pick
 * a client and start a spreadsheet task. initUrlMap ties each page file name to a Command that
 * fills that page (advisor logo, operator list or client list) when it loads. loginOK checks the
 * account and then runs caricaRisorseAdvisor on a background thread, which fills the static fields
 * (base URL, advisor_config, operatori, column lists) that later steps read. The DproBridge
 * methods are called from page scripts: they validate the operator, load mapClienti, run portfolio
 * checks and start the spreadsheet task threads. The client-level calls rely on mapClienti,
 * operatoreSelezionato and mailOperatore having been set by the earlier steps.
 */
package jalraTia;

import directa.common.ToolsDirecta;
import directa.common.io.FileManager;
import directa.common.io.WebManager;
import directa.common.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.WindowEvent;

/**
 *
 * Versione per i clienti DPRO - EXCEL
 */

public class Launcherinho extends LauncherAbstract {

    /**
     * Page resource paths. initUrlMap registers each one in urlMap under the text after its last
     * slash, e.g. "launcherpromo_p2.html", so a page's file name must match that key.
     */
    private final String pagina2 = "/resources/launcherpromo_p2.html";
    private final String pagina3 = "/resources/launcherpromo_p3.html";
    /**
     * Variant of page 3 that is chosen instead of pagina3 everywhere advisor_override is true.
     */
    private final String pagina3_ad = "/resources/launcherpromo_p3_ad.html";
    private final String pagina4 = "/resources/launcherpromo_p4.html";
    /**
     * Page shown by the plain and adequacy client flows when the selected client has no mail
     * address; the percentage flow uses pagina5_perc instead.
     */
    private final String pagina5 = "/resources/launcherpromo_p5.html";
    private final String pagina5_perc = "/resources/launcherpromo_p5_perc.html";
    private final String pagina6 = "/resources/launcherpromo_p6.html";
    private final String pagina6_perc = "/resources/launcherpromo_p6_perc.html";
    private final String pagina8 = "/resources/launcherpromo_p8.html";

    /**
     * Unlike the other pages, this one is registered in urlMap exactly as written, without
     * splitting on slashes, and its command does nothing.
     */
    private final String pagina7 = "index.xhtml";


    /**
     * Base of every advisor URL built below. It is static, and loginOK replaces it with an
     * alternate host for test and demo accounts, so the value lasts for the rest of the JVM run.
     */
    protected static String baseUrlPromotori = "https://dpro.trading-host.example/axl";
    protected static String advisorName = "";
    /**
     * caricaRisorseAdvisor rewrites this to "/resource/cfg/<advisor>/" before downloading any
     * file.
     */
    protected static String advisor_remote_root_path = "/resource/cfg/";
    /**
     * Folder under folder_home where downloaded config files are saved. caricaRisorseAdvisor sets
     * it and creates it.
     */
    protected static String advisor_local_folder = "";

    /**
     * Key/value pairs from the advisor config file, with keys lowercased. A successful read
     * replaces the whole table.
     */
    protected static Hashtable<String,String> advisor_config = new Hashtable();
    /**
     * Address passed to every Operatore built in caricaRisorseAdvisor. It comes from the config
     * key "mail_master", with a fixed fallback.
     */
    protected static String advisor_master_mail = "";
    protected static String advisor_server_dPro = "dpro.trading-host.example" ;
    /**
     * Operators keyed by name. Being a TreeMap, page 2 lists them in sorted order, and firstKey
     * gives the only entry when there is exactly one.
     */
    private static final TreeMap<String, Operatore> operatori = new TreeMap<> ();
    /**
     * Semicolon-separated column lists for the two output formats. An empty string means not
     * configured, which triggers the fallback file read in caricaRisorseAdvisor.
     */
    protected static String configCol_xls = "";
    protected static String configCol_csv = "";
    protected final static String file_excel = "consiglio";
    /**
     * Set automatically when the advisor has a single operator, or by loginOperatore. It is sent
     * as the "operatore" parameter of every spreadsheet task.
     */
    private static String operatoreSelezionato = "";
    private static String mailOperatore = "";
    /**
     * Keyed by client code and kept in insertion order, so pages 4, 6 and 8 list clients in the
     * order caricaListaClienti returned them. The consigliaCliente variants look up the code here.
     */
    protected static LinkedHashMap<String, Cliente> mapClienti = new LinkedHashMap<>();

    /**
     * Set in loginOK from Utilities.cerca_override. Every navigation to the menu page reads it to
     * pick pagina3_ad or pagina3.
     */
    public  static  boolean advisor_override = false ;

    /**
     * Result of the last PDF upload. apricaricamentoadeguatezza treats the literal "false" as a
     * failed upload.
     */
    public static String file_adeguatezza_response = "";

    /**
     * Installed on the stage only when a client task is started. From then on, closing the window
     * goes through confirmClose.
     */
    private EventHandler<WindowEvent> confirmCloseEventHandler = event -> confirmClose(event);

    

    /**
     * Started on its own thread in loginOK, so opening the external page does not hold up the
     * login handling.
     */
    private Runnable taskWebSite = () -> openWebpage();
    
    /**
     * Sets the bridge and the images, the texts and links of the info panel, and a close task that
     * deletes the spreadsheet file.
     */
    @Override
    void initialize() {

        bridge = new DproBridge();
        pathImg = "img/dpro.png";
        programIcon = "/resources/img/d_pro_icon.png";

        // alla chiusura cancella il file excel
        Runnable onCloseTaskExcel = () -> Utilities.removeExcelFile();
        // Stored under the key "dpro", so registering again with the same key replaces this task
        // instead of adding a second one.
        onCloseTasks.put("dpro",onCloseTaskExcel);

        textInfo1 = Translate.msg("maggioriinfo");
        textInfo2 = Translate.msg("contattaci");
        userPassw = Translate.msg("ute_passw");

        urlInfo1 = "http://www.broker-site.example/pub2/it/piat/dpro.html";
        urlInfo2 = "http://www.broker-site.example/pub2/it/pres/contatti/indice.html";

        hasInfoLoginPage = true;

    }

    /**
     * Identifies this launcher variant to the shared base class.
     */
    @Override
    void setType() { launcherType = "dPro"; }

    /**
     * Fills urlMap with one Command per page, each run when its page has loaded. Returns true once
     * every page is registered. If an exception is thrown partway, it is printed and false is
     * returned, with the earlier entries left in place.
     */
    @Override
    boolean initUrlMap() {

        try {

            // The key is the last path segment of loginUrlPage, the same way as for the pages
            // below.
            String[] tmp = loginUrlPage.split("/");
            urlMap.put(tmp[tmp.length-1], new Command() {
                @Override
                public void runCommand(String s) {

                    boolean b = true;
                    if (!b) {

                        if (utente.demo_free) {

                            Log.logmsg(0, "ERROR - Utenza Freeeeeee!");

                        } else {

                            Log.logmsg(0, "ERROR - Excel non installato!");

                            callJs("showError(\"Errore - Excel non installato!\");");
                            callJs("disableLogin();");
                        }
                    }

                        // Prefills the login form with the saved account and password when the
                        // autologin or remember flags are on.
                        if (utente.autologin) callJs("setAutologin(true," + js(utente.contoSaved) + "," + js(utente.passwordSaved) + " );");
                        if (utente.remember) callJs("setRemember(true," + js(utente.contoSaved) + "," + js(utente.passwordSaved) + " );");

                        // Replaces the placeholder text of the login field with a fixed label.
                        callJs("changeUserPlaceholder(\"Codice Numerico Fintrava\");");

                        setImage(pathImg);

                        callJs("createBottom();");

                        // The info panel is only created when createdOutside is set.
                        if (createdOutside) callJs("createInfo();");

                }
            });

            tmp = pagina2.split("/");
            urlMap.put(tmp[tmp.length-1], new Command() {
                @Override
                public void runCommand(String s) {

                    // Pushes each operator name, in sorted TreeMap order, into the page's
                    // selection list.
                    for (String e : operatori.keySet()) { callJs("applyItemList('" + e + "');"); }
                    // metodo per caricare imagine advisor
                    caricaImmagineAdvisor(advisorName);

                }
            });

			tmp = pagina3.split("/");
			urlMap.put(tmp[tmp.length-1], new Command() {
				@Override
				public void runCommand(String s) {

					// metodo per caricare imagine advisor
                    caricaImmagineAdvisor(advisorName);
			
				}
			});

            tmp = pagina3_ad.split("/");
			urlMap.put(tmp[tmp.length-1], new Command() {
				@Override
				public void runCommand(String s) {

					// metodo per caricare imagine advisor
					caricaImmagineAdvisor(advisorName);
			
				}
			});

            tmp = pagina4.split("/");
            urlMap.put(tmp[tmp.length-1], new Command() {
                @Override
                public void runCommand(String s) {
                    
                    // metodo per caricare imagine advisor
                    caricaImmagineAdvisor(advisorName);

                    // Each client appears as "code - name", e.g. "C01 - Alpha". The
                    // consigliaCliente variants split on " - " to get the code back, so this
                    // format must stay in step with them.
                    for (String key :mapClienti.keySet())
                    {
                        Cliente cc = mapClienti.get(key);
                        callJs("applyItemList(" + js(cc.getCodice() +" - "+cc.getNome()) + ");");
                    }
                }
            });

           

            // Same client list as page 4, used by the adequacy flow.
            tmp = pagina6.split("/");
            urlMap.put(tmp[tmp.length-1], new Command() {
                @Override
                public void runCommand(String s) {
                    
                    // metodo per caricare imagine advisor
                    caricaImmagineAdvisor(advisorName);

                    for (String key :mapClienti.keySet())
                    {
                        Cliente cc = mapClienti.get(key);
                        callJs("applyItemList(" + js(cc.getCodice() +" - "+cc.getNome()) + ");");
                    }
                }
            });

            // Same client list, for the percentage flow with adequacy check.
            tmp = pagina6_perc.split("/");
            urlMap.put(tmp[tmp.length-1], new Command() {
                @Override
                public void runCommand(String s) {

                    // metodo per caricare imagine advisor
                    caricaImmagineAdvisor(advisorName);

                    for (String key : mapClienti.keySet()) {
                        Cliente cc = mapClienti.get(key);
                        callJs("applyItemList(" + js(cc.getCodice() + " - " + cc.getNome()) + ");");
                    }
                }
            });

            // Same client list, for the plain percentage flow.
            tmp = pagina8.split("/");
            urlMap.put(tmp[tmp.length-1], new Command() {
                @Override
                public void runCommand(String s) {
                    
                    // metodo per caricare imagine advisor
                    caricaImmagineAdvisor(advisorName);

                    for (String key :mapClienti.keySet())
                    {
                        Cliente cc = mapClienti.get(key);
                        callJs("applyItemList(" + js(cc.getCodice() +" - "+cc.getNome()) + ");");
                    }
                }
            });

            // A no-op entry, so that loading this page still matches a key in urlMap.
            urlMap.put(pagina7, new Command() {
                @Override
                public void runCommand(String s) {
                }
            });

            return true;

        } catch (Exception e) {
            // On failure the stack trace is printed and false is returned below.
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Opens a fixed information page outside the launcher. It is called through taskWebSite on a
     * separate thread.
     */
    private void openWebpage() {

        openExternalPage("https://www.broker-site.example/pub2/it/piat/dpro.html");

    }

    /**
     * Branches on the account type. A free demo account either goes back through tornaSoloMega (if
     * the app is already logged in) or is refused and logged out. Any other account must have a
     * master name and an advisor link before the advisor resources are loaded.
     */
    @Override
    void loginOK() {

        Log.logmsg(0, "LOGIN - OK!");

        // In both free-demo branches the external page is opened. Only the branch for an app that
        // is not logged in clears the user and the demo account.
        if (utente.demo_free) {

            if (appLoggedIn) {

                // Task per aprire il sito web
                new Thread(taskWebSite).start();
                tornaSoloMega();

            } else {

                callJs("showError(\"DPro non compatibile con i conti Free.\");");
                new Thread(taskWebSite).start();
                setUserNotLoggedIn();
                cleanDemoAccount();

            }    

        } else {

            // Each refusal below sets utente.logged to false, so the session is not kept as logged
            // in.
            if (!Utilities.hasName()) {

                utente.logged = false;
                Log.logmsg(0, "ERROR - Il master non ha il nome!");
                callJs("showError(\"Errore - Nome master mancante - Contattare dpro@broker-site.example!\");");

            } else {

                if (!Utilities.isAdvisor()) {

                    utente.logged = false;
                    Log.logmsg(0, "ERROR - Non Consulente!");
                    callJs("showError(\"Errore - Conto non legato a nessun Consulente! \\nChiudere e riprovare.\");");

                } else {

                    // SCARICA I FILE DALLA DIRECTORY TEST:
                    if (utente.test || utente.testInterno) {
                    
                        // Test and demo accounts both switch to the alternate host. The remote
                        // root is reset here and then refined per advisor in caricaRisorseAdvisor.
                        baseUrlPromotori =  "https://tw2.trading-host.example/axl" ;
                        advisor_remote_root_path =  "/resource/cfg/";
        
                    } else if (utente.demo || utente.demoInterno) {
        
                            baseUrlPromotori =  "https://tw2.trading-host.example/axl" ;
                            advisor_remote_root_path =  "/resource/cfg/" ;
        
                    }    

                    // The lowercased name is used in every remote path, local folder and URL built
                    // afterwards.
                    advisorName = utente.nome.toLowerCase();
                    
                    // carica lista dei promotori per questo advisor
                    setWaitingPage("Caricamento risorse advisor...");

                    // Computed before the background thread starts, so the page choice made on
                    // that thread sees the value.
                    advisor_override = Utilities.cerca_override(advisorName) ;

                    // The downloads and HTTP calls run off the calling thread. The page changes
                    // are made from this thread through caricaUrl.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // A false result means an error was already shown, so no page is
                            // loaded.
                            if (caricaRisorseAdvisor(advisorName)) {

                                // Only null is treated as "no client linked". An empty list still
                                // continues to operator selection.
                                ArrayList<String> clientiAssociati = Utilities.cercaClienti();
                                                         
                                //nessun key associato al qualcuno -> Nessun Cliente associato a questo conto
                                if (clientiAssociati == null) {
                                    utente.logged = false;
                                    Log.logmsg(0, "ERROR - Nessun cliente associato!");
                                    callJs("showError(\"ERROR - Nessun cliente associato!\");");
                                } else {
                                    // controlla se è un solo operatore
                                    if (operatori.size() == 1) {
                                        
                                            // With exactly one operator, it is picked
                                            // automatically and page 2 (operator selection) is
                                            // skipped.
                                            operatoreSelezionato = operatori.firstKey();
                                            mailOperatore = operatori.get(operatoreSelezionato).getMail();

                                        // controlli l'advisor
                                       if (advisor_override) {
						                            caricaUrl(pagina3_ad);

					                    } else {
                                        
                                        caricaUrl(pagina3);
                                            
                                   		  } 
                                        
                                        // il master ha più operatori -> vada alla pagina 2 di selezione dell'operatore
                                    } else {
                                        // Reached with two or more operators, and also with none.
                                        // With zero operators, page 2 opens with an empty list.
                                        caricaUrl(pagina2);
                                    }
                                }
                            }
                        }
                    }).start();

                }

             }
        }

    }

    /**
     * Only logs the failure and shows a generic error on the page.
     */
    @Override
    void loginKO() {

        Log.logmsg(0, "ERROR - Login Error!");
        callJs("showError(\"Login Error!\");");

    }

    // carica il logo dell'advisor
    private void caricaImmagineAdvisor(String _advisor_name) {

        // For example, advisor "acme" gives baseUrlPromotori + "/resource/get/acme/logo.png". The
        // image follows whatever host baseUrlPromotori holds at that moment.
        String path_logo_advisor = baseUrlPromotori + "/resource/get/"+ _advisor_name +"/logo.png" ;

        if (utente.demo || utente.test) {

            path_logo_advisor = baseUrlPromotori + "/resource/get/"+ _advisor_name +"/logo.png" ;
			               
        }

        setImage(path_logo_advisor);

    }


    /**
     * Downloads config_<advisor>.txt. If it is found, the method reads mail and server settings,
     * fetches the operator list with the user's credentials, and downloads the column
     * configuration. If the config is missing, it logs and still returns true without touching
     * operatori, so loginOK continues with the operators already held (none on a first login). It
     * returns false only on bad credentials or a null response.
     */
    private boolean caricaRisorseAdvisor(String _advisor_name) {

        // parametri fissi del sistema
        String ute_def_trd = "<DEFAULT_USER>";
        String psw_def_trd = "<DEFAULT_PASSWORD>";

        // partiamo con utente e password gia settati, se non settati aggiunge utente e password generica
        if (utente.ute_traderlink.equals("") || utente.psw_traderlink.equals("")) {

            utente.ute_traderlink = ute_def_trd;
            utente.psw_traderlink = psw_def_trd;

            //assegnato operatoreDefault = true
            utente.operatoreDefault = true;

        }

		// For example, advisor "acme" gives remote path "/resource/cfg/acme/", file
		// "config_acme.txt" and local folder folder_home + "/acme/".
		advisor_remote_root_path = "/resource/cfg/"+_advisor_name+"/" ;
        advisor_local_folder = folder_home + "/"+_advisor_name+"/";

        // Creates any missing parent folders. The boolean result is not checked.
        new File(advisor_local_folder).mkdirs();

        String cfg_filename = "config_"+_advisor_name+".txt";

        // A result of -1 is the failure value tested below. Any other value counts as downloaded.
        long esito = WebManager.downloadJalraTia_redirect(baseUrlPromotori + advisor_remote_root_path + cfg_filename, advisor_local_folder + cfg_filename);

        if (esito != -1) {

            // Se trova il file di configurazione

            Properties appoggio = new Properties();

            // If reading fails, the stack trace is printed and appoggio stays empty, so the
            // getOrDefault fallbacks below apply.
            try (FileInputStream cfg = new FileInputStream(advisor_local_folder + cfg_filename)) { appoggio.load(cfg); }
            catch (Exception e) { e.printStackTrace(); }

            // Lowercasing the keys lets "MAIL_MASTER" and "mail_master" in the file both match the
            // lookups below. Two keys that differ only in case make Collectors.toMap throw
            // IllegalStateException.
            advisor_config = new Hashtable(appoggio.entrySet().stream().collect(Collectors.toMap(e -> e.getKey().toString().toLowerCase(),
                                                                                e -> e.getValue().toString())));

            advisor_master_mail = advisor_config.getOrDefault("mail_master", "gruppoclient@broker-site.example" );
            advisor_server_dPro = advisor_config.getOrDefault("server_dpro", "dpro.trading-host.example" ) ;
            
            // Operator list request for this advisor. Both credentials go through
            // ToolsDirecta.codifica before being placed in the query.
            String url_operatori = baseUrlPromotori +"/"+ _advisor_name.toLowerCase() + "/dashboard/api/dgo?user="+ToolsDirecta.codifica(utente.ute_traderlink)+"&pass="+ToolsDirecta.codifica(utente.psw_traderlink) ;

            // Prints the URL only up to "&pass=", followed by a masked marker, so the encoded
            // password is not shown.
            System.out.println("Mi diresti l'url per favore-> "+ url_operatori.substring(0, url_operatori.indexOf("&pass=")) + "&pass=***");
            
            // A null reader is treated as a timeout or failed call by the else branch below.
            BufferedReader  response = WebManager.getPageTimeout_redirect(url_operatori, 8080, 3, "iso-8859-1");
            
            if (response != null) {
                    
                // The parsed list also carries the server's error text, which is why it is
                // searched for "Invalid credentials" before being used as names.
                ArrayList<String> nomi_operatori = UtilitiesExcel.letturaJsonDettagliOperatore(response);

                if (nomi_operatori.contains("Invalid credentials")) { 

                    callJs("showError(\"ERRORE: Autenticazione fallita! Controllare utente login!\");");
                    Log.logmsg(0, "Autenticazione fallita!!!!!!!!!");

                    return false;                
                
                }

                // operatori di questo advisor, non quelli di un login precedente
                operatori.clear();
                // Each name becomes an Operatore with the master mail. Keys come from getName, so
                // two equal names leave only the last one.
                for (String s : nomi_operatori) { 
                    
                    Log.logmsg(0, "OPERATORE - "+s);

                    // Sapere il nome + la mail
                    Operatore o = new Operatore(s, advisor_master_mail);
                    operatori.put(o.getName(), o); 
               }

                // Reset before downloading, so columns from an earlier advisor never carry over
                // when this advisor's files are missing.
                configCol_xls = "";
                configCol_csv = "";
                String nomeFileConfigCampi = "campi_";

			    // For example, "campi_acme_xls.cfg". Only its first line is used, and an empty
			    // file leaves the list empty.
			    String nomeCampi_xls = nomeFileConfigCampi+_advisor_name+"_xls.cfg";

                esito = WebManager.downloadJalraTia_redirect(baseUrlPromotori + advisor_remote_root_path + nomeCampi_xls, advisor_local_folder + nomeCampi_xls);

                if (esito != -1) {

                    List<String> config_campi = FileManager.leggiFile(advisor_local_folder + nomeCampi_xls);

				if (config_campi.size() > 0) configCol_xls = config_campi.get(0);

                }

                // Same handling for the CSV list, from "campi_<advisor>_csv.cfg".
                String nomeCampi_csv = nomeFileConfigCampi+_advisor_name+"_csv.cfg";

                esito = WebManager.downloadJalraTia_redirect(baseUrlPromotori + advisor_remote_root_path + nomeCampi_csv, advisor_local_folder + nomeCampi_csv);

                if (esito != -1) {

                    List<String> config_campi = FileManager.leggiFile(advisor_local_folder + nomeCampi_csv);

                    if (config_campi.size() > 0) configCol_csv = config_campi.get(0);

                }

                // Se entrambi non siano stati riempiti con i rispettivi valori
                boolean noCol_xls = configCol_xls.equals("");
                // The fallback below fills only the list that is still empty, so a list that was
                // already set is not overwritten.
                boolean noCol_csv = configCol_csv.equals("");

                // estraggo colonne normali se per esempio xls è settato ma ncsv no.
                if (noCol_xls || noCol_csv) {

                    // Fallback file "campi_<advisor>.cfg", one "column;csvflag;xlsflag" line per
                    // column. For example, "PRICE;csv;xls" appends "PRICE;" to each empty list,
                    // while "NAME;csv;-" appends only to the CSV one. A line with fewer than three
                    // fields throws, and the catch below ends the loop with the lists partly
                    // filled.
                    String nomeCampiDefault = nomeFileConfigCampi+_advisor_name+".cfg";

                    esito = WebManager.downloadJalraTia_redirect(baseUrlPromotori + advisor_remote_root_path + nomeCampiDefault, advisor_local_folder + nomeCampiDefault);
                    if (esito != -1) {

                        try {

                            List<String> config_campi = FileManager.leggiFile(advisor_local_folder + nomeCampiDefault);

                            for (String campi : config_campi) {

                                Log.logmsg(0, "EXCEL - colonne default: "+campi);

                                // The first blank line ends the list, and any lines after it are
                                // ignored.
                                if (campi.trim().equals("")) break;

                                String[] campi_xls_csv = campi.split("\\;");

                                if (campi_xls_csv[1].equals("csv") && noCol_csv) configCol_csv += campi_xls_csv[0] + ";";
                                if (campi_xls_csv[2].equals("xls") && noCol_xls) configCol_xls += campi_xls_csv[0] + ";";

                            }
                
                        } catch (Exception e) {
                            
                            Log.logmsg(0, "ERRORE - nella lettura dei campi " + advisor_local_folder + nomeCampiDefault);
                            
                        }
                    }
                }

                Log.logmsg(0, "EXCEL - Colonne xls: " + configCol_xls);
                Log.logmsg(0, "EXCEL - Colonne csv: " + configCol_csv);


                // Success even when no column configuration was found at all; the lists may then
                // be empty.
                return true;

            } else {
            
                // Reached when the operator request returned no reader. The error is shown and no
                // operators are loaded.
                Log.logmsg(0, "ERRORE - la risposta alla chiamata Ã¨ nulla o va in timeout!");
                callJs("showError(\"ERROR - Server Timeout!\");");
            
                return false;
            }

        } else {

            // Missing config: logged with both remote and local paths, then treated as success, as
            // the overview of this method describes.
            Log.logmsg(0, "ERR - " + baseUrlPromotori + advisor_remote_root_path + cfg_filename + "  NOT FOUND!!"
                    + " Local folder: " + advisor_local_folder + cfg_filename);

            // File di configurazione non trovato
            
            return true;
        }

    }

    // Consiglio al promotore il CONSIGLIO
    private void consiglioPromotore() {

        // Loads the clients and opens page 4. A null map shows an error. An empty map does nothing
        // visible, since no page is loaded and no error is shown. Exceptions are only printed.
        try {

            // ottiene la lista dei clienti
            mapClienti = Utilities.caricaListaClienti();
            if (mapClienti == null) {

                Log.logmsg(0, "ERROR - Nessun cliente!");
                callJs("showError(\"Errore - Nessun Cliente!\");");

            } else {

                if (mapClienti.size() > 0) {

                    caricaUrl(pagina4);

                    toFront();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    // Consiglio al promotore il CONSIGLIO con controllo adeguatezza
    private void consiglioPromotore_con_adeguatezza() {

        // Same as consiglioPromotore, but opens page 6 for the adequacy flow.
        try {

            // ottiene la lista dei clienti
            mapClienti = Utilities.caricaListaClienti();
            if (mapClienti == null) {

            Log.logmsg(0, "ERROR - Nessun cliente!");
            callJs("showError(\"Errore - Nessun Cliente!\");");

            } else {

                if (mapClienti.size() > 0) {

                    caricaUrl(pagina6);

                    toFront();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    // Consiglio al promotore il CONSIGLIO consiglia_percentuale con controllo adeguatezza
    private void consigliaPromotore_percentuale_adeguatezza() {

        // Same as consiglioPromotore, but opens the percentage page with adequacy check.
        try {

            // ottiene la lista dei clienti
            mapClienti = Utilities.caricaListaClienti();
            if (mapClienti == null) {

                Log.logmsg(0, "ERROR - Nessun cliente!");
                callJs("showError(\"Errore - Nessun Cliente!\");");

            } else {

                if (mapClienti.size() > 0) {

                    caricaUrl(pagina6_perc);

                    toFront();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    // Consiglio al promotore il CONSIGLIO Percentuale
    private void consiglioPromotore_percentuale() {

        // Same as consiglioPromotore, but opens page 8 for the percentage flow.
        try {

            // ottiene la lista dei clienti
            mapClienti = Utilities.caricaListaClienti();
            if (mapClienti == null) {

                Log.logmsg(0, "ERROR - Nessun cliente!");
                callJs("showError(\"Errore - Nessun Cliente!\");");

            } else {

                if (mapClienti.size() > 0) {

                    caricaUrl(pagina8);

                    toFront();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Starts the JavaFX application through the inherited launch.
     */
    public static void main(String[] args) { launch(args); }


    // conferma chiusura
    private void confirmClose(WindowEvent event) {

    // controlla se il file excel è ancora aperto
    if (UtilitiesExcel.controllaExcelAperto()) {
        // The confirmation dialog appears only while the spreadsheet is still open. Otherwise the
        // close request goes through untouched.
        Alert closeConfirmation = new Alert(
            Alert.AlertType.CONFIRMATION,
            "Sei sicuro di voler chiudere l'applicazione prima di terminare il lavoro su Excel?\n\nSe chiudi, non avrai piÃ¹ accesso ai prezzi.\n\n"
        );
        // Relabels the OK button so that the confirming choice reads as closing.
        Button exitButton = (Button) closeConfirmation.getDialogPane().lookupButton(
            ButtonType.OK
        );
        exitButton.setText("Chiudi");
        closeConfirmation.setTitle("Chiusura Launcher");
        closeConfirmation.setHeaderText("Conferma Chiusura");
        // Application-modal and owned by the launcher stage, so the user must answer before using
        // any launcher window.
        closeConfirmation.initModality(Modality.APPLICATION_MODAL);
        closeConfirmation.initOwner(stage);
        Optional<ButtonType> closeResponse = closeConfirmation.showAndWait();
        // Any answer other than OK consumes the event, which cancels the window close.
        if (!ButtonType.OK.equals(closeResponse.get())) {
        event.consume();
        }
    }
    }

    /**
     * Methods called by the page scripts. They read and write the outer class's static state, so
     * the order of pages (operator, then client list, then client) is what sets the fields each
     * call needs.
     */
    public class DproBridge extends LauncherAbstract.JavaJsBridge {

        public DproBridge() { super(); }

        /**
         * Validates an operator. The first non-blank response line must start with "OK", in any
         * case. If that line also contains "modelli", in any case, the operator goes to the menu
         * page; otherwise consiglio opens the client list directly. For example, "OK modelli"
         * leads to pagina3 or pagina3_ad, and "OK" alone leads to page 4.
         */
        public void loginOperatore(String u, String p) {

            // Logs the password's hashCode, not its text.
            Log.logmsg(0, "OPERATORE - login operatore "+u+" pwd: "+p.hashCode());

            String url = baseUrlPromotori + "/" + advisorName.toLowerCase() + "/dashboard/users/all/validate_modello?user=" + ToolsDirecta.codifica(u) + "&pass=" + ToolsDirecta.codifica(p);

            if (utente.demo||utente.test)
            {
                url = baseUrlPromotori + "/" + advisorName.toLowerCase() + "/dashboard/users/all/validate_modello?user=" + ToolsDirecta.codifica(u) + "&pass=" + ToolsDirecta.codifica(p);

            }
            BufferedReader response = WebManager.getPageTimeout_redirect(url, 8080, 3, "iso-8859-1");

            if (response != null) {

                // Blank lines are dropped, so get(0) is the first line that has content.
                List<String> response_login = response.lines().filter(s -> !s.trim().isEmpty()).collect(Collectors.toList());

                Log.logmsg(0, "OPERATORE - Risposta richiesta DB operatori: "+response_login.get(0));

                if (response_login.get(0).toUpperCase().startsWith("OK")){

                    // u must be a key of operatori, filled by caricaRisorseAdvisor, for the mail
                    // lookup below to find an Operatore.
                    operatoreSelezionato = u;

                    // Estraggo mail del operatore
                    mailOperatore = operatori.get(operatoreSelezionato).getMail();
                    
                    boolean isOperatoreModelli = response_login.get(0).toLowerCase().indexOf("modelli") != -1;

                    Log.logmsg(0, "OPERATORE - Puo' gestire i modelli: "+isOperatoreModelli);

                    if(!isOperatoreModelli)
                        consiglio();
                   else if (advisor_override){
                        caricaUrl(pagina3_ad);
                   }else {
                                                
                    caricaUrl(pagina3); 

                   }

                } else {

                    Log.logmsg(0, "ERROR - Login Error!");
                    callJs("showError(\"Login Error!\");");

                }
            } else {
                // The logged URL is cut at "&pass=" and masked, as in caricaRisorseAdvisor.
                Log.logmsg(0, "ERROR - errore di timeout o caricamento url: "+url.substring(0, url.indexOf("&pass=")) + "&pass=***");
                callJs("showError(\"Server Timeout Error!\");");
            }

        }


        /**
         * Entry points from the pages. Each one logs and then delegates to the matching outer
         * method that loads clients and picks the page.
         */
        public void consiglio() {

            Log.logmsg(0, "PROMO - Richiesto CONSIGLIO");

            consiglioPromotore();

        }

         public void consiglio_percentuale() {

            Log.logmsg(0, "PROMO - Richiesto CONSIGLIO percentuale");

            consiglioPromotore_percentuale();

        }
        
        public void conisiglio_con_adeguatezza_percentuale() {
            
                Log.logmsg(0, "PROMO - Richiesto CONSIGLIO percentuale con adeguatezza");
    
                consigliaPromotore_percentuale_adeguatezza();
    
        }

        public void conisiglio_con_adeguatezza() {
            
            Log.logmsg(0, "PROMO - Richiesto CONSIGLIO con adeguatezza");

            consiglioPromotore_con_adeguatezza();

        }


        /**
         * Opens the advisor's dashboard login page outside the launcher, built from the current
         * base URL.
         */
        public void openDashboard(){
 
            Log.logmsg(0, "Promo - richiesta apertura Dashboard");

           Launcherinho.this.openExternalPage(baseUrlPromotori + "/" + advisorName.toLowerCase() + "/dashboard/login.xhtml");

   
        }

        /**
         * Lets the user pick a PDF and uploads it for the client. The client text "C01 - Alpha"
         * gives code "C01", taken from the split on "-" and trimmed. Cancelling the chooser skips
         * the upload and shows an error. A response of "false" shows an upload error, and any
         * other response enables the page button with the file name.
         */
        public void apricaricamentoadeguatezza(String cliente) {
    
                System.out.println("Gestione di questa cosaaaaa!" + cliente);
                file_adeguatezza_response="";
                FileChooser fileChooser = new FileChooser();
                //Set extension filter for PDF files
                FileChooser.ExtensionFilter extFilterPDF = new FileChooser.ExtensionFilter("PDF (*.PDF, *.pdf)", "*.pdf", "*.PDF");
                fileChooser.getExtensionFilters().add(extFilterPDF);
    
                //Show open file dialog
                fileChooser.setTitle("Open Resource File");
                // Blocks until the user chooses a file or cancels, and returns null on cancel.
                File file = fileChooser.showOpenDialog(stage);
                String fileAsString="";
                String fileName="";
                if(file!=null){
                    fileAsString = file.toString();
                    fileName=file.getName();
                    System.out.println("Chosen: "+fileAsString);
                }else {
                    System.out.println("no dai:(");
                }
                String codice_cliente = cliente.split("-")[0].trim();
                // The upload runs only when a file was chosen, and carries the advisor, the client
                // code and the selected operator.
                file_adeguatezza_response = fileAsString.equals("") ? "" : Utilities.sendFileAdeguatezza(fileAsString,advisorName,codice_cliente,operatoreSelezionato);
                if(fileAsString.equals(""))
                    callJs("showError(\"Nessun file caricato!\");");
                else if(file_adeguatezza_response.equals("false"))
                    callJs("showError(\"Errore nel caricamento del file - riprova\");");
                else{
                    callJs("attivaPulsanteExcel(\""+fileName+"\");");
                }
    
            }

       /**
        * Direct pass-throughs so the page can query the spreadsheet state.
        */
       public boolean controlloExcelAperto()  { return UtilitiesExcel.controllaExcelAperto();}

       public String getFileStatus()  { return UtilitiesExcel.getFileStatus();}

        /**
         * Asks the OS for its architecture through cmd.exe. Output containing "64" is taken as
         * 64-bit. Any other output calls active_prosegui32 so the page can offer the 32-bit path.
         * If the process cannot start, the exception is printed and no script is called.
         */
        public void selezionatocliente()
        {
            try {

                System.out.println("Abbiamo selzionato il cliente dimmi che arch sei - "+System.getProperty("os.arch")); 

                System.out.println("OS --> " + System.getProperty("os.name")); 
    
                System.out.println("JRE Architecture --> " + System.getProperty("sun.arch.data.model") + " bit."); 
    
                // legge l'architettura del sistema operativo
                ProcessBuilder builder = new ProcessBuilder("cmd.exe", "/c", "wmic OS get OSArchitecture");
    
                // Merging stderr into stdout lets one read drain the process output, and error
                // text can then also match "64".
                builder.redirectErrorStream(true);
    
                Process p = builder.start();
    
                String result = getStringFromInputStream( p.getInputStream());
               
    
                if (result.contains("64")) {
                    System.out.println("OS Architecture --> is 64 bit");    
                }
                else {
					System.out.println("OS Architecture --> is 32 bit");  

                callJs("active_prosegui32();");
					
                }
    
            } catch (Exception e) {
    
                e.printStackTrace();
    
            }

          

        }
    
        /**
         * Joins all lines with no separator between them, for example "OSArchitecture" then
         * "64-bit" gives "OSArchitecture64-bit". The reader is closed in finally even when reading
         * fails.
         */
        private String getStringFromInputStream( InputStream is) {

            BufferedReader br = null;

            StringBuilder sb = new StringBuilder();

            String line;

            try {

                br = new BufferedReader(new InputStreamReader(is));

                while ((line = br.readLine()) != null) {

                    sb.append(line);

                }

            } catch (IOException e) {

                e.printStackTrace();

            } finally {

                if (br != null) {

                    try {

                        br.close();

                    } catch (IOException e) {

                        e.printStackTrace();

                    }

                }

            }

            return sb.toString();

        }


        // Consigliare il cliente quindi aprire Excel
        public void consigliaCliente(String cod) {

            // Starts the spreadsheet task for one client. Clients without a mail address are sent
            // to page 5 first. A code that is missing from mapClienti still proceeds after a
            // message.
            Log.logmsg(0, "CONSIGLIO - Consiglio il cliente: " + cod);

            String nomeCliente = "";

            // "C01 - Alpha" gives code "C01" and name "Alpha". Without " - ", the whole text is
            // the code and the name stays empty.
            if (cod.contains(" - ")) {

               String[] tmp = cod.split(" - ");

               cod = tmp[0];
               nomeCliente = tmp[1];

            }

            // A blank code does nothing at all.
            if (!cod.trim().equals("")) {

                Log.logmsg(0, "CONSIGLIO - Elemento selezionato: "+cod+" contattone: "+utente.contatto);

                // Controlla se ha la mail del cliente
                if (mapClienti.containsKey(cod)) {

                    // Returns before setting the close handler or starting any thread, so no task
                    // runs until the mail is provided.
                    if (mapClienti.get(cod).getMail().equals("")) {

                        System.out.println("Non ho la mail per il cliente selezionato");
                        Launcherinho.this.caricaUrl(pagina5);
                        return;

                    }
                
                } else {

                    System.err.println("perche non ce? "+cod);
                }
                // "azione" tells the task which kind of run to do; "token" is the user's contact
                // value.
                Hashtable<String, String> parametri = new Hashtable();

                parametri.put("cliente", cod);
                parametri.put("token", utente.contatto);
                parametri.put("azione", "consiglio");
                parametri.put("nomecliente", nomeCliente);
                parametri.put("mailoperatore",mailOperatore);
                parametri.put("operatore",operatoreSelezionato);
                
                // imposta l'handler di conferma chiusura applicazione
                stage.setOnCloseRequest(confirmCloseEventHandler);

                
                
                // The info message is cleared by attesaExcel after ten seconds, whatever the task
                // does.
                callJs("showInfo(\"Attesa apertura Excel - " + nomeCliente+"\");");

                new Thread(new attesaExcel()).start();

                // The task and the timer run on separate threads, and this method returns at once.
                new Thread(new TaskAperturaExcel(parametri)).start();

            }

        }

         // Consigliare il cliente quindi aprire Excel
         public void consigliaCliente32(String cod) {
           
            // Same steps as consigliaCliente, but starts TaskAperturaExcel32, used when the page
            // chose the 32-bit path.
            Log.logmsg(0, "CONSIGLIO - Consiglio il cliente: " + cod);

            String nomeCliente = "";

            if (cod.contains(" - ")) {

               String[] tmp = cod.split(" - ");

               cod = tmp[0];
               nomeCliente = tmp[1];

            }

            if (!cod.trim().equals("")) {

                Log.logmsg(0, "CONSIGLIO - Elemento selezionato: "+cod+" contattone: "+utente.contatto);

                // Controlla se ha la mail del cliente
                if (mapClienti.containsKey(cod)) {

                    if (mapClienti.get(cod).getMail().equals("")) {

                        System.out.println("Non ho la mail per il cliente selezionato");
                        Launcherinho.this.caricaUrl(pagina5);
                        return;

                    }
                
                } else {

                    System.err.println("perche non ce? "+cod);
                }
                Hashtable<String, String> parametri = new Hashtable();

                parametri.put("cliente", cod);
                parametri.put("token", utente.contatto);
                parametri.put("azione", "consiglio");
                parametri.put("nomecliente", nomeCliente);
                parametri.put("mailoperatore",mailOperatore);
                parametri.put("operatore",operatoreSelezionato);
                
                // imposta l'handler di conferma chiusura applicazione
                stage.setOnCloseRequest(confirmCloseEventHandler);

                
                
                callJs("showInfo(\"Attesa apertura Excel - " + nomeCliente+"\");");

                new Thread(new attesaExcel()).start();

                new Thread(new TaskAperturaExcel32(parametri)).start();

            }

        }

        /**
         * Percentage variant. A missing mail leads to pagina5_perc. For test and demo accounts,
         * the disclaimer and the portfolio are checked before the task starts.
         */
        public void consigliaCliente_percentuale(String cod) {

            Log.logmsg(0, "CONSIGLIO Percentuale - Consiglio il cliente: " + cod);

            String nomeCliente = "";

            if (cod.contains(" - ")) {

               String[] tmp = cod.split(" - ");

               cod = tmp[0];
               nomeCliente = tmp[1];

            }

            if (!cod.trim().equals("")) {

                Log.logmsg(0, "CONSIGLIO - Elemento selezionato: "+cod+" contattone: "+utente.contatto);

                // Controlla se ha la mail del cliente
                if (mapClienti.containsKey(cod)) {

                    if (mapClienti.get(cod).getMail().equals("")) {

                        System.out.println("Non ho la mail per il cliente selezionato");
                        Launcherinho.this.caricaUrl(pagina5_perc);
                        return;

                    }
                
                } else {

                    System.err.println("perche non ce? "+cod);
                }
                Hashtable<String, String> parametri = new Hashtable();

                parametri.put("cliente", cod);
                parametri.put("token", utente.contatto);
                parametri.put("azione", "consiglio_percentuale");
                parametri.put("nomecliente", nomeCliente);
                parametri.put("mailoperatore",mailOperatore);
                parametri.put("operatore",operatoreSelezionato);
                
                // imposta l'handler di conferma chiusura applicazione
                stage.setOnCloseRequest(confirmCloseEventHandler);

                // For all other accounts, both checks are skipped and the task starts directly.
                if (utente.test || utente.demo) {

                     // controllo per fare una chiamata x codice portafoglio
                        String url_chkDisclaimer = "https://tw2.trading-host.example/axl/" + advisorName +"/dashboard/api/dgo/disclaimer";
                        BufferedReader response_disclaimer=  WebManager.getPageTimeout_redirect(url_chkDisclaimer, 8080, 3, "iso-8859-1");
                        // A false result shows the disclaimer error and returns, so no task or
                        // timer starts.
                        boolean check_disclaimer = UtilitiesExcel.checkDisclaimerDPRO(response_disclaimer);
                        System.out.println("situazione disclaimer " + check_disclaimer);

                        if(check_disclaimer){
                            // cod -> codice portafoglio
                            String url_checkpf="https://tw2.trading-host.example/axl/" + advisorName +"/dashboard/users/dgo/validatePf/" + cod;
    
                            BufferedReader response=  WebManager.getPageTimeout_redirect(url_checkpf, 8080, 3, "iso-8859-1");
                            String check_pf = UtilitiesExcel.risposta_check_portafoglio(response);
    
                            // Only the exact reply "ok" passes. Text containing "Ordini in corso"
                            // is shown as the cause, and any other text is shown as the list of
                            // disallowed securities.
                            if(!check_pf.equals("ok"))
                            {
                               
                                if(check_pf.contains("Ordini in corso"))
                                {
                                    callJs("showError(\"Errore - portafoglio utente "+cod+" non utilizzabile con consiglio percentuale - CAUSA - "+check_pf+"\");");
                                }
                               else
                               {
                                callJs("showError(\"Errore - portafoglio utente "+cod+" non utilizzabile con consiglio percentuale - titoli non consentiti: "+check_pf+"\");");
                               }
                                return ;
                            } else {
    
                               System.out.println("Portafoglio gestibile dinamiche %");
                            }
    
                        }
                        else
                        {
                            // ancora non abbiamo cliccato sul tasto di disclaimer
                            callJs("showError(\"Disclaimer non accettato - accettare dalla Dashboard\");");
                            return ;
                        }
                  
                }
                else
                {
                    System.out.println("Non possiamo fare il controllo per adesso!");
                }

                callJs("showInfo(\"Attesa apertura Excel - " + nomeCliente+"\");");

                new Thread(new attesaExcel()).start();

                new Thread(new TaskAperturaExcel(parametri)).start();
               
            }

        }

         /**
          * Same as consigliaCliente_percentuale, except that a missing mail leads to pagina5 and
          * every portfolio failure uses one message.
          */
         public void consigliaCliente_adeguatezza_percentuale(String cod) {

            Log.logmsg(0, "CONSIGLIO Percentuale con allegato - Consiglio il cliente: " + cod);

            String nomeCliente = "";

            if (cod.contains(" - ")) {

               String[] tmp = cod.split(" - ");

               cod = tmp[0];
               nomeCliente = tmp[1];

            }

            if (!cod.trim().equals("")) {

                Log.logmsg(0, "CONSIGLIO - Elemento selezionato: "+cod+" contattone: "+utente.contatto);

                // Controlla se ha la mail del cliente
                if (mapClienti.containsKey(cod)) {

                    if (mapClienti.get(cod).getMail().equals("")) {

                        System.out.println("Non ho la mail per il cliente selezionato");
                        Launcherinho.this.caricaUrl(pagina5);
                        return;

                    }
                
                } else {

                    System.err.println("perche non ce? "+cod);
                }
                Hashtable<String, String> parametri = new Hashtable();

                parametri.put("cliente", cod);
                parametri.put("token", utente.contatto);
                parametri.put("azione", "consiglio_percentuale");
                parametri.put("nomecliente", nomeCliente);
                parametri.put("mailoperatore",mailOperatore);
                parametri.put("operatore",operatoreSelezionato);
                
                // imposta l'handler di conferma chiusura applicazione
                stage.setOnCloseRequest(confirmCloseEventHandler);

                if (utente.test || utente.demo) {

                        String url_chkDisclaimer = "https://tw2.trading-host.example/axl/" + advisorName +"/dashboard/api/dgo/disclaimer";
                        BufferedReader response_disclaimer=  WebManager.getPageTimeout_redirect(url_chkDisclaimer, 8080, 3, "iso-8859-1");
                        boolean check_disclaimer = UtilitiesExcel.checkDisclaimerDPRO(response_disclaimer);
                        System.out.println("situazione disclaimer " + check_disclaimer);

                        if(check_disclaimer){
                            // cod -> codice portafoglio
                            String url_checkpf="https://tw2.trading-host.example/axl/" + advisorName +"/dashboard/users/dgo/validatePf/" + cod;

                            System.out.println("La check_url "+url_checkpf);

                            BufferedReader response=  WebManager.getPageTimeout_redirect(url_checkpf, 8080, 3, "iso-8859-1");
                            String check_pf = UtilitiesExcel.risposta_check_portafoglio(response);
    
                            if(!check_pf.equals("ok"))
                            {
                               
                               callJs("showError(\"Errore - portafoglio utente "+cod+" non utilizzabile con consiglio percentuale - titoli non consentiti: "+check_pf+"\");");
                               
                                return ;
                            } else {
    
                               System.out.println("Portafoglio gestibile dinamiche %");
                            }
    
                        }
                        else
                        {
                            // ancora non abbiamo cliccato sul tasto di disclaimer
                            callJs("showError(\"Disclaimer non accettato - accettare dalla Dashboard\");");
                            return ;
                        }
                  
                }
                else
                {
                    System.out.println("Non possiamo fare il controllo per adesso!");
                }

                callJs("showInfo(\"Attesa apertura Excel - " + nomeCliente+"\");");

                new Thread(new attesaExcel()).start();

                new Thread(new TaskAperturaExcel(parametri)).start();
               
            }

        }

        /**
         * Adequacy variant with action "consiglio". Unlike the others, it starts the task before
         * showing the wait message and the timer.
         */
        public void consigliaCliente_adeguatezza(String cod) {

            Log.logmsg(0, "CONSIGLIO - Consiglio il cliente: " + cod);

   

            String nomeCliente = "";

            if (cod.contains(" - ")) {

               String[] tmp = cod.split(" - ");

               cod = tmp[0];
               nomeCliente = tmp[1];

            }

            if (!cod.trim().equals("")) {

                Log.logmsg(0, "CONSIGLIO - Elemento selezionato: "+cod+" contattone: "+utente.contatto);

                // Controlla se ha la mail del cliente
                if (mapClienti.containsKey(cod)) {

                    if (mapClienti.get(cod).getMail().equals("")) {

                        System.out.println("Non ho la mail per il cliente selezionato");
                        Launcherinho.this.caricaUrl(pagina5);
                        return;

                    }
                
                } else {

                    System.err.println("perchÃ¨ non c'Ã¨? "+cod);
                }

                
                Hashtable<String, String> parametri = new Hashtable();

                parametri.put("cliente", cod);
                parametri.put("token", utente.contatto);
                parametri.put("azione", "consiglio");
                parametri.put("nomecliente", nomeCliente);
                parametri.put("mailoperatore",mailOperatore);
                parametri.put("operatore",operatoreSelezionato);
                
                // imposta l'handler di conferma chiusura applicazione
                stage.setOnCloseRequest(confirmCloseEventHandler);
                


                new Thread(new TaskAperturaExcel(parametri)).start();
               

                callJs("showInfo(\"Attesa apertura Excel - " + nomeCliente+"\");");

  
                new Thread(new attesaExcel()).start();
    
            }

        }



        /**
         * Clears the page's info message ten seconds after it starts.
         */
        public class attesaExcel implements Runnable {

            public attesaExcel() {

            }

            @Override
            public void run() {

                long t= System.currentTimeMillis();
                // For example, starting at t ms gives end = t + 10000.
                long end = t+10000;
                // The empty loop keeps reading the clock until end, so the thread stays busy for
                // the whole wait.
                while(System.currentTimeMillis() < end) {

                  }

                callJs("showInfo(\"\");");

            }
        }


       
        // scegli modello
        public void modello() {

            // Logs the account and contact, then goes to newModel.
            Log.logmsg(0, "PROMO - Scelto MODELLO "+utente.conto+" contattone: "+utente.contatto);

            newModel();

        }

        // Segue dopo aver aperto il pacchetto scegli modello
        public void newModel() {

            // On a new thread, shows the menu page, then starts a "modello" task for the user's
            // own account with a placeholder portfolio name "-".
            Log.logmsg(0, "MODEL - Richiesto NUOVO MODELLO da "+utente.conto);

            new Thread() {
                

                @Override
                public void run() {

                    if (advisor_override) {

					caricaUrl(pagina3_ad);

				} else {
                    
                    caricaUrl(pagina3);
                          
				}
                  
                    
                    toFront();
                    
                    Hashtable<String, String> parametri = new Hashtable();
                    parametri.put("cliente", utente.conto);
                    parametri.put("token", utente.contatto);
                    parametri.put("azione", "modello");
                    parametri.put("nomePortafoglioModello", "-");
                    parametri.put("mailoperatore",mailOperatore);

                    parametri.put("operatore",operatoreSelezionato);
                                      
                    System.out.println("Qua dobbiamo inserire un controllo per l'architettura macchina "+System.getProperty("os.arch"));
                    
                    // Only an os.arch of exactly "x86" uses the 32-bit task. Any other value, such
                    // as "amd64", uses the standard one.
                    if(System.getProperty("os.arch").equals("x86"))
                    {
                        System.out.println("Un bel sistemino a 32 bit");
                        new Thread(new TaskAperturaExcel32(parametri)).start();
                    } else
                    {
                        new Thread(new TaskAperturaExcel(parametri)).start();
                    }

                  
                    

                }
            }.start();

        }

        /**
         * Return paths to the client lists of the plain and percentage flows.
         */
        public void tornaSelezioneCliente() { caricaUrl(pagina4); }
        public void tornaSelezioneCliente_perc() { caricaUrl(pagina8); }
      

        /**
         * Goes back to the menu page, with the same override choice as the other menu loads.
         */
        public void tornaMenu() {

   
           if (advisor_override) {

					caricaUrl(pagina3_ad);

				} else {
                    
                    caricaUrl(pagina3);
                          
				}
        }

    }
}
