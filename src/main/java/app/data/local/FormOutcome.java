/*
 * Holds one form answer for a coaching session: ids, an open-ended text, a close-ended value, a
 * state and points. SendFormOutcomesTask groups these by academy id and sends the item id, state,
 * session id and the two answer values. formId and points are not part of that request.
 */
package app.data.local;

public class FormOutcome {
    private long formId;
    private long sessionId;
    /**
     * SendFormOutcomesTask treats a value of 0 as no close-ended answer and leaves it out of the
     * request.
     */
    private long closeEndedValue;
    private long itemId;
    private long academyId;
    private String openEndedText;
    private int state;
    public int points = 0;

    public long getAcademyId() {
        return this.academyId;
    }

    public long getCloseEndedValue() {
        return this.closeEndedValue;
    }

    public long getItemId() {
        return this.itemId;
    }

    public String getOpenEndedText() {
        return this.openEndedText;
    }

    public int getState() {
        return this.state;
    }

    public int getPoints() {
        return this.points;
    }

    public long getSessionId() {
        return this.sessionId;
    }

    public long getFormId() {
        return this.formId;
    }

    public void setAcademyId(long academyId) {
        this.academyId = academyId;
    }

    public void setCloseEndedValue(long closeEndedValue) {
        this.closeEndedValue = closeEndedValue;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setOpenEndedText(String text) {
        this.openEndedText = text;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setFormId(long formId) {
        this.formId = formId;
    }
}
