/*
 * Loads one page of course training totals for an academy with a GET request, parses it into a
 * TrainingPage and hands it to an IndexedResultListener. The constructor fixes the academy,
 * category, sort order, compliance filter, page start and search text. fetchTotals runs on the
 * background thread. deliverResult reports a parsed page together with its startLazy offset, and
 * otherwise reports a null result.
 */
package app.dashboard2;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CourseTotalsTask extends AsyncTask {

	private final IndexedResultListener listener;

    private int academyId;
    private int categoryId;
    private String sortBy;
    private String compliance;
    private int startLazy;
    private String search;


	public CourseTotalsTask(int academyId, int categoryId, String sortBy, String compliance, int startLazy, String search, IndexedResultListener listener) {
		this.listener = listener;

		this.academyId = academyId;
		this.categoryId = categoryId;
		this.sortBy = sortBy;
		this.compliance = compliance;
		this.startLazy = startLazy;
		this.search = search;
	}

	protected TrainingPage fetchTotals(String... params) {
		String url = AppUtils.baseUrl;
        // Starts empty, so if encoding fails the request goes out with an empty search value.
        String tempSearch = "";
        try {
            tempSearch = URLEncoder.encode(search, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppUtils.logException(e);
        }
        // startLazy is the page's starting position; for example, 20 adds "&startLazy=20" to the
        // query. Only search is URL-encoded here.
        url += "course/training/actions.php?academy_id=" + String.valueOf(academyId) +
                    "&action=totals&compliance=" + compliance + "&page=academy_dashboard&search=" + tempSearch + "&sortBy=" + sortBy +
                    "&startLazy=" + String.valueOf(startLazy) + "&category_id=" + categoryId;
		final String result = ApiService.INSTANCE.doGetRequest(url,true);
        return TrainingPage.parse(result);
	}

	@Override
	protected Object doInBackground(Object[] objects) {
        // The copied String[] only satisfies fetchTotals' signature; its contents are not read.
        return fetchTotals(java.util.Arrays.copyOf(objects, objects.length, String[].class));
	}

	@Override
	protected void onCancelled() {
		listener.onCancelled(this);
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object object) {
        deliverResult((TrainingPage) object);
	}

    protected void deliverResult(TrainingPage object) {
		super.onPostExecute(object);
		try {
            if (object != null) {
				// A parsed page is delivered with startLazy so the listener knows where it
				// belongs. A null page, or an exception thrown by the listener, ends in onResult
				// with null instead.
				listener.onResultWithOffset(this, object, startLazy);
            } else {
				listener.onResult(this, null);
            }
        }//end of "try"
        catch (Exception e) {
			listener.onResult(this, null);
        }//end of "catch"
    }

}
