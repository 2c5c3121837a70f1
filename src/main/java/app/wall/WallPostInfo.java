/*
 * Serializable post summary with string id, name, author, photo, added-date text, message, link
 * and a raw mentions list; unlike WallItemBase subclasses, its id is a String.
 */
package app.wall;

import java.io.Serializable;
import java.util.ArrayList;

public class WallPostInfo implements Serializable {
    private String link;


    private String name;
    private String author;
    private String id;
    private String photo;
    private String dateAdd;
    private String message;
    /**
     * setMentions keeps the caller's list object and getMentions returns it, so both share one
     * list; its elements must be Serializable for the post to serialize.
     */
    private ArrayList mentions;

    public String getMessage() {
        return message;
    }

    public String getPhoto() {
        return photo;
    }

    public ArrayList getMentions() {
        return mentions;
    }

    public String getName() {
        return name;
    }

    public String getDateAdd() {
        return dateAdd;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setMentions(ArrayList mentions) {
        this.mentions = mentions;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDateAdd(String dateAdd) {
        this.dateAdd = dateAdd;
    }



    public void setLink(String link) {
        this.link = link;
    }
}
