/*
 * Deletes one saved file from the PixelStudio/Saved folder after the user confirms, along with the
 * preview image that animations keep beside them. It then updates the Saved activity's state
 * directly: it removes the name from the adapter's file list, notifies the pager's adapter, and
 * resets the title, menu items, share intent and empty view to match. The confirm dialog is closed
 * whether or not anything was deleted.
 */
package app.draw.listeners;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Saved;

import app.ProjectState;
import app.dialog.FlatDialog;

import java.io.File;

public class DeleteSavedListener implements View.OnClickListener {

    private final Saved activity;
    private final String fileName;
    private final FlatDialog dialog;

    public DeleteSavedListener(Saved activity, String fileName, FlatDialog dialog) {
        this.activity = activity;
        this.fileName = fileName;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        // Remove the saved file
        File file = new File(ProjectState.sdCardPath + "/PixelStudio/Saved/" + fileName);
        if (file.exists()) {
            file.delete();
        }

        // Animations also have a preview image next to them
        if (fileName.endsWith(".mp4") || fileName.endsWith(".3gp") ||
                fileName.endsWith(".gif")) {
            // The preview is the name without its extension, prefixed with an underscore, e.g.
            // "walk.gif" gives "_walk.jpg" in the same Saved folder.
            File previewFile = new File(ProjectState.sdCardPath+ "/PixelStudio/Saved" + "/_" +
                    fileName.substring(0,fileName.lastIndexOf('.')) + ".jpg");
            previewFile.delete();
        }

        // Remove the image from the list of saved images and refresh the viewpager
        if (activity.adapter.getCount() > 0) {
            int index = activity.adapter.files.indexOf(fileName);
            try {
                // Any exception while removing the entry or showing the empty view is only logged,
                // so the pager refresh and the toast below still run.
                activity.adapter.files.remove(index);

                // Nothing left to show
                if (activity.adapter.files.size() == 0) {
                    activity.deleteItem.setVisible(false);
                    activity.shareItem.setVisible(false);
                    activity.emptyView.setTextColor(Color.BLUE);
                    activity.emptyView.setText(activity.getString(R.string.no_saved_files));
                    activity.emptyView.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            activity.pager.getAdapter().notifyDataSetChanged();
            // With pages left, the title shows the name of the page now shown and the share intent
            // is rebuilt for it; with none, the title falls back to the app name and both menu
            // items are hidden.
            if (activity.adapter.getCount() != 0) {
                activity.getSupportActionBar().setTitle(
                        activity.adapter.getItem(
                                activity.pager.getCurrentItem()));
                activity.shareProvider.setShareIntent(activity.createShareIntent());
            } else {
                activity.getSupportActionBar().setTitle("Pixel Studio");
                activity.deleteItem.setVisible(false);
                activity.shareItem.setVisible(false);
            }

            // Let the user know the file was deleted successfully
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.deleted),
                    Toast.LENGTH_SHORT).show();

        }

        dialog.dismiss();
    }
}
