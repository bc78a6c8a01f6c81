/*
 * Adapter for a list of file names: each row, from file_rowlayout, shows the name and an icon,
 * music for names ending in .mp3 and dir for anything else. Rows are recycled through a RowHolder
 * stored as the view tag, so the child view lookups happen only when a row is first inflated.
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

public class FileListAdapter extends ArrayAdapter<String> {

    public final Context context;
    public final ArrayList<String> items;

    public FileListAdapter(Context context, ArrayList<String> items) {
        super(context, R.layout.file_rowlayout, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View _view, ViewGroup parent) {

        View view = _view;
        RowHolder holder;
        // A null view means no recycled row exists, so the row is inflated without attaching to
        // parent and its child views are cached in a new RowHolder.
        if (view == null) {
            holder = new RowHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.file_rowlayout, parent, false);

            holder.label = (TextView) view.findViewById(R.id.label);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            view.setTag(holder);
        } else
            holder = (RowHolder) view.getTag();

        // A recycled row's old text and icon are both overwritten here, so no row shows another
        // position's data.
        holder.label.setText(items.get(position));
        Bitmap imageBitmap;
        // The match is case-sensitive, so "song.MP3" gets the dir icon; the icon is decoded from
        // resources again on every bind.
        if (items.get(position).endsWith(".mp3"))
            imageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.music);
        else
            imageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dir);

        holder.icon.setImageBitmap(imageBitmap);
        return view;
    }

    public static class RowHolder {
        public TextView label;
        public ImageView icon;
    }

}
