/*
 * Lists strings in file_rowlayout rows and picks each row's icon from its text. Entries containing
 * "/_export_" get the ps drawable and all others the dir drawable. Row views are reused through a
 * holder stored as the view's tag.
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

public class ExportRowAdapter extends ArrayAdapter<String> {
	public final Context context;
	public final ArrayList<String> items;

	public ExportRowAdapter(Context context, ArrayList<String> items) {
		super(context, R.layout.file_rowlayout, items);
		this.context = context;
		this.items = items;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		RowViewHolder holder;

		// A null convertView means there is no recycled row, so a new row is inflated and keeps
		// its label and icon lookups in a holder set as its tag; reused rows then skip
		// findViewById.
		if (convertView == null) {
			holder = new RowViewHolder();

			LayoutInflater inflater = LayoutInflater.from(this.context);
			rowView = inflater.inflate(R.layout.file_rowlayout, parent, false);
			holder.label = (TextView) rowView.findViewById(R.id.label);
			holder.icon = (ImageView) rowView.findViewById(R.id.icon);

			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (RowViewHolder) convertView.getTag();
		}

		holder.label.setText(items.get(position));

		// Both icons are decoded on every call, before the test picks one.
		Bitmap ps = BitmapFactory.decodeResource(context.getResources(), R.drawable.ps);
		Bitmap directory = BitmapFactory.decodeResource(context.getResources(), R.drawable.dir);
		if (items.get(position).contains("/_export_"))
			holder.icon.setImageBitmap(ps);
		else
			holder.icon.setImageBitmap(directory);
		return rowView;
	}

	public static class RowViewHolder {
		public TextView label;
		public ImageView icon;
	}
}
