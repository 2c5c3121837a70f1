/*
 * Parses the server's answer to a favorite toggle into a status, a message and the resulting
 * favorite flag. fromJson always attaches a FavoriteData. A missing status becomes 0 and a missing
 * message becomes a generic text. A missing "data" object or "isFavorite" key leaves the flag
 * false.
 */
package app.library2;

import org.json.JSONObject;

public class FavoriteResponse {

    private int status;
    private String message;
    private FavoriteData data;

    public static FavoriteResponse fromJson(JSONObject json) {
        FavoriteResponse favoriteResponse = new FavoriteResponse();

        favoriteResponse.setStatus(json.optInt("status", 0));
        favoriteResponse.setMessage(json.optString("message", "Something unexpected happened"));

        JSONObject data = json.optJSONObject("data");
        FavoriteResponse.FavoriteData favoriteData = new FavoriteResponse.FavoriteData();
        favoriteResponse.setData(favoriteData);

        if (data != null) {
            favoriteData.setFavorite(data.optBoolean("isFavorite", false));
        }

        return favoriteResponse;
    }

    public FavoriteData getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(FavoriteData data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class FavoriteData {
        private boolean favorite;

        public boolean isFavorite() {
            return favorite;
        }

        public void setFavorite(boolean favorite) {
            this.favorite = favorite;
        }
    }
}
