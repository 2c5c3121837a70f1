/*
 * Turns a JSON response body into one page of events plus a flag saying whether more pages exist.
 * The static parse method returns null when the body cannot be read.
 */
package app.dashboard4;

import core.schoox.utils.AppUtils;

import java.util.List;

import org.json.JSONObject;

public class EventPage {
   private List events;
   private boolean hasMore;

   public static EventPage parse(String body) {
      EventPage page = new EventPage();

      try {
         JSONObject root = new JSONObject(body);
         JSONObject data = root.getJSONObject("data");
         // Event.parseEvents receives the whole body, not only the "data" object, while the "more"
         // flag is read from inside "data".
         page.setEvents(Event.parseEvents(body));
         page.setHasMore(data.getBoolean("more"));
      } catch (Exception e) {
         // Any parse failure, including a missing "data" or "more" key, is logged and produces
         // null; callers such as applyPage treat null as an error.
         AppUtils.logException(e);
         return null;
      }

      return page;
   }

   public List getEvents() {
      return this.events;
   }

   public boolean isHasMore() {
      return this.hasMore;
   }

   public void setEvents(List events) {
      this.events = events;
   }

   public void setHasMore(boolean hasMore) {
      this.hasMore = hasMore;
   }
}
