/*
 * Builds a home-page block holding custom HTML from a JSON string, copying its identifiers, its
 * title and the htmlCode found under customSettings.
 */
package app.htmlblock;

import app.homepage.HomeBlock;

import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class HtmlBlock extends HomeBlock {

    private String id;
    private String title;
    private String blockId;
    private String academyId;
    private String groupId;
    private String htmlCode;

    /**
     * Returns null when the response is null or cannot be parsed, and also when customSettings is
     * missing, because getJSONObject throws there; any other absent field becomes an empty string.
     */
    public static HtmlBlock fromJson(String response) {
        if (response == null) return null;
        HtmlBlock block = new HtmlBlock();

        try {
            JSONObject json = new JSONObject(response);
            block.setId(json.optString("id", ""));
            block.setTitle(json.optString("title", ""));
            block.setBlockId(json.optString("blockId", ""));
            block.setAcademyId(json.optString("academyId", ""));
            block.setGroupId(json.optString("groupId", ""));
            block.setHtmlCode(json.getJSONObject("customSettings").optString("htmlCode", ""));

        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return block;
    }

    /**
     * Stores the title in this class's own field and does not call the HomeBlock setter.
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public String getHtmlCode() {
        return htmlCode;
    }

    public void setAcademyId(String academyId) {
        this.academyId = academyId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setHtmlCode(String htmlCode) {
        this.htmlCode = htmlCode;
    }

    public void setId(String id) {
        this.id = id;
    }


}
