/*
 * Turns JSON text about curriculum sections into SectionItem objects, each holding an id, name,
 * progress, flags and a course list parsed by CourseItem.listFromJson. listFromJson parses the
 * array and passes each element as a string to the private fromJson, dropping elements that fail.
 * Parsing derives two flags: the name decides whether a section is the default one, and the
 * presence of "courses" marks a course section. Events, extra items and the restricted flag are
 * never read from JSON and change only through their setters. sectionComparator orders sections by
 * id.
 */
package app.progress.ui;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionItem implements Serializable
{
    private int         id;
    private String      name;
    private int         progress;
    private boolean     defaultSection;
    private boolean     courseSection;
    /**
     * courses and events start as empty lists, but extraItems starts as null, so getExtraItems
     * returns null until setExtraItems is called.
     */
    private ArrayList   courses = new ArrayList<>();
    private ArrayList   events = new ArrayList<>();
    private ArrayList   extraItems;

    private boolean  restricted;
    private boolean  adminSet;

    /**
     * Returns null, without logging, for null input or for text that is not a JSON object.
     */
    private static SectionItem fromJson(String jsonString)
    {
        SectionItem item = new SectionItem();
        if (jsonString == null) return null;

        try
        {
            JSONObject json = new JSONObject(jsonString);

            if (json.has("id")) item.setId(json.optInt("id"));
            if (json.has("name"))
            {
                item.setName(json.optString("name"));
                // Only an exact, case-sensitive name match sets the default flag; a section
                // without a "name" key keeps it false.
                item.setDefaultSection(item.getName().equals("Default Section"));
            }
            if (json.has("progress")) item.setProgress(json.optInt("progress"));
            // The course flag is set even when the array is empty. If "courses" is not an array,
            // optJSONArray gives null, the toString call throws, and the whole section is dropped.
            if (json.has("courses"))
            {
                item.setCourseSection(true);
                item.setCourses(CourseItem.listFromJson(json.optJSONArray("courses").toString()));
            }

            if (item.isDefaultSection()) item.setAdminSet(true); // the default section is marked as set by the admin

            return item;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Integer.compare returns -1, 0 or 1, so negating the swapped comparison gives the plain
     * order. For ids 7 and 3, compare(7, 3) yields 1, so 3 sorts first; equal ids compare as 0.
     */
    private static int compare(SectionItem one, SectionItem other)
    {
        int res = Integer.compare(other.getId(), one.getId()) * -1; // ascending by id
        return res;
    }

    /**
     * A malformed array is logged and yields an empty list, never null.
     */
    public static ArrayList listFromJson(String jsonString)
    {
        ArrayList<SectionItem> arrayList = new ArrayList<>();
        try
        {
            JSONArray stream = new JSONArray(jsonString);
            for (int i = 0; i < stream.length(); ++i)
            {
                SectionItem item = fromJson(stream.get(i).toString());
                if (item != null) arrayList.add(item);
            }

            return arrayList;
        }
        catch (JSONException e)
        {
            AppUtils.logException(e);
        }

        return new ArrayList<>();
    }

    public void setAdminSet(boolean adminSet)
    {
        this.adminSet = adminSet;
    }

    public ArrayList getCourses()
    {
        return courses;
    }

    public ArrayList getEvents()
    {
        return events;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public ArrayList getExtraItems()
    {
        return extraItems;
    }

    public int getProgress()
    {
        return progress;
    }


    public boolean isCourseSection()
    {
        return courseSection;
    }

    public boolean isDefaultSection()
    {
        return defaultSection;
    }

    public boolean isRestricted()
    {
        return restricted;
    }

    public boolean isAdminSet()
    {
        return adminSet;
    }

    public void setCourseSection(boolean courseSection)
    {
        this.courseSection = courseSection;
    }

    public void setCourses(ArrayList courses)
    {
        this.courses = courses;
    }

    public void setDefaultSection(boolean defaultSection)
    {
        this.defaultSection = defaultSection;
    }

    public void setEvents(ArrayList events)
    {
        this.events = events;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setRestricted(boolean restricted)
    {
        this.restricted = restricted;
    }

    public void setExtraItems(ArrayList extraItems)
    {
        this.extraItems = extraItems;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
    }


    @Override
    public String toString()
    {
        return "S_Section{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", progress=" + progress +
                ", defaultSection=" + defaultSection +
                ", courseSection=" + courseSection +
                ", courses=" + courses +
                ", events=" + events +
                '}';
    }
    /**
     * Delegates to compare, so lower ids come first and sections with equal ids count as equal.
     */
    public static final Comparator<SectionItem> sectionComparator = (SectionItem o1, SectionItem o2) -> compare(o1, o2);

    public static int maxSentinel = Integer.MAX_VALUE;
    public static int maxSafeValue = Integer.MAX_VALUE - 1;
}
