/*
 * Reports each text edit to an EventTracker as a text_changed event with value TRUE; the before
 * and after callbacks do nothing, so one event is sent per onTextChanged call.
 */
package ui.input;

import android.text.Editable;
import android.text.TextWatcher;

import tracking.EventTracker;

public final class TextChangeWatcher implements TextWatcher {

    public final EventTracker listener;

    public TextChangeWatcher(EventTracker listener) {
        this.listener = listener;
    }

    public final void afterTextChanged(Editable s) {
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        listener.track("text_changed", Boolean.TRUE);
    }
}
