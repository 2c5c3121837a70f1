/*
 * Screen for creating or editing a course. It loads option lists from the server, shows a details
 * fragment and a category list, collects field values through the CourseView setters and
 * callbacks, validates them and submits the course as JSON. When the layout has a categories
 * container, both panels show together and the save button submits at once. Otherwise the first
 * press validates and swaps the details fragment for the category list on the back stack, and the
 * next press submits. The button tag ("add" or "save") and hasCategoryPanel decide which path a
 * press takes. The onStatusChanged, onSectionSelected and onSectionUpdated callbacks broadcast
 * updates, open or reload the course card, or re-enable the button when given null.
 */
package core.schoox.course_card;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentTransaction;

import app.discussion2.CourseInfo;
import app.discussion2.CourseView;
import app.discussion2.CreateCourseLists;
import app.skills.model.OptionSpinnerAdapter;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources2.Course;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_EditCourse extends SchooxActivity implements CourseView, CategoryListFragment.CategorySelectionListener, CourseDetailsFragment.CourseEditListener {

    // Back closes the activity when both panels are shown, otherwise it returns from the category picker
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        // In the single-panel case the text and tag are reset to "add", so the next press
        // validates and opens the picker again. The callback disables itself before re-dispatching
        // so the dispatcher falls through to default handling, which pops the category list off
        // the back stack. If it stayed enabled, onBackPressed would call this same method again.
        @Override
        public void handleOnBackPressed() {
            AppUtils.log("backpressed");
            if (hasCategoryPanel) {
                finish();
            } else {
                saveButton.setText(AppUtils.translate("Add to Category"));
                saveButton.setTag("add");
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        }
    };

    private Application_Schoox app;
    private Activity_EditCourse activity;
    /**
     * Running fetch task. Null means onResume should start one; onSaveInstanceState sets it to
     * null after cancelling an unfinished task.
     */
    private AsyncTask loadTask;
    private boolean isCreate;
    /**
     * True only when the layout contains the categories container, meaning details and categories
     * are shown side by side.
     */
    private boolean hasCategoryPanel;
    /**
     * Stays 0 when the intent has no courseId extra; it is only sent in the JSON when editing.
     */
    private int courseId;
    private Button saveButton;
    private ProgressBar progressBar;
    // Course Details Values
    private String title;
    private String description;
    private String language, level;
    // Institutional Info Values
    private Integer licence, licence2, complianceCourse, courseRating, courseDiscussions, copyright, expirationMonths;
    private String licenceLink;
    // Selected Category
    private OptionSpinnerAdapter.SpinnerItem selectedCategory, selectedAcademyCategory;

    @Override
    public void setTitle(String data) {
        title = data;
    }

    @Override
    public void setDescription(String data) {
        description = data;
    }

    /**
     * The category value is stored in level, which buildCourseJson sends under the "level" key;
     * setSubcategory likewise fills language.
     */
    @Override
    public void setCategory(String data) {
        level = data;
    }

    @Override
    public void setSubcategory(String data) {
        language = data;
    }


    @Override
    public void setCommercialUse(Integer data) {
        complianceCourse = data;
    }

    @Override
    public void setDiscussionEnabled(Integer data) {
        courseRating = data;
    }

    @Override
    public void setComplianceEnabled(Integer data) {
        courseDiscussions = data;
    }

    @Override
    public void setLicenseType(Integer data) {
        copyright = data;
    }

    @Override
    public void setModificationsAllowed(Integer data) {
        licence = data;
    }

    @Override
    public void setShareAlike(Integer data) {
        licence2 = data;
    }

    @Override
    public void setExpirationMonths(Integer data) {
        expirationMonths = data;
    }

    @Override
    public void setLicenseUrl(String data) {
        licenceLink = data;
    }

    @Override
    public void setAcademyCategory(OptionSpinnerAdapter.SpinnerItem academyCategory) {
        selectedAcademyCategory = academyCategory;
    }

    /**
     * Only the item is kept and isSubcategory is ignored, so the last pick of either kind wins.
     */
    @Override
    public void onCategoryChanged(boolean isSubcategory, OptionSpinnerAdapter.SpinnerItem category) {
        selectedCategory = category;
    }

    @Override
    public void onErrorShown(String errorMessage) {
    }

    @Override
    public void onInfoShown(String infoMessage) {
    }

    @Override
    public void onWarningShown(String warningMessage) {
    }

    @Override
    public void onUrlOpened(String url) {
    }

    @Override
    public void onMessageShown(String message) {
    }

    @Override
    public void onTitleChanged(String noticeMessage) {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onJsonLoaded(JSONObject json) {
    }

    @Override
    public void onRefresh() {
    }

    /**
     * A null lists means loading failed. Only an error is shown and the save button gets no click
     * listener, so presses do nothing.
     */
    @Override
    public void onItemLoaded(CreateCourseLists lists) {
        if (lists != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "add" means the picker step has not run yet in the single-panel layout; any
                    // other tag submits.
                    if (v.getTag().equals("add")) {
                        showCategoryPicker(v, lists);
                    } else {
                        submitCourse();
                    }
                }
            });

            if (hasCategoryPanel) {
                // Create CategoryListFragment
                CategoryListFragment categoryList = CategoryListFragment.newInstance(isCreate, lists.getMarketplaceCategories(), lists.getCourseInfo(), activity);

                // Begin transaction
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                transaction.add(ViewIds.categoriesContainer, categoryList, "categories");
                transaction.commitNow();
            }


            // Create CourseDetailsFragment
            CourseDetailsFragment courseDetails = CourseDetailsFragment.newInstance(isCreate, courseId, lists, activity, activity);

            // Begin transaction
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.add(ViewIds.mainContainer, courseDetails, "info");
            // commitNow adds the fragment synchronously, so findFragmentByTag("info") in the
            // validation code finds it right away.
            transaction.commitNow();

            hideProgress();
        } else {
            AppUtils.showErrorMessage(activity);
            hideProgress();
        }
    }

    @Override
    public void onDataEmpty() {
        // Posted with runOnUiThread so the button is changed on the main thread whichever thread
        // calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                disableSaveButton();
            }
        });
    }

    public void showCategoryPicker(View v, CreateCourseLists lists) {


        if (title == null || title.length() < 3 || title.length() > 255) {
            CourseDetailsFragment courseDetails = (CourseDetailsFragment) getSupportFragmentManager().findFragmentByTag("info");
            courseDetails.highlightField(1);
            return;
        }
        if (copyright == 2 && !Pattern.compile("^(https?|http)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]").matcher(licenceLink).matches()) {
            CourseDetailsFragment courseDetails = (CourseDetailsFragment) getSupportFragmentManager().findFragmentByTag("info");
            courseDetails.highlightField(2);
            return;
        }

        if (isCreate) {
            saveButton.setText(AppUtils.translate("Create Course"));
        } else {
            saveButton.setText(AppUtils.translate("Save Course"));
        }

        // Create CategoryListFragment
        CategoryListFragment categoryList = CategoryListFragment.newInstance(isCreate, lists.getMarketplaceCategories(), lists.getCourseInfo(), activity);

        // Begin transaction
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The back-stack entry lets Back, through backCallback, restore the details fragment.
        transaction.addToBackStack("info");
        transaction.replace(ViewIds.mainContainer, categoryList, "categories");
        transaction.commit();

        // The tag becomes "save" so the next press submits instead of opening the picker again.
        v.setTag("save");
        // Re-arms backCallback, which disables itself on each return from the picker.
        backCallback.setEnabled(true);
    }


    /**
     * In the two-panel layout no picker step ran, so the same validation runs here; in the
     * single-panel layout it already passed in showCategoryPicker. A category is required. The
     * button is then disabled so a second press cannot start another task, and the JSON text goes
     * to CreateCourseTask or EditCourseInfoTask.
     */
    public void submitCourse() {
        if (hasCategoryPanel) {
            // Validate Course Title
            if (title == null || title.length() < 3 || title.length() > 255) {
                CourseDetailsFragment courseDetails = (CourseDetailsFragment) getSupportFragmentManager().findFragmentByTag("info");
                courseDetails.highlightField(1);
                return;
            }
            // Validate Copyright Url
            if (copyright == 2 && !Pattern.compile("^(https?|http)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]").matcher(licenceLink).matches()) {
                CourseDetailsFragment courseDetails = (CourseDetailsFragment) getSupportFragmentManager().findFragmentByTag("info");
                courseDetails.highlightField(2);
                return;
            }

        }

        if (selectedCategory == null) {
            AppUtils.showMessage(activity, AppUtils.translate("Select some category"));
            return;
        }

        disableSaveButton();

        JSONObject course = buildCourseJson(isCreate);

        if (isCreate) {
            new CreateCourseTask(activity).execute(course.toString());
        } else {
            new EditCourseInfoTask(activity).execute(course.toString());
        }
    }

    @Override
    public void onStatusChanged(Course modifiedCourse, boolean hasBeenModified) {

        // A non-null course is broadcast so listeners can insert it. The course card then opens
        // with extras taken from it and this screen closes. Null shows an error and re-enables
        // saving.
        if (modifiedCourse != null) {

            Intent updateLeftSideView = new Intent("update-course-insert-new");
            updateLeftSideView.putExtra("newCourse", modifiedCourse);
            AppUtils.log(modifiedCourse.toString());
            LocalBroadcastManager.getInstance(activity).sendBroadcast(updateLeftSideView);

            Bundle extras = new Bundle();
            extras.putInt("courseId", modifiedCourse.getParentKey());
            extras.putString("courseTitle", modifiedCourse.getTitle());
            extras.putString("imageUrl", modifiedCourse.getImageUrl());
            extras.putInt("progress", (int) modifiedCourse.getRating());
            // Mode is 4 if loaded, else 1 if enrolled, else 2; a course that is not loaded but is
            // enrolled gives 1.
            extras.putInt("mode", modifiedCourse.isLoaded() ? 4 : modifiedCourse.isEnrolledFlag() ? 1 : 2);
            extras.putString("coupon", modifiedCourse.getThumbnailValue());

            Intent courseCardActivity = new Intent(activity, Activity_CourseCard.class);
            courseCardActivity.putExtras(extras);
            startActivity(courseCardActivity);
            finish();

        } else {
            AppUtils.showErrorMessage(activity);
            enableSaveButton();
        }
    }

    @Override
    public void onSectionSelected(CourseInfo selectedInfo) {
        // Non-null info is broadcast twice: once as the whole object and once as separate id,
        // title and category fields. The screen then closes.
        if (selectedInfo != null) {
            Intent updateLeftSideView = new Intent("update-course");
            updateLeftSideView.putExtra("course", selectedInfo);
            LocalBroadcastManager.getInstance(this).sendBroadcast(updateLeftSideView);

            Intent updateCourseList = new Intent("update-course-list");
            updateCourseList.putExtra("courseId", selectedInfo.getId());
            updateCourseList.putExtra("courseTitle", selectedInfo.getTitle());
            updateCourseList.putExtra("academyCategoryId", selectedInfo.getAcademyCategoryId());
            updateCourseList.putExtra("academyCategoryName", selectedInfo.getAcademyCategoryName());
            updateCourseList.putExtra("categoryId", selectedInfo.getCategoryId());
            updateCourseList.putExtra("categoryName", selectedInfo.getCategoryName());

            LocalBroadcastManager.getInstance(this).sendBroadcast(updateCourseList);

            finish();

            // finish only schedules the close, so this log line still runs.
            AppUtils.log(selectedInfo.toString());
        } else {
            AppUtils.showErrorMessage(activity);
            enableSaveButton();
        }
    }

    @Override
    public void onSectionUpdated(CourseInfo modifiedInfo) {
        if (modifiedInfo != null) {
            // Marks the session's course as updated, then reloads the course card for the edited
            // id in the current academy. This method does not close the screen itself.
            app.getSession().setCourseUpdated(true);
            new CourseLoadTask(modifiedInfo.getId(), activity, true).execute(AppUtils.serverUrl + "mobile/course_card.php?version=2&action=get_course_card&courseId=" + modifiedInfo.getId() + "&acadId=" + Application_Schoox.getInstance().getSession().getAcademyId());
        } else {
            AppUtils.showErrorMessage(activity);
            enableSaveButton();
        }
    }


    public void disableSaveButton() {
        saveButton.setEnabled(false);
    }

    public void enableSaveButton() {
        saveButton.setEnabled(true);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public JSONObject buildCourseJson(Boolean isCreate) {
        JSONObject course = new JSONObject();
        try {

            // Initialize Course Details Values
            course.put("title", title);
            course.put("description", description);
            JSONObject category = new JSONObject();
            category.put("id", Integer.parseInt(selectedCategory.value));
            category.put("name", selectedCategory.label);
            course.put("category", category);
            JSONObject academyCategory = new JSONObject();
            academyCategory.put("id", Integer.parseInt(selectedAcademyCategory.value));
            academyCategory.put("name", selectedAcademyCategory.label);
            course.put("academyCategory", academyCategory);
            course.put("level", level);
            // Assign permissions if not null
            course.put("academyId", app.getSession().getAcademyId());
            course.put("complianceCourse", complianceCourse == null ? 1 : complianceCourse);
            course.put("courseRating", courseRating == null ? 1 : courseRating);
            course.put("courseDiscussions", courseDiscussions == null ? 0 : courseDiscussions);
            course.put("copyright", copyright);
            if (copyright == 2) {
                course.put("licence", licence == null ? 4 : licence);
                course.put("licence2", licence2);
            }
            course.put("language", language);
            // JSONObject.put with a null value leaves the key out, so an unset expirationMonths,
            // title or language is absent from the body.
            course.put("expirationMonths", expirationMonths);
            // An unset link is sent as an empty string instead of being left out.
            course.put("licencelink", licenceLink == null ? "" : licenceLink);

            // Only edits carry the course id; a create sends none.
            if (!isCreate) {
                course.put("id", courseId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return course;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityEditCourse);
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        // First launch reads the intent, with isCreate defaulting to true and courseId to 0.
        // Recreation reads the saved bundle.
        if (savedInstanceState == null) {
            isCreate = getIntent().getBooleanExtra("isCreate", true);
            courseId = getIntent().getIntExtra("courseId", 0);
        } else {
            isCreate = savedInstanceState.getBoolean("isCreate");
            courseId = savedInstanceState.getInt("courseId");
        }

        progressBar = findViewById(ViewIds.progressBar);
        showProgress();

        // Initialize activity and id
        activity = this;
        app = (Application_Schoox) getApplication();

        // Initialize toolbar
        if (isCreate) {
            setToolbarTitle(AppUtils.translate("Create Course"));
        } else {
            setToolbarTitle(AppUtils.translate("Edit Course"));
        }
        setupToolbar();

        if (findViewById(ViewIds.categoriesContainer) != null) {
            hasCategoryPanel = true;
        }

        saveButton = findViewById(ViewIds.saveButton);

        // with the category panel shown beside the details the button saves directly
        if (findViewById(ViewIds.categoriesContainer) != null) {
            hasCategoryPanel = true;
            if (isCreate) {
                saveButton.setText(AppUtils.translate("Create Course"));
            } else {
                saveButton.setText(AppUtils.translate("Save Course"));
            }
            saveButton.setTag("save");
        } else {
            saveButton.setTag("add");
        }

        if (isCreate) {
            // Create loads by academy id and edit loads by course id; CourseFetchTask takes the
            // endpoint and the query as separate arguments.
            loadTask = new CourseFetchTask(this).execute(AppUtils.serverUrl + "mobile/course_edit.php", "?action=get_create_course_info&acadId=" + app.getSession().getAcademyId());
        } else {
            loadTask = new CourseFetchTask(this).execute(AppUtils.serverUrl + "mobile/course_edit.php", "?action=get_course_editing_info&courseId=" + courseId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow closes the screen.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onCreate, loadTask is null only when onSaveInstanceState cancelled an unfinished
        // load, so that is the only case in which a load restarts here.
        if (loadTask == null) {
            if (isCreate) {
                loadTask = new CourseFetchTask(this).execute(AppUtils.serverUrl + "mobile/course_edit.php", "?action=get_create_course_info&acadId=" + app.getSession().getAcademyId());
            } else {
                loadTask = new CourseFetchTask(this).execute(AppUtils.serverUrl + "mobile/course_edit.php", "?action=get_course_editing_info&courseId=" + courseId);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("isCreate", isCreate);
        savedInstanceState.putInt("courseId", courseId);

        // The load task is cancelled when state is saved; if it had not finished, loadTask is
        // cleared so onResume starts another.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }

    }
}
