package core.schoox.login;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;

import java.io.File;

/**
 * Downloads one file (the academy's font) into the app's files folder and hands its local path to
 * the given LiveData; null when the download failed.
 */
public class FileDownloadTask extends AsyncTask<Void, Void, String> {

    private final String url;
    private final MutableLiveData<String> result;

    public FileDownloadTask(String url, MutableLiveData<String> result) {
        this.url = url;
        this.result = result;
    }

    @Override
    protected String doInBackground(Void... voids) {
        if (url == null)
            return null;
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(Application_Schoox.getInstance().getFilesDir(), name == null ? "download" : name);
        return ApiService.INSTANCE.downloadFile(url, file.getAbsolutePath());
    }

    @Override
    protected void onPostExecute(String path) {
        result.setValue(path);
    }
}
