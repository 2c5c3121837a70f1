/*
 * Opens a library content item or a content category from an email link. The arguments come from a
 * URI or a Bundle; with a positive element id, onRetry checks access on a background task before
 * openTarget, and otherwise goes straight to openTarget. openTarget starts Activity_ElementCard
 * for an element, or Activity_Home showing academy content with an optional category.
 * onSaveInstanceState and buildArguments write the same keys that readArguments reads.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.catalog.Category;
import core.schoox.Activity_Home;
import core.schoox.content_library.content_card.Activity_ElementCard;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.HttpClient;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class Activity_EmailSingleContent extends Activity_EmailBase {

    private long acadId;
    private int elementId;
    /**
     * -666 means no category was given; -6 is named "Items pending approval" in openTarget.
     */
    private int category;
    private boolean autoplay = false;

    @Override
    public void onDialogClick(String requestId, boolean okPressed, Serializable serializable) {
        if (okPressed) {
            switch (requestId) {
                case "errorDialog":
                    // OK on the no-access dialog acts like Back, so the user leaves this screen.
                    getOnBackPressedDispatcher().onBackPressed();
                    break;
            }
        }
    }

    @Override
    protected Bundle buildArguments() {
        Bundle b = super.buildArguments();
        b.putInt("id", elementId);
        b.putLong("acadId", acadId);
        b.putInt("category", category);
        b.putBoolean("autoplay", autoplay);
        return b;
    }

    @Override
    protected void stashArguments(Bundle args) {
        AppUtils.storeContentArguments(args);
    }

    @Override
    protected void onRetry() {
        // The long academy id is narrowed to int for checkAcademy.
        if (!checkAcademy((int) acadId))
            return;

        // Only a positive element id needs the access check; 0 (no id) goes to the category or
        // content view directly.
        if (elementId > 0)
            new Activity_EmailSingleContent.ContentTask(elementId).execute();
        else
            openTarget();
    }

    private class ContentTask extends AsyncTask<String, Void, String> {

        private final int elementId;

        public ContentTask(int elementId) {
            this.elementId = elementId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            try {
                result = requestContent();
            } catch (NullPointerException e) {
                AppUtils.logException(e);
            }
            return result;
        }

        protected String requestContent() {
            StringBuilder reqUrl = new StringBuilder();
            reqUrl.append(AppUtils.baseUrl)
                    .append("library/ajax/v2/get_elements.php?")
                    .append("&id=").append(elementId)
                    .append("&acad_id=").append(acadId)
                    .append("&user_id=").append(AppUtils.getUserPreferences(Activity_EmailSingleContent.this).getString("userid", "0"));

            return HttpClient.INSTANCE.doGetRequest(reqUrl.toString(), true);
        }

        @Override
        protected void onPostExecute(String result) {
            onContentReceived(result);
        }

        protected void onContentReceived(String content) {
            Activity_EmailSingleContent context = Activity_EmailSingleContent.this;

            // A reply containing "error" anywhere, or exactly "[]", is treated as no access and
            // shows a dialog that cannot be dismissed without OK.
            if (content != null && (content.trim().contains("error") || content.trim().equalsIgnoreCase("[]"))) {

                DialogFragment dialog = new AlertDialogFragment.Builder()
                        .setRequestId("errorDialog")
                        .setOkText(AppUtils.translate("OK"))
                        .setMessage(AppUtils.translate("You have no access to this content"))
                        .build();
                dialog.show(getSupportFragmentManager(), "errorDialog");
                dialog.setCancelable(false);

                return;
            }

            ArrayList items = null;

            try {
                // A null or unparseable reply leaves items null, which falls through to the retry
                // or error branch below.
                items = ApiJsonParser.parseMediaItems(new JSONObject(content));
            } catch (Exception ignored) {   }

            // Any media item is enough to open the target; with none, offline shows a retry dialog
            // and online a generic message.
            if (items != null && items.size() > 0)
                openTarget();
            else if (!AppUtils.isOnline(context))
                showRetryDialog();
            else
                AppUtils.showMessage(context, AppUtils.translate("Something unexpected happened"));
        }
    }

    @Override
    protected void openTarget() {
        super.openTarget();

        Intent i;
        Bundle b = new Bundle();

        // The same test as onRetry, so the element card opens only for a positive id.
        if (elementId > 0) {
            i = new Intent(Activity_EmailSingleContent.this, Activity_ElementCard.class);
            i.putExtra("element_id", elementId);
            i.putExtra("auto_play", autoplay);
        } else {
            i = new Intent(Activity_EmailSingleContent.this, Activity_Home.class);
            b.putString("recreateView", "academy-content");

            // For example, category -6 gets the name "Items pending approval", while any other
            // given id gets an empty name and a parent id of -1.
            if (category != -666) { // -666 means no category was given
                Category item = new Category();
                item.setId(category);
                item.setParentId(-1);
                item.setName(category == -6 ? AppUtils.translate("Items pending approval") : "");
                b.putSerializable("category", item);
            }
        }


        i.putExtras(b);

        // On a retry the target starts as a fresh task that clears the existing back stack.
        if (super.buildArguments().getBoolean("retry"))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(i);
        finish();
    }

    @Override
    protected void readArguments(Bundle b) {
        super.readArguments(b);
        // These defaults match the ones readUriArguments uses for missing parameters, except
        // acadId: -1 here, "0" there.
        elementId = b.getInt("id", 0);
        acadId = b.getLong("acadId", -1);
        category = b.getInt("category", -666);
        autoplay = b.getBoolean("autoplay", false);
    }

    @Override
    protected void readUriArguments(Uri uri) {
        super.readUriArguments(uri);
        // Turns a fragment-style query into a normal one, for example "...?acadId=3#?id=12"
        // becomes "...?acadId=3&id=12", so getQueryParameter can see id.
        uri = Uri.parse(uri.toString().replace("#?", "&"));

        String stringId = uri.getQueryParameter("id");
        String stringAcadId = uri.getQueryParameter("acadId");
        String stringCategory = uri.getQueryParameter("category");
        String stringEmailAutoPlay = uri.getQueryParameter("autoplay");

        stringId = stringId == null ? "0" : stringId;
        stringAcadId = stringAcadId == null ? "0" : stringAcadId;
        stringCategory = stringCategory == null ? String.valueOf(-666) : stringCategory;

        elementId = Integer.parseInt(stringId);
        acadId = Integer.parseInt(stringAcadId);
        category = Integer.parseInt(stringCategory);
        // A missing autoplay parameter is null, which parses as false.
        autoplay = Boolean.parseBoolean(stringEmailAutoPlay);

        // A missing acadId has already become 0, so only an explicit -1 falls back to the current
        // user's academy.
        if (acadId == -1)
            acadId = Application_Schoox.getInstance().getCurrentUser().getAcademyId();
    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);

        b.putInt("id", elementId);
        b.putLong("acadId", acadId);
        b.putInt("category", category);
        b.putBoolean("autoplay", autoplay);
    }
}
