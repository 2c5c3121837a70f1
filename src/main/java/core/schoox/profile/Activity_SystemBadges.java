/*
 * Lists a user's badges in a RecyclerView backed by BadgeProgressAdapter, showing system badges or
 * game badges depending on the games flag. onCreate reads the list and the ids from the intent
 * extras or from saved state. onResume shows that list, or, when none was passed, fetches it with
 * BadgesLoadTask and parses the JSON array into ProfileLevel items. The adapter is told whether
 * the user is the signed-in one, and its help clicks open the credits screen for a game id.
 */
package core.schoox.profile;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class Activity_SystemBadges extends SchooxActivity implements BadgeProgressAdapter.CreditsHelpListener {

    private long acadId;
    private long userId;
    private boolean gamesMode;
    private ArrayList badges;
    private RecyclerView badgesView;
    private ProgressBar loadingBar;

    private BadgeProgressAdapter badgesAdapter;

    private void readArguments(Bundle bundle){

        // A null list here makes onResume fetch from the server; a missing userId reads as 0 and a
        // missing acadId as -1.
        badges = (ArrayList) bundle.getSerializable("level");
        userId = bundle.getLong("userId");
        acadId = bundle.getLong("acadId", -1);
        gamesMode = bundle.getBoolean("games", false);
    }

    private void applyBadges(ArrayList loadedBadges){

        badges = loadedBadges;
        badgesAdapter.setItems(badges);
        badgesAdapter.notifyDataSetChanged();
    }


    private void showLoading(boolean show){

        loadingBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activitySystemBadges);

        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        readArguments(bundle);

        if (gamesMode)
            setToolbarTitle(AppUtils.translate("Game Badges"));

        else
            setToolbarTitle(AppUtils.translate("System Badges"));

        loadingBar = findViewById(ViewIds.pgbLoading);
        badgesView = findViewById(ViewIds.rvBadges);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        badgesView.setLayoutManager(layoutManager);
        // The second argument is whether the shown user is the signed-in user.
        badgesAdapter = new BadgeProgressAdapter(this, userId == Application_Schoox.getInstance().getUserId());
        badgesView.setAdapter(badgesAdapter);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // A list that was passed in or restored is shown without any request.
        if (badges != null){

            badgesAdapter.setItems(badges);
            badgesAdapter.notifyDataSetChanged();
        }
        else{
            // Set to an empty list before the task starts, so a later onResume during loading
            // shows it instead of starting another task. A parse failure sets it back to null, so
            // the next resume retries.
            badges = new ArrayList();
            showLoading(true);
            BadgesLoadTask task = new BadgesLoadTask (userId, acadId);
            trackTask(task.execute(new String[0]));
        }
    }
        
    /**
     * Saves the current badge list and request parameters so they
     * can be restored in onCreate.
     */
    @Override
    public void onSaveInstanceState(@androidx.annotation.NonNull Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putSerializable("level", badges);
        outState.putLong("userId", userId);
        outState.putLong("acadId", acadId);
        outState.putBoolean("games", gamesMode);
    }

    @Override
    public void onCreditsHelpClick(long gameId) {

        Intent intent = new Intent(this, Activity_HowToEarnCredits.class);
        intent.putExtra("gameId", gameId);
        startActivity(intent);
    }

    private class BadgesLoadTask extends AsyncTask {

        private final long userId;
        private final long acadId;

        public BadgesLoadTask(long userId, long acadId){

            this.userId = userId;
            this.acadId = acadId;
        }

        protected String requestBadges(String... strings) {

            String url;

            // Game badges need an academy, and -1 falls back to the current academy; system badges
            // send only the user id.
            if (gamesMode) {
                long aId = acadId;
                if (aId == -1) {
                    aId = Application_Schoox.getInstance().getAcademyInfo().getAcademyId();
                }
                url = AppUtils.baseUrl + "mobile/profile.php?action=get_badges_games&userId=" + userId + "&acadId=" + aId;
            }

            else
                url =AppUtils.baseUrl + "mobile/profile.php?action=get_badges_system&userId=" + userId;

            String result = HttpClient.INSTANCE.doGetRequest(url, true);
            AppUtils.logResponse(result);
            return result;
        }

        protected void parseBadges(String result) {

            Activity_SystemBadges activity = Activity_SystemBadges.this;
            try {

                ArrayList badges = new ArrayList();
                // Each array element becomes one ProfileLevel, parsed with the games flag and its
                // index. Any exception, such as a non-array response, is logged, clears the list
                // and shows an error.
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++)
                    badges.add(ProfileLevel.parse(array.getJSONObject(i), gamesMode, i));

                applyBadges(badges);
                showLoading(false);
                if (result == null)
                    AppUtils.showError(activity);
            }

            catch (Exception ex){

                AppUtils.logException(ex);
                activity.badges = null;
                showLoading(false);
                AppUtils.showError(activity);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // Copies the untyped params into a String array; execute passes none, so it is empty.
            return requestBadges(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onCancelled() {

            // Cancellation hides the spinner without touching the list.
            showLoading(false);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {

            // AsyncTask calls this on the main thread, so parseBadges can update views.
            parseBadges((String) result);
        }
    }
}
