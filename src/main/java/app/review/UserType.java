/*
 * Lists three user roles, each carrying a human-readable label returned by getUserType.
 */
package app.review;

public enum UserType
{
    MANAGER("Manager"),
    COPLANNER("Co-Planner"),
    EMPLOYEE("Employee");

    private String userType;

    UserType(String userType)
    {
        this.userType = userType;
    }

    public String getUserType()
    {
        return userType;
    }
}
