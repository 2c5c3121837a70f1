/*
 * Builds a curriculum's section data from a JSON object: language flags, a group progress value
 * and the list of sections, which SectionItem.listFromJson parses from the "sections" array.
 */
package app.progress.ui;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class CurriculumSectionsResponse extends ListItem
{
    private boolean              multiLanguage;
    private boolean              language;
    private int                  groupProgress;
    private ArrayList<SectionItem> sections = new ArrayList<>();

    /**
     * Returns null for a null object; any exception while reading is logged and also yields null.
     */
    public static CurriculumSectionsResponse fromJson(JSONObject json)
    {
        CurriculumSectionsResponse resp = new CurriculumSectionsResponse();
        if (json == null) return null;

        try
        {
            if (json.has("isMultiLanguage")) resp.setMultiLanguage(json.optBoolean("isMultiLanguage"));

            if (json.has("language")) resp.setLanguage(json.optBoolean("language"));

            if (json.has("groupProgress")) resp.setGroupProgress(json.optInt("groupProgress"));

            // When "sections" exists but is not an array, optJSONArray gives null and the toString
            // call throws, so the whole response becomes null. When the key is absent, the
            // sections are set to an empty list.
            if (json.has("sections")) resp.setSections(SectionItem.listFromJson(json.optJSONArray("sections").toString()));
            else resp.setSections(new ArrayList<>());

            return resp;
        }
            catch (Exception e)
        {
            AppUtils.logException(e);
        }

        return null;
    }

    public int getGroupProgress()
    {
        return groupProgress;
    }

    public ArrayList getSections()
    {
        return sections;
    }

    public boolean isLanguage()
    {
        return language;
    }

    public boolean isMultiLanguage()
    {
        return multiLanguage;
    }

    public void setGroupProgress(int groupProgress)
    {
        this.groupProgress = groupProgress;
    }

    public void setLanguage(boolean language)
    {
        this.language = language;
    }

    public void setMultiLanguage(boolean multiLanguage)
    {
        this.multiLanguage = multiLanguage;
    }

    public void setSections(ArrayList sections)
    {
        this.sections = sections;
    }
}
