/*
 * Sends one poll action about a single answer of a question to the server on a background thread,
 * then reports back through the listener. The request body is a JSON object built from the values
 * given to the constructor. The raw response string alone decides between success and failure once
 * the task finishes.
 */
package core.schoox.polls2;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

public class PollActionTask extends AsyncTask
{

	private long academyId;
	private String action;
	private long pollId;
	private int questionId;
	private int answerId;

	private final PollActionListener listener;

	public PollActionTask(PollActionListener listener,long academyId,String action,long pollId,int questionId,int answerId)
	{
		this.listener = listener;
		this.academyId = academyId;
		this.action = action;
		this.pollId = pollId;
		this.questionId = questionId;
		this.answerId = answerId;
	}

	/**
	 * If a put throws, the exception is logged and the partly filled object is still returned and
	 * sent.
	 */
	private JSONObject buildRequestJson()
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("acadId",academyId);
			jo.put("action",action);
			jo.put("pollId",pollId);
			jo.put("questionId",questionId);
			jo.put("answerId",answerId);
		}
		catch (JSONException e)
		{
			AppUtils.logException(e);
		}
		return jo;
	}

	protected String sendRequest(String... urls)
	{
		// The URL is fixed, so the strings passed to execute are not used here.
		String urlToSend = AppUtils.baseUrl + "Polls/actions.php?";
		JSONObject jo = buildRequestJson();
		return ApiService.INSTANCE.doPostRequest(urlToSend,0,null,jo.toString(),true);
	}

	protected void handleResult(String result)
	{
		super.onPostExecute(result);
		try
		{
			// The response is not parsed here: any non-null string counts as success, and only
			// null is reported as failure.
			if (result != null)
				listener.onSuccess(this, result,questionId,answerId);
			else
				listener.onFailure(this, null);
		}
		catch (Exception e)
		{
			listener.onFailure(this, null);
		}
	}

	@Override
	protected Object doInBackground(Object[] objects) {

		// The execute arguments are copied into a String array only to match the sendRequest
		// signature.
		return sendRequest(java.util.Arrays.copyOf(objects, objects.length, String[].class));
	}

	@Override
	protected void onCancelled()
	{
		// The listener is told before the superclass hook runs.
		listener.onCancelled(this);
		super.onCancelled();
	}


	@Override
	protected void onPostExecute(Object o) {
		handleResult((String) o);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
