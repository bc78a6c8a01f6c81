/*
 * Shows a list of file paths, one per file_rowlayout row, with a preview image for PNG files and a
 * folder icon for everything else. Rows are recycled through a holder stored as the view's tag.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.DorleVia.PixelStudio.R;

import java.util.ArrayList;

public class FileRowAdapter extends ArrayAdapter<String> {
	public final Context context;
	public final ArrayList<String> items;

	public FileRowAdapter(Context context, ArrayList<String> items) {
		super(context, R.layout.file_rowlayout, items);
		this.context = context;
		this.items = items;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		FileRowHolder fileRowHolder;

		if (convertView == null) {
			fileRowHolder = new FileRowHolder();

			LayoutInflater inflater = LayoutInflater.from(this.context);
			rowView = inflater.inflate(R.layout.file_rowlayout, parent, false);
			fileRowHolder.label = (TextView) rowView.findViewById(R.id.label);
			fileRowHolder.icon = (ImageView) rowView.findViewById(R.id.icon);

			rowView.setTag(fileRowHolder);
		} else {
			rowView = convertView;
			fileRowHolder = (FileRowHolder) convertView.getTag();
		}

		fileRowHolder.label.setText(items.get(position));

		String item = items.get(position);
		// The test only checks the end of the name and is case-sensitive: "a.png" and "a.PNG"
		// match, while "a.Png" takes the folder branch.
		if (item.endsWith("PNG") || item.endsWith("png")) {
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// Halves each side while decoding, so an 800x600 image loads as 400x300, a quarter
				// of the pixels.
				opt.inSampleSize = 2;
				// The list entry itself is the file path, so entries must be full paths the app
				// can read.
				Bitmap story = BitmapFactory.decodeFile(item, opt);
				fileRowHolder.icon.setImageBitmap(story);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			Bitmap directory = BitmapFactory.decodeResource(context.getResources(), R.drawable.dir);
			fileRowHolder.icon.setImageBitmap(directory);
		}
		return rowView;
	}

	public static class FileRowHolder {
		public TextView label;
		public ImageView icon;
	}
}
