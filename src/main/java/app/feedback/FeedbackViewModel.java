package app.feedback;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import androidx.arch.core.util.Function;

/**
 * Holds feedback submission state for a screen. submitFeedback marks sending as true and posts a
 * request; result switches to a fresh FeedbackSender call for each new request and maps its
 * outcome, setting sending back to false. Because switchMap only subscribes to its source while
 * result has active observers, nothing is sent unless getResult is observed.
 */
public class FeedbackViewModel extends AndroidViewModel {
	private final MutableLiveData requestData;
	private final LiveData result;
	private final MutableLiveData sendingState;

	public FeedbackViewModel(Application application) {
		super(application);
		requestData = new MutableLiveData();
		sendingState = new MutableLiveData();
		// Starts as not sending; postValue delivers the false later, on the main thread.
		sendingState.postValue(false);
		result = Transformations.switchMap(requestData, new Function() {
			@Override
			public Object apply(Object o) {
				return sendRequest((FeedbackRequest) o);
			}

			public LiveData sendRequest(FeedbackRequest feedbackRequest) {
				return Transformations.map(FeedbackSender.sendFeedback(feedbackRequest.accountId, feedbackRequest.comment, feedbackRequest.shouldContact, feedbackRequest.email, feedbackRequest.deviceInfo), new Function() {
					@Override
					public Object apply(Object o) {
						return onSent((Boolean) o);
					}

					// Side effect inside the map: the sending state returns to false when the
					// result arrives.
					public Boolean onSent(Boolean result) {
						sendingState.postValue(false);
						return result;
					}
				});
			}
		});

	}

	public MutableLiveData getSendingState() {
		return sendingState;
	}

	public LiveData getResult() {
		return result;
	}

	public void submitFeedback(long accountId, String comment, boolean shouldContact, String email, String deviceInfo) {
		sendingState.postValue(true);
		// postValue lets this run on any thread, but two quick calls may collapse so that only the
		// last request is seen.
		requestData.postValue(new FeedbackRequest(accountId, comment, shouldContact, email, deviceInfo));
	}

	/**
	 * Immutable bundle of the submit arguments, so switchMap can carry them as a single value.
	 */
	private static class FeedbackRequest {
		final long accountId;
		final String comment;
		final boolean shouldContact;
		final String email;
		final String deviceInfo;

		public FeedbackRequest(long accountId, String comment, boolean shouldContact, String email, String deviceInfo) {
			this.accountId = accountId;
			this.comment = comment;
			this.shouldContact = shouldContact;
			this.email = email;
			this.deviceInfo = deviceInfo;
		}
	}
}
