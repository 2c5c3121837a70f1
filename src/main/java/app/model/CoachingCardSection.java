/*
 * Parses a titled section whose items come from the sectionItems value. That value is handed as a
 * string to FormItem.listFromJson from the core.schoox.coaching.coaching_card package, not to the
 * FormItem in this package.
 */
package app.model;

import core.schoox.coaching.coaching_card.FormItem;
import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class CoachingCardSection implements Serializable {
    private String title;
    private boolean visible;
    private ArrayList items;

    public static CoachingCardSection fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        CoachingCardSection section = new CoachingCardSection();
        try {
            // A missing title becomes an empty string. visible is never read from JSON, so parsed
            // sections stay false until setVisible is called.
            section.setTitle(jsonObject.optString("title", ""));
            // getString throws when sectionItems is absent, and the catch then returns null for
            // the whole section.
            section.setItems(FormItem.listFromJson(jsonObject.getString("sectionItems")));
            return section;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public ArrayList getItems() {
        return this.items;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
