/*
 * When an item in the holder's list is tapped, it closes the holder's dialog and loads objects
 * from the chosen item's path through Draw.loadObjects. The list's items must be FileItem
 * instances, since the item is cast without a check.
 */
package app.draw.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.DorleVia.PixelStudio.activity.Draw;

import app.FileItem;

public class SpriteItemClickListener implements AdapterView.OnItemClickListener {

    private final ImportProgressHolder holder;

    public SpriteItemClickListener(ImportProgressHolder holder) {
        this.holder = holder;
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        holder.dialog.dismiss();

        // Get the selected item
        FileItem item = (FileItem)holder.list.getItemAtPosition(position);

        // Call the task to import the object
        Draw.loadObjects(holder.draw,item.path,true);
    }
}
