/*
 * Fetches one exam's info with a GET to the exams2 endpoint, built from the base URL and exam id,
 * off the main thread. It hands the raw response string to the listener on the main thread; with a
 * null listener the result is dropped.
 */
package core.schoox.exams;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

public class ExamInfoTask extends AsyncTask<Void, Void, String>{

	private ExamInfoListener listener;
	private int examId;

	ExamInfoTask(int exam_id, ExamInfoListener listener) {
		this.examId=exam_id;
		this.listener=listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		String url=AppUtils.baseUrl+"mobile/exams2.php?action=get_info&exam_id="+examId;
		return ApiService.INSTANCE.doGetRequest(url,true);
	}

	@Override
	protected void onPostExecute(String result) {
		if(listener!=null){
			listener.onInfoLoaded(result);
		}
	}

}
