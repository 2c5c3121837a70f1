/*
 * Opens a user profile from an email link. onRetry checks the academy, then ProfileCheckTask calls
 * the profile permission endpoint for userId in acadId. A parseable reply stores the user's name
 * and photo and calls openTarget. openTarget opens Activity_Profile only when the current user can
 * view profiles, and finishes either way.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.profile.Activity_Profile;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.HttpClient;

import org.json.JSONObject;

public class Activity_EmailProfile extends Activity_EmailBase {

    /**
     * Filled from the "user" argument or URI parameter; -1 when the URI value is missing or not a
     * number.
     */
    private long userId;
    private String firstName;
    private String lastName;
    private String photo;
    private int acadId;

    @Override
    protected Bundle buildArguments(){
        Bundle b = super.buildArguments();
        b.putInt("acadId", acadId);
        b.putLong("user", userId);
        return b;
    }

    @Override
    protected void stashArguments(Bundle args){
        AppUtils.storeProfileArguments(args);
    }

    @Override
    protected void onRetry(){
        if(!checkAcademy(acadId))
            return;

        // Stops when checkAcademy returns false, otherwise runs the permission check for this user
        // and academy.
        new ProfileCheckTask(userId, acadId).execute();
    }

    protected class ProfileCheckTask extends AsyncTask<String, Void, String> {
        private String url;

        /**
         * Builds the URL once, for example acadId 7 and userId 42 give
         * "mobile/profile.php?action=check_viewing_permission&acadId=7&userId=42" after the base
         * URL.
         */
        ProfileCheckTask(long userId, int acadId) {
            StringBuilder sb = new StringBuilder();

            sb.append(AppUtils.baseUrl)
                    .append("mobile/profile.php?")
                    .append("action=check_viewing_permission")
                    .append("&acadId=").append(acadId)
                    .append("&userId=").append(userId);

            url = sb.toString();
        }

        @Override
        protected String doInBackground(String... params) {
            return HttpClient.INSTANCE.doGetRequest(url, true);
        }

        @Override
        protected void onPostExecute(String userString) {
            super.onPostExecute(userString);

            // No response from the request shows a generic error and leaves the activity open.
            if (userString == null) {
                AppUtils.showGenericError(Activity_EmailProfile.this);
                return;
            }

            try {
                // A reply without "data" or "userData" throws, which lands in the catch and shows
                // the generic error instead of opening the profile.
                JSONObject jData = new JSONObject(userString).getJSONObject("data");
                JSONObject jUser = jData.getJSONObject("userData");

                String firstName = jUser.optString("firstname", "");
                String lastName = jUser.optString("lastname", "");
                String photo = jUser.optString("photo", "");

                Activity_EmailProfile.this.firstName = firstName;
                Activity_EmailProfile.this.lastName = lastName;
                Activity_EmailProfile.this.photo = photo;

                openTarget();
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showGenericError(Activity_EmailProfile.this);
            }
        }
    }

    @Override
    protected void openTarget(){
        super.openTarget();

        // The permission comes from the current user, not from the fetched reply.
        if (Application_Schoox.getInstance().getCurrentUser().canViewProfiles()){
            Intent i = new Intent(this, Activity_Profile.class);
            i.putExtra("userId", userId);

            if(super.buildArguments().getBoolean("retry"))
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(i);
        }

        // Finishes even when the profile is not opened, so without the permission the link simply
        // closes.
        finish();
    }

    @Override
    protected void readArguments(Bundle b){
        super.readArguments(b);
        acadId = b.getInt("acadId");
        userId = b.getLong("user");
    }

    @Override
    protected void readUriArguments(Uri uri){
        super.readUriArguments(uri);
        try{
            acadId = Integer.parseInt(uri.getQueryParameter("acadId"));
        }catch(Exception e){
            acadId = -1;
        }

        try{
            // Parsed as an int and widened to long, so ids beyond the int range fall back to -1.
            userId = Integer.parseInt(uri.getQueryParameter("user"));
        }catch(Exception e){
            userId = -1;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle b){
        super.onSaveInstanceState(b);
        b.putInt("acadId", acadId);
        b.putLong("user", userId);
    }

}
