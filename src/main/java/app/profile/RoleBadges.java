/*
 * Builds a badge summary for one of the current user's roles from a JSON response and exposes it
 * through getters and setters. fromJson walks data.roles, picks one role, then reads that role's
 * activities array, its badges object and its myBadge object in that order, turning array elements
 * into objects through ActivityRecord.fromJson and BadgeSummary.fromJson. A parsing failure is
 * logged, and the partly filled object is still returned rather than null.
 */
package app.profile;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoleBadges implements Serializable {

   private ArrayList activities;

   private String badgeName;

   private ArrayList badges;

   private long points;

   private long level;

   private long maxLevel;

   private long target;

   private String badge;

   private String nextBadge;

   private String photo;

   /**
    * One try block covers every step, so a failure stops parsing at that point while earlier
    * fields keep their values: if "myBadge" is absent, activities, badgeName and badges are set,
    * but points, level, maxLevel and target stay 0 and badge, nextBadge and photo stay null.
    */
   public static RoleBadges fromJson(String json, int role) {
      RoleBadges roleBadges = new RoleBadges();
      try {
         JSONObject response = new JSONObject(json);
         JSONObject data = response.getJSONObject("data");
         JSONArray roles = data.getJSONArray("roles");
         int index;

         // The requested role is only used when the user has more than one role
         if (Application_Schoox.getInstance().getCurrentUser().hasMultipleRoles()) {
            // An index past the end of the roles array makes roles.get throw, which lands in the
            // catch below.
            index = role;
         } else {
            index = 0;
         }
         JSONObject roleO = (JSONObject) roles.get(index);
         ArrayList activities = new ArrayList();
         JSONArray activitiesArray = roleO.getJSONArray("activities");
         // An empty array leaves the new list empty, so once parsing reaches this step callers get
         // an empty ArrayList rather than null.
         if (activitiesArray != null && activitiesArray.length() > 0) {
            for (int objectInd=0 ; objectInd<activitiesArray.length() ; objectInd++) {
               activities.add(ActivityRecord.fromJson(activitiesArray.getJSONObject(objectInd)));
            }
         }
         roleBadges.setActivities(activities);
         JSONObject badgesO = roleO.getJSONObject("badges");
         roleBadges.setBadgeName(badgesO.optString("name", ""));
         ArrayList badges = new ArrayList();
         JSONArray badgesArray = badgesO.getJSONArray("badges");
         if (badgesArray != null && badgesArray.length() > 0) {
            for (int objectInd=0 ; objectInd<badgesArray.length() ; objectInd++) {
               badges.add(BadgeSummary.fromJson(badgesArray.getJSONObject(objectInd)));
            }
         }
         roleBadges.setBadges(badges);
         JSONObject myBadge = roleO.getJSONObject("myBadge");
         // optLong and optString fall back to 0 and an empty string when a key is missing, so
         // absent myBadge values do not stop parsing; nextBadge names its empty default
         // explicitly.
         roleBadges.setPoints(myBadge.optLong("points"));
         roleBadges.setLevel(myBadge.optLong("level"));
         roleBadges.setMaxLevel(myBadge.optLong("maxLvl"));
         roleBadges.setTarget(myBadge.optLong("target"));
         roleBadges.setBadge(myBadge.optString("badge"));
         roleBadges.setNextBadge(myBadge.optString("nextBadge", ""));
         roleBadges.setPhoto(myBadge.optString("photo"));
      } catch (Exception e) {
         AppUtils.logException(e);
      }
      return roleBadges;
   }

   public ArrayList getActivities() {
      return activities;
   }

   public java.lang.String getBadge() {
      return badge;
   }

   public ArrayList getBadges() {
      return badges;
   }

   public java.lang.String getBadgeName() {
      return badgeName;
   }

   public long getLevel() {
      return level;
   }

   public long getMaxLevel() {
      return maxLevel;
   }

   public java.lang.String getNextBadge() {
      return nextBadge;
   }

   public java.lang.String getPhoto() {
      return photo;
   }

   public long getPoints() {
      return points;
   }

   public long getTarget() {
      return target;
   }

   public void setActivities(ArrayList activities) {
      this.activities = activities;
   }

   public void setBadge(java.lang.String badge) {
      this.badge = badge;
   }

   public void setBadges(ArrayList badges) {
      this.badges = badges;
   }

   public void setBadgeName(java.lang.String badgeName) {
      this.badgeName = badgeName;
   }

   public void setLevel(long level) {
      this.level = level;
   }

   public void setMaxLevel(long maxLevel) {
      this.maxLevel = maxLevel;
   }

   public void setNextBadge(java.lang.String nextBadge) {
      this.nextBadge = nextBadge;
   }

   public void setPhoto(java.lang.String photo) {
      this.photo = photo;
   }

   public void setPoints(long points) {
      this.points = points;
   }

   public void setTarget(long target) {
      this.target = target;
   }
}
