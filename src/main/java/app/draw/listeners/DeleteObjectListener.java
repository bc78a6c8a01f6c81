/*
 * Deletes a saved object from the current project. The click removes the object's .png and .object
 * files from the project's Objects folder and shows a toast only if at least one file was removed.
 * It then closes both this confirm dialog and the Draw activity's own dialog, and asks Draw to
 * recheck and reload the project's objects.
 */
package app.draw.listeners;

import android.view.View;
import android.widget.Toast;

import app.ProjectState;
import app.dialog.FlatDialog;
import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Draw;
import common.util.AppUtils;

import java.io.File;

public class DeleteObjectListener implements View.OnClickListener
{
	public final Draw draw;
	public final String fileName;
	public final FlatDialog dialog;

	public DeleteObjectListener(Draw draw, String fileName, FlatDialog dialog)
	{
		this.draw = draw;
		this.fileName = fileName;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		String filePath = ProjectState.sdCardPath + "/PixelStudio/" + this.draw.projectName + "/Objects/";
		File directory = new File(filePath);

		boolean deleted = false;
		if(directory.exists())
		{
			File[] files = directory.listFiles();
			for (File file : files)
			{
				if (file.getName().equals(this.fileName + ".png") || file.getName().equals(this.fileName + ".object"))
				{
					// The |= keeps deleted true once any one file is removed, even if a later
					// delete fails.
					deleted |= file.delete();
				}
			}
			// The Objects directory itself goes only when it is empty.
			directory.delete();
		}

		if (deleted)
			AppUtils.showToast(this.draw.resources, R.string.object_deleted, this.draw.getApplicationContext(), Toast.LENGTH_SHORT);

		this.dialog.dismiss();
		this.draw.dialog.dismiss();
		this.draw.checkObjectsAndLoad(this.draw.projectName, false);
	}
}
