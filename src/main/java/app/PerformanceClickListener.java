package app;

import android.content.DialogInterface;

import com.DorleVia.PixelStudio.activity.Title;

/**
 * Positive button of the storage permission dialog: asks for storage permission again.
 */
public class PerformanceClickListener implements DialogInterface.OnClickListener {

    private final Title title;

    public PerformanceClickListener(Title title) {
        this.title = title;
    }

    public void onClick(DialogInterface dialog, int which) {
        title.requestStoragePermission();
    }
}
