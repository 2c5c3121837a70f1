package app.profile;

import java.io.Serializable;

/**
 * A section descriptor with an id, name, code, type and extra text. It is Serializable so it can
 * be passed in a Bundle.
 */
public class SectionItem implements Serializable {
    private int id;
    private String name, code, type, extra;

    /**
     * @return Extra info.
     */
    public String getExtra() {
        return extra;
    }

    /**
     * @return Section name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return Section ID.
     */
    public int getId() {
        return id;
    }

    /**
     * @return Section code.
     */
    public String getCode() {
        return code;
    }

    /**
     * @return Section type.
     */
    public String getType() {
        return type;
    }

    /**
     * @param extra Extra info.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * @param name Section name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param id Section ID.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param code Section code.
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @param type Section type.
     */
    public void setType(String type) {
        this.type = type;
    }
}
