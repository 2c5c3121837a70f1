/*
 * Plain serializable holder for one name/type/value entry, filled by EventDetails.parse from one
 * element of the customFields array.
 */
package events2;

import java.io.Serializable;

public class CustomField implements Serializable {

    private String name;
    private String type;
    private String value;
    /**
     * Filled from the JSON key "valueUTC" (capital UTC), so the key spelling differs from this
     * field's name.
     */
    private String valueUtc;

    public CustomField() {
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getValueUtc() {
        return valueUtc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValueUtc(String valueUtc) {
        this.valueUtc = valueUtc;
    }
}
