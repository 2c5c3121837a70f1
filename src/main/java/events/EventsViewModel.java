/*
 * Drives paged loading of an events list, exposing the items and the first-page, next-page,
 * no-results and error flags as LiveData. loadEvents sends a start of 0 to refreshRequest and any
 * other start to loadMoreRequest. The refresh path clears the list and reposts the same request
 * onto loadMoreRequest, so every fetch runs through the load-more path. That path switchMaps each
 * request to LiveEvents.fetchEvents, and the mediator forwards each page to events. The plain
 * fields hasMore and fetchInProgress are shared between loadEvents and these callbacks, and they
 * gate next-page calls.
 */
package events;

import android.app.Application;
import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import androidx.arch.core.util.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventsViewModel extends AndroidViewModel {
	/**
	 * Starts true, is set to true again on every start of 0, and otherwise follows whether the
	 * last fetched page had items.
	 */
	private boolean hasMore = true;
	/**
	 * Set when a next-page request is issued, and cleared when any load-more result reaches the
	 * mediator.
	 */
	private boolean fetchInProgress = false;

	private final MutableLiveData firstPageLoading = new MutableLiveData();
	private final MutableLiveData nextPageLoading = new MutableLiveData();
	private final MutableLiveData noResults = new MutableLiveData();
	private final MutableLiveData error = new MutableLiveData();
	private final MediatorLiveData events = new MediatorLiveData();

	/**
	 * Both request sources feed chains that run only while events has an active observer, because
	 * a MediatorLiveData observes its sources only while it is active.
	 */
	private final MutableLiveData refreshRequest = new MutableLiveData();
	private final MutableLiveData loadMoreRequest = new MutableLiveData();

	private LiveData refreshResult = Transformations.map(refreshRequest, new Function() {
		@Override
		public Object apply(Object request) {
			return resetForRequest((EventRequest) request);
		}

		// Shows the first-page spinner and pairs the request with an empty list, which the refresh
		// observer posts to clear what was shown before.
		public Pair resetForRequest (EventRequest request) {
			readFirstPageLoading(EventsViewModel.this).postValue(true);
			readNextPageLoading(EventsViewModel.this).postValue(false);
			readNoResults(EventsViewModel.this).postValue(false);

			List emptyList = new ArrayList();
			return new Pair(
					request, emptyList);
		}
	});

	private LiveData loadMoreResult = Transformations.switchMap(loadMoreRequest, new Function() {
		@Override
		public Object apply(Object request) {
			return loadPage((EventRequest) request);
		}

		public LiveData loadPage(EventRequest request) {
			long id = request.id;
			int start = request.start;
			int academyId = request.academyId;
			int categoryId = request.categoryId;
			String mine = request.mine;
			String query = request.query;
			int packageId = request.packageId;
			HashMap filters = request.filters;

			// For a start of 0 this posts firstPageLoading true and nextPageLoading false. For a
			// start of 20 it posts the reverse.
			readFirstPageLoading(EventsViewModel.this).postValue(start == 0);
			readNextPageLoading(EventsViewModel.this).postValue(start > 0);
			readNoResults(EventsViewModel.this).postValue(false);

			return Transformations.map(
					LiveEvents.fetchEvents(start, query, categoryId, academyId, packageId, mine, filters),
					new Function() {
						@Override
						public Object apply(Object events) {
							return extractItems((EventList) events);
						}

						public List extractItems(EventList eventsList) {
							// LiveEvents delivers null when the request fails, the response is
							// empty or unparsable, or the task is cancelled. An empty list is
							// returned so the observer still clears the loading flags; hasMore is
							// left unchanged.
							if (eventsList == null) {
								readError(EventsViewModel.this).postValue(true);
								return new ArrayList();
							}

							// A page with no items sets hasMore false, so loadEvents drops later
							// next-page calls until the next start of 0.
							setHasMore(EventsViewModel.this, eventsList.isNonEmpty());

							return eventsList.getItems();
						}
					}
			);
		}
	});

	public EventsViewModel(Application application) {
		super(application);

		events.addSource(refreshResult, new Observer() {
			public void handleRefresh(Pair result) {

				readFirstPageLoading(EventsViewModel.this).postValue(false);
				readNextPageLoading(EventsViewModel.this).postValue(false);
				readNoResults(EventsViewModel.this).postValue(false);

				if (result == null) {
					return;
				}

				// TextUtils.isEmpty treats null as empty. A forced reload with no query only shows
				// the no-results state and fetches nothing.
				if (((EventRequest) result.first).forceReload && TextUtils.isEmpty(((EventRequest) result.first).query)) {
					readNoResults(EventsViewModel.this).postValue(true);
				} else {
					EventRequest request = (EventRequest) result.first;
					List list = (List) result.second;
					readEvents(EventsViewModel.this).postValue((list));
					// The refresh request is handed to the load-more path, which runs the actual
					// fetch for the first page.
					readLoadMoreRequest(EventsViewModel.this).postValue((request));
				}
			}

			@Override
			public void onChanged(Object pair) {
				handleRefresh((Pair) pair);
			}
		});

		// Each value posted to events is one page's items, not a running total. Any merging of
		// pages is left to the observers.
		events.addSource(loadMoreResult, new Observer() {
			public void handleLoadMore(List events) {
				readEvents(EventsViewModel.this).postValue((events));
				setFetchInProgress(EventsViewModel.this, false);

				readFirstPageLoading(EventsViewModel.this).postValue(false);
				readNextPageLoading(EventsViewModel.this).postValue(false);

				// The no-results state is judged only for a first-page request, using whichever
				// request loadMoreRequest currently holds.
				if (readLoadMoreRequest(EventsViewModel.this).getValue() != null && ((EventRequest) readLoadMoreRequest
						(EventsViewModel.this).getValue()).start == 0) {
					readNoResults(EventsViewModel.this).postValue(events.isEmpty());
				}
			}

			@Override
			public void onChanged(Object items) {
				handleLoadMore((List) items);
			}
		});
	}

	/**
	 * These static accessors let the anonymous observers and functions reach the private fields.
	 */
	static MutableLiveData readNoResults(EventsViewModel viewModel) {
		return viewModel.noResults;
	}

	static MutableLiveData readError(EventsViewModel viewModel) {
		return viewModel.error;
	}

	static MediatorLiveData readEvents(EventsViewModel viewModel) {
		return viewModel.events;
	}

	static MutableLiveData readLoadMoreRequest(EventsViewModel viewModel) {
		return viewModel.loadMoreRequest;
	}

	static void setFetchInProgress(EventsViewModel viewModel, boolean fetchInProgress) {
		viewModel.fetchInProgress = fetchInProgress;
	}

	static void setHasMore(EventsViewModel viewModel, boolean hasMore) {
		viewModel.hasMore = hasMore;
	}

	static MutableLiveData readFirstPageLoading(EventsViewModel viewModel) {
		return viewModel.firstPageLoading;
	}

	static MutableLiveData readNextPageLoading(EventsViewModel viewModel) {
		return viewModel.nextPageLoading;
	}

	public LiveData getEvents() {
		return events;
	}

	public MutableLiveData getError() {
		return error;
	}

	public MutableLiveData getNoResults() {
		return noResults;
	}

	/**
	 * Must run on the main thread, because both request sources are changed with setValue.
	 */
	public void loadEvents(long id, boolean forceReload, int start, String query,
	                       int categoryId, int academyId, int packageId, String mine,
	                       HashMap filters) {

		if (start == 0) {
			hasMore = true;
		}

		// Drops a next-page call while another is running or when the last page was empty; a
		// refresh goes ahead, and the page still running is dropped by the switch to it.
		if (start > 0 && (fetchInProgress || !hasMore)) {
			return;
		}

		if (start == 0) {
			refreshRequest.setValue(
					new EventRequest(id, forceReload, start, query, categoryId, academyId, packageId, mine, filters));
		} else {
			// Set before the request is issued, so a second next-page call made before this page
			// arrives is dropped by the check above.
			fetchInProgress = true;

			loadMoreRequest.setValue(
														  new EventRequest(id, forceReload, start, query, categoryId,
							                       academyId, packageId, mine, filters));
		}
	}

	public MutableLiveData getFirstPageLoading() {
		return firstPageLoading;
	}

	public LiveData getNextPageLoading() {
		return nextPageLoading;
	}

	/**
	 * Uses setValue, so the three flags change at once on the calling thread, which must be the
	 * main thread.
	 */
	public void resetLoading() {
		firstPageLoading.setValue(false);
		nextPageLoading.setValue(false);
		noResults.setValue(false);
	}

	/**
	 * Snapshot of one loadEvents call. The filters map is held as passed, not copied.
	 */
	private class EventRequest {
		final long id;
		final boolean forceReload;
		final int start;
		final String query;
		final int categoryId;
		final int academyId;
		final int packageId;
		final String mine;
		final HashMap filters;

		EventRequest(long id, boolean forceReload, int start, String query,
		             int categoryId, int academyId, int packageId, String mine,
		             HashMap filters) {
			this.id = id;
			this.forceReload = forceReload;
			this.start = start;
			this.query = query;
			this.categoryId = categoryId;
			this.academyId = academyId;
			this.packageId = packageId;
			this.mine = mine;
			this.filters = filters;
		}
	}
}
