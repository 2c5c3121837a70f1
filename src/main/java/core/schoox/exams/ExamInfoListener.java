/*
 * Callback that receives the raw response string of an exam info request.
 */
package core.schoox.exams;

interface ExamInfoListener {
	void onInfoLoaded(String result);
}
