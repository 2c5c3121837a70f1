/*
 * Keeps occlusion settings for named screens and answers which settings apply to a screen. Each
 * registration routes an object by its exact runtime class, by isExpanded and by whether getItems
 * is null. An expanded object applies outside its listed screens, a null list stores it with no
 * screen list, and otherwise it applies to the listed screens. addOcclusion fills the primary
 * stores and addFallbackOcclusion fills the fallback ones; removeOcclusion undoes only fallback
 * entries and clear resets only primary ones. getOcclusion, gated by isOccluded, and
 * getComposableOcclusion walk the stores in a fixed order and return the first match.
 */
package screen.occlusion;

import app.settings2.ColoredListSettings;
import app.settings2.ListSettings;
import app.settings2.PagedListSettings;
import app.settings2.SimpleListSettings;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ScreenOcclusionManager implements OcclusionManager {
    /**
     * Fallback catch-all from a null-list object that is not SimpleListSettings; while it is set,
     * isOccluded is true for every screen.
     */
    public ListSettings defaultOcclusion;
    /**
     * Fallback sheet and dialog slots hold expanded objects and apply to screens missing from
     * their items; defaultComposableOcclusion holds a null-list SimpleListSettings.
     */
    public PagedListSettings defaultSheetOcclusion;
    public SimpleListSettings defaultComposableOcclusion;
    public ColoredListSettings defaultDialogOcclusion;
    /**
     * Primary settings for each screen not exempted through screenOcclusions.
     */
    public ListSettings globalOcclusion;
    public SimpleListSettings globalComposableOcclusion;
    /**
     * Fallback from an expanded SimpleListSettings; its items name the screens it skips.
     */
    public SimpleListSettings fallbackComposableOcclusion;
    /**
     * Fallback per-screen entries; ColoredListSettings and PagedListSettings objects both land in
     * this map.
     */
    public final HashMap screenDialogOcclusions = new HashMap();
    public final HashMap screenComposableOcclusions = new HashMap();
    /**
     * Primary per-screen maps filled by addOcclusion: dialog for ColoredListSettings, sheet for
     * PagedListSettings, composable for SimpleListSettings.
     */
    public final HashMap dialogOcclusions = new HashMap();
    public final HashMap sheetOcclusions = new HashMap();
    public final HashMap composableOcclusions = new HashMap();
    /**
     * Only the keys are read, as screens exempt from globalOcclusion.
     */
    public final HashMap screenOcclusions = new HashMap();
    /**
     * Screens exempt from globalComposableOcclusion; they accumulate until clear.
     */
    public final ArrayList occludedScreens = new ArrayList();

    @Override // screen.occlusion.OcclusionManager
    public void addOcclusion(ListSettings listSettings) {
        if (listSettings == null) {
            return;
        }
        if (listSettings.isExpanded()) {
            // Classes are compared exactly, so a subclass of the three settings types matches none
            // of their branches.
            if (Intrinsics.areEqual(listSettings.getClass(), SimpleListSettings.class)) {
                List items = listSettings.getItems();
                Intrinsics.checkNotNullExpressionValue(items, "occlusion.screens");
                // The check throws if the list is null; otherwise the screens join earlier
                // exemptions.
                this.occludedScreens.addAll(items);
                this.globalComposableOcclusion = (SimpleListSettings) listSettings;
                return;
            }
            // Each listed screen is exempted, and this object replaces any previous
            // globalOcclusion.
            List<String> screens = listSettings.getItems();
            for (String screen : screens) {
                Intrinsics.checkNotNullExpressionValue(screen, "screen");
                this.screenOcclusions.put(screen, listSettings);
            }
            this.globalOcclusion = listSettings;
            return;
        }
        // A null list makes the object the global value for its kind, leaving exemptions as they
        // are.
        List screens = listSettings.getItems();
        if (screens == null) {
            if (Intrinsics.areEqual(listSettings.getClass(), SimpleListSettings.class)) {
                this.globalComposableOcclusion = (SimpleListSettings) listSettings;
                return;
            } else {
                this.globalOcclusion = listSettings;
                return;
            }
        }
        // Each screen maps to this object in its class's map; a later call for the same screen
        // replaces the entry, and other classes are skipped.
        Iterator it = screens.iterator();
        while (it.hasNext()) {
            String screen = (String) it.next();
            if (Intrinsics.areEqual(listSettings.getClass(), ColoredListSettings.class)) {
                ColoredListSettings coloredListSettings = (ColoredListSettings) listSettings;
                Intrinsics.checkNotNullExpressionValue(screen, "screen");
                this.dialogOcclusions.put(screen, coloredListSettings);
            } else if (Intrinsics.areEqual(listSettings.getClass(), PagedListSettings.class)) {
                PagedListSettings pagedListSettings = (PagedListSettings) listSettings;
                Intrinsics.checkNotNullExpressionValue(screen, "screen");
                this.sheetOcclusions.put(screen, pagedListSettings);
            } else if (Intrinsics.areEqual(listSettings.getClass(), SimpleListSettings.class)) {
                SimpleListSettings simpleListSettings = (SimpleListSettings) listSettings;
                Intrinsics.checkNotNullExpressionValue(screen, "screen");
                this.composableOcclusions.put(screen, simpleListSettings);
            }
        }
    }

    @Override // screen.occlusion.OcclusionManager
    public void removeOcclusion(ListSettings listSettings) {
        // Mirrors addFallbackOcclusion: it clears the matching fallback slot or per-screen entries
        // without checking that the stored object is this one.
        if (listSettings == null) {
            return;
        }
        List items = listSettings.getItems();
        if (items != null) {
            if (listSettings.isExpanded()) {
                if (Intrinsics.areEqual(listSettings.getClass(), ColoredListSettings.class)) {
                    this.defaultDialogOcclusion = null;
                    return;
                } else if (Intrinsics.areEqual(listSettings.getClass(), PagedListSettings.class)) {
                    this.defaultSheetOcclusion = null;
                    return;
                } else {
                    if (Intrinsics.areEqual(listSettings.getClass(), SimpleListSettings.class)) {
                        this.fallbackComposableOcclusion = null;
                        return;
                    }
                    return;
                }
            }
            // PagedListSettings screens come out of screenDialogOcclusions, where
            // addFallbackOcclusion put them.
            List<String> screens = listSettings.getItems();
            for (String screen : screens) {
                if (Intrinsics.areEqual(listSettings.getClass(), ColoredListSettings.class)) {
                    this.screenDialogOcclusions.remove(screen);
                } else if (Intrinsics.areEqual(listSettings.getClass(), SimpleListSettings.class)) {
                    this.screenComposableOcclusions.remove(screen);
                } else if (Intrinsics.areEqual(listSettings.getClass(), PagedListSettings.class)) {
                    this.screenDialogOcclusions.remove(screen);
                }
            }
            return;
        }
        if (Intrinsics.areEqual(listSettings.getClass(), SimpleListSettings.class)) {
            this.defaultComposableOcclusion = null;
        } else {
            this.defaultOcclusion = null;
        }
    }

    @Override // screen.occlusion.OcclusionManager
    public SimpleListSettings getComposableOcclusion(String screen) {
        // Order: global composable unless the screen is exempt, primary entry, null-list fallback,
        // expanded fallback unless the screen is listed, fallback per-screen entry, else null.
        if (screen == null) {
            return null;
        }
        SimpleListSettings simpleListSettings = this.globalComposableOcclusion;
        if (simpleListSettings != null && !this.occludedScreens.contains(screen)) {
            return simpleListSettings;
        }
        if (this.composableOcclusions.containsKey(screen)) {
            return (SimpleListSettings) this.composableOcclusions.get(screen);
        }
        SimpleListSettings simpleListSettings2 = this.defaultComposableOcclusion;
        if (simpleListSettings2 != null) {
            return simpleListSettings2;
        }
        SimpleListSettings simpleListSettings3 = this.fallbackComposableOcclusion;
        if (simpleListSettings3 != null) {
            Intrinsics.checkNotNull(simpleListSettings3);
            if (!simpleListSettings3.getItems().contains(screen)) {
                return this.fallbackComposableOcclusion;
            }
        }
        // Because the catch-all fallbacks come first, this entry is returned only when neither
        // applies.
        return this.screenComposableOcclusions.containsKey(screen) ? (SimpleListSettings) this.screenComposableOcclusions.get(screen) : null;
    }

    @Override // screen.occlusion.OcclusionManager
    public ListSettings getOcclusion(String screen) {
        // Each case that makes isOccluded true has a branch below, so an occluded screen gets a
        // non-null result.
        if (screen != null && isOccluded(screen)) {
            // Primary entries win first, dialog before sheet, then the global settings for a
            // screen that is not exempt.
            if (this.dialogOcclusions.containsKey(screen)) {
                return (ListSettings) this.dialogOcclusions.get(screen);
            }
            if (this.sheetOcclusions.containsKey(screen)) {
                return (ListSettings) this.sheetOcclusions.get(screen);
            }
            ListSettings listSettings = this.globalOcclusion;
            if (listSettings != null && !this.screenOcclusions.containsKey(screen)) {
                return listSettings;
            }
            // Next come fallback per-screen entries, then the catch-all, then the expanded dialog
            // and sheet fallbacks, each skipped for screens in its own items.
            if (this.screenDialogOcclusions.containsKey(screen)) {
                return (ListSettings) this.screenDialogOcclusions.get(screen);
            }
            ListSettings listSettings2 = this.defaultOcclusion;
            if (listSettings2 != null) {
                return listSettings2;
            }
            ColoredListSettings coloredListSettings = this.defaultDialogOcclusion;
            if (coloredListSettings != null) {
                Intrinsics.checkNotNull(coloredListSettings);
                if (!coloredListSettings.getItems().contains(screen)) {
                    return this.defaultDialogOcclusion;
                }
            }
            PagedListSettings pagedListSettings = this.defaultSheetOcclusion;
            if (pagedListSettings != null) {
                Intrinsics.checkNotNull(pagedListSettings);
                if (!pagedListSettings.getItems().contains(screen)) {
                    return this.defaultSheetOcclusion;
                }
            }
            return null;
        }
        return null;
    }

    @Override // screen.occlusion.OcclusionManager
    public void clear() {
        // Fallback fields and the two fallback per-screen maps survive.
        this.occludedScreens.clear();
        this.globalComposableOcclusion = null;
        this.screenOcclusions.clear();
        this.globalOcclusion = null;
        this.composableOcclusions.clear();
        this.sheetOcclusions.clear();
        this.dialogOcclusions.clear();
    }

    @Override // screen.occlusion.OcclusionManager
    public void addFallbackOcclusion(ListSettings listSettings) {
        if (listSettings == null) {
            return;
        }
        List items = listSettings.getItems();
        if (items != null) {
            // Expanded objects become the fallback for their class; an expanded object of any
            // other class is ignored.
            if (listSettings.isExpanded()) {
                if (Intrinsics.areEqual(listSettings.getClass(), ColoredListSettings.class)) {
                    this.defaultDialogOcclusion = (ColoredListSettings) listSettings;
                    return;
                } else if (Intrinsics.areEqual(listSettings.getClass(), PagedListSettings.class)) {
                    this.defaultSheetOcclusion = (PagedListSettings) listSettings;
                    return;
                } else {
                    if (Intrinsics.areEqual(listSettings.getClass(), SimpleListSettings.class)) {
                        this.fallbackComposableOcclusion = (SimpleListSettings) listSettings;
                        return;
                    }
                    return;
                }
            }
            // Dialog and sheet settings share one map, so a later one replaces the other for the
            // same screen.
            List<String> screens = listSettings.getItems();
            for (String screen : screens) {
                if (Intrinsics.areEqual(listSettings.getClass(), ColoredListSettings.class)) {
                    Intrinsics.checkNotNullExpressionValue(screen, "screen");
                    this.screenDialogOcclusions.put(screen, listSettings);
                } else if (Intrinsics.areEqual(listSettings.getClass(), PagedListSettings.class)) {
                    Intrinsics.checkNotNullExpressionValue(screen, "screen");
                    this.screenDialogOcclusions.put(screen, listSettings);
                } else if (Intrinsics.areEqual(listSettings.getClass(), SimpleListSettings.class)) {
                    SimpleListSettings simpleListSettings = (SimpleListSettings) listSettings;
                    Intrinsics.checkNotNullExpressionValue(screen, "screen");
                    this.screenComposableOcclusions.put(screen, simpleListSettings);
                }
            }
            return;
        }
        // A null-list object other than SimpleListSettings becomes the catch-all that occludes
        // every screen.
        if (Intrinsics.areEqual(listSettings.getClass(), SimpleListSettings.class)) {
            this.defaultComposableOcclusion = (SimpleListSettings) listSettings;
        } else {
            this.defaultOcclusion = listSettings;
        }
    }

    @Override // screen.occlusion.OcclusionManager
    public boolean isOccluded(String screen) {
        if (screen == null) {
            return false;
        }
        // The catch-all returns true at once; otherwise each expanded fallback occludes the
        // screens it does not list.
        ListSettings listSettings = this.defaultOcclusion;
        if (listSettings == null) {
            ColoredListSettings coloredListSettings = this.defaultDialogOcclusion;
            if (coloredListSettings != null) {
                Intrinsics.checkNotNull(coloredListSettings);
                if (!coloredListSettings.getItems().contains(screen)) {
                    return true;
                }
            }
            PagedListSettings pagedListSettings = this.defaultSheetOcclusion;
            if (pagedListSettings != null) {
                Intrinsics.checkNotNull(pagedListSettings);
                if (!pagedListSettings.getItems().contains(screen)) {
                    return true;
                }
            }
            // Composable stores are not consulted, so a screen known only to them reports false.
            return this.screenDialogOcclusions.containsKey(screen) || (this.globalOcclusion != null && !this.screenOcclusions.containsKey(screen)) || this.dialogOcclusions.containsKey(screen) || this.sheetOcclusions.containsKey(screen);
        }
        return true;
    }
}
