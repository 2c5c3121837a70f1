package resources;

/**
 * What the home screen's drawers ask of the screen that hosts them.
 */
public interface DrawerCallbacks {
    /** Closes the menu that may be open over the content when a drawer moves. */
    void closeDrawerMenu();
}
