/*
 * Holds the Draw activity together with the import dialog's progress bar, message, list and dialog
 * as public fields, typed as a Draw.ProjectScanTask.ProjectCallback. SpriteItemClickListener reads
 * its list and dialog when an item is chosen.
 */
package app.draw.listeners;

import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.DorleVia.PixelStudio.activity.Draw;

import app.dialog.FlatDialog;

public class ImportProgressHolder implements Draw.ProjectScanTask.ProjectCallback {

    public final Draw draw;
    public final ProgressBar progress;
    public final TextView message;
    public final ListView list;
    public final FlatDialog dialog;

    public ImportProgressHolder(Draw draw, ProgressBar progress, TextView message, ListView list,
                                FlatDialog dialog) {
        this.draw = draw;
        this.progress = progress;
        this.message = message;
        this.list = list;
        this.dialog = dialog;
    }
}
