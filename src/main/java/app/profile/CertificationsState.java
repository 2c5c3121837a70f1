/*
 * Builds the certifications tab state from one API response in fromJson, the only method in this
 * document that fills its fields. The status code and message are stored first. A response without
 * a data object therefore still gives a state with its status, empty first pages, the constructed
 * access and permission holders and no credit types. Each of the five kinds is parsed from its own
 * key by ApiJsonParser.parseCertifications, which also receives that key as the kind name.
 */
package app.profile;

import core.schoox.profile.CreditSummary;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.ListItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The certifications tab of a profile: one first page per kind of certificate, which kinds the
 * viewer may see, the external credit types a new certificate can have, and whether the viewer
 * may add one. The status code is kept in position and the message in label (ListItem).
 */
public class CertificationsState extends ListItem {
    /**
     * Each list and holder starts non-null, so the getters return usable values even when the data
     * is missing.
     */
    private CertificationList courses = new CertificationList();
    private CertificationList learningPaths = new CertificationList();
    private CertificationList events = new CertificationList();
    private CertificationList externals = new CertificationList();
    private CertificationList externalCourses = new CertificationList();
    private SectionAccess sectionAccess = new SectionAccess();
    private CreditTypes types = new CreditTypes();
    private Permissions permissions = new Permissions();

    public static CertificationsState fromJson(JSONObject response) {
        CertificationsState state = new CertificationsState();
        state.setPosition(response.optInt("status", 0));
        state.setLabel(response.optString("message", ""));
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return state;
        }
        state.courses = ApiJsonParser.parseCertifications(data.optJSONObject("course"), "course");
        // The JSON key "curriculum" fills learningPaths, both here and in sectionAccess below.
        state.learningPaths = ApiJsonParser.parseCertifications(data.optJSONObject("curriculum"), "curriculum");
        state.events = ApiJsonParser.parseCertifications(data.optJSONObject("event"), "event");
        state.externals = ApiJsonParser.parseCertifications(data.optJSONObject("external"), "external");
        state.externalCourses = ApiJsonParser.parseCertifications(data.optJSONObject("externalCourse"), "externalCourse");
        JSONObject access = data.optJSONObject("sectionAccess");
        // Without a sectionAccess object the holder keeps its constructed values. With one, any
        // missing key is read as false.
        if (access != null) {
            state.sectionAccess.setCourse(access.optBoolean("course", false));
            state.sectionAccess.setLearningPath(access.optBoolean("curriculum", false));
            state.sectionAccess.setEvent(access.optBoolean("event", false));
            state.sectionAccess.setExternal(access.optBoolean("external", false));
            state.sectionAccess.setExternalCourse(access.optBoolean("externalCourse", false));
        }
        JSONArray types = data.optJSONArray("types");
        // The null check sits in the loop condition, so a missing types array simply adds no
        // credit types.
        for (int i = 0; types != null && i < types.length(); i++) {
            state.types.typeList.add(CreditSummary.CreditType.fromJson(types.optJSONObject(i)));
        }
        // Adding certificates is not allowed when the key is absent.
        state.permissions.canAddCertificates = data.optBoolean("canAddCertificates", false);
        return state;
    }

    public CertificationList getCourses() {
        return courses;
    }

    public CertificationList getLearningPaths() {
        return learningPaths;
    }

    public CertificationList getEvents() {
        return events;
    }

    public CertificationList getExternals() {
        return externals;
    }

    public CertificationList getExternalCourses() {
        return externalCourses;
    }

    public SectionAccess getSectionAccess() {
        return sectionAccess;
    }

    public CreditTypes getTypes() {
        return types;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    /** The external credit types a certificate added by hand can have. */
    public static class CreditTypes implements Serializable {
        /**
         * The list is final and fromJson fills it in place. The outer class can do this because it
         * can reach this private field.
         */
        private final ArrayList<CreditSummary.CreditType> typeList = new ArrayList<>();

        public ArrayList<CreditSummary.CreditType> getTypeList() {
            return typeList;
        }
    }

    /** What the viewer may do on this tab. */
    public static class Permissions implements Serializable {
        /**
         * fromJson writes this flag directly. It stays false unless the response data sets it.
         */
        private boolean canAddCertificates;

        public boolean canAddCertificates() {
            return canAddCertificates;
        }
    }
}
