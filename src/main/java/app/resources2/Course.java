/*
 * Holds one course's data as a serializable, mutable bean that is filled through setters and read
 * through getters. Accessors are paired with fields by the code, not by their names, and several
 * getters share one field, so a value set once can surface under different names: setHasReviews,
 * for example, feeds getThumbnail, getCertificateCount, canViewCertificate and
 * isCertificateAvailable. The constructor gives the collections empty lists, apart from sections,
 * which stays null until setSections. Equality and hashing rest on parentKey alone, which both
 * setParentKey and setParentKeyValue write.
 */
package app.resources2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.discussion2.ListItem;
import app.discussion2.ReviewSummary;

public class Course implements Serializable {
    /**
     * Fixed stream version for Java serialization; keeping it unchanged lets streams written
     * before a compatible field change still be read, with any new fields left at their defaults.
     */
    private static final long serialVersionUID = 835550952715407435L;
    /**
     * Counters with their own setter and getter; completionCount is also returned by
     * getTimesCompleted.
     */
    private int completionCount, level, duration, lecturesNum;
    /**
     * Each flag starts false except listed, which the constructor sets true; which setter feeds
     * which getter is fixed by the methods below, so check both before relying on a flag.
     */
    private boolean mandatory, listed, loaded, completed, archived, enrolled, openEnrollment, inProgress, requiresApprovalFlag, notifyOnChangeFlag, draft, editable, pinned, hasPreview, hidden, active, requiresApproval, certifiedFlag, featured, visible, hasFiles, hasCertificate, expired, ratingEnabled, open, sharable, tagged, selfPaced, offline, ready;
    private String title, escapedTitle, description, instructorName, summary, subtitle, categoryTitle, coverUrl, iconUrl, badgeUrl, language, uri, code, footer, tagline, shortName, thumbnail, thumbnailUrl;
    /**
     * units is filled through addUnit with ListItem values, and the unchecked casts in getUnits,
     * getSteps and hasUnfinishedUnits rely on that.
     */
    private ArrayList sections, units, attachments, notes;
    private ArrayList elements;
    /**
     * instructorID is also returned by getAuthorId.
     */
    private long instructorID, lastUpdate;
    /**
     * parentKey is the identity that equals and hashCode use.
     */
    private int sortOrder, categoryID, categoryAverage, price, reviewsNum, materialsNum, examsNum, parentKey, rating, sectionCount, lessonCount;
    /**
     * ratingValue backs both the rating and the progress accessors, so setRating and setProgress
     * overwrite each other; ratingAverage backs getDueDate.
     */
    private double ratingAverage, ratingValue;
    /**
     * locked is written by setRatingValueFlag; expanded is read by isSharableFlag; reviewsAllowed
     * is read by isReviewsAllowedFlag and, negated, by isContinueDisabled.
     */
    private boolean expanded, reviewsAllowed, certified, approved, published, favorite, locked;
    private ArrayList sharableList = new ArrayList();
    /**
     * assignments is also returned by getCurricula; both getters hand out the live list, so
     * changes made by callers show up in the course.
     */
    private List assignments;
    private List enrollees;
    /**
     * organization backs both getOrganization and getReviewSummary.
     */
    private ReviewSummary organization;
    private String imageUrl = null;
    /**
     * mustEnroll is written by setEnrolledFlag and read only by toString.
     */
    private boolean hasReviews, mustEnroll;

    /**
     * Serializing a Course writes these lists and organization too, so their contents must be
     * serializable or writeObject throws NotSerializableException.
     */
    public Course() {
        // Creating the lists here means their getters do not return null; sections is left null on
        // purpose of the declaration above and returns null until setSections.
        assignments = new ArrayList();
        enrollees = new ArrayList();
        elements = new ArrayList();
        loaded = false;
        listed = true;
        notes = new ArrayList();
        units = new ArrayList();
        attachments = new ArrayList();
    }

    public String getCode() {
        return code;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setInstructorID(long instructorID) {
        this.instructorID = instructorID;
    }

    public long getInstructorID() {
        return instructorID;
    }

    public boolean isTagged() {
        return tagged;
    }

    public void setInstructorName(String instructorName) {
        this.instructorName = instructorName;
    }

    public String getInstructorName() {
        return instructorName;
    }

    /**
     * Reads ratingEnabled, set by setRatingEnabled, not the reviewsAllowed field that
     * setReviewsAllowed writes and isReviewsAllowedFlag reads.
     */
    public boolean isReviewsAllowed() {
        return ratingEnabled;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getShortName() {
        return this.shortName;
    }

    /**
     * Stores into requiresApproval, which isSubscribed reads back; setRequiresApproval writes the
     * separate requiresApprovalFlag read by isRequiresApprovalFlag.
     */
    public void setSubscribed(boolean subscribed) {
        this.requiresApproval = subscribed;
    }

    public String getBadgeUrl() {
        return this.badgeUrl;
    }

    /**
     * certifiedFlag is set by setCertifiedFlag and also read by canViewPendingRequests.
     */
    public boolean isCertified() {
        return this.certifiedFlag;
    }

    public void setBadgeUrl(String badgeUrl) {
        this.badgeUrl = badgeUrl;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setLecturesNum(int lecturesNum) {
        this.lecturesNum = lecturesNum;
    }

    public int getLecturesNum() {
        return this.lecturesNum;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public ArrayList getAttachments() {
        return attachments;
    }

    public boolean isDraft() {
        return this.draft;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public boolean isSubscribed() {
        return this.requiresApproval;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isPublished() {
        return this.published;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public List getEnrollees() {
        return enrollees;
    }

    public void setSections(ArrayList sections) {
        this.sections = sections;
    }

    public void setMaterialsNum(int materialsNum) {
        this.materialsNum = materialsNum;
    }

    public int getMaterialsNum() {
        return materialsNum;
    }

    public void setLessonCount(int lessonCount) {
        this.lessonCount = lessonCount;
    }

    public void setReviewsAllowed(boolean reviewsAllowed) {
        this.reviewsAllowed = reviewsAllowed;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Writes mustEnroll; isEnrolledFlag and isEnrolled read the enrolled field that setEnrolled
     * writes instead.
     */
    public void setEnrolledFlag(boolean enrolled) {
        this.mustEnroll = enrolled;
    }

    public int getLevel() {
        return this.level;
    }

    public void setCategoryAverage(int categoryAverage) {
        this.categoryAverage = categoryAverage;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public int getPrice() {
        return this.price;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    /**
     * Same field as getProgress, so a later setProgress replaces the rating.
     */
    public double getRating() {
        return this.ratingValue;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSelfPaced(boolean selfPaced) {
        this.selfPaced = selfPaced;
    }

    public ReviewSummary getOrganization() {
        return this.organization;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setSharable(boolean sharable) {
        this.sharable = sharable;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getLastUpdate() {
        return this.lastUpdate;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * Unescapes on every call, so the field keeps the escaped form as it was set.
     */
    public String getEscapedTitle() {
        return AppUtils.unescapeText(this.escapedTitle);
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setRating(double rating) {
        this.ratingValue = rating;
    }

    /**
     * Writes expired, read by isExpired; isLocked reads locked, which setRatingValueFlag writes.
     */
    public void setLocked(boolean locked) {
        this.expired = locked;
    }

    /**
     * Returns the live units list, the same object getSteps returns; the cast is unchecked, so a
     * non-ListItem added through this reference fails only when later read as a ListItem.
     */
    public ArrayList<ListItem> getUnits() {
        return (ArrayList<ListItem>) units;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Stores into the int rating field, which toString prints as rating=; getRating reads
     * ratingValue instead.
     */
    public void setRatingCount(int ratingCount) {
        this.rating = ratingCount;
    }

    public String getTitle() {
        return this.title;
    }

    public void setHasCertificate(boolean hasCertificate) {
        this.hasCertificate = hasCertificate;
    }

    public void setOrganization(ReviewSummary organization) {
        this.organization = organization;
    }

    public int getCompletionCount() {
        return this.completionCount;
    }

    public void setHasFiles(boolean hasFiles) {
        this.hasFiles = hasFiles;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public void setEscapedTitle(String escapedTitle) {
        this.escapedTitle = escapedTitle;
    }

    public void addUnit(ListItem unit) {
        // Recreates the list if units is null; otherwise the unit is appended after those already
        // added, keeping call order.
        if (this.units == null) {
            this.units = new ArrayList();
        }
        this.units.add(unit);
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public void setDraft(boolean draft) {
        // Writes notifyOnChangeFlag, read by isNotifyOnChange; the draft field behind isDraft and
        // isExternal is set by setDraftFlag.
        this.notifyOnChangeFlag = draft;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isApproved() {
        return approved;
    }

    public boolean isOpen() {
        return open;
    }

    public void setRequiresApproval(boolean requiresApproval) {
        this.requiresApprovalFlag = requiresApproval;
    }

    public void setLoadedFlag(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * Returns a boolean; the thumbnail string comes from getThumbnailValue and the URL set by
     * setThumbnailUrlValue from getThumbnailUrl.
     */
    public boolean getThumbnail() {
        return this.hasReviews;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setTaggedFlag(boolean tagged) {
        this.tagged = tagged;
    }

    public boolean isFeatured() {
        return featured;
    }

    /**
     * Reads openEnrollment, which hasDiscussions also returns; isEditable reads the separate
     * editable field.
     */
    public boolean isEditableFlag() {
        return openEnrollment;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public void setReviewsNum(int reviewsNum) {
        this.reviewsNum = reviewsNum;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public void setRatingEnabled(boolean ratingEnabled) {
        this.ratingEnabled = ratingEnabled;
    }

    /**
     * Two courses are equal when they have the same class and the same parentKey, and no other
     * field is compared. hashCode is derived from parentKey alone, so equal courses hash alike in
     * hash-based collections.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        Course other = (Course) obj;
        // Example: two courses with parentKey 42 but different titles are equal.
        if (this.parentKey != other.parentKey)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The key itself is the hash, so changing parentKey while a course is a HashMap key or
        // HashSet member leaves it in the wrong bucket; set the key before inserting.
        return parentKey;
    }

    /**
     * Reads certified, written by setAvailable; isCertified reads the separate certifiedFlag.
     */
    public boolean isAvailable() {
        return this.certified;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setCertifiedFlag(boolean certified) {
        this.certifiedFlag = certified;
    }

    public void setRatingValueFlag(boolean ratingValue) {
        this.locked = ratingValue;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHasPreview(boolean hasPreview) {
        this.hasPreview = hasPreview;
    }

    public boolean isRequiresApprovalFlag() {
        return this.requiresApprovalFlag;
    }

    /**
     * Reads expanded, set by setExpanded; the sharable field from setSharable is read by
     * isSharableList and canUnassign.
     */
    public boolean isSharableFlag() {
        return this.expanded;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPinnedFlag(boolean pinned) {
        this.pinned = pinned;
    }

    public ArrayList getSections() {
        return this.sections;
    }

    public boolean isSharableList() {
        return this.sharable;
    }

    public void setOpenEnrollment(boolean openEnrollment) {
        this.openEnrollment = openEnrollment;
    }

    public void setFavoriteFlag(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Returns categoryAverage from setCategoryAverage; the value passed to setCategoryID is held
     * in categoryID and appears only in toString.
     */
    public int getCategoryID() {
        return this.categoryAverage;
    }

    public boolean hasUnfinishedUnits() {
        // Scans in list order and stops at the first unit whose isPinned is false; an empty list
        // gives false. Example: units reporting true, false, true return true at the second.
        for (ListItem unit : (ArrayList<ListItem>) units) {
            if (!unit.isPinned()) {
                return true;
            }
        }

        return false;
    }

    public void setAvailable(boolean available) {
        this.certified = available;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isNotifyOnChange() {
        return this.notifyOnChangeFlag;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public void setCompletionCount(int completionCount) {
        this.completionCount = completionCount;
    }

    public boolean hasCertificate() {
        return this.hasCertificate;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setRatingAverage(double ratingAverage) {
        this.ratingAverage = ratingAverage;
    }

    public boolean hasFiles() {
        return this.hasFiles;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setThumbnailUrlValue(String imageUrl) {
        this.thumbnailUrl = imageUrl;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setDraftFlag(boolean draft) {
        this.draft = draft;
    }

    public String getThumbnailValue() {
        return this.thumbnail;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isHasPreview() {
        return hasPreview;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public String getTagline() {
        return this.tagline;
    }

    public void setExamsNum(int examsNum) {
        this.examsNum = examsNum;
    }

    public String getSummary() {
        return this.summary;
    }

    public boolean isNotifyOnChangeFlag() {
        return this.ready;
    }

    public void setListed(boolean listed) {
        this.listed = listed;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isEnrolledFlag() {
        return this.enrolled;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    @Override
    public String toString() {
        // Debug text labelled SCourse; rating= shows the int from setRatingCount and categoryID=
        // the raw categoryID field, so both can differ from getRating and getCategoryID.
        return "SCourse [imageURL=" + imageUrl + ", title=" + title + ", rating=" + rating + ", PARENT_KEY=" + parentKey + ", enrolled=" + enrolled + ", instructorName=" + instructorName + ", instructorID=" + instructorID + ", categoryTitle=" + categoryTitle + ", categoryID=" + categoryID + ", elements=" + elements + ", description=" + description + ", price=" + price + ", mustEnroll=" + mustEnroll + ", lecturesNum=" + lecturesNum + ", examsNum=" + examsNum + ", materialsNum=" + materialsNum + ", reviewsNum=" + reviewsNum + ", mandatory=" + mandatory + "]";
    }

    public int getExamsNum() {
        return examsNum;
    }

    public boolean isListed() {
        return listed;
    }

    public void setHasReviews(boolean hasReviews) {
        this.hasReviews = hasReviews;
    }

    public ArrayList getNotes() {
        return notes;
    }

    public boolean isActiveFlag() {
        return this.active;
    }

    public List getAssignments() {
        return assignments;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setArchivedFlag(boolean archived) {
        this.archived = archived;
    }

    public int getParentKey() {
        return parentKey;
    }

    public boolean isReviewsAllowedFlag() {
        return this.reviewsAllowed;
    }

    public void setParentKeyValue(int parentKey) {
        this.parentKey = parentKey;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public boolean isSelfPaced() {
        return this.selfPaced;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setCode(String code) {
        this.code = code;
    }

    // Members the course card reads. Each returns the field that ApiJsonParser.parseCourseCard
    // fills from the JSON key named in its comment.
    private boolean canAssign, canEdit2, finished, hasEquivalents, tpLocked, waitingEnrollApproval;
    private int academyCategoryId;
    private String academyCategoryName;

    /** "elements": the steps, in order. */
    public ArrayList<ListItem> getSteps() {
        // Returns the same live list as getUnits, creating it first if units is null, so callers
        // can add to the result without a null check.
        if (units == null) {
            units = new ArrayList();
        }
        return (ArrayList<ListItem>) units;
    }

    public void setParentKey(int parentKey) {
        this.parentKey = parentKey;
    }

    /** "progress", a percentage. */
    public double getProgress() {
        // Reads ratingValue, the field shared with getRating and setRating.
        return ratingValue;
    }

    public void setProgress(int progress) {
        // The int widens to double, so setProgress(75) reads back as 75.0 from both getProgress
        // and getRating.
        this.ratingValue = progress;
    }

    /** "enrolled". */
    public boolean isEnrolled() {
        return enrolled;
    }

    /** "managed". */
    public boolean isManaged() {
        // Reads loaded, which starts false and is set by setLoadedFlag; isLoaded returns the same
        // field.
        return loaded;
    }

    /** "isPrerequisite". */
    public boolean hasPrerequisites() {
        // Reads selfPaced, the field setSelfPaced writes and isSelfPaced returns.
        return selfPaced;
    }

    /** "allPrerequisitesCompleted". */
    public boolean arePrerequisitesCompleted() {
        // Reads hidden, shared with setHidden and isHidden.
        return hidden;
    }

    /** "seek": steps may be taken in any order when it is set. */
    public boolean isSequential() {
        // Negates listed, which the constructor sets true, so a new course reports false here
        // until setListed(false).
        return !listed;
    }

    /** "isTpLocked". */
    public boolean isOnDemand() {
        // tpLocked is written only by setTpLocked.
        return tpLocked;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    /** "hasCertifications". */
    public int getCertificateCount() {
        // Derived from the hasReviews flag: true gives 1 and false gives 0, so the count never
        // exceeds 1.
        return hasReviews ? 1 : 0;
    }

    public boolean canViewCertificate() {
        return hasReviews;
    }

    public boolean isCertificateAvailable() {
        return hasReviews;
    }

    /** "isRetired". */
    public boolean isRetired() {
        // Reads tagged, which setTaggedFlag writes and isTagged also returns.
        return tagged;
    }

    /** "isUdemy". */
    public boolean isExternal() {
        // Reads draft, set by setDraftFlag and also returned by isDraft.
        return draft;
    }

    /** "instructor" id. */
    public long getAuthorId() {
        return instructorID;
    }

    /** "instructor" about. */
    public String getInstructorBio() {
        // Reads code, the field setCode and getCode also use.
        return code;
    }

    /** "ratingData". */
    public ReviewSummary getReviewSummary() {
        return organization;
    }

    /** "materialsNum". */
    public int getSupplementalCount() {
        return materialsNum;
    }

    /** "discussions". */
    public boolean hasDiscussions() {
        return openEnrollment;
    }

    /** "pendingTopics". */
    public int getDiscussionMode() {
        // Returns sectionCount, so it always equals getSectionCount and follows setSectionCount.
        return sectionCount;
    }

    /** "goToCurriculum". */
    public List getCurricula() {
        // Returns the assignments list, the same live object as getAssignments.
        return assignments;
    }

    /** "dueDate", in seconds. */
    public long getDueDate() {
        // The cast truncates the double from setRatingAverage toward zero: 12.9 becomes 12 and
        // -3.7 becomes -3; NaN becomes 0.
        return (long) ratingAverage;
    }

    /** "showRequired". */
    public boolean isRequired() {
        // Reads pinned, written by setPinnedFlag and also returned by isPinned.
        return pinned;
    }

    /** "notes". */
    public String getCompletionDate() {
        // Returns the footer string from setFooter as stored, without parsing.
        return footer;
    }

    /** "totalCompletions". */
    public int getTimesCompleted() {
        return completionCount;
    }

    /** "enrollURL". */
    public String getEnrollUrl() {
        // summary is also returned by getSummary and set by setSummary.
        return summary;
    }

    /** "dropoutURL". */
    public String getDropOutUrl() {
        // tagline is also returned by getTagline.
        return tagline;
    }

    /** "invitePageParamForDropdown". */
    public String getDropdownParam() {
        // shortName is also returned by getShortName.
        return shortName;
    }

    /** "hasAlreadyPaid". */
    public boolean isSelfEnrollable() {
        // Reads open, shared with isOpen and setOpen.
        return open;
    }

    /** "mobileCompatible". */
    public boolean isContinueDisabled() {
        // Negation of reviewsAllowed: setReviewsAllowed(true) makes this false.
        return !reviewsAllowed;
    }

    /** "restrictAccess". */
    public boolean isIpRestricted() {
        // Reads offline, also behind isOffline and setOffline.
        return offline;
    }

    /** "canBeAttendedViaCellular". */
    public boolean isOfflineEnabled() {
        // Reads featured, also behind isFeatured and setFeatured.
        return featured;
    }

    /** "canDownloadDocumentLectures". */
    public boolean isDownloadable() {
        // hasFiles, set by setHasFiles, backs this method, canDownloadFiles and hasFiles().
        return hasFiles;
    }

    public boolean canDownloadFiles() {
        return hasFiles;
    }

    /** "complete_by_admin". */
    public boolean isCompletedByAdmin() {
        // Reads hasPreview, shared with setHasPreview and isHasPreview.
        return hasPreview;
    }

    /** "complete_as_equivalent". */
    public boolean isCompletedAsEquivalent() {
        // Same locked field that isLocked returns.
        return locked;
    }

    public boolean canAssign() {
        return canAssign;
    }

    public void setCanAssign(boolean canAssign) {
        this.canAssign = canAssign;
    }

    /** "assigned". */
    public boolean canUnassign() {
        return sharable;
    }

    /** "canEdit". */
    public boolean canEdit() {
        // Reads hasCertificate, set by setHasCertificate and also returned by hasCertificate().
        return hasCertificate;
    }

    /** "canEdit2". */
    public boolean canManageSteps() {
        // canEdit2 has its own setter and is not shared with any other accessor.
        return canEdit2;
    }

    public void setCanEdit2(boolean canEdit2) {
        this.canEdit2 = canEdit2;
    }

    /** "canInvite". */
    public boolean canInvite() {
        // Reads inProgress, the same field as isInProgress.
        return inProgress;
    }

    /** "canSendAnnouncements". */
    public boolean canSendAnnouncements() {
        // Reads completed, which setCompleted and setCourseCompleted both write and isCompleted
        // also returns.
        return completed;
    }

    /** "showPendingEnrollRequests". */
    public boolean canViewPendingRequests() {
        return certifiedFlag;
    }

    public boolean hasEquivalents() {
        return hasEquivalents;
    }

    public void setHasEquivalents(boolean hasEquivalents) {
        this.hasEquivalents = hasEquivalents;
    }

    public void setTpLocked(boolean tpLocked) {
        this.tpLocked = tpLocked;
    }

    /** "retake". */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /** "isWaitingEnrollApproval". */
    public boolean isPendingApproval() {
        // waitingEnrollApproval is written only through setWaitingEnrollApproval.
        return waitingEnrollApproval;
    }

    public void setWaitingEnrollApproval(boolean waitingEnrollApproval) {
        this.waitingEnrollApproval = waitingEnrollApproval;
    }

    public void setAcademyCategoryId(int academyCategoryId) {
        this.academyCategoryId = academyCategoryId;
    }

    public void setAcademyCategoryName(String academyCategoryName) {
        this.academyCategoryName = academyCategoryName;
    }

    private int status;

    /** The learner's course status, as the step progress replies report it. */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setCourseCompleted(boolean completed) {
        // Same effect as setCompleted; both write the completed field.
        this.completed = completed;
    }

    private String attemptInfo;

    /** The attempt line of the course, as the lecture progress batch reply reports it. */
    public void setAttemptInfo(String attemptInfo) {
        this.attemptInfo = attemptInfo;
    }
}
