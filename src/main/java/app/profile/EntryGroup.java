/*
 * Holds a titled list of entries. Because it is Serializable, writing it also serializes the list
 * and each entry, so those must be serializable too.
 */
package app.profile;

import java.io.Serializable;
import java.util.List;

public class EntryGroup implements Serializable {

   private List entries;

   private String title;

   public List getEntries() {
      return entries;
   }

   public java.lang.String getTitle() {
      return title;
   }

   public void setEntries(List entries) {
      this.entries = entries;
   }

   public void setTitle(java.lang.String title) {
      this.title = title;
   }
}
