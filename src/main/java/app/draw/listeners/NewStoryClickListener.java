package app.draw.listeners;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Draw;
import com.DorleVia.PixelStudio.activity.Title;

import app.ProjectState;
import app.dialog.FlatDialog;

/**
 * Drives a two-step new-project dialog from one button. The first click hides the keyboard and the
 * name views, shows the size picker and relabels the button. The second click turns the typed name
 * into a story name and maps the pager page to a grid size in ProjectState. It then starts Draw
 * with new-file extras and finishes Title, except when a custom size fails its checks.
 */
public class NewStoryClickListener implements View.OnClickListener {

    public final Title activity;
    public final Button createButton;
    public final EditText nameInput;
    public final TextView firstHintText;
    public final TextView secondHintText;
    public final ImageView previewImage;
    public final ViewPager sizePager;
    public final TextView titleLabel;
    public final TextView subtitleLabel;
    public final FlatDialog dialog;

    public NewStoryClickListener(Title activity, Button createButton, EditText nameInput, TextView firstHintText, TextView secondHintText, ImageView previewImage, ViewPager sizePager, TextView titleLabel, TextView subtitleLabel, FlatDialog dialog) {
        this.activity = activity;
        this.createButton = createButton;
        this.nameInput = nameInput;
        this.firstHintText = firstHintText;
        this.secondHintText = secondHintText;
        this.previewImage = previewImage;
        this.sizePager = sizePager;
        this.titleLabel = titleLabel;
        this.subtitleLabel = subtitleLabel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The button's label marks the step: matching the "next" string runs step one, and any
        // other label runs creation. Changing the label anywhere else changes which step runs.
        if (createButton.getText().toString().equals(activity.getString(R.string.next))) {
            InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard opened for the name field before the size views take its place.
            keyboard.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
            firstHintText.setVisibility(View.VISIBLE);
            secondHintText.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.VISIBLE);
            sizePager.setVisibility(View.VISIBLE);
            titleLabel.setVisibility(View.GONE);
            subtitleLabel.setVisibility(View.GONE);
            nameInput.setVisibility(View.GONE);
            // After this relabel, the next click takes the else branch and creates the project.
            createButton.setText(activity.getString(R.string.create));
        } else {
            // Only leading and trailing whitespace is trimmed and inner spaces become underscores:
            // "  my cat  " becomes "my_cat". An empty field gives an empty name, which is passed
            // on as is.
            final String trimmedName = nameInput.getText().toString().trim();
            final String name = trimmedName.replace(" ", "_");
            // Pager pages start at 0, so page 0 becomes position 1. Pages 0 to 2 are the presets 1
            // to 3, page 3 is position 4, and page 4 is position 5.
            final int position = sizePager.getCurrentItem() + 1;
            // For a custom size, both fields must be non-blank and each must be from 1 to 128. Any
            // failure shows a toast and leaves the dialog open. A number too large for an int makes
            // parseInt throw, and the catch shows the size limit.
            if (position == 5) {
                try {
                    // Custom size
                    if (activity.widthInput.getText().toString().equals("")) {
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.width_cannot_be_blank), Toast.LENGTH_SHORT).show();
                    } else if (activity.heightInput.getText().toString().equals("")) {
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.height_cannot_be_blank), Toast.LENGTH_SHORT).show();
                    } else {
                        // The parsed values are stored on the activity before the range checks, so
                        // a rejected size still overwrites them. A width of "200" sets customWidth
                        // to 200 and then shows max_width.
                        activity.customWidth = Integer.parseInt(activity.widthInput.getText().toString().trim());
                        activity.customHeight = Integer.parseInt(activity.heightInput.getText().toString().trim());

                        // The checks run in a fixed order: width minimum, height minimum, width
                        // maximum, height maximum. Only the first failure is reported, so 0 by 200
                        // reports the width minimum.
                        if (activity.customWidth < 1) {
                            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.width_at_least_one), Toast.LENGTH_SHORT).show();
                        } else if (activity.customHeight < 1) {
                            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.height_at_least_one), Toast.LENGTH_SHORT).show();
                        } else if (activity.customWidth > 128) {
                            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.max_width), Toast.LENGTH_SHORT).show();
                        } else if (activity.customHeight > 128) {
                            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.max_height), Toast.LENGTH_SHORT).show();
                        } else {
                            // The dialog is dismissed only after all four checks pass. The size is
                            // copied into ProjectState because the extras below carry a name and
                            // flags but no dimensions.
                            dialog.dismiss();
                            ProjectState.gridColumns = activity.customWidth;
                            ProjectState.gridRows = activity.customHeight;
                            Intent startEditor = new Intent(activity, Draw.class);
                            // All three branches build this same bundle; only the grid size set
                            // before it differs.
                            Bundle dataBundle = new Bundle();
                            dataBundle.putString("storyName", name);
                            dataBundle.putBoolean("newFile", true);
                            dataBundle.putInt("frameNumber", 1);
                            dataBundle.putInt("color", activity.getResources().getColor(R.color.black));
                            dataBundle.putBoolean("fromTitle", true);
                            dataBundle.putBoolean("saveAll", true);
                            dataBundle.putBoolean("loadTempStory", false);
                            startEditor.putExtras(dataBundle);
                            activity.startActivity(startEditor);
                            // Finishing Title removes it from the back stack, so leaving the
                            // editor does not return to this dialog.
                            activity.finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.custom_max_size), Toast.LENGTH_SHORT).show();
                }
            } else if (position == 4) {
                // 128 x 96 preset
                ProjectState.gridColumns = 128;
                ProjectState.gridRows = 96;
                // Preset sizes need no validation, so the dialog is dismissed at once.
                dialog.dismiss();
                Intent startEditor = new Intent(activity, Draw.class);
                Bundle dataBundle = new Bundle();
                dataBundle.putString("storyName", name);
                dataBundle.putBoolean("newFile", true);
                dataBundle.putInt("frameNumber", 1);
                dataBundle.putInt("color", activity.getResources().getColor(R.color.black));
                dataBundle.putBoolean("fromTitle", true);
                dataBundle.putBoolean("saveAll", true);
                dataBundle.putBoolean("loadTempStory", false);
                startEditor.putExtras(dataBundle);
                activity.startActivity(startEditor);
                activity.finish();
            } else {
                dialog.dismiss();
                // selectedSize records the chosen preset. Positions 1, 2 and 3 map to 24x16, 32x24
                // and 48x32. A position above 5 also lands here and leaves ProjectState's grid
                // size as it was.
                activity.selectedSize = position;
                if (activity.selectedSize == 1) {
                    ProjectState.gridColumns = 24;
                    ProjectState.gridRows = 16;
                } else if (activity.selectedSize == 2) {
                    ProjectState.gridColumns = 32;
                    ProjectState.gridRows = 24;
                } else if (activity.selectedSize == 3) {
                    ProjectState.gridColumns = 48;
                    ProjectState.gridRows = 32;
                }
                Intent startEditor = new Intent(activity, Draw.class);
                Bundle dataBundle = new Bundle();
                dataBundle.putString("storyName", name);
                dataBundle.putBoolean("newFile", true);
                dataBundle.putInt("frameNumber", 1);
                dataBundle.putInt("color", activity.getResources().getColor(R.color.black));
                dataBundle.putBoolean("fromTitle", true);
                dataBundle.putBoolean("saveAll", true);
                dataBundle.putBoolean("loadTempStory", false);
                startEditor.putExtras(dataBundle);
                activity.startActivity(startEditor);
                activity.finish();
            }
        }
    }
}
