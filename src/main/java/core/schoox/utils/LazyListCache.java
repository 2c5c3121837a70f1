/*
 * Picks a cache folder inside the app's internal cache directory, creating it if needed, and can
 * empty it.
 */
package core.schoox.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class LazyListCache {
    private File cacheDir;
    public LazyListCache(Context context){
        // The "LazyList" subfolder is used only when external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir=new File(context.getCacheDir().getAbsolutePath() + "/LazyList");
        else
            cacheDir=context.getCacheDir();
        if(!cacheDir.exists())
            cacheDir.mkdirs();
    }


    public void clearCache() {
        File[] files=cacheDir.listFiles();
        // listFiles returns null when the folder is missing or unreadable.
        if(files==null)
            return;
        // Deletes only direct children; a subfolder that still holds files is not removed.
        for(File f:files)
            f.delete();
    }
}
