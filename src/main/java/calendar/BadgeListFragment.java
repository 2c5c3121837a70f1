package calendar;

import java.io.Serializable;
import java.util.Objects;

/**
 * The kind of a calendar event as the month view marks it: type and sub-type with the badge's
 * text and background colours. Two events of the same kind are equal, so a day gets one marker
 * per kind.
 */
public class BadgeListFragment implements Serializable {
    private final String type;
    private final String subType;
    private final String textColor;
    private final String color;

    public BadgeListFragment(String type, String subType, String textColor, String color) {
        this.type = type;
        this.subType = subType;
        this.textColor = textColor;
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BadgeListFragment)) return false;
        BadgeListFragment other = (BadgeListFragment) o;
        return Objects.equals(type, other.type) && Objects.equals(subType, other.subType)
                && Objects.equals(textColor, other.textColor) && Objects.equals(color, other.color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, subType, textColor, color);
    }
}
