/*
 * Handles the parent-folder button of the PNG picker by popping the shared path stack and
 * relisting the path now on top. The bottom entry of the stack is the starting folder. With one or
 * zero entries nothing is popped, and a cannot-go-higher toast is shown instead.
 */
package app.draw.listeners;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.gallery.FileRowAdapter;
import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Draw;
import common.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

public class ParentFolderListener implements View.OnClickListener
{
	public final Draw draw;
	public final Stack<String> pathStack;
	public final TextView pathView;
	public final ListView listView;

	public ParentFolderListener(Draw draw, Stack<String> pathStack, TextView pathView, ListView listView)
	{
		this.draw = draw;
		this.pathStack = pathStack;
		this.pathView = pathView;
		this.listView = listView;
	}

	@Override
	public void onClick(View v)
	{
		// For example, a stack [root, root/a] pops back to root and lists it, while [root] alone
		// only shows the toast.
		if(this.pathStack.size() > 1)
		{
			this.pathStack.pop();
			String currentPath = this.pathStack.peek();
			this.pathView.setText(currentPath);

			File[] fList = new File(currentPath).listFiles();
			ArrayList<String> files = new ArrayList<>();

			for (int i = 0; i < fList.length; i++)
			{
				if ((fList[i].isDirectory()) || (fList[i].toString().endsWith(".png")) || fList[i].isDirectory() || fList[i].toString().endsWith(".PNG"))
					files.add(fList[i].toString());
			}

			// Entries are sorted as full path strings, matching the order used when a folder is
			// opened.
			Collections.sort(files);
			FileRowAdapter parentAdapter = new FileRowAdapter(v.getContext(), files);
			this.listView.setAdapter(parentAdapter);
		}
		else
		{
			AppUtils.showToast(this.draw.resources, R.string.cannot_go_higher, this.draw.getApplicationContext(), Toast.LENGTH_SHORT);
		}
	}
}
