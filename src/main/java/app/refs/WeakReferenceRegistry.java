/*
 * Holds weak references in one exposed ArrayList. purgeCleared drops those whose referents are
 * gone. Callers add references, read the live list, and purge when they choose, because nothing
 * purges on its own.
 */
package app.refs;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class WeakReferenceRegistry implements ReferenceRegistry {
   public final ArrayList references = new ArrayList();

   @Override
   public final void purgeCleared() {
      // Cleared references are first collected into a separate list, because removing from
      // references while its iterator walks it would throw ConcurrentModificationException.
      final ArrayList currentlyGcdReferences = new ArrayList();

      for(Iterator iterator = this.references.iterator(); iterator.hasNext(); ) {
         WeakReference reference = (WeakReference)iterator.next();
         Object referent = reference.get();
         if (referent == null) {
            currentlyGcdReferences.add(reference);
         }
      }

      Iterator clearedIterator = currentlyGcdReferences.iterator();

      while(clearedIterator.hasNext()) {
         WeakReference cleared = (WeakReference)clearedIterator.next();
         // remove deletes the first matching entry per call. A reference added twice appears twice
         // in the cleared list, so both copies are removed.
         this.references.remove(cleared);
      }

   }

   @Override
   public final ArrayList getReferences() {
      return this.references;
   }

   @Override
   public final void addReference(WeakReference reference) {
      // checkNotNull throws when the argument is null, with the parameter name as its message.
      Intrinsics.checkNotNull(reference, "reference");
      this.references.add(reference);
   }

}
