package core.schoox.utils;

import java.io.Serializable;

/**
 * Base of the app's server results and list entries.
 * <p>
 * As a result of a request, the entry carries its state: selected while the request is loading,
 * position holding the status code the server sent (-1000 when the request failed) and label
 * holding the message (the failure text). isLoading, getStatus, getStatusCode, getCode, getErrorCode,
 * getResponse, getErrorMessage and getMessage read the same three values.
 */
public class ListItem implements Serializable {

    private boolean selected;
    private int position;
    private String label;

    // ── State of a request ──

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isLoading() {
        return isSelected();
    }

    public void setLoading(boolean loading) {
        setSelected(loading);
    }

    public boolean isInProgress() {
        return isSelected();
    }

    public int getStatus() {
        return getPosition();
    }

    public void setStatus(int status) {
        setPosition(status);
    }

    public int getStatusCode() {
        return getPosition();
    }

    public int getCode() {
        return getPosition();
    }

    public int getErrorCode() {
        return getPosition();
    }

    public void setCode(int code) {
        setPosition(code);
    }

    /**
     * True when the request failed (status -1000).
     */
    public boolean isError() {
        return getPosition() == -1000;
    }

    /** True while the request is loading or when it failed: the entry holds no answer to show. */
    public boolean hasError() {
        return isSelected() || isError();
    }

    /**
     * The state flag as its callers read it: set while the request is loading (the completion and
     * learning path screens show their loading view for it and fill the form once it is clear).
     */
    public boolean isSuccess() {
        return isSelected();
    }

    public String getResponse() {
        return getLabel();
    }

    public String getErrorMessage() {
        return getLabel();
    }

    public String getMessage() {
        return getLabel();
    }

    public void setMessage(String message) {
        setLabel(message);
    }
}
