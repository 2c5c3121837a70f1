/*
 * Builds and shows a side navigation menu as a RecyclerView list whose rows depend on the feature
 * flags and colour strings of an Academy object. buildItems turns those flags, plus the expanded
 * group ids in selectedIds, into a flat list of user, account, icon and action rows. refresh diffs
 * that list against the current one with DiffUtil and dispatches the changes. getItemViewType and
 * onCreateViewHolder map each row class to a view type and holder, and each holder styles its view
 * from the Academy colours. A click either toggles a group id in selectedIds and calls refresh, or
 * reports the item to OnMenuActionListener and records it as selectedId.
 */
package core.schoox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import app.resources2.Academy;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class MenuAdapter extends RecyclerView.Adapter {
    /**
     * Shown on the user row: userName becomes its title, userEmail is passed as the UserItem
     * imageUrl that Picasso loads, and userRole becomes its subtitle.
     */
    private final String userName;

    private final String userEmail;

    private final String userRole;

    /**
     * Source of every visibility flag read by buildItems and of the colour strings the holders
     * parse in their constructors.
     */
    private final Academy userData;

    /**
     * Only used to decide whether the Available Offline row (id 16) is added under Training.
     */
    private final boolean isLeaderboardEnabled;

    private final MenuAdapter.OnMenuActionListener listener;

    /**
     * Boxed ids of the expanded groups: 1 for user, 10 for training and 34 for goals. Clicks,
     * setSelected and the caller through getSelectedIds all change this list, so it must be
     * non-null and mutable.
     */
    private ArrayList selectedIds;

    /**
     * Only affects the text colours of action row 16.
     */
    private boolean isExpanded;

    /**
     * Id of the highlighted row. setSelected treats -1 as no selection.
     */
    private int selectedId;

    /**
     * Replaced, never modified in place, by refresh. This keeps the subList view that refresh
     * takes of the old list valid during the diff.
     */
    private List<MenuItem2> items = new ArrayList<>();

    // Maps a menu item id to the id of the expandable group that contains it.
    private static final Map MENU_GROUPS;

    static {
        // Example: selecting 35 (My Goals) maps to group 34, so setSelected adds 34 to selectedIds
        // and the Goals section builds expanded. Entry 34 maps to itself, so selecting the Goals
        // row also expands it.
        MENU_GROUPS = new HashMap();
        MENU_GROUPS.put(2, 1);
        MENU_GROUPS.put(3, 1);
        MENU_GROUPS.put(4, 1);
        MENU_GROUPS.put(5, 1);
        MENU_GROUPS.put(6, 1);
        MENU_GROUPS.put(7, 1);
        MENU_GROUPS.put(43, 1);
        MENU_GROUPS.put(32, 1);
        MENU_GROUPS.put(8, 1);
        MENU_GROUPS.put(39, 1);
        MENU_GROUPS.put(40, 1);
        MENU_GROUPS.put(11, 10);
        MENU_GROUPS.put(12, 10);
        MENU_GROUPS.put(13, 10);
        MENU_GROUPS.put(14, 10);
        MENU_GROUPS.put(15, 10);
        MENU_GROUPS.put(41, 10);
        MENU_GROUPS.put(16, 10);
        MENU_GROUPS.put(25, 10);
        MENU_GROUPS.put(42, 10);
        MENU_GROUPS.put(34, 34);
        MENU_GROUPS.put(35, 34);
        MENU_GROUPS.put(36, 34);
        MENU_GROUPS.put(37, 34);
    }

    /**
     * Text colours for action rows: the selected row colour in the first four states, and the
     * normal row colour otherwise.
     */
    private ColorStateList buildTextColors(Academy academy) {
        // A ColorStateList returns the colour of the first state set that matches the view, so the
        // order of these arrays decides precedence. Color.parseColor throws
        // IllegalArgumentException on a malformed colour string.
        int[][] states = new int[][]{{16842919}, {16842912}, {16842908}, {16842913}, {16842910}};
        int[] colors = new int[]{
                Color.parseColor(academy.getSelectedTextColorRow()),
                Color.parseColor(academy.getSelectedTextColorRow()),
                Color.parseColor(academy.getSelectedTextColorRow()),
                Color.parseColor(academy.getSelectedTextColorRow()),
                Color.parseColor(academy.getTextColorRow())
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Same states as buildTextColors, but the unselected colour comes from the accentText colour
     * resource instead of the Academy.
     */
    private ColorStateList buildAccentTextColors(Academy academy, Context context) {
        int[][] states = new int[][]{{16842919}, {16842912}, {16842908}, {16842913}, {16842910}};
        int[] colors = new int[]{
                Color.parseColor(academy.getSelectedTextColorRow()),
                Color.parseColor(academy.getSelectedTextColorRow()),
                Color.parseColor(academy.getSelectedTextColorRow()),
                Color.parseColor(academy.getSelectedTextColorRow()),
                ContextCompat.getColor(context, ColorRes.accentText)
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Every state maps to the same row background colour, so an action row's background never
     * changes. Its selection shows only through the text colours.
     */
    private StateListDrawable createEnabledBackground(Academy academy) {
        int[][] states = new int[][]{{16842910}, {-16842910}, {-16842912}, {16842919}, {16842915}};
        int[] colors = new int[]{
                Color.parseColor(academy.getBgColorRow()),
                Color.parseColor(academy.getBgColorRow()),
                Color.parseColor(academy.getBgColorRow()),
                Color.parseColor(academy.getBgColorRow()),
                Color.parseColor(academy.getBgColorRow())
        };
        StateListDrawable background = new StateListDrawable();
        for (int i = 0; i < states.length; i++) {
            background.addState(states[i], new ColorDrawable(colors[i]));
        }
        return background;
    }

    /**
     * Section variant of the text colours, used by icon and user rows. These colours are parsed
     * with AppUtils.parseColor rather than Color.parseColor.
     */
    private ColorStateList buildSecondaryTextColors(Academy academy) {
        int[][] states = new int[][]{{16842919}, {16842912}, {16842908}, {16842913}, {16842910}};
        int[] colors = new int[]{
                AppUtils.parseColor(academy.getSelectedTextColorSection()),
                AppUtils.parseColor(academy.getSelectedTextColorSection()),
                AppUtils.parseColor(academy.getSelectedTextColorSection()),
                AppUtils.parseColor(academy.getSelectedTextColorSection()),
                AppUtils.parseColor(academy.getTextColorSection())
        };
        return new ColorStateList(states, colors);
    }

    /**
     * A negative entry means the state must be absent. Pressed or selected rows get the row
     * background, and other enabled or disabled rows get the section background.
     */
    private StateListDrawable createPressedBackground(Academy academy) {
        int[][] states = new int[][]{
                {16842919, 16842910},
                {16842919, 16842913},
                {16842913},
                {-16842919, 16842910},
                {-16842910}
        };
        int[] colors = new int[]{
                Color.parseColor(academy.getBgColorRow()),
                Color.parseColor(academy.getBgColorRow()),
                Color.parseColor(academy.getBgColorRow()),
                AppUtils.parseColor(academy.getBgColorSection()),
                AppUtils.parseColor(academy.getBgColorSection())
        };
        StateListDrawable background = new StateListDrawable();
        for (int i = 0; i < states.length; i++) {
            background.addState(states[i], new ColorDrawable(colors[i]));
        }
        return background;
    }

    /**
     * Order matters here: setSelected runs before refresh, so the group holding the initial
     * selection is already in selectedIds when the first list is built.
     */
    public MenuAdapter(String userName, String userEmail, String userRole, Academy userData, boolean isLeaderboardEnabled,
                       boolean isExpanded, int selectedId, OnMenuActionListener listener, ArrayList selectedIds) {
        this.selectedIds = new ArrayList();
        this.userName = userName;
        this.userEmail = userEmail;
        this.userRole = userRole;
        this.userData = userData;
        this.isLeaderboardEnabled = isLeaderboardEnabled;
        this.isExpanded = isExpanded;
        this.listener = listener;
        this.selectedIds = selectedIds;
        // this.selectedId is still 0 here, so setSelected first removes an Integer 0 from the
        // supplied list, if one is present.
        setSelected(selectedId, true);
        refresh();
    }

    /**
     * Returns the same list the adapter changes, not a copy, so the caller sees later expand and
     * collapse clicks.
     */
    public ArrayList getSelectedIds() {
        return selectedIds;
    }

    /**
     * Delegates to the holder's bind, which casts the item to the class matching the holder's view
     * type.
     */
    public void bindViewHolder(MenuAdapter.MenuViewHolder holder, int position) {
        MenuAdapter.MenuItem2 item = this.items.get(position);
        holder.bind(item);
    }

    @Override
    public MenuAdapter.MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View types follow getItemViewType: 2 is ActionItem, 1 is IconItem, 3 is AccountItem, and
        // anything else is the UserItem row.
        if (viewType == 2) {
            return new MenuAdapter.ButtonViewHolder(inflater.inflate(LayoutIds2.menu_item_action, parent, false));
        } else if (viewType == 1) {
            return new MenuAdapter.IconViewHolder(inflater.inflate(LayoutIds2.menu_item_icon, parent, false));
        } else {
            return (viewType == 3
                    ? new MenuAdapter.AccountViewHolder(inflater.inflate(LayoutIds2.menu_item_academy, parent, false))
                    : new MenuAdapter.UserViewHolder(inflater.inflate(LayoutIds2.menu_item_user, parent, false)));
        }
    }

    /**
     * Rebuilds the whole list from the flags and selectedIds, marks the selected row, and lets
     * DiffUtil work out which rows to insert, remove or rebind.
     */
    public void refresh() {
        List oldItems = this.items.subList(0, this.items.size());
        (new NotificationHelper.UnreadCountTask()).execute(new Void[0]);
        List<MenuAdapter.MenuItem2> newItems = this.buildItems(this.selectedIds);

        // At most the row whose id equals selectedId gets selected set to true. With selectedId
        // -1, no row is selected.
        for (MenuItem2 item : newItems) {
            item.selected = item.id == this.selectedId;
        }

        // DiffUtil.calculateDiff runs synchronously on the calling thread before the list swap.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MenuDiffCallback(oldItems, newItems));
        // The list is swapped before the updates are dispatched, so getItemCount and binding
        // already see the new rows when RecyclerView receives the change notifications.
        items = newItems;
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Example: with selectedId 12 and a call of setSelected(35, true), 12 is removed from
     * selectedIds, 35 maps to 34, and 34 is added once. The Goals group then shows expanded on the
     * next refresh, which this method does not trigger itself.
     */
    public void setSelected(int selectedId, boolean includeParent) {
        int oldId = this.selectedId;
        this.selectedId = selectedId;
        this.selectedIds.remove(Integer.valueOf(oldId));
        if (selectedId != -1 && includeParent) {
            Integer parentId = (Integer) MENU_GROUPS.get(selectedId);
            if (parentId != null && !this.selectedIds.contains(parentId)) {
                this.selectedIds.add(parentId);
            }

        }
    }

    /**
     * Section order: user row, then its children when group 1 is expanded, academy, home,
     * announcements, training or non-corporate courses, library, wall, groups, polls, goals,
     * administration. The ids here must match MENU_GROUPS for expansion on selection to work.
     */
    private List<MenuItem2> buildItems(List<Integer> selectedIds) {
        ArrayList<MenuItem2> result = new ArrayList();
        boolean isUserExpanded = selectedIds.contains(1);
        // The expanded state is passed in the isOnline slot, and UserViewHolder uses that slot for
        // its chevron and its toggle.
        result.add(new MenuAdapter.UserItem(1, this.userName, this.userEmail, isUserExpanded, this.userRole));
        if (isUserExpanded) {
            if (this.userData.getShowGoToProfile()) {
                result.add(new MenuAdapter.ActionItem(2, AppUtils.translate("My Profile"), true, 0));
            }
            if (this.userData.getHasLeaderboard() && !this.userData.isNoId()) {
                result.add(new MenuAdapter.ActionItem(3, AppUtils.translate("Leaderboard"), false, 0));
            }
            if (this.userData.getHasMyDashboardMetricsAssessments()) {
                result.add(new MenuAdapter.ActionItem(4, AppUtils.translate("My Skills Assessments"), false, 0));
            }
            if (this.userData.getHasMyDashboard()) {
                result.add(new MenuAdapter.ActionItem(39, AppUtils.translate("My Dashboard"), false, 0));
            }

            if (this.userData.getHasMyOnboarding()) {
                result.add(new MenuAdapter.ActionItem(40, AppUtils.translate("My Onboarding"), false, 0));
            }

            if (this.userData.getHasInbox()) {
                // Level 1 makes ButtonViewHolder show the "new" label when the inbox has unread
                // messages.
                result.add(new MenuAdapter.ActionItem(5, AppUtils.translate("Inbox"), false, this.userData.getHasUnreadInbox() > 0 ? 1 : 0));
            }
            if (this.userData.getShowFriendships()) {
                result.add(new MenuAdapter.ActionItem(6, AppUtils.translate("Friend Requests"), false, this.userData.getHasPendingFriendRequests() ? 1 : 0));
            }
            result.add(new MenuAdapter.ActionItem(7, AppUtils.translate("Select Language"), false, 0));
            result.add(new MenuAdapter.ActionItem(43, AppUtils.translate("Date Format"), false, 0));
            result.add(new MenuAdapter.ActionItem(32, AppUtils.translate("My Settings"), false, 0));
            // Sign out is created with isChecked true, so its dot is shown.
            result.add(new MenuAdapter.ActionItem(8, AppUtils.translate("Sign out"), false, 0, true));

        }

        if (this.userData.getShowAcademyLogoCell()) {
            result.add(new MenuAdapter.AccountItem(9, this.userData.getName(), this.userData.getLogo(), this.userData.getCanChangeAcademy()));
        }

        if (this.userData.getHasHomePage()) {
            result.add(new MenuAdapter.IconItem(27, AppUtils.translate("Home"), DrawableRes.ic_menu_home, false, false, 0));
        }

        if (this.userData.getHasAnyAnnouncements()) {
            // Important announcements win over ordinary ones: level 2 gives the important badge
            // colour, 1 the normal colour, and 0 hides the badge.
            int badgeType = this.userData.getHasImportantAnnouncements() ? 2 :
                    (this.userData.getHasAnnouncements() ? 1 : 0);
            result.add(new MenuAdapter.IconItem(26, AppUtils.translate("Announcements"),
                    DrawableRes.ic_menu_announcements, false, false, badgeType));
        }

        boolean isTrainingExpanded = selectedIds.contains(10);
        // Position just before the training row. It is at least 1 because the user row is always
        // added first.
        int index = result.size();
        // Non-corporate academies get a single, non-expandable row with id 13, so group 10 and its
        // children are never built.
        if (this.userData.getHasNonCorpCourses()) {
            result.add(new MenuAdapter.IconItem(13,
                    AppUtils.translate("Non-corporate courses"), DrawableRes.ic_menu_training, false, false, 0));
        } else {
            result.add(new MenuAdapter.IconItem(10, AppUtils.translate("Training"),
                    DrawableRes.ic_menu_training, true, isTrainingExpanded, 0));
            if (isTrainingExpanded) {
                if (!TextUtils.isEmpty(this.userData.getExtraTrainingLabel())) {
                    result.add(new MenuAdapter.ActionItem(24, this.userData.getExtraTrainingLabel(), true, 0));
                }

                if (this.userData.getHasTraining()) {
                    result.add(new MenuAdapter.ActionItem(11, AppUtils.translate("My Training"), true, 0));
                }

                // Inside this branch getHasNonCorpCourses is false, so this test reduces to
                // getHasTraining.
                if (this.userData.getHasNonCorpCourses() || this.userData.getHasTraining()) {
                    if (this.userData.getHasAllCourses()) {
                        result.add(new MenuAdapter.ActionItem(12, AppUtils.translate("Courses"), false, 0));
                    }

                    if (this.userData.getHasCurricula()) {
                        result.add(new MenuAdapter.ActionItem(14, AppUtils.translate("Learning paths"), false, 0));
                    }

                    if (this.userData.getHasEvents()) {
                        result.add(new MenuAdapter.ActionItem(15, AppUtils.translate("Events"), false, 0));
                    }

                    if (this.userData.getHasSyraLorListing()) {
                        result.add(new MenuAdapter.ActionItem(41,
                                AppUtils.translate("On-the-Job Training"), false, 0));
                    }

                    if (this.userData.getHasCareerPaths()) {
                        result.add(new MenuAdapter.ActionItem(25,
                                AppUtils.translate("Career Paths"), false, 0));
                    }

                    if (this.userData.getHasCoaching()) {
                        result.add(new MenuAdapter.ActionItem(42,
                                AppUtils.translate("Coaching Sessions"), false, 0));
                    }

                    if (this.isLeaderboardEnabled) {
                        result.add(new MenuAdapter.ActionItem(16,
                                AppUtils.translate("Available Offline"), false, 0));
                    }
                }
            }
        }

        // The last item of the expanded sections is marked to show its separator.
        MenuAdapter.MenuItem2 item = result.get(result.size() - 1);
        // A training row is always added just before this point, so the last item is either that
        // IconItem, which is left alone, or the final training child, which gets its dot.
        if (item instanceof MenuAdapter.ActionItem) {
            ((MenuAdapter.ActionItem) item).isChecked = true;
        }

        if (this.userData.getHasLibrary()) {
            MenuAdapter.IconItem libraryItem = new MenuAdapter.IconItem(17,
                    AppUtils.translate("Library"), DrawableRes.ic_menu_library, false, false, 0);
            // In app mode 6 the library moves ahead of training. Example: with user, academy and
            // home rows, index is 3, so the library goes to position 3 and the training row shifts
            // to 4.
            if (AppUtils.getAppMode(Application_Schoox.getAppContext()) == 6 && index > 0) {
                result.add(index, libraryItem);
            } else {
                result.add(libraryItem);
            }
        }

        if (this.userData.getHasWall()) {
            result.add(new MenuAdapter.IconItem(18, AppUtils.translate("Wall"), DrawableRes.ic_menu_wall, false, false, 0));
        }

        if (this.userData.getHasGroups()) {
            result.add(new MenuAdapter.IconItem(20, AppUtils.translate("Groups"), DrawableRes.ic_menu_groups, false, false, 0));
        }

        if (this.userData.getHasPolls()) {
            result.add(new MenuAdapter.IconItem(22, AppUtils.translate("Polls"), DrawableRes.ic_menu_polls, false, false, 0));
        }

        boolean isGoalsExpanded = selectedIds.contains(34);
        // Goals are left out entirely in app mode 5, whatever the Academy flags say.
        if (this.userData.getHasGoals() && AppUtils.getAppMode(Application_Schoox.getAppContext()) != 5) {
            result.add(new MenuAdapter.IconItem(34, AppUtils.translate("Goals"), DrawableRes.ic_menu_goals, true, isGoalsExpanded, 0));
            if (isGoalsExpanded) {
                if (this.userData.getHasMyGoals()) {
                    result.add(new MenuAdapter.ActionItem(35, AppUtils.translate("My Goals"), true, 0));
                }

                if (this.userData.getHasTeamGoals()) {
                    result.add(new MenuAdapter.ActionItem(36, AppUtils.translate("Teams Goals"), true, 0));
                }

                if (this.userData.getHasOrganizationalGoals()) {
                    result.add(new MenuAdapter.ActionItem(37, AppUtils.translate("Organizational Goals"), true, 0));
                }
            }
        }

        if (this.userData.getHasAdministrationMenu()) {
            result.add(new MenuAdapter.IconItem(31,
                    this.userData.getAdministrationLabel(), DrawableRes.ic_menu_administration, false, false, 0));
        }

        return result;
    }

    @Override
    public int getItemCount() {
        // Counts the list most recently installed by refresh.
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The mapping here and the one in onCreateViewHolder must agree, or a holder's bind cast
        // will fail.
        MenuAdapter.MenuItem2 item = this.items.get(position);
        if (item instanceof MenuAdapter.ActionItem) {
            return 2;
        } else if (item instanceof MenuAdapter.IconItem) {
            return 1;
        } else {
            return item instanceof MenuAdapter.AccountItem ? 3 : 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((MenuViewHolder) holder, position);
    }

    /**
     * onItemClick receives the row id and its titleCopy. onAccountChange is fired by the Change
     * link on the academy row.
     */
    interface OnMenuActionListener {
        void onItemClick(int id, String title);

        void onAccountChange();
    }

    /**
     * Each subclass casts the item in bind to the one class its view type can hold.
     */
    abstract class MenuViewHolder extends RecyclerView.ViewHolder {
        MenuViewHolder(View PDView) {
            super(PDView);
        }

        abstract void bind(MenuAdapter.MenuItem2 item);
    }

    /**
     * Colours and the Change label are set once per holder, since they come from the adapter's
     * fixed Academy.
     */
    class AccountViewHolder extends MenuViewHolder {
        ImageView avatarView;

        RelativeLayout accountLayout;

        TextView nameView;

        TextView changeView;

        AccountViewHolder(View view) {
            super(view);
            this.avatarView = view.findViewById(ViewIds.academy_logo);
            this.accountLayout = view.findViewById(ViewIds.academy_layout);
            this.nameView = view.findViewById(ViewIds.academy_name);
            this.changeView = view.findViewById(ViewIds.change_academy);
            // Uses the pressed/selected background, so the academy row changes colour while it is
            // pressed.
            this.accountLayout.setBackground(MenuAdapter.this.createPressedBackground(MenuAdapter.this.userData));
            this.nameView.setTextColor(AppUtils.parseColor(MenuAdapter.this.userData.getTextColorSection()));
            this.changeView.setTextColor(AppUtils.parseColor(MenuAdapter.this.userData.getTextColorSection()));
            this.changeView.setText(AppUtils.translate("Change"));
        }

        @Override
        void bind(MenuAdapter.MenuItem2 item) {
            this.bindAccount((MenuAdapter.AccountItem) item);
        }

        void bindAccount(MenuAdapter.AccountItem item) {
            Context context = this.itemView.getContext();
            this.nameView.setText(item.title);
            this.changeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MenuAdapter.this.listener.onAccountChange();

                }
            });
            // INVISIBLE keeps the link's space in the layout, so the name does not shift.
            this.changeView.setVisibility(item.showChange ? View.VISIBLE : View.INVISIBLE);

            // Loads the academy logo from userData, the same value buildItems stores in logoUrl.
            // The placeholder is shown while loading and if loading fails.
            Picasso.get().load(userData.getLogo())
                    .placeholder(DrawableRes.academy_logo_placeholder)
                    .error(DrawableRes.academy_logo_placeholder)
                    .into(avatarView);

        }
    }

    /**
     * Row of a menu group. hasChevron is stored with the item, and isChecked controls the dot in
     * ButtonViewHolder.
     */
    static class ActionItem extends MenuAdapter.MenuItem2 {

        final boolean hasChevron;

        boolean isChecked;

        public ActionItem(int id, String text, boolean hasChevron, int type) {
            super(id, text, type);
            this.hasChevron = hasChevron;
        }

        public ActionItem(int id, String text, boolean hasChevron, int type, boolean isChecked) {
            super(id, text, type);
            this.hasChevron = hasChevron;
            this.isChecked = isChecked;
        }

        /**
         * MenuDiffCallback compares these hashes to decide whether a row must be rebound. Only the
         * listed fields count, so a change to isChecked alone produces no rebind.
         */
        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{this.id, title, this.selected, this.level, this.hasChevron});
        }
    }

    static class AccountItem extends MenuAdapter.MenuItem2 {
        final String logoUrl;

        final boolean showChange;

        public AccountItem(int id, String text, String logoUrl, boolean showChange) {
            super(id, text, 0);
            this.logoUrl = logoUrl;
            this.showChange = showChange;
        }

        @Override
        public int hashCode() {
            // The fingerprint covers id, title, selected, level and logoUrl. A change to
            // showChange alone does not alter it.
            return Arrays.hashCode(new Object[]{this.id, title, this.selected, this.level, this.logoUrl});
        }
    }

    /**
     * Base of every row. level holds the badge or "new" type, with 0 meaning none, and titleCopy
     * is the text passed to the listener.
     */
    abstract static class MenuItem2 {
        final int id;
        boolean selected;
        String title;
        String titleCopy;
        int level;

        public MenuItem2(int id, String text, int level) {
            this.id = id;
            this.title = text;
            this.titleCopy = text;
            this.level = level;
        }

        /**
         * Leaves title and titleCopy null, so the subclass must fill them, as UserItem does.
         */
        public MenuItem2(int id, int type) {
            this.id = id;
            this.level = type;
        }

        /**
         * Forces each subclass to define the content fingerprint that the diff relies on.
         */
        @Override
        public abstract int hashCode();
    }

    /**
     * Top-level row with an icon. It is either expandable, toggling its group, or a plain
     * destination.
     */
    class IconViewHolder extends MenuAdapter.MenuViewHolder {
        Button iconButton;
        View badgeView;

        IconViewHolder(View view) {
            super(view);
            this.iconButton = view.findViewById(ViewIds.menu_button);
            this.badgeView = view.findViewById(ViewIds.badge);
            this.iconButton.setBackground(MenuAdapter.this.createPressedBackground(MenuAdapter.this.userData));
            this.iconButton.setTextColor(MenuAdapter.this.buildSecondaryTextColors(userData));
        }

        @Override
        void bind(MenuAdapter.MenuItem2 item) {
            this.bindIcon((MenuAdapter.IconItem) item);
        }

        void bindIcon(final MenuAdapter.IconItem item) {
            Context context = this.itemView.getContext();
            // The icon is tinted with the same state colours as the text, so it follows the
            // pressed and selected states.
            Drawable iconDrawable = AppUtils.getTintedDrawable(context,
                    item.iconRes, MenuAdapter.this.buildSecondaryTextColors(userData));
            ContextCompat.getDrawable(context, item.iconRes);
            int badgeRes;
            // Expandable rows show ic_collapse while expanded and ic_expand while collapsed. Other
            // rows get no end drawable.
            if (item.showBadge) {
                if (item.isNew) {
                    badgeRes = DrawableRes.ic_collapse;
                } else {
                    badgeRes = DrawableRes.ic_expand;
                }
            } else {
                badgeRes = -1;
            }
            Drawable badgeDrawable = null;
            if (badgeRes != -1) {
                badgeDrawable = AppUtils.getColoredDrawable(context, badgeRes,
                        AppUtils.parseColor(MenuAdapter.this.userData.getTextColorSection()));
            }

            // Holders are recycled, so drawables left by an earlier bind are cleared before the
            // new ones are set.
            this.iconButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            this.iconButton.setCompoundDrawablesRelativeWithIntrinsicBounds(iconDrawable, (Drawable) null, badgeDrawable, (Drawable) null);
            this.iconButton.setText(item.title);
            this.iconButton.setSelected(item.selected);
            this.iconButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast to Object makes remove work by value instead of by index. Example:
                    // for Training, if 10 is absent it is added, and refresh then builds the
                    // training children.
                    if (item.showBadge) {
                        if (MenuAdapter.this.selectedIds.contains(item.id)) {
                            MenuAdapter.this.selectedIds.remove((Object) item.id);
                        } else {
                            MenuAdapter.this.selectedIds.add(item.id);
                        }
                    } else {
                        // For a destination, the listener is notified and the row is recorded as
                        // selected. The following refresh recomputes each item's selected flag, so
                        // the highlight moves.
                        MenuAdapter.this.listener.onItemClick(item.id, item.titleCopy);
                        MenuAdapter.this.selectedId = item.id;
                    }
                    MenuAdapter.this.refresh();
                }
            });
            // Level 0 hides the dot but keeps its space. Level 1 uses badgeNormal, and any other
            // level uses badgeImportant.
            if (item.level == 0) {
                this.badgeView.setVisibility(View.INVISIBLE);
            } else {
                this.badgeView.setVisibility(View.VISIBLE);
                Drawable badgeBg = AppUtils.getColoredDrawable(this.itemView.getContext(),
                        DrawableRes.badge_dot, ContextCompat.getColor(this.itemView.getContext(), item.level == 1 ? ColorRes.badgeNormal : ColorRes.badgeImportant));
                this.badgeView.setBackground(badgeBg);
            }
        }
    }

    /**
     * Child row inside an expanded group, with an optional "new" label and dot.
     */
    class ButtonViewHolder extends MenuAdapter.MenuViewHolder {
        Button actionButton;
        TextView newLabel;
        View newDot;

        ButtonViewHolder(View view) {
            super(view);
            this.actionButton = view.findViewById(ViewIds.menu_button);
            this.newLabel = view.findViewById(ViewIds.new_label);
            this.newDot = view.findViewById(ViewIds.new_dot);
            this.actionButton.setBackground(MenuAdapter.this.createEnabledBackground(MenuAdapter.this.userData));
            this.actionButton.setTextColor(MenuAdapter.this.buildTextColors(MenuAdapter.this.userData));
            this.newLabel.setText(AppUtils.translate("new"));
        }

        @Override
        void bind(MenuAdapter.MenuItem2 item) {
            this.bindButton((MenuAdapter.ActionItem) item);
        }

        void bindButton(final MenuAdapter.ActionItem item) {
            this.actionButton.setText(item.title);
            // Selection is read from selectedId directly, not from the item's selected flag.
            this.actionButton.setSelected(MenuAdapter.this.selectedId == item.id);
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No refresh happens on this click, so the highlight only changes when rows
                    // are bound again.
                    MenuAdapter.this.listener.onItemClick(item.id, item.titleCopy);
                    MenuAdapter.this.selectedId = item.id;
                }
            });
            // The text colour is set on every bind because holders are recycled. Otherwise a
            // reused holder could keep the accent colours of row 16.
            if (MenuAdapter.this.isExpanded && item.id == 16) {
                this.actionButton.setTextColor(MenuAdapter.this.buildAccentTextColors(MenuAdapter.this.userData, this.itemView.getContext()));
            } else {
                this.actionButton.setTextColor(MenuAdapter.this.buildTextColors(MenuAdapter.this.userData));
            }

            // Shows "new" for a non-zero level, for example Inbox with unread messages or Friend
            // Requests with pending requests.
            this.newLabel.setVisibility(item.level == 0 ? View.GONE : View.VISIBLE);
            this.newDot.setVisibility(item.isChecked ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * showBadge marks a row that expands a group instead of navigating, and isNew holds whether
     * that group is currently expanded.
     */
    static class IconItem extends MenuAdapter.MenuItem2 {
        final int iconRes;

        final boolean showBadge;

        final boolean isNew;

        public IconItem(int id, String text, int iconRes, boolean showBadge, boolean isNew, int type) {
            super(id, text, type);
            this.iconRes = iconRes;
            this.showBadge = showBadge;
            this.isNew = isNew;
            // Repeats the level the super constructor already set from the same type value.
            this.level = type;
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{this.id, title, this.selected, this.level, this.iconRes, this.showBadge, this.isNew});
        }
    }

    /**
     * areItemsTheSame compares only the row classes, so DiffUtil may pair any two rows of the same
     * kind. areContentsTheSame then compares the hash fingerprints, and equal hashes mean the row
     * is not rebound.
     */
    public class MenuDiffCallback extends DiffUtil.Callback {
        private final List oldItems;
        private final List newItems;

        MenuDiffCallback(List oldItems, List newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return this.oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return this.newItems.size();
        }

        @Override
        public boolean areContentsTheSame(int oldPos, int newPos) {
            return ((MenuAdapter.MenuItem2) this.oldItems.get(oldPos)).hashCode() ==
                    ((MenuAdapter.MenuItem2) this.newItems.get(newPos)).hashCode();
        }

        @Override
        public boolean areItemsTheSame(int oldPos, int newPos) {
            return (this.oldItems.get(oldPos)).getClass() == this.newItems.get(newPos).getClass();
        }
    }

    /**
     * buildItems passes userEmail as imageUrl, the user-group expanded state as isOnline, and
     * userRole as subtitle.
     */
    static class UserItem extends MenuAdapter.MenuItem2 {
        final String imageUrl;

        final boolean isOnline;

        final String subtitle;

        UserItem(int id, String text, String imageUrl, boolean isOnline, String subtitle) {
            super(id, 0);
            this.title = text;
            this.titleCopy = text;
            this.level = 0;
            this.imageUrl = imageUrl;
            this.isOnline = isOnline;
            this.subtitle = subtitle;
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{this.id, title, this.selected, this.level, this.imageUrl, this.isOnline, this.subtitle});
        }
    }


    /**
     * User header row: avatar, name with expand chevron, role, device time zone and an optional
     * cover image.
     */
    class UserViewHolder extends MenuAdapter.MenuViewHolder {
        RelativeLayout userLayout;
        RoundedImageView userAvatar;

        TextView userNameView;

        TextView userSubtitleView;

        ImageView userStatusIcon;

        TextView userTimeView;

        ImageView userFlagIcon;

        UserViewHolder(View view) {
            super(view);
            this.userLayout = view.findViewById(ViewIds.user_layout);
            this.userAvatar = view.findViewById(ViewIds.user_avatar);
            this.userNameView = view.findViewById(ViewIds.user_name);
            this.userSubtitleView = view.findViewById(ViewIds.user_subtitle);
            this.userStatusIcon = view.findViewById(ViewIds.user_status_icon);
            this.userTimeView = view.findViewById(ViewIds.user_time_zone);
            this.userFlagIcon = view.findViewById(ViewIds.user_time_zone_icon);
            this.userLayout.setBackground(MenuAdapter.this.createPressedBackground(MenuAdapter.this.userData));
            this.userNameView.setTextColor(MenuAdapter.this.buildSecondaryTextColors(MenuAdapter.this.userData));
            this.userSubtitleView.setTextColor(MenuAdapter.this.buildSecondaryTextColors(MenuAdapter.this.userData));
            this.userTimeView.setTextColor(MenuAdapter.this.buildSecondaryTextColors(MenuAdapter.this.userData));
            // The time zone icon is tinted once, with the same state colours as the text.
            this.userFlagIcon.setImageDrawable(AppUtils.getTintedDrawable(view.getContext(),
                    DrawableRes.ic_timezone, MenuAdapter.this.buildSecondaryTextColors(MenuAdapter.this.userData)));
        }

        @Override
        void bind(MenuAdapter.MenuItem2 item) {
            this.bindUser((MenuAdapter.UserItem) item);
        }

        void bindUser(final MenuAdapter.UserItem item) {
            // The chevron follows isOnline, which carries the expanded state of group 1.
            Drawable statusIcon = AppUtils.getColoredDrawable(this.itemView.getContext(),
                    item.isOnline ? DrawableRes.ic_collapse : DrawableRes.ic_expand,
                    AppUtils.parseColor(userData.getTextColorSection()));
            this.userNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, statusIcon, null);
            this.userNameView.setText(item.title);
            this.userSubtitleView.setText(item.subtitle);
            TimeZone tz = TimeZone.getDefault();
            // The text reads "<short standard-time name>, <zone id>" for the device default zone.
            // The false argument asks for the non-daylight name.
            this.userTimeView.setText(TimeZone.getTimeZone(tz.getID()).getDisplayName(false, TimeZone.SHORT) + ", " + tz.getID());

            Picasso.get().load(item.imageUrl)
                    .placeholder(DrawableRes.user_avatar_placeholder)
                    .error(DrawableRes.user_avatar_placeholder)
                    .into(this.userAvatar, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Assumes Picasso placed a BitmapDrawable. The corner radius is half
                            // the larger side, so a 200x150 bitmap gets radius 100.
                            Bitmap avatarBitmap = ((BitmapDrawable) UserViewHolder.this.userAvatar.getDrawable()).getBitmap();
                            RoundedBitmapDrawable roundedDrawable =
                                    RoundedBitmapDrawableFactory.create(UserViewHolder.this.itemView.getResources(), avatarBitmap);
                            roundedDrawable.setCircular(true);
                            roundedDrawable.setCornerRadius(Math.max(avatarBitmap.getWidth(), avatarBitmap.getHeight()) / 2.0F);
                            UserViewHolder.this.userAvatar.setImageDrawable(roundedDrawable);

                        }

                        @Override
                        public void onError(Exception e) {
                            // A failed load falls back to the placeholder avatar.
                            UserViewHolder.this.userAvatar.setImageResource(DrawableRes.user_avatar_placeholder);

                        }
                    });

            this.userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles group 1: when expanded it is removed, otherwise it is added. refresh
                    // then rebuilds the list with or without the user's child rows.
                    if (item.isOnline) {
                        MenuAdapter.this.selectedIds.remove((Object) item.id);
                    } else {
                        MenuAdapter.this.selectedIds.add(item.id);
                    }
                    MenuAdapter.this.refresh();
                }
            });
            Context context = this.itemView.getContext();
            // The cover is loaded only when the account has an id and covers are enabled. An empty
            // cover string shows the placeholder background, and otherwise the view keeps whatever
            // an earlier bind set.
            if (!userData.isNoId() && userData.getHasCover()) {
                if (TextUtils.isEmpty(userData.getCover())) {
                    this.userStatusIcon.setBackgroundResource(DrawableRes.cover_placeholder);
                } else {
                    Picasso.get().load(userData.getCover()).into(this.userStatusIcon);
                }
            }


        }
    }

}
