/*
 * Serializable holder pairing an integer id with a display name, read and written through plain
 * accessors.
 */
package training;

import java.io.Serializable;

public class NamedOption implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	
	
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
