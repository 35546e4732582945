/*
 * Holds a name and a mail, both set by the constructor and then only read.
 */
package jalraTia;

public class Operatore {

	private String name;
	private String mail;

	public Operatore(String name, String mail) {
		this.name = name;
		this.mail = mail;
	}

	public String getName() {
		return name;
	}

	public String getMail() {
		return mail;
	}
}
