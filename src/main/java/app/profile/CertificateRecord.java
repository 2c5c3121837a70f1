/*
 * Serializable holder for one earned certificate: id, title, instructor, earned date as text and
 * an expiry value, all filled through setters.
 */
package app.profile;

import java.io.Serializable;

public class CertificateRecord implements Serializable {
    private long id;
    private String title;
    private String instructor;
    private String dateEarned;
    /**
     * Only a setter exists for this field; a new record holds 0 until setExpiredAt is called.
     */
    private long expiredAt;

    public String getInstructor() {
        return instructor;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDateEarned() {
        return dateEarned;
    }

    public void setExpiredAt(long expiredAt) {
        this.expiredAt = expiredAt;
    }

    public void setInstructor(String instructor) {
        this.instructor = instructor;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDateEarned(String dateEarned) {
        this.dateEarned = dateEarned;
    }
}
