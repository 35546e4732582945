/*
 * Plain holder for a table's code, name, description and link, with getters, setters and a
 * toString that prints all four fields.
 */
package directa.common.anagrafica;

public class Tabella_json {
	/**
	 * All four fields default to "" for the no-argument constructor; the four-argument constructor
	 * stores its arguments as given, null included.
	 */
	String tabCod = "";
	String tabNam = "";
	String descrizione = "";
	String link = "";

	public Tabella_json() {
		super();
	}

	public Tabella_json(String tabCod, String tabNam, String descrizione, String link) {
		super();
		this.tabCod = tabCod;
		this.tabNam = tabNam;
		this.descrizione = descrizione;
		this.link = link;
	}

	public String getTabCod() {
		return tabCod;
	}

	public void setTabCod(String tabCod) {
		this.tabCod = tabCod;
	}	
	public String getTabNam() {
		return tabNam;
	}

	public void setTabNam(String tabNam) {
		this.tabNam = tabNam;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	@Override
	public String toString() {
		return "Tabella_json [tabCod=" + tabCod + ", tabNam=" + tabNam + ", descrizione=" + descrizione + ", link=" + link + "]";
	}

}
