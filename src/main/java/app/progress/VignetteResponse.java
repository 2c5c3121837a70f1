package app.progress;

import core.schoox.utils.ApiResult;
import core.schoox.utils.AppUtils;
import core.schoox.vignettes.Vignette;
import core.schoox.vignettes.VignetteDialog;

import org.json.JSONObject;

/**
 * Parses an API reply with an optional vignette and extra dialog under "data". Status and message
 * go into the inherited ApiResult fields, defaulting to 0 and an empty string. Nested parts are
 * parsed only when their keys exist, and a "data" value that is not an object is skipped by the
 * null check, leaving both null.
 */
public class VignetteResponse extends ApiResult {
    private Vignette vignette;
    private VignetteDialog extra;

    public static VignetteResponse fromJson(JSONObject in) {
        if (in == null) return null;
        VignetteResponse ob = new VignetteResponse();
        ob.setSelected(false);
        try {
            ob.setStatus(in.optInt("status", 0));
            ob.setLabel(in.optString("message", ""));
            if (in.has("data")) {
                JSONObject data = in.optJSONObject("data");
                if (data != null) {
                    if (data.has("vignette")) {
                        // The vignette is built by Vignette.parse, while the extra dialog uses
                        // VignetteDialog.fromJson. An exception from either is logged by the catch
                        // below, and the fields already set are kept.
                        ob.setVignette(Vignette.parse(data.optJSONObject("vignette")));
                    }
                    if (data.has("extra")) {
                        ob.setExtra(VignetteDialog.fromJson(data.optJSONObject("extra")));
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return ob;
    }

    public Vignette getVignette() {
        return vignette;
    }

    public void setVignette(Vignette vignette) {
        this.vignette = vignette;
    }

    public VignetteDialog getExtra() {
        return extra;
    }

    public void setExtra(VignetteDialog extra) {
        this.extra = extra;
    }
}
