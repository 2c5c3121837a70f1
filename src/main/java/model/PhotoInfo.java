package model;

import java.io.Serializable;

/**
 * The profile photo as the profile header sends it: its address, empty when the user has none.
 */
public class PhotoInfo implements Serializable {
    private String url;

    public PhotoInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasUrl() {
        return url != null && !url.isEmpty();
    }
}
