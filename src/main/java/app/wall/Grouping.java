/*
 * Serializable holder of a name and an academy photo string, set through setters; toString prints
 * both under an SGrouping label.
 */
package app.wall;

import java.io.Serializable;

public class Grouping implements Serializable{

	private static final long serialVersionUID = 1L;

	public String getName() {
		return name;
	}

	public String getAcademyPhoto() {
		return academyPhoto;
	}

	private String name;
	private String academyPhoto;
	
	public void setName(String name) {
		this.name = name;
	}

	public void setAcademyPhoto(String academyPhoto) {
		this.academyPhoto = academyPhoto;
	}

	@Override
	public String toString() {
		return "SGrouping [name=" + name + ", academyPhoto=" + academyPhoto + "]";
	}	

	
}
