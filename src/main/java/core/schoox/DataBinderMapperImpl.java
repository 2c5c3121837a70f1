package core.schoox;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.AnnouncementsAdapter;
import app.binding.CertificateFormBinding;
import app.binding.FeedbackFormBindingImpl;
import app.binding.GoalCardBindingImpl;
import app.binding.TaskDetailBinding;
import app.binding.CreditSummaryBinding;
import app.binding.ProfileDetailBinding2;
import app.binding.CoordinatorListBindingImpl;
import app.binding.VignetteBinding;
import app.binding.VignetteScreenBinding;
import app.binding.ItemGridBindingImpl;
import app.binding.RatePromptBindingImpl;
import app.binding.GoalCardBindingImpl2;
import app.binding.CoordinatorRecyclerBinding;
import app.binding.GoalCardMessagesBinding;
import app.binding.MessageFormBinding;
import app.binding.ListScreenBindingImpl;
import app.binding.ListScreenWithHeaderBindingImpl;
import app.binding.OnboardingStatsBinding;
import app.binding.EmptyTasksBinding;
import app.binding.OpenCommunityBinding;
import app.binding.LinearTextBindingImpl;
import app.binding.ScaledImageFrameBindingImpl;
import app.binding.CourseItemBindingImpl;
import app.binding.FrameTextNoInflateBindingImpl;
import app.binding.CardBindingImpl;
import app.binding.ProfileInfoBindingImpl;
import app.binding.ProfileDetailBinding;
import app.binding.SettingsActionBinding;
import app.binding.SettingsItemBinding2;
import app.binding.SettingsItemBindingImpl;
import app.binding.SwitchRowBinding;
import app.binding.SettingsItemBinding3;
import app.binding.SettingsRadioBinding;
import app.binding.FrameTextPairBindingImpl;
import app.binding.ListHeaderBindingImpl;
import app.binding.FrameTextBindingImpl;

import java.util.ArrayList;
import java.util.List;

import res.LayoutIds;

/**
 * Holds no instance state. The only shared data is the static LAYOUT_IDS table, which is filled
 * once when the class loads and is read by both getDataBinder overloads.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    // Maps layout resource ids to the local case numbers used below.
    private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(39);

    static {
        // Case numbers run densely from 1 to 39 and must match the switch in getDataBinder.
        // SparseIntArray.get returns 0 for a missing key, so 0 means the layout is not handled
        // here, which is why numbering starts at 1. Adding a layout needs a put here, a matching
        // case, and the binding import.
        LAYOUT_IDS.put(LayoutIds.activity_accept_decline_pending_requests, 1);
        // For example, inflating activity_add_external_credits_certificates makes
        // LAYOUT_IDS.get(id) return 2. That selects case 2 in the switch, which checks for the tag
        // layout/activity_add_external_credits_certificates_0 and then builds a
        // CertificateFormBinding.
        LAYOUT_IDS.put(LayoutIds.activity_add_external_credits_certificates, 2);
        LAYOUT_IDS.put(LayoutIds.activity_app_rating_feedback, 3);
        LAYOUT_IDS.put(LayoutIds.activity_chat_new_message, 4);
        LAYOUT_IDS.put(LayoutIds.activity_create_task, 5);
        LAYOUT_IDS.put(LayoutIds.activity_credits_pending_requests, 6);
        LAYOUT_IDS.put(LayoutIds.activity_my_on_boarding_profile, 7);
        LAYOUT_IDS.put(LayoutIds.activity_new_settings, 8);
        LAYOUT_IDS.put(LayoutIds.activity_vignette, 9);
        LAYOUT_IDS.put(LayoutIds.cover_layout_2, 10);
        LAYOUT_IDS.put(LayoutIds.dialog_app_rating, 11);
        LAYOUT_IDS.put(LayoutIds.fragment_about_goal_card, 12);
        LAYOUT_IDS.put(LayoutIds.fragment_admin, 13);
        LAYOUT_IDS.put(LayoutIds.fragment_chat_goal_card, 14);
        LAYOUT_IDS.put(LayoutIds.fragment_event_contact_instructor, 15);
        LAYOUT_IDS.put(LayoutIds.fragment_my_onboarding, 16);
        LAYOUT_IDS.put(LayoutIds.fragment_on_boarding_dashboard, 17);
        LAYOUT_IDS.put(LayoutIds.fragment_tasks_goal_card, 18);
        LAYOUT_IDS.put(LayoutIds.my_terms, 19);
        LAYOUT_IDS.put(LayoutIds.row_admin_item, 20);
        LAYOUT_IDS.put(LayoutIds.row_admin_section, 21);
        LAYOUT_IDS.put(LayoutIds.row_credits_pending_requests, 22);
        LAYOUT_IDS.put(LayoutIds.row_employee_type, 23);
        LAYOUT_IDS.put(LayoutIds.row_event_contact_instructor, 24);
        LAYOUT_IDS.put(LayoutIds.row_pending_requests_with_actions, 25);
        LAYOUT_IDS.put(LayoutIds.row_profile_credits, 26);
        LAYOUT_IDS.put(LayoutIds.row_settings_choice, 27);
        LAYOUT_IDS.put(LayoutIds.row_settings_info, 28);
        LAYOUT_IDS.put(LayoutIds.row_settings_new_page, 29);
        LAYOUT_IDS.put(LayoutIds.row_settings_new_switch, 30);
        LAYOUT_IDS.put(LayoutIds.row_settings_section, 31);
        LAYOUT_IDS.put(LayoutIds.row_vignette_question_answer, 32);
        LAYOUT_IDS.put(LayoutIds.row_vignette_section_answer, 33);
        LAYOUT_IDS.put(LayoutIds.row_vignette_section_question, 34);
        LAYOUT_IDS.put(LayoutIds.row_vignette_section_title, 35);
        // The admin menu's list screen (compliance.MenuFragment), inflated through its alias.
        LAYOUT_IDS.put(app.resources2.LayoutIds2.listScreen, 36);
        // My Settings, the permission list and the terms screen (DataBindingUtil.setContentView).
        LAYOUT_IDS.put(app.resources2.LayoutIds2.mySettingsScreen, 37);
        // Like 36 and 37, these keys come from LayoutIds2 instead of LayoutIds. SparseIntArray
        // keeps one value per key, so if two put calls here used the same resource id, the later
        // case number would replace the earlier one.
        LAYOUT_IDS.put(app.resources2.LayoutIds2.activity_permission_list, 38);
        LAYOUT_IDS.put(app.resources2.LayoutIds2.activity_my_schoox_terms, 39);
    }

    /**
     * Returns a new list on each call holding exactly one mapper, the one for the data binding
     * library's base adapters. The capacity of 1 matches that single entry.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> list = new ArrayList<>(1);
        list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return list;
    }

    /**
     * Resolves a layout with a single root. An id missing from LAYOUT_IDS returns null without
     * touching the view. A mapped id whose root has no tag throws RuntimeException. A tag that
     * names a different file or folder throws IllegalArgumentException.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Holds the case number, not a layout id. For example, the row_settings_info id gives 28,
        // which leads to SettingsItemBinding2. Any unmapped id gives 0 and skips straight to the
        // final return.
        int localizedLayoutId = LAYOUT_IDS.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag is the marker that data binding writes on the root of each generated layout,
            // so it records which resource file, and which configuration folder, the view was
            // actually inflated from.
            Object tag = view.getTag();
            // This test runs before the switch, so an untagged root of any mapped layout fails
            // with the same RuntimeException and never reaches a tag comparison.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case calls equals on a string literal with the tag as argument, so a tag that
            // is not a String also fails the check and ends in the exception.
            switch (localizedLayoutId) {
                case 1:
                    // The binding class for each case is the one named on its return line,
                    // whatever the layout file is called. Here the class is AnnouncementsAdapter.
                    if (!"layout/activity_accept_decline_pending_requests_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for activity_accept_decline_pending_requests is invalid. Received: "
                                + tag);
                    }
                    return new AnnouncementsAdapter(component, view);
                case 2:
                    if (!"layout/activity_add_external_credits_certificates_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for activity_add_external_credits_certificates is invalid. Received: "
                                + tag);
                    }
                    return new CertificateFormBinding(component, view);
                case 3:
                    if (!"layout/activity_app_rating_feedback_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for activity_app_rating_feedback is invalid. Received: "
                                + tag);
                    }
                    return new FeedbackFormBindingImpl(component, view);
                case 4:
                    if (!"layout/activity_chat_new_message_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for activity_chat_new_message is invalid. Received: "
                                + tag);
                    }
                    return new GoalCardBindingImpl(component, view);
                case 5:
                    if (!"layout/activity_create_task_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for activity_create_task is invalid. Received: "
                                + tag);
                    }
                    return new TaskDetailBinding(component, view);
                case 6:
                    if (!"layout/activity_credits_pending_requests_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for activity_credits_pending_requests is invalid. Received: "
                                + tag);
                    }
                    return new CreditSummaryBinding(component, view);
                case 7:
                    if (!"layout/activity_my_on_boarding_profile_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for activity_my_on_boarding_profile is invalid. Received: "
                                + tag);
                    }
                    return new ProfileDetailBinding2(component, view);
                case 8:
                    if (!"layout/activity_new_settings_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for activity_new_settings is invalid. Received: "
                                + tag);
                    }
                    // CoordinatorListBindingImpl is also returned by cases 36, 37 and 38, so four
                    // different layouts are bound through this one class.
                    return new CoordinatorListBindingImpl(component, view);
                case 9:
                    // Case 9 accepts two tags. The one from the smallest-width 720dp folder is
                    // tested first and gets VignetteScreenBinding. The default folder's tag falls
                    // through to the strict check below and gets VignetteBinding.
                    if ("layout-sw720dp/activity_vignette_0".equals(tag)) {
                        return new VignetteScreenBinding(component, view);
                    }
                    // Any tag matching neither literal throws. For example, a tag of
                    // layout-sw600dp/activity_vignette_0 would be rejected, because only the two
                    // folders named in this case are accepted.
                    if (!"layout/activity_vignette_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for activity_vignette is invalid. Received: " + tag);
                    }
                    return new VignetteBinding(component, view);
                case 10:
                    if (!"layout/cover_layout_2_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for cover_layout_2 is invalid. Received: " + tag);
                    }
                    return new ItemGridBindingImpl(component, view);
                case 11:
                    if (!"layout/dialog_app_rating_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for dialog_app_rating is invalid. Received: " + tag);
                    }
                    return new RatePromptBindingImpl(component, view);
                case 12:
                    if (!"layout/fragment_about_goal_card_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for fragment_about_goal_card is invalid. Received: "
                                + tag);
                    }
                    return new GoalCardBindingImpl2(component, view);
                case 13:
                    if (!"layout/fragment_admin_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for fragment_admin is invalid. Received: " + tag);
                    }
                    return new CoordinatorRecyclerBinding(component, view);
                case 14:
                    if (!"layout/fragment_chat_goal_card_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for fragment_chat_goal_card is invalid. Received: "
                                + tag);
                    }
                    return new GoalCardMessagesBinding(component, view);
                case 15:
                    if (!"layout/fragment_event_contact_instructor_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for fragment_event_contact_instructor is invalid. Received: "
                                + tag);
                    }
                    return new MessageFormBinding(component, view);
                case 16:
                    // Follows the same two-folder pattern as case 9. The wide-screen tag selects
                    // ListScreenWithHeaderBindingImpl and the default tag selects
                    // ListScreenBindingImpl, so the two variants of this layout get different
                    // binding classes.
                    if ("layout-sw720dp/fragment_my_onboarding_0".equals(tag)) {
                        return new ListScreenWithHeaderBindingImpl(component, view);
                    }
                    if (!"layout/fragment_my_onboarding_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for fragment_my_onboarding is invalid. Received: "
                                + tag);
                    }
                    return new ListScreenBindingImpl(component, view);
                case 17:
                    if (!"layout/fragment_on_boarding_dashboard_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for fragment_on_boarding_dashboard is invalid. Received: "
                                + tag);
                    }
                    return new OnboardingStatsBinding(component, view);
                case 18:
                    if (!"layout/fragment_tasks_goal_card_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for fragment_tasks_goal_card is invalid. Received: "
                                + tag);
                    }
                    return new EmptyTasksBinding(component, view);
                case 19:
                    if (!"layout/my_schoox_terms_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for my_schoox_terms is invalid. Received: " + tag);
                    }
                    // Case 39 also returns OpenCommunityBinding, so the two cases share one
                    // binding class and differ only in the tag they accept.
                    return new OpenCommunityBinding(component, view);
                // Cases 20 to 35 each accept exactly one tag from the default layout folder. Only
                // cases 9 and 16 take a second, wide-screen tag.
                case 20:
                    if (!"layout/row_admin_item_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for row_admin_item is invalid. Received: " + tag);
                    }
                    return new LinearTextBindingImpl(component, view);
                case 21:
                    if (!"layout/row_admin_section_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for row_admin_section is invalid. Received: " + tag);
                    }
                    return new ScaledImageFrameBindingImpl(component, view);
                case 22:
                    if (!"layout/row_credits_pending_requests_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for row_credits_pending_requests is invalid. Received: "
                                + tag);
                    }
                    return new CourseItemBindingImpl(component, view);
                case 23:
                    if (!"layout/row_employee_type_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for row_employee_type is invalid. Received: " + tag);
                    }
                    return new FrameTextNoInflateBindingImpl(component, view);
                case 24:
                    if (!"layout/row_event_contact_instructor_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for row_event_contact_instructor is invalid. Received: "
                                + tag);
                    }
                    return new CardBindingImpl(component, view);
                case 25:
                    if (!"layout/row_pending_requests_with_actions_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for row_pending_requests_with_actions is invalid. Received: "
                                + tag);
                    }
                    return new ProfileInfoBindingImpl(component, view);
                case 26:
                    if (!"layout/row_profile_credits_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for row_profile_credits is invalid. Received: "
                                + tag);
                    }
                    return new ProfileDetailBinding(component, view);
                case 27:
                    if (!"layout/row_settings_choice_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for row_settings_choice is invalid. Received: "
                                + tag);
                    }
                    return new SettingsActionBinding(component, view);
                case 28:
                    if (!"layout/row_settings_info_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for row_settings_info is invalid. Received: " + tag);
                    }
                    return new SettingsItemBinding2(component, view);
                case 29:
                    if (!"layout/row_settings_new_page_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for row_settings_new_page is invalid. Received: "
                                + tag);
                    }
                    return new SettingsItemBindingImpl(component, view);
                case 30:
                    if (!"layout/row_settings_new_switch_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for row_settings_new_switch is invalid. Received: "
                                + tag);
                    }
                    return new SwitchRowBinding(component, view);
                case 31:
                    if (!"layout/row_settings_section_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for row_settings_section is invalid. Received: "
                                + tag);
                    }
                    return new SettingsItemBinding3(component, view);
                case 32:
                    if (!"layout/row_vignette_question_answer_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for row_vignette_question_answer is invalid. Received: "
                                + tag);
                    }
                    return new SettingsRadioBinding(component, view);
                case 33:
                    if (!"layout/row_vignette_section_answer_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for row_vignette_section_answer is invalid. Received: "
                                + tag);
                    }
                    return new FrameTextPairBindingImpl(component, view);
                case 34:
                    if (!"layout/row_vignette_section_question_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for row_vignette_section_question is invalid. Received: "
                                + tag);
                    }
                    return new ListHeaderBindingImpl(component, view);
                case 35:
                    if (!"layout/row_vignette_section_title_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for row_vignette_section_title is invalid. Received: "
                                + tag);
                    }
                    return new FrameTextBindingImpl(component, view);
                // Cases 36 to 39 are keyed by LayoutIds2 fields. The tag check uses the resource
                // file name, list_screen here, not the field name listScreen that serves as the
                // key.
                case 36:
                    if (!"layout/list_screen_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for list_screen is invalid. Received: "
                                + tag);
                    }
                    return new CoordinatorListBindingImpl(component, view);
                case 37:
                    if (!"layout/my_settings_screen_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for my_settings_screen is invalid. Received: " + tag);
                    }
                    return new CoordinatorListBindingImpl(component, view);
                case 38:
                    if (!"layout/activity_permission_list_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for activity_permission_list is invalid. Received: " + tag);
                    }
                    return new CoordinatorListBindingImpl(component, view);
                case 39:
                    if (!"layout/activity_my_schoox_terms_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for activity_my_schoox_terms is invalid. Received: " + tag);
                    }
                    return new OpenCommunityBinding(component, view);
                // Not reached for any id in the map, since every mapped number 1 to 39 has a case;
                // it ends in null.
                default:
                    break;
            }
        }
        // Reached for any layout id absent from LAYOUT_IDS, so the caller gets no binding from
        // this mapper. With the dependency list above, the runtime can then consult the base
        // adapters mapper.
        return null;
    }

    /**
     * Handles layouts with several root views. For a mapped id it only checks that the first view
     * carries a tag. On every path it returns null, so none of the 39 mapped layouts gets a
     * binding through this overload.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // The conditions run left to right, so a null or empty array never reaches views[0], and
        // an unmapped id skips the tag test. For example, two views for layout case 5 with an
        // untagged views[0] throws. If views[0] has a tag, null is returned.
        if (views != null && views.length != 0 && LAYOUT_IDS.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Reached when the input is null or empty, the id is unmapped, or the first view is
        // tagged. All of these give the same null result.
        return null;
    }
}
