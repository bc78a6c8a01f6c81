/*
 * Handles a tap in a folder-browsing list. An entry whose path contains "/_export_" is imported:
 * the dialog closes and Title's ImportProjectTask runs on that path. Any other entry is opened as
 * a folder, so its path is pushed on the shared path stack, shown in the path view, and the list
 * adapter is replaced with its contents. FolderUpListener pops the same stack to go back one
 * level.
 */
package app.draw.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.DorleVia.PixelStudio.activity.Title;

import app.dialog.FlatDialog;
import app.gallery.ExportRowAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

public class FolderClickListener implements AdapterView.OnItemClickListener {

    private final Title title;
    private final ListView list;
    private final FlatDialog dialog;
    private final TextView pathView;
    private final Stack<String> pathStack;

    public FolderClickListener(Title title, ListView list, FlatDialog dialog, TextView pathView,
                               Stack<String> pathStack) {
        this.title = title;
        this.list = list;
        this.dialog = dialog;
        this.pathView = pathView;
        this.pathStack = pathStack;
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        if (list.getItemAtPosition(position).toString().contains("/_export_")) {
            dialog.dismiss();

            // Start the background exporting
            try {
                // A failure to create or start the task is only logged; the dialog is already
                // dismissed by then.
                title.new ImportProjectTask(
                        list.getItemAtPosition(position).toString())
                        .execute();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            // List all files in the folder
            File[] files = new File(list.getItemAtPosition(position).toString()).listFiles();

            // Create our list of file names
            ArrayList<String> fileNames = new ArrayList<String>();
            pathView.setText(
                    list.getItemAtPosition(position).toString());
            // Each opened folder adds one stack entry, which the up button later pops to return
            // here.
            pathStack.push(list.getItemAtPosition(position).toString());
            // listFiles returns null for a folder that cannot be listed; it then shows empty.
            for (int i = 0; files != null && i < files.length; i++) {
                // Only folders and export entries are listed, e.g. "/sdcard/a/b" and
                // "/sdcard/a/_export_x" are kept while "/sdcard/a/pic.png" is dropped; sorting
                // then orders them by full path string.
                if (files[i].isDirectory() || files[i].toString().contains("/_export_")) {
                    fileNames.add(files[i].toString());
                }
            }

            // Sort the list
            Collections.sort(fileNames);

            // Display the files
            ExportRowAdapter adapter = new ExportRowAdapter(v.getContext(), fileNames);
            list.setAdapter(adapter);
        }
    }
}
