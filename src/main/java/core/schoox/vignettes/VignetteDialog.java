package core.schoox.vignettes;

import app.progress.ApiModel;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client model of a dialog described by server JSON: a message, whether a password must be
 * entered, and two lists of buttons.
 */
public class VignetteDialog extends ApiModel {

    private String message;
    private boolean providePassword;
    /**
     * Both lists start empty, so a dialog parsed without "buttons", "top" or "bottom" has empty
     * lists, never null ones.
     */
    private List topButtons = new ArrayList();
    private List bottomButtons = new ArrayList();

    public List getBottomButtons() {
        return this.bottomButtons;
    }

    public String getMessage() {
        return this.message;
    }

    public boolean isProvidePassword() {
        return this.providePassword;
    }

    public List getTopButtons() {
        return this.topButtons;
    }

    public void setBottomButtons(List list) {
        this.bottomButtons = list;
    }

    public void setMessage(String str) {
        this.message = str;
    }

    public void setProvidePassword(boolean z) {
        this.providePassword = z;
    }

    public void setTopButtons(List list) {
        this.topButtons = list;
    }

    public static class VignetteButton extends ApiModel {

        private String action;
        private String href;
        private String label;

        private String cssClass;

        public String getAction() {
            return this.action;
        }

        public void setAction(String str) {
            this.action = str;
        }

        public void setCssClass(String str) {
            this.cssClass = str;
        }

        public void setHref(String str) {
            this.href = str;
        }

        public void setLabel(String str) {
            this.label = str;
        }

        /**
         * Returns null only for a null object; every missing key becomes an empty string, so
         * callers can read fields without null checks.
         */
        public static VignetteButton fromJson(JSONObject jSONObject) {
            if (jSONObject == null) {
                return null;
            }
            VignetteButton vignette = new VignetteButton();
            try {
                vignette.setAction(jSONObject.optString("action", ""));
                vignette.setCssClass(jSONObject.optString("class", ""));
                vignette.setLabel(jSONObject.optString("label", ""));
                vignette.setHref(jSONObject.optString("href", ""));
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            return vignette;
        }
    }

    /**
     * Returns null only for null input. If parsing fails partway, the exception is logged and the
     * partly filled dialog is still returned, with any list not yet reached left empty.
     */
    public static VignetteDialog fromJson(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        VignetteDialog vignetteDialog = new VignetteDialog();
        try {
            vignetteDialog.setMessage(jSONObject.optString("message", ""));
            vignetteDialog.setProvidePassword(jSONObject.optBoolean("providePassword", false));
            JSONObject optJSONObject = jSONObject.optJSONObject("buttons");
            if (optJSONObject != null) {
                JSONArray optJSONArray = optJSONObject.optJSONArray("top");
                if (optJSONArray != null) {
                    List arrayList = new ArrayList();
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        // getJSONObject throws when an entry is not an object, which abandons the
                        // rest of parsing, including the bottom buttons.
                        arrayList.add(VignetteButton.fromJson(optJSONArray.getJSONObject(i)));
                    }
                    vignetteDialog.setTopButtons(arrayList);
                }
                optJSONArray = optJSONObject.optJSONArray("bottom");
                if (optJSONArray != null) {
                    List arrayList2 = new ArrayList();
                    for (int i2 = 0; i2 < optJSONArray.length(); i2++) {
                        // optJSONObject yields null for a non-object entry, so this list can hold
                        // null buttons instead of failing.
                        arrayList2.add(VignetteButton.fromJson(optJSONArray.optJSONObject(i2)));
                    }
                    vignetteDialog.setBottomButtons(arrayList2);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return vignetteDialog;
    }
}
