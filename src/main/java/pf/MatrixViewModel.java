/*
 * Lets the matrix screen start its server calls and a CSV download with one set of filter values.
 * loadUsers and loadStatus each start a new task that posts its response text to a LiveData owned
 * here, exposed through getUsers and getStatus. Every load of a kind therefore reports to the same
 * observable. exportCsv starts the POST export request without a result LiveData. downloadCsv
 * builds the same export action as a GET URL and passes it, with the given name and "csv", to
 * AppUtils.downloadFile.
 */
package pf;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MatrixViewModel extends AndroidViewModel {

    private MutableLiveData<String> usersResult;
    private MutableLiveData<String> statusResult;

    public MatrixViewModel(Application application) {
        super(application);

        usersResult = new MutableLiveData<String>();
        statusResult = new MutableLiveData<String>();
    }

    public void downloadCsv (String filterBy, String jobId, String sType, String aboveUnit, String unit, String jobFilter, String key, String sort, String sortBy, String selectedDate, String name, int jtType) {
        // The academy id is read from the current user at call time, as the tasks do.
        int acadId = Application_Schoox.getInstance().getUser().getAcadId();
        try {
            // Only key is URL-encoded before it enters the query string, so "a b" becomes "a+b";
            // the other values are appended as given. If encoding throws, the raw key is kept.
            key = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppUtils.logException(e);
        }

        // The query carries the same keys as the POST export request, so the server receives the
        // same filters either way.
        String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=exportMatrixViewCsv&page=dashboard&&acadId=" + String.valueOf(acadId) + "&jid=" + jobId + "&filterBy=" + filterBy + "&sType=" + sType + "&sAboveUnit=" + aboveUnit + "&sUnit=" + unit + "&sJob=" + jobFilter + "&key=" + key + "&sort=" + sort + "&sortBy=" + sortBy + "&jtType=" + jtType + "&dueDate=" + selectedDate;
        AppUtils.downloadFile(Application_Schoox.getInstance(), url, name, "csv", true);
    }

    public void loadStatus (String filterBy, String jobId, String sType, String aboveUnit, String unit, String jobFilter, String key, String sort, String sortBy, String selectedDate, int jtType) {
        // Each call starts a new task; overlapping calls post to statusResult one after another,
        // and observers see the last posted value.
        MatrixStatusTask matrixStatusTask = new MatrixStatusTask(statusResult, filterBy, jobId, sType, aboveUnit, unit, jobFilter, key, sort, sortBy, selectedDate, jtType);
        matrixStatusTask.execute();
    }

    public MutableLiveData<String> getStatus() {
        return statusResult;
    }

    public void loadUsers (String filterBy, String jobId, String sType, String aboveUnit, String unit, String jobFilter, String key, int offset, String sort, String sortBy, String selectedDate, int jtType) {
        MatrixUsersTask matrixUsersTask = new MatrixUsersTask(usersResult, filterBy, jobId, sType, aboveUnit, unit, jobFilter, key, offset, sort, sortBy, selectedDate, jtType);
        matrixUsersTask.execute();
    }

    public MutableLiveData<String> getUsers() {
        return usersResult;
    }

    public void exportCsv (String filterBy, String jobId, String sType, String aboveUnit, String unit, String jobFilter, String key, String sort, String sortBy, String selectedDate, int jtType) {
        MatrixCsvTask matrixCsvTask = new MatrixCsvTask(filterBy, jobId, sType, aboveUnit, unit, jobFilter, key, sort, sortBy, selectedDate, jtType);
        // No LiveData is passed, so this call only triggers the server action and exposes no
        // outcome.
        matrixCsvTask.execute();
    }
}
