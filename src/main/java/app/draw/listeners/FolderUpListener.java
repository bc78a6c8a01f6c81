/*
 * Moves the folder-browsing list up one level. It pops the current folder off the path stack it
 * shares with FolderClickListener, shows the new top in the path view, and relists that folder
 * with the same filter and sort.
 */
package app.draw.listeners;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Title;

import app.gallery.ExportRowAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

public class FolderUpListener implements View.OnClickListener {

    private final Title title;
    private final Stack<String> pathStack;
    private final TextView pathView;
    private final ListView list;

    public FolderUpListener(Title title, Stack<String> pathStack, TextView pathView, ListView list) {
        this.title = title;
        this.pathStack = pathStack;
        this.pathView = pathView;
        this.list = list;
    }

    public void onClick(View v) {

        // The bottom entry is the root and is never popped, e.g. a stack of [root, root/a] returns
        // to root, while a stack holding only root shows the cannot-go-higher toast.
        if (pathStack.size() > 1) {
            pathStack.pop();
            String top = pathStack.peek();
            pathView.setText(top);

            // List all files in the folder
            File[] files = new File(top).listFiles();

            // Create our list of file names
            ArrayList<String> fileNames = new ArrayList<String>();
            for (int i = 0; i < files.length; i++) {
                // Keeps only folders and paths containing "/_export_", the same rule
                // FolderClickListener uses, so both directions show the same kind of list.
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
        else {
            Toast.makeText(title.getApplicationContext(),
                    title.getText(R.string.cannot_go_higher), Toast.LENGTH_SHORT).show();
        }
    }
}
