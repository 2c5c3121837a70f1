package core.schoox.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers of the screens: picking, capturing and cropping images and files, copying a picked
 * document into the app's cache, file types that can be uploaded, sizes, deleting and unzipping.
 */
public final class FileUtils {

    /**
     * Types that can be uploaded: media, text, PDF, office documents and archives.
     */
    private static final String[] SUPPORTED_PREFIXES = {"image/", "video/", "audio/", "text/"};
    private static final String[] SUPPORTED_TYPES = {
            "application/pdf", "application/msword", "application/vnd.ms-excel", "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/rtf", "application/zip", "application/x-zip-compressed", "application/epub+zip",
            "application/vnd.oasis.opendocument.text", "application/vnd.oasis.opendocument.spreadsheet",
            "application/vnd.oasis.opendocument.presentation"};

    private FileUtils() {
    }

    /**
     * Told when a picked document has been copied into a local file (null when the copy failed).
     */
    public interface FileResultListener {
        void onFileReady(File file);
    }

    /**
     * Copies the document behind a content URI into the app's cache, keeping its display name,
     * and hands the file to the listener on the main thread.
     */
    public static class FileCopyTask extends AsyncTask<String, Void, File> {
        private final WeakReference<Context> contextRef;
        private final Context appContext;
        private final Uri uri;
        private final FileResultListener listener;

        public FileCopyTask(Context context, Uri uri, FileResultListener listener) {
            this.contextRef = new WeakReference<>(context);
            this.appContext = context.getApplicationContext();
            this.uri = uri;
            this.listener = listener;
        }

        @Override
        protected File doInBackground(String... params) {
            try {
                String name = getFileName(appContext, uri);
                if (name == null)
                    name = "file_" + System.currentTimeMillis();
                File dir = new File(appContext.getCacheDir(), "picked");
                if (!dir.exists())
                    dir.mkdirs();
                File target = new File(dir, name);
                try (InputStream in = appContext.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(target)) {
                    if (in == null)
                        return null;
                    copy(in, out);
                }
                return target;
            } catch (Exception e) {
                AppUtils.logError(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (contextRef.get() != null)
                listener.onFileReady(file);
        }
    }

    // ---- picking, capturing, cropping ----

    private static Intent documentPicker(String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        return intent;
    }

    public static void openFilePicker(ActivityResultLauncher<Intent> launcher) {
        launcher.launch(Intent.createChooser(documentPicker("*/*"), null));
    }

    public static void launchFilePicker(ActivityResultLauncher<Intent> launcher) {
        openFilePicker(launcher);
    }

    public static void launchPicker(ActivityResultLauncher<Intent> launcher) {
        openFilePicker(launcher);
    }

    public static void pickImage(ActivityResultLauncher<Intent> launcher) {
        launcher.launch(documentPicker("image/*"));
    }

    public static void openGallery(ActivityResultLauncher<Intent> launcher) {
        pickImage(launcher);
    }

    public static void launchImagePicker(ActivityResultLauncher<Intent> launcher) {
        pickImage(launcher);
    }

    /**
     * Starts the camera writing into a new file of the app's cache.
     *
     * @return the URI the picture is written to, or null when no file could be made
     */
    public static Uri captureImage(Activity activity, ActivityResultLauncher<Intent> launcher) {
        try {
            File dir = new File(activity.getCacheDir(), "camera");
            if (!dir.exists())
                dir.mkdirs();
            File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photo);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            launcher.launch(intent);
            return uri;
        } catch (Exception e) {
            AppUtils.logError(e);
            return null;
        }
    }

    public static Uri createCameraUri(Activity activity, ActivityResultLauncher<Intent> launcher) {
        return captureImage(activity, launcher);
    }

    public static Uri createPhotoUri(Activity activity, ActivityResultLauncher<Intent> launcher) {
        return captureImage(activity, launcher);
    }

    public static Uri openCamera(Activity activity, ActivityResultLauncher<Intent> launcher) {
        return captureImage(activity, launcher);
    }

    /**
     * Asks the system crop screen to crop the image to the given aspect ratio; returns the
     * cropped image in the result data.
     */
    public static void startCrop(Activity activity, ActivityResultLauncher<Intent> launcher, Uri uri, int aspectX, int aspectY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("return-data", false);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            launcher.launch(intent);
        } catch (ActivityNotFoundException e) {
            AppUtils.logError(e);
        }
    }

    public static void cropImage(Activity activity, ActivityResultLauncher<Intent> launcher, Uri uri, int aspectX, int aspectY) {
        startCrop(activity, launcher, uri, aspectX, aspectY);
    }

    /**
     * Opens a local file in an app that can show it.
     */
    public static void openFile(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getMimeType(file.getName()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppUtils.logError(e);
        }
    }

    public static void openFile(Context context, String filePath) {
        openFile(context, new File(filePath));
    }

    // ---- names, paths and types ----

    public static String getFileName(File file) {
        return file.getName();
    }

    /**
     * The display name of the document behind a content URI, or the last path segment, without
     * any folder part; null when there is neither.
     */
    public static String getFileName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String name = cursor.getString(0);
                    if (name != null)
                        return new File(name).getName();
                }
            } catch (Exception e) {
                AppUtils.logError(e);
            }
        }
        String last = uri.getLastPathSegment();
        return last == null ? null : new File(last).getName();
    }

    /**
     * A local path for the URI: the file's own path, or the path of a copy in the app's cache.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return uri.getPath();
        try {
            String name = getFileName(context, uri);
            File target = new File(context.getCacheDir(), name == null ? "file_" + System.currentTimeMillis() : name);
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(target)) {
                if (in == null)
                    return null;
                copy(in, out);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            AppUtils.logError(e);
            return null;
        }
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        return getFilePath(context, uri);
    }

    public static String getPath(Context context, Uri uri) {
        return getFilePath(context, uri);
    }

    /**
     * The MIME type the content resolver gives for the URI, else the one of its extension.
     */
    public static String getMimeType(Context context, Uri uri) {
        String type = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            type = context.getContentResolver().getType(uri);
        if (type == null)
            type = getMimeType(uri.toString());
        return type;
    }

    public static String resolveMimeType(Context context, Uri uri) {
        return getMimeType(context, uri);
    }

    /**
     * The MIME type of a file name's extension, or null.
     */
    public static String getMimeType(String fileName) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        if ((extension == null || extension.isEmpty()) && fileName.lastIndexOf('.') >= 0)
            extension = fileName.substring(fileName.lastIndexOf('.') + 1);
        if (extension == null || extension.isEmpty())
            return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }

    /**
     * Whether files of this MIME type can be uploaded.
     */
    public static boolean isSupportedMimeType(String mimeType) {
        if (mimeType == null)
            return false;
        String type = mimeType.toLowerCase(Locale.ROOT);
        for (String prefix : SUPPORTED_PREFIXES)
            if (type.startsWith(prefix))
                return true;
        for (String supported : SUPPORTED_TYPES)
            if (type.equals(supported))
                return true;
        return false;
    }

    public static boolean isSupportedType(String mimeType) {
        return isSupportedMimeType(mimeType);
    }

    public static boolean isSupportedFileType(String mimeType) {
        return isSupportedMimeType(mimeType);
    }

    public static boolean isSupportedFileType(File file) {
        return isSupportedMimeType(getMimeType(file.getName()));
    }

    /**
     * Accepts a file when either the type read from its content or the type of its name can be
     * uploaded.
     */
    public static boolean isSupportedType(String contentType, String nameType) {
        return isSupportedMimeType(contentType) || isSupportedMimeType(nameType);
    }

    public static boolean isMimeTypeAllowed(String contentType, String nameType) {
        return isSupportedType(contentType, nameType);
    }

    public static boolean isMimeTypeAccepted(String contentType, String nameType) {
        return isSupportedType(contentType, nameType);
    }

    public static boolean mimeTypesMatch(String contentType, String nameType) {
        return isSupportedType(contentType, nameType);
    }

    public static boolean mimeMatches(String contentType, String nameType) {
        return isSupportedType(contentType, nameType);
    }

    /**
     * Accepts a local file when the given type or the type of its path can be uploaded.
     */
    public static boolean isSupportedFileType(String filePath, String mimeType) {
        return isSupportedMimeType(mimeType) || (filePath != null && isSupportedMimeType(getMimeType(filePath)));
    }

    public static boolean isMimeTypeSupported(String filePath, String mimeType) {
        return isSupportedFileType(filePath, mimeType);
    }

    public static boolean isSupported(String filePath, String mimeType) {
        return isSupportedFileType(filePath, mimeType);
    }

    /**
     * The icon of a file type: image, video, audio, PDF or a generic document.
     */
    public static int getFileIcon(String type) {
        String t = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (t.startsWith("image") || t.equals("jpg") || t.equals("jpeg") || t.equals("png") || t.equals("gif"))
            return android.R.drawable.ic_menu_gallery;
        if (t.startsWith("video") || t.equals("mp4") || t.equals("mov"))
            return android.R.drawable.ic_media_play;
        if (t.startsWith("audio") || t.equals("mp3"))
            return android.R.drawable.ic_lock_silent_mode_off;
        return android.R.drawable.ic_menu_agenda;
    }

    // ---- sizes ----

    /**
     * A byte count for people, e.g. 1536 gives "1.5 KB".
     */
    public static String formatFileSize(long bytes) {
        if (bytes <= 0)
            return "0 B";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int group = Math.min((int) (Math.log10(bytes) / Math.log10(1024)), units.length - 1);
        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, group)) + " " + units[group];
    }

    public static String formatSize(double bytes) {
        return formatFileSize((long) bytes);
    }

    public static String formatSize(Double bytes) {
        return formatFileSize(bytes == null ? 0 : bytes.longValue());
    }

    /**
     * Bytes taken by the files under a folder, 0 for a missing one.
     */
    public static long getFolderSize(File folder) {
        if (folder == null || !folder.exists())
            return 0;
        if (folder.isFile())
            return folder.length();
        long size = 0;
        File[] files = folder.listFiles();
        if (files != null)
            for (File file : files)
                size += getFolderSize(file);
        return size;
    }

    // ---- deleting and unzipping ----

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(String path) {
        if (path == null)
            return false;
        return deleteRecursively(new File(path));
    }

    public static boolean delete(String path) {
        return deleteFile(path);
    }

    private static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null)
                for (File child : children)
                    deleteRecursively(child);
        }
        return file.delete();
    }

    /**
     * Unpacks a zip archive into a folder (made when missing); entries that would land outside
     * the folder are refused.
     *
     * @return false when the archive could not be read or written out
     */
    public static boolean unzip(String zipPath, String outputDir) {
        File target = new File(outputDir);
        if (!target.exists() && !target.mkdirs())
            return false;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            String root = target.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(root))
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    File parent = out.getParentFile();
                    if (parent != null && !parent.exists())
                        parent.mkdirs();
                    try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
                        copy(zip, os);
                    }
                }
                zip.closeEntry();
            }
            return true;
        } catch (IOException e) {
            AppUtils.logError(e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }
}
