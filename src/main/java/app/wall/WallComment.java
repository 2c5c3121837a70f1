/*
 * Serializable value object for one comment: id, author name and photo, added-date text, body,
 * like count, like header text and a liked flag, all filled through setters. toString prints every
 * field under an SComment label.
 */
package app.wall;

import java.io.Serializable;

public class WallComment implements Serializable {

	/**
	 * A fixed serialVersionUID keeps saved instances readable as long as field changes stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public boolean isLiked() {
		return liked;
	}

	public int getId() {
		return id;
	}

	public String getPhoto() {
		return photo;
	}

	public String getName() {
		return name;
	}

	public String getDateAdd() {
		return dateAdd;
	}

	public String getCommentText() {
		return commentText;
	}

	public int getLikes() {
		return likes;
	}

	public String getLikesHeader() {
		return likesHeader;
	}

	private int id;
	private String photo;
	private String name;
	private String dateAdd;
	private String commentText;
	private int likes;
	private String likesHeader;
	/**
	 * liked and likes are set independently, so changing one never updates the other; callers keep
	 * them consistent themselves.
	 */
	private boolean liked;

	public void setId(int id) {
		this.id = id;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDateAdd(String dateAdd) {
		this.dateAdd = dateAdd;
	}

	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public void setLikesHeader(String likesHeader) {
		this.likesHeader = likesHeader;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	@Override
	public String toString() {
		return "SComment [id=" + id + ", photo=" + photo + ", name=" + name + ", dateAdd=" + dateAdd + ", commentText=" + commentText + ", likes="
				+ likes + ", likesHeader=" + likesHeader + ", liked=" + liked + "]";
	}

}
