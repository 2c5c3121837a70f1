/*
 * Describes one date format the user can pick and builds the list of them from an API response.
 * parseList reads the _embedded.date-formats array and attaches fixed 12-hour time patterns. It
 * derives the combined date-time patterns with refreshDisplayFormats. It marks the entry whose id
 * matches the current user's date format id.
 */
package app.settings;

import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DateFormatOption {

    private static final String SHORT_TIME_FORMAT = "hh:mm aa";
    private static final String LONG_TIME_FORMAT  = "hh:mm:ss aa";


    private int     id;
    private String  name;
    private String  formatClient;
    private String  shortDateTimeFormat; // shortTime = "hh:mm aa"
    private String  longDateTimeFormat;  // longTime  = "hh:mm:ss aa"
    private String  shortTimeFormat;
    private String  longTimeFormat;
    /**
     * current marks the format that matches the current user's id; selected starts false and
     * parseList never sets it.
     */
    private boolean current;
    private boolean selected;

    /**
     * Never returns null: a null input, or a missing _embedded object or date-formats array,
     * yields an empty list.
     */
    public static ArrayList<DateFormatOption> parseList(JSONObject dataJson) {
        ArrayList<DateFormatOption> dateFormats = new ArrayList<>();

        if (dataJson == null) return dateFormats;

        JSONObject embedded = dataJson.optJSONObject("_embedded");
        if (embedded == null) return dateFormats;

        JSONArray dataArray = embedded.optJSONArray("date-formats");
        if (dataArray == null) return dateFormats;

        for (int i = 0; i < dataArray.length(); i++) {
            DateFormatOption dateFormatOption = new DateFormatOption();

            JSONObject dateFormatJson = dataArray.optJSONObject(i);
            // Array entries that are not JSON objects are skipped.
            if (dateFormatJson == null) continue;

            dateFormatOption.setId(dateFormatJson.optInt("id"));
            dateFormatOption.setFormatClient(dateFormatJson.optString("formatClient"));
            dateFormatOption.setName(dateFormatJson.optString("name"));
            dateFormatOption.setShortTimeFormat(SHORT_TIME_FORMAT);
            dateFormatOption.setLongTimeFormat(LONG_TIME_FORMAT);
            // This must run after setFormatClient and the two time setters because it reads them;
            // run earlier, it would build patterns from null values.
            dateFormatOption.refreshDisplayFormats();

            // If getCurrentUser returned null, this line would throw a NullPointerException.
            boolean isUserDateFormat = dateFormatOption.getId() == Application_Schoox.getInstance().getCurrentUser().getDateFormatId();
            dateFormatOption.setCurrent(isUserDateFormat);

            dateFormats.add(dateFormatOption);
        }

        return dateFormats;
    }

    /**
     * Rebuilds both combined patterns by joining formatClient and the time pattern with a space;
     * for example, formatClient "dd/MM/yyyy" gives "dd/MM/yyyy hh:mm aa" and "dd/MM/yyyy hh:mm:ss
     * aa". Call it again after changing any of those three values.
     */
    public void refreshDisplayFormats() {
        setShortDateTimeFormat(String.format(Locale.getDefault(), "%s %s", getFormatClient(), getShortTimeFormat()));
        setLongDateTimeFormat(String.format(Locale.getDefault(), "%s %s", getFormatClient(), getLongTimeFormat()));
    }

    public String  getFormatClient        () { return formatClient; }
    public int     getId                  () { return id; }
    public String  getName                () { return name; }
    public String  getShortDateTimeFormat () { return shortDateTimeFormat; }

    public String  getLongDateTimeFormat  () { return longDateTimeFormat; }

    public String getShortTimeFormat() {
        return shortTimeFormat;
    }

    public String getLongTimeFormat() {
        return longTimeFormat;
    }

    public boolean isCurrent              () { return current; }
    public boolean isSelected             () { return selected; }

    public void    setFormatClient        (String formatClient) { this.formatClient = formatClient; }
    public void    setId                  (int id) { this.id = id; }
    public void    setName                (String name) { this.name = name; }
    public void    setShortDateTimeFormat (String shortDateTimeFormat) { this.shortDateTimeFormat = shortDateTimeFormat; }
    public void    setLongDateTimeFormat  (String longDateTimeFormat) {  this.longDateTimeFormat = longDateTimeFormat; }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setShortTimeFormat(String shortTimeFormat) {
        this.shortTimeFormat = shortTimeFormat;
    }

    public void setLongTimeFormat(String longTimeFormat) {
        this.longTimeFormat = longTimeFormat;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
