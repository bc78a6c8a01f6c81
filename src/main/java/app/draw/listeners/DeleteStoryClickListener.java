/*
 * Deletes a project when its confirm button is clicked. It empties and removes the project's
 * Converted and Objects folders, then empties and removes the project folder, then deletes the
 * matching thumbnail; all of these sit under ProjectState.sdCardPath/PixelStudio. On success it
 * clears ProjectState.projectDirectory, shows a toast and reloads the project list.
 */
package app.draw.listeners;

import android.view.View;
import android.widget.Toast;

import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Title;

import java.io.File;

import app.ProjectState;
import app.dialog.FlatDialog;

public class DeleteStoryClickListener implements View.OnClickListener {

    public final Title activity;
    public final String storyName;
    public final FlatDialog dialog;

    public DeleteStoryClickListener(Title activity, String storyName, FlatDialog dialog) {
        this.activity = activity;
        this.storyName = storyName;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        boolean projectDeleted = false;

        // Subfolders are emptied first because File.delete removes only empty directories. If they
        // were still there, the main folder pass below could not delete them and the folder would
        // stay.
        File pngCache = new File(ProjectState.sdCardPath + "/PixelStudio/" + storyName + "/Converted/");
        if (pngCache.exists() && pngCache.isDirectory()) {
            File[] images = pngCache.listFiles();
            if (images != null) {
                for (File toRemove: images) {
                    // The result of each per-file delete is ignored; only the folder delete that
                    // follows sets projectDeleted.
                    toRemove.delete();
                }
            }
            projectDeleted = pngCache.delete();
        }

        File obj = new File(ProjectState.sdCardPath + "/PixelStudio/" + storyName + "/Objects/");
        if (obj.exists() && obj.isDirectory()) {
            File[] image = obj.listFiles();
            if (image != null) {
                for (File toRemove: image) {
                    toRemove.delete();
                }
            }
            projectDeleted = obj.delete();
        }

        File mainFolder = new File(ProjectState.sdCardPath + "/PixelStudio/" + storyName);
        if (mainFolder.isDirectory()) {
            File[] files = mainFolder.listFiles();
            if (files != null) {
                for (File toRemove: files) {
                    toRemove.delete();
                }
            }
            // Each later step overwrites projectDeleted, so the step that ran last decides the
            // toast. For example, if a thumbnail exists, its delete result wins over the folder
            // results.
            projectDeleted = mainFolder.delete();
        }

        File thumbnails = new File(ProjectState.sdCardPath + "/PixelStudio/thumbnails/");
        if (thumbnails.isDirectory()) {
            for (File filePath : thumbnails.listFiles()) {
                // The match is on the exact file name: story "cat" removes only
                // thumbnails/cat.jpg.
                if (filePath.getName().equals(storyName + ".jpg")) {
                    projectDeleted = filePath.delete();
                }
            }
        }

        if (projectDeleted) {
            ProjectState.projectDirectory = "";
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.deleted), Toast.LENGTH_SHORT).show();
            activity.loadProjects();
        }

        // The dialog is dismissed whether or not anything was deleted.
        dialog.dismiss();
    }
}
