/*
 * Builds a ProfileInfo from a JSON response object. The envelope's status and message go into the
 * inherited position and label, and each section under "data" is parsed only when its key is
 * present, so an absent section leaves its field null. A section key whose value has the wrong
 * JSON type still yields a container in most cases: country, basicInfo, interactions and
 * permissions get a fresh object with no values set, and experiences, educations and customFields
 * get an empty list. languagesInfo and unitsJobs stay null in that case. Parsed items reuse
 * general holder types whose setter names differ from the JSON keys, so fromJson is where the
 * key-to-setter mapping lives.
 */
package app.profile;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileInfo extends ListItem {
    private BasicInfo basicInfo;
    private String bio;
    private boolean canEdit;
    private Country country;
    private ArrayList<UserProfile> customFields;
    private ArrayList<StatItem> educations;
    private ArrayList<CertificateItem> experiences;
    private PrivacyFlags interactions;
    private ListPair languagesInfo;
    private SectionAccess permissions;
    private ArrayList<SectionData> unitsJobs;

    /**
     * Returns null only for a null response; any other input gives a ProfileInfo, even without
     * "data". Missing values fall back to the defaults passed to opt*: 0 for status, "" for
     * strings, false for booleans, -1 for most ids.
     */
    public static ProfileInfo fromJson(JSONObject response) {
        if(response == null) return null;
        ProfileInfo profile = new ProfileInfo();
        profile.setSelected(false);
        // status is stored through setPosition and message through setLabel; setSelected(false)
        // clears the inherited selection flag.
        profile.setPosition(response.optInt("status", 0));
        profile.setLabel(response.optString("message", ""));
        if(response.has("data")) {
            JSONObject data = response.optJSONObject("data");
            if(data != null) {
                profile.setBio(data.optString("bio", ""));
                profile.setCanEdit(data.optBoolean("canEdit", false));
                if(data.has("country")) {
                    JSONObject countryObj = data.optJSONObject("country");
                    Country country = new Country();
                    if(countryObj != null) {
                        country.setId(countryObj.optInt("id", -1));
                        country.setName(countryObj.optString("name", ""));
                    }
                    profile.setCountry(country);
                }
                if(data.has("basicInfo")) {
                    JSONObject basicInfoObj = data.optJSONObject("basicInfo");
                    BasicInfo basicInfo = new BasicInfo();
                    if(basicInfoObj != null) {
                        basicInfo.setId(basicInfoObj.optInt("id", -1));
                        basicInfo.setFirstname(basicInfoObj.optString("firstname", ""));
                        basicInfo.setLastname(basicInfoObj.optString("lastname", ""));
                        basicInfo.setEmail(basicInfoObj.optString("email", ""));
                        basicInfo.setDisplayName(basicInfoObj.optString("displayName", ""));
                        basicInfo.setUsePreferred(basicInfoObj.optBoolean("usePreferred", false));
                        basicInfo.setPreferred(basicInfoObj.optString("preferred", ""));
                    }
                    profile.setBasicInfo(basicInfo);
                }
                if(data.has("interactions")) {
                    JSONObject interactionsObj = data.optJSONObject("interactions");
                    PrivacyFlags flags = new PrivacyFlags();
                    if(interactionsObj != null) {
                        // The interaction flags go into PrivacyFlags in fixed pairs: acceptFriend
                        // to setShowEmail, pendingRequest to setShowPhone, addFriend to
                        // setShowAddress, removeFriend to setShowBirthday and awardBadge to
                        // setShowSocial. Anything reading getInteractions must use this same
                        // pairing.
                        flags.setShowEmail(interactionsObj.optBoolean("acceptFriend", false));
                        flags.setShowPhone(interactionsObj.optBoolean("pendingRequest", false));
                        flags.setShowAddress(interactionsObj.optBoolean("addFriend", false));
                        flags.setShowBirthday(interactionsObj.optBoolean("removeFriend", false));
                        flags.setShowSocial(interactionsObj.optBoolean("awardBadge", false));
                    }
                    profile.setInteractions(flags);
                }
                if(data.has("languagesInfo")) {
                    JSONObject languagesInfoObj = data.optJSONObject("languagesInfo");
                    if(languagesInfoObj != null) {
                        ListPair pair = new ListPair();
                        ArrayList<LanguageLevel> levels = new ArrayList<>();
                        // Levels become the ListPair's secondary items and languages its primary
                        // items. Each list is empty, not null, when its array is missing.
                        if(languagesInfoObj.has("levels")) {
                            JSONArray levelsArray = languagesInfoObj.optJSONArray("levels");
                            if(levelsArray != null) {
                                for(int i = 0; i < levelsArray.length(); i++) {
                                    JSONObject levelObj = levelsArray.optJSONObject(i);
                                    LanguageLevel level = new LanguageLevel();
                                    level.setId(levelObj.optInt("id", -1));
                                    level.setName(levelObj.optString("name", ""));
                                    levels.add(level);
                                }
                            }
                        }
                        pair.setSecondaryItems(levels);
                        ArrayList<core.schoox.profile.Country> languagesList = new ArrayList<>();
                        JSONArray languagesArray = languagesInfoObj.optJSONArray("languages");
                        if(languagesArray != null) {
                            for(int i = 0; i < languagesArray.length(); i++) {
                                JSONObject languageObj = languagesArray.optJSONObject(i);
                                // Each language uses core.schoox.profile.Country, a different type
                                // from this class's country field. The pairings are: language to
                                // name, level to rank, isprimary to active, code to abbr and label
                                // to region. An empty flag string goes through nullIfEmpty.
                                core.schoox.profile.Country language = new core.schoox.profile.Country();
                                language.setId(languageObj.optInt("id", -1));
                                language.setName(languageObj.optString("language", ""));
                                language.setRank(languageObj.optInt("level", -1));
                                language.setFlag(AppUtils.nullIfEmpty(languageObj.optString("flag", "")));
                                language.setActive(languageObj.optBoolean("isprimary", false));
                                language.setAbbr(languageObj.optString("code", ""));
                                language.setRegion(languageObj.optString("label", ""));
                                languagesList.add(language);
                            }
                        }
                        pair.setPrimaryItems(languagesList);
                        profile.setLanguagesInfo(pair);
                    }
                }
                if(data.has("experiences")) {
                    JSONArray experiencesArray = data.optJSONArray("experiences");
                    ArrayList<CertificateItem> experiences = new ArrayList<>();
                    if(experiencesArray != null) {
                        for(int i = 0; i < experiencesArray.length(); i++) {
                            JSONObject experienceObj = experiencesArray.optJSONObject(i);
                            // Experiences map onto CertificateItem as follows: company to name,
                            // title to url, notes (through nullIfEmpty) to description, start_date
                            // and end_date to code and type, and present to done. startDay,
                            // startMonth and startYear go to attempts, passed and maxAttempts.
                            CertificateItem experience = new CertificateItem();
                            experience.setId(experienceObj.optInt("id", -1));
                            experience.setName(experienceObj.optString("company", ""));
                            experience.setUrl(experienceObj.optString("title", ""));
                            experience.setDescription(AppUtils.nullIfEmpty(experienceObj.optString("notes", "")));
                            experience.setCode(experienceObj.optString("start_date", ""));
                            experience.setType(experienceObj.optString("end_date", ""));
                            experience.setDone(experienceObj.optBoolean("present", false));
                            // A present startTimestamp is multiplied by 1000, so 1700 becomes
                            // 1700000; a missing one stays -1 instead of turning into -1000.
                            experience.setStartTime(experienceObj.optLong("startTimestamp", -1) != -1 ? experienceObj.optLong("startTimestamp", -1) * 1000 : -1);
                            experience.setAttempts(experienceObj.optInt("startDay", -1));
                            experience.setPassed(experienceObj.optInt("startMonth", -1));
                            experience.setMaxAttempts(experienceObj.optInt("startYear", -1));
                            // When present is true, any end fields in the JSON are ignored: end
                            // time becomes -1 and score, rating and credits become 0. Otherwise
                            // endTimestamp is scaled like the start, and endDay, endMonth and
                            // endYear go to score, rating and credits, each -1 when missing.
                            if(experience.isDone()) {
                                experience.setEndTime(-1);
                                experience.setScore(0);
                                experience.setRating(0);
                                experience.setCredits(0);
                            } else {
                                experience.setEndTime(experienceObj.optLong("endTimestamp", -1) != -1 ? experienceObj.optLong("endTimestamp", -1) * 1000 : -1);
                                experience.setScore(experienceObj.optInt("endDay", -1));
                                experience.setRating(experienceObj.optInt("endMonth", -1));
                                experience.setCredits(experienceObj.optInt("endYear", -1));
                            }
                            experiences.add(experience);
                        }
                    }
                    profile.setExperiences(experiences);
                }
                if(data.has("permissions")) {
                    JSONObject permissionsObj = data.optJSONObject("permissions");
                    SectionAccess access = new SectionAccess();
                    if(permissionsObj != null) {
                        // Permissions map onto SectionAccess as follows: canShowBio to external,
                        // canShowLanguages to canManage, canShowExperiences to canAdd,
                        // canShowEducations to externalCourse, canShowUnitsJobs to canView,
                        // canShowAbout to event, canEditPreferredName to learningPath and
                        // canChooseDisplayName to course. Each defaults to false.
                        access.setExternal(permissionsObj.optBoolean("canShowBio", false));
                        access.setCanManage(permissionsObj.optBoolean("canShowLanguages", false));
                        access.setCanAdd(permissionsObj.optBoolean("canShowExperiences", false));
                        access.setExternalCourse(permissionsObj.optBoolean("canShowEducations", false));
                        access.setCanView(permissionsObj.optBoolean("canShowUnitsJobs", false));
                        access.setEvent(permissionsObj.optBoolean("canShowAbout", false));
                        access.setLearningPath(permissionsObj.optBoolean("canEditPreferredName", false));
                        access.setCourse(permissionsObj.optBoolean("canChooseDisplayName", false));
                    }
                    profile.setPermissions(access);
                }
                if(data.has("educations")) {
                    JSONArray educationsArray = data.optJSONArray("educations");
                    ArrayList<StatItem> educations = new ArrayList<>();
                    if(educationsArray != null) {
                        for(int i = 0; i < educationsArray.length(); i++) {
                            JSONObject educationObj = educationsArray.optJSONObject(i);
                            StatItem education = new StatItem();
                            // Educations map onto StatItem as follows: id to rank, institution to
                            // points, degree to title, year to count, description to subtitle,
                            // name to label, country_id to position, institute to url, notListed
                            // to completed and country to total.
                            education.setRank(educationObj.optInt("id", -1));
                            education.setPoints(educationObj.optInt("institution", -1));
                            education.setTitle(educationObj.optString("degree", ""));
                            education.setCount(educationObj.optInt("year", 0));
                            // A month or day that is 0 or missing becomes 1. For example, month 0
                            // and day 7 give level 1 and rate 7, while a missing year stays 0.
                            education.setLevel(educationObj.optInt("month", 0) != 0 ? educationObj.optInt("month", 0) : 1);
                            education.setRate(educationObj.optInt("day", 0) != 0 ? educationObj.optInt("day", 0) : 1);
                            education.setSubtitle(educationObj.optString("description", ""));
                            education.setLabel(educationObj.optString("name", ""));
                            education.setPosition(educationObj.optInt("country_id", -1));
                            education.setUrl(educationObj.optString("institute", ""));
                            // optBoolean without a default gives false when notListed is absent.
                            education.setCompleted(educationObj.optBoolean("notListed"));
                            education.setTotal(educationObj.optInt("country", -1));
                            educations.add(education);
                        }
                    }
                    profile.setEducations(educations);
                }
                if(data.has("unitsJobs")) {
                    JSONObject unitsJobsObj = data.optJSONObject("unitsJobs");
                    if(unitsJobsObj != null) {
                        if(unitsJobsObj.has("units")) {
                            JSONArray unitsArray = unitsJobsObj.optJSONArray("units");
                            ArrayList<SectionData> units = new ArrayList<>();
                            if(unitsArray != null) {
                                for(int i = 0; i < unitsArray.length(); i++) {
                                    JSONObject unitObj = unitsArray.optJSONObject(i);
                                    SectionData unit = new SectionData();
                                    // Each unit keeps its type as title and unitTitle as subtitle,
                                    // and appends its job strings in array order through addItem.
                                    unit.setTitle(unitObj.optString("type", ""));
                                    unit.setSubtitle(unitObj.optString("unitTitle", ""));
                                    JSONArray jobs = unitObj.optJSONArray("jobs");
                                    if(jobs != null) {
                                        for(int j = 0; j < jobs.length(); j++) {
                                            unit.addItem(jobs.optString(j));
                                        }
                                    }
                                    units.add(unit);
                                }
                            }
                            // unitsJobs is set only when "units" exists; a "units" value that is
                            // not an array still produces an empty list.
                            profile.setUnitsJobs(units);
                        }
                    }
                }

                if(data.has("customFields")) {
                    JSONArray customFieldsArray = data.optJSONArray("customFields");
                    ArrayList<UserProfile> customFields = new ArrayList<>();
                    if(customFieldsArray != null) {
                        for(int i = 0; i < customFieldsArray.length(); i++) {
                            JSONObject customFieldObj = customFieldsArray.optJSONObject(i);
                            UserProfile customField = new UserProfile();
                            customField.setId(customFieldObj.optInt("id", -1));
                            // Custom fields map onto UserProfile as follows: title to name, type
                            // to title (the value CustomFieldAdapter switches on), ultipro to
                            // featured, isEditable to visible, value to bio, valueUTC to country
                            // and possibleValues to skills.
                            customField.setName(customFieldObj.optString("title", ""));
                            customField.setTitle(customFieldObj.optString("type", ""));
                            customField.setFeatured(customFieldObj.optBoolean("ultipro", false));
                            customField.setVisible(customFieldObj.optBoolean("isEditable", false));
                            // optString with no default gives an empty string for a missing key;
                            // valueUTC is kept unchanged for the adapter's date and dateTime
                            // rendering.
                            customField.setBio(customFieldObj.optString("value"));
                            customField.setCountry(customFieldObj.optString("valueUTC"));
                            // Whenever nullIfEmpty reports the value empty, bio is reset to "", so
                            // the adapter's isEmpty calls always receive a string.
                            if(AppUtils.nullIfEmpty(customField.getBio()) == null) {
                                customField.setBio("");
                            }
                            // Every custom field gets a possible-values list, which is empty when
                            // the key or its array is missing.
                            ArrayList<PossibleValue> possibleValues = new ArrayList<>();
                            if(customFieldObj.has("possibleValues")) {
                                JSONArray valuesArray = customFieldObj.optJSONArray("possibleValues");
                                if(valuesArray != null) {
                                    for(int j = 0; j < valuesArray.length(); j++) {
                                        PossibleValue possibleValue = new PossibleValue();
                                        JSONObject posValueObj = valuesArray.optJSONObject(j);
                                        possibleValue.setId(posValueObj.optInt("id", -1));
                                        possibleValue.setUniqueId(posValueObj.optInt("unique_id", -1));
                                        possibleValue.setValue(posValueObj.optString("value", ""));
                                        possibleValues.add(possibleValue);
                                    }
                                }
                            }
                            customField.setSkills(possibleValues);
                            customFields.add(customField);
                        }
                    }
                    profile.setCustomFields(customFields);
                }
            }
        }
        return profile;
    }

    public void setExperiences(ArrayList<CertificateItem> experiences) {
        this.experiences = experiences;
    }
    public void setInteractions(PrivacyFlags interactions) {
        this.interactions = interactions;
    }
    public void setLanguagesInfo(ListPair languagesInfo) {
        this.languagesInfo = languagesInfo;
    }
    public void setPermissions(SectionAccess permissions) {
        this.permissions = permissions;
    }
    public void setUnitsJobs(ArrayList<SectionData> unitsJobs) {
        this.unitsJobs = unitsJobs;
    }

    public BasicInfo getBasicInfo() {
        return basicInfo;
    }
    public String getBio() {
        return bio;
    }
    public Country getCountry() {
        return country;
    }
    public ArrayList<UserProfile> getCustomFields() {
        return customFields;
    }
    public ArrayList<StatItem> getEducations() {
        return educations;
    }
    public ArrayList<CertificateItem> getExperiences() {
        return experiences;
    }
    public PrivacyFlags getInteractions() {
        return interactions;
    }
    public ListPair getLanguagesInfo() {
        return languagesInfo;
    }
    public SectionAccess getPermissions() {
        return permissions;
    }
    public ArrayList<SectionData> getUnitsJobs() {
        return unitsJobs;
    }

    public void setBasicInfo(BasicInfo basicInfo) {
        this.basicInfo = basicInfo;
    }
    public void setBio(String bio) {
        this.bio = bio;
    }
    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }
    public void setCountry(Country country) {
        this.country = country;
    }
    public void setCustomFields(ArrayList<UserProfile> customFields) {
        this.customFields = customFields;
    }
    public void setEducations(ArrayList<StatItem> educations) {
        this.educations = educations;
    }
}
