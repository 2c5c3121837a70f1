/*
 * Holds one home block of certifications parsed from JSON: an optional show-more link with its
 * title and URL, and the certification list. parse fills it from a "showMore" object and a "data"
 * array, and the getters feed CertificationsFragment.
 */
package certifications;

import app.homepage.HomeBlock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CertificationsPage extends HomeBlock {

    private String showMoreTitle;
    private String url;
    private boolean showMore;
    /**
     * Starts empty so a response without "data" still gives a usable list instead of null.
     */
    private List certifications = new ArrayList();


    /**
     * Null input or invalid JSON gives null. {"data":[]} gives showMore false and an empty list; a
     * "showMore" object without "title" gives an empty title via optString.
     */
    public static CertificationsPage parse(String res) {
        if (res == null) {
            return null;
        }
        CertificationsPage certificationsPage = new CertificationsPage();
        try {
            JSONObject jsonObject = new JSONObject(res);
            if (jsonObject.optJSONObject("showMore") != null) {
                certificationsPage.setShowMore(true);
                certificationsPage.setShowMoreTitle(jsonObject.optJSONObject("showMore").optString("title"));
                certificationsPage.setUrl(jsonObject.optJSONObject("showMore").optString("url"));
                certificationsPage.setShowMore(true);
            }
            if (jsonObject.optJSONArray("data") != null) {
                certificationsPage.setCertifications(Certification.parseList(jsonObject.optJSONArray("data").toString()));
            }
        } catch (Exception e) {
            return null;
        }
        return certificationsPage;
    }

    public List getCertifications() {
        return certifications;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setCertifications(List certifications) {
        this.certifications = certifications;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }


}
