/*
 * RecyclerView adapter for saved drawings named by items, each row showing a title, a thumbnail
 * read from directory and edit and trash buttons. onCreateViewHolder inflates list_adapter_item
 * into an ItemHolder; onBindViewHolder fills it and attaches four click listeners, each given this
 * adapter and the row position. editable chooses the thumbnail extension and whether the edit
 * button shows, and readOnly then hides both buttons.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.DorleVia.PixelStudio.R;

import java.io.File;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * When true, both buttons are hidden whatever editable says.
     */
    public boolean readOnly;
    public List<String> items;
    /**
     * Joined straight onto each item name, so it needs its own trailing separator: "dir/" + "cat"
     * + ".png" gives "dir/cat.png".
     */
    public String directory;
    public boolean editable;
    public ItemActionListener listener;

    public ImageListAdapter(Context context, boolean readOnly, List<String> items,
                        String directory, boolean editable, ItemActionListener listener) {
        this.context = context;
        this.readOnly = readOnly;
        this.items = items;
        this.directory = directory;
        this.editable = editable;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        // Convert _ to spaces
        String title = items.get(position).replace("_", " ");
        // The cut is at the first dot, so "v1.2.object" becomes "v1", and "my_cat.object" becomes
        // "my cat".
        if (title.endsWith(".object"))
            title = title.substring(0, title.indexOf('.'));
        itemHolder.titleView.setText(title);

        String thumbPath;
        if (editable) {
            // Editable items look for a .png thumbnail; all others look for a .jpg.
            thumbPath = directory + items.get(position) + ".png";
        } else
            thumbPath = directory + items.get(position) + ".jpg";
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Names already ending in .object get no subsampling; others decode at a quarter of the
        // width and height, 1/16 of the pixels.
        if (!thumbPath.endsWith(".object.png"))
            if (editable)
                options.inSampleSize = 4;
            else
                options.inSampleSize = 4;
        Bitmap imageBitmap;
        // A missing thumbnail falls back to the no_image drawable, decoded with the same options
        // and not enlarged by the matrix.
        if ((new File(thumbPath)).exists()) {
            Bitmap smallBitmap = BitmapFactory.decodeFile(thumbPath, options);
            Matrix matrix = new Matrix();
            // An 8x scale with filtering off keeps hard pixel edges: a 64x64 file decoded at
            // inSampleSize 4 becomes 16x16 and is enlarged to 128x128.
            matrix.setScale(8, 8);

            imageBitmap = Bitmap.createBitmap(smallBitmap,
                    0, 0, smallBitmap.getWidth(), smallBitmap.getHeight(), matrix, false);
        } else
            imageBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.no_image, options);
        itemHolder.imageView.setImageBitmap(imageBitmap);

        // Both visibility states are set on every bind because holders are recycled and would
        // otherwise keep an earlier row's state.
        if (editable) {
            itemHolder.editButton.setVisibility(View.VISIBLE);
            itemHolder.editButton.setBackgroundResource(R.drawable.pencil_color);
        } else {
            itemHolder.editButton.setVisibility(View.GONE);
        }
        itemHolder.trashButton.setBackgroundResource(R.drawable.trash_color);

        if (readOnly) {
            itemHolder.editButton.setVisibility(View.GONE);
            itemHolder.trashButton.setVisibility(View.GONE);
        }

        // Attach Listener
        itemHolder.itemView.setOnClickListener(new ItemPickListener(this, position));
        // Fresh listeners on each bind capture the current position, so a recycled holder does not
        // keep an earlier row's index.
        itemHolder.imageView.setOnClickListener(new ItemOpenListener(this, position));
        itemHolder.editButton.setOnClickListener(new LoadStoryListener(this, position));
        itemHolder.trashButton.setOnClickListener(new DrawDeleteListener(this, position));
    }

    /**
     * The click listeners receive the adapter, so they can reach this callback through its
     * listener field.
     */
    public interface ItemActionListener {
        void loadObject(String name);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_adapter_item,
                parent, false);
        return new ItemHolder(view);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView imageView;
        public ImageButton trashButton, editButton;

        public ItemHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.title);
            imageView = (ImageView) view.findViewById(R.id.image);
            // button1 is the trash button and button2 the edit button.
            trashButton = (ImageButton) view.findViewById(R.id.button1);
            editButton = (ImageButton) view.findViewById(R.id.button2);
        }
    }

}
