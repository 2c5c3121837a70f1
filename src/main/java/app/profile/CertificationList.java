package app.profile;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of certificates of one kind; paging says whether the server has more after it.
 */
public class CertificationList implements Serializable {
    private boolean paging;
    private ArrayList<Certification> certifications = new ArrayList<>();

    public ArrayList<Certification> getItems() {
        return certifications;
    }

    public boolean hasMore() {
        return paging;
    }

    public void setPaging(boolean paging) {
        this.paging = paging;
    }

    public void setCertifications(ArrayList<Certification> certifications) {
        this.certifications = certifications;
    }
}
