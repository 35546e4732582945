package jalraTia;

import directa.common.log.Log;

import java.util.Hashtable;

/**
 * Prepara la richiesta di consiglio per Excel (64 bit) fuori dal thread della pagina.
 */
public class TaskAperturaExcel implements Runnable {

	private Hashtable<String, String> parametri;

	public TaskAperturaExcel(Hashtable<String, String> parametri) {
		this.parametri = parametri;
	}

	@Override
	public void run() {
		Boolean esito = UtilitiesExcel.elaboraCliente(parametri);
		Log.logmsg(0, "EXCEL - apertura consiglio " + parametri.get("azione") + " esito: " + esito);
	}
}
