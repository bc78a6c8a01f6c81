/*
 * Validates a story name after each edit. It lowercases the input, checks it against Title's
 * project names and a few reserved names, and otherwise asks ProjectState.validateName, writing
 * the resulting message to the status view. The confirm button is shown only when that message is
 * empty and the input is not, so the status text also serves as the pass flag.
 */
package app.draw.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Title;

import app.ProjectState;

import java.util.ArrayList;

/** Ensures the story name is valid and displays the error or allows confirmation */

public class StoryNameWatcher implements TextWatcher {

    private final Title title;
    private final EditText nameInput;
    private final TextView statusView;
    private final Button confirmButton;

    public StoryNameWatcher(Title title, EditText nameInput, TextView statusView, Button confirmButton) {
        this.title = title;
        this.nameInput = nameInput;
        this.statusView = statusView;
        this.confirmButton = confirmButton;
    }

    public void afterTextChanged(Editable s) {

        // Get the current file name
        String newName = nameInput.getText().toString().toLowerCase();

        // Check to see if a project already exists with this name
        boolean exists = false;
        ArrayList<String> projects = title.projectNames;
        // Spaces become underscores and both sides are lowercased, so typing "My Story" matches an
        // existing project named "my_story" or "My_Story".
        String toCompare = newName.replace(" ", "_");
        for (int i = 0; i < projects.size(); i++) {
            String project = projects.get(i);
            if (project.toLowerCase().equals(toCompare)) {
                exists = true;
                break;
            }
        }

        // Preset names not allowed
        if (exists) {
            // An existing project takes priority over the reserved-name checks, which compare the
            // input with its spaces kept, so "Demo Simple" is rejected here but "demo_simple" goes
            // on to validateName.
            statusView.setText(title.getString(R.string.story_already_exists));
        } else if (newName.equals("new story")) {
            statusView.setText(title.getString(R.string.invalid_file_name));
        } else if (newName.equals("thumbnails")) {
            statusView.setText(title.getString(R.string.invalid_file_name));
        } else if (newName.equals("saved")) {
            statusView.setText(title.getString(R.string.invalid_file_name));
        } else if (newName.equals("demo large")) {
            statusView.setText(title.getString(R.string.invalid_file_name));
        } else if (newName.equals("demo simple")) {
            statusView.setText(title.getString(R.string.invalid_file_name));
        } else {
            // The button check below treats an empty result from validateName as acceptance.
            statusView.setText(ProjectState.validateName(newName));
        }

        // On success
        if (statusView.getText().toString().equals("") && !nameInput.getText().toString().equals("")) {
            // An empty field hides the button even when no message is shown, e.g. right after the
            // field is cleared.
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only afterTextChanged does work; this callback and onTextChanged are left empty.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
