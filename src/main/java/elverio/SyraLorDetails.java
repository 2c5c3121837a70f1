/*
 * Holds the header of a job training, parsed from a server reply: its photo and name, the
 * trainee's image and name, and its menu entries. parse first copies the reply's status and
 * message into the ListItem position and label, then reads data.jt. A reply without data or jt
 * yields an object with only those two values set.
 */
package elverio;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class SyraLorDetails extends ListItem {
    private String photo;
    private String name;
    private String traineeImage;
    private String traineeName;
    private ArrayList menuItems;

    // Getters
    public ArrayList getMenuItems() {
        return menuItems;
    }

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getTraineeImage() {
        return traineeImage;
    }

    public String getTraineeName() {
        return traineeName;
    }

    // Setters
    public void setMenuItems(ArrayList menuItems) {
        this.menuItems = menuItems;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTraineeImage(String traineeImage) {
        this.traineeImage = traineeImage;
    }

    public void setTraineeName(String traineeName) {
        this.traineeName = traineeName;
    }

    public static SyraLorDetails parse(JSONObject object) {
        if (object == null) {
            return null;
        }

        SyraLorDetails jt = new SyraLorDetails();
        // Parsed results are marked unselected, while the repository's onStart placeholder is
        // selected, so observers can tell a loading value from a loaded one.
        jt.setSelected(false);
        try {
            jt.setPosition(object.optInt("status", 0));
            jt.setLabel(object.optString("message", ""));

            if (object.has("data")) {
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    JSONObject details = data.optJSONObject("jt");
                    if (details != null) {
                        jt.setPhoto(details.optString("photo", ""));
                        jt.setName(details.optString("name", ""));

                        // Entries are appended in the order details, tasks, manageActions, each
                        // only when present, so positions shift when one is missing. The list is
                        // empty rather than null whenever jt exists.
                        ArrayList items = new ArrayList();
                        JSONObject menu = details.optJSONObject("menu");
                        if (menu != null) {
                            if (menu.has("details")) {
                                // MenuItem2.parse can return null, so the list may hold null
                                // entries.
                                items.add(MenuItem2.parse(menu.getJSONObject("details")));
                            }
                            if (menu.has("tasks")) {
                                items.add(MenuItem2.parse(menu.getJSONObject("tasks")));
                            }
                            if (menu.has("manageActions")) {
                                items.add(MenuItem2.parse(menu.getJSONObject("manageActions")));
                            }
                        }
                        jt.setMenuItems(items);

                        JSONObject trainee = details.optJSONObject("trainee");
                        if (trainee != null) {
                            jt.setTraineeImage(trainee.optString("image", ""));
                            jt.setTraineeName(trainee.optString("name", ""));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A key that is present but not an object makes getJSONObject throw, and the whole
            // parse then returns null.
            AppUtils.logException(e);
            return null;
        }
        return jt;
    }
}
