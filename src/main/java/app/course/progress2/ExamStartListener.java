/*
 * Gets the start-exam response, or null, and whether the exam was resumed.
 */
package app.course.progress2;

interface ExamStartListener {
    void onStartResult(String jsonResponse, boolean resumed);
}
