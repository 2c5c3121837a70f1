/*
 * Turns one feed post's JSON object text into a FeedItem, and a JSON array text into a list of
 * them, dropping entries that fail to parse. parse reads each field with the opt accessors, so
 * missing keys fall back to 0, empty strings or false instead of failing. parseList hands each
 * array element back to parse as text. Instances are plain holders filled through the setters and
 * read through the getters.
 */
package app.feed;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedItem implements Serializable {

    private int postId;
    private String description;
    private String user;
    private String userPhoto;
    private String moreUrl;
    private String userUrl;
    private String header;
    private String thumb;
    private String title;
    private String timeAdded;
    private String iconClass;
    private boolean hideTitle;
    private boolean hideImage;
    /**
     * parse leaves this list empty.
     */
    private List children = new ArrayList<>();

    /**
     * Returns null for null input or for text that is not a JSON object, since any exception is
     * swallowed and falls through to the final return.
     */
    public static FeedItem parse(String json) {
        if (json == null) return null;

        FeedItem item = new FeedItem();

        try {
            JSONObject feedJson = new JSONObject(json);

            // optInt yields 0 when postId is absent or not numeric.
            item.setPostId(feedJson.optInt("postId"));
            item.setUser(feedJson.optString("user"));
            item.setUserPhoto(feedJson.optString("userPhoto"));
            item.setMoreUrl(feedJson.optString("moreUrl"));
            item.setUserUrl(feedJson.optString("userUrl"));
            item.setHeader(feedJson.optString("header"));
            item.setTimeAdded(feedJson.optString("timeAdded"));

            item.setThumb(feedJson.optString("thumb"));

            item.setHideTitle(feedJson.optBoolean("hideTitle", false));
            item.setHideImage(feedJson.optBoolean("hideImage", false));

            // optString returns a JSON null as the text "null", so this check leaves title and
            // description as Java null in that case, while a missing key gives an empty string.
            if (!feedJson.optString("title").equals("null")) item.setTitle(feedJson.optString("title"));
            if (!feedJson.optString("description").equals("null")) item.setDescription(feedJson.optString("description"));

            // The icon class is kept only when AppUtils.getIconForClass returns something for it;
            // otherwise, or when the key is absent, iconClass is set to null.
            if (feedJson.has("icon_class") && AppUtils.getIconForClass(feedJson.optString("icon_class")) != null)
                item.setIconClass(feedJson.optString("icon_class"));
            else
                item.setIconClass(null);


            return item;
        } catch (Exception ignored) {

        }

        return null;
    }

    /**
     * Each element is turned back into text and passed to parse; elements that are not objects,
     * such as numbers or JSON nulls, make parse return null and are dropped, so the list can be
     * shorter than the array.
     */
    public static List parseList(String json) {
        List list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                FeedItem item = FeedItem.parse(jsonArray.get(i).toString());
                if (item != null)
                    list.add(item);
            }
        } catch (JSONException ignored) {
            // On a JSONException any items already collected are thrown away and an empty list is
            // returned, never null.
            list = new ArrayList<>();
        }

        return list;
    }


    public void setUserPhoto (String photo) {
        this.userPhoto = photo;
    }

    public void setUserUrl (String url) {
        this.userUrl = url;
    }



    public String      getDescription        () { return description; }
    public String      getHeader             () { return header; }
    public String      getIconClass          () { return iconClass; }
    public int         getPostId             () { return postId; }
    public String      getThumb              () { return thumb; }
    public String      getTitle              () { return title; }
    public String      getUser               () { return user; }
    public String      getUserPhoto          () { return userPhoto; }
    public boolean     isHideImage           () { return hideImage; }
    public boolean     isHideTitle           () { return hideTitle; }


    public void setDescription      (String description     ) { this.description = description; }
    public void setHeader           (String header          ) { this.header = header; }
    public void setHideImage        (boolean hideImage      ) { this.hideImage = hideImage; }
    public void setHideTitle        (boolean hideTitle      ) { this.hideTitle = hideTitle; }
    public void setIconClass        (String iconClass       ) { this.iconClass = iconClass; }
    public void setMoreUrl          (String moreUrl         ) { this.moreUrl = moreUrl; }
    public void setPostId           (int postId             ) { this.postId = postId; }
    public void setThumb            (String thumb           ) { this.thumb = thumb; }
    public void setTimeAdded        (String timeAdded       ) { this.timeAdded = timeAdded; }
    public void setTitle            (String title           ) { this.title = title; }
    public void setUser             (String user            ) { this.user = user; }
}
