/*
 * Serializable holder for five string properties, each with a plain getter and setter and no
 * checks; unset properties stay null. ContentItem.setSubtitles takes a list of these.
 */
package app.discussion2;

import java.io.Serializable;

/**
 * All five fields are Strings, which are themselves serializable, so an instance serializes
 * without extra code.
 */
public class CourseInfo2 implements Serializable {

    private String name;
    private String type;
    private String code;
    private String url;
    private String status;

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
