/*
 * Receives the outcome of saving a review: an error title or a saved message.
 */
package app.discussion2;

public interface SaveReviewListener {

    void onReviewError(String title);

    void onReviewSaved(String message);
}
