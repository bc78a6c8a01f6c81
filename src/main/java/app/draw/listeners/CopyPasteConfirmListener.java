package app.draw.listeners;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Draw;

import app.ProjectState;
import app.dialog.FlatDialog;

/**
 * Asks the user to confirm cancelling. On yes, it marks the tutorial as shown, clears the unsaved
 * flag and cancels Draw's export progress dialog.
 */
public class CopyPasteConfirmListener implements View.OnClickListener {

    private final Draw draw;

    public CopyPasteConfirmListener(Draw draw) {
        this.draw = draw;
    }

    public void onClick(View v) {
        // Ask the user to confirm cancelling
        // Make the dialog
        final FlatDialog dialog = new FlatDialog(draw);
        dialog.setContentView(R.layout.copypaste_dialog);
        // Being cancelable means the back key closes this dialog like "No", without changing any
        // state.
        dialog.setCancelable(true);

        // Get the views
        TextView message = (TextView) dialog.findViewById(R.id.message);
        Button yesButton = (Button) dialog.findViewById(R.id.yes);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel);

        // Set the button and message text colors
        yesButton.setTextColor(Color.WHITE);
        cancelButton.setTextColor(Color.WHITE);
        message.setTextColor(Color.BLACK);

        // Set the text
        message.setText(draw.resources.getString(R.string.cancel_question));
        yesButton.setText(draw.resources.getString(R.string.yes));
        cancelButton.setText(draw.resources.getString(R.string.no));

        // Set the listeners of the buttons
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                draw.tutorialShown = true;
                // After this, the discarded work no longer counts as unsaved.
                ProjectState.exportInProgress = false;
                // cancel() is used instead of dismiss(), so that dialog's cancel listener, if any,
                // runs before it closes.
                draw.exportProgressDialog.cancel();

                // Get rid of the dialog
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Show the dialog
        dialog.show();
    }
}
