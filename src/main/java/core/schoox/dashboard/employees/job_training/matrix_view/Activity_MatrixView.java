/*
 * Shows an on-the-job training matrix as plain text rows, one per member, under a header of column
 * labels, and loads it a page at a time through a view model. onCreate reads the filter from the
 * intent, builds the layout in code and asks for page 0. The scroll listener asks for later pages,
 * using the current row count as the offset. Each response comes back through the view model's
 * LiveData into onUsersLoaded, which appends rows, updates the columns and header, and sets
 * hasMore. The loading flag keeps the scroll listener from asking again while a page is pending.
 */
package core.schoox.dashboard.employees.job_training.matrix_view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;

import pf.MatrixResponse;
import pf.MatrixViewModel;
import pf.UserColumn;
import pf.UserRow;

/**
 * The on-the-job training matrix: one row per member with the state of each task (column), for
 * the training and organisation filter the detail screen passes (jt_id, org_filter_*, filter_by,
 * key_search, due_date, jtType, title). Pages load while scrolling; the menu downloads the matrix
 * as CSV.
 */
public class Activity_MatrixView extends SchooxActivity {

    /**
     * Item id of the single menu entry added here; onOptionsItemSelected matches on it.
     */
    private static final int MENU_DOWNLOAD = 1;

    private MatrixViewModel viewModel;
    /**
     * Every row loaded so far, in page order. Its size is the offset of the next page, and the
     * adapter reads it directly, so each change is followed by notifyDataSetChanged.
     */
    private final ArrayList<UserRow> rows = new ArrayList<>();
    /**
     * Column labels of the matrix. The response to page 0 sets them even when it sends none; later
     * pages replace them only when they send columns.
     */
    private ArrayList<UserColumn> columns = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private TextView header;
    /**
     * hasMore is the server's flag that another page exists. loading is true from load until the
     * next response arrives.
     */
    private boolean hasMore, loading;
    /**
     * Filter values from the intent; they are sent unchanged with every page and with the CSV
     * download.
     */
    private String jobId, sType, aboveUnit, unit, jobFilter, filterBy, key, title;
    private int dueDate, jtType;
    /**
     * Body the view model already held when this screen was created, kept so that its first
     * delivery on observe can be recognised and skipped.
     */
    private String retainedBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras an empty bundle is used, so every string filter falls back to "" and
        // every number to 0.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // jt_id is read as a long and sent as its decimal text; for example, 42 becomes "42", and
        // a missing id becomes "0".
        jobId = String.valueOf(extras.getLong("jt_id"));
        sType = extras.getString("org_filter_type_id", "");
        aboveUnit = extras.getString("org_filter_above_unit_id", "");
        unit = extras.getString("org_filter_unit_id", "");
        jobFilter = extras.getString("org_filter_job_id", "");
        filterBy = extras.getString("filter_by", "");
        key = extras.getString("key_search", "");
        title = extras.getString("title", "");
        dueDate = extras.getInt("due_date");
        jtType = extras.getInt("jtType");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        header = new TextView(this);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Each row is a single TextView showing the text that rowText builds.
        adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(rowText(rows.get(position)));
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        };
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Asks for the next page once the last row is visible, with the row count as the
                // offset. For example, with 20 rows and position 19 visible, load(20) runs;
                // hasMore and loading stop repeats after the last page or while a page is pending.
                if (hasMore && !loading && lm.findLastVisibleItemPosition() >= rows.size() - 1) load(rows.size());
            }
        });
        root.addView(header);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        setScreenTitle(title);

        // The view model outlives configuration changes, so its LiveData may already hold the last
        // body. That body is read before observing because LiveData hands its current value to a
        // new observer.
        viewModel = new ViewModelProvider(this).get(MatrixViewModel.class);
        retainedBody = viewModel.getUsers().getValue();
        viewModel.getUsers().observe(this, this::onUsersLoaded);
        // Page 0 is requested on every creation, including after re-creation, because rows starts
        // empty and the retained body is skipped.
        load(0);
    }

    private void load(int offset) {
        loading = true;
        // Pages are sorted by name, ascending, and the due date is sent as text.
        viewModel.loadUsers(filterBy, jobId, sType, aboveUnit, unit, jobFilter, key, offset, "ASC", "name", String.valueOf(dueDate), jtType);
    }

    /** A null body (failed request) or an unreadable one shows the error; page 0 replaces the rows. */
    private void onUsersLoaded(String body) {
        // When the delivery is the very object held at creation, it is dropped once so rows are
        // not filled from it. Clearing retainedBody lets every later delivery through.
        if (body != null && body == retainedBody) {
            retainedBody = null;
            return;
        }
        retainedBody = null;
        // Must be computed before loading is reset. It is true only for the response to a request
        // made while no rows were loaded yet.
        boolean firstPage = loading && rows.isEmpty();
        loading = false;
        MatrixResponse response = body == null ? null : MatrixResponse.fromJson(body);
        // A failed or unreadable page stops paging, and the rows already shown stay.
        if (response == null) {
            hasMore = false;
            AppUtils.showErrorMessage(this);
            return;
        }
        if (firstPage || response.getColumns() != null) columns = response.getColumns();
        if (response.getUsers() != null) rows.addAll(response.getUsers());
        hasMore = response.isMore();
        // The header is rebuilt on every page; for two columns labelled A and B it reads "Name | A
        // | B".
        StringBuilder names = new StringBuilder(AppUtils.translate("Name"));
        if (columns != null) for (UserColumn column : columns) names.append(" | ").append(column.getLabel());
        header.setText(names);
        adapter.notifyDataSetChanged();
    }

    private static String rowText(UserRow row) {
        StringBuilder text = new StringBuilder(row.getName());
        // A row with no cells shows only the member's name.
        if (row.getCells() != null) for (UserColumn cell : row.getCells()) text.append(" | ").append(cell.getLabel());
        return text.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_DOWNLOAD, Menu.NONE, AppUtils.translate("Download CSV"));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DOWNLOAD) {
            // Sends the same filter and sort as the listing, plus the title and no offset; the
            // view model carries out the download.
            viewModel.downloadCsv(filterBy, jobId, sType, aboveUnit, unit, jobFilter, key, "ASC", "name", String.valueOf(dueDate), title, jtType);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
