/*
 * Is one skill or job row that also carries the system and inactive flags.
 */
package skills2;

import java.util.Arrays;

import reports.ListItemBase;

public class PerformanceItem extends ListItemBase {
    public final boolean system;
    public final boolean inactive;

    public PerformanceItem(int skillId, String name, boolean system, boolean inactive, boolean isJob) {
        super(skillId, name, -1, isJob, true);
        this.system = system;
        this.inactive = inactive;
    }

    @Override
    public int hashCode() {
        // Every shown field is part of the hash, so a change to any of them makes the diff treat
        // the row as changed.
        return Arrays.hashCode(new Object[]{id, name, system, inactive, isJob});
    }

}
