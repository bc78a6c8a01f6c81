/*
 * Shares the exported story file from the Saved folder through a chooser, using a FileProvider
 * content Uri for the file. For mp4 it also prepares MediaStore values. When that Uri is null, it
 * falls back first to a MediaStore insert and then to Saved.getVideoUri. For gif only the MIME
 * type is set, and for any other format the intent carries the stream with no type.
 */
package app.draw.listeners;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import app.ProjectState;
import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Draw;
import com.DorleVia.PixelStudio.activity.Saved;

import java.io.File;

public class ShareStoryListener implements View.OnClickListener
{
	public final Draw.ExportTask exportTask;

	public ShareStoryListener(Draw.ExportTask exportTask)
	{
		this.exportTask = exportTask;
	}

	@Override
	public void onClick(View v)
	{
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);

		File shareFile = new File(ProjectState.sdCardPath + "/PixelStudio/Saved/" + exportTask.draw.fileName + "." + exportTask.draw.format);
		Uri shareUri = FileProvider.getUriForFile(this.exportTask.draw.getApplicationContext(), "com.DorleVia.PixelStudio.provider", shareFile);

		if(exportTask.draw.format.equals("mp4"))
		{
			ContentValues values = new ContentValues(4);
			// DATE_ADDED is counted in seconds, hence the division of milliseconds by 1000.
			long current = System.currentTimeMillis() / 1000;
			values.put(MediaStore.Video.Media.DATE_ADDED, current);
			values.put(MediaStore.Video.Media.MIME_TYPE, "video/" + exportTask.draw.format);
			values.put(MediaStore.Video.Media.DATA, ProjectState.sdCardPath + "/PixelStudio/Saved/" + exportTask.draw.fileName + "." + exportTask.draw.format);
			ContentResolver contentResolver = this.exportTask.draw.getContentResolver();
			
			Uri base = shareUri;
			if (base == null)
				base = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

			shareIntent.setType("video/" + exportTask.draw.format);
			// With no Uri from either the provider or the insert, the file path is looked up
			// through Saved.getVideoUri and parsed.
			if (base == null)
				shareUri = Uri.parse(Saved.getVideoUri(exportTask.context, ProjectState.sdCardPath + "/PixelStudio/Saved/" + exportTask.draw.fileName + "." + exportTask.draw.format));
			else
				shareUri = base;
				
			shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
		}
		else if (exportTask.draw.format.equals("gif"))
		{
			shareIntent.setType("image/gif");
		}
		// This runs for every format, so the gif branch also sends the provider Uri.
		shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
		this.exportTask.draw.startActivity(Intent.createChooser(shareIntent, this.exportTask.draw.resources.getString(R.string.share_with)));
	}
}
