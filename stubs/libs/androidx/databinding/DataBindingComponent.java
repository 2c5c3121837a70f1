// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime): not served by Maven Central; only the members this app calls.
package androidx.databinding;

/** The app's binding adapters are all static, so the component carries nothing. */
public interface DataBindingComponent {
}
