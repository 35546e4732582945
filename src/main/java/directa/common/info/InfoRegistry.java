package directa.common.info;

/**
 * Riferimento ad un valore del registro di Windows: chiave, nome del valore e tipo (es. REG_SZ).
 */
public class InfoRegistry {

	private final String chiave;
	private final String nome;
	private final String tipo;

	public InfoRegistry(String chiave, String nome, String tipo) {
		this.chiave = chiave;
		this.nome = nome;
		this.tipo = tipo;
	}

	public String getChiave() {
		return chiave;
	}

	public String getNome() {
		return nome;
	}

	public String getTipo() {
		return tipo;
	}
}
