/*
 * Binds a message composer backed by an EventsViewModel. It drives an edit box for the message
 * text, a send button enabled from canSend, a loading indicator, a footer panel driven by whether
 * the receiver list is empty, and a root panel shown only when not loading and receivers exist.
 * Four LiveData values are observed in slots 0 to 3; each change sets a dirty bit, and
 * executeBindings re-reads only the affected values. Typed text flows the other way, through
 * sendListener into the model's onMessageChanged. Two extra bits, 128 and 256, are derived inside
 * executeBindings from the loading value.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.events.EventsViewModel;
import app.events.Receivers;
import app.listeners.IndexedTextWatcher;
import core.schoox.utils.ViewUtils;
import app.resources2.BindingIds;
import app.resources2.ViewIds;

import java.util.List;

public class MessageFormBinding extends CardFormBinding implements IndexedTextWatcher.OnIndexedTextChanged {

    /**
     * Slots 8 to 11 are found by view id; the lower slots come from mapBindings' tag lookup.
     */
    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(ViewIds.card, 8);
        viewIdMap.put(ViewIds.cardHeader, 9);
        viewIdMap.put(ViewIds.recyclerView, 10);
        viewIdMap.put(ViewIds.messageLayout, 11);
    }

    /**
     * Bits: 1 canSend, 2 messageText, 4 events, 8 loading (slots 0 to 3), 32 model replaced, 64
     * full invalidation. Bits 128 and 256 are set only on the local copy inside executeBindings
     * and are never stored here.
     */
    private long dirtyFlags = -1L;
    /**
     * Built in the constructor with this binding as callback and index 1; executeBindings installs
     * it as searchEdit's onTextChanged handler.
     */
    private final androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged sendListener;

    public MessageFormBinding(androidx.databinding.DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 12, null, viewIdMap));
    }

    private MessageFormBinding(androidx.databinding.DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, 4, (EditText) bindings[2], (LinearLayout) bindings[11], (Button) bindings[4],
                (CardView) bindings[8], (RelativeLayout) bindings[9], (TextView) bindings[3],
                (ProgressBar) bindings[7], (Button) bindings[6], (RelativeLayout) bindings[5],
                (RecyclerView) bindings[10], (CoordinatorLayout) bindings[0], (RelativeLayout) bindings[1]);
        searchEdit.setTag(null);
        actionButton.setTag(null);
        countText.setTag(null);
        loading.setTag(null);
        retryButton.setTag(null);
        footerPanel.setTag(null);
        coordinator.setTag(null);
        rootPanel.setTag(null);
        setRootTag(view);
        // Assigned before invalidateAll schedules the first bind, which is the pass that attaches
        // it to searchEdit.
        sendListener = new IndexedTextWatcher(this, 1);
        invalidateAll();
    }

    /**
     * Slot 2 handler: bit 4 lies in masks 100 and 108, so the footer panel and the root panel are
     * recomputed.
     */
    private boolean onInstructorsChanged(LiveData liveData, int fieldId) {
        if (fieldId != BindingIds._all) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        return true;
    }

    /**
     * Slot 0 handler: bit 1 only refreshes actionButton's enabled state, through mask 97.
     */
    private boolean onSendEnabledChanged(androidx.lifecycle.MutableLiveData liveData, int fieldId) {
        if (fieldId != BindingIds._all) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    /**
     * Slot 3 handler: bit 8 lies in masks 104 and 108, refreshing the loading indicator and the
     * root panel.
     */
    private boolean onUploadingChanged(androidx.lifecycle.MutableLiveData liveData, int fieldId) {
        if (fieldId != BindingIds._all) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 8;
        }
        return true;
    }

    /**
     * Slot 1 handler: bit 2 only rewrites searchEdit's text, through mask 98.
     */
    private boolean onMessageTextChanged(androidx.lifecycle.MutableLiveData liveData, int fieldId) {
        if (fieldId != BindingIds._all) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        return true;
    }

    /**
     * Bit 32 is in every mask, so swapping the model re-reads and re-registers all four LiveData
     * values from it.
     */
    @Override
    public void setModel(EventsViewModel eventsViewModel) {
        this.model = eventsViewModel;
        synchronized (this) {
            this.dirtyFlags |= 32;
        }
        notifyPropertyChanged(BindingIds.viewModel);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning 64 resets all other bits, and every mask checked in executeBindings includes 64.
            this.dirtyFlags = 64;
        }
        requestRebind();
    }

    /**
     * index is ignored; each text change is forwarded to the model, and it is dropped while no
     * model is set. If onMessageChanged writes messageText, slot 1 then sets searchEdit's text to
     * that value.
     */
    @Override
    public final void onIndexedTextChanged(int index, CharSequence s, int start, int before, int count) {
        EventsViewModel eventsViewModel = this.model;
        if (eventsViewModel != null) {
            eventsViewModel.onMessageChanged(s);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Clearing under the lock means changes arriving mid-bind schedule a new pass instead of
        // being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        EventsViewModel eventsViewModel = this.model;
        boolean sendEnabled;
        String messageTextValue;
        LiveData events;
        Receivers receivers;
        List list;
        boolean empty;
        Boolean bool;
        boolean notLoading;
        if ((dirtyFlags & 111) != 0) {
            if ((dirtyFlags & 97) != 0) {
                LiveData canSend = eventsViewModel != null ? eventsViewModel.getCanSend() : null;
                updateLiveDataRegistration(0, canSend);
                // safeUnbox turns a missing canSend or a null value into false, so the button is
                // disabled until the model says otherwise.
                sendEnabled = ViewDataBinding.safeUnbox(canSend != null ? (Boolean) canSend.getValue() : null);
            } else {
                sendEnabled = false;
            }
            if ((dirtyFlags & 98) != 0) {
                LiveData messageText = eventsViewModel != null ? eventsViewModel.getMessageText() : null;
                updateLiveDataRegistration(1, messageText);
                if (messageText != null) {
                    messageTextValue = (String) messageText.getValue();
                } else {
                    messageTextValue = null;
                }
            } else {
                messageTextValue = null;
            }
            if ((dirtyFlags & 100) != 0) {
                events = eventsViewModel != null ? eventsViewModel.getEvents() : null;
                updateLiveDataRegistration(2, events);
                // Each step tolerates null: no model, no value or no receiver list leaves empty
                // false, and false is what footerPanel then receives.
                receivers = events != null ? (Receivers) events.getValue() : null;
                list = receivers != null ? receivers.getReceivers() : null;
                if (list != null) {
                    empty = list.isEmpty();
                } else {
                    empty = false;
                }
            } else {
                events = null;
                receivers = null;
                list = null;
                empty = false;
            }
            if ((dirtyFlags & 108) != 0) {
                LiveData loadingData = eventsViewModel != null ? eventsViewModel.getLoading() : null;
                updateLiveDataRegistration(3, loadingData);
                bool = loadingData != null ? (Boolean) loadingData.getValue() : null;
                // safeUnbox maps a null Boolean to false, so notLoading is true when loading is false
                // or has no value yet.
                notLoading = !ViewDataBinding.safeUnbox(bool);
                if ((dirtyFlags & 108) != 0) {
                    // 256: the list has to be checked for the root panel, 128: it does not
                    if (notLoading) {
                        dirtyFlags |= 256;
                    } else {
                        dirtyFlags |= 128;
                    }
                }
            } else {
                notLoading = false;
                bool = null;
            }
        } else {
            sendEnabled = false;
            notLoading = false;
            messageTextValue = null;
            events = null;
            receivers = null;
            bool = null;
            list = null;
            empty = false;
        }
        boolean hasReceivers;
        // Set only when loading is false. When only the loading bit changed, the events block
        // above was skipped and left events, receivers and list null, so the chain is fetched
        // again here. Re-registering slot 2 keeps the events LiveData observed.
        if ((dirtyFlags & 256) != 0) {
            if (eventsViewModel != null) {
                events = eventsViewModel.getEvents();
            }
            updateLiveDataRegistration(2, events);
            if (events != null) {
                receivers = (Receivers) events.getValue();
            }
            if (receivers != null) {
                list = receivers.getReceivers();
            }
            if (list != null) {
                empty = list.isEmpty();
            }
            // With no list, empty stays false, so hasReceivers is true and the root panel is
            // shown.
            hasReceivers = !empty;
        } else {
            hasReceivers = false;
        }
        // Nonzero when loading, events, the model or a full invalidation changed; only then is
        // rootPanel's visibility rewritten.
        long rootPanelFlags = dirtyFlags & 108;
        // Example: loading false and three receivers give showRootPanel true. Loading true gives
        // showRootPanel false whatever the list holds.
        boolean showRootPanel = rootPanelFlags != 0 && notLoading ? hasReceivers : false;
        if ((dirtyFlags & 98) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(searchEdit, messageTextValue);
        }
        if ((dirtyFlags & 64) != 0) {
            ViewUtils.setTranslatedHint(searchEdit, "Type your message here..");
            // sendListener goes in the onTextChanged position; the before, after and attribute
            // watcher positions stay null.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(searchEdit, null, this.sendListener, null, null);
            ViewUtils.setButtonText(actionButton, "Send");
            ViewUtils.setTextWithInteger(countText, "Choose Instructors", null, null, null);
            ViewUtils.setButtonText(retryButton, "No instructors to contact");
        }
        if ((dirtyFlags & 97) != 0) {
            actionButton.setEnabled(sendEnabled);
        }
        // Mask 104 leaves out the events bit, because the loading indicator depends only on the
        // loading value; bool may be null and is passed on as is.
        if ((dirtyFlags & 104) != 0) {
            ViewUtils.setVisible(loading, bool);
        }
        if ((dirtyFlags & 100) != 0) {
            ViewUtils.setVisible(footerPanel, empty);
        }
        if (rootPanelFlags != 0) {
            ViewUtils.setVisible(rootPanel, showRootPanel);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot order must match the updateLiveDataRegistration calls in executeBindings: 0 canSend,
        // 1 messageText, 2 events, 3 loading.
        if (localFieldId == 0) {
            return onSendEnabledChanged((androidx.lifecycle.MutableLiveData) object, fieldId);
        }
        if (localFieldId == 1) {
            return onMessageTextChanged((androidx.lifecycle.MutableLiveData) object, fieldId);
        }
        if (localFieldId == 2) {
            return onInstructorsChanged((LiveData) object, fieldId);
        }
        // Any other slot returns false, so the framework schedules no rebind for it.
        if (localFieldId != 3) {
            return false;
        }
        return onUploadingChanged((androidx.lifecycle.MutableLiveData) object, fieldId);
    }
}
