/*
 * Fills a RecyclerView grid of stories. Each entry shows a label made from its name and a
 * thumbnail from directory + name + ".png" or ".jpg", loaded on the thread pool, with open, edit
 * and delete handlers bound to its position. The entry "_ad" gets view type 1 and is not bound.
 * While a load runs, the ImageView holds an AsyncDrawable that points weakly at its current task.
 * Through it, taskOf can find a pending load, cancel it on rebind and let only the latest task set
 * the image.
 */
package app.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;


import com.DorleVia.PixelStudio.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StoryGridAdapter extends RecyclerView.Adapter<StoryGridAdapter.GridViewHolder> {
    /**
     * Declares no methods; the open and delete listeners cast it to Title, so callers must pass
     * that activity here.
     */
    public interface StoryActions {
    }

    public List<String> items = new ArrayList<>();
    public boolean pngMode = false;
    public boolean hideActions;
    /**
     * Joined directly to each name, so it needs its own trailing separator: "/x/thumbs/" plus
     * "tree" gives "/x/thumbs/tree.png".
     */
    public String directory;
    public StoryActions actions;
    public Context context;

    public StoryGridAdapter(Context context, boolean hideActions, List<String> items, String directory, boolean pngMode, StoryActions actions) {
        this.context = context;
        this.hideActions = hideActions;
        this.items = items;
        this.directory = directory;
        this.pngMode = pngMode;
        this.actions = actions;
    }

    @Override public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_layout, parent, false);
        return new GridViewHolder(view);
    }

    @Override public void onBindViewHolder(@NonNull GridViewHolder holder, int position) {
        if(!items.get(position).equals("_ad")) {
            // Underscores become spaces and a ".object" suffix is cut at the first dot, so
            // "old_tree.object" shows as "old tree".
            String label = items.get(position).replace("_", " ");
            if (label.endsWith(".object"))
                label = label.substring(0, label.indexOf("."));

            holder.title.setText(label);
            ImageView view = holder.image;

            // thumbnail path: directory followed by the item name and the image extension
            String item;
            if (pngMode)
                item = directory + items.get(position) + ".png";
            else
                item = directory + items.get(position) + ".jpg";

            // A task already attached to this view is kept only when its hash is nonzero and
            // equals the new path's hash; otherwise it is cancelled and a fresh load starts.
            boolean cancelPotentialTask = true;
            ThumbnailTask imageTask = taskOf(view);
            if (imageTask != null) {
                int id = imageTask.hash;
                item.hashCode();
                if (id == 0 || id != item.hashCode()) {
                    imageTask.cancel(true);
                } else
                    cancelPotentialTask = false;
            }
            if (cancelPotentialTask) {
                ThumbnailTask task = new ThumbnailTask(view);
                // The placeholder shows the invisible image and also carries the weak link to the
                // new task. It is set before the task runs so that onPostExecute finds this task
                // on the view.
                AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.invisible), task);
                view.setImageDrawable(asyncDrawable);

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{item});
            }

            // The edit button shows only in PNG mode and delete shows in both modes, but
            // hideActions below hides both.
            if (pngMode) {
                ((View) holder.editButton).setVisibility(View.VISIBLE);
                ((View) holder.editButton).setBackgroundResource(R.drawable.pencil_color);
            }
            else {
                ((View)holder.editButton).setVisibility(View.GONE);
            }
            ((View)holder.deleteButton).setBackgroundResource(R.drawable.trash_color);

            if(hideActions) {
                ((View)holder.editButton).setVisibility(View.GONE);
                ((View)holder.deleteButton).setVisibility(View.GONE);
            }
            holder.image.setOnClickListener(new StoryOpenListener(this, position));
            holder.editButton.setOnClickListener(new StoryEditListener(this, position));
            holder.deleteButton.setOnClickListener(new StoryDeleteListener(this, position));
        }
    }

    @Override public int getItemViewType(int position) {
        // Type 1 marks the "_ad" entry, though onCreateViewHolder inflates the same layout for
        // both types.
        return (items.get(position).equals("_ad")) ? 1 : 0;
    }

    @Override public int getItemCount() {
        return items.size();
    }

    /**
     * Decodes one thumbnail path in the background. It holds the ImageView weakly so that a
     * pending load does not keep a discarded row alive.
     */
    public class ThumbnailTask extends AsyncTask {
        public final WeakReference<ImageView> imageRef;
        public int hash = 0;
        public ThumbnailTask(ImageView view) {
            imageRef = new WeakReference<ImageView>(view);
        }
        @Override public Object doInBackground(Object[] objects) {
            String path = ((String[]) objects)[0];
            Bitmap bm;
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Paths ending in ".object.png" decode at full size; all others use sample size 4, so
            // a 1024x768 image arrives as 256x192.
            if(!path.endsWith(".object.png")) {
                if (pngMode) {
                    opt.inSampleSize = 4;
                } else {
                    opt.inSampleSize = 4;
                }
            }
            // A missing file falls back to the no_image drawable, decoded with the same options.
            if(new File(path).exists())
                bm = BitmapFactory.decodeFile(path, opt);
            else
                bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image, opt);
            return bm;
        }

        @Override public void onPostExecute(Object o) {
            Bitmap bm = (Bitmap) o;
            if(isCancelled())
                bm = null;

            // The bitmap is applied only if the task was not cancelled, the view still exists and
            // the view's drawable still points at this task; a row rebound to another story keeps
            // its newer load.
            if(imageRef != null && bm != null) {
                final ImageView imageView = imageRef.get();
                final ThumbnailTask task = taskOf(imageView);
                if(this == task && imageView != null) {
                    imageView.setImageBitmap(bm);
                }
            }
        }
    }

    /**
     * Returns null for a null view, for a drawable that is not an AsyncDrawable, or once the
     * weakly held task has been collected.
     */
    public static ThumbnailTask taskOf(ImageView imageView) {
        if(imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if(drawable instanceof AsyncDrawable) {
                AsyncDrawable async = (AsyncDrawable) drawable;
                return async.taskRef.get();
            }
        }
        return null;
    }

    public static class AsyncDrawable extends BitmapDrawable {
        public final WeakReference<ThumbnailTask> taskRef;
        public AsyncDrawable(@NonNull Resources res, Bitmap bitmap, ThumbnailTask imageTask) {
            super(res, bitmap);
            taskRef  = new WeakReference<>(imageTask);
        }
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;
        public ImageButton deleteButton;
        public ImageButton editButton;
        public GridViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.image);
            deleteButton = itemView.findViewById(R.id.button1);
            editButton = itemView.findViewById(R.id.button2);
        }
    }
}
