/*
 * Validates the width and height typed into the new-object size dialog and, when both are valid,
 * switches Draw into object-drawing mode with a canvas of that size. Checks run in a fixed order:
 * blank width, blank height, width below 1, height below 1, width over ProjectState.gridColumns,
 * then height over gridRows. The first failure shows its toast and leaves the dialog open. Only a
 * full pass hides the frame and timing widgets, shows the draw-object box with its hint, and
 * dismisses the dialog.
 */
package app.draw.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.ProjectState;
import app.dialog.FlatDialog;
import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Draw;

public class SizeDialogOkListener implements View.OnClickListener
{
	public final Draw draw;
	public final EditText widthField;
	public final EditText heightField;
	public final FlatDialog dialog;

	public SizeDialogOkListener(Draw draw, EditText widthField, EditText heightField, FlatDialog dialog)
	{
		this.draw = draw;
		this.widthField = widthField;
		this.heightField = heightField;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			// The blank check uses the untrimmed text, so a field of only spaces passes here, then
			// fails in parseInt after trim and lands in the catch.
			if (this.widthField.getText().toString().equals("")) {
                Toast.makeText(this.draw.getApplicationContext(), this.draw.getString(R.string.width_cannot_be_blank), Toast.LENGTH_SHORT).show();
            } else if (this.heightField.getText().toString().equals("")) {
                Toast.makeText(this.draw.getApplicationContext(), this.draw.getString(R.string.height_cannot_be_blank), Toast.LENGTH_SHORT).show();
            } else {
                int widthValue = Integer.parseInt(this.widthField.getText().toString().trim());
                int heightValue = Integer.parseInt(this.heightField.getText().toString().trim());

                if (widthValue < 1) {
                    Toast.makeText(this.draw.getApplicationContext(), this.draw.getString(R.string.width_at_least_one), Toast.LENGTH_SHORT).show();
                } else if (heightValue < 1) {
                    Toast.makeText(this.draw.getApplicationContext(), this.draw.getString(R.string.height_at_least_one), Toast.LENGTH_SHORT).show();
                } else if (widthValue > ProjectState.gridColumns) {
                    Toast.makeText(this.draw.getApplicationContext(), this.draw.getString(R.string.max_width), Toast.LENGTH_SHORT).show();
                } else if (heightValue > ProjectState.gridRows) {
                    Toast.makeText(this.draw.getApplicationContext(), this.draw.getString(R.string.max_height), Toast.LENGTH_SHORT).show();
                } else {
                    // Switch the UI to drawing a new object
                    Draw.deselectTool(this.draw);
                    // Pan and zoom are reset before the new canvas size is applied at the very
                    // end.
                    this.draw.drawView.resetPanZoom();
                    this.draw.frameInfoText.setVisibility(View.GONE);
                    this.draw.frameLabel.setVisibility(View.GONE);
                    this.draw.speedText.setVisibility(View.GONE);
                    this.draw.totalTimeText.setVisibility(View.GONE);
                    this.draw.arrowsLayout.setVisibility(View.GONE);
					this.draw.scrollView.setVisibility(View.GONE);
                    this.draw.drawObjectBox.setVisibility(View.VISIBLE);
                    this.draw.dragInfoText.setVisibility(View.VISIBLE);
                    this.draw.dragInfoText.setText(this.draw.resources.getString(R.string.draw_an_object_info));
                    // Erase mode is switched off and any move in progress is cancelled, so the new
                    // object starts with plain drawing.
                    this.draw.drawView.eraseMode = false;
                    if (this.draw.selectButton.isSelected())
                        this.draw.cancelMove();

                    // Set the isZoomed boolean to true
                    this.draw.isZoomed = true;
                    this.dialog.dismiss();
					// The canvas size is set after the dialog closes, as the last step of the
					// switch.
					this.draw.drawView.setCanvasSize(widthValue, heightValue);
                }
            }
		}
		catch(Exception e)
		{
			// Non-numeric or out-of-int input throws NumberFormatException. The dialog then stays
			// open and the largest size is shown.
			e.printStackTrace();
			Toast.makeText(this.draw.getApplicationContext(), this.draw.getString(R.string.max_object_size, ProjectState.gridColumns + "x" + ProjectState.gridRows), Toast.LENGTH_SHORT).show();
		}
	}
}
