/*
 * Maps sign-off codes 1 and 2 to constants; findBy returns SIGN_OFF for any other code, such as 3.
 */
package app.model;

public enum SignOffType {
    SIGN_OFF(1), SIGNATURE(2);
    private final int type;

    SignOffType(int val) {
        this.type = val;
    }

    public static SignOffType findBy(int type) {
        for (SignOffType val : values()) {
            if (val.type == type)
                return val;
        }
        return SIGN_OFF;
    }

    public int getType() {
        return this.type;
    }
}
