/*
 * Loads a saved object into the draw view's selection mask and puts Draw into move mode so the
 * object can be dragged onto the frame. When the task is not restoring, the object is read from
 * the project's Objects folder, either as text or as a PNG, and the UI switches to the move-object
 * box. The text form holds either comma-separated colors or two-digit palette indices. When the
 * task is restoring, the call is handed to Draw.loadObject instead.
 */
package app.draw.listeners;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import app.ProjectState;
import app.gallery.ImageListAdapter.ItemActionListener;
import com.DorleVia.PixelStudio.DrawView;
import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Draw;
import common.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class StoryObjectLoader implements ItemActionListener
{
	public final Draw.ObjectLoadTask task;

	public StoryObjectLoader(Draw.ObjectLoadTask task)
	{
		this.task = task;
	}

	@Override
	public void loadObject(final String name)
	{
		if(!this.task.restoring)
		{
			// Extract object data and set up for selection mode

			final Draw draw = this.task.draw;
			String projectName = this.task.projectName;
			final DrawView dv = draw.drawView;

			dv.selectionMask.reset();

			// Read the object from its text file
			if(!name.endsWith(".object"))
			{
				String filePath = ProjectState.sdCardPath + "/PixelStudio/" + projectName + "/Objects/" + name + ".object";
				File objectFile = new File(filePath);
				StringBuilder pixelBuilder = new StringBuilder();

				try
				{
					FileReader fr = new FileReader(objectFile);
					BufferedReader br = new BufferedReader(fr);
					String line;

					// Lines are joined with no separator, so the file is treated as one continuous
					// value string.
					while ((line = br.readLine()) != null)
						pixelBuilder.append(line);
					br.close();
				}
				catch (IOException e)
				{
					// A failed read stops the load, as there is no object text to parse.
					e.printStackTrace();
					AppUtils.showToast(draw.resources, R.string.error, draw.getApplicationContext(), Toast.LENGTH_SHORT);
					return;
				}

				dv.moveOffsetX = 0;
				dv.moveOffsetY = 0;
				int format = 0;

				// Any comma marks the color-list format; otherwise the text is read as fixed
				// two-character palette indices.
				if(pixelBuilder.toString().contains(","))
					format = 2;

				// Comma-separated color values
				if (format == 2)
				{
					String[] values = pixelBuilder.toString().split(",");
					// The buffer is grid-sized, but only frameWidth by frameHeight cells are
					// filled, so the rest stay 0, which is transparent in ARGB.
					int[] colorData = new int[ProjectState.gridColumns * ProjectState.gridRows];
					int index = 0;

					// Values are stored column by column because x is the outer loop: value k
					// lands at x = k / frameHeight, y = k % frameHeight.
					for (int x = 0; x < dv.frameWidth; x++)
					{
						for (int y = 0; y < dv.frameHeight; y++)
						{
							// Convert transparent pixels back to transparency
							int pixelColor = Integer.parseInt(values[index]);

							if (pixelColor == 16724736)
								pixelColor = Color.TRANSPARENT;

							colorData[y * ProjectState.gridColumns + x] = pixelColor;
							index++;
						}
					}

					Bitmap charBitmap = Bitmap.createBitmap(colorData, ProjectState.gridColumns, ProjectState.gridRows, Bitmap.Config.ARGB_8888);
					dv.selectionMask.reset();
					dv.selectionMask.bitmap = charBitmap;
				}
				// Two-digit palette indices
				else
				{
					int index = 0;

					for (int x = 0; x < dv.frameWidth; x++)
					{
						for (int y = 0; y < dv.frameHeight; y++)
						{
							// For example, the text "0312" gives palette index 3 at (0,0) and 12
							// at (0,1) when frameHeight is at least 2.
							int paletteIndex = Integer.parseInt(pixelBuilder.substring(index, index + 2));
							int pixelColor = dv.paletteColor(paletteIndex);

							// Palette index 0 always becomes transparent, whatever color the
							// palette holds at that slot.
							if (paletteIndex == 0)
								dv.selectionMask.setPixel(x, y, Color.TRANSPARENT);
							else
								dv.selectionMask.setPixel(x, y, pixelColor);
							index += 2;
						}
					}
				}
			}
			// Load the object from its PNG file
			else
			{
				Bitmap newSelection = BitmapFactory.decodeFile(ProjectState.sdCardPath + "/PixelStudio/" + projectName + "/Objects/" + name + ".png");
				dv.selectionMask.reset();
				// The object is drawn into the grid-sized mask at the top left, as the text
				// formats are, since moving reads the mask across the whole frame.
				dv.selectionMask.bitmap = dv.selectionMask.bitmap.copy(Bitmap.Config.ARGB_8888, true);
				new Canvas(dv.selectionMask.bitmap).drawBitmap(newSelection, 0, 0, null);
			}

			dv.onSizeChanged(dv.getWidth(), dv.getHeight(), 0, 0);
			dv.moving = true;
			dv.pendingSelection = true;
			dv.gridDirty = true;
			dv.invalidateSelectionBitmap();
			draw.dialog.dismiss();
			draw.frameInfoText.setVisibility(View.GONE);
			draw.frameLabel.setVisibility(View.GONE);
			draw.speedText.setVisibility(View.GONE);
			draw.totalTimeText.setVisibility(View.GONE);
			// Besides the frame widgets, the colors, pencil, bucket and select buttons are hidden
			// while the move-object box and drag hint are shown.
			draw.colorsButton.setVisibility(View.GONE);
			draw.arrowsLayout.setVisibility(View.GONE);
			draw.scrollView.setVisibility(View.GONE);
			draw.pencilButton.setVisibility(View.GONE);
			draw.bucketButton.setVisibility(View.GONE);
			draw.selectButton.setVisibility(View.GONE);
			draw.moveObjectBox.setVisibility(View.VISIBLE);
			draw.dragInfoText.setVisibility(View.VISIBLE);
			draw.dragInfoText.setText(draw.resources.getString(R.string.drag_object_info));
		}
		else
			this.task.draw.loadObject(name, this.task.projectName);
	}
}
