/*
 * Shows a contact-support screen whose layout onCreate picks from a ContactFormConfig, taken from
 * the launching intent or restored from saved state. With no config it shows a bare form preset to
 * a Login subject. An "information" config shows only a description and any phone numbers found in
 * it. Any other config shows the full name, email, subject and message form with optional
 * attachments. An attachment goes through a file picker, a copy to a local File, an UploadManager
 * upload whose callbacks keep the attachments list and the send button in step, and an
 * ImageUploadTask that registers the file for tickets. Sending checks the fields, snapshots them
 * and runs SupportTicketTask, closing the screen once a ticket parses from the reply.
 */
package core.schoox.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import app.catalog.ResourceDetails;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.FileUtils;
import core.schoox.utils.OptionItem;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.TextFormatter;
import core.schoox.utils.UploadManager;


import melnovik.ContactFormConfig;
import melnovik.FormSubject;
import melnovik.ImageAttachment;
import melnovik.ImageUploadTask;
import melnovik.SupportTicket;
import melnovik.SupportTicketTask;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the callback target for four interfaces: action-sheet picks, adapter delete and cancel
 * taps, UploadManager progress, and phone taps.
 */
public class Activity_ContactSupport extends SchooxActivity implements ActionSheetFragment.ActionCallback,
        UploadAdapter.UploadActionListener, UploadManager.UploadListener, PhoneAdapter.PhoneCallListener {

    /**
     * Form configuration from the intent or saved state; null makes onCreate show the bare login
     * form.
     */
    private ContactFormConfig supportForm;
    /**
     * subjectId, fullNameValue, messageValue and emailValue are snapshots that saveFormValues
     * takes just before submitForm sends them; selectedSubject holds the current dropdown choice.
     */
    private String origin, subjectId, formTitle, selectedSubject, fullNameValue, messageValue, emailValue;
    private long academyId;
    private TextView subjectDropdown, titleView, infoView, messageLabel, uploadLabel, optionalLabel, photoPromptLabel,
            nameLabel, emailLabel, subjectLabel, phoneLabel;
    private EditText nameField, emailField, messageField;
    private Button uploadButton, sendButton;
    private LinearLayout attachmentLayout, headerLayout, nameLayout, emailLayout, subjectLayout, subjectDropdownLayout, phoneLayout;
    /**
     * Raw list of FormSubject items shown in the subject action sheet; findSubjectName and the
     * dropdown listener cast each element.
     */
    private List subjects;
    private RecyclerView attachmentList, phoneList;
    private UploadAdapter attachmentAdapter;
    private PhoneAdapter phoneAdapter;
    /**
     * attachments stays null unless the config enables uploads; phoneNumbers starts empty and
     * collects distinct trimmed numbers found in the description.
     */
    private ArrayList attachments, phoneNumbers = new ArrayList();
    /**
     * Upload record kept by onUploadCompleted so that the ImageUploadTask failure paths can remove
     * the matching list entry by its offset.
     */
    private ResourceDetails pendingAttachment;
    /**
     * Form id sent with the "tickets" context when onUploadCompleted registers an uploaded file.
     */
    public static final Integer ticketFormId = 36;

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity is started; the callback receives whether the permission was
     * granted.
     */
    private ActivityResultLauncher<String> uploadPermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    this::onPermissionResult
            );


    /**
     * Opens the picker at once when PermissionHelper returns true; a grant reported later through
     * onPermissionResult opens it as well.
     */
    private void startUpload() {
        AppUtils.log("upload file called");

        if (PermissionHelper.requestPermission(this,uploadPermissionLauncher,4)) {
            pickFile();
        }
    }

    /**
     * Linear search by id; returns an empty string when no subject matches, which then shows as
     * blank dropdown text.
     */
    private String findSubjectName(String id) {
        for (int i = 0; i < subjects.size(); ++i) {
            if (((FormSubject) subjects.get(i)).getId().equals(id)) {
                return ((FormSubject) subjects.get(i)).getTitle();
            }
        }
        return "";
    }

    /**
     * Wires the three text fields, the subject dropdown and the send button; onCreate calls it
     * only after the fields and subjects are set, because the dropdown listener reads subjects on
     * every tap.
     */
    private void setupListeners() {
        nameField.setTextColor(ContextCompat.getColor(this, ColorRes.general_text));
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the error outline that validateForm may have drawn on this
                // field.
                setNormalBackground(nameField);
            }
        });
        emailField.setTextColor(ContextCompat.getColor(this, ColorRes.general_text));
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setNormalBackground(emailField);
            }
        });
        subjectDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds one OptionItem per subject from its title and stringified id; the pick
                // comes back through onActionSelected under the id "subjectsDropdown", the tag
                // given to the sheet here.
                List items = new ArrayList();

                for (int i = 0; i < subjects.size(); ++i) {
                    items.add(new OptionItem(((FormSubject) subjects.get(i)).getTitle(), String.valueOf(((FormSubject) subjects.get(i)).getId()), ((FormSubject) subjects.get(i)).getTitle()));
                }

                ActionSheetFragment bottomSheetFragment = ActionSheetFragment.newInstance(new ArrayList(items), "subjectsDropdown");
                showDialogFragment(bottomSheetFragment);
            }
        });
        messageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setNormalBackground(messageField);
            }
        });
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are snapshotted before submitForm, so the task gets the values as
                // they were at tap time; on invalid input only the error outlines are set and
                // nothing is sent.
                if (Activity_ContactSupport.this.isFormValid()) {
                    Activity_ContactSupport.this.saveFormValues();
                    submitForm();
                } else {
                    validateForm();
                }

            }
        });
    }

    /**
     * Built on demand by extractPhoneNumbers, and only when at least one number was found, so
     * phoneAdapter stays null otherwise.
     */
    private void setupPhoneList() {
        phoneList = findViewById(ViewIds.phone_list);

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        phoneList.setLayoutManager(layoutManager);

        phoneAdapter = new PhoneAdapter(this);
        phoneList.setAdapter(phoneAdapter);
    }

    /**
     * Looks up every view and sets translated labels and hints; it must run before anything else
     * in onCreate touches these fields.
     */
    private void bindViews() {
        setActivityTitle(formTitle);
        this.headerLayout = findViewById(ViewIds.contact_support_header);
        this.titleView = findViewById(ViewIds.contact_support_title);
        this.infoView = findViewById(ViewIds.contact_support_info);
        this.nameLayout = findViewById(ViewIds.name_layout);
        this.nameLabel = findViewById(ViewIds.name_label);
        this.nameLabel.setText(AppUtils.translate("Name"));
        this.nameField = findViewById(ViewIds.name_input);
        this.nameField.setHint(AppUtils.translate("Full name"));
        this.emailLayout = findViewById(ViewIds.email_layout);
        this.emailLabel = findViewById(ViewIds.email_label);
        this.emailLabel.setText(AppUtils.translate("Email"));
        this.emailField = findViewById(ViewIds.email_input);
        this.emailField.setHint(AppUtils.translate("you@example.com"));
        this.subjectLayout = findViewById(ViewIds.subject_layout);
        this.subjectLabel = findViewById(ViewIds.subject_label);
        this.subjectLabel.setText(AppUtils.translate("Subject"));
        this.subjectDropdown = findViewById(ViewIds.subject_dropdown);
        this.subjectDropdownLayout = findViewById(ViewIds.message_layout);
        this.messageLabel = findViewById(ViewIds.message_label);
        this.messageLabel.setText(AppUtils.translate("How can we help?"));
        this.messageField = findViewById(ViewIds.message_input);
        this.messageField.setHint(AppUtils.translate("Type your message here"));
        this.attachmentLayout = findViewById(ViewIds.attachment_layout);
        this.uploadLabel = findViewById(ViewIds.upload_label);
        this.uploadLabel.setText(AppUtils.translate("Upload attachment"));
        this.optionalLabel = findViewById(ViewIds.optional_label);
        this.optionalLabel.setText(AppUtils.translate("Optional"));
        this.photoPromptLabel = findViewById(ViewIds.photo_prompt_label);
        this.photoPromptLabel.setText(AppUtils.translate("Add a photo or file?"));
        this.uploadButton = findViewById(ViewIds.upload_button);
        this.uploadButton.setText(AppUtils.translate("Upload"));
        this.sendButton = findViewById(ViewIds.send_button);
        this.sendButton.setText(AppUtils.translate("Send Message"));
        this.phoneLayout = findViewById(ViewIds.phone_layout);
        this.phoneLabel = findViewById(ViewIds.phone_label);
        this.phoneLabel.setText(AppUtils.translate("Phone Support"));
    }

    private void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            pickFile();
        }
    }

    private void uploadFile(File file, ActivityResult result) {
        // makeFileName turns the copied file's name into the name used both for the upload and for
        // the extension-based MIME check.
        String fileName = TextFormatter.makeFileName(file.getName());
        String mime =
                FileUtils.getMimeType(
                        Application_Schoox.getInstance().getApplicationContext(),
                        result.getData().getData());
        AppUtils.log("mime:" + mime);
        // Only uploads when FileUtils accepts the pair formed by the MIME type reported for the
        // picked Uri and the one implied by the file name; this activity is passed as the
        // listener, so progress arrives on its UploadListener methods.
        if (FileUtils.isMimeTypeAccepted(mime, FileUtils.getMimeType(fileName))) {
            UploadManager.getInstance()
                    .uploadFileWithData(
                            file,
                            fileName,
                            0,
                            false,
                            false,
                            this, null, "");
        } else {
            AppUtils.showMessage(
                    this,
                    AppUtils.translate("File type not supported"));
        }
    }

    /**
     * Posts onto the main looper, so the upload starts from the UI thread whatever thread the copy
     * callback runs on.
     */
    private void postUploadFile(ActivityResult result, File file) {
        new Handler(this.getMainLooper()).post(
                () -> {
                    uploadFile(file, result);
                });
    }

    /**
     * A cancelled pick or an empty result does nothing; otherwise FileCopyTask turns the content
     * Uri into a local File before the upload.
     */
    private void onFilePicked(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            new FileUtils.FileCopyTask(
                    this,
                    result.getData().getData(),
                    file -> {
                        postUploadFile(result, file);
                    }).execute();
        }
    }

    /**
     * Registered at construction time, like the permission launcher; FileUtils.openFilePicker
     * launches it.
     */
    ActivityResultLauncher<Intent> filePickerLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onFilePicked
            );


    /**
     * Pairs with setErrorBackground; both only swap the drawable, so the error state lives solely
     * in the view's background.
     */
    private void setNormalBackground(TextView editText) {
        editText.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.edit_text_background));
    }

    private void setErrorBackground(TextView editText) {
        editText.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.edit_text_error_background));
    }

    /**
     * Checks connectivity before opening the picker, and shows a dialog tagged "noNetDialog"
     * instead when offline.
     */
    private void pickFile() {
        if (!AppUtils.isNetworkAvailable()) {
            (new AlertDialogFragment.Builder()).setRequestId("noNetDialog").setMessage(AppUtils.translate("An internet connection is required")).setOkText(AppUtils.translate("OK")).setData(null).build().show(getSupportFragmentManager(), "noNetDialog");
        } else {
            FileUtils.openFilePicker(filePickerLauncher);
        }

    }

    /**
     * Marks each failing field on its own, so several fields can show errors at once; the checks
     * mirror isFormValid.
     */
    private void validateForm() {
        if (nameField.getText().toString().equals("")) {
            this.setErrorBackground(this.nameField);
        }

        if (emailField.getText().toString().equals("") || !isEmailValid()) {
            this.setErrorBackground(this.emailField);
        }

        if (messageField.getText().toString().equals("")) {
            this.setErrorBackground(this.messageField);
        }

    }

    /**
     * When uploads are enabled, subjectId takes the first attachment's author name, which
     * onUploadCompleted sets to the server's file value, or empty text when the list is empty;
     * with uploads disabled attachments is null and subjectId keeps its earlier value.
     */
    private void saveFormValues() {
        fullNameValue = nameField.getText().toString();
        emailValue = emailField.getText().toString();
        messageValue = messageField.getText().toString();
        if (attachments != null) {
            subjectId = attachments.isEmpty() ? "" : ((ResourceDetails) attachments.get(0)).getAuthorName();
        }

    }

    /**
     * Uses plain empty-string checks plus the email pattern, so a field holding only spaces still
     * counts as filled.
     */
    private boolean isFormValid() {
        return !this.nameField.getText().toString().equals("") && !this.emailField.getText().toString().equals("") && !this.messageField.getText().toString().equals("") && this.isEmailValid();
    }

    /**
     * Removes the first entry whose offset equals the given one, shows the upload button again
     * once the list is empty, and recomputes the send button; an unknown offset leaves the list
     * unchanged but still refreshes the UI.
     */
    private void removeAttachment(ResourceDetails resource) {
        int found = 0;

        while (found < this.attachments.size()) {
            if (((ResourceDetails) this.attachments.get(found)).getOffset() == resource.getOffset()) {
                this.attachments.remove(found);
                break;
            }

            ++found;
        }

        if (this.attachments.isEmpty()) {
            this.uploadButton.setVisibility(View.VISIBLE);
        }

        updateSendButtonState(this.attachments);
        // Animates the row change inside content_layout before the adapter receives the new list.
        TransitionManager.beginDelayedTransition((ViewGroup) this.findViewById(ViewIds.content_layout));
        this.attachmentAdapter.setItems(this.attachments);
    }

    /**
     * Reads the text already shown in infoView, so setHtml must run first. Example: in "Call 555
     * 123 4567 now" the letters become dots and the split yields empty pieces plus " 555 123 4567
     * ", 14 characters. Only that piece falls in the 6 to 19 character window, counted before
     * trimming, so "555 123 4567" is added.
     */
    private void extractPhoneNumbers() {
        String source = infoView.getText().toString();

        // Replace everything except digits, spaces, +, -, and parentheses (and all line breaks) with dots
        String cleaned = source.replaceAll("[^\\d-()+\\s]", ".").replaceAll("[\\n]",".");

        // Split into potential phone parts
        String[] parts = cleaned.split("\\.");

        for (int i = 0; i < parts.length; i++) {
            // Duplicates are checked against the trimmed form, so a number repeated in the text is
            // listed once; pieces of 5 characters or fewer are ignored.
            if(!parts[i].equals(".") && parts[i].length() > 5 && parts[i].length() < 20 && !phoneNumbers.contains(parts[i].trim())) {
                phoneNumbers.add(parts[i].trim());
            }
        }

        // setupPhoneList runs on every call that finds numbers; phoneNumbers is a field, so
        // entries from an earlier call remain.
        if(!phoneNumbers.isEmpty()) {
            setupPhoneList();
            phoneAdapter.setItems(phoneNumbers);
        }
    }

    /**
     * Sends the snapshot from saveFormValues together with origin, academyId and the selected
     * subject; the send button stays disabled while the task runs.
     */
    private void submitForm() {
        (new SupportTicketTask(subjectId, emailValue, messageValue, fullNameValue, origin, academyId, selectedSubject, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String error) {
                AppUtils.showGenericError(Activity_ContactSupport.this);
            }

            @Override
            public void onStart() {
                sendButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                sendButton.setEnabled(true);
            }

            @Override
            public void onSuccess(JSONObject result) {
                // Only a reply that parses into a SupportTicket closes the screen; a null reply or
                // a failed parse shows the generic error and keeps the form open.
                if (result != null) {
                    SupportTicket ticket = SupportTicket.fromJson(result);
                    if (ticket != null) {
                        finish();
                    } else {
                        AppUtils.showGenericError(Activity_ContactSupport.this);
                    }
                } else {
                    AppUtils.showGenericError(Activity_ContactSupport.this);
                }

            }
        })).execute();
    }

    /**
     * Applies the platform EMAIL_ADDRESS pattern to the whole field text, so an empty field is
     * also invalid.
     */
    private boolean isEmailValid() {
        return Patterns.EMAIL_ADDRESS.matcher(this.emailField.getText().toString()).matches();
    }

    /**
     * Matches on offset: an existing entry is replaced in place, otherwise the resource is
     * appended. The transition runs only when a row is added, since progress updates replace the
     * same row many times.
     */
    private void upsertAttachment(ResourceDetails resource) {
        boolean found = false;
        if (!this.attachments.isEmpty()) {
            for (int i = 0; i < this.attachments.size(); ++i) {
                if (((ResourceDetails) this.attachments.get(i)).getOffset() == resource.getOffset()) {
                    this.attachments.remove(i);
                    this.attachments.add(i, resource);
                    found = true;
                    break;
                }
            }

            if (!found) {
                this.attachments.add(resource);
            }
        } else {
            this.attachments.add(resource);
        }

        updateSendButtonState(this.attachments);
        if (!found) {
            TransitionManager.beginDelayedTransition((ViewGroup) this.findViewById(ViewIds.content_layout));
        }

        this.attachmentAdapter.setItems(this.attachments);
    }

    /**
     * Any attachment with a limit below 100 disables send. onUploadCompleted gives the
     * server-confirmed entry a limit of 100, so send comes back only when every entry is at 100;
     * an empty list enables it.
     */
    private void updateSendButtonState(ArrayList attachments) {
        Iterator iterator = attachments.iterator();

        while (iterator.hasNext()) {
            ResourceDetails r = (ResourceDetails) iterator.next();
            if (r.getLimit() < 100) {
                this.sendButton.setEnabled(false);
                return;
            }
        }

        this.sendButton.setEnabled(true);
    }

    @Override
    public void onUploadCanceled(ResourceDetails resource) {
        this.removeAttachment(resource);
    }

    @Override
    public void onUploadStateChanged(ResourceDetails resource, TransferState state) {
        // Only the IN_PROGRESS and FAILED states update the list, compared by enum name; other
        // states leave it as it is.
        if ("IN_PROGRESS".equalsIgnoreCase(state.name()) || "FAILED".equalsIgnoreCase(state.name())) {
            this.upsertAttachment(resource);
        }
    }

    @Override
    public void onUploadProgress(ResourceDetails resource) {
        this.upsertAttachment(resource);
    }

    @Override
    public void onUploadCompleted(ResourceDetails uploadedFile) {
        // Registers the uploaded file with the server under the "tickets" context and
        // ticketFormId, keeping the upload record for the failure paths.
        this.pendingAttachment = uploadedFile;
        (new ImageUploadTask(uploadedFile.getAuthorName(), "tickets", ticketFormId, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (data != null) {
                    // The new entry takes its offset from the server attachment id, its author
                    // name from the server file value and its checksum from the server src; limit
                    // 100 marks it finished for updateSendButtonState.
                    ImageAttachment attachment = ImageAttachment.fromJson(data.toString(), uploadedFile.getOffset());
                    ResourceDetails newResource = new ResourceDetails();
                    newResource.setOffset((int) attachment.getId());
                    newResource.setVersion(8);
                    newResource.setSourcePath(uploadedFile.getSourcePath());
                    newResource.setScore(Double.parseDouble(uploadedFile.getScore().toString()));
                    newResource.setAuthorName(attachment.getFile());
                    newResource.setPreviewPath(uploadedFile.getPreviewPath());
                    newResource.setChecksum(attachment.getSrc());
                    newResource.setLimit(100);
                    // Clearing first leaves exactly one entry, the confirmed one, and hiding the
                    // upload button blocks adding a second through it until that entry is removed.
                    attachments.clear();
                    upsertAttachment(newResource);
                    uploadButton.setVisibility(View.GONE);
                } else {
                    // A null reply is handled like an error: the in-progress entry is dropped and
                    // a generic error is shown.
                    removeAttachment(pendingAttachment);
                    AppUtils.showGenericError(Activity_ContactSupport.this);
                }

            }

            @Override
            public void onError(String error) {
                removeAttachment(pendingAttachment);
                AppUtils.showGenericError(Activity_ContactSupport.this);
            }
        })).execute();
    }

    @Override
    public void onDelete(ResourceDetails resourceDetails) {
        // Removes the row locally and tells UploadManager to drop the upload with the same offset;
        // onCancel below does the same.
        this.removeAttachment(resourceDetails);
        UploadManager.getInstance().removeUpload(resourceDetails.getOffset());
    }

    @Override
    public void onCancel(ResourceDetails resourceDetails) {
        this.removeAttachment(resourceDetails);
        UploadManager.getInstance().removeUpload(resourceDetails.getOffset());
    }

    @Override
    public void onActionSelected(String newValue, String id, Serializable extra) {
        // Reacts only to the subject sheet; picking the current value again returns early, so the
        // dropdown text is not rewritten.
        if (id.equals("subjectsDropdown")) {
            if (extra.equals(this.selectedSubject)) {
                return;
            }

            this.selectedSubject = (String) extra;
            subjectDropdown.setText(this.selectedSubject);
        }

    }

    @Override
    public void onCallClick(String number) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        Intent intent = new Intent("android.intent.action.DIAL");
        intent.setData(Uri.parse("tel:" + number.trim()));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loads its inputs, binds the views, then picks one of three layouts from the config.
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds2.activity_contact_support);
        // A fresh launch reads the intent extras; a recreated activity reads the keys written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            this.origin = this.getIntent().getExtras().getString("origin");
            this.academyId = this.getIntent().getExtras().getLong("academy_id");
            this.formTitle = this.getIntent().getExtras().getString("contactSupportFormTitle");


            // A failed read is logged and leaves supportForm null, which selects the bare login
            // form below.
            try {
                this.supportForm = (ContactFormConfig) getIntent().getExtras().getSerializable("contactSupportForm");

            } catch (Exception e) {
                AppUtils.logException(e);
            }
        } else {
            this.origin = savedInstanceState.getString("origin");
            this.academyId = savedInstanceState.getLong("academy_id");
            this.formTitle = savedInstanceState.getString("contactSupportFormTitle");
            if (savedInstanceState.getSerializable("contactSupportForm") != null) {
                this.supportForm = (ContactFormConfig) savedInstanceState.getSerializable("contactSupportForm");
            }
        }

        this.bindViews();
        if (supportForm != null) {
            if (AppUtils.emptyToNull(this.supportForm.getHeader()) != null) {
                this.titleView.setText(this.supportForm.getHeader());
            } else {
                this.titleView.setVisibility(View.GONE);
            }

            // The "information" type hides every input and the send button, leaving the header,
            // the description and the phone list.
            if (this.supportForm.getType().equals("information")) {
                if (AppUtils.emptyToNull(this.supportForm.getInformationDescription()) != null) {
                    AppUtils.setHtml(this.infoView, this.supportForm.getInformationDescription());
                    extractPhoneNumbers();
                    this.infoView.setVisibility(View.VISIBLE);
                    phoneLayout.setVisibility(phoneNumbers.isEmpty()? View.GONE : View.VISIBLE);
                } else {
                    this.infoView.setVisibility(View.GONE);
                    this.phoneLayout.setVisibility(View.GONE);
                }

                this.nameLayout.setVisibility(View.GONE);
                this.emailLayout.setVisibility(View.GONE);
                this.subjectLayout.setVisibility(View.GONE);
                this.subjectDropdownLayout.setVisibility(View.GONE);
                this.attachmentLayout.setVisibility(View.GONE);
                this.sendButton.setVisibility(View.GONE);
            } else {
                // Any other type shows the full form; a description, when present, is scanned for
                // phone numbers just as in the information branch.
                if (AppUtils.emptyToNull(this.supportForm.getFormDescription()) != null) {
                    AppUtils.setHtml(this.infoView, this.supportForm.getFormDescription());
                    extractPhoneNumbers();
                    this.infoView.setVisibility(View.VISIBLE);
                    phoneLayout.setVisibility(phoneNumbers.isEmpty()? View.GONE : View.VISIBLE);
                } else {
                    this.infoView.setVisibility(View.GONE);
                    this.phoneLayout.setVisibility(View.GONE);
                }

                this.nameLayout.setVisibility(View.VISIBLE);
                this.emailLayout.setVisibility(View.VISIBLE);
                this.subjectLayout.setVisibility(View.VISIBLE);
                this.subjectDropdownLayout.setVisibility(View.VISIBLE);
                this.attachmentLayout.setVisibility(this.supportForm.isShowUploadAttachment() ? View.VISIBLE : View.GONE);
                this.sendButton.setVisibility(View.VISIBLE);
                this.phoneLayout.setVisibility(!phoneNumbers.isEmpty()? View.VISIBLE : View.GONE);

                // For the login origin the config's subjects get an extra Login entry that is
                // preselected; otherwise the config's name and email prefill the fields and its
                // subject is preselected.
                if (this.origin.equals("Mobile Login Support Form")) {
                    this.subjects = this.supportForm.getSubjects();
                    FormSubject loginSubject = new FormSubject();
                    loginSubject.setId("login");
                    loginSubject.setTitle("Login");
                    this.subjects.add(loginSubject);
                    this.selectedSubject = loginSubject.getId();
                    subjectDropdown.setText(this.findSubjectName(this.selectedSubject));
                } else {
                    if (AppUtils.emptyToNull(this.supportForm.getName()) != null) {
                        this.nameField.setText(this.supportForm.getName());
                    }

                    if (AppUtils.emptyToNull(this.supportForm.getEmail()) != null) {
                        this.emailField.setText(this.supportForm.getEmail());
                    }

                    this.subjects = this.supportForm.getSubjects();
                    this.selectedSubject = this.supportForm.getSubject();
                    subjectDropdown.setText(this.findSubjectName(this.selectedSubject));
                }

                // The attachments list, the adapter and the upload button listener are created
                // only here, when the config enables uploads.
                if (this.supportForm.isShowUploadAttachment()) {
                    this.attachments = new ArrayList();
                    this.pendingAttachment = new ResourceDetails();
                    this.uploadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Activity_ContactSupport.this.startUpload();
                        }
                    });
                    this.attachmentList = findViewById(ViewIds.attachment_list);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    this.attachmentList.setLayoutManager(layoutManager);
                    this.attachmentAdapter = new UploadAdapter(this);
                    this.attachmentList.setAdapter(this.attachmentAdapter);
                }

                this.setupListeners();
            }
        } else {
            // With no config the header, attachments and phones are hidden, and a one-item Login
            // subject list is preselected with a translated label.
            this.headerLayout.setVisibility(View.GONE);
            this.attachmentLayout.setVisibility(View.GONE);
            this.phoneLayout.setVisibility(View.GONE);
            this.subjects = new ArrayList();
            FormSubject loginSubject = new FormSubject();
            loginSubject.setId("login");
            loginSubject.setTitle("Login");
            this.subjects.add(loginSubject);
            this.selectedSubject = "login";
            subjectDropdown.setText(AppUtils.translate("Login"));
            this.setupListeners();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores only the launch inputs, under the same keys onCreate reads; the config is written
        // only when present, which matches the null check on restore.
        outState.putString("origin", this.origin);
        outState.putLong("academy_id", this.academyId);
        outState.putString("contactSupportFormTitle", this.formTitle);
        if (supportForm != null) {
            outState.putSerializable("contactSupportForm", supportForm);
        }

        super.onSaveInstanceState(outState);
    }
}
