/*
 * Builds a RatingBlock from a JSON object that holds a readOnly flag and a nested rating object.
 * The nested part is passed to RatingConfig.fromJson.
 */
package app.review;

import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class RatingBlock
{
    private boolean readOnly;
    private RatingConfig rating;

    public static RatingBlock fromJson(JSONObject o)
    {
        RatingBlock r = new RatingBlock();
        // A missing or non-boolean readOnly, or a missing rating object, throws inside org.json,
        // so the exception is logged and null is returned.
        try
        {
            boolean readOnly = o.getBoolean("readOnly");
            r.setReadOnly(readOnly);

            JSONObject ratingConfig = o.getJSONObject("rating");
            // RatingConfig.fromJson returns null instead of throwing, so a malformed nested object
            // still yields a block, with a null rating.
            r.setRating(RatingConfig.fromJson(ratingConfig));
            return r;
        }
        catch (Exception e)
        {
            AppUtils.logException(e);
            return null;
        }
    }

    public RatingConfig getRating() {
        return rating;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setRating(RatingConfig rating) {
        this.rating = rating;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
