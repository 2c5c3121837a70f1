/*
 * Serializable base for curriculum entries, holding name, id, type, status, score, position and
 * the section an entry sits in. Several accessors are aliases over one field: title and name share
 * name, the string description lands in subtitle, and both setId overloads store a String.
 */
package app.courses;

import java.io.Serializable;

public abstract class CurriculumItem implements Serializable {
    private String name;
    /**
     * The numeric description, written only by setDescription(long).
     */
    private long description;
    private String subtitle;
    /**
     * The single id field that both setId overloads write.
     */
    private String id;
    private int position;
    private String type;
    private String status;
    private double score;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDescription() {
        return description;
    }

    public void setDescription(long description) {
        this.description = description;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    // Title, text, image and the section a curriculum step sits in, as the step parsers fill them.
    private String image;
    private int sectionId;
    private String sectionName;
    private double sectionProgress;

    /**
     * Converts with String.valueOf, so 42 is stored as "42" and getId returns that string.
     */
    public void setId(long id) {
        this.id = String.valueOf(id);
    }

    /**
     * Reads name, so setName and setTitle overwrite each other and getName returns the same value.
     */
    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    /** The text description; getDescription keeps its numeric one. */
    public void setDescription(String description) {
        // Stored in subtitle, so this and setSubtitle overwrite each other.
        this.subtitle = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    /**
     * Returns the value set through setSectionName, the only writer of sectionName.
     */
    public String getSectionTitle() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public double getSectionProgress() {
        return sectionProgress;
    }

    public void setSectionProgress(double sectionProgress) {
        this.sectionProgress = sectionProgress;
    }
}
