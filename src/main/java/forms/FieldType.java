package forms;

/**
 * The kinds of custom field that a coaching session form shows; the code is the "fieldType" that
 * the custom-fields call returns.
 */
public enum FieldType {
    TEXT(1),
    NUMBER(2),
    DROPDOWN(3),
    DATE(4),
    DATE_TIME(5);

    private final int fieldType;

    FieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public int getFieldType() {
        return fieldType;
    }

    /**
     * An unknown code is shown as a text field.
     */
    public static FieldType findBy(int fieldType) {
        for (FieldType type : values()) {
            if (type.fieldType == fieldType)
                return type;
        }
        return TEXT;
    }
}
