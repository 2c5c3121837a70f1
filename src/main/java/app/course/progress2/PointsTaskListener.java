package app.course.progress2;

import android.os.AsyncTask;

/**
 * Callbacks for EditAttemptPointsTask.
 */
public interface PointsTaskListener {
    // сервер ответил
    void onSuccess(AsyncTask task, Object result);
    // пустой ответ или исключение
    void onFailure(AsyncTask task, Object result);
    // задача была отменена
    void onCancelled(AsyncTask task);
}
