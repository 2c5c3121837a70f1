/*
 * Gathers the help-widget settings from one server JSON object. "menu", "contactForm" and
 * "accessibilityForm" each hold nested objects, and each nested "default" or "login" object is
 * handed to the matching fromJson. A section or key that is missing or not an object leaves its
 * field null. Each child parser catches its own errors and returns null, so a bad child nulls only
 * that field, not the whole config.
 */
package melnovik;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class MelnoVikConfig implements Serializable {
    private HelpMenu defaultMenu;
    private HelpMenu loginMenu;
    private AccessibilityFormConfig accessibilityForm;
    private ContactFormConfig defaultContactForm;
    private ContactFormConfig loginContactForm;

    public static MelnoVikConfig fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        MelnoVikConfig melnoVikConfig = new MelnoVikConfig();

        try {
            // optJSONObject returns null for a value that is not an object, so the has check plus
            // this null check skip both absent and wrongly typed sections.
            if (jsonObject.has("menu") && jsonObject.optJSONObject("menu") != null) {
                JSONObject menuJsonObject = jsonObject.optJSONObject("menu");
                if (menuJsonObject.has("default")
                        && menuJsonObject.optJSONObject("default") != null) {
                    // HelpMenu.fromJson may return null, for example when "visible" is absent, and
                    // that null is stored as is.
                    melnoVikConfig.setDefaultMenu(
                            HelpMenu.fromJson(menuJsonObject.optJSONObject("default")));
                }
                if (menuJsonObject.has("login")
                        && menuJsonObject.optJSONObject("login") != null) {
                    melnoVikConfig.setLoginMenu(
                            HelpMenu.fromJson(menuJsonObject.optJSONObject("login")));
                }
            }
            if (jsonObject.has("contactForm")
                    && jsonObject.optJSONObject("contactForm") != null) {
                JSONObject contactFormJsonObject = jsonObject.optJSONObject("contactForm");
                if (contactFormJsonObject.has("default")
                        && contactFormJsonObject.optJSONObject("default") != null) {
                    // ContactFormConfig.fromJson returns null when, for example, a subject entry
                    // is not an object, and that null is stored directly.
                    melnoVikConfig.setDefaultContactForm(
                            ContactFormConfig.fromJson(
                                    contactFormJsonObject.optJSONObject("default")));
                }
                if (contactFormJsonObject.has("login")
                        && contactFormJsonObject.optJSONObject("login") != null) {
                    melnoVikConfig.setLoginContactForm(
                            ContactFormConfig.fromJson(
                                    contactFormJsonObject.optJSONObject("login")));
                }
            }
            if (jsonObject.has("accessibilityForm")
                    && jsonObject.optJSONObject("accessibilityForm") != null) {
                JSONObject accessibilityFormJsonObject =
                        jsonObject.optJSONObject("accessibilityForm");
                // Only the "default" entry is read under "accessibilityForm"; a "login" entry
                // there is ignored.
                if (accessibilityFormJsonObject.has("default")
                        && accessibilityFormJsonObject.optJSONObject("default") != null) {
                    melnoVikConfig.setAccessibilityForm(
                            AccessibilityFormConfig.fromJson(
                                    accessibilityFormJsonObject.optJSONObject("default")));
                }
            }
        } catch (Exception ex) {
            // Reached only by errors outside the child parsers, since those catch their own; the
            // whole config then comes back as null.
            AppUtils.logException(ex);
            return null;
        }

        return melnoVikConfig;
    }

    /**
     * Null when the section or its default entry was absent or failed to parse.
     */
    public AccessibilityFormConfig getAccessibilityForm() {
        return accessibilityForm;
    }

    public ContactFormConfig getDefaultContactForm() {
        return defaultContactForm;
    }

    public HelpMenu getDefaultMenu() {
        return defaultMenu;
    }

    /** The help menu shown inside the app (the default one); settings screens name it so. */
    public HelpMenu getHelpMenu() {
        // Returns the same object as getDefaultMenu.
        return defaultMenu;
    }

    public void setAccessibilityForm(AccessibilityFormConfig accessibilityForm) {
        this.accessibilityForm = accessibilityForm;
    }

    public void setDefaultContactForm(ContactFormConfig defaultContactForm) {
        this.defaultContactForm = defaultContactForm;
    }

    public void setLoginContactForm(ContactFormConfig loginContactForm) {
        this.loginContactForm = loginContactForm;
    }

    public void setDefaultMenu(HelpMenu defaultMenu) {
        this.defaultMenu = defaultMenu;
    }

    public void setLoginMenu(HelpMenu loginMenu) {
        this.loginMenu = loginMenu;
    }
}
