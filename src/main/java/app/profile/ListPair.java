/*
 * Pairs two raw ArrayLists, primary and secondary, in one Serializable object; the setters store
 * the given lists themselves, so later changes to those lists show through the getters.
 */
package app.profile;

import java.io.Serializable;

public class ListPair implements Serializable {

   private java.util.ArrayList primaryItems;

   private java.util.ArrayList secondaryItems;

   public java.util.ArrayList getPrimaryItems() {
      return primaryItems;
   }

   public java.util.ArrayList getSecondaryItems() {
      return secondaryItems;
   }

   public void setPrimaryItems(java.util.ArrayList primaryItems) {
      this.primaryItems = primaryItems;
   }

   public void setSecondaryItems(java.util.ArrayList secondaryItems) {
      this.secondaryItems = secondaryItems;
   }
}
