/*
 * Holds a client's code, name and mail, each starting as the empty string rather than null;
 * debugString joins all three into one labelled line.
 */
package jalraTia;

public class Cliente {

	private String codice = "";
	private String nome = "";
	private String mail = "";

	public String getCodice() {
		return codice;
	}

	public void setCodice(String codice) {
		this.codice = codice;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String debugString() {
		return "codice: " + codice + " nome: " + nome + " mail: " + mail;
	}
}
