/*
 * Builds a dialog description from a JSON object: a message, a password flag and two ordered
 * button lists, top and bottom. VignetteDialog.fromJson reads the plain fields with defaults, then
 * walks the "top" and "bottom" arrays of the "buttons" object and hands each element to
 * VignetteButton.fromJson. Parsing errors are logged rather than thrown, so callers get a partly
 * filled object instead of an exception, and only null input yields null.
 */
package core.schoox.vignettes;

import app.progress.ApiModel;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VignetteDialog extends ApiModel {

    private String message;
    private boolean providePassword;
    /**
     * Both lists start empty and fromJson replaces one only when its JSON array exists, so a
     * missing array leaves an empty list rather than null.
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

    public void setBottomButtons(List bottomButtons) {
        this.bottomButtons = bottomButtons;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setProvidePassword(boolean providePassword) {
        this.providePassword = providePassword;
    }

    public void setTopButtons(List topButtons) {
        this.topButtons = topButtons;
    }

    public static class VignetteButton extends ApiModel {

        private String action;
        private String href;
        private String label;

        private String cssClass;

        public String getAction() {
            return this.action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setCssClass(String cssClass) {
            this.cssClass = cssClass;
        }

        public void setHref(String href) {
            this.href = href;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * Returns null only for null input; each missing key becomes an empty string, so
         * {"label":"OK"} gives label "OK" and empty action, class and href.
         */
        public static VignetteButton fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            VignetteButton vignette = new VignetteButton();
            try {
                vignette.setAction(json.optString("action", ""));
                // The JSON key "class" fills cssClass.
                vignette.setCssClass(json.optString("class", ""));
                vignette.setLabel(json.optString("label", ""));
                vignette.setHref(json.optString("href", ""));
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            return vignette;
        }
    }

    public static VignetteDialog fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        VignetteDialog vignetteDialog = new VignetteDialog();
        try {
            vignetteDialog.setMessage(json.optString("message", ""));
            vignetteDialog.setProvidePassword(json.optBoolean("providePassword", false));
            JSONObject buttons = json.optJSONObject("buttons");
            if (buttons != null) {
                JSONArray buttonArray = buttons.optJSONArray("top");
                if (buttonArray != null) {
                    List topButtons = new ArrayList();
                    for (int i = 0; i < buttonArray.length(); i++) {
                        // getJSONObject throws when an entry is not an object; the outer catch
                        // then logs it, the top list is never set and the bottom array is not
                        // read.
                        topButtons.add(VignetteButton.fromJson(buttonArray.getJSONObject(i)));
                    }
                    vignetteDialog.setTopButtons(topButtons);
                }
                buttonArray = buttons.optJSONArray("bottom");
                if (buttonArray != null) {
                    List bottomButtons = new ArrayList();
                    for (int i = 0; i < buttonArray.length(); i++) {
                        // optJSONObject gives null for a non-object entry and the button parser
                        // returns null for that, so the bottom list can hold null elements at
                        // those positions.
                        bottomButtons.add(VignetteButton.fromJson(buttonArray.optJSONObject(i)));
                    }
                    vignetteDialog.setBottomButtons(bottomButtons);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return vignetteDialog;
    }
}
