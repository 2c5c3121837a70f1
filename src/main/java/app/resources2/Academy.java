/*
 * Academy holds one academy's settings, feature switches and the signed-in user's role flags,
 * built from a server JSON object by the static fromJson and then read through getters and many
 * alias accessors over the same fields. fromJson fills every field in one pass, falling back to a
 * per-key default when a key is missing, and wraps the nested sections (labels, default dropdowns,
 * roles) so that a malformed section is logged and the rest of the parse continues. The id is
 * shared state for many answers: an id below 1 marks "no academy" and changes the cover, the skin
 * colour default and the guest, filter and team answers. hasAnyAnnouncements is derived once from
 * three other flags at the end of parsing.
 */
package app.resources2;

import core.schoox.utils.AppUtils;
import app.filter.FilterSelection;
import melnovik.MelnoVikConfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The object is Serializable, so every non-transient field, including the labels map, the filter
 * selection and the help widget config, goes into its serialized form.
 */
public class Academy implements Serializable {

	/**
	 * Fixing the serial version keeps instances written earlier readable; changing it makes Java
	 * reject those stored instances with an InvalidClassException.
	 */
	private static final long serialVersionUID = -9063408398646916554L;
	/**
	 * Stays 0 when the JSON has no "id", because optInt defaults to 0; isNoId treats any value
	 * below 1 as "no academy".
	 */
	private int id;
	private String name;
	private String logo;
	private String cover;
	private String logoCoverBlur;
	private boolean hasWall;
	private boolean hasCurricula;
	private boolean hasLibrary;
	private boolean isHourlyWorker;
	private boolean hasEvents;
	private boolean hasCreated;
	private boolean hasNonCorpCreated;
	private boolean canUpload;
	private boolean hasPostingPermission;
	private boolean hasGlobalSearch;
	private boolean hasPolls;
	private boolean hasGroups;
	private boolean hasCover;
	private boolean hasAnnouncements;
	private boolean canSendAnnouncements;
	private boolean hasAllCourses;
	private boolean hasImportantAnnouncements;
	private boolean hasWallPostApprovalOption;
	private boolean showWallPostApprovalWarning;
	private String introVideoUrl;
	private boolean hasSyraLorListing;
	private boolean canCreateCourse;
	private boolean hasLeaderboard;
	private boolean hasMyDashboard;
	private boolean hasSelfAssessment;
	private boolean hasMyDashboardMetricsAssessments;
	private boolean hasComplianceModule;
	private boolean hasCareerPaths;
	private boolean hasContentHomePage;
	/**
	 * A count, not a flag: it is filled from the JSON key "hasUnreadInbox" and read back through
	 * getHasUnreadInbox and getUnreadCount.
	 */
	private int unreadInboxCount;
	private boolean hasInbox;
	private boolean showFriendships;
	private boolean community;
	private boolean canSendMessage;
	private boolean hasCustomLabels;
	private String defaultInitialScreen;
	private boolean canChangeAcademy;
	/**
	 * These colour defaults only last on an Academy that is not built by fromJson. fromJson reads
	 * each colour with a one-argument optString, which yields "" for a missing key, so it
	 * overwrites them all. The one exception is otherSkinColor, which gets its own fallback there.
	 */
	private String bgColorSection = "#3c4a51";
	private String textColorSection = "#ffffff";
	private String selectedTextColorSection = "#ff0000";
	private String bgColorRow = "#f4f4f4";
	private String textColorRow= "#2e2e2e";
	private String selectedTextColorRow= "#ff0000";
	private String otherSkinColor = "#014876";
	/**
	 * Set only after every custom label has been copied, so it stays null when the labels section
	 * fails or custom labels are off.
	 */
	private String originalLabelReplaceRegex;
	/**
	 * Raw map from label key to label text, left null until getLabels first creates it.
	 */
	private HashMap labels;
	/**
	 * Both extra-entry fields stay null unless the JSON carries a "zaxbysInfo" object; in that
	 * case they default to "".
	 */
	private String zaxbysLabel;
	private String zaxbysUrl;
	private boolean hasPendingFriendRequests;
	private boolean hasNonCorpCourses;
	private boolean hasTraining;
	private boolean hasVcEvents;
	private boolean hasIltEvents;
	private boolean hasWallOrganizational;
	private boolean hasGoals;
	private boolean hasMyGoals;
	private boolean hasOrganizationalGoals;
	private boolean hasTeamGoals;
	private boolean goalsNoPillars;
	private boolean isAdmin;
	private boolean isTrainingManager;
	private boolean isContentManager;
	private boolean isProfessionalInstructor;
	private boolean isHrManager;
	/**
	 * fromJson stores a selection whether or not "defaultDropdowns" is present, which
	 * copyDefaultDropdowns relies on.
	 */
	private FilterSelection defaultDropdowns;
	/**
	 * Records only that the key exists, not that its contents parsed.
	 */
	private boolean hasDefaultDropdowns;
	private boolean dutchBrosIntroMessage;
	private String dutchBrosIntroVideoUrl;
	private boolean hasMyTrainingCourses;
	private boolean hasMyTrainingCurricula;
	private boolean hasMyTrainingEvents;
	private boolean hasMyTrainingExternalCourses;
	private boolean hasHomePage;
	private boolean showAcademyLogoCell;
	private boolean showAutoWallGeneratedPostsOption;
	private boolean hasAdministrationMenu;
	private String administrationLabel;
	private boolean hasMyCertificates;
	private String myTrainingDefaultScreen;
	private boolean hasMyOnboarding;
	private boolean hasAnnouncementsByOther;
	private boolean hasAnyAnnouncements;
	private boolean hasLibraryTags;
	private boolean showGoToProfile;
	private MelnoVikConfig melnoVik;
	private boolean isUltiproAcademy;
	private boolean hasCoaching;
	private boolean isCoach;
	/**
	 * Comes from the "coach" entry of the "roles" object and is independent of isCoach, which
	 * comes from the top-level "isCoach" key.
	 */
	private boolean isCoachRole;
	/**
	 * Comes from the "hourly_worker" entry of "roles", while isHourlyWorker comes from the
	 * top-level "isHourlyWorker" key; the two can differ.
	 */
	private boolean isHourlyWorkerRole;
	private boolean hasMyCoachingTopics;
	private boolean isCoachOrgSessionVisible;
	/**
	 * These three have no setters, so fromJson is the only code shown that writes them.
	 */
	private int languageSetting;
	private boolean singleGameMode;
	private boolean creditsHelpHidden;

	/**
	 * Expects a non-null json, since the first optInt call dereferences it. Missing keys never
	 * throw because every top-level read uses an opt method with a default. Nested sections that
	 * use getJSONObject or chained lookups sit in try blocks, so a bad section is logged through
	 * AppUtils and only that section keeps its defaults.
	 */
	public static Academy fromJson(JSONObject json){
		Academy academy = new Academy();
		// The id has to be set first: the otherSkinColor fallback further down calls isNoId, which
		// reads it.
		academy.setId(json.optInt("id"));
		academy.setName(json.optString("name"));
		academy.setLogo(json.optString("logo"));
		academy.setCover(json.optString("cover"));
		academy.setLogoCoverBlur(json.optString("logoCoverBlur"));
		// Most switches default to false when absent. org.json optBoolean also accepts the strings
		// "true" and "false", so a switch sent as a string parses the same way.
		academy.setHasWall(json.optBoolean("hasWall", false));
		academy.setHasCurricula(json.optBoolean("hasCurricula", false));
		academy.setHasLibrary(json.optBoolean("hasLibrary", false));
		academy.setIsHourlyWorker(json.optBoolean("isHourlyWorker", false));
		academy.setHasEvents(json.optBoolean("hasEvents", false));
		// The one-argument optBoolean also defaults to false, so these two behave like the
		// explicit false reads around them.
		academy.setHasCreated(json.optBoolean("hasCreated"));
		academy.setCanUpload(json.optBoolean("canUpload"));
	 	// Unlike most switches, posting permission defaults to true when the key is missing.
	 	academy.setHasPostingPermission(json.optBoolean("hasPostingPermission", true));
		academy.setHasGlobalSearch(json.optBoolean("hasGlobalSearch", false));
		academy.setHasPolls(json.optBoolean("hasPolls", false));
		academy.setHasGroups(json.optBoolean("hasGroups", false));
		academy.setHasCover(json.optBoolean("hasCover", false));
		academy.setHasAnnouncements(json.optBoolean("hasAnnouncements", false));
		academy.setCanSendAnnouncements(json.optBoolean("canSendAnnouncements", false));
		academy.setHasAllCourses(json.optBoolean("hasAllCourses", false));
		academy.setHasImportantAnnouncements(json.optBoolean("hasImportantAnnouncements", false));
		academy.setHasWallPostApprovalOption(json.optBoolean("hasWallPostApprovalOption", false));
		academy.setShowWallPostApprovalWarning(json.optBoolean("showWallPostApprovalWarning", false));
		
		// The JSON key ends in uppercase "URL", unlike the field name; a missing key gives "", not
		// null.
		String urlIntronVideo = json.optString("introVideoURL", "");
		academy.setIntroVideoUrl(urlIntronVideo);
		
		academy.setHasSyraLorListing(json.optBoolean("hasSyraLorListing", false));
		academy.setCanCreateCourse(json.optBoolean("canCreateCourse", false));
		academy.setHasLeaderboard(json.optBoolean("hasLeaderboard", false));
		academy.setHasMyDashboard(json.optBoolean("hasMyDashboard", false));
		academy.setHasSelfAssessment(json.optBoolean("hasSelfAssessment", false));
		academy.setHasMyDashboardMetricsAssessments(json.optBoolean("hasMyDashboardMetricsAssessments", false));
		academy.setHasComplianceModule(json.optBoolean("hasComplianceModule", false));
		academy.setHasCareerPaths(json.optBoolean("hasCareerPaths", false));
		academy.setHasContentHomePage(json.optBoolean("hasContentHomePage", false));
		// The int under "hasUnreadInbox" is stored as the unread count; for example 3 becomes
		// getUnreadCount() == 3, and a missing key gives 0.
		academy.setHasUnreadInbox(json.optInt("hasUnreadInbox", 0));
		academy.setHasInbox(json.optBoolean("hasInbox", false));
		academy.setShowFriendships(json.optBoolean("showFriendships", false));
		academy.setCommunity(json.optBoolean("community", false));
		academy.setHasNonCorpCreated(json.optBoolean("hasNonCorpCreated", false));
		academy.setCanSendMessage(json.optBoolean("canSendMessage", false));
		academy.setHasCustomLabels(json.optBoolean("hasCustomLabels", false));
		// When the key is absent, the initial screen falls back to the value of
		// NavigationTarget.SETTINGS.
		academy.setDefaultInitialScreen(json.optString("defaultInitialScreen", NavigationTarget.SETTINGS.value));
		academy.setCanChangeAcademy(json.optBoolean("canChangeAcademy", false));
		
		// With no default argument, optString returns "" for a missing key. These colours then
		// become empty strings rather than the field initializers' hex values.
		academy.setBgColorSection(json.optString("bgColorSection"));
		academy.setTextColorSection(json.optString("textColorSection"));
		academy.setSelectedTextColorSection(json.optString("selectedTextColorSection"));
		academy.setBgColorRow(json.optString("bgColorRow"));
		academy.setTextColorRow(json.optString("textColorRow"));
		// The fallback depends on the id parsed above. For example, with no "otherSkinColor" key,
		// id 0 gives "#76C930" and id 42 gives "#014876".
		academy.setOtherSkinColor(json.optString("otherSkinColor", academy.isNoId() ? "#76C930" : "#014876"));
		
		academy.setSelectedTextColorRow(json.optString("selectedTextColorRow"));
		academy.setHasPendingFriendRequests(json.optBoolean("hasPendingFriendRequests", false));
		academy.setHasNonCorpCourses(json.optBoolean("hasNonCorpCourses", false));
		academy.setHasTraining(json.optBoolean("hasTraining", false));
		
		// The JSON keys use uppercase "ILT" and "VC", which differ from the setter names.
		academy.setHasIltEvents(json.optBoolean("hasILTEvents", false));
		academy.setHasVcEvents(json.optBoolean("hasVCEvents", false));
		
		academy.setHasGoals(json.optBoolean("hasGoals", false));
		academy.setHasMyGoals(json.optBoolean("hasMyGoals", false));
		academy.setHasTeamGoals(json.optBoolean("hasTeamGoals", false));
		academy.setHasOrganizationalGoals(json.optBoolean("hasOrganizationalGoals", false));
		academy.setGoalsNoPillars(json.optBoolean("goalsNoPillars", false));
		
		academy.setDutchBrosIntroMessage(json.optBoolean("dutchBrosIntroMessage", false));
		
		academy.setDutchBrosIntroVideoUrl(json.optString("dutchBrosIntroVideoUrl", ""));
		
		// The four my-training sections default to true, so they show unless the server turns them
		// off.
		academy.setHasMyTrainingCourses(json.optBoolean("hasMyTrainingCourses",true));
		academy.setHasMyTrainingCurricula(json.optBoolean("hasMyTrainingCurricula", true));
		academy.setHasMyTrainingEvents(json.optBoolean("hasMyTrainingEvents", true));
		academy.setHasMyTrainingExternalCourses(json.optBoolean("hasMyTrainingExternalCourses", true));
		
		// Defaults to true; isBackHidden is the inverse of this switch.
		academy.setHasHomePage(json.optBoolean("hasHomePage", true));
		academy.setShowAcademyLogoCell(json.optBoolean("showAcademyLogoCell", false));
		academy.setShowAutoWallGeneratedPostsOption(json.optBoolean("showAutoWallGeneratedPostsOption", true));
		academy.setHasAdministrationMenu(json.optBoolean("hasAdministrationMenu", false));
		academy.setAdministrationLabel(json.optString("administrationLabel", ""));
		
		academy.setHasMyCertificates(json.optBoolean("hasMyCertificates", false ));
		
		academy.setMyTrainingDefaultScreen(json.optString("myTrainingDefaultScreen", ""));
		
		academy.setHasMyOnboarding(json.optBoolean("hasMyOnboarding", false));
		academy.setHasAnnouncementsByOther(json.optBoolean("hasAnnouncementsByOther", false));
		
		academy.setHasLibraryTags(json.optBoolean("hasLibraryTags", false));
		
		// Defaults to true; isProfileEnabled and canViewProfiles both read this switch.
		academy.setShowGoToProfile(json.optBoolean("showGoToProfile", true));
		// optJSONObject yields null when "melnoVik" is missing or not an object, so
		// MelnoVikConfig.fromJson receives null in that case.
		academy.setMelnoVik(MelnoVikConfig.fromJson(json.optJSONObject("melnoVik")));
		academy.setHasWallOrganizational(json.optBoolean("hasWallOrganizational", false));
		
		academy.setIsUltiproAcademy(json.optBoolean("isUltiproAcademy", false));
		academy.setHasCoaching(json.optBoolean("hasCoaching", false));
		
		academy.setIsCoachOrgSessionVisible(json.optBoolean("isCoachOrgSessionVisible", false));
		academy.setIsCoach(json.optBoolean("isCoach", false));
		academy.setHasMyCoachingTopics(json.optBoolean("hasMyCoachingTopics", false));
		
		try {
			// This check relies on hasCustomLabels having been parsed earlier in the method; if it
			// is read before that, the block never runs.
			if (academy.getHasCustomLabels()){
				// When "academyLabels" or its "labels" object is missing, optJSONObject returns
				// null and the next call throws a NullPointerException. The catch below logs it,
				// leaving the labels empty and the regex null.
				JSONObject labels = json.optJSONObject("academyLabels").optJSONObject("labels");
				Iterator<String> keys = labels.keys();
				while( keys.hasNext() ) {
				    String key = keys.next();
				    String label = labels.optString(key);
				    // Labels are added through getLabels, which creates the map on first use;
				    // optString turns non-string values into their string form.
				    academy.getLabels().put(key,label);
				}
				// Reached only after every label has been copied. An exception part-way through
				// leaves the labels copied so far in place and the regex unset.
				academy.setOriginalLabelReplaceRegex(json.optJSONObject("academyLabels").optString("originalLabelReplaceRegex"));
			}
		} catch (Exception e){
			AppUtils.logException(e);
		}
		
		// Without a "zaxbysInfo" object both extra-entry fields keep their null initial value.
		if (json.optJSONObject("zaxbysInfo") != null){		
			JSONObject zaxbysInfo = json.optJSONObject("zaxbysInfo");
			academy.setZaxbysLabel(zaxbysInfo.optString("label",""));
			academy.setZaxbysUrl(zaxbysInfo.optString("url",""));
		}
		
		// The selection is created before the key check, so the academy gets an empty selection
		// when the key is absent or its parse fails.
		FilterSelection defaultDropdowns = new FilterSelection();
		// This is true for any "defaultDropdowns" key, even one whose value is not an object. In
		// that case getJSONObject throws, the error is logged, and the selection stays empty while
		// isFilterReset reports false.
		academy.hasDefaultDropdowns = json.has("defaultDropdowns");
		if (json.has("defaultDropdowns")){
			try{
				JSONObject defaultDropdownsJSON = json.getJSONObject("defaultDropdowns");
				// The ids are read as strings with default "0", and the titles default to "". A
				// partial object therefore still yields a complete selection.
				defaultDropdowns.setStyleType(defaultDropdownsJSON.optString("typeId", "0"));
				defaultDropdowns.setJob(defaultDropdownsJSON.optString("jobId", "0"));
				defaultDropdowns.setAboveUnit(defaultDropdownsJSON.optString("aboveUnitId", "0"));
				defaultDropdowns.setUnit(defaultDropdownsJSON.optString("unitId", "0"));
				
				defaultDropdowns.setTypeLabel(defaultDropdownsJSON.optString("typeTitle", ""));
				defaultDropdowns.setJobLabel(defaultDropdownsJSON.optString("jobTitle", ""));
				defaultDropdowns.setAboveUnitLabel(defaultDropdownsJSON.optString("aboveTitle", ""));
				defaultDropdowns.setUnitLabel(defaultDropdownsJSON.optString("unitTitle", ""));
			}catch (Exception e){
				AppUtils.logException(e);
			}

		}
		academy.setDefaultDropdowns(defaultDropdowns);
		
		// If "roles" is present but not an object, getJSONObject throws, the error is logged, and
		// every role flag stays false.
		if (json.has("roles")){
			try{
				JSONObject rolesJSON = json.getJSONObject("roles");
				academy.setIsAdmin(rolesJSON.optBoolean("admin", false));
				academy.setIsTrainingManager(rolesJSON.optBoolean("training_manager", false));
				academy.setIsContentManager(rolesJSON.optBoolean("content_manager", false));
				academy.setIsProfessionalInstructor(rolesJSON.optBoolean("professional_instructor", false));
				academy.setIsHrManager(rolesJSON.optBoolean("hr_manager", false));
				academy.setIsCoachRole(rolesJSON.optBoolean("coach", false));
				academy.setIsHourlyWorkerRole(rolesJSON.optBoolean("hourly_worker", false));
			}catch (Exception e){
				AppUtils.logException(e);
			}
		}
		
		// Derived once at parse time as the OR of three flags. For example, important false,
		// announcements false and canSend true gives true. Changing any of the three through its
		// setter later does not refresh this value.
		academy.setHasAnyAnnouncements(academy.getHasImportantAnnouncements() || academy.getHasAnnouncements() || academy.getCanSendAnnouncements() ? true : false);
		// Profile: the courses/curricula language setting, one game per academy, credits help hidden.
		academy.languageSetting = json.optInt("languageSetting", 0);
		// The JSON key is "hideCreditsHelp"; a missing key leaves credits help shown.
		academy.singleGameMode = json.optBoolean("singleGameMode", false);
		academy.creditsHelpHidden = json.optBoolean("hideCreditsHelp", false);
		
		return academy;
	}
	
	
	public String getSelectedTextColorRow(){
		return this.selectedTextColorRow;
	}

	public boolean getHasTeamGoals() {
		return hasTeamGoals;
	}
	
	public void setHasCustomLabels(boolean hasCustomLabels) {
		this.hasCustomLabels = hasCustomLabels;
	}

	public void setSelectedTextColorRow(String selectedTextColorRow){
		this.selectedTextColorRow = selectedTextColorRow;		
	}

	public String getSelectedTextColorSection(){		
		return selectedTextColorSection;
	}


	public boolean getHasTraining() {
		return hasTraining;
	}

	public void setDutchBrosIntroMessage(boolean introMessage){
		this.dutchBrosIntroMessage = introMessage;
	}
	

	public void setSelectedTextColorSection(String selectedTextColorSection){
		this.selectedTextColorSection = selectedTextColorSection;
	}
	
	public String getTextColorRow(){
		return textColorRow;
	}

	public boolean getCanUpload() {
		return canUpload;
	}

	public void setHasEvents(boolean hasEvents) {
		this.hasEvents = hasEvents;
	}
	

	public void setShowAcademyLogoCell(boolean showAcademyLogoCell) {
		this.showAcademyLogoCell = showAcademyLogoCell;
	}

	public String getTextColorSection(){		
		return textColorSection;
	}	

	public void setHasGlobalSearch(boolean hasGlobalSearch) {
		this.hasGlobalSearch = hasGlobalSearch;
	}
	
	/**
	 * Returns the unread count, not a flag; 0 means nothing unread.
	 */
	public int getHasUnreadInbox() {
		return unreadInboxCount;
	}

	public boolean getHasVcEvents() {
		return hasVcEvents;
	}
	
	public void setHasGoals(boolean hasGoals) {
		this.hasGoals = hasGoals;
	}
	
	public boolean getHasWall() {
		return hasWall;
	}

	/** "Show more" under a feed opens the wall, so it is offered only where the academy has one. */
	public boolean canSeeMore() {
		return hasWall;
	}

	public void setGoalsNoPillars(boolean goalsNoPillars) {
		this.goalsNoPillars = goalsNoPillars;
	}


	public void setHasAnyAnnouncements(boolean hasAnyAnnouncements) {
		this.hasAnyAnnouncements = hasAnyAnnouncements;
	}

	/**
	 * Creates the map lazily and returns the stored map itself, so entries a caller puts in stay
	 * on the academy.
	 */
	public HashMap getLabels(){
		if(labels == null){
			labels = new HashMap();
		}
		return labels;
	}

	public boolean getHasWallPostApprovalOption() {
		return hasWallPostApprovalOption;
	}
public void setHasGroups(boolean hasGroups) {
		this.hasGroups = hasGroups;
	}
public void setShowAutoWallGeneratedPostsOption(boolean showAutoWallGeneratedPostsOption) {
		this.showAutoWallGeneratedPostsOption = showAutoWallGeneratedPostsOption;
	}

public String getZaxbysLabel() {
		return zaxbysLabel;
	}

	public boolean getIsAdmin() {
		return isAdmin;
	}

	public void setHasHomePage(boolean hasHomePage) {
		this.hasHomePage = hasHomePage;
	}

	public void setShowFriendships(boolean showFriendships) {
		this.showFriendships = showFriendships;
	}

	public String getZaxbysUrl() {
		return zaxbysUrl;
	}

	public boolean getShowGoToProfile() {
		return showGoToProfile;
	}

	public void setHasIltEvents(boolean hasIltEvents) {
		this.hasIltEvents = hasIltEvents;
	}

	public void setShowWallPostApprovalWarning(boolean showWallPostApprovalWarning) {
		this.showWallPostApprovalWarning = showWallPostApprovalWarning;
	}

	public boolean getIsCoach() {
		return isCoach;
	}

	public void setHasImportantAnnouncements(boolean hasImportantAnnouncements) {
		this.hasImportantAnnouncements = hasImportantAnnouncements;
	}

	public boolean getHasAdministrationMenu() {
		return hasAdministrationMenu;
	}

	public void setHasInbox(boolean hasInbox) {
		this.hasInbox = hasInbox;
	}

	public void setTextColorRow(String textColorRow) {
		this.textColorRow = textColorRow;
	}

	public boolean getHasAllCourses() {
		return hasAllCourses;
	}

	public boolean getIsCoachOrgSessionVisible() {
		return this.isCoachOrgSessionVisible;
	}

	public void setHasSyraLorListing(boolean hasSyraLorListing) {
		this.hasSyraLorListing = hasSyraLorListing;
	}

	public void setTextColorSection(String textColorSection) {
		this.textColorSection = textColorSection;
	}

	public boolean getHasAnnouncements() {
		return hasAnnouncements;
	}
	
	public boolean getIsCoachRole() {
		return isCoachRole;
	}

	public void setHasLeaderboard(boolean hasLeaderboard) {
		this.hasLeaderboard = hasLeaderboard;
	}

	public void setIsTrainingManager(boolean isTrainingManager) {
		this.isTrainingManager = isTrainingManager;
	}

	public boolean getHasAnnouncementsByOther() {
		return hasAnnouncementsByOther;
	}

	public boolean getHasWallOrganizational() {
		return hasWallOrganizational;
	}

	public void setHasLibrary(boolean hasLibrary) {
		this.hasLibrary = hasLibrary;
	}

	public void setIsUltiproAcademy(boolean isUltiproAcademy) {
		this.isUltiproAcademy = isUltiproAcademy;		
	}
	
	public boolean getHasCoaching() {
		return hasCoaching;
	}

	public boolean getIsHourlyWorkerRole() {
		return isHourlyWorkerRole;
	}

	public void setHasLibraryTags(boolean hasLibraryTags) {
		this.hasLibraryTags = hasLibraryTags;
	}

	public void setHasUnreadInbox(int hasUnreadInbox) {
		this.unreadInboxCount = hasUnreadInbox;
	}
	
	public boolean getCommunity() {
		return community;
	}



	/**
	 * Covers both a missing id (0 from optInt) and negative ids.
	 */
	public boolean isNoId(){
		return this.id < 1;
	}

	public void setHasMyCertificates(boolean hasMyCertificates) {
		this.hasMyCertificates = hasMyCertificates;
	}

	public void setCanUpload(boolean canUpload) {
		this.canUpload = canUpload;
	}

	public boolean getHasContentHomePage() {
		return hasContentHomePage;
	}

	public boolean getShowAutoWallGeneratedPostsOption() {
		return showAutoWallGeneratedPostsOption;
	}

	public void setHasMyCoachingTopics(boolean hasMyCoachingTopics) {
		this.hasMyCoachingTopics = hasMyCoachingTopics;
	}

	public void setZaxbysLabel(String zaxbysLabel) {
		this.zaxbysLabel = zaxbysLabel;
	}

	/**
	 * For example, id 0 with hasCover false still returns true, because academies without an id
	 * always use the fixed cover that getCover returns.
	 */
	public boolean showCover() {
		return this.hasCover || this.isNoId();
	}

	public boolean getIsTrainingManager() {
		return isTrainingManager;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setHasMyDashboard(boolean hasMyDashboard) {
		this.hasMyDashboard = hasMyDashboard;
	}

	public void setZaxbysUrl(String zaxbysUrl) {
		this.zaxbysUrl = zaxbysUrl;
	}

	public boolean getHasCurricula() {
		return hasCurricula;
	}

	public void setOriginalLabelReplaceRegex(String originalLabelReplaceRegex) {
		this.originalLabelReplaceRegex = originalLabelReplaceRegex;
	}

	public void setHasMyDashboardMetricsAssessments(boolean hasMyDashboardMetricsAssessments) {
		this.hasMyDashboardMetricsAssessments = hasMyDashboardMetricsAssessments;
	}

	public void setCommunity(boolean community) {
		this.community = community;
	}

	public boolean getHasCustomLabels() {
		return hasCustomLabels;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHasMyGoals(boolean hasMyGoals) {
		this.hasMyGoals = hasMyGoals;
	}
	
	public boolean getShowAcademyLogoCell() {
		return showAcademyLogoCell;
	}

	public void setIsAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public boolean getDutchBrosIntroMessage(){
		return dutchBrosIntroMessage;
	}
	public void setAdministrationLabel(String administrationLabel) {
		this.administrationLabel = administrationLabel;
	}

	public void setHasMyOnboarding(boolean hasMyOnboarding) {
		this.hasMyOnboarding = hasMyOnboarding;
	}

	public boolean getHasAnyAnnouncements() {
		return hasAnyAnnouncements;
	}
	
	public boolean getHasEvents() {
		return hasEvents;
	}

	public void setBgColorRow(String bgColor){
		this.bgColorRow = bgColor;
	}

	public void setHasMyTrainingCourses(boolean hasMyTrainingCourses) {
		this.hasMyTrainingCourses = hasMyTrainingCourses;
	}

	public boolean getShowFriendships() {
		return showFriendships;
	}
	
	public boolean getHasGoals() {
		return hasGoals;
	}

	public void setBgColorSection(String bgColor){		
		this.bgColorSection = bgColor;
	}

	public void setHasMyTrainingCurricula(boolean hasMyTrainingCurricula) {
		this.hasMyTrainingCurricula = hasMyTrainingCurricula;
	}

	public boolean getShowWallPostApprovalWarning() {
		return showWallPostApprovalWarning;
	}

	public boolean getGoalsNoPillars() {
		return goalsNoPillars;
	}

	public void setLogoCoverBlur(String logoCoverBlur) {
		this.logoCoverBlur = logoCoverBlur;
	}

	public void setHasMyTrainingExternalCourses(boolean hasMyTrainingExternalCourses) {
		this.hasMyTrainingExternalCourses = hasMyTrainingExternalCourses;
	}

	public boolean getCanChangeAcademy() {
		return canChangeAcademy;
	}

	public boolean getHasGroups() {
		return hasGroups;
	}

	public void setCanChangeAcademy(boolean canChangeAcademy) {
		this.canChangeAcademy = canChangeAcademy;
	}

	public void setHasMyTrainingEvents(boolean hasMyTrainingEvents) {
		this.hasMyTrainingEvents = hasMyTrainingEvents;
	}

	public boolean getCanSendAnnouncements() {
		return canSendAnnouncements;
	}

	public boolean getHasHomePage() {
		return hasHomePage;
	}

	public void setCanCreateCourse(boolean canCreateCourse) {
		this.canCreateCourse = canCreateCourse;
	}

	public void setHasNonCorpCourses(boolean hasNonCorpCourses) {
		this.hasNonCorpCourses = hasNonCorpCourses;
	}

	public boolean getCanSendMessage() {
		return canSendMessage;
	}

	public boolean getHasIltEvents() {
		return hasIltEvents;
	}

	public void setCanSendAnnouncements(boolean canSendAnnouncements) {
		this.canSendAnnouncements = canSendAnnouncements;
	}

	public void setHasNonCorpCreated(boolean hasNonCorpCreated) {
		this.hasNonCorpCreated = hasNonCorpCreated;
	}

	public boolean getHasImportantAnnouncements() {
		return hasImportantAnnouncements;
	}

	public void setCanSendMessage(boolean canSendMessage) {
		this.canSendMessage = canSendMessage;
	}

	public void setHasOrganizationalGoals(boolean hasOrganizationalGoals) {
		this.hasOrganizationalGoals = hasOrganizationalGoals;
	}
	
	public int getId() {
		return id;		
	}

	public void setShowGoToProfile(boolean showGoToProfile) {
		this.showGoToProfile = showGoToProfile;
	}

	public void setHasPendingFriendRequests(boolean hasPendingFriendRequests) {
		this.hasPendingFriendRequests = hasPendingFriendRequests;
	}

	public String getOriginalLabelReplaceRegex() {
		return originalLabelReplaceRegex;
	}

	public boolean getHasSyraLorListing() {
		return hasSyraLorListing;
	}

	public void setIsCoach(boolean isCoach) {
		this.isCoach = isCoach;
	}

	public void setHasPolls(boolean hasPolls) {
		this.hasPolls = hasPolls;
	}

	public void setIsCoachOrgSessionVisible(boolean isCoachOrgSessionVisible) {
		this.isCoachOrgSessionVisible = isCoachOrgSessionVisible;
	}
	
	public String getName() {
		return name;
	}

	public boolean getHasLeaderboard() {
		return hasLeaderboard;
	}

	/** The academy shows no leaderboard (its "hasLeaderboard" is off). */
	public boolean isLeaderboardHidden() {
		return !hasLeaderboard;
	}
	
	public void setIsCoachRole(boolean isCoachRole) {
		this.isCoachRole = isCoachRole;
	}
	
	public String getAdministrationLabel() {
		return administrationLabel;
	}

	public boolean getHasLibrary() {
		return hasLibrary;
	}

	public void setIsContentManager(boolean isContentManager) {
		this.isContentManager = isContentManager;
	}

	public void setHasSelfAssessment(boolean hasSelfAssessment) {
		this.hasSelfAssessment = hasSelfAssessment;
	}
	

	public String getBgColorRow(){
		return this.bgColorRow;
	}

	public boolean getHasMyCoachingTopics() {
		return hasMyCoachingTopics;
	}
	
	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setHasTeamGoals(boolean hasTeamGoals) {
		this.hasTeamGoals = hasTeamGoals;
	}
	
	public String getBgColorSection(){		
		return bgColorSection;
	}

	public boolean getHasMyDashboard() {
		return hasMyDashboard;
	}

	public void setDefaultDropdowns(FilterSelection defaultDropdowns) {
		this.defaultDropdowns = defaultDropdowns;
	}

	public void setHasTraining(boolean hasTraining) {
		this.hasTraining = hasTraining;
	}

	public boolean getHasMyDashboardMetricsAssessments() {
		return hasMyDashboardMetricsAssessments;
	}
	
	public void setDefaultInitialScreen(String defaultInitialScreen) {
		this.defaultInitialScreen = defaultInitialScreen;
	}

	public void setHasVcEvents(boolean hasVcEvents) {
		this.hasVcEvents = hasVcEvents;
	}

	public boolean getCanCreateCourse() {
		return canCreateCourse;
	}

	public boolean getHasMyGoals() {
		return hasMyGoals;
	}

	public void setDutchBrosIntroVideoUrl(String dutchBrosIntroVideoUrl) {
		this.dutchBrosIntroVideoUrl = dutchBrosIntroVideoUrl;
	}

	public String getCover() {
		// Academies without a valid id use a fixed cover image
		if (isNoId()) {
			return "https://cdn.example/content/adaptive_blur-gaussian-50-420-210/academies/29/09b8763e42f7213479a0d60d291da596.jpg";
		}
		// For an academy with an id, this is the parsed "cover" value, or "" when the key was
		// missing.
		return cover;
	}

	public boolean getHasMyOnboarding() {
		return hasMyOnboarding;
	}

	public void setHasAdministrationMenu(boolean hasAdministrationMenu) {
		this.hasAdministrationMenu = hasAdministrationMenu;
	}

	public void setHasWall(boolean hasWall) {
		this.hasWall = hasWall;
	}

	/**
	 * Hands out the result of copy() rather than the stored selection. It needs defaultDropdowns
	 * to be set: an Academy made with new Academy() that never received a selection throws a
	 * NullPointerException here.
	 */
	public FilterSelection copyDefaultDropdowns() {
		return this.defaultDropdowns.copy();
	}

	public void setHasWallOrganizational(boolean hasWallOrganizational) {
		this.hasWallOrganizational = hasWallOrganizational;
	}

	public String getDefaultInitialScreen() {
		return defaultInitialScreen;
	}

	public void setHasAllCourses(boolean hasAllCourses) {
		this.hasAllCourses = hasAllCourses;
	}

	public void setHasWallPostApprovalOption(boolean hasWallPostApprovalOption) {
		this.hasWallPostApprovalOption = hasWallPostApprovalOption;
	}

	public String getDutchBrosIntroVideoUrl() {
		return dutchBrosIntroVideoUrl;
	}

	public boolean getHasMyTrainingCourses() {
		return hasMyTrainingCourses;
	}

	public void setHasAnnouncements(boolean hasAnnouncements) {
		this.hasAnnouncements = hasAnnouncements;
	}

	public void setMelnoVik(MelnoVikConfig melnoVik) {
		this.melnoVik = melnoVik;
	}

	public boolean getHasCareerPaths() {
		return hasCareerPaths;
	}

	public void setHasAnnouncementsByOther(boolean hasAnnouncementsByOther) {
		this.hasAnnouncementsByOther = hasAnnouncementsByOther;
	}

	public void setIsHourlyWorker(boolean isHourlyWorker) {
		this.isHourlyWorker = isHourlyWorker;
	}

	public boolean getHasComplianceModule() {
		return hasComplianceModule;
	}

	public boolean getHasMyTrainingCurricula() {
		return hasMyTrainingCurricula;
	}

	public void setHasCareerPaths(boolean hasCareerPaths) {
		this.hasCareerPaths = hasCareerPaths;
	}

	public void setIsHourlyWorkerRole(boolean isHourlyWorkerRole) {
		this.isHourlyWorkerRole = isHourlyWorkerRole;
	}
	
	public boolean getHasInbox() {
		return hasInbox;
	}

	public boolean getHasMyTrainingExternalCourses() {
		return hasMyTrainingExternalCourses;
	}

	public void setHasCoaching(boolean hasCoaching) {
		this.hasCoaching = hasCoaching;
	}

	public void setIsHrManager(boolean isHrManager) {
		this.isHrManager = isHrManager;
	}

	public MelnoVikConfig getMelnoVik() {
		return melnoVik;
	}

	public boolean getHasMyTrainingEvents() {
		return hasMyTrainingEvents;
	}

	public void setHasComplianceModule(boolean hasComplianceModule) {
		this.hasComplianceModule = hasComplianceModule;
	}

	public void setIntroVideoUrl(String introVideoUrl) {
		this.introVideoUrl = introVideoUrl;
	}

	public String getIntroVideoUrl() {
		return introVideoUrl;
	}

	public boolean getHasNonCorpCourses() {
		return hasNonCorpCourses;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLogo() {
		return logo;
	}

	public boolean getHasOrganizationalGoals() {
		return hasOrganizationalGoals;
	}

	public void setHasContentHomePage(boolean hasContentHomePage) {
		this.hasContentHomePage = hasContentHomePage;
	}

	public void setMyTrainingDefaultScreen(String defaultScreen) {
		this.myTrainingDefaultScreen = defaultScreen;
	}

	public String getMyTrainingDefaultScreen() {
		return myTrainingDefaultScreen;
	}

	public boolean getHasPendingFriendRequests() {
		return hasPendingFriendRequests;
	}

	public void setHasCover(boolean hasCover) {
		this.hasCover = hasCover;
	}

	public void setOtherSkinColor(String otherSkinColor) {
		this.otherSkinColor = otherSkinColor;
	}

	public String getOtherSkinColor() {
		return otherSkinColor;
	}

	public boolean getHasPolls() {
		return hasPolls;
	}

	public void setHasCreated(boolean hasCreated) {
		this.hasCreated = hasCreated;
	}

	public void setHasPostingPermission(boolean hasPostingPermission){
		this.hasPostingPermission = hasPostingPermission;
	}

	public boolean getHasPostingPermission(){
		return hasPostingPermission;
	}

	public void setHasCurricula(boolean hasCurricula) {
		this.hasCurricula = hasCurricula;
	}

	public void setIsProfessionalInstructor(boolean isProfessionalInstructor) {
		this.isProfessionalInstructor = isProfessionalInstructor;
	}

	// The screens read the signed-in academy through Application_Schoox.getSession(), getUser(),
	// getSettings() and other names, and its values under the names below.

	// The academy id: these callers pass it where an academy id goes.
	public int getAcademyId() { return id; }
	/**
	 * Every one of these aliases returns the same int id, so a change through setId shows in each
	 * of them.
	 */
	public int getAcadId() { return id; }
	public int getAccountId() { return id; }
	public int getCompanyId() { return id; }
	public int getUserId() { return id; }
	public int getSessionKey() { return id; }
	public int getToken() { return id; }
	public int getBaseUrl() { return id; }
	public int getServerUrl() { return id; }
	public int getSourceId() { return id; }
	public int getReportingId() { return id; }

	// The skin colour ("otherSkinColor"), which tints the screens' buttons and icons.
	public String getThemeColor() { return otherSkinColor; }
	// A corporate academy has its own skin colour, so its action icons are tinted with it.
	public boolean isIconHighlighted() { return !isNoId(); }
	/**
	 * All of these colour aliases return otherSkinColor, which is the id-dependent fallback when
	 * the JSON had no skin colour.
	 */
	public String getBrandColor() { return otherSkinColor; }
	public String getAccentColor() { return otherSkinColor; }
	public String getPrimaryColor() { return otherSkinColor; }
	public String getMainColor() { return otherSkinColor; }
	public String getIconColor() { return otherSkinColor; }
	public String getFilterIcon() { return otherSkinColor; }
	public String getBranding() { return otherSkinColor; }

	// The default organisation filter ("defaultDropdowns"), a copy each time.
	public FilterSelection getFilterSelection() { return copyDefaultDropdowns(); }
	/**
	 * Each call makes a new copy, so two callers do not share one selection object.
	 */
	public FilterSelection getDefaultFilterSelection() { return copyDefaultDropdowns(); }
	public FilterSelection getDefaultFilters() { return copyDefaultDropdowns(); }
	/** True when the academy gives no default dropdowns, so screens start from an empty selection. */
	public boolean isFilterReset() { return !hasDefaultDropdowns; }
	public FilterSelection getFilterState() { return copyDefaultDropdowns(); }
	public FilterSelection getFilters() { return copyDefaultDropdowns(); }
	public FilterSelection getDashboardFilters() { return copyDefaultDropdowns(); }
	public FilterSelection getOrganizeFilters() { return copyDefaultDropdowns(); }
	public FilterSelection getMemberFilters() { return copyDefaultDropdowns(); }
	public FilterSelection getOrgFilter() { return copyDefaultDropdowns(); }

	public String getAcademyName() { return name; }
	public String getDisplayName() { return name; }
	public String getLogoUrl() { return logo; }
	/**
	 * Both cover answers go through showCover, not the raw hasCover field, so they return true for
	 * an academy with no id.
	 */
	public boolean getHasCover() { return showCover(); }
	public boolean hasCoverImage() { return showCover(); }
	// The extra training menu entry ("zaxbysInfo"): its label and the page it opens.
	public String getExtraTrainingLabel() { return zaxbysLabel; }
	/**
	 * Returns the extra entry's URL, which is null when the JSON had no "zaxbysInfo" object.
	 */
	public String getAcademyUrl() { return zaxbysUrl; }
	// The help widget settings ("melnoVik").
	public MelnoVikConfig getSettings() { return melnoVik; }
	/**
	 * Both settings getters return the parsed help widget config, which may be whatever
	 * MelnoVikConfig.fromJson returned for a missing object.
	 */
	public MelnoVikConfig getAcademySettings() { return melnoVik; }

	public int getUnreadCount() { return unreadInboxCount; }
	/**
	 * Both setters delegate to the original setters and write the same fields, so the old and new
	 * getters stay in agreement.
	 */
	public void setUnreadCount(int count) { setHasUnreadInbox(count); }
	public void setFriendRequestsPending(boolean pending) { setHasPendingFriendRequests(pending); }

	/**
	 * Three names for the compliance switch; all of them read hasComplianceModule.
	 */
	public boolean isComplianceEnabled() { return hasComplianceModule; }
	public boolean hasCompliance() { return hasComplianceModule; }
	public boolean isCompliance() { return hasComplianceModule; }
	public boolean isAdmin() { return isAdmin; }
	public boolean isManager() { return isTrainingManager; }
	public boolean isCoach() { return isCoach; }
	/**
	 * Sign-off follows the "coach" role from "roles", not the top-level isCoach flag that
	 * isCoach() returns.
	 */
	public boolean canSignOff() { return isCoachRole; }
	public boolean canAnnounce() { return canSendAnnouncements; }
	// Groups: a community academy has public groups; without an academy (guest) a new group is
	// private only; the group filters need an academy.
	public boolean hasPublicGroups() { return community; }
	/**
	 * Both group answers follow isNoId: private-only groups for id below 1, and filters only for
	 * id 1 and above.
	 */
	public boolean isPrivateOnly() { return isNoId(); }
	public boolean canUseFilters() { return !isNoId(); }
	// Goals: the goal categories (pillars) drawer, unless "goalsNoPillars"; the back-to-home
	// button needs a home page.
	public boolean isCategoriesEnabled() { return !goalsNoPillars; }
	/**
	 * hasHomePage defaults to true in fromJson, so the back button stays visible unless the server
	 * sends false.
	 */
	public boolean isBackHidden() { return !hasHomePage; }
	public boolean hasTeamGoals() { return hasTeamGoals; }
	public boolean isGoalsEnabled() { return hasMyGoals; }
	public boolean isOrganizationalGoalsEnabled() { return hasOrganizationalGoals; }
	public boolean isPersonalTopicsEnabled() { return hasMyCoachingTopics; }
	public boolean isMyTopicsEnabled() { return hasMyCoachingTopics; }
	public boolean isProfileEnabled() { return showGoToProfile; }
	public boolean canViewProfiles() { return showGoToProfile; }
	public boolean isContactInstructorEnabled() { return canSendMessage; }
	public boolean shouldShowWelcome() { return dutchBrosIntroMessage; }
	// No academy (id below 1): a guest outside any company.
	public boolean isGuest() { return isNoId(); }
	public boolean isNonCorporate() { return isNoId(); }
	public boolean isMainAcademy() { return isNoId(); }
	// Hourly workers ("roles": "hourly_worker") get the restricted views.
	public boolean isRestrictedAccount() { return isHourlyWorkerRole; }
	/**
	 * All three restricted-view names read the same roles flag, so they always agree.
	 */
	public boolean isRestricted() { return isHourlyWorkerRole; }
	public boolean isLimitedView() { return isHourlyWorkerRole; }
	// What the global search may look in.
	public boolean hasCoursesAccess() { return hasAllCourses; }
	/**
	 * The assigned-courses and assigned-curricula answers default to true when the JSON lacks
	 * their keys, while the other search scopes default to false.
	 */
	public boolean hasAssignedCoursesAccess() { return hasMyTrainingCourses; }
	public boolean hasPublicCoursesAccess() { return hasNonCorpCourses; }
	public boolean hasCurriculaAccess() { return hasCurricula; }
	public boolean hasAssignedCurriculaAccess() { return hasMyTrainingCurricula; }
	public boolean hasLibraryAccess() { return hasLibrary; }
	public boolean hasEventsAccess() { return hasEvents; }
	// Courses the user's team created ("hasCreated"), and the whole events listing ("hasEvents").
	public boolean hasTeamCoursesAccess() { return hasCreated; }
	/**
	 * The same hasEvents flag also answers hasEventsAccess, so both event answers always agree.
	 */
	public boolean canBrowseAllEvents() { return hasEvents; }
	/** The id of the signed-in user's date format: the one the app keeps (Application_Schoox.getDateFormat). */
	public int getDateFormatId() { return core.schoox.utils.Application_Schoox.getInstance().getDateFormat().getId(); }
	// Course card: hourly workers ("isHourlyWorker") have their course access checked by place.
	public boolean isPrivileged() { return isHourlyWorker; }
	// The academy's own intro video ("dutchBrosIntroVideoUrl") and whether it still shows.
	public String getCustomIntroVideoUrl() { return dutchBrosIntroVideoUrl; }
	/**
	 * Writes the same intro-message field that fromJson fills, so shouldShowWelcome and that
	 * field's getter both return the new value.
	 */
	public void setCustomIntroVideoState(boolean show) { this.dutchBrosIntroMessage = show; }
	// Library rows: everyone but hourly workers sees every action.
	public boolean hasFullAccess() { return !isHourlyWorkerRole; }
	// A member of a company academy publishes courses as one of its team.
	public boolean isTeamMember() { return !isNoId(); }
	// Set when a course was edited in this session.
	private transient boolean courseUpdated;
	/**
	 * The field is transient, so a value set here is not kept through serialization; a
	 * deserialized academy reads false.
	 */
	public void setCourseUpdated(boolean courseUpdated) { this.courseUpdated = courseUpdated; }
	// Profile screens: more than one role flag set, and the settings parsed for them above.
	public boolean hasMultipleRoles() {
		// Counts six role flags and leaves out the hourly-worker role. For example, admin plus
		// coach role gives 2, so the result is true; admin alone gives 1, so it is false.
		int roles = 0;
		for (boolean role : new boolean[]{isAdmin, isTrainingManager, isContentManager, isProfessionalInstructor, isHrManager, isCoachRole}) {
			if (role) roles++;
		}
		return roles > 1;
	}
	/**
	 * 0 when the JSON has no "languageSetting".
	 */
	public int getLanguageSetting() { return languageSetting; }
	/**
	 * False unless the JSON sets "singleGameMode".
	 */
	public boolean isSingleGameMode() { return singleGameMode; }
	public boolean isCreditsHelpHidden() { return creditsHelpHidden; }
}
