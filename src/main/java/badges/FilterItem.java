package badges;

/**
 * One filter chip of the award-badges screen: its shown label and the badge type it selects
 * (academy, system or group badges), which is what the badge requests send.
 */
public class FilterItem {
    private final String label;
    private final int type;

    public FilterItem(String label, int type) {
        this.label = label;
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }
}
