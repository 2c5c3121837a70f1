/*
 * Serializable bean that holds one library file's title, description, url, thumbnail, file name,
 * flags, duration, position, note and attachment list. Its accessors read and write plain fields.
 * clone gives a copy that shares every field value except the attachment list, which it replaces
 * with a new list so that adding to one copy's list leaves the other unchanged.
 */
package app.catalog;

import java.io.Serializable;
import java.util.ArrayList;

public class LibraryFile implements Serializable,Cloneable{

	private String title;
	private String description;
	private String url;
	private String thumbnailUrl;
	private boolean downloadable;
	private String fileName;
	/**
	 * Raw list, created up front, but setAttachments can replace it with null, which is why
	 * addAttachment and clone both check for null.
	 */
	private ArrayList attachments=new ArrayList<>();
	private int position;
	private boolean completed;
	private int duration;
	/**
	 * Starts as an empty string rather than null, so getNote returns "" until setNote is called.
	 */
	private String note = "";
	private boolean locked;
	private boolean required;
	private boolean favorite;
	
	public void setRequired(boolean required) {
		this.required = required;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setDownloadable(boolean downloadable) {
		this.downloadable = downloadable;
	}
	/**
	 * Creates the list again if setAttachments left it null, then appends the given Category.
	 */
	public void addAttachment(Category category) {
		if(attachments==null){
			attachments = new ArrayList<>();
		}
		attachments.add(category);		
	}
	public boolean isCompleted() {
		return completed;
	}
	
	public int getDuration() {
		return duration;
	}
	
	@Override
	public Object clone(){
        try {
			// Object.clone copies each field as-is, so the copy starts out sharing the same
			// attachments list as this object.
			LibraryFile copy = (LibraryFile) super.clone();
			if(attachments!=null){
				// Only the list container is copied; both objects still point to the same Category
				// elements.
				copy.attachments = new ArrayList<>(attachments);
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
	public String getUrl() {
		return url;
	}
	
	
	/**
	 * Returns the live list, so changes made through it also change this object.
	 */
	public ArrayList getAttachments() {
		return attachments;
	}
	public int getPosition() {
		return position;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getNote() {
		return note;
	}
	public String getTitle() {
		return title;
	}
	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	public String getFileName() {
		return fileName;
	}
	public boolean isRequired() {
		return required;
	}
	public boolean isLocked() {
		return locked;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
	public void setAttachments(ArrayList attachments) {
		this.attachments = attachments;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	
	
}
