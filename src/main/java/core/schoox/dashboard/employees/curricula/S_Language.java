package core.schoox.dashboard.employees.curricula;

import java.util.List;

/**
 * A content language that a dashboard listing can be filtered by; read like a group.
 */
public class S_Language extends S_Group {

    public static List parseLanguages(String json) {
        return parse(json, true);
    }
}
