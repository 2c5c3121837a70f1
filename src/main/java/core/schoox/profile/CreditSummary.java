/*
 * Turns a credit summary JSON object into Serializable value objects: a request count, a list of
 * credit rules and a list of credit types. CreditCertificate is parsed from a JSON object in the
 * same way. The top-level fromJson fills its lists by calling the nested CreditRule and CreditType
 * fromJson once per array element. Each fromJson reads through org.json opt lookups, so missing
 * keys give defaults such as 0 or an empty string rather than exceptions.
 */
package core.schoox.profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lists start empty, have no setters and are filled in place through their getters, so a
 * summary never holds a null list.
 */
public class CreditSummary implements Serializable {
    private List<CreditRule> rules = new ArrayList<>();
    private List<CreditType> types = new ArrayList<>();
    private int requestsCount;

    /**
     * A rules or types key that is absent or not an array leaves that list empty, and elements are
     * added in array order. A missing requestsCount gives 0.
     */
    public static CreditSummary fromJson(JSONObject json) {
        CreditSummary summary = new CreditSummary();
        summary.setRequestsCount(json.optInt("requestsCount", 0));

        JSONArray rules = json.optJSONArray("rules");
        if (rules != null) {
            for (int i = 0; i < rules.length(); i++) {
                summary.getRules().add(CreditRule.fromJson(rules.optJSONObject(i)));
            }
        }

        JSONArray types = json.optJSONArray("types");
        if (types != null) {
            for (int i = 0; i < types.length(); i++) {
                summary.getTypes().add(CreditType.fromJson(types.optJSONObject(i)));
            }
        }

        return summary;
    }

    public List<CreditRule> getRules() {
        return rules;
    }

    public List<CreditType> getTypes() {
        return types;
    }

    public void setRequestsCount(int requestsCount) {
        this.requestsCount = requestsCount;
    }

    /**
     * A missing id or name becomes the empty string.
     */
    public static class CreditType implements Serializable {
        private String typeId;
        private String typeName;

        public static CreditType fromJson(JSONObject json) {
            CreditType credit = new CreditType();
            credit.setTypeId(json.optString("id", ""));
            credit.setTypeName(json.optString("name", ""));
            return credit;
        }

        public String getTypeId() {
            return typeId;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }
    }

    /**
     * Each nested object (above, category, job, period, completion) is optional. When one is
     * absent, its fields keep Java defaults, which are 0 for ids and null for strings. When the
     * object is present but lacks a name, the name becomes the empty string.
     */
    public static class CreditRule implements Serializable {
        private int ruleId;
        private String credits;
        private int aboveId;
        private String aboveName;
        private int categoryId;
        private String categoryName;
        private int jobId;
        private String jobName;
        private int periodId;
        private String periodName;
        private String completion;
        private String cycle;

        public static CreditRule fromJson(JSONObject json) {
            CreditRule rule = new CreditRule();
            rule.setRuleId(json.optInt("id", 0));
            // Unlike the other fields, credits has no explicit default; optString then returns the
            // empty string when the key is absent.
            rule.setCredits(json.optString("credits"));

            JSONObject above = json.optJSONObject("above");
            if (above != null) {
                rule.setAboveId(above.optInt("id", 0));
                rule.setAboveName(above.optString("name", ""));
            }

            JSONObject category = json.optJSONObject("category");
            if (category != null) {
                rule.setCategoryId(category.optInt("id", 0));
                rule.setCategoryName(category.optString("name", ""));
            }

            JSONObject job = json.optJSONObject("job");
            if (job != null) {
                rule.setJobId(job.optInt("id", 0));
                rule.setJobName(job.optString("name", ""));
            }

            JSONObject period = json.optJSONObject("period");
            if (period != null) {
                rule.setPeriodId(period.optInt("id", 0));
                rule.setPeriodName(period.optString("name", ""));
                // cycle is read from inside the period object, not from the rule itself.
                rule.setCycle(period.optString("cycle", ""));
            }

            JSONObject completion = json.optJSONObject("completion");
            if (completion != null) {
                // Only the value field of the completion object is kept.
                rule.setCompletion(completion.optString("value", ""));
            }
            return rule;
        }

        public String getAboveName() {
            return aboveName;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getCompletion() {
            return completion;
        }

        public String getCredits() {
            return credits;
        }

        /**
         * Builds job name plus category in parentheses, for example Manager and Sales give
         * "Manager (Sales)". A null name is joined as the text null.
         */
        public String getJobLabel() {
            return jobName + " (" + categoryName + ")";
        }

        public String getJobName() {
            return jobName;
        }

        public String getCycle() {
            // The server may send the literal text "null" for cycle, which is shown as empty. If
            // "period" was absent, cycle is null and is also shown as empty.
            return cycle == null || cycle.equalsIgnoreCase("null") ? "" : cycle;
        }

        public String getPeriodName() {
            return periodName;
        }

        public void setAboveId(int aboveId) {
            this.aboveId = aboveId;
        }

        public void setAboveName(String aboveName) {
            this.aboveName = aboveName;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public void setCompletion(String completion) {
            this.completion = completion;
        }

        public void setCredits(String credits) {
            this.credits = credits;
        }

        public void setRuleId(int ruleId) {
            this.ruleId = ruleId;
        }

        public void setJobId(int jobId) {
            this.jobId = jobId;
        }

        public void setJobName(String jobName) {
            this.jobName = jobName;
        }

        public void setCycle(String cycle) {
            this.cycle = cycle;
        }

        public void setPeriodId(int periodId) {
            this.periodId = periodId;
        }

        public void setPeriodName(String periodName) {
            this.periodName = periodName;
        }
    }

    /**
     * Every field defaults to the empty string, and the JSON key dateUTC maps to dateUtc.
     */
    public static class CreditCertificate implements Serializable {
        private String certificateId;
        private String source;
        private String type;
        private String dateUtc;
        private String points;
        private String download;
        private String key;

        public static CreditCertificate fromJson(JSONObject json) {
            CreditCertificate certificate = new CreditCertificate();
            certificate.setCertificateId(json.optString("id", ""));
            certificate.setSource(json.optString("source", ""));
            certificate.setType(json.optString("type", ""));
            certificate.setDateUtc(json.optString("dateUTC", ""));
            certificate.setPoints(json.optString("points", ""));
            certificate.setDownload(json.optString("download", ""));
            certificate.setKey(json.optString("key", ""));
            return certificate;
        }

        public String getDateUtc() {
            return dateUtc;
        }

        public String getDownload() {
            return download;
        }

        public String getCertificateId() {
            return certificateId;
        }

        public String getPoints() {
            return points;
        }

        public String getSource() {
            return source;
        }

        public String getType() {
            return type;
        }

        /**
         * Only the text false, in any letter case, marks a certificate as not downloadable. An
         * empty or missing download value still counts as downloadable.
         */
        public boolean isDownloadable() {
            return !"false".equalsIgnoreCase(download);
        }

        public void setDateUtc(String dateUtc) {
            this.dateUtc = dateUtc;
        }

        public void setDownload(String download) {
            this.download = download;
        }

        public void setCertificateId(String certificateId) {
            this.certificateId = certificateId;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setPoints(String points) {
            this.points = points;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

}
