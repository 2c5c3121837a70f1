/*
 * Holds one content-library category as a serializable bean, so a whole instance can be put into
 * an Android Bundle, as the share and category screens' extras here do. Fields are filled one by
 * one through setters and read back through getters, and toString joins the identifying fields
 * into one line of text.
 */
package app.catalog;

import java.io.Serializable;

public class Category implements Serializable{

	private int id;
	private String webId;
	private String name, description;
	private int parentId;
	private String parentName;
	private boolean shared;
	private boolean locked;
	private boolean selected;
	private int count;
	/**
	 * A fixed serial version means instances written into a Bundle are read back against this same
	 * class definition.
	 */
	private static final long serialVersionUID = 1L;


	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getParentId() {
		return parentId;
	}

	public String getWebId() {
		return webId;
	}	
	public boolean isSelected() {
		return selected;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public void setWebId(String webId) {
		this.webId = webId;
	}
	/**
	 * Prints the fields in a fixed order. For example, id 3, name "Docs" and nothing else set
	 * gives "id:3 name:Docs parentId:0 parentName:null isShared:false webId:null".
	 */
	@Override 	public String toString() {
		return "id:" + id + " name:" + name + " parentId:" + parentId
				+ " parentName:" + parentName + " isShared:" + shared
				+ " webId:" + webId;
	}

	/** How many items the category holds ("count"). */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
