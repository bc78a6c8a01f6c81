package app.draw.listeners;

import android.view.View;
import android.widget.TextView;

import com.DorleVia.PixelStudio.activity.Draw;

/** Sets the listener on the label to use to display the selected file */

public class TextPromptListener implements View.OnClickListener {

    private final Draw draw;
    private final TextView label;

    public TextPromptListener(Draw draw, TextView v) {
        this.draw = draw;
        this.label = v;
    }

    /**
     * Opens the file picker. The label shows the full path of the picked file, so the path can be
     * read back from the label later.
     */
    public void onClick(View v) {

        // Show the file picker
        Draw.showFilePicker(draw, new Draw.FilePickListener() {

            @Override
            public void onFilePicked(String fullPath) {
                label.setText(fullPath);
            }
        });
    }
}
