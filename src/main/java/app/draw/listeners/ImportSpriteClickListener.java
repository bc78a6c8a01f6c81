package app.draw.listeners;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Draw;

import app.ProjectState;
import app.dialog.FlatDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Cuts a sprite sheet into a grid of equal pieces and saves each one as an object PNG in the
 * current project's Objects folder.
 */
public class ImportSpriteClickListener implements View.OnClickListener {

    private final Draw draw;
    private final EditText rowsInput;
    private final TextView errorView;
    private final EditText columnsInput;
    private final TextView fileView;
    private final EditText baseNameInput;
    private final FlatDialog dialog;

    public ImportSpriteClickListener(Draw draw, EditText rowsInput, TextView errorView,
                                     EditText columnsInput, TextView fileView,
                                     EditText baseNameInput, FlatDialog dialog) {
        this.draw = draw;
        this.rowsInput = rowsInput;
        this.errorView = errorView;
        this.columnsInput = columnsInput;
        this.fileView = fileView;
        this.baseNameInput = baseNameInput;
        this.dialog = dialog;
    }

    public void onClick(View v) {

        // Validate the number of rows
        if (rowsInput.getText().toString().equals("") || rowsInput.getText().toString().equals("0")) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(draw.getString(R.string.import_no_row));
            return;
        }

        // Validate the number of columns
        if (columnsInput.getText().toString().equals("") || columnsInput.getText().toString().equals("0")) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(draw.getString(R.string.import_no_column));
            return;
        }

        // Validate the import file
        if (fileView.getText().toString().equals("")) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(draw.getString(R.string.import_no_file));
            return;
        }

        // Validate the base name
        if (baseNameInput.getText().toString().equals("")) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(draw.getString(R.string.import_no_base_name));
            return;
        }

        // Split the image into sprites
        int rows = Integer.parseInt(rowsInput.getText().toString());
        int columns = Integer.parseInt(columnsInput.getText().toString());
        String file = fileView.getText().toString();
        String baseName = baseNameInput.getText().toString();

        // Read in the image
        Bitmap map = BitmapFactory.decodeFile(file);

        // Get the dimensions of the image
        int width = map.getWidth();
        int height = map.getHeight();

        // Calculate the size of each sprite
        int xSize = width/columns;
        int ySize = height/rows;

        // If the dimensions of the sprite are larger than the grid size, tell the user and stop
        if (xSize > ProjectState.gridColumns ||
                ySize > ProjectState.gridRows) {

            // Make the message dialog
            final FlatDialog resizeDialog = new FlatDialog(draw);
            resizeDialog.setContentView(R.layout.import_png_message_dialog);
            resizeDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Get the UI elements
            TextView message = (TextView) resizeDialog.findViewById(R.id.message);
            Button okButton = (Button) resizeDialog.findViewById(R.id.ok);

            // Set the message
            String outputSize =
                    ProjectState.gridColumns + "x" + ProjectState.gridRows + ".";
            message.setText(draw.getString(R.string.image_too_large,
                    outputSize));

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resizeDialog.dismiss();
                }
            });

            resizeDialog.show();

            // We can't continue
            return;
        }
        // For each column and row in the import file, read in the image
        int fileCount = 1;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                try {
                    // Create the sprite
                    Bitmap sprite = Bitmap.createBitmap(map, j * xSize, i * ySize, xSize, ySize);

                    try {

                        // Run through the possible name options to make sure we don't overwrite
                        // an object with the same name
                        String testName = baseName + "-" + fileCount;
                        int nameCount = 0;
                        while (draw.objectExists(testName)) {
                            nameCount++;
                            testName = baseName + "-" + fileCount + "-" + nameCount;
                        }

                        // If the project folder doesn't exist, make it
                        String projectPath =
                                ProjectState.sdCardPath + "/PixelStudio/" +
                                        draw.projectName;
                        // mkdir creates only the last folder level, so the project folder must
                        // exist before Objects is made.
                        File projectFolder = new File(projectPath);
                        if (!projectFolder.exists()) {
                            projectFolder.mkdir();
                        }

                        // If the Objects folder doesn't exist, make it
                        String path = ProjectState.sdCardPath + "/PixelStudio/" +
                                draw.projectName + "/Objects/";
                        File objectsFolder = new File(path);
                        if (!objectsFolder.exists()) {
                            objectsFolder.mkdir();
                        }

                        // Add a nomedia file
                        try {
                            File noMedia = new File(objectsFolder, ".nomedia");
                            if (!noMedia.exists()) {
                                noMedia.createNewFile();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Save the selected sprite
                        path = ProjectState.sdCardPath + "/PixelStudio/" +
                                draw.projectName + "/Objects/" + testName + ".object.png";
                        try (FileOutputStream out = new FileOutputStream(path)) {
                            sprite.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // The outer catch tells the user the import failed.
                        throw ex;
                    }

                    // Increment the counter
                    fileCount++;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(draw,
                            draw.getString(R.string.import_error),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // Close the dialog
        dialog.dismiss();

        // Let the user know the sprite sheet was imported successfully
        Toast.makeText(draw,
                draw.getString(R.string.import_successful),
                Toast.LENGTH_SHORT).show();


        draw.exitQuickMove();
    }
}
