/*
 * Builds a form from JSON. Form items come from the nested _embedded.formItems._embedded.formItems
 * array through FormItemOutcome.fromJson, and sections come from each _embedded.body entry's
 * section object through CoachingCardSection.fromJson. The download URL and description are copied
 * after that. Any exception is logged and makes the whole result null.
 */
package app.model;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoachingForm extends ListItem {
	/**
	 * Both lists start empty, so getters on a constructor-built instance return empty lists until
	 * a setter replaces them.
	 */
	private ArrayList sections = new ArrayList(), formItems = new ArrayList();
	private String description, downloadUrl;
	/**
	 * Defaults to -1. fromJson never sets it, so only setPosition2 changes it.
	 */
	private int	position2 = -1;

	public CoachingForm() {
	}

	public static CoachingForm fromJson(final JSONObject jObject) {
		if (jObject == null) {
			return null;
		}
		CoachingForm cf = new CoachingForm();
		cf.setSelected(false);
		try {
			ArrayList sections = new ArrayList();
			ArrayList formItems = new ArrayList();			
			if (jObject.has("_embedded")) {
				JSONObject jEmbedded = jObject.getJSONObject("_embedded");
				if (jEmbedded.has("formItems")) {
					JSONObject jFormItems = jEmbedded.getJSONObject("formItems");
					if (jFormItems.has("_embedded")) {
						JSONObject _jFormItems = jFormItems.getJSONObject("_embedded");
						// Each level of the form-items path is optional: a missing key or a
						// non-array value just leaves the item list empty.
						JSONArray jFormItemsArray = _jFormItems.optJSONArray("formItems");
						if (jFormItemsArray!=null) {
							for (int i=0 ; i<jFormItemsArray.length() ; i++) {
								formItems.add(FormItemOutcome.fromJson(jFormItemsArray.getJSONObject(i)));
							}
						}
					}					
				}
				
				// Unlike the form items, body is required whenever _embedded exists, so its
				// absence throws and fails the parse. A body entry without a section object passes
				// null to CoachingCardSection.fromJson.
				JSONArray jBody = jEmbedded.getJSONArray("body");
				for (int i=0 ; i<jBody.length() ; i++) {
					JSONObject jSection = jBody.getJSONObject(i).optJSONObject("section");
					sections.add(CoachingCardSection.fromJson(jSection));
				}					
			}
			
			// Set even when _embedded is absent, giving two empty lists.
			cf.setFormItems(formItems);
			cf.setSections(sections);

			JSONObject jActions = jObject.optJSONObject("_actions");
			if(jActions != null){
				// A download object without a url string throws and fails the whole form.
				JSONObject jDownload = jActions.optJSONObject("download");
				if(jDownload != null)
					cf.setDownloadUrl(jDownload.getString("url"));
			}
			cf.setDescription(jObject.optString("description",""));
			
			return cf;
		} catch (Exception e) {
			AppUtils.logException(e);
		}
		return null;
	}
	public String getDescription() {
		return description;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public ArrayList getFormItems() {
		return formItems;
	}
	public ArrayList getSections() {
		return sections;
	}
	public int getPosition2() {
		return position2;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public void setFormItems(ArrayList formItems) {
		this.formItems = formItems;
	}
	public void setSections(ArrayList sections) {
		this.sections = sections;
	}
	public void setPosition2(int position2) {
		this.position2 = position2;
	}
	
}
