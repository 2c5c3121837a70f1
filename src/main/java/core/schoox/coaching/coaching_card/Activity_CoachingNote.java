/*
 * Adds or edits one coaching-session note through CoachingCardViewModel. The noteId extra picks
 * the mode: 0 posts a new note to saveNoteServiceURL, and any other id loads the note first, with
 * saving off until it arrives. onNoteLoaded decides whether the loaded note may be edited. Results
 * of both add and update go to onNoteSaved, which either closes with RESULT_OK or turns saving
 * back on.
 */
package core.schoox.coaching.coaching_card;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import app.model.SessionNote;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * One note of a coaching session. A noteId of 0 writes a new note to "saveNoteServiceURL";
 * otherwise the note is loaded and, when the server allows it, saved through its update URL.
 * A saved note closes the screen with RESULT_OK so the notes list reloads.
 */
public class Activity_CoachingNote extends SchooxActivity {
    private CoachingCardViewModel viewModel;
    private long sessionId;
    private long noteId;
    private String saveNoteServiceURL;
    /**
     * Set only by a successful load; edits are sent to its update URL, so an existing note cannot
     * be saved before it has loaded.
     */
    private SessionNote note;
    private EditText noteInput;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_coaching_note);

        sessionId = getIntent().getLongExtra("sessionId", 0);
        noteId = getIntent().getLongExtra("noteId", 0);
        saveNoteServiceURL = getIntent().getStringExtra("saveNoteServiceURL");
        setActionBarTitle(AppUtils.translate(noteId == 0 ? "Add Note" : "Note"));

        noteInput = findViewById(ViewIds.noteText);
        saveButton = findViewById(ViewIds.saveButton);
        saveButton.setText(AppUtils.translate("Save"));
        saveButton.setOnClickListener(v -> onSaveClicked());

        viewModel = new ViewModelProvider(this).get(CoachingCardViewModel.class);
        viewModel.notesData.observe(this, this::onNoteLoaded);
        viewModel.addNoteData.observe(this, this::onNoteSaved);
        viewModel.updateNoteData.observe(this, this::onNoteSaved);

        if (noteId != 0) {
            // Kept off until onNoteLoaded knows whether the note may be updated.
            saveButton.setEnabled(false);
            viewModel.loadNote(sessionId, noteId);
        }
    }

    private void onNoteLoaded(SessionNote result) {
        // Results that are null or flagged selected are ignored. A result whose position is -1000
        // is shown as a toast of its label and leaves the form unchanged.
        if (result == null || result.isSelected())
            return;
        if (result.getPosition() == -1000) {
            Toast.makeText(this, AppUtils.translate(result.getLabel()), Toast.LENGTH_SHORT).show();
            return;
        }
        note = result;
        noteInput.setText(note.getText());
        // The field and the button both follow isCanUpdate, so a read-only note is shown but
        // cannot be changed or saved.
        noteInput.setEnabled(note.isCanUpdate());
        saveButton.setEnabled(note.isCanUpdate());
    }

    private void onSaveClicked() {
        String text = noteInput.getText().toString().trim();
        // Text that is blank after trimming sends nothing and leaves the button enabled.
        if (text.isEmpty())
            return;
        saveButton.setEnabled(false);
        if (noteId == 0) {
            viewModel.addNote(saveNoteServiceURL, text);
        } else if (note != null) {
            viewModel.updateNote(note.getUpdateUrl(), text);
        }
    }

    private void onNoteSaved(SessionNote result) {
        if (result == null || result.isSelected())
            return;
        if (result.getPosition() == -1000) {
            // An error result re-enables the button so the user can retry with the same text.
            saveButton.setEnabled(true);
            Toast.makeText(this, AppUtils.translate(result.getLabel()), Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK);
        finish();
    }
}
