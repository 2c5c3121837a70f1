/*
 * Shows one section of links as a three-column grid and turns each tap into navigation. The
 * section arrives inside a serializable ContentState, passed through the arguments bundle and
 * written back on save. onCreate restores it before onCreateView builds the grid through
 * LandingMenuAdapter, which reports taps to onItemClick. onItemClick switches on the item's
 * internal key: some keys go to the host's OnItemClickListener, others pull IDs from the link URL
 * with parseQuery and start an activity, and unlisted keys open the URL in Chrome.
 */
package app.links;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.curricula.Activity_CurriculumCardNew;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.emails.Activity_EmailSingleContent;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.settings.Activity_HelpPathway;
import core.schoox.settings.Activity_UltiSupport;
import core.schoox.support.Activity_Help;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LinksFragment extends Fragment implements LandingMenuAdapter.OnItemClickListener {

    private ContentState state;
    /**
     * Must be non-null before a wall, training, courses or library item is tapped, because those
     * handlers call it directly.
     */
    private OnItemClickListener listener;

    private TextView titleView;
    private ImageView iconView;

    private LandingMenuAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Same object as this; it is set in onCreateView and handed to the adapter as its click
     * listener.
     */
    private LinksFragment self;

    public static LinksFragment newInstance(ContentState state, OnItemClickListener listener) {
        Bundle bundle = new Bundle();
        // Stored under "state", the key that restoreState reads and onSaveInstanceState writes.
        bundle.putSerializable("state", state);
        LinksFragment fragment = new LinksFragment();
        fragment.setArguments(bundle);
        // The listener is held only as a field, not in the arguments bundle; a fragment recreated
        // by the system takes its parent fragment as the listener in onCreate.
        fragment.listener = listener;
        return fragment;
    }

    /**
     * If the bundle has no "state" entry, state becomes null; initViews then fails on
     * state.section and only logs the error.
     */
    private void restoreState(Bundle bundle) {
        state = (ContentState) bundle.getSerializable("state");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, so a recreated fragment uses what
        // onSaveInstanceState last wrote.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        // If the parent does not implement the interface, listener stays null.
        if (listener == null && getParentFragment() instanceof OnItemClickListener) {
            listener = (OnItemClickListener) getParentFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the layout_ attributes on the layout's root element are
        // not applied.
        View root = inflater.inflate(LayoutIds2.fragment_links, null);
        self = this;
        // self has to be assigned first, because initViews passes it to the adapter.
        initViews(root);
        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    private void initViews(View root) {
        // Any failure here, such as a null state or a missing view, is logged and leaves the
        // remaining views unset.
        try {
            Context mContext = getContext();
            recyclerView = root.findViewById(ViewIds.links_recycler);
            // The adapter uses the section's list as returned by getLinks and reports taps to this
            // fragment through onItemClick.
            adapter = new LandingMenuAdapter(mContext, state.section.getLinks(), self);
            recyclerView.setAdapter(adapter);
            // The span count is fixed at 3, independent of the column count the section parsed.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            // 2 dp converted to pixels for the current screen density.
            recyclerView.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(mContext, 2)));

            titleView = root.findViewById(ViewIds.links_title);
            titleView.setText(state.section.getTitle());
            titleView.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);

            iconView = root.findViewById(ViewIds.links_icon);
            iconView.setImageDrawable(ContextCompat.getDrawable(mContext, DrawableRes.ic_links));

        } catch (Exception error) {
            AppUtils.logException(error);
        }

    }

    /**
     * Adds a fixed gap to the right of every cell only. The other edges stay at the zero that
     * RecyclerView sets before calling getItemOffsets, so rows sit flush vertically.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.right = spacing;
        }
    }

    @Override
    public void onItemClick(LinkItem item) {
        // parse fills this through optString, so it is non-null for parsed items.
        String action = item.getInternalUrl();
        // "empty" is a no-op. Any key not listed, including unknown values, falls to openInBrowser
        // with the item's URL.
        switch (action) {
            case "my-training":
                openMyTraining();
                break;
            case "reporting":
                openDashboard(item);
                break;
            case "courses":
                openCourses();
                break;
            case "course":
                openCourse(item);
                break;
            case "curriculum":
            case "start":
                openCurriculum(item);
                break;
            // The library keys read homepage and category from the URL, while "my-content" always
            // opens the library root.
            case "library":
            case "library-category":
                openLibraryLink(item, true);
                break;
            case "my-content":
                openLibraryLink(item, false);
                break;
            case "wall":
            case "new":
                openWall();
                break;

            case "library-item":
                openLibraryItem(item);
                break;
            case "help":
                openHelp();
                break;
            case "empty":
                break;
            default:
                openInBrowser(item);
                break;
        }
    }


    private void openWall() {
        listener.onAction();
    }

    private void openMyTraining() {
        listener.onMyTraining();
    }

    private void openCourses() {
        listener.onCourses();
    }

    /**
     * The item's URL is not read; the tap always opens the general dashboard.
     */
    private void openDashboard(LinkItem item) {
        Intent intent = new Intent(getActivity(), Activity_GeneralDashboard.class);
        startActivity(intent);
    }

    /**
     * Needs both courseId and couponCode in the URL's query or fragment; otherwise the tap does
     * nothing. Example: "?courseId=42&couponCode=ABC" starts the course card with courseId 42 and
     * coupon "ABC". Only a malformed URL is caught here.
     */
    private void openCourse(LinkItem item) {
        try {
            URL url = new URL(item.getUrl());
            Map query = parseQuery(url);
            if (query != null) {
                if (query.containsKey("courseId") && query.containsKey("couponCode")) {
                    String courseId = (String) ((List) query.get("courseId")).get(0);
                    String couponCode = (String) ((List) query.get("couponCode")).get(0);
                    Intent i = new Intent(getActivity(), Activity_CourseCard.class);
                    Bundle b = new Bundle();
                    b.putInt("courseId", Integer.parseInt(courseId));
                    // couponCode is null when the key has no value, as in "couponCode=", so the
                    // coupon extra is then left out.
                    if (couponCode != null)
                        b.putString("coupon", couponCode);
                    i.putExtras(b);
                    startActivity(i);

                }
            }
        } catch (MalformedURLException error) {
            AppUtils.showError(getActivity());
            AppUtils.logException(error);
        }

    }

    /**
     * Opens the curriculum card when the URL carries tpId and otherwise falls back to the browser.
     * This catch takes every exception, so a non-numeric tpId, which makes parseLong throw, shows
     * the error message and is logged.
     */
    private void openCurriculum(LinkItem item) {
        try {
            URL url = new URL(item.getUrl());
            Map query = parseQuery(url);
            if (query != null) {
                if (query.containsKey("tpId")) {
                    // When tpId appears more than once, only the first value is used.
                    String curriculId = (String) ((List) query.get("tpId")).get(0);

                    Intent i = new Intent(getActivity(), Activity_CurriculumCardNew.class);
                    Bundle b = new Bundle();
                    b.putLong("id", Long.parseLong(curriculId));
                    i.putExtras(b);
                    startActivity(i);
                } else {
                    openInBrowser(item);
                }
            } else {
                openInBrowser(item);
            }


        } catch (Exception error) {
            AppUtils.showError(getActivity());
            AppUtils.logException(error);
        }
    }

    // Collects the parameters of the query and of the fragment; each key keeps all of its values.
    public static Map parseQuery(final URL url) {
        // LinkedHashMap keeps keys in the order they are first seen.
        Map<String, List<String>> result = new LinkedHashMap<>();
        try {
            List<String> query = new ArrayList<>();
            if (url.getQuery() != null)
                query.addAll(Arrays.asList(url.getQuery().split("&")));
            // The fragment after '#' is split the same way as the query, so "#tpId=5" is treated
            // like "?tpId=5". An empty fragment adds nothing.
            if (AppUtils.emptyToNull(url.getRef()) != null)
                query.addAll(Arrays.asList(url.getRef().split("&")));

            for (String param : query) {
                // With no '=', or '=' as the first character, the whole parameter becomes the key
                // without decoding: "flag" gives key "flag", and "=x" gives key "=x".
                final String key = param.indexOf('=') > 0 ? URLDecoder.decode(param.substring(0, param.indexOf('=')), "UTF-8") : param;
                if (!result.containsKey(key)) {
                    result.put(key, new LinkedList<>());
                }
                // Only the first '=' splits, so "a=1=2" gives key "a" and value "1=2". The value
                // is null when no text follows the '='.
                final String value = param.indexOf('=') > 0 && param.length() > param.indexOf('=') + 1 ? URLDecoder.decode(param.substring(param.indexOf('=') + 1), "UTF-8") : null;
                result.get(key).add(value);
            }
            return result;
        } catch (Exception error) {
            AppUtils.logException(error);
            return new LinkedHashMap<>();
        }
    }

    /**
     * Targets the Chrome package explicitly, so if Chrome is not installed startActivity throws
     * ActivityNotFoundException. NEW_TASK opens the page in its own task.
     */
    private void openInBrowser(LinkItem item) {
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse(item.getUrl()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setPackage("com.android.chrome");
        startActivity(i);
    }

    /**
     * Sends a tracking event, then chooses the help destination from the client type and
     * app-variant codes. Branches are checked in the order written, and the first match wins.
     */
    private void openHelp() {
        AppUtils.trackEvent(Application_Schoox.getAppContext(), "app", "ticket send", "");
        // Client type 2 together with variant 0 shows the support page inside WebsiteViewLollipop
        // with noAuth set, passing the translated "Help and Support" text under "nolecture".
        if (AppUtils.getClientType(Application_Schoox.getAppContext()) == 2 && AppUtils.getAppVariant(getActivity()) == 0) {
            Intent zendesk = new Intent(getActivity(), WebsiteViewLollipop.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("wall", true);
            bundle.putString("nolecture", AppUtils.translate("Help and Support"));
            String url = "https://support.partner.example/contact-us";
            bundle.putString("url", url);
            bundle.putBoolean("noAuth", true);
            zendesk.putExtras(bundle);
            getActivity().startActivity(zendesk);
        } else {
            if (AppUtils.getAppVariant(getActivity()) == 5 || AppUtils.getAppVariant(getActivity()) == 22 || AppUtils.getAppVariant(getActivity()) == 26) {
                Intent partnerSupport = new Intent(getActivity(), Activity_UltiSupport.class);
                startActivity(partnerSupport);
            } else if (AppUtils.getAppVariant(getActivity()) == 6) {
                Intent help = new Intent(getActivity(), Activity_HelpPathway.class);
                startActivity(help);
            } else {
                // This branch opens the URL with a plain ACTION_VIEW, without restricting it to
                // any browser package.
                if (AppUtils.getAppVariant(getActivity()) == 1) {
                    String url = "https://servicedesk.client.example/";
                    Intent servicenow = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(servicenow);
                } else {
                    // Every remaining variant opens Activity_Help with origin "Mobile".
                    Intent inte = new Intent(getActivity(), Activity_Help.class);
                    Bundle b = new Bundle();
                    b.putString("origin", "Mobile");
                    inte.putExtras(b);
                    startActivity(inte);
                }
            }
        }
    }

    /**
     * With navigation enabled, a homepage parameter other than "0" opens the library root;
     * otherwise a category parameter opens that category, and with neither nothing happens.
     * Example: "?homepage=0&category=7" skips the homepage branch and calls onLibrary("7").
     */
    private void openLibraryLink(LinkItem item, boolean enableNavigation) {

        try {
            if (enableNavigation) {
                URL url = new URL(item.getUrl());
                Map query = parseQuery(url);
                if (query != null) {
                    if (query.containsKey("homepage")
                            && !"0".equalsIgnoreCase((String) ((List) query.get("homepage")).get(0))) {
                        listener.onLibrary(null);
                    } else if (query.containsKey("category")) {
                        String category = (String) ((List) query.get("category")).get(0);
                        listener.onLibrary(category);
                    }
                }
            } else {
                listener.onLibrary(null);
            }
        } catch (MalformedURLException error) {
            AppUtils.showError(getActivity());
            AppUtils.logException(error);
        }
    }

    /**
     * Passes the first id as an int and the first acadId as a long to the single-content screen;
     * only a malformed URL is caught here.
     */
    private void openLibraryItem(LinkItem item) {
        try {
            URL url = new URL(item.getUrl());
            Map query = parseQuery(url);
            if (query != null) {
                if (query.containsKey("id") && query.containsKey("acadId")) {
                    String id = (String) ((List) query.get("id")).get(0);
                    // Both keys must be present or the tap is ignored.
                    String acadId = (String) ((List) query.get("acadId")).get(0);
                    Intent i = new Intent(getActivity(), Activity_EmailSingleContent.class);
                    Bundle b = new Bundle();
                    b.putInt("id", Integer.parseInt(id));
                    b.putLong("acadId", Long.parseLong(acadId));
                    i.putExtras(b);
                    startActivity(i);
                }
            }
        } catch (MalformedURLException error) {
            AppUtils.showError(getActivity());
            AppUtils.logException(error);
        }
    }

    /**
     * Carries the section through the argument and saved-state bundles. Storing it there needs the
     * section and its links to be serializable as well.
     */
    public static class ContentState implements Serializable {
        final LinkSection section;
        final long contextId;
        final long parentId;

        public ContentState(long contextId, long parentId, LinkSection section) {
            this.contextId = contextId;
            this.parentId = parentId;
            this.section = section;
        }
    }

    /**
     * Implemented by the host or the parent fragment. onLibrary gets null for the library root or
     * the link's category value, and onAction handles both "wall" and "new".
     */
    public interface OnItemClickListener {
        void onMyTraining();

        void onCourses();

        void onLibrary(String category);

        void onAction();
    }
}
