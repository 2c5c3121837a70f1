/*
 * Shows one block of certifications: a titled list, an optional show-more button and a medal icon.
 * Its CertificationsArgs, and the last tapped certification, come from the arguments set by
 * newInstance or from saved state, and onCreateView builds the views from that page. Tapping a row
 * records the certification and asks for a permission through the launcher. The download starts at
 * once when the helper reports the permission granted, or later in onPermissionResult.
 */
package certifications;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.profile.Activity_Certifications;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.PermissionHelper;

import java.io.Serializable;
import java.util.ArrayList;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CertificationsFragment extends BaseFragment implements CertificationAdapter.OnCertificationClickListener {
    private CertificationsArgs state;
    private CertificationAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView titleText;

    private TextView showMoreText;
    private FrameLayout viewAllButton;
    private ImageView iconView;

    /**
     * Equals this fragment once onCreate has run; setupViews passes it to the adapter as the click
     * listener.
     */
    private CertificationsFragment host;
    private Certification selectedCertification;
    /**
     * Registered in a field initializer so it exists before the fragment is created, as the
     * Activity Result API requires; each result is routed to onPermissionResult.
     */
    private ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    result -> onPermissionResult(result));

    /**
     * Serializable payload carrying the page to show together with offset and limit values.
     */
    public static class CertificationsArgs implements Serializable {
        final CertificationsPage page;
        final long offset;
        final long limit;

        public CertificationsArgs(long offset, long limit, CertificationsPage page) {
            this.offset = offset;
            this.limit = limit;
            this.page = page;
        }
    }

    public CertificationsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = this;
        // Saved state is preferred because it also carries the selected certification; on a fresh
        // start only "state" is present, so selectedCertification is null.
        Bundle argumentsToUse = savedInstanceState != null
                ? savedInstanceState
                : getArguments();
        restoreState(argumentsToUse);

    }

    /**
     * Reads the same keys that onSaveInstanceState and newInstance write, so all three must stay
     * in step.
     */
    private  void restoreState(Bundle savedInstanceState) {
        this.state = (CertificationsArgs) savedInstanceState.getSerializable("state");
        this.selectedCertification = (Certification) savedInstanceState.getSerializable("selectedCertification");

    }


    private  void setupViews(View rootView) {
        // Every step sits in one try, so a failure such as a missing view is logged and the steps
        // after it are skipped, leaving the rest of the screen unconfigured.
        try {
            Context context = getContext();
            recyclerView = rootView.findViewById(ViewIds.rvCertifications);
            // The adapter gets the page's own list, so it shows exactly what
            // CertificationsPage.parse produced.
            adapter = new CertificationAdapter(context, state.page.getCertifications(), host);
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            recyclerView.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(context, 6)));
            recyclerView.setLayoutManager(layoutManager);

            titleText = rootView.findViewById(ViewIds.tCertificationsTitle);
            titleText.setText(state.page.getTitle());
            titleText.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);

            showMoreText = rootView.findViewById(ViewIds.tShowMore);

            viewAllButton = rootView.findViewById(ViewIds.aShowMore);
            viewAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), Activity_Certifications.class);
                    i.putExtra("type", 0);
                    i.putExtra("certifications", new ArrayList());
                    startActivity(i);
                }
            });

            // The show-more title text is only set when the button is visible.
            if (state.page.isShowMore()) {
                viewAllButton.setVisibility(View.VISIBLE);
                showMoreText.setText(state.page.getShowMoreTitle());
            } else {
                viewAllButton.setVisibility(View.GONE);
            }

            // Theme 6 uses its own colors for the show-more button
            if (AppUtils.getAppTheme(Application_Schoox.getInstance()) == 6) {
                int color = ContextCompat.getColor(getActivity(), ColorRes.showMoreTextThemed);
                showMoreText.setTextColor(color);
                Drawable plusFont = ContextCompat.getDrawable(getActivity(), DrawableRes.showMoreBackgroundThemed);
                viewAllButton.setBackground(plusFont);
            } else {
                int color = ContextCompat.getColor(getActivity(), ColorRes.showMoreText);
                showMoreText.setTextColor(color);
                Drawable plusFont = ContextCompat.getDrawable(getActivity(), DrawableRes.showMoreBackground);
                viewAllButton.setBackground(plusFont);
            }

            iconView = rootView.findViewById(ViewIds.iCertificationsTitle);
            Drawable medalIcon = ContextCompat.getDrawable(context, DrawableRes.medalIcon);
            iconView.setImageDrawable(medalIcon);
        } catch (Exception e) {
            AppUtils.logException(e);

        }

    }

    public static CertificationsFragment newInstance(CertificationsArgs state) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("state", state);
        CertificationsFragment fragment = new CertificationsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes on the layout's root element are not
        // applied from the XML.
        View rootView = inflater.inflate(LayoutIds2.f_certifications, null);

        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values must be Serializable, under the keys restoreState reads.
        outState.putSerializable("state", state);
        outState.putSerializable("selectedCertification", selectedCertification);

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onCertificationClick(Certification certification) {
        selectedCertification = certification;
        // Download right away when permitted; otherwise the launcher result continues it
        if (PermissionHelper.requestPermissionForFragment(this, permissionLauncher,
                 1)) {
            downloadCertification(selectedCertification);
        }


    }


    private void downloadCertification(Certification certification) {
        AppUtils.downloadFile(getContext(), certification.getUrl(), certification.getName(), "pdf", true);
    }

    /**
     * A denied permission drops the request without feedback; a granted one downloads whichever
     * certification was tapped last.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (!isGranted) {
            return;
        }

        this.downloadCertification(this.selectedCertification);
    }


    /**
     * With spacing s, the first row gets s above and s below and every later row s below, so rows
     * are separated by one equal gap and the list also starts and ends with one.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int position = parent.getChildAdapterPosition(view);
            // getChildAdapterPosition returns NO_POSITION (-1) for a view that is being removed;
            // that case falls into the else branch and gets only bottom spacing.
            if (position == 0) {
                outRect.top = spacing;
                outRect.bottom = spacing;
            } else {
                outRect.bottom = spacing;
            }
        }
    }
}
