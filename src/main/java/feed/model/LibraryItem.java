/*
 * Turns a JSON array of library entries into LibraryItem objects through parseList, which passes
 * each element to the private fromJson. fromJson copies scalar fields with opt* defaults and
 * treats the text "null" as absent for the download and save URLs. It builds nested ItemType and
 * UserInfo objects from the type and user sub-objects. An element that fails to parse is left out,
 * and text that is not a JSON array yields an empty list.
 */
package feed.model;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryItem implements Serializable {
    private int          id;
    private String         title;
    private String         image;
    private String         url;
    private String         save;
    private boolean        canFavorite;
    private String         viewClass;
    private int            viewCount;
    private String         downloadUrl;
    private String         saveUrl;
    private boolean        favorite;
    private boolean        shareAdvanced;
    private String         shareUrl;
    private String         permaLink;
    private String         fileExtension;
    private boolean        viewsCountHidden;
    private boolean        playable;
    private String         provider;
    private String         viewTarget;
    private String         providerName;
    private boolean        canShare;
    private boolean        showPrivateShare;
    private String         fileSize;
    private int            fileHeight;
    /**
     * The user and type objects come from their own fromJson methods. An entry whose JSON lacks
     * either sub-object does not parse at all.
     */
    private UserInfo       user;
    private ItemType       type;

    /**
     * Reached only through parseList. Returns null for null input or when any step below throws.
     */
    private static LibraryItem fromJson(String json) {
        if (json == null) {
            return null;
        }
        LibraryItem libraryItem = new LibraryItem();
        try {
            JSONObject jSon = new JSONObject(json);
            // optInt and optBoolean fall back to 0 and false when a key is missing or holds an
            // unconvertible value.
            libraryItem.setId(jSon.optInt("id"));
            libraryItem.setTitle(jSon.optString("title"));
            libraryItem.setImage(jSon.optString("image"));
            libraryItem.setUrl(jSon.optString("url"));
            libraryItem.setSave(jSon.optString("save"));
            libraryItem.setShareUrl(jSon.optString("share_url"));
            libraryItem.setCanFavorite(jSon.optBoolean("can_favorite"));
            libraryItem.setViewCount(jSon.optInt("view_count"));
            // A value that reads as the text "null", as a JSON null does through optString, leaves
            // downloadUrl unset, so it stays null.
            if (jSon.has("download_url")) {
                if (!jSon.optString("download_url").equals("null")) {
                    libraryItem.setDownloadUrl(jSon.optString("download_url"));
                }
            }
            // Both a missing key and a "null" value give an explicit null saveUrl. Any other value
            // is stored as read.
            if (jSon.has("save_url") && !jSon.optString("save_url").equals("null")) {
                libraryItem.setSaveUrl(jSon.optString("save_url", null));
            } else {
                libraryItem.setSaveUrl(null);
            }
            libraryItem.setShareAdvanced(jSon.optBoolean("share_advanced"));
            libraryItem.setPermaLink(jSon.optString("perma_link"));
            libraryItem.setFileExtension(jSon.optString("file_extension"));
            libraryItem.setViewsCountHidden(jSon.optBoolean("views_count_hidden"));
            libraryItem.setPlayable(jSon.optBoolean("playable"));
            libraryItem.setFavorite(jSon.optBoolean("isFavorite"));
            libraryItem.setFileSize(jSon.optString("file_size"));
            libraryItem.setFileHeight(jSon.optInt("file_height"));
            // optJSONObject returns null when "type" is missing or is not an object. The toString
            // call then throws, and the catch turns that into a null item, which parseList drops.
            // The same holds for "user" on the next line.
            libraryItem.setType(ItemType.fromJson(jSon.optJSONObject("type").toString()));
            libraryItem.setUser(UserInfo.fromJson(jSon.optJSONObject("user").toString()));
            // These three string fields default to an empty string, not null, when their keys are
            // absent.
            libraryItem.setViewClass(jSon.optString("view_class", ""));
            libraryItem.setViewTarget(jSon.optString("view_target", ""));
            libraryItem.setProvider(jSon.optString("provider", ""));
            // provider may be an object instead of a string. optString above then stores the
            // object's JSON text, and providerName comes from its name field.
            // {"provider":{"name":"X"}} gives providerName "X".
            if (jSon.has("provider") && jSon.optJSONObject("provider") != null) {
                libraryItem.setProviderName(jSon.optJSONObject("provider").optString("name"));
            }
            libraryItem.setCanShare(jSon.optBoolean("can_share"));
            libraryItem.setShowPrivateShare(jSon.optBoolean("show_private_share"));
            return libraryItem;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns one item per element that parses, in array order. An array of three where the second
     * lacks "user" yields a list of two.
     */
    public static List parseList(String json) {
        List list = new ArrayList();
        try {
            JSONArray array = new JSONArray(json);

            for (int i = 0; i < array.length(); i++) {
                // An element that is not a JSON object fails inside fromJson and is skipped rather
                // than aborting the loop.
                LibraryItem item = LibraryItem.fromJson(array.get(i).toString());
                if (item != null) {
                    list.add(item);
                }
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
            return new ArrayList<>();
        }

        return list;
    }

    public void setFileHeight(int fileHeight) {
        this.fileHeight = fileHeight;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPermaLink(String permaLink) {
        this.permaLink = permaLink;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setSave(String save) {
        this.save = save;
    }

    public void setSaveUrl(String saveUrl) {
        this.saveUrl = saveUrl;
    }

    public void setShareAdvanced(boolean shareAdvanced) {
        this.shareAdvanced = shareAdvanced;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShowPrivateShare(boolean showPrivateShare) {
        this.showPrivateShare = showPrivateShare;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setViewClass(String viewClass) {
        this.viewClass = viewClass;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setViewTarget(String viewTarget) {
        this.viewTarget = viewTarget;
    }

    public void setViewsCountHidden(boolean viewsCountHidden) {
        this.viewsCountHidden = viewsCountHidden;
    }

    public UserInfo getUser() {
        return user;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getProvider() {
        return provider;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getViewClass() {
        return viewClass;
    }

    public int getViewCount() {
        return viewCount;
    }

    public boolean isCanFavorite() {
        return canFavorite;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isPlayable() {
        return playable;
    }

    public boolean isViewsCountHidden() {
        return viewsCountHidden;
    }

    public void setCanFavorite(boolean canFavorite) {
        this.canFavorite = canFavorite;
    }

    public void setCanShare(boolean canShare) {
        this.canShare = canShare;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }
}
