/*
 * Holds the screen state for messaging an event's instructors: the listing, the message text, the
 * chosen receivers, a send-allowed flag and a loading flag. loadEvents and sendMessage only set
 * trigger LiveData. switchMap turns each new trigger value into a fresh EventRequests call, and
 * the results come out through getEvents and getSendResult. onMessageChanged and
 * onReceiversChanged store the inputs and recompute canSend.
 */
package app.events;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import androidx.arch.core.util.Function;

import courses.ApiResponse;

import java.util.List;

/**
 * ViewModel that loads the instructor listing of an event and sends a message
 * to the selected receivers.
 */
public class EventsViewModel extends AndroidViewModel {
    private LiveData events;

    private MutableLiveData messageText;

    private MutableLiveData selectedReceivers;

    private LiveData sendResult;
    /**
     * switchMap is lazy, so a trigger value is acted on only while the derived LiveData has an
     * active observer. A trigger set earlier is applied when observation begins.
     */
    private final MutableLiveData loadTrigger = new MutableLiveData();
    private final MutableLiveData sendTrigger = new MutableLiveData();

    private final MutableLiveData canSend = new MutableLiveData();

    private final MutableLiveData loading = new MutableLiveData();
    public EventsViewModel(Application app) {
        super(app);

        canSend.postValue(false);

        messageText = new MutableLiveData();
        selectedReceivers = new MutableLiveData();

        loading.setValue(true);
        // switchMap drops the previous request's LiveData when a new trigger arrives, so a late
        // result from an older load is not emitted. The inner map clears loading when the listing
        // arrives, even a null listing.
        events = Transformations.switchMap(loadTrigger, new Function<LoadParams, LiveData<Receivers>>() {
            @Override
            public LiveData<Receivers> apply(LoadParams params) {
                return Transformations.map(EventRequests.loadInstructorListing(params.academyId, params.eventId, params.mode), new Function<Receivers, Receivers>() {
                    @Override
                    public Receivers apply(Receivers r) {
                        loading.postValue(false);
                        return r;
                    }
                });
            }
        });

        // Each new send trigger starts one request. Only observers of getSendResult see the
        // results.
        sendResult = Transformations.switchMap(sendTrigger, new Function<SendParams, LiveData<ApiResponse>>() {
            @Override
            public LiveData<ApiResponse> apply(SendParams params) {
                return Transformations.map(EventRequests.sendMessage(params.academyId, params.eventId, params.mode, params.message, params.receivers), new Function<ApiResponse, ApiResponse>() {
                    @Override
                    public ApiResponse apply(ApiResponse r) {
                        return r;
                    }
                });
            }
        });
    }

    private class LoadParams {
        final long academyId;
        final int eventId;
        final String mode;

        LoadParams(long academyId, int eventId, String mode) {
            this.academyId = academyId; this.eventId = eventId; this.mode = mode;
        }
    }

    public LiveData getEvents() {
        return events;
    }

    public MutableLiveData getMessageText(){
        return messageText;
    }

    public LiveData getSendResult(){
        return sendResult;

    }

    /**
     * Sending is allowed only when the message and the receiver list are both present and
     * non-empty. Example: message "hi" with no receivers gives false; adding one receiver gives
     * true. Uses setValue, so it must run on the main thread.
     */
    private void updateCanSend() {

        if (messageText == null ||
                messageText.getValue() == null ||
                ((String) messageText.getValue()).isEmpty() ||
                selectedReceivers == null ||
                selectedReceivers.getValue() == null ||
                ((List) selectedReceivers.getValue()).isEmpty()) {

            canSend.setValue(false);
        }
        else{
            canSend.setValue(true);
        }
    }

    public MutableLiveData getCanSend(){
        return this.canSend;
    }

    private class SendParams {
        final long academyId;
        final int eventId;
        final String mode;

        public SendParams(long academyId, int eventId, String mode, String message, List receivers) {
            this.academyId = academyId;
            this.eventId = eventId;
            this.mode = mode;
            this.message = message;
            this.receivers = receivers;
        }

        final String message;
        final List receivers;
    }
    public MutableLiveData getLoading(){
        return loading;
    }

    /**
     * The trigger uses setValue, so this must run on the main thread. The posted loading value
     * lands after the current main-loop task.
     */
    public void loadEvents(long academyId, int eventId,String mode) {
        loading.postValue(true);
        loadTrigger.setValue(new LoadParams(academyId, eventId, mode));
    }

    public void onMessageChanged(CharSequence s){
        // s must be non-null.
        messageText.setValue(s.toString());
        Log.d("tag", "onTextChanged " + (String) messageText.getValue());
        updateCanSend();
    }

    public void sendMessage(long academyId, int eventId, String mode){
        loading.postValue(true);

        // Reads the message and receivers at call time without checking canSend, so either can be
        // null if it was never set.
        sendTrigger.setValue(
                new SendParams(academyId, eventId, mode, (String) messageText.getValue(), (List) selectedReceivers.getValue()));
    }

    public void onReceiversChanged(List selected) {
        selectedReceivers.setValue(selected);
        updateCanSend();
    }
}
