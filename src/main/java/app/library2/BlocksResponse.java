/*
 * Turns the server's block listing JSON into a BlocksResponse holding a status, a message and a
 * BlocksData with the parsed sections and an optional access restriction. fromJson attaches an
 * empty BlocksData before reading anything, so the data is never null. Sections and the
 * restriction are filled only when the "data" object is present. A missing status defaults to 0
 * and a missing message to a generic text.
 */
package app.library2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlocksResponse {

    private int status;
    private String message;
    private BlocksData data;

    public static BlocksResponse fromJson(JSONObject json) {
        BlocksResponse blocksResponse = new BlocksResponse();

        blocksResponse.setStatus(json.optInt("status", 0));
        blocksResponse.setMessage(json.optString("message", "Something unexpected happened"));

        JSONObject data = json.optJSONObject("data");
        BlocksData blocksData = new BlocksData();
        blocksResponse.setData(blocksData);

        if (data != null) {
            // "sections" may be absent even when "data" is present; optJSONArray then returns
            // null and no sections are added.
            JSONArray sectionsArray = data.optJSONArray("sections");
            for (int i = 0; sectionsArray != null && i < sectionsArray.length(); i++) {
                // Elements are parsed by Section.fromJson in array order, so the sections keep the
                // server's order.
                Section newSection = Section.fromJson(sectionsArray.optJSONObject(i));
                blocksData.getSections().add(newSection);
            }

            JSONObject restriction = data.optJSONObject("restrict");

            if (restriction != null) {
                Restriction blockRestriction = new Restriction();
                // optString without a fallback gives an empty string for a missing key, and
                // optBoolean gives false, so a "restrict" object lacking the flag yields an
                // unrestricted Restriction.
                blockRestriction.setMessage(restriction.optString("message"));
                blockRestriction.setLink(restriction.optString("link"));
                blockRestriction.setRestricted(restriction.optBoolean("restrict"));
                // Only a present "restrict" object sets a restriction; otherwise getRestriction
                // stays null, which BlocksViewModel uses to tell an empty listing from a
                // restricted one.
                blocksResponse.getData().setRestriction(blockRestriction);
            }
        }

        return blocksResponse;
    }

    public BlocksData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void setData(BlocksData data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class BlocksData {
        private Restriction restriction;
        /**
         * Raw list that fromJson fills with Section objects; it is created empty in the
         * constructor so callers can add without a null check.
         */
        private List sections;

        public BlocksData() {
            sections = new ArrayList<Section>();
        }

        public Restriction getRestriction() {
            return restriction;
        }

        public List getSections() {
            return sections;
        }

        public void setRestriction(Restriction restriction) {
            this.restriction = restriction;
        }
    }

    /**
     * Access restriction attached to a listing: a message, a link and whether access is
     * restricted.
     */
    public static class Restriction {
        private String message;
        private String link;
        private boolean restricted;

        public String getLink() {
            return link;
        }

        public String getMessage() {
            return message;
        }

        public boolean isRestricted() {
            return restricted;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setRestricted(boolean restricted) {
            this.restricted = restricted;
        }
    }
}
