package app.courses;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A prerequisite item. Only some fields are filled by parse; description, mandatory, times,
 * available and locked keep their defaults.
 */
public class Prerequisite implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String type;
    private String icon;
    private String image;
    private String description;
    private boolean mandatory;
    private boolean completed;
    private boolean enrolled;
    private long startTime;
    private long endTime;
    private boolean available;
    private boolean locked;
    private String url;
    private int progress;
    private boolean excluded;

    public Prerequisite (){
    }

    /**
     * Parses a prerequisite in json string form
     * @param jsonstr a single prerequisite as a json string
     * @return the prerequisite model, or null if it could not be parsed
     */
    private static Prerequisite parse (String jsonstr){

        if(jsonstr == null)
            return null;

        Prerequisite prerequisite = new Prerequisite();
        JSONObject obj;
        try {
            // Throws on malformed input, which is caught below and returns null.
            obj = new JSONObject(jsonstr);

            // Fields are set only when their key exists, so any absent key leaves the constructor
            // default.
            if(obj.has("id")){
                prerequisite.setId(obj.optInt("id", 0));
            }

            // The non-short-circuit & still evaluates optString, which returns "" for a missing
            // key, so in practice only has() decides the outcome.
            if(obj.has("name") & obj.optString("name") != null)
                    prerequisite.setName(obj.optString("name"));

            if(obj.has("type") & obj.optString("type") != null)
                prerequisite.setType(obj.optString("type"));

            if(obj.has("icon") & obj.optString("icon") != null)
                prerequisite.setIcon(obj.optString("icon"));

            if(obj.has("url") & obj.optString("url") != null)
                prerequisite.setUrl(obj.optString("url"));

            if(obj.has("image") & obj.optString("image") != null)
                prerequisite.setImage(obj.optString("image"));

            if(obj.has("completed")){
                prerequisite.setCompleted(obj.optBoolean("completed", false));
            }

            if(obj.has("progress")){
                // optInt converts numeric strings; a non-numeric value gives 0.
                prerequisite.setProgress(obj.optInt("progress", 0));
            }

            if(obj.has("enrolled")){
                prerequisite.setEnrolled(obj.optBoolean("enrolled", false));
            }

            if(obj.has("excluded")){
                prerequisite.setExcluded(obj.optBoolean("excluded", false));
            }

        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return prerequisite;
    }

    /**
     * Parses a json array string into a list of prerequisites;
     * entries that cannot be parsed are skipped
     * @param jsonarr the json array string
     * @return a collection of prerequisites
     */
    public static List parseList(String jsonarr){

        List resources = new ArrayList();
        try {
            JSONArray arr = new JSONArray(jsonarr);

            for(int i=0; i<arr.length(); i++){
                // Each element is converted back to a string and parsed again. A null result is
                // skipped, so the list can be shorter than the array.
                Prerequisite resource = Prerequisite.parse(arr.get(i).toString());
                if(resource != null)
                    resources.add(resource);
            }

        } catch (JSONException e) {
            AppUtils.logException(e);
            return new ArrayList();
        }

        return resources;
    }

    /**
     * @return the progress
     */
    public int getProgress() {
        return progress;
    }

    /**
     * @param progress the progress to set
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the endTime
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * @return the icon
     */
    public String getIcon() {
        return icon;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the image
     */
    public String getImage() {
        return image;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the startTime
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * @return true if enrolled
     */
    public boolean isEnrolled() {
        return enrolled;
    }

    /**
     * @return true if available
     */
    public boolean isAvailable(){
        return available;
    }

    /**
     * @return true if is locked.
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * @return true if mandatory
     */
    public boolean isMandatory(){
        return mandatory;
    }

    /**
     * @param completed the completed to set
     */
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * @param enrolled the enrolled to set
     */
    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    /**
     * @param excluded the excluded to set
     **/
    public void setExcluded(boolean excluded){
        this.excluded = excluded;
    }

    /**
     * @param icon the icon to set
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param thumb the image to set
     */
    public void setImage(String thumb) {
        this.image = thumb;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

}
