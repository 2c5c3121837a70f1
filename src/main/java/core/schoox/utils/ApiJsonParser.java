/*
 * Converts JSON responses from the server into the app's model objects (courses, library items,
 * wall posts, notifications, polls, training tasks, members, categories and more), and holds a few
 * string helpers and one HTTPS fetch. There are only static methods and no fields, so no state is
 * shared between calls. Several parsers feed others: parseMediaItems loops over parseMediaItem,
 * parseCategories over parseCategory, parsePoll uses parseQuestions, parseTrainingTasks uses
 * parsePerformances, parseCourseCard uses parseSubtitles, parseMemberSearch uses parseScoreInfo,
 * parsePollResultsFromPoll uses parsePollResults, and parsePostList uses parseFeedComment with the
 * URL and text helpers. Most parsers catch JSONException and then either log it or print its stack
 * trace. Depending on the method they return a partial result, an empty list or null, so callers
 * must check for null.
 */
package core.schoox.utils;

import app.profile.Certification;
import app.profile.CertificationList;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.wall.WallComment;
import app.wall.WallPostInfo;
import app.wall.WallPost;
import app.wall.WallKeyValue;
import app.wall.WallItemBase;
import app.wall.WallCounter;
import app.wall.WallLink;
import app.wall.WallSection;
import app.wall.WallPostDetail;
import app.wall.WallSummary;
import app.wall.WallMember;
import app.wall.WallFeedItem;
import app.wall.WallArticle;
import app.wall.AttachedFile;
import app.wall.Grouping;

import app.catalog.FileMeta;
import app.catalog.Language;
import app.catalog.Category;
import app.catalog.LibraryItem;
import app.catalog.ResourceDetails;

import app.resources2.Academy;
import app.resources2.Course;
import app.resources2.CurriculumLinkFactory;
import app.resources2.MandatoryTpFactory;

import app.discussion2.Notice;
import app.discussion2.ListItem;
import app.discussion2.CourseAbout;
import app.discussion2.ReviewSummary;
import app.discussion2.IdTitle;
import app.discussion2.CourseInfo2;
import app.discussion2.NamedItem;
import app.discussion2.QuizAttempt;
import app.discussion2.OptionItem;
import app.discussion2.ResourceItem;
import app.discussion2.ContentItem;
import app.discussion2.Assessment;
import app.discussion2.SyncResponse;
import app.discussion2.VignetteFactory;

import core.schoox.groups.Group;

import app.stats.Member;
import app.settings.LanguageOption;
import session.SchooxUser;
import training.TrainingRecord;
import training.Evaluation;
import training.NamedOption;
import training.TrainingTask;
import training.TaskPerformance;
import training.TraineeSummary;
import notifications.NotificationsResponse;
import notifications.NotificationItem;
import announcements.Announcement;
import core.schoox.polls2.PollSummary;
import core.schoox.polls2.PollListResult;
import core.schoox.polls2.PollOption;
import core.schoox.polls2.PollQuestion;
import core.schoox.polls2.PollAnswer;

import text.TextFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly and keeps no
 * per-call state; every method works only on the arguments it is given plus a few app-wide lookups
 * such as Application_Schoox and AppUtils.
 */
public abstract class ApiJsonParser {

    /**
     * Builds one Academy per array element, mapping "id", "name" and "photo" (stored as the logo);
     * missing keys fall back to optInt 0 and optString "". A non-object element throws inside the
     * loop and the outer catch logs it, so the list returned keeps the academies read before that
     * element. A null array throws on length() and is logged the same way, giving an empty list.
     */
    public static ArrayList<Academy> parseNamedPhotoList(JSONArray jAcademies) {
        ArrayList<Academy> asAcademies = new ArrayList<>();

        try {
            for (int i = 0; i < jAcademies.length(); i++) {

                Academy sAcademy = new Academy();

                JSONObject jAcademy = jAcademies.getJSONObject(i);

                sAcademy.setId(jAcademy.optInt("id"));

                sAcademy.setName(jAcademy.optString("name"));

                sAcademy.setLogo(jAcademy.optString("photo"));

                asAcademies.add(sAcademy);

            }

        } catch (Exception ex) {
            AppUtils.logError(ex);
        }

        return asAcademies;
    }

    /**
     * Reads "id" and "name" with getInt/getString, so both are required; the parent values come
     * from the caller, which passes "" and -1 for top-level entries. If "id" or "name" is missing
     * the error is logged and the Category is still returned, but the setters after the failing
     * one, including the parent fields, are not called.
     */
    public static Category parseCategory(JSONObject jCategory, String parentname, int parentId) {

        Category category = new Category();
        try {
            category.setId(jCategory.getInt("id"));
            category.setName(jCategory.getString("name"));
            category.setParentId(parentId);
            category.setParentName(parentname);
        } catch (JSONException e) {
            AppUtils.logError(e);
        }

        return category;
    }

    /**
     * Maps one library/media JSON object onto a LibraryItem. The keys "id", "title",
     * "description", "image" and "file_size" are read with get* and are required: if any is
     * missing the JSONException reaches the outer catch and the method returns null. Every other
     * key is read with opt* and a default. Several string fields are normalised afterwards so that
     * empty values end up as null.
     */
    public static LibraryItem parseMediaItem(JSONObject jMediaItem) {
        try {
            LibraryItem libraryItem = new LibraryItem();
            libraryItem.setDisplayed(false);
            libraryItem.setResourceId(jMediaItem.getInt("id"));
            libraryItem.setTitle(jMediaItem.getString("title"));
            libraryItem.setDescription(jMediaItem.getString("description"));
            libraryItem.setImage(jMediaItem.getString("image"));
            libraryItem.setViewCount(jMediaItem.optInt("view_count", 0));
            libraryItem.setShared(jMediaItem.optBoolean("isFavorite", false));
            libraryItem.setHighlighted(jMediaItem.optBoolean("isPersonal", false));
            libraryItem.setLanguage(jMediaItem.optString("expirationDateUTC", ""));
            // has() alone would also accept a JSON null or a plain string, so optJSONObject must
            // also return non-null before Language.fromJson is given the value.
            if (jMediaItem.has("language") && jMediaItem.optJSONObject("language")!=null){
                libraryItem.setMetadata(Language.fromJson(jMediaItem.optJSONObject("language")));
            }
            libraryItem.setFavorite(jMediaItem.optBoolean("deleteExpired", false));
            libraryItem.setCanFavorite(jMediaItem.optBoolean("can_favorite", false));
            libraryItem.setStarred(jMediaItem.optBoolean("can_favorite", false));
            libraryItem.setPending(jMediaItem.optBoolean("pending", false));
            if (libraryItem.getImage() != null) {
                if (libraryItem.getImage().startsWith("//")) {
                    libraryItem.setImage("https:" + libraryItem.getImage());
                }
            }
            // Stored negated, so a missing "viewsCountHidden" key gives setNew(true).
            libraryItem.setNew(!jMediaItem.optBoolean("viewsCountHidden", false));
            libraryItem.setDownloadable(jMediaItem.optBoolean("partAsLecture", false));
            libraryItem.setVisible(jMediaItem.optBoolean("partAsMaterial", false));
            libraryItem.setPreviewable(jMediaItem.optBoolean("deleted", false));
            libraryItem.setUrl(jMediaItem.optString("url"));
            // "playable" defaults to true when absent, unlike the other flags here, which default
            // to false.
            libraryItem.setEnabled(jMediaItem.optBoolean("playable", true));
            libraryItem.setThumbnailUrl(jMediaItem.optString("download_url", null));

            // optString with a null fallback returns null only when the key is absent, so a
            // present but empty value is passed through AppUtils.nullIfEmpty. Whenever that
            // returns null the field is explicitly set to null. The same pattern repeats for
            // provider_code, provider_name, file_size and file_extension below.
            if (AppUtils.nullIfEmpty(libraryItem.getThumbnailUrl()) == null) {
                libraryItem.setThumbnailUrl(null);
            }

            libraryItem.setViewClass(jMediaItem.optString("view_class"));

            libraryItem.setProviderCode(jMediaItem.optString("provider_code", null));
            if (AppUtils.nullIfEmpty(libraryItem.getProviderCode()) == null) {
                libraryItem.setProviderCode(null);
            }

            libraryItem.setCaption(jMediaItem.optString("provider_name", null));
            if (AppUtils.nullIfEmpty(libraryItem.getCaption()) == null) {
                libraryItem.setCaption(null);
            }

            libraryItem.setContentType(jMediaItem.optString("view_target", null));
            libraryItem.setFileName(jMediaItem.optString("file_sprite"));
            libraryItem.setDuration(jMediaItem.optInt("duration", 0));
            libraryItem.setBookmarked(jMediaItem.optBoolean("can_rate", false));
            libraryItem.setRating(jMediaItem.optDouble("rating", 0.0));
            libraryItem.setUserRating(jMediaItem.optInt("user_rating", 0));
            libraryItem.setSourceName(jMediaItem.optString("uploadDateUTC", ""));
            libraryItem.setHidden(jMediaItem.optBoolean("can_share", false));
            libraryItem.setAvailable(jMediaItem.optBoolean("share_advanced", false));
            // Unlike its neighbours this uses getString, so a media item without "file_size"
            // aborts the whole parse and the method returns null.
            libraryItem.setFileSize(jMediaItem.getString("file_size"));

            if (AppUtils.nullIfEmpty(libraryItem.getFileSize()) == null) {
                libraryItem.setFileSize(null);
            }

            libraryItem.setFileExtension(jMediaItem.optString("file_extension", null));
            if (AppUtils.nullIfEmpty(libraryItem.getFileExtension()) == null) {
                libraryItem.setFileExtension(null);
            }
            libraryItem.setSaveUrl(jMediaItem.optString("save_url", null));
            // The save URL is cleared when it is blank or the literal text "null" after trimming,
            // for example "  null " becomes null; any other text is kept as received, untrimmed.
            if (libraryItem.getSaveUrl() != null) {
                if ((libraryItem.getSaveUrl().trim().equals("")) || (libraryItem.getSaveUrl().trim().equals("null"))) {
                    libraryItem.setSaveUrl(null);
                }
            }

            libraryItem.setPermaLink(jMediaItem.optString("perma_link"));

            // "editable" may arrive as a number or a boolean. getInt succeeds for 1 or 0 (giving
            // true or false); for true/false getInt throws and the catch reads it with optBoolean
            // instead.
            try {
                libraryItem.setEditable(jMediaItem.getInt("editable") == 1);
            } catch (Exception ex) {
                libraryItem.setEditable(jMediaItem.optBoolean("editable", false));
            }

            // When "public" is absent the LibraryItem default is kept. getString yields "null" for
            // a JSON null, which counts as public; otherwise 1 means public. A boolean value makes
            // getInt throw, and the catch falls back to optBoolean.
            if (jMediaItem.has("public")) {
                try {
                    if (jMediaItem.getString("public").equals("null")) {
                        libraryItem.setPublic(true);
                    } else {
                        libraryItem.setPublic(jMediaItem.getInt("public") == 1);
                    }
                } catch (Exception ex) {
                    libraryItem.setPublic(jMediaItem.optBoolean("public"));
                }
            }

            libraryItem.setDisplayDate(jMediaItem.optString("display_date"));
            libraryItem.setPreviewUrl(jMediaItem.optString("categoriesLabel", null));

            // The uploader block is optional. The user id arrives as a string and is parsed, for
            // example "42" gives 42. Any failure (no "user" object, non-numeric id, missing name)
            // sets the id to -1, but names already set before the failure stay on the item.
            try {
                JSONObject jUser = jMediaItem.getJSONObject("user");
                libraryItem.setUserId(Integer.parseInt(jUser.getString("id")));
                libraryItem.setUserFirstname(jUser.getString("firstname"));
                libraryItem.setUserLastname(jUser.getString("lastname"));
                if (jUser.has("image")) {
                    libraryItem.setUserImage(jUser.getString("image"));
                } else {
                    libraryItem.setUserImage("");
                }
            } catch (Exception ex) {
                libraryItem.setUserId(-1);
            }

            libraryItem.setPosition3(jMediaItem.optInt("comments_num", 0));

            // When "comments" is absent an empty array is looped over. When it is present, its
            // "data" array and every key of each comment are required, so one incomplete comment
            // throws to the outer catch and the whole media item comes back null.
            JSONObject jComments = jMediaItem.optJSONObject("comments");
            JSONArray jCommentsData = new JSONArray();
            if (jComments != null) {
                jCommentsData = jComments.getJSONArray("data");
            }

            ArrayList<FileMeta> asComments = new ArrayList<>();
            for (int i = 0; i < jCommentsData.length(); i++) {
                JSONObject jComment = jCommentsData.getJSONObject(i);
                FileMeta comment = new FileMeta();
                comment.setId(jComment.getInt("id"));
                comment.setName2(jComment.getString("user_id"));
                comment.setName(jComment.getString("user"));
                comment.setType(jComment.getString("url"));
                comment.setPhoto(jComment.getString("photo"));
                comment.setCommentText(jComment.getString("comment"));
                comment.setActive(jComment.getBoolean("delete"));
                comment.setCategory(jComment.getString("when"));
                asComments.add(comment);
            }
            // The parsed comment list is stored through setTags, and the string tags below go
            // through setAttachments.
            libraryItem.setTags(asComments);
            libraryItem.setShowTags(jMediaItem.optBoolean("show_tags", false));
            // Attachments are set only when "tags" is present; a value that is not an array still
            // produces an empty list rather than leaving the field unset.
            if (jMediaItem.has("tags")) {
                JSONArray jTags = jMediaItem.optJSONArray("tags");
                ArrayList<String> asTags = new ArrayList<>();
                if (jTags != null) {
                    for (int j = 0; j < jTags.length(); j++) {
                        asTags.add(jTags.getString(j));
                    }
                }
                libraryItem.setAttachments(asTags);
            }
            libraryItem.setPinned(jMediaItem.optBoolean("canBeAddedTo",false));
            libraryItem.setFeatured(jMediaItem.optBoolean("canBeAddedToAcademy",false));
            libraryItem.setRead(jMediaItem.optBoolean("canBeSharedWithGroups",false));
            libraryItem.setApproved(jMediaItem.optBoolean("canBeSharedWithMembers",false));
            libraryItem.setRated(jMediaItem.optBoolean("canBeSavedInPersonalLibrary",false));
            libraryItem.setRecent(jMediaItem.optBoolean("canHaveExpirationDateEdited",false));
            libraryItem.setLicensed(jMediaItem.optBoolean("canBeSharedWithGroupsOrMembers",false));
            return libraryItem;
        } catch (JSONException ex) {
            AppUtils.logError(ex);
            return null;
        }
    }

    /**
     * Builds a CourseInfo2 per subtitle, storing langCode as name, language as url, src as code
     * (null if absent), path as type and bucket as status. An element that is not an object throws
     * JSONException, which is skipped silently without stopping the loop. A null array throws on
     * length(); the outer catch turns that into null, which is what parseCourseCard stores for
     * lectures with no "subtitles".
     */
    private static ArrayList<CourseInfo2> parseSubtitles(JSONArray array){

        try{
            ArrayList<CourseInfo2> out = new ArrayList<>();
            for (int i=0; i<array.length(); i++){
                CourseInfo2 subtitle = new CourseInfo2();
                try {
                    subtitle.setName(array.getJSONObject(i).optString("langCode",""));
                    subtitle.setUrl(array.getJSONObject(i).optString("language",""));
                    subtitle.setCode(array.getJSONObject(i).optString("src",null));
                    subtitle.setType(array.getJSONObject(i).optString("path",""));
                    subtitle.setStatus(array.getJSONObject(i).optString("bucket",""));
                    out.add(subtitle);
                } catch (JSONException ex){

                }
            }
            return out;
        }catch (Exception ex){
            return null;
        }

    }

    /**
     * Needs "status" to be 0, otherwise returns null. Performances are parsed first so that each
     * task can be linked to one by "performance_id". The user, trainee, canSignOff, is_admin and
     * completed values are read from the shared "data" object and copied onto every task. A
     * JSONException part-way through stops the loop, prints the trace and returns the tasks built
     * so far.
     */
    public static ArrayList<TrainingTask> parseTrainingTasks(JSONObject jTasks) {

        ArrayList<TrainingTask> mTasks = new ArrayList<>();

        try {

            if (jTasks.getInt("status") != 0) {
                return null;
            }

            JSONObject jData = jTasks.getJSONObject("data");
            JSONArray jPerformances = jData.getJSONArray("perfomances");

            ArrayList<TaskPerformance> performances = parsePerformances(jPerformances);

            // Stays -1 unless data.assessment_type is 2; this value is then copied into each
            // scored task through setWeight.
            float average = -1;

            if (jData.getInt("assessment_type") == 2) {
                average = (float) jData.getDouble("average_score");
            }

            JSONArray jItems = jData.getJSONArray("tasks");

            for (int i = 0; i < jItems.length(); i++) {

                JSONObject jItem = jItems.getJSONObject(i);

                TrainingTask task = new TrainingTask();
                task.setId(jItem.getInt("id"));
                task.setTrainingId(jItem.getInt("job_training_id"));
                task.setName(jItem.getString("name"));
                task.setOrderId(jItem.getInt("order_id"));
                task.setWeightDouble(jItem.getDouble("date_creation"));
                task.setTrainerFinished(jItem.optBoolean("assignment"));
                task.setTitle(jItem.optString("assignment_S3_path"));
                task.setDescription(jItem.optString("assignment_filename"));
                // The date fields can be the boolean false instead of a number. instanceof Boolean
                // maps that to 0; get() still throws when the key is missing.
                if (jItem.get("date_trainee") instanceof Boolean) {
                    task.setTraineeDate(0);
                } else {
                    task.setTraineeDate(jItem.getDouble("date_trainee"));
                }
                if (jItem.get("date_trainer") instanceof Boolean) {
                    task.setTrainerDate(0);
                } else {
                    task.setTrainerDate(jItem.getDouble("date_trainer"));
                }
                task.setTrainerId(jItem.getInt("trainer_id"));
                task.setTrainerName(jItem.getString("trainer_name"));
                if (jItem.has("comment") && !jItem.isNull("comment")) {
                    task.setComment(jItem.getString("comment"));
                } else {
                    task.setComment(null);
                }
                task.setStatus(jItem.getInt("assessment_type"));

                // assessment types 2 and 3 carry a score
                if (task.getStatus() == 2 || task.getStatus() == 3) {

                    // opt returns null only when "score" is absent, which gives -1. A JSON null or
                    // other non-integer value makes getInt throw and also gives -1, so -1 marks a
                    // task with no score.
                    if (jItem.opt("score") == null) {
                        task.setPosition(-1);
                    } else {
                        try {
                            task.setPosition(jItem.getInt("score"));
                        } catch (JSONException ex) {
                            task.setPosition(-1);
                        }
                    }
                    task.setWeight(average);
                }

                task.setEditable(jItem.optBoolean("passed"));
                task.setReviewed(jItem.optBoolean("failed"));

                // Every task gets its own SchooxUser built from the same data.user object. The
                // user fields and the four data-level booleans below are required; if one is
                // missing, the loop stops at the first task.
                if (jData.has("user")) {
                    SchooxUser user = new SchooxUser();
                    JSONObject jUser = jData.getJSONObject("user");
                    user.setId(jUser.getInt("user_id"));
                    user.setFirstName(jUser.getString("first_name"));
                    user.setLastName(jUser.getString("last_name"));
                    user.setImageUrl(jUser.getString("image"));
                    task.setUser(user);
                }

                task.setPublished(jData.getBoolean("trainee"));
                task.setDone(jData.getBoolean("canSignOff"));
                task.setArchived(jData.getBoolean("is_admin"));
                task.setApproved(jData.getBoolean("completed"));

                // Linear search for the first performance with a matching id. Because
                // parsePerformances puts a placeholder with id 0 at index 0, a performance_id of 0
                // matches "Please choose one", not the "Not evaluated yet" fallback below; only
                // ids absent from the list reach that fallback.
                int perfId = jItem.getInt("performance_id");
                for (TaskPerformance performance : performances) {
                    if (performance.getId() == perfId) {
                        task.setPerformance(performance);
                        break;
                    }
                }

                if (task.getPerformance() == null) {

                    TaskPerformance performance = new TaskPerformance();
                    performance.setId(0);
                    performance.setName("Not evaluated yet");
                    task.setPerformance(performance);

                }

                // Each task gets the same list object, the full performance list with its
                // placeholder, as its items.
                task.setItems(performances);

                mTasks.add(task);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return mTasks;
    }

    /**
     * Returns a list with at most one summary, built from the "jt" and "authorization" objects. If
     * either object or any of its keys is missing, the error is logged and the summary is not
     * added, so the list comes back empty.
     */
    public static ArrayList<TraineeSummary> parseSyraLor(JSONObject jData) {

        ArrayList<TraineeSummary> summaries = new ArrayList<>();

        TraineeSummary summary = new TraineeSummary();

        try {

            JSONObject section = jData.getJSONObject("jt");
            summary.setId(section.getInt("id"));
            summary.setName(section.getString("name"));
            summary.setCount(section.getInt("evaluation"));

            section = jData.getJSONObject("authorization");
            summary.setPassed(section.getBoolean("isTrainer"));
            summary.setAttended(section.getBoolean("isStudent"));
            summary.setGraduated(section.getBoolean("hasReportingPermissions"));

            summaries.add(summary);

        } catch (JSONException ex) {
            AppUtils.logError(ex);
        }

        return summaries;
    }

    /**
     * A non-zero "status" returns null before anything else happens. For source 0 the options come
     * from data.jobs; for any other source they come from data.dropdowns.unit.
     */
    public static ArrayList<NamedOption> parseJobDropdown(JSONObject jData, int source) {

        ArrayList<NamedOption> options = new ArrayList<>();

        try {

            if (jData.getInt("status") != 0) {
                return null;
            }

            JSONArray jOptions;

            if (source == 0) {
                jOptions = jData.getJSONObject("data").getJSONArray("jobs");
            } else {
                jOptions = jData.getJSONObject("data").getJSONObject("dropdowns").getJSONArray("unit");
            }

            for (int i = 0, len = jOptions.length(); i < len; i++) {

                JSONObject jOption = jOptions.getJSONObject(i);

                NamedOption option = new NamedOption();
                option.setId(jOption.getInt("id"));
                option.setName(jOption.getString("name"));

                options.add(option);
            }

        } catch (JSONException ex) {
            AppUtils.logError(ex);
        }

        // For source 0 a translated "Without job" option with id -1 is inserted at index 0 even
        // after a logged parse error. For example, jobs [{id:3,name:"A"}] gives [-1 "Without job",
        // 3 "A"], and a missing "status" key gives just the -1 entry.
        if (source == 0) {
            NamedOption option = new NamedOption();
            option.setId(-1);
            option.setName(AppUtils.translate("Without job"));
            options.add(0, option);
        }

        return options;
    }

    /**
     * Reads the top-level dropdowns.unit array (not wrapped in "data") into NamedOptions. A parse
     * error is logged and the options read so far are returned.
     */
    public static ArrayList<NamedOption> parseUnitDropdown(String json) {

        ArrayList<NamedOption> mResponse = new ArrayList<>();

        try {
            JSONObject jData = new JSONObject(json);

            JSONArray jJobs = jData.getJSONObject("dropdowns").getJSONArray("unit");

            for (int i = 0, len = jJobs.length(); i < len; i++) {

                JSONObject jJob = jJobs.getJSONObject(i);

                NamedOption option = new NamedOption();
                option.setId(jJob.getInt("id"));

                // Entries with id 0 are dropped before "name" is read, so an id-0 entry without a
                // name does not stop the loop.
                if (option.getId() == 0) {
                    continue;
                }

                option.setName(jJob.getString("name"));

                mResponse.add(option);
            }

        } catch (JSONException ex) {
            AppUtils.logError(ex);
        }

        return mResponse;
    }

    /**
     * Every key except "canonical" is required, so an incomplete preview returns null. The values
     * are stored as they are mapped here: host as the id, title as dateAdd, provider as the name
     * and the "photos" strings as mentions.
     */
    public static WallPostInfo parseLinkPreview(String json) {
        WallPostInfo preview;

        try {

            JSONObject jData = new JSONObject(json);

            preview = new WallPostInfo();

            try {
                preview.setAuthor(jData.getString("canonical"));
            } catch (JSONException ex) {
                preview.setAuthor("");
            }

            preview.setId(jData.getString("host"));
            preview.setMessage(jData.getString("description"));
            preview.setDateAdd(jData.getString("title"));
            preview.setLink(jData.getString("link"));
            preview.setName(jData.getString("provider"));

            JSONArray jImages = jData.getJSONArray("photos");
            ArrayList<String> images = new ArrayList<>();
            for (int i = 0, len = jImages.length(); i < len; i++) {
                images.add(jImages.getString(i));
            }

            preview.setMentions(images);

        } catch (JSONException ex) {
            return null;
        }

        return preview;
    }

    /**
     * Returns null when there is no "poll" object. The questions are read by parseQuestions from
     * the outer object's "questions" array, which sits beside "poll" and not inside it. Missing id
     * and numOfQuestions default to -1.
     */
    public static PollSummary parsePoll(JSONObject jData){
        PollSummary pollSummary = new PollSummary();

        JSONObject jPoll = jData.optJSONObject("poll");
        if (jPoll == null){
            return null;
        }

        pollSummary.setId(jPoll.optInt("id",-1));
        pollSummary.setTitle(jPoll.optString("title",""));
        pollSummary.setDescription(jPoll.optString("description",""));
        pollSummary.setCompleted(jPoll.optBoolean("completed", false));
        pollSummary.setNumOfQuestions(jPoll.optInt("numOfQuestions",-1));
        pollSummary.setCanViewStats(jPoll.optBoolean("canViewStats", false));
        pollSummary.setCanTakePoll(jPoll.optBoolean("canTakePoll",false));
        ArrayList<PollListResult> questions = parseQuestions(jData);
        pollSummary.setQuestions(questions);

        return pollSummary;
    }

    /**
     * The replacements run in this order so the query stays well formed: "v?autoplay=1&t=5"
     * becomes "v?t=5", "v?t=5&autoplay=1" becomes "v?t=5", and "v?autoplay=1" becomes "v". With
     * "?autoplay=1" removed first, the first example would become "v&t=5".
     */
    private static String stripAutoplay(String url) {
        return url.replace("?autoplay=1&", "?").replace("&autoplay=1", "").replace("?autoplay=1", "");
    }

    /**
     * Removes every backslash, so escaped slashes such as a\/b become a/b. A null argument throws
     * NullPointerException.
     */
    public static String stripBackslashes(String original) {
        return original.replace("\\", "");
    }

    /**
     * Strips backslashes, then runs the TextFormatter chain from the inside out: prepare, unwrap,
     * decode, encode, format. If any step throws, the error is logged and the backslash-stripped
     * text is returned, because out was reassigned before the chain. A null input throws on
     * replace and comes back as null.
     */
    public static String decodeText(String input) {
        String out = input;
        try {
            out = input.replace("\\", "");
            return TextFormatter.format(TextFormatter.encode(TextFormatter.decode(TextFormatter.unwrap(TextFormatter.prepare(out)))));
        } catch (Exception ex) {
            AppUtils.logError(ex);
        }

        return out;
    }

    /**
     * The Signature value is URL-encoded in place; 11 is the length of "&Signature=". For example
     * "...&Signature=a+b/c" becomes "...&Signature=a%2Bb%2Fc". Everything after the marker is
     * encoded, including any later parameters. Without the marker indexOf gives -1, substring
     * throws, and the URL is returned unchanged.
     */
    private static String encodeSignatureParam(String url) {
        int index = url.indexOf("&Signature=");

        try {
            url = url.substring(0, index) + "&Signature=" + URLEncoder.encode(url.substring(index + 11, url.length()), "UTF-8");
        } catch (Exception ex) {

        }

        return url;
    }

    /**
     * Performs a GET and returns the body text, or null on an IOException or a server error page.
     * Every "http:" in the string, not only the scheme, becomes "https:". The connection is
     * wrapped by Firebase Performance monitoring before connect() is called.
     */
    public static String fetchContent(String url) {

        url = url.replace("http:", "https:");

        AppUtils.logDebug("called:" + url);

        String body;

        try {
            // A malformed URL raises MalformedURLException, an IOException, so it also ends in the
            // null return below.
            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            urlConnection.connect();
            try {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                // The stream is read as ISO-8859-1, which maps each byte to exactly one char.
                // Turning the text back into ISO-8859-1 bytes afterwards therefore recovers the
                // original bytes, which are then decoded as UTF-8.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1), 8);

                StringBuilder sb = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, and a "\n" is appended after each line, so
                    // the body ends with a newline and CRLF line endings come out as LF.
                    sb.append(line + "\n");
                }
                in.close();

                body = new String(sb.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);

            } finally {
                // disconnect runs in finally, so the connection is released even when reading
                // fails; the IOException still reaches the catch below.
                urlConnection.disconnect();
            }
        } catch (IOException ex) {
            return null;
        }

        if (body.contains("unexpected happened while serving")) {
            return null;
        }

        // NaN is not valid JSON, so this one known pattern is rewritten before parsing:
        // {"progress":NaN,"enrolled":true} becomes {"progress":0,"enrolled":true}. Other NaN
        // values are left as they are.
        return body.replace(":NaN,\"enrolled\"", ":0,\"enrolled\"");
    }


    /**
     * Fills the caller's Announcement instead of creating one, and returns it. The path
     * data.announcement.data is required. Any exception is logged and returns null; if it happens
     * inside the parent or sender block, ann has already been partly updated. "parent" and
     * "sender" are optional, and their fields default to 0 or "".
     */
    public static Announcement parseAnnouncement(String response, Announcement ann) {

        try {
            JSONObject jAnnouncement = new JSONObject(response)
                    .getJSONObject("data").getJSONObject("announcement")
                    .getJSONObject("data");

            ann.setId(jAnnouncement.optLong("id", 0));
            ann.setType(jAnnouncement.optInt("type", 0));
            ann.setPriority(jAnnouncement.optBoolean("priority", false));
            ann.setMessage(jAnnouncement.optString("message", ""));
            ann.setDate(jAnnouncement.optLong("date", 0));
            ann.setCanDelete(jAnnouncement.optBoolean("canDelete",false));
            ann.setCanAttachments(jAnnouncement.optBoolean("canAttachments",false));
            ann.setCanRecipients(jAnnouncement.optBoolean("canRecipients",false));
            ann.setDeleteAll(jAnnouncement.optBoolean("deleteAll", false));

            if (jAnnouncement.has("parent")) {
                ann.setParentId(jAnnouncement.getJSONObject("parent").optLong("id", 0));
                ann.setParentName(jAnnouncement.getJSONObject("parent").optString("name", ""));
                ann.setParentUrl(jAnnouncement.getJSONObject("parent").optString("url", ""));
            }

            if (jAnnouncement.has("sender")) {

                ann.setSenderId(jAnnouncement.getJSONObject("sender").optLong("id", 0));
                ann.setSenderName(jAnnouncement.getJSONObject("sender").optString("name", ""));
                ann.setSenderUrl(jAnnouncement.getJSONObject("sender").optString("url", ""));

            }

        } catch (Exception ex) {
            AppUtils.logError(ex);
            return null;
        }

        return ann;
    }

    /**
     * Turns a best-job or best-skill object into an Evaluation. A title of "null" becomes "".
     * avgScore defaults to -1 and gets two decimals only when it has a fraction: 4.0 gives "4",
     * 3.456 gives "3.46" and -1 gives "-1". The app's locale picks the decimal separator, so
     * "3,46" is possible. "value" is passed as a string, defaulting to "-1".
     */
    private static Evaluation parseScoreInfo(JSONObject jSkill) {
        String skillTitle = jSkill.optString("title", "");

        if (skillTitle.contentEquals("null")) {
            skillTitle = "";
        }

        double avgScore = jSkill.optDouble("avgScore", -1);

        int decimals = avgScore % 1 == 0 ? 0 : 2;

        String score = String.format(Application_Schoox.getInstance().getResources().getConfiguration().locale,
                "%." + decimals + "f", avgScore);

        return new Evaluation(skillTitle, String.valueOf(jSkill.optInt("value", -1)),
                score);
    }

    /**
     * A null response gives an empty list with paging left at its default. Each certificate's
     * fields default to "" or false. source picks which key fills the link URL; for "external" the
     * url is made absolute instead. Any other source leaves the link unset.
     */
    public static CertificationList parseCertifications(JSONObject jResponse, String source){

        CertificationList certificationList = new CertificationList();

        if (jResponse == null) {
            return certificationList;
        }

        certificationList.setPaging(jResponse.optBoolean("paging", false));
        JSONArray jCertifications = jResponse.optJSONArray("certifications");

        ArrayList<Certification> certifications = new ArrayList<>();
        if (jCertifications != null) {

            for (int i = 0; i < jCertifications.length(); i++) {

                Certification certificate = new Certification();
                certificate.setExtension(jCertifications.optJSONObject(i).optString("extension", ""));
                certificate.setCredits(jCertifications.optJSONObject(i).optString("credits", ""));
                certificate.setType(jCertifications.optJSONObject(i).optString("type", ""));
                certificate.setName(jCertifications.optJSONObject(i).optString("name", ""));
                certificate.setCompletedUtc(jCertifications.optJSONObject(i).optString("completedUTC", ""));
                certificate.setUrl(jCertifications.optJSONObject(i).optString("url", ""));
                certificate.setBy(jCertifications.optJSONObject(i).optString("by", ""));
                certificate.setExpired(jCertifications.optJSONObject(i).optBoolean("expired", false));

                if (source.equals("course")){
                    certificate.setLinkUrl(jCertifications.optJSONObject(i).optString("courseUrl", ""));
                }else if (source.equals("curriculum")){
                    certificate.setLinkUrl(jCertifications.optJSONObject(i).optString("tpUrl", ""));
                }else if (source.equals("event")){
                    certificate.setLinkUrl(jCertifications.optJSONObject(i).optString("eventUrl", ""));
                }else if (source.equals("external")){
                    String url = certificate.getUrl();

                    // Relative external URLs get AppUtils.baseUrl prefixed, for example "/c/1.pdf"
                    // becomes baseUrl + "/c/1.pdf". URLs starting with "http", and empty ones, are
                    // kept as they are.
                    if (!url.startsWith("http") && !url.equalsIgnoreCase("")){
                        url = AppUtils.baseUrl + url;
                        certificate.setUrl(url);
                    }
                }

                certificate.setImage(jCertifications.optJSONObject(i).optString("image", ""));

                certifications.add(certificate);
            }
        }
        certificationList.setCertifications(certifications);

        return certificationList;
    }

    /**
     * A missing or non-integer "comment_id" gives id 0. The photo, name, date, text, likes and
     * likesHeader are required, and a JSONException among them returns null, which parsePostList
     * puts in its comment list as is. "/t_" in the photo path becomes "/p_", and "likes" arrives
     * as a string that is parsed to an int.
     */
    public static WallComment parseFeedComment(JSONObject jComment) {
        WallComment comment = new WallComment();

        try {
            comment.setId(jComment.getInt("comment_id"));
        } catch (Exception ex) {
            comment.setId(0);
        }

        try {
            comment.setPhoto(jComment.getString("commentPhoto").replace("/t_", "/p_"));
            comment.setName(jComment.getString("commentName"));
            comment.setDateAdd(jComment.getString("commentUrlDateAdd"));
            comment.setCommentText(stripBackslashes(jComment.getString("comment")));
            comment.setLikes(Integer.parseInt(jComment.getString("likes")));
            comment.setLikesHeader(jComment.getString("likesHeader"));
        } catch (JSONException ex) {
            return null;
        }

        try {

            // likeStatus 1 means liked. If it is absent the error is logged and the default like
            // state is kept.
            comment.setLiked(jComment.getInt("likeStatus") == 1);

        } catch (Exception ex) {
            AppUtils.logError(ex);
        }

        return comment;
    }

    /**
     * Accepts the card either wrapped as {"courseCard":{...}} or bare. Course fields are copied
     * with opt* defaults. Then each entry of "elements" becomes a typed unit that is added to the
     * course. Lastly the academy, category, instructor, licence, prerequisite and curriculum data
     * are read. A JSONException anywhere, such as an element without "type", is logged and returns
     * null.
     */
    public static Course parseCourseCard(String response) {

        Course course = null;

        try {

            JSONObject jCourse = new JSONObject(response);

            if (jCourse.has("courseCard")) {
                jCourse = jCourse.getJSONObject("courseCard");
            }

            course = new Course();
            course.setParentKeyValue(jCourse.optInt("id"));
            course.setTitle(jCourse.optString("title"));
            course.setDescription(jCourse.optString("description"));
            course.setImageUrl(jCourse.optString("image"));
            course.setRating(jCourse.optDouble("progress"));
            course.setRatingCount(jCourse.optInt("rating"));
            course.setEnrolled(jCourse.optBoolean("enrolled"));
            course.setOpen(jCourse.optBoolean("hasAlreadyPaid", false));
            course.setEnrolledFlag(jCourse.optBoolean("mustEnroll"));
            course.setLecturesNum(jCourse.optInt("lecturesNum"));
            course.setSortOrder(jCourse.optInt("vignettesNum"));
            course.setExamsNum(jCourse.optInt("examsNum"));
            course.setMaterialsNum(jCourse.optInt("materialsNum"));
            course.setReviewsNum(jCourse.optInt("reviewsNum"));
            course.setMandatory(jCourse.optBoolean("mandatory"));
            course.setListed(jCourse.optBoolean("seek"));
            course.setUri(jCourse.optString("citation"));
            course.setFooter(jCourse.optString("notes"));
            course.setSharable(jCourse.optBoolean("assigned"));
            course.setPrice(jCourse.optInt("price"));
            course.setSummary(jCourse.optString("enrollURL"));
            course.setAvailable(jCourse.optBoolean("canShowDropout", false));
            course.setTagline(jCourse.optString("dropoutURL"));
            course.setRatingAverage(jCourse.optDouble("dueDate"));
            course.setOpenEnrollment(jCourse.optBoolean("discussions"));
            course.setDraft(jCourse.optBoolean("canRate"));
            course.setRequiresApproval(jCourse.optBoolean("canSeeRate"));
            course.setBadgeUrl(jCourse.optString("language"));
            course.setReviewsAllowed(jCourse.optBoolean("mobileCompatible"));
            course.setDuration(jCourse.optInt("est_duration",0));
            course.setPinnedFlag(jCourse.optBoolean("showRequired", false));
            course.setLastUpdate(jCourse.optLong("dueDate2", 0L));
            course.setArchivedFlag(jCourse.optBoolean("isArchived", false));
            course.setHasFiles(jCourse.optBoolean("canDownloadDocumentLectures", false));
            course.setSectionCount(jCourse.optInt("pendingTopics", -1));
            course.setHasPreview(jCourse.optBoolean("complete_by_admin", false));
            course.setRatingValueFlag(jCourse.optBoolean("complete_as_equivalent", false));
            course.setTaggedFlag(jCourse.optBoolean("isRetired", false));
            course.setInProgress(jCourse.optBoolean("canInvite", false));
            course.setShortName(jCourse.optString("invitePageParamForDropdown", ""));
            course.setEscapedTitle(jCourse.optString("requirements", ""));

            // getString on a nested object returns its JSON text, and that text is what
            // ReviewSummary.fromJson parses.
            if (jCourse.has("ratingData")){
                ReviewSummary reviewSummary = ReviewSummary.fromJson(jCourse.getString("ratingData"));
                course.setOrganization(reviewSummary);
            }

            course.setCanAssign(jCourse.optBoolean("canAssign", false));
            course.setLocked(jCourse.optBoolean("canAssignToEmployees", false));
            course.setCompleted(jCourse.optBoolean("canSendAnnouncements", false));
            course.setHasReviews(jCourse.optBoolean("hasCertifications", false));
            course.setEditable(jCourse.optBoolean("isMandatoryForTp"));
            course.setCanEdit2(jCourse.optBoolean("canEdit2", false));
            course.setHasCertificate(jCourse.optBoolean("canEdit", false));
            course.setThumbnailUrlValue(jCourse.optString("totalTime", ""));
            course.setDraftFlag(jCourse.optBoolean("isUdemy", false));

            JSONArray jLectures = jCourse.optJSONArray("elements");

            if (jLectures != null) {

                for (int i = 0; i < jLectures.length(); i++) {

                    JSONObject jLecture = jLectures.getJSONObject(i);

                    String kindId = jLecture.getString("type");

                    int kind = -1;

                    // Maps the type name to a numeric kind for the second switch, for example
                    // "otj" gives 2. Unknown names keep -1, which reaches the default branch and
                    // is skipped.
                    switch (kindId) {
                        case "lecture":
                            kind = 0;
                            break;
                        case "exam":
                            kind = 1;
                            break;
                        case "otj":
                            kind = 2;
                            break;
                        case "event":
                            kind = 3;
                            break;
                        case "poll":
                            kind = 4;
                            break;
                        case "vignette":
                            kind = 5;
                            break;
                    }

                    ListItem unit;

                    switch (kind) {

                        case 0:

                            ContentItem lecture = new ContentItem();
                            unit = lecture;
                            unit.setSummary("lecture");
                            lecture.setIndex(jLecture.optInt("id"));
                            lecture.setDepth(jLecture.optInt("id"));
                            lecture.setTitle4(jLecture.optString("category"));
                            lecture.setName(jLecture.optString("url"));
                            unit.setChecked(jLecture.optBoolean("demo"));

                            lecture.setProgress(jLecture.optInt("progress"));
                            lecture.setEnabled(jLecture.optBoolean("scormEngine"));

                            lecture.setSubtitle(jLecture.optString("image"));
                            lecture.setLocked(jLecture.optBoolean("isFile"));
                            lecture.setAuthor(jLecture.optString("fileSize", ""));

                            lecture.setMobileCompatible(jLecture.optBoolean("mobileCompatible"));
                            unit.setPosition(jLecture.optInt("materialNum", -1));

                            // When present, "path" is stored both as the path and as label3;
                            // otherwise the path is "" and label3 is not set.
                            if (jLecture.has("path")) {
                                lecture.setPath(jLecture.optString("path"));
                                lecture.setLabel3(jLecture.optString("path"));
                            } else {
                                lecture.setPath("");
                            }
                            lecture.setTimeLimit(jLecture.optInt("duration", 0));
                            lecture.setPosition4(jLecture.optInt("pageNumber", 0));
                            lecture.setScore(jLecture.optDouble("time"));
                            lecture.setVisible(jLecture.optBoolean("hasExam"));
                            // The exam details from "scormExamInfo" are read only when "hasExam"
                            // is true; the progress text defaults to "Pending" and the numbers
                            // default to 0.
                            if (lecture.isVisible()) {
                                JSONObject jExamInfo = jLecture.optJSONObject("scormExamInfo");
                                lecture.setDescription(jExamInfo.optString("progress","Pending"));
                                lecture.setExamScore(jExamInfo.optInt("score",0));
                                lecture.setCount3(jExamInfo.optInt("percent",0));
                                lecture.setDuration(jExamInfo.optInt("fullScore",0));
                                lecture.setCompleted(jExamInfo.optBoolean("finished", false));
                            }
                            lecture.setCategory(jLecture.optString("displayTypeName"));
                            lecture.setChildren(parseSubtitles(jLecture.optJSONArray("subtitles")));
                            lecture.setFeatured(jLecture.optBoolean("masteryScore"));
                            lecture.setLanguage(jLecture.optString("wordingPassed", ""));
                            lecture.setThumbnail(jLecture.optString("wordingFailed", ""));
                            lecture.setSummary2(jLecture.optString("downloadUrl",""));
                            lecture.setOriginalFilename(jLecture.optString("originalFilename", ""));

                            break;

                        case 1:

                            QuizAttempt exam = new QuizAttempt();
                            unit = exam;
                            unit.setSummary("exam");

                            unit.setChecked(jLecture.optBoolean("demo"));
                            exam.setPassed(jLecture.optBoolean("seeScore"));
                            exam.setScore(jLecture.optInt("questionsNum"));
                            exam.setResult(jLecture.optString("progress"));
                            exam.setTitle3(jLecture.optString("image", ""));
                            unit.setMobileCompatible(jLecture.optBoolean("mobileCompatible", true));
                            exam.setWordingPassed(jLecture.optString("wordingPassed", ""));
                            exam.setDescription(jLecture.optString("wordingFailed", ""));
                            exam.setDuration(jLecture.optLong("bestAttemptDate", 0L));
                            ((QuizAttempt) unit).setEnabled(jLecture.optBoolean("videoExam", false));

                            break;

                        case 2:

                            ResourceItem otj = new ResourceItem();
                            unit = otj;

                            unit.setSummary("otj");
                            otj.setHidden2(jLecture.optBoolean("visible"));
                            otj.setLocked(!jLecture.optBoolean("isTrainer"));
                            // "dateAttendance" is read as a double and cast, which truncates it,
                            // for example 12.9 gives 12; a missing key gives NaN, which casts to
                            // 0.
                            otj.setTimestamp((long)jLecture.optDouble("dateAttendance"));
                            otj.setDone(jLecture.optBoolean("seeEvaluation"));
                            otj.setRequired(jLecture.optBoolean("completed"));
                            otj.setUrl(jLecture.optString("image"));
                            break;

                        case 3:

                            OptionItem event = new OptionItem();
                            // A "vc_event" category, in any letter case, sets count2 to 1; any
                            // other category sets 0.
                            String category = jLecture.optString("category");
                            boolean isVcEvent = category.equalsIgnoreCase("vc_event");
                            int count = (isVcEvent) ? 1 : 0;
                            unit = event;
                            unit.setSummary("event");
                            event.setVisible(jLecture.optBoolean("master"));
                            event.setCount2(count);
                            unit.setRequired(jLecture.optBoolean("completed"));
                            event.setEnabled(jLecture.optBoolean("registered"));
                            event.setLabel2(jLecture.optString("image"));
                            break;

                        case 4:

                            boolean openEnded = jLecture.optBoolean("isOpenEnded", false);

                            Assessment pollItem = new Assessment();
                            unit = pollItem;
                            unit.setSummary("poll");

                            unit.setRequired(jLecture.optBoolean("completed"));

                            pollItem.setCount(jLecture.optInt("numOfQuestions"));

                            pollItem.setDescription(jLecture.optString("description"));
                            pollItem.setImage(jLecture.optString("image"));
                            pollItem.setStatsVisible(jLecture.optBoolean("canViewStats"));
                            unit.setMobileCompatible(jLecture.optBoolean("mobileCompatible", true));
                            pollItem.setOpenEnded(openEnded);
                            pollItem.setPollEnabled(jLecture.optBoolean("canTakePoll", false));

                            break;
                        case 5:
                            unit = VignetteFactory.create(jLecture);
                            break;
                        // continue skips the shared fields and addUnit, so unknown element types
                        // do not appear in the course.
                        default:
                            continue;
                    }

                    // These fields are set on whichever unit the switch built, including vignettes
                    // from VignetteFactory, before the unit is appended in element order.
                    unit.setLabel(jLecture.optString("disabledReason", ""));
                    unit.setId(jLecture.optInt("id"));
                    unit.setTitle(jLecture.optString("title"));
                    unit.setIncrementedIndex(jLecture.optInt("orderNumber"));
                    unit.setPinned(jLecture.optBoolean("disabled"));
                    unit.setRank(jLecture.optInt("daysLocked", 0));
                    unit.setExpanded(jLecture.optBoolean("allowFileDownload", false));
                    course.addUnit(unit);

                }
            }

            course.setFinished(jCourse.optBoolean("retake"));
            course.setLoadedFlag(jCourse.optBoolean("managed"));
            course.setOffline(jCourse.optBoolean("restrictAccess"));
            course.setFeatured(jCourse.optBoolean("canBeAttendedViaCellular"));
            course.setHasCertificate(jCourse.optBoolean("canEdit"));

            // When these objects are present, their id and name (and the instructor's "about") are
            // read with get*, so a malformed one discards the whole course through the outer
            // catch.
            if (jCourse.has("academy")) {
                course.setCategoryAverage(jCourse.getJSONObject("academy").getInt("id"));
                course.setSubtitle(jCourse.getJSONObject("academy").getString("name"));
            }

            if (jCourse.has("academyCategory")) {
                course.setAcademyCategoryId(jCourse.getJSONObject("academyCategory").getInt("id"));
                course.setAcademyCategoryName(jCourse.getJSONObject("academyCategory").getString("name"));
            }

            if (jCourse.has("academyCategories")) {
                course.setSections(NamedItem.listFromJson(jCourse.getJSONArray("academyCategories")));
            }

            if (jCourse.has("instructor")) {
                course.setInstructorID(jCourse.getJSONObject("instructor").getInt("id"));
                course.setInstructorName(jCourse.getJSONObject("instructor").getString("name"));
                course.setCode(jCourse.getJSONObject("instructor").getString("about"));
            }

            course.setRatingEnabled(jCourse.optBoolean("showInstructorInfo"));

            // Each "extraFields" entry is read as a string and parsed by Notice.parse into the
            // course's own notes list.
            if (jCourse.has("extraFields")) {
                JSONArray jNotes = jCourse.getJSONArray("extraFields");
                for (int i = 0; i < jNotes.length(); i++) {
                    course.getNotes().add(Notice.parse(jNotes.getString(i)));
                }
            }

            if (jCourse.has("category")) {
                course.setCategoryID(jCourse.getJSONObject("category").getInt("id"));
                course.setCategoryTitle(jCourse.getJSONObject("category").getString("name"));
            }
            course.setHasReviews(jCourse.optBoolean("hasCertifications",false));
            course.setIconUrl(jCourse.optString("licenseLink"));
            course.setCoverUrl(jCourse.optString("licenseImage"));

            // has() is true even for a non-array value; optJSONArray then returns null, and
            // nothing is added.
            if (jCourse.has("licenseAdvancedInfo")) {
                JSONArray jAbout = jCourse.optJSONArray("licenseAdvancedInfo");
                if (jAbout != null) {
                    for (int i = 0; i < jAbout.length(); i++) {
                        course.getAttachments().add(CourseAbout.fromJson( jAbout.getString(i)));
                    }
                }
            }

            course.setSelfPaced(jCourse.optBoolean("isPrerequisite", false));
            course.setHidden(jCourse.optBoolean("allPrerequisitesCompleted", false));
            course.setLevel(jCourse.optInt("prerequisiteForTpId",0));
            course.setFavoriteFlag(jCourse.optBoolean("isStudent", false));
            course.setCompletionCount(jCourse.optInt("totalCompletions", 0));
            course.setHasEquivalents(jCourse.optBoolean("hasEquivalents", false));
            course.setTpLocked(jCourse.optBoolean("isTpLocked", false));

            // Elements are given to the factories through optJSONObject, so a non-object element
            // reaches them as null.
            JSONArray jCurricula = jCourse.optJSONArray("goToCurriculum");

            if (jCurricula != null) {

                for (int i = 0; i < jCurricula.length(); i++) {
                    course.getAssignments().add(CurriculumLinkFactory.fromJson(jCurricula.optJSONObject(i)));
                }

            }

            JSONArray jEnrollees = jCourse.optJSONArray("mandatoryForTpList");

            if (jEnrollees != null) {

                for (int i = 0; i < jEnrollees.length(); i++) {
                    course.getEnrollees().add(MandatoryTpFactory.fromJson(jEnrollees.optJSONObject(i)));
                }

            }

            course.setWaitingEnrollApproval(jCourse.optBoolean("isWaitingEnrollApproval", false));
            course.setCertifiedFlag(jCourse.optBoolean("showPendingEnrollRequests", false));

        } catch (JSONException ex) {
            AppUtils.logError(ex);
            course = null;
        }

        return course;
    }

    /**
     * "items" is required, and its absence returns null. Each element is cast to JSONObject and
     * passed to parseMediaItem, whose null results are added as they are.
     */
    public static ArrayList<LibraryItem> parseMediaItems(JSONObject jMedia) {
        ArrayList<LibraryItem> mediaItems = new ArrayList<>();

        try {
            JSONArray jMediaItems = jMedia.getJSONArray("items");

            for (int i = 0; i < jMediaItems.length(); i++) {
                mediaItems.add(parseMediaItem((JSONObject) jMediaItems.get(i)));
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
            AppUtils.logError(ex);
            return null;
        }

        return mediaItems;
    }

    /**
     * Converts a wall feed array into WallPosts. Empty-looking input gives an empty list and
     * unparseable JSON gives null. A JSONException inside one post skips only that post. Each
     * post's "data" entries are turned into typed items by checking keys in a fixed order: status,
     * user_link, ribbon, user_name, publishedTo, then provider, so an entry with both "status" and
     * "user_name" becomes a WallArticle.
     */
    public static ArrayList<WallPost> parsePostList(String json) {
        ArrayList<WallPost> wallList = new ArrayList<>();
        JSONArray jMessages;

        // Only these exact strings count as empty; other forms such as "[  ]" go to the JSON
        // parser.
        if (json == null || json.equals("[]") || json.equals("[ ]") || json.equals("")
                || json.equals(" ")) {
            return new ArrayList<>();
        } else {
            try {
                jMessages = new JSONArray(json);
            } catch (JSONException e1) {
                return null;
            }
        }

        for (int i = 0; i < jMessages.length(); i++) {

            try {

                JSONObject jOuter = jMessages.getJSONObject(i);

                // Posts flagged default_ are skipped, and a post without the key throws and is
                // skipped too, so setDefault below only ever stores false.
                if (jOuter.getBoolean("default_")) {
                    continue;
                }

                WallPost parent = new WallPost();
                parent.setId(jOuter.getInt("id"));
                parent.setCanPin(jOuter.getBoolean("canPin"));
                parent.setApproved(jOuter.getBoolean("approved"));
                parent.setDeleteButton(jOuter.getBoolean("deleteButton"));
                parent.setAllowComment(jOuter.getInt("allowComment") == 1);
                // The value is discarded, but getInt still requires "template": a post without it
                // throws and is dropped.
                jOuter.getInt("template");
                parent.setUserName(ApiJsonParser.stripBackslashes(jOuter.getString("userName")));
                parent.setUserPhoto(jOuter.getString("userPhoto"));
                parent.setDateAdd(jOuter.getString("dateAdd"));
                parent.setLikes(Integer.parseInt(jOuter.getString("likes")));
                parent.setDefault(jOuter.getBoolean("default_"));

                ArrayList<String> mImages = new ArrayList<>();
                // "mobile_images" is optional; a missing or malformed array leaves the list empty
                // without logging. Each URL has "/t_" swapped for "/p_".
                try {
                    JSONArray jImages = jOuter.getJSONArray("mobile_images");
                    for (int j = 0; j < jImages.length(); j++) {
                        mImages.add(jImages.getString(j).replace("/t_", "/p_"));
                    }
                } catch (Exception ex) {
                }

                parent.setMobileImages(mImages);

                // Missing or malformed "viaGrouping" data sets the grouping list to null; each
                // grouping's photo is stored as its academy photo.
                try {
                    ArrayList<Grouping> via = new ArrayList<>();
                    JSONArray jGroupings = jOuter.getJSONArray("viaGrouping");
                    if (jGroupings != null) {
                        for (int j = 0; j < jGroupings.length(); j++) {
                            JSONObject jGrouping = jGroupings.getJSONObject(j);
                            Grouping grouping = new Grouping();
                            grouping.setName(jGrouping.getString("name"));
                            grouping.setAcademyPhoto(jGrouping.getString("photo"));
                            via.add(grouping);
                        }
                        parent.setViaGrouping(via);
                    }
                } catch (Exception ex) {
                    parent.setViaGrouping(null);
                }

                // Html.fromHtml strips tags and decodes entities, so "A &amp; B" becomes "A & B".
                parent.setVia(Html.fromHtml(jOuter.getString("via")).toString());
                parent.setLikesText(Html.fromHtml(jOuter.getString("likesText")).toString());

                JSONArray jMediae = jOuter.getJSONArray("data");
                ArrayList<WallItemBase> images = new ArrayList<>();

                for (int j = 0; j < jMediae.length(); j++) {

                    JSONObject jMedia = jMediae.getJSONObject(j);

                    if (jMedia.has("status")) {

                        WallArticle media = new WallArticle();
                        media.setId(Integer.parseInt(jMedia.getString("id")));

                        try {
                            media.setType(ApiJsonParser.stripBackslashes(jMedia.getString("status")).replace(jMedia.getString("url").trim(), ""));

                        } catch (Exception ex) {
                            media.setType(ApiJsonParser.stripBackslashes(jMedia.getString("status")));
                        }
                        media.setBody(jMedia.getString("elementType"));
                        media.setTitle(ApiJsonParser.stripBackslashes(jMedia.getString("title")));
                        try {
                            // Only the string "true" sets pinned; a missing "noThumb" also gives
                            // true.
                            media.setPinned(jMedia.getString("noThumb").equals("true"));
                        } catch (Exception ex) {
                            media.setPinned(true);
                        }
                        // The HD thumbnail is preferred; without "thumb_hd", "thumb" is required.
                        // The same fallback is used for ribbons, sections, summaries and details
                        // below.
                        try {
                            media.setLink(jMedia.getString("thumb_hd"));
                        } catch (Exception ex) {
                            media.setLink(jMedia.getString("thumb"));
                        }
                        media.setImageUrl(ApiJsonParser.stripBackslashes(jMedia.getString("description")));

                        // mobile_url is preferred over url, then autoplay parameters are removed
                        // from the result.
                        if (jMedia.has("mobile_url")) {
                            media.setFooter(jMedia.getString("mobile_url"));
                        } else {
                            media.setFooter(jMedia.getString("url"));
                        }
                        media.setFooter(stripAutoplay(media.getFooter()));

                        // Attachments are read only when the key holds a non-null, non-empty
                        // value. Image entries need all five keys; file entries below use opt*
                        // with "" defaults, and that list is stored through setTags.
                        if ((jMedia.has("images")) && (!jMedia.isNull("images")) && (!jMedia.getString("images").equals(""))) {
                            JSONArray jAttachedImages = jMedia.getJSONArray("images");

                            ArrayList<AttachedFile> attachedImages = new ArrayList<>();

                            for (int k = 0; k < jAttachedImages.length(); k++) {
                                JSONObject jAttachedImage = jAttachedImages.getJSONObject(k);

                                AttachedFile image = new AttachedFile();
                                image.setFilename(jAttachedImage.getString("filename"));
                                image.setOriginal(jAttachedImage.getString("original"));
                                image.setSize(jAttachedImage.getString("size"));
                                image.setThumbUrl(jAttachedImage.getString("thumb_url"));
                                image.setThumbOriginal(jAttachedImage.getString("thumb_original"));
                                attachedImages.add(image);
                            }
                            media.setAttachments(attachedImages);
                        }

                        if ((jMedia.has("files")) && (!jMedia.isNull("files")) && (!jMedia.getString("files").equals(""))) {
                            JSONArray jAttachedImages = jMedia.getJSONArray("files");

                            ArrayList<AttachedFile> attachedFiles = new ArrayList<>();

                            for (int k = 0; k < jAttachedImages.length(); k++) {
                                JSONObject jAttachedImage = jAttachedImages.getJSONObject(k);

                                AttachedFile file = new AttachedFile();
                                file.setFilename(jAttachedImage.optString("filename", ""));
                                file.setOriginal(jAttachedImage.optString("original", ""));
                                file.setSize(jAttachedImage.optString("size", ""));
                                file.setThumbUrl(jAttachedImage.optString("thumb_url", ""));
                                file.setThumbOriginal(jAttachedImage.optString("thumb_original", ""));
                                file.setFilepath(jAttachedImage.optString("filepath", ""));
                                file.setUrl(jAttachedImage.optString("url", ""));
                                attachedFiles.add(file);
                            }
                            media.setTags(attachedFiles);
                        }

                        images.add(media);

                    } else if (jMedia.has("user_link")) {
                        WallKeyValue mention = new WallKeyValue();

                        mention.setId(Integer.parseInt(jMedia.getString("id")));
                        mention.setKey(ApiJsonParser.stripBackslashes(jMedia.getString("user_name")));
                        mention.setValue(jMedia.getString("user_photo").replace("/t_", "/p_"));
                        images.add(mention);
                    } else if (jMedia.has("ribbon")) {

                        WallCounter ribbon = new WallCounter();

                        ribbon.setId(Integer.parseInt(jMedia.getString("id")));
                        try {
                            ribbon.setText(jMedia.getString("thumb_hd"));
                        } catch (Exception ex) {
                            ribbon.setText(jMedia.getString("thumb"));
                        }
                        ribbon.setLabel(ApiJsonParser.stripBackslashes(jMedia.getString("title")));
                        ribbon.setUrl(ApiJsonParser.stripBackslashes(jMedia.getString("description")));
                        ribbon.setCode(jMedia.getString("url"));
                        // acadId arrives as a string and is parsed into the ribbon's count.
                        ribbon.setCount(Integer.parseInt(jMedia.getString("acadId")));
                        ribbon.setIcon(jMedia.getString("publishedTo"));

                        images.add(ribbon);
                    } else if (jMedia.has("user_name")) {
                        WallLink mention = new WallLink();

                        mention.setId(Integer.parseInt(jMedia.getString("id")));
                        mention.setLink(ApiJsonParser.stripBackslashes(jMedia.getString("title")));
                        mention.setTitle(ApiJsonParser.stripBackslashes(jMedia.getString("description")));
                        mention.setSubtitle(jMedia.getString("image"));
                        mention.setImageUrl(jMedia.getString("user_name"));
                        images.add(mention);
                    } else if (jMedia.has("publishedTo")) {

                        if (jMedia.has("eventType")) {
                            WallSection section = new WallSection();
                            section.setGroup(jMedia.getString("eventType"));
                            section.setId(Integer.parseInt(jMedia.getString("id")));
                            section.setName(ApiJsonParser.stripBackslashes(jMedia.getString("title")));
                            section.setDescription(ApiJsonParser.stripBackslashes(jMedia.getString("description")));
                            try {
                                section.setPosition(jMedia.getString("thumb_hd"));
                            } catch (Exception ex) {
                                section.setPosition(jMedia.getString("thumb"));
                            }
                            section.setAcademyId(Integer.parseInt(jMedia.getString("acadId")));
                            section.setTag(jMedia.getString("publishedTo"));
                            // A non-empty "bundle" string enables the section; a missing or empty
                            // one disables it.
                            if (jMedia.has("bundle") && !jMedia.getString("bundle").equals("")) {
                                section.setEnabled(true);
                            } else {
                                section.setEnabled(false);
                            }
                            images.add(section);

                        } else if (jMedia.has("isPoll")) {
                            // Poll entries use opt* throughout, so missing fields become -1 or ""
                            // instead of dropping the post.
                            WallFeedItem poll = new WallFeedItem();
                            poll.setId(jMedia.optInt("id", -1));
                            poll.setName(jMedia.optString("isPoll", ""));
                            poll.setTitle(jMedia.optString("title", ""));
                            poll.setDescription(jMedia.optString("description", ""));
                            poll.setUrl(jMedia.optString("url", ""));
                            poll.setThumbnailUrl(jMedia.optString("thumb", ""));
                            poll.setDate(jMedia.optString("rated", ""));
                            poll.setFooter(jMedia.optString("review", ""));
                            poll.setCategory(jMedia.optString("acadId", ""));
                            poll.setStatus(jMedia.optString("publishedTo", ""));
                            poll.setColor(jMedia.optString("share", ""));
                            poll.setSave(jMedia.optString("save", ""));
                            poll.setTag(jMedia.optString("yamit", ""));
                            poll.setImageUrl(jMedia.optString("deleteit", ""));

                            images.add(poll);
                        } else {
                            WallSummary poll = new WallSummary();
                            poll.setId(Integer.parseInt(jMedia.getString("id")));
                            poll.setName(ApiJsonParser.stripBackslashes(jMedia.getString("title")));
                            poll.setDescription(ApiJsonParser.stripBackslashes(jMedia.getString("description")));
                            try {
                                poll.setThumbnail(jMedia.getString("thumb_hd"));
                            } catch (Exception ex) {
                                poll.setThumbnail(jMedia.getString("thumb"));
                            }
                            poll.setAcademyId(Integer.parseInt(jMedia.getString("acadId")));
                            poll.setPublishedTo(jMedia.getString("publishedTo"));
                            images.add(poll);
                        }

                    } else if (jMedia.has("provider")) {
                        WallPostDetail mention = new WallPostDetail();
                        mention.setId(Integer.parseInt(jMedia.getString("id")));
                        mention.setKind(Integer.parseInt(jMedia.getString("elId")));
                        try {
                            mention.setThumbnail(jMedia.getString("thumb_hd"));
                        } catch (Exception ex) {
                            mention.setThumbnail(jMedia.getString("thumb"));
                        }
                        mention.setSubtitle(ApiJsonParser.stripBackslashes(jMedia.getString("description")));
                        mention.setTitle(ApiJsonParser.stripBackslashes(jMedia.getString("title")));
                        mention.setFooter(jMedia.getString("provider"));
                        mention.setBody(jMedia.getString("elementType"));
                        if (jMedia.has("mobile_url") &&
                                jMedia.getString("mobile_url") != null && (jMedia.getString("mobile_url").length() > 7)
                                && !jMedia.getString("mobile_url").contains("jquery.js")) {
                            mention.setEnabled(true);
                            mention.setLink(encodeSignatureParam(jMedia.getString("mobile_url")));
                        } else {
                            mention.setEnabled(false);
                            mention.setLink(stripAutoplay(jMedia.getString("url")));
                            mention.setLink(stripAutoplay(jMedia.getString("url")));
                        }
                        if (jMedia.has("class")) {
                            mention.setIcon(jMedia.getString("class"));
                        } else {
                            mention.setIcon(null);
                        }
                        images.add(mention);
                    }

                    // With "postType" on the post, a WallMember is added after every data entry,
                    // so a post with three entries gets three members, each taking "title" from
                    // its entry.
                    if (jOuter.has("postType")) {

                        WallMember member = new WallMember();
                        member.setCode(jOuter.getString("postType"));
                        member.setEmail(jMedia.getString("title"));
                        if (jOuter.has("leaderboardId")) {
                            member.setTimestamp(jOuter.getLong("leaderboardId"));
                        }
                        if (jOuter.has("userId")) {
                            member.setCreatedAt(jOuter.getLong("userId"));
                        }
                        member.setName(jMedia.optString("thumb", ""));
                        member.setPhoto(jMedia.optString("icon_class", ""));
                        images.add(member);
                    }

                }

                parent.setData(images);

                if (jOuter.has("limitTo")) {
                    parent.setLimitTo(jOuter.getInt("limitTo"));
                }

                // "timeAdded" is a numeric string, parsed to a long only when non-empty.
                if (jOuter.has("timeAdded") && !jOuter.getString("timeAdded").equalsIgnoreCase("")) {
                    parent.setTimeAdded(Long.parseLong(jOuter.getString("timeAdded")));
                }

                if (jOuter.has("publish")) {
                    parent.setPublishDate(jOuter.getJSONObject("publish").getString("dateUTC"));
                }
                // likeStatus, likesHeader, header and commentsCount are required; missing any of
                // them drops the post.
                parent.setLikeStatus(jOuter.getInt("likeStatus") == 1);
                if (jOuter.has("pinned")) {
                    parent.setPinned(jOuter.getInt("pinned") == 1);
                }
                parent.setLikesHeader(jOuter.getString("likesHeader"));
                parent.setHeader(Html.fromHtml(jOuter.getString("header")).toString());
                // commentsCount arrives as a string and is parsed as a double. The "comments"
                // array is read, and required, only when that count is above 0.
                parent.setCommentsCount(Double.parseDouble(jOuter.getString("commentsCount")));

                ArrayList<WallComment> comments = new ArrayList<>();

                if (parent.getCommentsCount() > 0) {
                    JSONArray jComments = jOuter.getJSONArray("comments");

                    if (jComments != null) {
                        for (int j = 0; j < jComments.length(); j++) {
                            comments.add(ApiJsonParser.parseFeedComment(jComments.getJSONObject(j)));
                        }
                    }
                }

                parent.setComments(comments);

                parent.setCanEdit(jOuter.optBoolean("canEdit", false));

                wallList.add(parent);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }


        return wallList;
    }

    /**
     * The top-level array's items become TrainingRecords: "text" is the name, the string "id" is
     * parsed to a long, and spaces in "image" become %20, so "a b.png" gives "a%20b.png". Any
     * failure logs and returns null instead of a partial list.
     */
    public static ArrayList<TrainingRecord> parseItemList(String json) {

        ArrayList<TrainingRecord> members = new ArrayList<>();

        try {

            JSONArray jItems = new JSONArray(json);

            for (int i = 0; i < jItems.length(); i++) {
                TrainingRecord trainee = new TrainingRecord();

                trainee.setName(jItems.optJSONObject(i).getString("text"));
                trainee.setId(Long.parseLong(jItems.optJSONObject(i)
                        .getString("id")));
                String member_photo = jItems.optJSONObject(i).optString("image");
                member_photo = member_photo.replace(" ", "%20");
                trainee.setCode(member_photo);
                trainee.setCompleted(jItems.optJSONObject(i)
                        .optBoolean("already", false));
                members.add(trainee);
            }

        } catch (Exception ex) {
            AppUtils.logError(ex);
            return null;
        }
        return members;
    }

    /**
     * "groups" is required; a missing key or bad JSON returns null. The fully qualified Category
     * is needed because app.catalog.Category is also imported. The title is set only when "name"
     * is non-empty; id defaults to 0 and the photo to "".
     */
    public static ArrayList<Group> parseGroups(String response) {

        ArrayList<Group> asGroups = new ArrayList<>();

        try {

            JSONObject jResponse = new JSONObject(response);

            JSONArray jGroups = jResponse.getJSONArray("groups");

            if (jGroups != null) {

                for (int i = 0, len = jGroups.length(); i < len; i++) {

                    JSONObject jGroup = jGroups.getJSONObject(i);

                    Group sGroup = new Group();

                    core.schoox.groups.Category sGroupData = new core.schoox.groups.Category();

                    sGroupData.setGroupId(jGroup.optInt("id", 0));

                    if (jGroup.has("name") && AppUtils.nullIfEmpty(jGroup.optString("name")) != null) {
                        sGroupData.setTitle(jGroup.optString("name", ""));
                    }

                    sGroupData.setThumb(jGroup.optString("photo", ""));

                    sGroup.setGroupData(sGroupData);

                    asGroups.add(sGroup);

                }

            }

        } catch (JSONException ex) {
            AppUtils.logError(ex);
            return null;
        }

        return asGroups;
    }

    /**
     * Same pattern as parseUnitDropdown but reads the top-level dropdowns.job array; entries with
     * id 0 are skipped and a parse error returns the options read so far.
     */
    public static ArrayList<NamedOption> parseJobDropdownList(String response) {

        ArrayList<NamedOption> mResponse = new ArrayList<>();

        try {
            JSONObject jData = new JSONObject(response);

            JSONArray jJobs = jData.getJSONObject("dropdowns").getJSONArray("job");

            for (int i = 0, len = jJobs.length(); i < len; i++) {
                JSONObject jJob = jJobs.getJSONObject(i);

                NamedOption option = new NamedOption();
                option.setId(jJob.getInt("id"));

                if (option.getId() == 0) {
                    continue;
                }

                option.setName(jJob.getString("name"));

                mResponse.add(option);
            }

        } catch (JSONException ex) {
            AppUtils.logError(ex);
        }

        return mResponse;
    }

    /**
     * Marks as selected the language whose code equals Application_Schoox's user language, fetched
     * once before the loop. Any JSONException returns null.
     */
    public static ArrayList<LanguageOption> parseLanguages(String Data) {
        try {
            JSONObject jData = new JSONObject(Data);
            JSONArray jDD = jData.getJSONArray("languages");

            ArrayList<LanguageOption> languages = new ArrayList<>();

            String loggedUserLang = Application_Schoox.getInstance().getUserLanguage(true);

            for (int i = 0; i < jDD.length(); i++) {
                JSONObject jLanguage = jDD.getJSONObject(i);
                LanguageOption language = new LanguageOption();

                language.setTitle(jLanguage.getString("title"));
                language.setCode(jLanguage.getString("code"));

                if (loggedUserLang.equals(language.getCode())){
                    language.setSelected(true);
                }else{
                    language.setSelected(false);
                }

                languages.add(language);
            }

            return languages;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Flattens a two-level category tree into one list: each top-level category is followed by its
     * subcategories, which carry its name and id as parent. For example A(1) with B and C gives
     * [A, B(parent A,1), C(parent A,1)]. The array is read from info.categories when "info"
     * exists, otherwise from "categories". The raw JSON is logged at debug level first.
     */
    public static ArrayList<Category> parseCategories(String json) {

        ArrayList<Category> mCategories = new ArrayList<>();

        AppUtils.logDebug(json);

        try {
            JSONObject countryObj = new JSONObject(json);
            JSONArray locations = new JSONArray();
            if (countryObj.has("info")) {
                locations = countryObj.getJSONObject("info").getJSONArray("categories");
            } else {
                locations = countryObj.getJSONArray("categories");
            }

            for (int i = 0; i < locations.length(); i++) {
                JSONObject location = (JSONObject) locations.get(i);

                Category category = parseCategory(location, "", -1);
                mCategories.add(category);
                // A category without "subCategories" throws here; the error is logged and the
                // outer loop continues.
                try {
                    JSONArray subCategories = location.getJSONArray("subCategories");
                    for (int j = 0; j < subCategories.length(); j++) {
                        location = (JSONObject) subCategories.get(j);

                        Category subCategory = parseCategory(location, category.getName(), category.getId());
                        mCategories.add(subCategory);
                    }

                } catch (Exception ex) {
                    AppUtils.logError(ex);
                }

            }
        } catch (JSONException ex) {
            AppUtils.logError(ex);
        }
        return mCategories;
    }

    /**
     * Null input or a non-zero "status" returns null. A JSONException part-way through returns the
     * members parsed so far, without logging.
     */
    public static ArrayList<TrainingRecord> parseMembers(JSONObject jResponse) {
        if (jResponse == null) {
            return null;
        }
        ArrayList<TrainingRecord> wallList = new ArrayList<>();
        try {
            if (jResponse.getInt("status") != 0) {
                return null;
            }
            JSONArray jMessages = jResponse.getJSONObject("data").getJSONArray("members");
            for (int i = 0, len = jMessages.length(); i < len; i++) {
                JSONObject jMember = jMessages.getJSONObject(i);
                TrainingRecord member = new TrainingRecord();
                member.setId(jMember.getLong("id"));
                // A JSON null middlename comes back from optString as "null" and is left out. For
                // example Ann / B / Lee gives "Ann B Lee", and without a middle name "Ann Lee".
                if (jMember.has("middlename") && jMember.optString("middlename") != null && !jMember.optString("middlename").equals("null")) {
                    member.setName(jMember.getString("name") + " " + jMember.optString("middlename") + " " + jMember.getString("surname"));
                } else {
                    member.setName(jMember.getString("name") + " " + jMember.getString("surname"));
                }
                member.setCode(jMember.getString("photo"));

                // "is_complete" may be a boolean instead of a number; a boolean gives score 0.0.
                if (jMember.get("is_complete") instanceof Boolean) {
                    member.setScore(0.0);
                } else {
                    member.setScore(jMember.getDouble("is_complete"));
                }
                member.setCompleted(jMember.optBoolean("already", false));
                wallList.add(member);
            }
        } catch (JSONException ex) {
            return wallList;
        }
        return wallList;
    }

    /**
     * Each member object is turned back into text and parsed by Member.fromJson. A response
     * without "members" gives an empty list, and errors are logged with the members read so far
     * returned.
     */
    public static List<Member> parseMemberList(String response) {
        List<Member> members = new ArrayList<>();
        try {

            if (new JSONObject(response).has("members")) {
                JSONArray jMembers = new JSONObject(response).getJSONArray("members");
                for (int i = 0, len = jMembers.length(); i < len; i++) {
                    members.add(Member.fromJson(jMembers.getJSONObject(i).toString()));
                }
            }
        } catch (JSONException ex) {
            AppUtils.logError(ex);
        }
        return members;
    }


    /**
     * Handles two response shapes. "members" holds full records with optional best job/skill
     * scores and invite flags. "lists" or "list" holds simple id/name/photo entries. The response
     * string is parsed again for each check. Any JSONException logs and returns null.
     */
    public static ArrayList<TrainingRecord> parseMemberSearch(String json) {

        ArrayList<TrainingRecord> members = new ArrayList<>();
        try {


            JSONArray jItems;
            if (new JSONObject(json).has("members")) {
                jItems = new JSONObject(json).getJSONArray("members");

                for (int i = 0, len = jItems.length(); i < len; i++) {

                    JSONObject jItem = jItems.getJSONObject(i);

                    TrainingRecord trainee = new TrainingRecord();
                    trainee.setId(jItem.getLong("id"));
                    if (jItem.has("middlename") && jItem.optString("middlename") != null && !jItem.optString("middlename").equals("null")) {
                        trainee.setName(jItem.getString("name") + " " + jItem.optString("middlename") + " " + jItem.getString("surname"));
                    } else {
                        trainee.setName(jItem.getString("name") + " " + jItem.getString("surname"));
                    }
                    trainee.setCode(jItem.getString("photo"));
                    // bestJob becomes the trainer evaluation and bestSkill the trainee evaluation,
                    // both formatted by parseScoreInfo.
                    if (jItem.has("bestJob")) {

                        Evaluation filledPosition = parseScoreInfo(jItem.getJSONObject("bestJob"));

                        trainee.setTrainerEvaluation(filledPosition);
                    }
                    if (jItem.has("bestSkill")) {

                        Evaluation filledSkill = parseScoreInfo(jItem.getJSONObject("bestSkill"));

                        trainee.setTraineeEvaluation(filledSkill);
                    }
                    trainee.setCompleted(jItem.optBoolean("already", false));
                    if (jItem.has("alreadyMember")) {
                        trainee.setLocked(jItem.optBoolean("alreadyMember", false));
                    }
                    if (jItem.has("alreadyInvited")) {
                        trainee.setVisible(jItem.optBoolean("alreadyInvited", false));
                    }
                    members.add(trainee);
                }

            }else if (new JSONObject(json).has("lists") || new JSONObject(json).has("list")) {

                // The first entry of "lists" is used when it has a "list" array, otherwise the
                // top-level "list". An empty "lists" array makes getJSONObject(0) throw, which
                // returns null.
                if (new JSONObject(json).has("lists") && new JSONObject(json).getJSONArray("lists").getJSONObject(0).has("list")) {
                    jItems = new JSONObject(json).getJSONArray("lists").getJSONObject(0).getJSONArray("list");
                } else if (new JSONObject(json).has("list")) {
                    jItems = new JSONObject(json).getJSONArray("list");
                } else {
                    jItems = new JSONArray();
                }

                for (int i = 0, len = jItems.length(); i < len; i++) {

                    JSONObject jItem = jItems.getJSONObject(i);

                    TrainingRecord trainee = new TrainingRecord();
                    // The id may be a numeric string or a number; parsing as a string is tried
                    // first.
                    try {
                        trainee.setId(Long.parseLong(jItem.getString("id")));
                    } catch (Exception ex) {
                        trainee.setId(jItem.getLong("id"));
                    }
                    trainee.setName(jItem.getString("name"));
                    trainee.setCode(jItem.getString("photo"));
                    trainee.setCompleted(jItem.optBoolean("already", false));
                    members.add(trainee);
                }


            }
        } catch (JSONException ex) {
            AppUtils.logError(ex);
            return null;
        }

        return members;
    }

    /**
     * Reads "hasUnreadNotifications" as hasMore, then builds one NotificationItem per entry. Each
     * entry has its own try, so a bad entry is logged and left out while the rest are kept. The
     * item setters take the keys exactly as mapped below, for example "message" goes to
     * setSenderName and "url" to setMessage. A top-level failure returns null.
     */
    public static NotificationsResponse parseNotifications(String json) {

        try {

            NotificationsResponse notificationsResponse = new NotificationsResponse();

            JSONObject jData = new JSONObject(json);

            notificationsResponse.setHasMore(jData.getBoolean("hasUnreadNotifications"));

            JSONArray jItems = jData.getJSONArray("notifications");

            ArrayList<NotificationItem> items = new ArrayList<>();

            for (int i = 0, len = jItems.length(); i < len; i++) {
                try {
                    NotificationItem item = new NotificationItem();

                    JSONObject jItem = (JSONObject) jItems.get(i);

                    item.setNotificationId(jItem.getString("id"));

                    int notificationCode = jItem.getInt("type");

                    item.setType(notificationCode);

                    item.setCount(jItem.getInt("senderId"));
                    item.setDate(jItem.getString("senderProfileImage"));
                    item.setTitle(jItem.getString("senderName"));
                    item.setSenderName(jItem.getString("message"));
                    item.setMessage(jItem.getString("url"));
                    // "null", "" or a missing acadId becomes "0" before parsing; a non-numeric
                    // value throws and the per-entry catch drops that notification.
                    String acadIdString = jItem.optString("acadId", "0");
                    if (acadIdString.equals("null") || acadIdString.equals("")) {
                        acadIdString = "0";
                    }
                    item.setAcademyId(Integer.parseInt(acadIdString));

                    item.setNotified(jItem.getBoolean("notified"));

                    item.setTimestamp(jItem.getLong("createdAt"));

                    // recipientId may be a number or a numeric string.
                    try {
                        item.setRecipientId(jItem.getInt("recipientId"));
                    } catch (JSONException ex) {
                        item.setRecipientId(Integer.parseInt(jItem.getString("recipientId")));
                    }

                    String key = jItem.getString("parentKey");
                    item.setLink(key);

                    Bundle extras = new Bundle();

                    JSONObject notificationData = jItem.getJSONObject("data");

                    // Depending on the type code, chosen keys from "data" (and in some cases the
                    // item's own acadId) are copied into the extras Bundle under the names given.
                    // Types not listed get an empty Bundle. A missing required key drops the
                    // notification through the per-entry catch.
                    switch (notificationCode) {
                        case 183:
                            extras.putInt("acadId",jItem.getInt("acadId"));
                            extras.putLong("curriculum_id",notificationData.getLong("curriculum_id"));
                            break;
                        case 18:
                        case 19:
                        case 17:

                            extras.putString("group_id", notificationData.getString("group_id"));
                            extras.putString("discussionId", notificationData.getString("discussion_id"));
                            break;
                        case 20:
                            extras.putInt("messageId", notificationData.getInt("messageId"));
                            break;
                        case 66:
                            extras.putInt("pollId", notificationData.getInt("pollId"));
                            break;
                        case 6:
                        case 2:
                        case 29:
                        case 44:
                        case 27:
                            extras.putInt("courseid", notificationData.getInt("course_id"));
                            break;
                        case 133:
                            extras.putInt("acadId", jItem.getInt("acadId"));
                            extras.putInt("jid", notificationData.getInt("jtId"));
                            extras.putInt("jtType", Integer.parseInt(notificationData.getString("jtType")));
                            break;
                        case 159:
                        case 160:
                        case 139:
                        case 140:
                        case 134:
                        case 151:
                        case 152:
                        case 154:
                        case 155:
                        case 156:
                        case 157:
                        case 163:
                        case 164:
                        case 165:
                        case 166:
                            extras.putInt("acadId", jItem.getInt("acadId"));
                            extras.putLong("sessionId", notificationData.getLong("sessionId"));
                            break;
                        case 137: {
                            // type 1 opens a session, any other type opens the coaching screen
                            int sessionType = notificationData.getInt("type");
                            if (sessionType == 1) {
                                extras.putInt("acadId", jItem.getInt("acadId"));
                                extras.putLong("sessionId", notificationData.getLong("sessionId"));
                            } else {
                                extras.putInt("acadId", jItem.getInt("acadId"));
                                extras.putString("initialScreen", "coaching");
                            }
                            extras.putInt("type", sessionType);
                            break;
                        }
                        case 99:
                        case 55:
                        case 158:
                            extras.putInt("acadId", notificationData.getInt("acadId"));
                            extras.putLong("announcementId", notificationData.getLong("announcementId"));
                            break;
                        case 4:
                        case 21:
                            extras.putString("group_id", notificationData.getString("group_id"));
                            break;
                        case 9:
                        case 115:
                        case 114:
                        case 15:
                            extras.putString("group_id", notificationData.getString("group_id"));
                            extras.putString("stream", notificationData.getString("stream"));
                            break;
                        case 12:
                        case 13:

                            // course_id is required for these types; discussion_id and source_id
                            // are optional and their absence is only logged.
                            extras.putString("courseId", notificationData.getString("course_id"));

                            try {
                                extras.putString("discussionId", notificationData.getString("discussion_id"));
                            } catch (Exception ex) {
                                AppUtils.logError(ex);
                            }
                            try {
                                extras.putString("lectureId", notificationData.getString("source_id"));
                            } catch (Exception ex) {
                                AppUtils.logError(ex);
                            }
                            break;
                        case 3:
                        case 113:
                        case 25:
                            extras.putInt("stream", notificationData.getInt("stream"));
                            break;
                        case 71:
                        case 60:
                            extras.putInt("acadId", notificationData.getInt("acadId"));
                            extras.putInt("jid", notificationData.getInt("jid"));
                            extras.putInt("jtType", Integer.parseInt(notificationData.getString("jtType")));
                            break;
                        case 31:
                        case 32:
                        case 33:
                        case 35:
                        case 36:
                        case 37:
                        case 38:
                        case 40:
                        case 41:
                        case 45:
                        case 46:
                        case 49:
                        case 47:
                        case 48:
                        case 56:
                        case 57:
                        case 58:
                        case 59:
                        case 117:
                        case 122:
                        case 69:
                        case 70:
                            extras.putString("eventId", notificationData.getString("eventId"));
                            extras.putString("event_type", notificationData.getString("event_type"));
                            // is_bundle defaults to false, unlike eventId and event_type, which
                            // are required.
                            extras.putBoolean("is_bundle", notificationData.optBoolean("is_bundle", false));
                            break;
                        case 7:
                            extras.putString("acadId", notificationData.getString("academy_id"));
                            extras.putString("linker", notificationData.getString("linker"));
                            extras.putString("email", notificationData.getString("email"));
                            extras.putBoolean("yammer", false);
                            break;
                        case 8:
                            extras.putInt("contentId", Integer.parseInt(notificationData.getString("id")));
                            break;
                        case 103:
                        case 104:
                        case 106:
                        case 108:
                        case 110:
                        case 112:
                        case 105:
                        case 109:
                        case 102:
                        case 107:
                            // A missing leaderboardId is stored as -1 rather than dropping the
                            // notification.
                            extras.putLong("leaderboardId", notificationData.optLong("leaderboardId", -1));
                            break;
                        case 96:
                        case 28:
                            extras.putString("tpId", notificationData.getString("curriculum_id"));
                            // Uses the normalised acadIdString, so an absent id is "0". invId is
                            // the "invid" query parameter of the item's url (stored through
                            // setMessage): "...?invid=12" gives "12", and null when the parameter
                            // is absent.
                            extras.putString("acadId", acadIdString);
                            try {
                                Uri uri = Uri.parse(item.getMessage());
                                extras.putString("invId", uri.getQueryParameter("invid"));
                            } catch (Exception ex) {
                                AppUtils.logError(ex);
                            }
                            break;

                    }

                    item.setExtras(extras);
                    items.add(item);
                } catch (Exception ex) {
                    AppUtils.logError(ex);
                }
            }
            notificationsResponse.setItems(items);
            return notificationsResponse;

        } catch (JSONException ex) {
            AppUtils.logError(ex);
        }
        return null;
    }

    /**
     * Reads totalParticipants from the nested "poll" object when present, otherwise from the top
     * level. A missing value, unparseable JSON or a "poll" key that is not an object gives -1.
     */
    public static int parseTotalParticipants(String response){
        try {
            JSONObject jData = new JSONObject(response);

            if (jData.has("poll")) {

                JSONObject jPoll = jData.optJSONObject("poll");
                return jPoll.optInt("totalParticipants", -1);
            }else {
                return jData.optInt("totalParticipants", -1);
            }
        }catch (Exception ex){
            AppUtils.logError(ex);
        }
        return -1;
    }

    /**
     * Builds ResourceDetails for each pending upload. The id comes from numeric "id" or else a
     * string "pending_id", and numeric strings fall back to 0 when missing. filepicker_key,
     * filename, type and processed are required; a missing one stops the loop and returns the
     * files read so far.
     */
    public static ArrayList<ResourceDetails> parsePendingFiles(String response) {

        ArrayList<ResourceDetails> pendingFiles = new ArrayList<>();

        try {

            JSONArray jFiles = new JSONObject(response).getJSONArray("pendingFiles");

            for (int i = 0, len = jFiles.length(); i < len; i++) {

                ResourceDetails sFile = new ResourceDetails();
                JSONObject jFile = jFiles.getJSONObject(i);

                try {
                    sFile.setPageCount(jFile.getInt("id"));
                } catch (Exception ex) {
                    sFile.setPageCount(Integer.parseInt(jFile.getString("pending_id")));
                }
                try {
                    sFile.setCurrentPage(Integer.parseInt(jFile.getString("file_element_id")));
                } catch (Exception ex) {
                    sFile.setCurrentPage(0);
                }
                sFile.setSourcePath(jFile.getString("filepicker_key"));
                sFile.setAuthorName(jFile.getString("filename"));

                sFile.setMimeType(jFile.getString("type"));
                try {
                    sFile.setScore(Double.parseDouble(jFile.getString("size")));

                } catch (Exception ex) {
                    sFile.setScore(0d);
                }

                String status = jFile.getString("processed");

                // maps the server's processed flag to the local status code
                switch (status) {
                    // For example "-1" stores 4 and "0" stores 1; any value not listed stores -2.
                    case "1":
                        sFile.setVersion(0);
                        break;
                    case "-1":
                        sFile.setVersion(4);
                        break;
                    case "0":
                        sFile.setVersion(1);
                        break;
                    default:
                        sFile.setVersion(-2);
                        break;
                }

                try {
                    sFile.setTotalItems(Integer.parseInt(jFile.getString("element_id")));
                } catch (Exception ex) {
                    sFile.setTotalItems(0);
                }
                try {
                    sFile.setChecksum(jFile.getString("thumbnail"));
                } catch (Exception ex) {
                    sFile.setChecksum(null);
                }

                pendingFiles.add(sFile);
            }

        } catch (JSONException ex) {
            AppUtils.logError(ex);
        }

        return pendingFiles;
    }

    /**
     * Parses the performance options. An entry with a missing id, name or order_id is logged and
     * skipped, and a missing date_creation gives 0. Afterwards a placeholder with id 0, "Please
     * choose one", is inserted at index 0, so the list holds one more entry than were parsed and a
     * real performance with id 0 would share that id.
     */
    private static ArrayList<TaskPerformance> parsePerformances(JSONArray jPerformances) {

        ArrayList<TaskPerformance> mPerformances = new ArrayList<>();

        for (int i = 0; i < jPerformances.length(); i++) {

            try {
                JSONObject jPerformance = jPerformances.getJSONObject(i);

                if (jPerformance == null) {
                    continue;
                }

                TaskPerformance perf = new TaskPerformance();
                perf.setId(jPerformance.getInt("id"));
                perf.setName(jPerformance.getString("name"));
                perf.setOrderId(jPerformance.getInt("order_id"));

                try {
                    perf.setCreationDate(jPerformance.getLong("date_creation"));
                } catch (Exception ex) {
                    perf.setCreationDate(0);
                }
                mPerformances.add(perf);
            } catch (JSONException ex) {
                AppUtils.logError(ex);
            }
        }

        TaskPerformance null_perf = new TaskPerformance();
        null_perf.setId(0);
        null_perf.setName("Please choose one");
        mPerformances.add(0, null_perf);

        return mPerformances;
    }

    /**
     * Reads "questions" into PollListResults: id is stored as count, "sort" as message and
     * isOpenEnded as hasMore, and each answer's description and sort become label and value. A
     * missing "questions" array or any error is logged and the questions built so far are
     * returned.
     */
    public static ArrayList<PollListResult> parseQuestions(JSONObject data){

        ArrayList<PollListResult> questions = new ArrayList<>();

        try {

            JSONArray jQuestions = data.getJSONArray("questions");

            for (int i = 0; i < jQuestions.length(); i++) {

                PollListResult sQuestion = new PollListResult();

                JSONObject jQuestion = jQuestions.getJSONObject(i);

                sQuestion.setCount(jQuestion.optInt("id", -1));
                sQuestion.setTitle(jQuestion.optString("title",""));
                sQuestion.setMessage(jQuestion.optString("sort",""));
                sQuestion.setHasMore(jQuestion.optBoolean("isOpenEnded",false));

                JSONArray jAnswers = jQuestion.optJSONArray("answers");

                ArrayList<PollOption> answers = new ArrayList<>();

                for(int j=0; jAnswers != null && j<jAnswers.length(); j++){

                    PollOption sAnswer = new PollOption();

                    JSONObject jAnswer = jAnswers.getJSONObject(j);

                    sAnswer.setId(jAnswer.optInt("id", -1));
                    sAnswer.setLabel(jAnswer.optString("description", ""));
                    sAnswer.setValue(jAnswer.optString("sort", ""));

                    answers.add(sAnswer);
                }

                sQuestion.setItems(answers);

                questions.add(sQuestion);

            }

        } catch (Exception ex) {
            AppUtils.logError(ex);
        }

        return questions;
    }

    /**
     * Reads the "course" object: pollId is stored as the code, "completed" as cached and
     * canTakePoll as finished. unlockSteps, when present, becomes IdTitle pairs of stepId and
     * type. A missing "course" object or an incomplete step throws; the error is logged and null
     * returned.
     */
    public static SyncResponse parseCourseProgress(String response){

        SyncResponse syncResponse;
        try {
            JSONObject jCourseProgress = new JSONObject(response).optJSONObject("course");

            syncResponse = new SyncResponse();
            syncResponse.setCourseId(jCourseProgress.optInt("courseId", -1));
            syncResponse.setCourseProgress(jCourseProgress.optInt("courseProgress", -1));
            syncResponse.setCode(jCourseProgress.optInt("pollId", -1));
            syncResponse.setCached(jCourseProgress.optBoolean("completed", false));
            syncResponse.setRetake(jCourseProgress.optBoolean("retake", false));
            syncResponse.setFinished(jCourseProgress.optBoolean("canTakePoll", false));
            syncResponse.setReloadCourseSteps(jCourseProgress.optBoolean("reloadCourseSteps", false));
            syncResponse.setCourseTotalTime(jCourseProgress.optString("courseTotalTime", ""));
            syncResponse.setHasCertifications(jCourseProgress.optBoolean("hasCertifications", false));

            JSONArray jUnlockSteps = jCourseProgress.optJSONArray("unlockSteps");

            if(jUnlockSteps != null){

                ArrayList<IdTitle> unlockSteps = new ArrayList<>();

                for(int k=0; k<jUnlockSteps.length(); k++){

                    JSONObject jStepId = jUnlockSteps.getJSONObject(k);

                    unlockSteps.add(new IdTitle(jStepId.getInt("stepId"), jStepId.getString("type")));
                }

                syncResponse.setUnlockSteps(unlockSteps);
            }

            return syncResponse;
        } catch (Exception ex) {
            AppUtils.logError(ex);
        }

        return null;
    }

    /**
     * A missing "pollStatus" object throws on the first read and is logged, returning null;
     * otherwise the fields are copied with -1, "" or false defaults.
     */
    public static Assessment parsePollStatus(String response){

        try {

            JSONObject jPollStatus = new JSONObject(response).optJSONObject("pollStatus");

            Assessment assessment = new Assessment();
            assessment.setId(jPollStatus.optInt("id", -1));
            assessment.setTitle(jPollStatus.optString("title", ""));
            assessment.setImage(jPollStatus.optString("image"));
            assessment.setDescription(jPollStatus.optString("description", ""));
            assessment.setRequired(jPollStatus.optBoolean("completed", false));
            assessment.setCount(jPollStatus.optInt("numOfQuestions", -1));
            assessment.setStatsVisible(jPollStatus.optBoolean("canViewStats", false));
            assessment.setPollEnabled(jPollStatus.optBoolean("canTakePoll", false));

            return assessment;

        }catch (Exception ex){
            AppUtils.logError(ex);
        }

        return null;
    }

    /**
     * The percentage, participants and responsesPerAnswer values are read only for questions that
     * are not open-ended, so open-ended answers keep only id and text. Any error logs and returns
     * null.
     */
    public static ArrayList<PollQuestion> parsePollResults (String response){

        ArrayList<PollQuestion> questions = new ArrayList<>();

        try {
            JSONObject jData = new JSONObject(response);

            JSONArray jQuestions = jData.getJSONArray("questions");

            for (int i=0; i<jQuestions.length(); i++){
                JSONObject jQuestion = jQuestions.optJSONObject(i);

                PollQuestion question = new PollQuestion();
                question.setId(jQuestion.optInt("id", -1));
                question.setTitle(jQuestion.optString("title"));
                question.setOpenEnded(jQuestion.optBoolean("isOpenEnded", false));

                ArrayList<PollAnswer> answers = new ArrayList<>();

                JSONArray jAnswers = jQuestion.optJSONArray("answers");

                if (jAnswers != null) {
                    for (int j = 0; j < jAnswers.length(); j++) {

                        JSONObject jAnswer = jAnswers.optJSONObject(j);

                        PollAnswer answer = new PollAnswer();
                        answer.setId(jAnswer.optInt("id", -1));
                        answer.setText(jAnswer.optString("name", ""));

                        if (!question.isOpenEnded()) {
                            answer.setPercentage(jAnswer.optString("percentage", ""));
                            answer.setParticipants(jAnswer.optInt("participants", -1));
                            answer.setResponsesPerAnswer(jAnswer.optInt("responsesPerAnswer", -1));
                        }
                        answers.add(answer);

                    }
                }
                question.setAnswers(answers);

                questions.add(question);
            }

        }catch (Exception ex){
            AppUtils.logError(ex);
            return null;
        }

        return questions;
    }

    /**
     * Unwraps the "poll" object and passes its JSON text to parsePollResults. A missing "poll"
     * makes toString throw on null, which is logged and returns null.
     */
    public static ArrayList<PollQuestion> parsePollResultsFromPoll(String response){
        try {
            JSONObject jData = new JSONObject(response);
            jData = jData.optJSONObject("poll");
            return parsePollResults(jData.toString());

        }catch (Exception ex){
            AppUtils.logError(ex);
        }

        return null;
    }

}
