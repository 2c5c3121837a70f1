/*
 * Parses sign-off state from JSON: progress, coach and coachee sign-off times, the coach signer's
 * id and names, both signature image URLs, and the signOff and removeSignOff action URLs. Whole
 * sections are looked up with opt calls and skipped when absent. Fields inside a present section
 * are read with get calls, so a missing id, name or url makes fromJson log the error and return
 * null.
 */
package app.model;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class SessionSignOff extends ListItem {
	//	progress property
	//  > needs embed=coachSigner,coacheeSignatureImage,coachSignatureImage
	private int progress;
	private String coachSignOffAt,coacheeSignOffAt, signOffUrl,removeSignOffUrl,coachSignatureUrl,coacheeSignatureUrl,coachFirstName,coachLastName;
	private long coachId;
	
	
	public SessionSignOff() {
	}

	public static SessionSignOff fromJson(final JSONObject jObject) {
		if (jObject == null) {
			return null;
		}
		// Unlike the other parsers here, setSelected is never called, so selection keeps whatever
		// ListItem starts with.
		SessionSignOff ss = new SessionSignOff();
		try {
			// Progress defaults to 0 and both sign-off times to empty strings when absent.
			ss.setProgress(jObject.optInt("progress", 0));
			ss.setCoachSignOffAt(jObject.optString("coachSignOffAt",""));
			ss.setCoacheeSignOffAt(jObject.optString("coacheeSignOffAt",""));
			
			JSONObject jEmbedded = jObject.optJSONObject("_embedded");
			if (jEmbedded != null) {
				JSONObject jCoachSigner = jEmbedded.optJSONObject("coachSigner");
				if (jCoachSigner != null) {
					// All three fields are required once coachSigner is present. No coachee signer
					// is read, so no coachee id or name is kept.
					ss.setCoachId(jCoachSigner.getLong("id"));
					ss.setCoachFirstName(jCoachSigner.getString("firstName"));
					ss.setCoachLastName(jCoachSigner.getString("lastName"));
					
				}
				// Each signature URL stays null when its image object is absent.
				JSONObject jCoachSignatureUrl = jEmbedded.optJSONObject("coachSignatureImage");
				if(jCoachSignatureUrl !=null)
					ss.setCoachSignatureUrl(jCoachSignatureUrl.getString("url"));
				JSONObject jCoacheeSignatureUrl = jEmbedded.optJSONObject("coacheeSignatureImage");
				if(jCoacheeSignatureUrl !=null)
					ss.setCoacheeSignatureUrl(jCoacheeSignatureUrl.getString("url"));
			}
			JSONObject jActions = jObject.optJSONObject("_actions");
			if(jActions!=null){
				JSONObject jSignOff = jActions.optJSONObject("signOff");
				if(jSignOff!=null){
					// The two actions are checked independently, so both URLs, either one, or
					// neither may be set.
					ss.setSignOffUrl(jSignOff.getString("url"));
				}
				JSONObject jRemoveSignOff = jActions.optJSONObject("removeSignOff");
				if(jRemoveSignOff!=null){
					ss.setRemoveSignOffUrl(jRemoveSignOff.getString("url"));
				}
			}
			return ss;
		} catch (Exception e) {
			AppUtils.logException(e);
		}
		return null;
	}


	public String getCoachSignOffAt() {
		return coachSignOffAt;
	}


	public String getCoachSignatureUrl() {
		return coachSignatureUrl;
	}


	public String getCoachFirstName() {
		return coachFirstName;
	}


	public long getCoachId() {
		return coachId;
	}


	public String getCoachLastName() {
		return coachLastName;
	}


	public String getCoacheeSignOffAt() {
		return coacheeSignOffAt;
	}


	public String getCoacheeSignatureUrl() {
		return coacheeSignatureUrl;
	}


	public int getProgress() {
		return progress;
	}


	public String getRemoveSignOffUrl() {
		return removeSignOffUrl;
	}


	public String getSignOffUrl() {
		return signOffUrl;
	}


	public void setCoachSignOffAt(String coachSignOffAt) {
		this.coachSignOffAt = coachSignOffAt;
	}


	public void setCoachSignatureUrl(String coachSignatureUrl) {
		this.coachSignatureUrl = coachSignatureUrl;
	}


	public void setCoachFirstName(String coachFirstName) {
		this.coachFirstName = coachFirstName;
	}


	public void setCoachId(long coachId) {
		this.coachId = coachId;
	}


	public void setCoachLastName(String coachLastName) {
		this.coachLastName = coachLastName;
	}


	public void setCoacheeSignOffAt(String coacheeSignOffAt) {
		this.coacheeSignOffAt = coacheeSignOffAt;
	}


	public void setCoacheeSignatureUrl(String coacheeSignatureUrl) {
		this.coacheeSignatureUrl = coacheeSignatureUrl;
	}


	public void setProgress(int progress) {
		this.progress = progress;
	}


	public void setRemoveSignOffUrl(String removeSignOffUrl) {
		this.removeSignOffUrl = removeSignOffUrl;
	}


	public void setSignOffUrl(String signOffUrl) {
		this.signOffUrl = signOffUrl;
	}
	
}
