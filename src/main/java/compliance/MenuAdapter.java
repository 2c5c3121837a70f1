/*
 * Turns an AdminMenuData into a flat, collapsible list of section headers and menu entries for a
 * RecyclerView. buildItems rebuilds the items list from the flags plus the set of expanded section
 * ids. Tapping an expandable header toggles its id, rebuilds the list and refreshes it. Header
 * rows and entry rows use separate view types and holders, and both report taps to a single
 * Listener by numeric id, which MenuFragment maps to screens.
 */
package compliance;

import app.binding.ScaledImageFrameBinding;
import app.binding.SingleTextBinding;

import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;
import java.util.List;

import app.resources2.DrawableRes;

public class MenuAdapter extends RecyclerView.Adapter{

    private final AdminMenuData menuData;

    /**
     * Mixed list of SectionItem and MenuItem objects in display order, fully replaced by each
     * buildItems call.
     */
    private List items = new ArrayList();
    private Listener listener;

    // ids of the sections that are currently expanded
    private List selectedIds = new ArrayList();

    /**
     * All six section ids start expanded, so every section shows its children on first display;
     * these ids must match the ones used in buildItems.
     */
    public MenuAdapter(AdminMenuData menuData) {
        selectedIds.add(1);//skills
        selectedIds.add(7);//reporting
        selectedIds.add(10);//onboarding
        selectedIds.add(15);//performance
        selectedIds.add(11);//credits
        selectedIds.add(13);//gamification

        this.menuData=menuData;
        buildItems();
    }


    /**
     * Rebuilds the list from scratch. Each section header appears when its main flag is set, and
     * its children are added only if its id is in selectedIds and their own flag allows. Example:
     * with canManageSkills true, canRequestAssessment false and section 1 expanded, the rows are
     * header 1 then entries 2, 4 and 5, plus 3, 19 and 21 if their flags are set.
     */
    private void buildItems(){

        items.clear();

        // With no data the list stays empty and getItemCount returns 0.
        if(menuData==null){
            return;
        }

        if(menuData.isCanManageSkills()) {
            items.add(new SectionItem(1, AppUtils.translate("Skills"), DrawableRes.iconSkills, true, selectedIds.contains(1)));

            if (selectedIds.contains(1)) {
                items.add(new MenuItem(2, AppUtils.translate("Track Requests")));

                if(menuData.isCanViewSkillsPerformance()) {
                    items.add(new MenuItem(3, AppUtils.translate("Assessments by Skills and Jobs")));
                }

                items.add(new MenuItem(4, AppUtils.translate("Assessments by Team Members")));
                items.add(new MenuItem(5, AppUtils.translate("Perform Assessment")));

                if(menuData.isCanRequestAssessment()) {
                    items.add(new MenuItem(6, AppUtils.translate("Request Assessment")));
                }

                if(menuData.isCanAssignSkills()) {
                    items.add(new MenuItem(19,AppUtils.translate("Assign Skills")));
                }

                if(menuData.isCanUnassignSkills()) {
                    items.add(new MenuItem(21, AppUtils.translate("Unassign Skills")));
                }
            }
        }




        if(menuData.isHasReportingDashboard()) {
            items.add(new SectionItem(7, AppUtils.translate("Reporting"), DrawableRes.iconReporting, true, selectedIds.contains(7)));
                if (selectedIds.contains(7)) {
                    items.add(new MenuItem(8, AppUtils.translate("Employees Dashboard")));
                    // The Compliance Dashboard entry depends on an app setting, not on a flag from
                    // the menu data.
                    if(Application_Schoox.getInstance().getSettings().isCompliance()) {
                        items.add(new MenuItem(9, AppUtils.translate("Compliance Dashboard")));
                    }

                    if(menuData.isHasCreditsDashboard()) {
                        items.add(new MenuItem(18,AppUtils.translate("Credits Dashboard")));
                    }
                }
        }


        // Onboarding is a non-expandable header; tapping it opens the dashboard through
        // onSectionOpened instead of revealing children.
        if(menuData.isHasOnboardingDashboard()) {
            String TitleDash = "Onboarding Dashboard";

            // Academy type 5 changes only the label; the id stays 10, so the same tap handling
            // applies.
            if(AppUtils.getAcademyType(Application_Schoox.getInstance())==5){
                TitleDash = "Transitions Dashboard";
            }

            items.add(new SectionItem(10, AppUtils.translate(TitleDash), DrawableRes.iconOnboarding, false, selectedIds.contains(10)));
        }

        if(menuData.isHasPerformanceReviews()){
            // The Performance Reviews section is left out entirely for academy type 5, even when
            // the flag is set.
            if(AppUtils.getAcademyType(Application_Schoox.getInstance())!=5) {
                items.add(new SectionItem(15, AppUtils.translate("Performance Reviews"), DrawableRes.iconPerformance, true, selectedIds.contains(15)));

                if(selectedIds.contains(15)){
                    if(menuData.isHasPerformanceReviewsByCycles()) {
                        items.add(new MenuItem(16, AppUtils.translate("Review by: Cycles")));
                    }

                    if(menuData.isHasPerformanceReviewsByEmployees()) {
                        items.add(new MenuItem(17, AppUtils.translate("Review by: Employees")));
                    }

                }

            }
        }

        // A Credits header can be expanded with nothing under it when hasPendingRequestsCredits is
        // false.
        if(menuData.isHasCredits()) {
            items.add(new SectionItem(11, AppUtils.translate("Credits"), DrawableRes.iconCredits, true, selectedIds.contains(11)));

            if(selectedIds.contains(11)) {

                if(menuData.isHasPendingRequestsCredits()) {
                    items.add(new MenuItem(12, AppUtils.translate("Pending Requests")));
                }

            }
        }

        if(menuData.isHasGamification()) {
            items.add(new SectionItem(13, AppUtils.translate("Gamification"), DrawableRes.iconGamification, true, selectedIds.contains(13)));

            if(selectedIds.contains(13)) {

                if (menuData.isCanAwardBadge()) {
                    items.add(new MenuItem(14, AppUtils.translate("Award Badges")));
                }

            }
        }
    }

    public interface Listener{
        void onItemClicked(int id);
        void onSectionOpened(int id);
    }

    /**
     * Row model used by entries and, through SectionItem, by headers; id is the value the Listener
     * receives.
     */
    static class MenuItem{
        final int id;
        final String title;
        /**
         * Always equal to title as the constructor sets it; the holders display label.
         */
        final String label;

        public MenuItem(int id, String title) {
            this.id = id;
            this.title = title;
            this.label = title;
        }
    }

    static class SectionItem extends MenuItem{
        final int iconRes;
        final boolean expandable;
        /**
         * Snapshot of the expanded state at build time; bindSection reads selectedIds directly for
         * the arrow icon.
         */
        final boolean expanded;
        public SectionItem(int id, String title, int iconRes, boolean expandable, boolean expanded) {
            super(id, title);
            this.iconRes=iconRes;
            this.expandable=expandable;
            this.expanded=expanded;
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    // 0 = section header, 1 = menu entry
    @Override
    public int getItemViewType(int position) {
        if(items.get(position) instanceof SectionItem){
            return 0;
        }
        return 1;
    }

    /**
     * Dispatches to the holder's own bind, so header rows go through bindSection and entry rows
     * set their text.
     */
    public void bindItem(BaseViewHolder holder, int position) {
        holder.bind((MenuItem) items.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 gets the image-frame layout for headers; any other type gets the single-text
        // layout.
        if(viewType==0){
            return new SectionViewHolder(ScaledImageFrameBinding.inflateInternal(LayoutInflater.from(parent.getContext()), parent, false));
        }
        return new ItemViewHolder(SingleTextBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        final ViewDataBinding item;
        MenuItem menuItem;
        public BaseViewHolder(ViewDataBinding item) {
            super(item.getRoot());
            this.item=item;
        }
        /**
         * Subclasses must call this so click handlers see the row currently bound; holders are
         * recycled across positions.
         */
        void bind(MenuItem item) {
            this.menuItem=item;
        }
    }

    class SectionViewHolder extends BaseViewHolder {
        public SectionViewHolder(ScaledImageFrameBinding item) {
            super(item);
            item.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener hears about every header tap, expandable or not, before the
                    // toggle; setListener must have been called before the first click.
                    listener.onSectionOpened(((SectionItem)menuItem).id);
                    if(!((SectionItem)menuItem).expandable)return;
                    // Boxing to Integer makes remove pick remove(Object), which deletes the id
                    // itself; with a plain int it would remove by index instead.
                    Integer id = ((SectionItem) menuItem).id;
                    if(selectedIds.contains(id)){
                        selectedIds.remove(id);
                    }else{
                        selectedIds.add(id);
                    }
                    // The delayed transition has to start before the list changes so that the
                    // expand or collapse animates.
                    TransitionManager.beginDelayedTransition(item.container);
                    buildItems();
                    // The whole data set is refreshed because one toggle can add or remove several
                    // rows at once.
                    notifyDataSetChanged();
                }
            });
        }
        @Override
        void bind(MenuItem item) {
            bindSection((SectionItem) item);
        }

        void bindSection(SectionItem section) {
            super.bind(section);
            ((ScaledImageFrameBinding)this.item).label.setText(section.label);
            ((ScaledImageFrameBinding)this.item).scaledImage.setBackgroundDrawable(ContextCompat.getDrawable(((ScaledImageFrameBinding)this.item).getRoot().getContext(), section.iconRes));
            // Non-expandable headers hide the arrow with INVISIBLE, which keeps its space in the
            // layout.
            if(section.expandable){
                ((ScaledImageFrameBinding)this.item).image.setVisibility(View.VISIBLE);
                ((ScaledImageFrameBinding)this.item).image.setBackgroundResource((!selectedIds.contains(section.id)?DrawableRes.iconCollapsed:DrawableRes.iconExpanded));
            }else{
                ((ScaledImageFrameBinding)this.item).image.setVisibility(View.INVISIBLE);
            }
        }

    }

    class ItemViewHolder extends BaseViewHolder{

        public ItemViewHolder(SingleTextBinding item) {
            super(item);
            item.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClicked(menuItem.id);
                }
            });
        }

        @Override
        void bind(MenuItem item) {
            super.bind(item);
            ((SingleTextBinding)this.item).textView.setText(item.label);
        }
    }

    /**
     * MenuFragment sets this right after attaching the adapter; both holders call it from their
     * click handlers.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }




}
