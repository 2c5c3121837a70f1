/*
 * Wall item pairing a string key with a string value, both null until set, plus the inherited id.
 */
package app.wall;

public class WallKeyValue extends WallItemBase {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
