/*
 * Builds the form body for a verification request and passes it to the API adapter, but only when
 * the core reports that it is enabled. The JSON params taken from the request body gain the app
 * key and counts of pending session and video files found under the core's storage path. For a new
 * session these params become the form fields. For an existing session id, the fields come instead
 * from a JSON object stored in preferences under that id. Debug events may be attached, tracker
 * events are recorded, and then verify is called.
 */
package app.session

import android.content.Context
import fd.FileNameChecks
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.Collections

internal class VerificationRepository(
    private val context: Context,
    verificationRequestBody: VerificationRequestBody,
    private val apiService: ExperienceAdapter,
    verificationCoreAccess: VerificationCoreAccessImpl
) {
    
    private val coreAccess: VerificationCoreAccess
    private val logTag = "VerificationRepository"
    /**
     * Var because the existing-session branch replaces it, so later calls on this instance see the
     * replaced object and not the one from the request body.
     */
    private var params: JSONObject
    private val appKeyName = "appKey"
    private val sessionsPendingKey = "sessionsPendingOnDevice"
    private val videosPendingKey = "videosPendingOnDevice"
    private val sessionIdKey = "sessionId"
    private val internalDebugEventsKey = "internalDebugEvents"

    init {
        this.params = verificationRequestBody.params()
        this.coreAccess = verificationCoreAccess
    }

    @Throws(JSONException::class)
    fun handleVerification(
        verificationResponse: VerificationResponse,
        appKey: String,
        sessionId: String?,
        includeDebugEvents: Boolean
    ) {
        // Null or empty means a new session; any other id, even blank spaces, counts as an
        // existing one.
        val isOldSession = (sessionId != null) && !sessionId.equals("", ignoreCase = true)
        if (coreAccess.isCoreEnabled(context)) {
            params.put(appKeyName, appKey)
            var sessionsPending = 0
            var videosPending = 0
            val uxcamDir = File(coreAccess.uxcamPath())
            // The walk visits the root and every nested entry; a name passing both checks is
            // counted in both totals, e.g. two session files and one video file give 2 and 1.
            for (file in uxcamDir.walkTopDown()) {
                if (FileNameChecks.isSessionFileName(file.name)) {
                    sessionsPending += 1
                }
                if (FileNameChecks.isVideoFileName(file.name)) {
                    videosPending += 1
                }
            }
            params.put(sessionsPendingKey, sessionsPending)
            params.put(videosPendingKey, videosPending)
            val paramsBuilder = FormBody.Builder()
            if (isOldSession) {
                paramsBuilder.add(sessionIdKey, sessionId!!)
                val sharedPreferences = context?.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)
                // When the preference has no entry, getString returns an empty string and the
                // JSONObject constructor throws; the catch then leaves params empty, so only sessionId is
                // sent. The counts and appKey put into params earlier are dropped, because params
                // is replaced here.
                params = try {
                    JSONObject(
                        if (sharedPreferences != null) sharedPreferences.getString(
                            sessionId, ""
                        ) else ""
                    )
                } catch (e: JSONException) {
                    Logger.error(e.toString())
                    JSONObject()
                }
                if (params.length() > 0) {
                    val keys = params.keys().iterator()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        paramsBuilder.add(key, params.get(key).toString())
                    }
                }
                Logger.forTag(logTag).debug(params.toString())
                Logger.forTag(logTag)
            } else {
                // Each value is sent as its toString(), so numbers become text such as "3" and
                // nested objects become their JSON text.
                val keys = params.keys().iterator()
                while (keys.hasNext()) {
                    val key = keys.next()
                    paramsBuilder.add(key, params.get(key).toString())
                }
                Logger.forTag(logTag).debug(params.toString())
                Logger.forTag(logTag)
            }

            if (includeDebugEvents) {
                val logPreferences = context.getSharedPreferences("UXCamLog", Context.MODE_PRIVATE)
                var debugEvents: String? = "[]"
                // With the debug log flag off, the default "[]" stays, so the count below is 0 and
                // nothing is added.
                if (logPreferences.getBoolean("enableDebugLog", false)) {
                    debugEvents = logPreferences.getString("events", "[]")
                }
                // Stored events that are not a valid JSON array make this throw JSONException,
                // which escapes the method as declared.
                val eventCount = JSONArray(debugEvents).length()
                // With three stored events, they are sent and the index recorded below is 2.
                if (eventCount > 0) {
                    paramsBuilder.add(internalDebugEventsKey, debugEvents!!)
                    // Remember the index of the last debug event sent with this request
                    EventTracker.lastSentEventIndex = eventCount - 1
                }
            }
            val map: MutableMap<String, String> = HashMap()
            map["isOldSession"] = isOldSession.toString()
            // Both tracker events are recorded before verify is called, so they are logged
            // whatever verify then does.
            EventTracker.track("verificationStarted", map)
            EventTracker.track(
                "pendingSessionCount",
                Collections.singletonMap("count", coreAccess.getPendingSessionCount().toString())
            )
            apiService.verify(verificationResponse, paramsBuilder, appKey)
        } else {
            // With the core disabled, no params are changed, no events are tracked and no request
            // is built.
            Logger.forTag(logTag)
        }
    }
}
