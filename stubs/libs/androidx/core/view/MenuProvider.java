// Stand-in for androidx.core.view.MenuProvider (androidx.core 1.7+; the build pins core 1.6.0, whose
// resources the Debian aapt accepts): only the members this app calls. SchooxActivity.addMenuProvider hosts it.
package androidx.core.view;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public interface MenuProvider {

    void onCreateMenu(Menu menu, MenuInflater menuInflater);

    boolean onMenuItemSelected(MenuItem menuItem);
}
