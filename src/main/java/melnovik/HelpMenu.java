/*
 * Builds a help menu from JSON. fromJson keeps the menu items except any whose id is "show_me_how"
 * and reads the button text and the two icon values. It marks the menu visible only when the
 * server flag is true and at least one item is left. Any exception makes the whole menu null.
 */
package melnovik;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpMenu implements Serializable {
    private String buttonText;
    private String openWidgetIcon;
    private String closeWidgetIcon;
    private List menuItems = new ArrayList();
    private boolean visible;

    public static HelpMenu fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        HelpMenu helpMenu = new HelpMenu();

        try {
            if (jsonObject.has("menuItems")
                    && jsonObject.optJSONArray("menuItems") != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("menuItems");
                List menuItems = new ArrayList();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Items with id "show_me_how" are dropped before parsing. optString gives an
                    // empty string for a missing id, so items without an id are kept.
                    if (!jsonArray.getJSONObject(i).optString("id").equals("show_me_how")) {
                        menuItems.add(MenuItem2.fromJson(jsonArray.getJSONObject(i)));
                    }
                }
                helpMenu.setMenuItems(menuItems);
            }

            helpMenu.setButtonText(jsonObject.optString("buttonText"));
            helpMenu.setCloseWidgetIcon(jsonObject.optString("closeWidgetIcon", ""));
            helpMenu.setOpenWidgetIcon(jsonObject.optString("openWidgetIcon", ""));
            // getBoolean throws when "visible" is missing, so the method then returns null.
            // Example: visible true with items show_me_how and faq keeps one item and is visible.
            // With only show_me_how, the list is empty and visible is false.
            helpMenu.setVisible(
                    jsonObject.getBoolean("visible") && !helpMenu.getMenuItems().isEmpty());
        } catch (Exception ex) {
            AppUtils.logException(ex);
            return null;
        }

        return helpMenu;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getOpenWidgetIcon() {
        return openWidgetIcon;
    }

    public List getMenuItems() {
        return menuItems;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setCloseWidgetIcon(String closeWidgetIcon) {
        this.closeWidgetIcon = closeWidgetIcon;
    }

    public void setOpenWidgetIcon(String openWidgetIcon) {
        this.openWidgetIcon = openWidgetIcon;
    }

    public void setMenuItems(List menuItems) {
        this.menuItems = menuItems;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
