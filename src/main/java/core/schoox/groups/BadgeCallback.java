/*
 * Callbacks a badge screen implements for loading state and badge display.
 */
package core.schoox.groups;

import app.groups.Badge;

interface BadgeCallback {
    void showLoading();

    void showBadge(Badge badge);

    void hideLoading();
}
