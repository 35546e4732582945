package jalraTia;

import directa.common.log.Log;

import java.util.Hashtable;

/**
 * Prepara la richiesta di consiglio per Excel a 32 bit fuori dal thread della pagina.
 */
public class TaskAperturaExcel32 implements Runnable {

	private Hashtable<String, String> parametri;

	public TaskAperturaExcel32(Hashtable<String, String> parametri) {
		this.parametri = parametri;
	}

	@Override
	public void run() {
		Boolean esito = UtilitiesExcel.elaboraCliente32(parametri);
		Log.logmsg(0, "EXCEL - apertura consiglio 32 bit " + parametri.get("azione") + " esito: " + esito);
	}
}
