/*
 * Shows one goal's details from an activity-scoped GoalCardViewModel. It also lets the user update
 * or verify the goal's progress, download its first file, open its first link or course, and open
 * screens that edit its files, links and courses. onAttach fetches the shared view model, and
 * onCreateView inflates the binding and registers a local broadcast receiver for task counts.
 * onViewCreated then subscribes to three LiveData streams: goal details drive bindGoal, saved
 * progress values drive updateProgress and updateVerifiedState, and verification results drive
 * updateVerifiedState. bindGoal stores the goal in a field that the later observers and click
 * handlers read. The metric field carries the value typed in the update dialog until the save
 * result arrives.
 */
package core.schoox.goalCard;

import app.binding.PollQuestion;
import app.model2.AttachedFile;
import app.model2.CourseAttachment;
import app.model2.Goal;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import res.LayoutIds;
import app.resources2.ViewIds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;

import androidx.activity.result.contract.ActivityResultContracts;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.PermissionHelper;

import goal.tasks.GoalProgress;

import java.io.Serializable;

/**
 * Acts as the click listener for AlertDialogFragment dialogs; the only one raised here is the
 * download notice, and its click is ignored.
 */
public class Fragment_About extends BaseFragment implements AlertDialogFragment.DialogClickListener{

    /**
     * Set in onCreateView; every view update in this class goes through this generated binding.
     */
    private PollQuestion binding;
    private GoalCardViewModel viewModel;
    private Goal goal;
    private View rootView;
    /**
     * Value last submitted from the update dialog, kept so the goal value observer can show it
     * once the save result arrives.
     */
    private String metric;
    private Handler handler;
    /**
     * File chosen for download, held across the permission request so downloadFile can read it
     * when the permission callback fires.
     */
    private AttachedFile file;
    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the fragment is created; the callback hands the grant result to onPermissionResult.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            (isGranted) -> {
                onPermissionResult(isGranted);
            });

    /**
     * Creates the fragment with an empty arguments bundle; the goal itself comes from the shared
     * view model, not from arguments.
     */
    public static Fragment_About newInstance() {
        Fragment_About fragment = new Fragment_About();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them after a
     * configuration change or process death.
     */
    public Fragment_About() {
    }

    /**
     * A denied permission ends the flow silently; only a grant starts the download of the file
     * stored by requestDownloadPermission.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (!isGranted) {
            return;
        }
        downloadFile();
    }

    /**
     * Stores the file first so both paths reach downloadFile with it: when the helper returns true
     * the download starts at once, otherwise the launcher callback decides.
     */
    private void requestDownloadPermission(AttachedFile file){
        this.file=file;
        if (PermissionHelper.requestPermissionForFragment(this,permissionLauncher,1)) {
            downloadFile();
        }
    }

    /**
     * Starts the download from the stored file's path under its original name, then shows a
     * translated notice pointing the user to the downloads folder.
     */
    private void downloadFile(){

        AppUtils.downloadFile(getContext(), file.getFilePath(), file.getOriginalName(), null, true);
        String msg= AppUtils.translate("Your file is being downloaded. Please check your downloads folder");
        AlertDialogFragment dm = new AlertDialogFragment.Builder()
                .setMessage(msg)
                .setOkText(AppUtils.translate("OK"))
                .setRequestId("SchooxAlertDialogFragment").build();
        showDialog(dm);

    }

    @Override
    public void onDialogClick(String requestId, boolean isOk, Serializable serializable) {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Scoped to the activity, so this fragment gets the same GoalCardViewModel instance as the
        // activity and any other fragment that asks for it there.
        viewModel = new ViewModelProvider(requireActivity()).get(GoalCardViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        binding = DataBindingUtil.inflate(inflater, LayoutIds.fragment_about_goal_card, container, false);
        rootView = binding.getRoot();
        // Registered here and unregistered in onDestroyView, so the receiver, which writes to
        // binding views, lives only as long as the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(taskReceiver, new IntentFilter("updateNumberOfTasks"));
        handler = new Handler();

        // Exposes the view model to the layout's binding expressions.
        binding.setGoalCard(viewModel);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the superclass call, pairing with the registration in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(taskReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lets LiveData used in the layout's binding expressions update the views while the view
        // lifecycle is active.
        binding.setLifecycleOwner(getViewLifecycleOwner());

        // Observers use the view lifecycle owner, so they stop when the view is destroyed and are
        // added afresh on recreation without stacking duplicates.
        viewModel.getDetailsData().observe(getViewLifecycleOwner(), new Observer<Goal>() {
            @Override
            public void onChanged(Goal goal) {
                // Every details result posts false to the progress state, including a null one,
                // before bindGoal either fills or hides the content.
                viewModel.getProgressStateData().postValue(false);
                bindGoal(goal);


            }
        });

        // Result of saveGoalValue: a non-null progress updates the stored goal, the bar and the
        // current value, while null shows an error message.
        viewModel.getGoalValueData().observe(getViewLifecycleOwner(), new Observer<GoalProgress>() {
            @Override
            public void onChanged(GoalProgress goalProgress) {
                viewModel.getProgressStateData().postValue(false);
                // Re-enabled on both success and failure, undoing the disable done when the
                // dialog's Save was pressed.
                binding.updateStatusButton.setEnabled(true);
                if(goalProgress!=null) {
                    goal.setProgress(goalProgress.getProgress());
                    // Completion is tied to exactly 100; for example, progress 99 leaves the goal
                    // marked incomplete.
                    goal.setCompleted(goalProgress.getProgress() == 100);
                    updateProgress(goalProgress.getProgress());

                    binding.currentValueLabel.setVisibility(View.VISIBLE);
                    binding.currentValueText.setVisibility(View.VISIBLE);
                    // Shows the value the user typed, held in metric, rather than a value from the
                    // save result.
                    binding.currentValueText.setText(metric);

                    updateVerifiedState(goalProgress.isVerified(), goalProgress.isCanVerify());
                }else{
                    AppUtils.showErrorMessage(getActivity());
                }
            }
        });

        // Result of verifyGoalProgress; the verify button, which was disabled on click, is
        // re-enabled here whatever the outcome.
        viewModel.getProgressVerifyData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean verified) {
                binding.secondaryButton.setEnabled(true);
                if(verified!=null) {
                    // canVerify is passed as true here, so a false result keeps the verify button
                    // visible for another try.
                    updateVerifiedState(verified, true);
                }else{
                    AppUtils.showErrorMessage(getActivity());
                }
            }
        });

    }

    /**
     * The verify button shows only when the user can verify and the goal is not yet verified; for
     * example, canVerify true with verified true hides it. The label text and color depend on
     * verified alone.
     */
    private void updateVerifiedState(boolean verified, boolean canVerify) {
        binding.secondaryButton.setVisibility(canVerify && !verified ? View.VISIBLE : View.GONE);

        if(verified){
            binding.goalNameText.setText(AppUtils.translate("Verified"));
        }else{
            binding.goalNameText.setText(AppUtils.translate("Unverified"));
        }

        binding.goalNameText.setTextColor(ContextCompat.getColor(getContext(), verified ? ColorRes.c_green : ColorRes.c_grey));

    }

    /**
     * Scales a percent value by ten and caps it at 1000 before choosing the drawable by
     * thresholds. For example, 50 gives 500, which is above 333 and below 666, so the medium
     * drawable; 33 gives 330 and the low one; 67 gives 670 and the high one. An input of 150 caps
     * to 1000.
     */
    private void updateProgress(long progress) {
        long p = Math.min(progress * 10, 1000);
        Drawable d = p <= 333 ?
                ContextCompat.getDrawable(getActivity(), DrawableRes.progress_low) : p < 666 ?
                ContextCompat.getDrawable(getActivity(), DrawableRes.progress_medium) : ContextCompat.getDrawable(getActivity(), DrawableRes.progress_high);
        binding.progressBar.setProgressDrawable(d);
        binding.progressBar.setProgress((int) p);
        // The text uses the unscaled, uncapped value, so 150 would read 150%.
        binding.startingDateText.setText(String.valueOf(progress)+"%");
    }

    /**
     * Fills every section of the card from the goal and wires its click handlers. It runs on each
     * details update, and setOnClickListener replaces earlier listeners rather than adding to
     * them.
     */
    private void bindGoal(Goal goal) {

        // A null goal hides the content and returns before the field is updated, so the stored
        // goal keeps its previous value.
        if (goal == null) {
            binding.scrollView.setVisibility(View.INVISIBLE);
            return;
        }

        this.goal = goal;

        binding.scrollView.setVisibility(View.VISIBLE);

        // Each material group shows its first item when its list is non-empty. An empty or null
        // list shows the section with an Add New prompt only when that group is editable, and
        // hides the section otherwise.
        if(goal.getMaterials()!=null) {

            if (goal.getMaterials().getGoals() != null) {
                binding.cascadedGoalsHeader.setVisibility(!goal.getMaterials().getGoals().isEmpty() ? View.VISIBLE : View.GONE);
                binding.cascadedGoalsHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), Activity_CascadedGoals.class);
                        Bundle b = new Bundle();
                        b.putString("view_type",viewModel.getViewType());
                        i.putExtras(b);
                        i.putExtra("cascaded_goals", goal.getMaterials().getGoals());
                        startActivity(i);
                    }
                });
            }

            if(goal.getMaterials().getFiles()!=null && !goal.getMaterials().getFiles().isEmpty()){
                binding.associatedLayout.setVisibility(View.VISIBLE);
                binding.filesViewMore.setText(AppUtils.translate("View More"));
                // Only the first file is shown inline; the rest are reached through the View More
                // action.
                binding.dueDateText.setText(goal.getMaterials().getFiles().get(0).getOriginalName());
                binding.dueDateText.setTextColor(ContextCompat.getColor(getContext(), ColorRes.mainAccent));
                binding.dueDateText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), DrawableRes.ic_chevron_end), null);
                binding.dueDateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the list again at click time, and a null first entry is ignored
                        // instead of being sent to the download.
                        if(goal.getMaterials().getFiles().get(0)==null){
                            return;
                        }
                        AttachedFile file = goal.getMaterials().getFiles().get(0);
                        requestDownloadPermission(file);
                    }
                });
            }else{
                binding.associatedLayout.setVisibility(goal.getMaterials().isFilesCanEdit() ? View.VISIBLE:View.GONE);
                if(goal.getMaterials().isFilesCanEdit()){
                    binding.filesViewMore.setText(AppUtils.translate("Add New"));
                    binding.dueDateText.setTextColor(ContextCompat.getColor(getContext(), ColorRes.c_subtitle));
                    binding.dueDateText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    binding.dueDateText.setText(AppUtils.translate("No files"));
                }
            }

            // Links follow the same first-item pattern as files.
            if(goal.getMaterials().getLinks()!=null && !goal.getMaterials().getLinks().isEmpty()){

                binding.dueDateLayout.setVisibility(View.VISIBLE);
                binding.linksViewMore.setText(AppUtils.translate("View More"));
                binding.targetValueText.setText(goal.getMaterials().getLinks().get(0).getLink());
                binding.targetValueText.setTextColor(ContextCompat.getColor(getContext(), ColorRes.mainAccent));
                binding.targetValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), DrawableRes.ic_chevron_end), null);
                binding.targetValueText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the first link only when it is not empty, not the literal text
                        // null, and valid according to URLUtil; anything else shows Invalid URL.
                        if(!"".equalsIgnoreCase(goal.getMaterials().getLinks().get(0).getLink()) &&
                                !"null".equalsIgnoreCase(goal.getMaterials().getLinks().get(0).getLink()) && URLUtil.isValidUrl(goal.getMaterials().getLinks().get(0).getLink())) {
                            // startActivity throws when no app can handle the view intent, so the
                            // exception is caught, logged and reported as an invalid URL.
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(goal.getMaterials().getLinks().get(0).getLink()));
                                startActivity(browserIntent);
                            } catch (Exception e) {
                                AppUtils.showMessage(getActivity(), AppUtils.translate("Invalid URL"));
                                AppUtils.logException(e);
                            }
                        }else{
                            AppUtils.showMessage(getActivity(), AppUtils.translate("Invalid URL"));
                        }

                    }
                });
            }else{
                binding.dueDateLayout.setVisibility(goal.getMaterials().isLinksCanEdit() ? View.VISIBLE:View.GONE);
                if(goal.getMaterials().isLinksCanEdit()){
                    binding.linksViewMore.setText(AppUtils.translate("Add New"));
                    binding.targetValueText.setTextColor(ContextCompat.getColor(getContext(), ColorRes.c_subtitle));
                    binding.targetValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    binding.targetValueText.setText(AppUtils.translate("No links"));
                }
            }

            if(goal.getMaterials().getCourses()!=null && !goal.getMaterials().getCourses().isEmpty()){

                binding.cascadedLayout.setVisibility(View.VISIBLE);
                binding.cascadedViewMore.setText(AppUtils.translate("View More"));
                binding.courseCountText.setText(goal.getMaterials().getCourses().get(0).getCourseTitle());
                binding.courseCountText.setTextColor(ContextCompat.getColor(getContext(), ColorRes.mainAccent));
                binding.courseCountText.setTypeface(Typeface.DEFAULT_BOLD);
                binding.courseCountText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), DrawableRes.ic_chevron_end), null);

                // The click target for the course is ownerLayout, not the text that holds the
                // course title.
                binding.ownerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(goal.getMaterials().getCourses().get(0)==null){
                            return;
                        }
                        CourseAttachment course = goal.getMaterials().getCourses().get(0);

                        Intent intent = new Intent(getActivity(), Activity_CourseCard.class);
                        Bundle bundle = new Bundle();
                        // The course id arrives as a string and is parsed to an int for the course
                        // card extras.
                        bundle.putInt("courseId", Integer.parseInt(course.getCourseId()));
                        bundle.putString("courseTitle", course.getCourseTitle());
                        bundle.putString("imageUrl", course.getUrl());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

                // Only an exactly empty image string falls back to the placeholder drawable; any
                // other value goes to Picasso, which shows the placeholder while loading.
                if(!"".equalsIgnoreCase(goal.getMaterials().getCourses().get(0).getImage())){
                    Picasso.get().
                            load(goal.getMaterials().getCourses().get(0).getImage())
                            .placeholder(DrawableRes.course_placeholder)
                            .into(binding.goalImage);
                }else{
                    binding.goalImage.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableRes.course_placeholder));
                }
                binding.goalImage.setVisibility(View.VISIBLE);

            }else{
                binding.cascadedLayout.setVisibility(goal.getMaterials().isCoursesCanEdit() ? View.VISIBLE:View.GONE);
                if(goal.getMaterials().isCoursesCanEdit()){
                    binding.cascadedViewMore.setText(AppUtils.translate("Add New"));
                    binding.courseCountText.setText(AppUtils.translate("No courses"));
                    // The regular typeface below replaces the bold one set when a course is
                    // present, since the same views are reused across binds.
                    binding.courseCountText.setPadding(AppUtils.dpToPx(16),AppUtils.dpToPx(16),AppUtils.dpToPx(16),AppUtils.dpToPx(16));
                    binding.courseCountText.setTextColor(ContextCompat.getColor(getContext(), ColorRes.c_subtitle));
                    binding.courseCountText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    binding.courseCountText.setTypeface(AppUtils.regularTypeface);
                    binding.goalImage.setVisibility(View.GONE);
                }
            }

        }

        // The three View More actions each open Activity_EditGoalMaterials with an edit type, the
        // group's edit flag, the goal id and the group's current list. They read
        // goal.getMaterials() at click time.
        binding.filesViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), Activity_EditGoalMaterials.class);
                Bundle b = new Bundle();
                b.putString("edit_type", "edit_files");
                b.putBoolean("can_edit", goal.getMaterials().isFilesCanEdit());
                b.putLong("goal_id", goal.getId());
                i.putExtras(b);
                i.putExtra("edit_files",goal.getMaterials().getFiles());
                startActivity(i);
            }
        });

        binding.linksViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), Activity_EditGoalMaterials.class);
                Bundle b = new Bundle();
                b.putString("edit_type", "edit_links");
                b.putBoolean("can_edit", goal.getMaterials().isLinksCanEdit());
                b.putLong("goal_id", goal.getId());
                i.putExtras(b);
                i.putExtra("edit_links",goal.getMaterials().getLinks());
                startActivity(i);
            }
        });

        binding.cascadedViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), Activity_EditGoalMaterials.class);
                Bundle b = new Bundle();
                b.putString("edit_type", "edit_courses");
                b.putBoolean("can_edit", goal.getMaterials().isCoursesCanEdit());
                b.putLong("goal_id", goal.getId());
                i.putExtras(b);
                i.putExtra("edit_courses",goal.getMaterials().getCourses());
                startActivity(i);
            }
        });

        // The section is hidden only for an exactly empty description, and the text falls back to
        // empty when the HTML helper returns null.
        binding.descriptionLayout.setVisibility(!"".equalsIgnoreCase(goal.getDescription()) ? View.VISIBLE:View.GONE);
        if (AppUtils.fromHtml(goal.getDescription()) == null) {
            binding.titleText.setText("");
        } else {
            AppUtils.setHtmlText(binding.titleText, goal.getDescription());
        }

        // Type matching is case-insensitive; any type other than Organizational or Assigned by
        // Supervisor gets the personal color and icon.
        binding.startingValueText.setVisibility(!"".equalsIgnoreCase(goal.getType()) ? View.VISIBLE:View.GONE);
        binding.startingValueText.setText(goal.getType());
        if(goal.getType().equalsIgnoreCase("Organizational")){
            binding.startingValueText.setTextColor(ContextCompat.getColor(getContext(), ColorRes.c_turquoise_blue));
            binding.startingValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), DrawableRes.ic_goal_organizational), null, null, null);
        }else if(goal.getType().equalsIgnoreCase("Assigned by Supervisor")){
            binding.startingValueText.setTextColor(ContextCompat.getColor(getContext(), ColorRes.c_candyred));
            binding.startingValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), DrawableRes.ic_goal_supervisor), null, null, null);
        } else {
            binding.startingValueText.setTextColor(ContextCompat.getColor(getContext(), ColorRes.c_personal_goal));
            binding.startingValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), DrawableRes.ic_goal_personal), null, null, null);
        }

        // The owner text is left unchanged when the user or the name is missing.
        if(goal.getUser()!=null && goal.getUser().getName()!=null) {
            binding.ownerText.setText(String.format(AppUtils.translate("by %s"), goal.getUser().getName()));
        }
        binding.numericLayout.setVisibility(goal.isNumeric() ? View.VISIBLE : View.GONE);

        // The pillar and area line is blanked when either value is null, or when both hold the
        // same kind of placeholder: Without Pillar with No Area, both empty, or both the text
        // null. Mixed cases are still shown, so Sales with an empty area gives "Sales / ".
        if(goal.getPillar()!=null && goal.getArea()!=null){
            if(("Without Pillar".equalsIgnoreCase(goal.getPillar()) && "No Area".equalsIgnoreCase(goal.getArea())) || ("".equalsIgnoreCase(goal.getPillar()) && "".equalsIgnoreCase(goal.getArea())) || ("null".equalsIgnoreCase(goal.getPillar()) && "null".equalsIgnoreCase(goal.getArea()))){
                binding.filesCountText.setText("");
            }else{
                binding.filesCountText.setText(goal.getPillar() + " / " +goal.getArea());
            }
        }else{
            binding.filesCountText.setText("");
        }

        // Each value row appears only when its value is non-null; an empty string still shows the
        // row.
        binding.startingValueLabel.setVisibility(goal.getStartingValue()!=null?View.VISIBLE:View.GONE);
        binding.targetDateLabel.setVisibility(goal.getStartingValue()!=null?View.VISIBLE:View.GONE);
        binding.targetDateLabel.setText(goal.getStartingValue());
        binding.currentValueLabel.setVisibility(goal.getCurrentValue()!=null?View.VISIBLE:View.GONE);
        binding.currentValueText.setVisibility(goal.getCurrentValue()!=null?View.VISIBLE:View.GONE);
        binding.currentValueText.setText(goal.getCurrentValue());
        binding.targetValueLabel.setVisibility(goal.getTargetValue()!=null?View.VISIBLE:View.GONE);
        binding.percentText.setVisibility(goal.getTargetValue()!=null?View.VISIBLE:View.GONE);
        binding.percentText.setText(goal.getTargetValue());

        binding.metricLabel.setVisibility(goal.getMetric()!=null?View.VISIBLE:View.GONE);
        binding.metricText.setVisibility(goal.getMetric()!=null?View.VISIBLE:View.GONE);
        binding.metricText.setText(goal.getMetric());
        // Progress is redrawn from the goal on every bind, not only after a save.
        updateProgress(goal.getProgress());

        // The date container shows when at least one date exists, and inside it each date's label
        // and text are toggled separately.
        if (goal.getStartingDate() != null || goal.getTargetDate()!=null) {
            binding.filesLayout.setVisibility(View.VISIBLE);

            if(goal.getStartingDate() != null){
                binding.progressText.setText(DateTimeUtils.formatDate(goal.getStartingDate()));
                binding.startingDateLabel.setVisibility(View.VISIBLE);
                binding.progressText.setVisibility(View.VISIBLE);
            }else{
                binding.startingDateLabel.setVisibility(View.GONE);
                binding.progressText.setVisibility(View.GONE);
            }


            if(goal.getTargetDate() != null) {
                binding.descriptionText.setText(DateTimeUtils.formatDate(goal.getTargetDate()));
                binding.dueDateLabel.setVisibility(View.VISIBLE);
                binding.descriptionText.setVisibility(View.VISIBLE);
            }else{
                binding.dueDateLabel.setVisibility(View.GONE);
                binding.descriptionText.setVisibility(View.GONE);
            }

        } else {
            binding.filesLayout.setVisibility(View.GONE);
        }

        binding.updateStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdateStatusDialog(goal);
            }
        });

        binding.secondaryButton.setText(AppUtils.translate("Verify Progress"));
        binding.secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button stays disabled until the progress verify observer reports back, so
                // repeated taps send no extra requests.
                viewModel.verifyGoalProgress(goal.getId());
                binding.secondaryButton.setEnabled(false);
            }
        });

        // The actions area shows when either button can show: Update Status needs edit rights, and
        // Verify needs verify rights on an unverified goal.
        binding.rootLayout.setVisibility(goal.isCanEditValue() || (goal.isCanVerify() && !goal.isVerified()) ? View.VISIBLE : View.GONE);
        binding.updateStatusButton.setVisibility(goal.isCanEditValue() ? View.VISIBLE : View.GONE);

        updateVerifiedState(goal.isVerified(), goal.isCanVerify());

        binding.statusText.setText(AppUtils.translate("Number of Tasks"));
        binding.statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), DrawableRes.ic_tasks), null, null,null);
        // A count of zero or less hides the task row; the broadcast receiver applies the same rule
        // to later counts.
        if (goal.getTaskCount()>0){
            binding.valueLayout.setVisibility(View.VISIBLE);
            binding.percentLabel.setText(String.valueOf(goal.getTaskCount()));
        }else{
            binding.valueLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a dialog for entering a new goal value. Numeric goals take free text with the metric
     * as hint. Other goals take a signed number as a percentage, which the text watcher rounds to
     * tens and caps at 100 while typing. Save sends the value through viewModel.saveGoalValue.
     */
    private void showUpdateStatusDialog(Goal goal) {
        View dialogView = LayoutInflater.from(getContext()).inflate(LayoutIds.dialog_update_goal_status, null);
        EditText editText = dialogView.findViewById(ViewIds.textview_value);
        TextView titleTextView = dialogView.findViewById(ViewIds.textview_title);
        TextView cancelTextView = dialogView.findViewById(ViewIds.textview_cancel);
        TextView okTextView = dialogView.findViewById(ViewIds.textview_ok);

        // A missing, empty or literal null metric gives an empty hint, and non-numeric goals
        // always use the percent sign.
        String hint = goal.getMetric() ==null || "".equalsIgnoreCase(goal.getMetric())||"null".equalsIgnoreCase(goal.getMetric()) ? "" : goal.getMetric();
        if(!goal.isNumeric()){
            hint="%";
        }

        editText.setInputType(goal.isNumeric()? InputType.TYPE_CLASS_TEXT : (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED));
        editText.setHint("Metric: "+ hint);

        titleTextView.setText(AppUtils.translate("Update Goal Status"));
        cancelTextView.setText(AppUtils.translate("Cancel"));
        okTextView.setText(AppUtils.translate("Save"));

        // Not cancelable, so the dialog closes only through Cancel or a Save with non-empty input.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setView(dialogView)
                .create();
        dialog.show();

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input does nothing and keeps the dialog open.
                if(!editText.getText().toString().isEmpty()) {

                    // Stays disabled until the goal value observer reports the save result.
                    binding.updateStatusButton.setEnabled(false);
                    String currentValue = editText.getText().toString();
                    int b;
                    if(!goal.isNumeric()){
                        // A single-character entry has not been rounded by the watcher, so it is
                        // rounded here: 7 becomes 0.7, rounds to 1 and gives 10, while 4 gives 0.
                        // Longer entries were already rounded or capped while typing.
                        if(editText.getText().length()>1) {
                            metric = currentValue;
                        }else {
                            // percentage values are rounded to the nearest ten
                            b = Math.round(Float.valueOf(currentValue) / 10) * 10;
                            metric = b <= 0 ? "0" : String.valueOf(b);
                        }
                    }else{
                        metric = currentValue;
                    }

                    // metric stays in the field so the goal value observer can show it after the
                    // save.
                    viewModel.saveGoalValue(metric, goal.isNumeric());

                    dialog.dismiss();
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            // Holds the last text this watcher wrote itself; comparing against it stops the
            // setText calls below from re-entering the rounding without end.
            String last = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Numeric goals are left exactly as typed.
                if(!last.equalsIgnoreCase(s.toString())&&!goal.isNumeric()){
                    if(s.length()>0){
                        // Three or more characters are replaced by 100, the cap for a percentage,
                        // and the cursor moves to its end.
                        if(s.length()>=3){
                            last="100";
                            editText.setText(last);

                            editText.setSelection(3);
                        }else{
                            // Two-character entries round to the nearest ten. For example, 47
                            // gives 4.7, which rounds to 5 and becomes 50; 44 becomes 40; 95
                            // becomes 100. An entry of -5 gives -0.5, which Math.round turns into
                            // 0, so the result is 0.
                            if(s.length()>1) {
                                int b = Math.round(Float.valueOf(s.toString()) / 10) * 10;
                                last = b <= 0 ? "0" : String.valueOf(b);
                                editText.setText(last);
                                int l = last.length();
                                editText.setSelection(l);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After each edit, Save is enabled only for text with an optional minus sign and
                // an optional decimal point that ends in a digit; for example, "5." and "-"
                // disable it while ".5" enables it.
                okTextView.setEnabled(editText.getText().toString().matches("-?\\d*\\.?\\d+"));
            }
        });
    }


    /**
     * Updates the task count row from local broadcasts of updateNumberOfTasks; a missing count
     * extra reads as 0 and hides the row.
     */
    private BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int count = intent.getIntExtra("numberTasks", 0);
            long goalId = intent.getLongExtra("goalId", 0);

            if(count>0){
                binding.valueLayout.setVisibility(View.VISIBLE);
                binding.percentLabel.setText(String.valueOf(count));
            }else{
                binding.valueLayout.setVisibility(View.GONE);
            }
        }
    };

}
