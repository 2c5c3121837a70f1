/*
 * Lists uploaded files that are still being processed and lets the user save, retry or remove each
 * one. Every GET goes through request, and each response reaches a Listener subclass whose
 * onSuccess either renders the files or loads them again; any error shows a generic error. The
 * list is fetched again on each onResume and after each retry or removal, so returning from the
 * save screen refreshes it. items is shared with the adapter, and showFiles refills it in place
 * before notifying.
 */
package core.schoox.content_library;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.catalog.ResourceDetails;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.uploader.DeletePendingTask;

import core.schoox.content_library.save.Activity_Save;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The library's files in process: uploaded files still converting, ready to be saved in the
 * library, or failed. Opened from the library ("groupId" for a group's library).
 */
public class Activity_FilesInProcess extends SchooxActivity implements Adapter_FilesInProcess.ProcessListener {

    /**
     * Passed to the adapter by reference, so it is cleared and refilled rather than replaced, and
     * the adapter always reads the same list.
     */
    private final ArrayList<ResourceDetails> items = new ArrayList<>();
    private Adapter_FilesInProcess adapter;
    private TextView emptyText;
    /**
     * 0 when the intent has no extras or no groupId, which scopes requests to the academy.
     */
    private int groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_files_in_process);
        groupId = getIntent().getExtras() != null ? getIntent().getExtras().getInt("groupId") : 0;
        setActivityTitle(AppUtils.translate("Files in process"));
        showBackButton();

        emptyText = findViewById(ViewIds.empty_text);
        emptyText.setText(AppUtils.translate("There are no files in process"));
        RecyclerView list = findViewById(ViewIds.files_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Adapter_FilesInProcess(this, items, this);
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back to the front, not only on first creation, so
        // changes made on other screens appear.
        loadFiles();
    }

    private String scope() {
        // A positive group id selects the group's files (e.g. "&groupId=12"); otherwise the
        // current academy's id is used.
        return groupId > 0 ? "&groupId=" + groupId : "&acadId=" + Application_Schoox.getInstance().getAcademy().getId();
    }

    private void request(String url, ApiService.ApiTaskListener listener) {
        new ApiService.ApiTask(listener) {
            @Override
            protected String performRequest(Void... params) {
                // Runs doGetRequest for the given url in the task; the listener passed in receives
                // the outcome.
                return ApiService.INSTANCE.doGetRequest(url, true);
            }
        }.execute();
    }

    private void loadFiles() {
        request(AppUtils.baseUrl + "mobile/library.php?action=getFilesInProcess" + scope(), new Listener() {
            @Override
            public void onSuccess(JSONObject object) {
                showFiles(object.optJSONArray("files"));
            }
        });
    }

    /** Each file: id (kept as page count, the id the adapter hands back), title, thumb, status, percent. */
    private void showFiles(JSONArray files) {
        items.clear();
        // A missing files array leaves the list empty, so the empty text shows.
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject file = files.optJSONObject(i);
            ResourceDetails details = new ResourceDetails();
            // The response fields are kept in unrelated ResourceDetails fields: id in page count,
            // title in author name, thumb in checksum, status in version and percent in limit. The
            // adapter and onSave read them back from the same places.
            details.setPageCount(file.optInt("id"));
            details.setAuthorName(file.optString("title"));
            details.setChecksum(file.optString("thumb"));
            details.setVersion(file.optInt("status"));
            details.setLimit(file.optInt("percent"));
            items.add(details);
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSave(ResourceDetails item) {
        Intent intent = new Intent(this, Activity_Save.class);
        // The file id, read back from the page count field, travels as a string under
        // "pending_id".
        intent.putExtra("pending_id", String.valueOf(item.getPageCount()));
        intent.putExtra("title", item.getAuthorName());
        startActivity(intent);
    }

    @Override
    public void onRetry(String id) {
        request(AppUtils.baseUrl + "mobile/library.php?action=retryFile&id=" + id, new Listener() {
            @Override
            public void onSuccess(JSONObject object) {
                // Fetches the list again so the retried file's new status shows.
                loadFiles();
            }
        });
    }

    @Override
    public void onRemove(ResourceDetails item) {
        new DeletePendingTask(String.valueOf(item.getPageCount()), new Listener() {
            @Override
            public void onSuccess(JSONObject object) {
                // Fetches the list again so the removed file leaves it.
                loadFiles();
            }
        }).execute();
    }

    /**
     * Base for all callbacks here: start and finish do nothing and every error shows a generic
     * error, so each subclass supplies only onSuccess.
     */
    private abstract class Listener implements ApiService.ApiTaskListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onError(String err) {
            AppUtils.showGenericError(Activity_FilesInProcess.this);
        }
    }
}
