package app.profile;

import java.io.Serializable;

/**
 * A possible value for a custom profile field.
 */
public class PossibleValue implements Serializable {
    /**
     * id and uniqueId are separate values. ProfileInfo fills them from "id" and "unique_id", and
     * either becomes -1 when its key is missing.
     */
    private int id, uniqueId;
    private String value;

    /**
     * @return Possible value ID.
     */
    public int getId() {
        return id;
    }

    /**
     * @return Value text.
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value Value text.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @param id Possible value ID.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param uniqueId Unique identifier for the option.
     */
    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }
}
