/*
 * Each listing holds full path strings, and the clicked item's string picks the action by its
 * extension: anything not ending in .png or .PNG is treated as a folder. Opening a folder pushes
 * its path onto the shared stack and updates the path label. The parent-folder button later pops
 * that same stack to go back.
 */
package app.draw.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.FlatDialog;
import app.gallery.FileRowAdapter;
import com.DorleVia.PixelStudio.activity.Draw;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

/**
 * Item click in the PNG picker. Folders are opened and listed in place; a PNG is passed to
 * pickListener and closes the dialog.
 */
public class FolderBrowseListener implements AdapterView.OnItemClickListener
{
	public final Draw draw;
	public final ListView listView;
	public final Draw.FilePickListener pickListener;
	public final FlatDialog dialog;
	public final TextView pathView;
	public final Stack<String> pathStack;

	public FolderBrowseListener(Draw draw, ListView listView, Draw.FilePickListener pickListener, FlatDialog dialog, TextView pathView, Stack<String> pathStack)
	{
		this.draw = draw;
		this.listView = listView;
		this.pickListener = pickListener;
		this.dialog = dialog;
		this.pathView = pathView;
		this.pathStack = pathStack;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The test is case-sensitive and covers only these two spellings, so a name such as x.Png
		// is taken as a folder.
		if(!this.listView.getItemAtPosition(position).toString().endsWith(".png") && !this.listView.getItemAtPosition(position).toString().endsWith(".PNG"))
		{
			// Navigate to the folder
			File[] fList = new File(this.listView.getItemAtPosition(position).toString()).listFiles();
			ArrayList<String> files = new ArrayList<>();

			this.pathView.setText(this.listView.getItemAtPosition(position).toString());
			pathStack.push(this.listView.getItemAtPosition(position).toString());

			// listFiles returns null when the path is not a readable directory; the listing then
			// shows empty, but the path has already been pushed.
			if ((fList != null))
			{
				for (int i = 0; i < fList.length; i++)
				{
					if (fList[i].isDirectory() || fList[i].toString().endsWith(".png") || fList[i].isDirectory() || fList[i].toString().endsWith(".PNG"))
						files.add(fList[i].toString());
				}
			}

			// Sorting full path strings orders entries lexicographically, mixing folders and PNGs
			// instead of grouping them.
			Collections.sort(files);
			FileRowAdapter folderAdapter = new FileRowAdapter(view.getContext(), files);
			this.listView.setAdapter(folderAdapter);
		}
		else
		{
			// Return the image as a string representing path
			String fileString = this.listView.getItemAtPosition(position).toString();
			// The chosen path is handed to the callback before the dialog closes.
			pickListener.onFilePicked(fileString);
			this.dialog.dismiss();
		}
	}
}
