package jalraTia;

/**
 * Tessera della home di dGO: id, immagine e descrizione vanno alla pagina (Gson) con questi nomi.
 */
public class TileMetro {

	String id;
	String imgPath;
	String description;
	private transient String link;

	public TileMetro(String id, String imgPath, String description) {
		this.id = id;
		this.imgPath = imgPath;
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	// due tessere sono la stessa se hanno lo stesso id (ricerche nelle liste)
	@Override
	public boolean equals(Object o) {
		return o instanceof TileMetro && ((TileMetro) o).id != null && ((TileMetro) o).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
