/*
 * Keeps DestinationAdapter items in one ArrayList and exposes that same list. Items can be added
 * one at a time and removed in bulk, and both operations reject a null argument.
 */
package app.refs;

import kotlin.jvm.internal.Intrinsics;
import content.DestinationAdapter;

import java.util.ArrayList;

public final class ScreenActionStoreImpl implements ScreenActionStore {
   /**
    * getItems returns this live list rather than a copy, so callers' changes affect the store.
    */
   public final ArrayList items = new ArrayList();

   @Override
   public final ArrayList getItems() {
      return this.items;
   }

   @Override
   public final void removeItems(ArrayList toRemovescreenActionContentCrossPlatformList) {
      Intrinsics.checkNotNull(toRemovescreenActionContentCrossPlatformList, "toRemovescreenActionContentCrossPlatformList");
      // removeAll drops every stored item that equals any element of the argument, including
      // duplicates.
      this.items.removeAll(toRemovescreenActionContentCrossPlatformList);
   }

   @Override
   public final void addItem(DestinationAdapter screenActionContentCrossPlatform) {
      // checkNotNull throws when the argument is null, with the parameter name as its message.
      Intrinsics.checkNotNull(screenActionContentCrossPlatform, "screenActionContentCrossPlatform");
      this.items.add(screenActionContentCrossPlatform);
   }

}
