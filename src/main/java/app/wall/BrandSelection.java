/*
 * Parses a response string into a brand list plus an active flag and a selected id, all read from
 * its "brands" object; parse fills a new instance through the setters and returns it.
 */
package app.wall;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandSelection implements Serializable {

	private int active;
    private long selected;
    private ArrayList<Brand> brands;

	BrandSelection() {
	}

	/**
	 * Returns null, after logging, when the text is not JSON or lacks the "brands" object or its
	 * "data" array; a missing "active" or "selected" defaults to 0. For example
	 * {"brands":{"selected":5,"data":[{"id":5,"title":"A"}]}} gives active 0, selected 5 and one
	 * Brand.
	 */
	public static BrandSelection parse(String responseStr){
		BrandSelection brandSelection = new BrandSelection();
		try {
			JSONObject mainObject = new JSONObject(responseStr);
			JSONObject brandsJson = mainObject.getJSONObject("brands");
			brandSelection.setActive(brandsJson.optInt("active", 0));
			brandSelection.setSelected(brandsJson.optLong("selected", 0));
			JSONArray data = brandsJson.getJSONArray("data");

			ArrayList<Brand> brands = new ArrayList<>();
			if (data != null) {
				for (int i = 0; i < data.length(); i++) {
					brands.add(Brand.fromJson(data.getJSONObject(i)));
				}
			}
			brandSelection.setBrands(brands);
			return brandSelection;
		} catch (Exception e) {
			AppUtils.logException(e);
			return null;
		}
	}

	public int getActive() {
		return active;
	}

	public ArrayList<Brand> getBrands() {
		return brands;
	}

	public long getSelected() {
		return selected;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public void setBrands(ArrayList<Brand> brands) {
		this.brands = brands;
	}

	public void setSelected(long selected) {
		this.selected = selected;
	}

}
