/*
 * Extends WallComment with an active flag, a type, name2 and a category, each of which can only be
 * set, since no getters are declared here.
 */
package app.catalog;

import app.wall.WallComment;

public class FileMeta extends WallComment {

	private static final long serialVersionUID = 1L;
	private boolean active;
	private String type;
	private String name2;
	private String category;

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
