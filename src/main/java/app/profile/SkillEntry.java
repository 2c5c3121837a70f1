/*
 * Describes one skill by its name, a fractional rating and a whole number of years; unset fields
 * read as null, 0.0 and 0.
 */
package app.profile;

import java.io.Serializable;

public class SkillEntry implements Serializable {

   private String name;

   private double rating;

   private int years;

   public java.lang.String getName() {
      return name;
   }

   public double getRating() {
      return rating;
   }

   public int getYears() {
      return years;
   }

   public void setName(java.lang.String name) {
      this.name = name;
   }

   public void setRating(double rating) {
      this.rating = rating;
   }

   public void setYears(int years) {
      this.years = years;
   }
}
