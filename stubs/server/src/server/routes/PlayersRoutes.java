package server.routes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;
import server.Store;

/**
 * Lecture players' calls (and the offline sync's, which sends the same ones later), over
 * seed/players.json ("courseCards": the players' course 3001 on the course list and card, a step of each player): "playerCourses", "playerLectures" (courseId, type, weight in the course's
 * progress), "lectureProgress" (one row per user and lecture: progress %, seconds, views) and
 * "scormResults". Every call is the signed-in user's (Bearer token). A lecture's reply is the
 * progress object LectureProgress.fromJson reads: lectureId, lectureProgress, lectureTime,
 * courseId, courseProgress (weighted mean of the course's lectures), courseTotalTime, retake,
 * hasExam (+ scormExamInfo), hasCertifications, unlockSteps.
 * <ul>
 * <li>GET mobile/course_card.php?action=set_lecture_progress&amp;lectureId&amp;courseId&amp;startTime&amp;progTime:
 * a viewed page (website, document, image...) is complete: progress 100, one more view, progTime
 * seconds added; the progress object.</li>
 * <li>GET ...?action=set_lecture_time_only (same parameters): only the seconds are added.</li>
 * <li>GET ...?action=end_step_attempt&amp;courseId&amp;lectureId: the lecture's progress object
 * as stored (the step's attempt ends; nothing changes).</li>
 * <li>POST ...?action=set_lecture_progress_batch&amp;courseId with JSON {"stats": [{lectureId, type,
 * viewCount, percentage, realTime, time, page, totalPages, progTime}]}: each applied (progress
 * never goes down; a document's is page/totalPages); {"courseProgress": {...}, "lectureProgress": [...],
 * "updatedLectureIds": the lectures applied, "deletedLectureIds": those not in the store}, the ids that the app drops
 * from its pending records.</li>
 * <li>POST ...?action=post_scorm_results&amp;courseId&amp;lectureId with the SCORM runtime data
 * (cmi.core.lesson_status, cmi.core.score.raw) as JSON, or as the app sends it: a multipart
 * "legacyData" field (see {@link #legacyData}): stored; passed/completed makes the lecture
 * 100; {"progress": progress object with scormExamInfo}.</li>
 * <li>GET ...?action=get_scorm_download_info&amp;lectureId&amp;courseId: {fileKey (the lecture's
 * "packageKey" in the S3 store), registrationId, packageId, error}, what a download of the package fetches.</li>
 * <li>GET ...?action=get_player_zip&amp;lectureId&amp;courseId: the offline SCORM player (a zip of
 * modern.html) that goes into the unpacked package's course folder.</li>
 * <li>GET ...?action=get_scorm_configuration&amp;lectureId&amp;courseId: {"legacyData": the offline player's
 * configuration.js for that lecture (text).</li>
 * <li>GET lecture/{id}.html: the web lecture's page (its title), what WebsiteViewLollipop opens;
 * lecture/{id}.pdf and lecture/{id}.zip: the document and the SCORM package a course card downloads.</li>
 * <li>GET images/{file}: the picture of seed "images" (file, width, height, color "#rrggbb")
 * as a PNG of that size and colour; unknown: 404.</li>
 * </ul>
 */
public class PlayersRoutes implements Routes {

    static final String CARD = "/mobile/course_card.php?action=";

    @Override
    public void register(Router router) {
        router.get(CARD + "set_lecture_progress", r -> viewed(r, true));
        router.get(CARD + "set_lecture_time_only", r -> viewed(r, false));
        router.get(CARD + "end_step_attempt", PlayersRoutes::endStep);
        router.post(CARD + "set_lecture_progress_batch", PlayersRoutes::batch);
        router.post(CARD + "post_scorm_results", PlayersRoutes::scormResults);
        router.get(CARD + "get_scorm_configuration", PlayersRoutes::scormConfiguration);
        router.get(CARD + "get_scorm_download_info", PlayersRoutes::scormDownloadInfo);
        router.get(CARD + "get_player_zip", PlayersRoutes::playerZip);
        router.get("/lecture/{file}", PlayersRoutes::lecturePage);
        router.get("/images/{file}", PlayersRoutes::image);
    }

    /**
     * The page a web lecture opens: "lecture/7001.html" is lecture 7001's title as a small HTML page;
     * the files a course card downloads: "lecture/7002.pdf" a PDF of the lecture's "pages" blank
     * pages, "lecture/7004.zip" a SCORM package whose course/modern.html shows the title.
     */
    static Response lecturePage(Request request) throws java.io.IOException {
        String file = request.param("file");
        int dot = file.lastIndexOf('.');
        String kind = dot < 0 ? "html" : file.substring(dot + 1);
        JSONObject lecture = lecture(request.store, dot < 0 ? file : file.substring(0, dot));
        if (lecture == null) {
            return new Response(404, "<html><body>Not found</body></html>", "text/html; charset=utf-8");
        }
        String title = lecture.optString("title").replace("&", "&amp;").replace("<", "&lt;");
        if (kind.equals("pdf")) {
            int pages = Math.max(1, lecture.optInt("pages", 1));
            StringBuilder doc = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Kids [");
            for (int i = 0; i < pages; i++) doc.append(i + 3).append(" 0 R ");
            doc.append("] /Count ").append(pages).append(" >> endobj\n");
            for (int i = 0; i < pages; i++) doc.append(i + 3).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n");
            return Response.binary(doc.append("trailer << /Root 1 0 R >>\n%%EOF\n").toString().getBytes("ISO-8859-1"), "application/pdf");
        }
        if (kind.equals("zip")) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("course/modern.html"));
                zip.write(("<html><body>" + title + "</body></html>").getBytes("UTF-8"));
                zip.closeEntry();
            }
            return Response.binary(bytes.toByteArray(), "application/zip");
        }
        return new Response(200, "<html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1></body></html>", "text/html; charset=utf-8");
    }

    /** The package a SCORM lecture downloads: its S3 key and the user's registration. */
    static Response scormDownloadInfo(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject lecture = lecture(request.store, request.param("lectureId"));
        if (lecture == null || lecture.optString("packageKey").isEmpty()) {
            return Response.ok(new JSONObject().put("error", "No package"));
        }
        return Response.ok(new JSONObject().put("error", "").put("fileKey", lecture.optString("packageKey"))
                .put("registrationId", "reg-" + lecture.opt("id") + "-" + user.opt("id")).put("packageId", "pkg-" + lecture.opt("id")));
    }

    /**
     * The offline SCORM player that a downloaded package unpacks into its course folder: modern.html,
     * the page Player_ScormOffline opens, which runs the package's index.html with configuration.js.
     */
    static Response playerZip(Request request) throws java.io.IOException {
        request.user();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("modern.html"));
            zip.write(("<html><head><script src=\"configuration.js\"></script></head>"
                    + "<body><iframe src=\"index.html\"></iframe></body></html>").getBytes("UTF-8"));
            zip.closeEntry();
        }
        return Response.binary(bytes.toByteArray(), "application/zip");
    }

    static Response image(Request request) throws java.io.IOException {
        JSONObject picture = request.store.first("images", "file", request.param("file"));
        if (picture == null) {
            return Response.error(404, "No such image");
        }
        java.awt.image.BufferedImage png = new java.awt.image.BufferedImage(picture.optInt("width", 1),
                picture.optInt("height", 1), java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(picture.optString("color", "#000000").substring(1), 16);
        for (int x = 0; x < png.getWidth(); x++) {
            for (int y = 0; y < png.getHeight(); y++) {
                png.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(png, "png", out);
        return Response.binary(out.toByteArray(), "image/png");
    }

    static Response viewed(Request request, boolean complete) throws JSONException {
        JSONObject user = request.user();
        JSONObject lecture = lecture(request.store, request.param("lectureId"));
        if (lecture == null) {
            return Response.error(404, "Lecture not found");
        }
        double seconds = Math.max(0, parse(request.param("progTime"), 0));
        JSONObject row = progressRow(request.store, user, lecture);
        JSONObject fields = new JSONObject();
        fields.put("seconds", row.optDouble("seconds", 0) + seconds);
        if (complete) {
            fields.put("progress", 100.0);
            fields.put("views", row.optInt("views") + 1);
        }
        request.store.update("lectureProgress", row.get("id"), fields);
        return Response.ok(progressObject(request.store, user, lecture));
    }

    static Response endStep(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject lecture = lecture(request.store, request.param("lectureId"));
        if (lecture == null) {
            return Response.error(404, "Lecture not found");
        }
        return Response.ok(progressObject(request.store, user, lecture));
    }

    static Response batch(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONArray stats = request.jsonObject().optJSONArray("stats");
        JSONArray updated = new JSONArray();
        JSONArray updatedIds = new JSONArray();
        JSONArray deletedIds = new JSONArray();
        JSONObject course = request.store.byId("playerCourses", request.param("courseId"));
        for (int i = 0; stats != null && i < stats.length(); i++) {
            JSONObject stat = stats.getJSONObject(i);
            JSONObject lecture = lecture(request.store, stat.opt("lectureId"));
            if (lecture == null) {
                deletedIds.put(stat.opt("lectureId"));
                continue;
            }
            updatedIds.put(lecture.get("id"));
            JSONObject row = progressRow(request.store, user, lecture);
            double progress = row.optDouble("progress", 0);
            if (stat.has("percentage")) {
                progress = Math.max(progress, Math.min(100, stat.optDouble("percentage")));
            } else if (stat.optLong("totalPages") > 0) {
                progress = Math.max(progress, Math.min(100, 100.0 * stat.optLong("page") / stat.optLong("totalPages")));
            } else if ("image".equals(stat.optString("type")) && stat.optLong("viewCount") > 0) {
                progress = 100;
            }
            double seconds = stat.optDouble("realTime", stat.optDouble("progTime",
                    "document".equals(stat.optString("type")) ? stat.optDouble("time", 0) : 0));
            JSONObject fields = new JSONObject();
            fields.put("progress", progress);
            fields.put("seconds", row.optDouble("seconds", 0) + Math.max(0, seconds));
            fields.put("views", row.optInt("views") + Math.max(0, stat.optInt("viewCount")));
            if (stat.has("time") && !"document".equals(stat.optString("type"))) {
                fields.put("position", Math.max(row.optDouble("position", 0), stat.optDouble("time")));
            }
            request.store.update("lectureProgress", row.get("id"), fields);
            updated.put(progressObject(request.store, user, lecture));
            if (course == null) {
                course = request.store.byId("playerCourses", lecture.opt("courseId"));
            }
        }
        JSONObject out = new JSONObject();
        if (course != null) {
            JSONObject cp = new JSONObject();
            cp.put("courseId", course.get("id"));
            cp.put("courseProgress", courseProgress(request.store, user, course.opt("id")));
            cp.put("courseTotalTime", totalTime(request.store, user, course.opt("id")));
            cp.put("hasCertifications", course.optBoolean("hasCertifications"));
            cp.put("retake", false);
            out.put("courseProgress", cp);
        }
        out.put("lectureProgress", updated);
        out.put("updatedLectureIds", updatedIds).put("deletedLectureIds", deletedIds);
        return Response.ok(out);
    }

    static Response scormResults(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject lecture = lecture(request.store, request.param("lectureId"));
        if (lecture == null) {
            return Response.error(404, "Lecture not found");
        }
        String legacy = formPart(request.body, "legacyData");
        JSONObject cmi = legacy == null ? request.jsonObject() : legacyData(legacy);
        JSONObject result = new JSONObject();
        result.put("userId", user.get("id"));
        result.put("lectureId", lecture.get("id"));
        result.put("data", cmi);
        request.store.insert("scormResults", result);

        String status = cmi.optString("cmi.core.lesson_status", cmi.optString("cmi.completion_status", ""));
        JSONObject row = progressRow(request.store, user, lecture);
        JSONObject fields = new JSONObject();
        if ("passed".equals(status) || "completed".equals(status)) {
            fields.put("progress", 100.0);
        } else if (row.optDouble("progress", 0) < 50) {
            fields.put("progress", 50.0);
        }
        fields.put("scormStatus", status);
        fields.put("scormScore", cmi.optInt("cmi.core.score.raw", cmi.optInt("cmi.score.raw", 0)));
        request.store.update("lectureProgress", row.get("id"), fields);
        JSONObject out = new JSONObject();
        out.put("progress", progressObject(request.store, user, lecture));
        return Response.ok(out);
    }

    static Response scormConfiguration(Request request) throws JSONException {
        request.user();
        JSONObject lecture = lecture(request.store, request.param("lectureId"));
        if (lecture == null || !"scorm".equals(lecture.optString("type"))) {
            return Response.error(404, "Lecture not found");
        }
        String js = "var schooxConfiguration = " + new JSONObject()
                .put("lectureId", lecture.get("id"))
                .put("courseId", lecture.get("courseId"))
                .put("title", lecture.optString("title")) + ";\n";
        return Response.ok(new JSONObject().put("legacyData", js));
    }

    // ---- helpers

    /** The text of one field of a multipart/form-data body, or null. */
    static String formPart(String body, String name) {
        int at = body.indexOf("name=\"" + name + "\"");
        if (at < 0) {
            return null;
        }
        int start = body.indexOf("\r\n\r\n", at);
        int end = body.indexOf("\r\n--", start + 4);
        return start < 0 || end < 0 ? null : body.substring(start + 4, end);
    }

    /**
     * The SCORM runtime data the app posts as "legacyData": the page's value as evaluateJavascript
     * returns it (a JSON string literal), JSON-escaped once more, without its first and last
     * character. Undone here back to the runtime object.
     */
    static JSONObject legacyData(String legacy) throws JSONException {
        String escaped = "\\" + legacy + "\"";
        String literal = (String) new org.json.JSONTokener("\"" + escaped + "\"").nextValue();
        Object value = new org.json.JSONTokener(literal).nextValue();
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject(String.valueOf(value));
    }

    private static JSONObject lecture(Store store, Object id) {
        return id == null ? null : store.byId("playerLectures", id);
    }

    private static JSONObject progressRow(Store store, JSONObject user, JSONObject lecture) throws JSONException {
        for (JSONObject row : store.where("lectureProgress", "lectureId", lecture.get("id"))) {
            if (row.optLong("userId") == user.optLong("id")) {
                return row;
            }
        }
        JSONObject row = new JSONObject();
        row.put("userId", user.get("id"));
        row.put("lectureId", lecture.get("id"));
        row.put("courseId", lecture.get("courseId"));
        row.put("progress", 0.0);
        row.put("seconds", 0.0);
        row.put("views", 0);
        return store.insert("lectureProgress", row);
    }

    static JSONObject storedRow(Store store, JSONObject user, Object lectureId) {
        for (JSONObject row : store.where("lectureProgress", "lectureId", lectureId)) {
            if (row.optLong("userId") == user.optLong("id")) {
                return row;
            }
        }
        return null;
    }

    /** Weighted mean of the course's lecture progress, rounded down. */
    private static int courseProgress(Store store, JSONObject user, Object courseId) {
        double sum = 0;
        double weights = 0;
        for (JSONObject lecture : store.where("playerLectures", "courseId", courseId)) {
            double weight = lecture.optDouble("weight", 1);
            JSONObject row = storedRow(store, user, lecture.opt("id"));
            sum += weight * (row == null ? 0 : row.optDouble("progress", 0));
            weights += weight;
        }
        return weights == 0 ? 0 : (int) Math.floor(sum / weights);
    }

    /**
     * The user's seconds in the course's lectures ("lectureProgress"): the one store of a learner's
     * time in a course, which the curricula and the team dashboards read too.
     */
    static long courseSeconds(Store store, long userId, Object courseId) {
        long seconds = 0;
        for (JSONObject row : store.where("lectureProgress", "courseId", courseId)) {
            seconds += row.optLong("userId") == userId ? Math.round(row.optDouble("seconds", 0)) : 0;
        }
        return seconds;
    }

    /** The user's seconds in the course as "h:mm:ss". */
    private static String totalTime(Store store, JSONObject user, Object courseId) {
        return CurriculaRoutes.hms(courseSeconds(store, user.optLong("id"), courseId));
    }

    private static JSONObject progressObject(Store store, JSONObject user, JSONObject lecture) throws JSONException {
        JSONObject row = storedRow(store, user, lecture.opt("id"));
        JSONObject course = store.byId("playerCourses", lecture.opt("courseId"));
        JSONObject out = new JSONObject();
        out.put("lectureId", lecture.get("id"));
        out.put("lectureProgress", row == null ? 0.0 : row.optDouble("progress", 0));
        out.put("lectureTime", row == null ? 0 : (int) Math.round(row.optDouble("seconds", 0)));
        out.put("courseId", lecture.get("courseId"));
        out.put("courseProgress", courseProgress(store, user, lecture.opt("courseId")));
        out.put("courseTotalTime", totalTime(store, user, lecture.opt("courseId")));
        out.put("retake", false);
        boolean scorm = "scorm".equals(lecture.optString("type"));
        out.put("hasExam", scorm);
        if (scorm) {
            JSONObject info = new JSONObject();
            int full = lecture.optInt("fullScore", 0);
            int score = row == null ? 0 : row.optInt("scormScore", 0);
            info.put("score", score);
            info.put("fullScore", full);
            info.put("percent", full == 0 ? 0 : score * 100 / full);
            info.put("finished", row != null && row.optDouble("progress", 0) >= 100);
            info.put("progress", row == null ? "" : row.optString("scormStatus", ""));
            out.put("scormExamInfo", info);
        }
        out.put("hasCertifications", course != null && course.optBoolean("hasCertifications"));
        out.put("unlockSteps", new JSONArray());
        return out;
    }

    private static double parse(String value, double fallback) {
        try {
            return value == null ? fallback : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
