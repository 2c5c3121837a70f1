package app.profile;

/**
 * One row of a knowledge chart's legend: the slice or point colour, the entry's name and its
 * value as shown text (e.g. "42%" or "120 Points").
 */
public class LegendItem {
    public final int color;
    public final String title;
    public final String subtitle;

    public LegendItem(int color, String title, String subtitle) {
        this.color = color;
        this.title = title;
        this.subtitle = subtitle;
    }
}
