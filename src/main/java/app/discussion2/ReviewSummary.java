/*
 * Builds a review summary from JSON: each "allReviews" element is parsed by Review.fromJson into
 * the reviews list, the "myRating" object fills hasReviewed and myRating, and the top-level keys
 * give the average and the counts.
 */
package app.discussion2;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewSummary implements Serializable {


    /**
     * Raw list of Review objects; it may hold null entries for reviews that failed to parse.
     */
    private ArrayList reviews;
    private int myRating, ratingCount, reviewCount;
    private boolean hasReviewed;
    private double ratingAvg;

    public static ReviewSummary fromJson(String jsonObject) {

        try {

            ReviewSummary reviewSummary = new ReviewSummary();
            JSONObject json = new JSONObject(jsonObject);

            JSONArray revs = json.optJSONArray("allReviews");
            if (revs != null) {
                for (int i = 0; i < revs.length(); i++) {

                    // The element is read as a string and parsed again; a null from
                    // Review.fromJson is still added, so the list keeps one entry per array
                    // element.
                    Review review = Review.fromJson(revs.getString(i));
                    reviewSummary.getReviews().add(review);
                }
            }

            JSONObject m = json.optJSONObject("myRating");

            if (m != null) {
                // hasReviewed defaults to true when "myRating" exists but lacks the key, and stays
                // false with myRating 0 when "myRating" is absent.
                reviewSummary.setHasReviewed(m.optBoolean("hasReviewed", true));
                reviewSummary.setMyRating(m.optInt("rating"));
            }

           // A missing "ratingAVG" gives NaN, the optDouble default, while the counts fall back to
           // 0.
           reviewSummary.setRatingAvg(json.optDouble("ratingAVG"));
           reviewSummary.setReviewCount(json.optInt("reviewCount"));
           reviewSummary.setRatingCount(json.optInt("ratingCount"));

            return reviewSummary;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ReviewSummary(){
        reviews = new ArrayList();

    }

    public boolean hasReviewed() {
        return hasReviewed;
    }

    public ArrayList getReviews() {
        return reviews;
    }

    public double getRatingAvg() {
        return ratingAvg;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public int getMyRating() {
        return myRating;
    }

    public void setHasReviewed(boolean hasReviewed) {
        this.hasReviewed = hasReviewed;
    }

    public void setRatingAvg(double ratingAvg) {
        this.ratingAvg = ratingAvg;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public void setMyRating(int myRating) {
        this.myRating = myRating;
    }
}
