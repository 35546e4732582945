package directa.common;

/**
 * Posizione su un titolo letta dal JSON di Gain_ext.calcolo_Json.
 * I valori iniziali valgono per i campi non presenti nel JSON.
 */
public class Titolo {

	public String titolo = "";
	public long prezzo_target = 0L;
	public long prezzo_medio = 0L;
	public int qtaPort = 0;
	public float moltiplicatore = 1.0f;
	public int tipo_cambio = 0;
	public long commissione_teorica = 0L;
	public String Tfase = "";
	public float margine_fisso = -1.0f; // -1 = non impostato
	public float margine_perc_derivati = -1.0f; // -1 = non impostato
	public boolean isOpzioni = false;
}
