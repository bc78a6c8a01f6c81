/*
 * Handles the export button of a story dialog by zipping the project folder and offering the zip
 * to other apps through a chooser. Export runs only when Draw.watermarkRemoved is set; otherwise
 * the rate dialog is shown instead. It also needs no marked frames, no pending save request and
 * canPlay set, or a blocking save-first dialog replaces the export. Any exception is printed and
 * swallowed, so a failure leaves the UI as it was at that point.
 */
package app.draw.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ProjectState;
import app.dialog.FlatDialog;
import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Draw;

import java.io.File;

public class ExportClickListener implements View.OnClickListener
{
	public final Draw draw;
	public final FlatDialog dialog;
	public final String fileName;

	public ExportClickListener(Draw draw, FlatDialog dialog, String fileName)
	{
		this.draw = draw;
		this.dialog = dialog;
		this.fileName = fileName;
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			if (this.draw.watermarkRemoved)
			{
				if (this.draw.markedFrames.size() == 0 && !this.draw.hasSaveRequested && this.draw.canPlay)
				{
					Toast.makeText(this.draw, this.draw.getText(R.string.preparing), Toast.LENGTH_SHORT).show();
					// The source folder and the _export_ zip both sit in the app folder under
					// ProjectState.sdCardPath; zipFolder's boolean result chooses between sharing
					// and the failure toast.
					if (this.draw.zipFolder(new File(ProjectState.sdCardPath + "/PixelStudio/" + fileName), new File(ProjectState.sdCardPath + "/PixelStudio/" + "_export_" + fileName + ".zip")))
					{
						// Get and open in an app of user's choice
						File storyFile = new File(ProjectState.sdCardPath + "/PixelStudio/" + "_export_" + fileName + ".zip");
						// FileProvider turns the zip's file path into a content Uri to put in the
						// send intent.
						Uri storyUri = FileProvider.getUriForFile(this.draw.getApplicationContext(), "com.DorleVia.PixelStudio.provider", storyFile);

						Intent exportIntent = new Intent();

						exportIntent.setAction(Intent.ACTION_SEND);
						exportIntent.putExtra(Intent.EXTRA_STREAM, storyUri);
						exportIntent.setType("application/zip");

						// App picker
						this.draw.startActivity(Intent.createChooser(exportIntent, this.draw.getResources().getText(R.string.export_story)));
					}
					else
					{
						Toast.makeText(this.draw, this.draw.getText(R.string.export_failed), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					final FlatDialog saveDialog = new FlatDialog(this.draw);
					saveDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					saveDialog.setContentView(R.layout.save_first_dialog);
					// Not cancelable, so only the OK button below can close it.
					saveDialog.setCancelable(false);

                    Button okButton = (Button) saveDialog.findViewById(R.id.ok);
					okButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							saveDialog.dismiss();
						}
					});

					// The story dialog closes before the save-first dialog is shown.
					this.dialog.dismiss();
					saveDialog.show();
				}
            }
			else
				Draw.showRateDialog(draw);

			this.dialog.dismiss();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
