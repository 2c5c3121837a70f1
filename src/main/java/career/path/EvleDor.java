/*
 * Holds preview data loaded by EvleDorLoader: a rank from the nested academy object, a list of
 * Store entries, target and yourSkill numbers, and follow and preview links from the url object.
 * fromJson is the only method that fills these, and any parse failure makes it return null rather
 * than a partial object.
 */
package career.path;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EvleDor implements Serializable {

    private int target;
    private int yourSkill;
    private String previewUrl;
    private String followUrl;
    private List stores = new ArrayList<>();
    private String rank;

    public static EvleDor fromJson(String json) {
        if (json == null) {
            return null;
        }

        EvleDor res = new EvleDor();
        try {
            JSONObject o = new JSONObject(json);

            // If academy or url exists but is not an object, optJSONObject gives null and the next
            // call throws, so the method returns null.
            if (o.has("academy")) {
                JSONObject academy = o.optJSONObject("academy");
                res.setRank(academy.optString("rank", ""));
            }
            // getJSONArray throws when stores is not an array, failing the whole parse; otherwise
            // the array is turned back into text and handed to Store.parseStores.
            if (o.has("stores")) {
                res.setStores(Store.parseStores(o.getJSONArray("stores").toString()));
            }
            // Both fall back to 0 when missing.
            res.setTarget(o.optInt("target"));
            res.setYourSkill(o.optInt("yourSkill"));
            if (o.has("url")) {
                JSONObject urls = o.optJSONObject("url");
                res.setFollowUrl(urls.optString("follow", ""));
                res.setPreviewUrl(urls.optString("preview", ""));
            }
            return res;
        } catch (Exception e) {
            return null;
        }
    }

    public String getRank() {
        return rank;
    }

    public List getStores() {
        return stores;
    }

    public int getYourSkill() {
        return yourSkill;
    }

    public void setFollowUrl(String followUrl) {
        this.followUrl = followUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setStores(List stores) {
        this.stores = stores;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setYourSkill(int yourSkill) {
        this.yourSkill = yourSkill;
    }
}
