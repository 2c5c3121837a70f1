/*
 * Serializable holder pairing a label string with a ResourceDetails source; both start null and
 * change only through their setters.
 */
package app.task;

import java.io.Serializable;

import app.catalog.ResourceDetails;

public class LabeledValue implements Serializable {
    private String label;
    private ResourceDetails source;

    public String getLabel() {
        return label;
    }

    public ResourceDetails getSource() {
        return source;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSource(ResourceDetails source) {
        this.source = source;
    }
}
