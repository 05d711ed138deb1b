/*
 * Controls an image-attachment widget. createView inflates the layout and caches its child views,
 * then setImageUri and the delete button change imageUri and call updateViews to show or hide the
 * image, delete button, text field and separator. createView must run before setImageUri or a
 * delete click, because updateViews uses the cached views directly. When an image is present, a
 * background task decodes it only to warn on the UI thread if it cannot be read or is too small;
 * the image is shown either way. In read-only mode the delete button stays hidden and the text
 * field is locked or hidden.
 */
package ui.feedback;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import imaging.ImageUtils;
import com.pf.common.utility.PromisedTask;

import analytics.UriFileConverter;

import w.PfImageView;
import w.dialogs.AlertDialog;

import app.context.PfCommon;

public class FeedbackImageController {

    public final Activity activity;
    public boolean readOnly = false; // Normally we can edit this widget, unless it's only for showing details

    // views
    public Uri imageUri = null;
    public View addPhotoLayout = null;
    public View deleteButton = null;
    public EditText textField = null;
    public PfImageView imageContainer = null;
    public View separator = null;
    public View rootView;

    public FeedbackImageController(Activity activity, boolean readOnly) {
        this.activity = activity;
        this.readOnly = readOnly;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Both the image container and the delete button start hidden, and the delete listener is
     * attached here. The closing updateViews(false) applies the current imageUri: with none, it
     * hides the image, text field and separator and empties the text.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ///////////////////////////////////////////////////////////
        // Stage 1: Find the views
        ///////////////////////////////////////////////////////////
        View rootView = inflater.inflate(R.layout.bc_widget_feedback_image, container, false);
        addPhotoLayout = rootView.findViewById(R.id.write_post_add_photo_layout);
        imageContainer = rootView.findViewById(R.id.image_container);
        if (imageContainer != null) {
            imageContainer.setVisibility(View.GONE);
        }

        deleteButton = rootView.findViewById(R.id.delete_image_btn);
        if (deleteButton != null) {
            deleteButton.setVisibility(View.GONE);
            deleteButton.setOnClickListener(deleteClickListener);
        }
        separator = rootView.findViewById(R.id.write_post_separator);
        textField = rootView.findViewById(R.id.write_post_text);
        
        updateViews(false);

        this.rootView = rootView;
        return rootView;
    }

    /**
     * A null Uri is ignored and any current image stays. Otherwise the Uri goes through
     * UriFileConverter before being stored and shown.
     */
    public void setImageUri(Uri imageUri) {
        if(imageUri == null) {
            return;
        }

        this.imageUri = UriFileConverter.convert(imageUri);

        updateViews(false);
    }

    /**
     * isDelete only matters when imageUri is null. True, from the delete click, hides just the
     * add-photo layout; false hides the image, delete button, text field and separator and clears
     * the text.
     */
    public final void updateViews(boolean isDelete){
        if (imageUri != null) {
            new PromisedTask<Void, Void, Void>() {
                @Override
                public Void process(Void uninitialized) {
                    // Checked again because the task runs later, and a delete click may have
                    // cleared imageUri in the meantime.
                    if(imageUri != null) {
                        final Bitmap bitmap = ImageUtils.loadBitmap(PfCommon.getContext(), imageUri);
                        // The warning is shown on the main thread; this runs on the task's thread.
                        if (bitmap == null) {
                            activity.runOnUiThread(() -> new AlertDialog.ThemedBuilder(activity)
                                    .setNoTitleStyle()
                                    .setPositiveButton(R.string.bc_dialog_button_ok, null)
                                    .setMessage(R.string.bc_write_post_message_open_photo_fail)
                                    .show());
                        } else if (bitmap.getWidth() <= 100 || bitmap.getHeight() <= 100) { // 100 is min size
                            activity.runOnUiThread(() -> new AlertDialog.ThemedBuilder(activity)
                                    .setNoTitleStyle()
                                    .setPositiveButton(R.string.bc_dialog_button_ok, null)
                                    .setMessage(R.string.bc_write_post_message_photo_too_small)
                                    .show());
                        }
                    }

                    return null;
                }
            }.execute(null);
            // These view updates run right after the task starts, without waiting for the decode
            // or size check.
            imageContainer.setImageURI(imageUri);
            imageContainer.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            
            textField.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
            
            // Read-only mode undoes the edit controls shown just above. Typed text stays visible
            // but cannot be edited and loses its background, while an empty field is hidden.
            if (readOnly) {
                deleteButton.setVisibility(View.GONE);
                imageContainer.setEnabled(false);
                if (textField.length() > 0) {
                    textField.setEnabled(false);
                    textField.setBackgroundResource(0);
                } else {
                    textField.setVisibility(View.GONE);
                }
            }
        } else {
            if (isDelete) {
                addPhotoLayout.setVisibility(View.GONE);
            } else {
                imageContainer.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                
                textField.setVisibility(View.GONE);
                textField.getText().clear();
                separator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the image and calls updateViews(true), which hides only the add-photo layout and
     * leaves the other views as they were.
     */
    public final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            imageUri = null;
            updateViews(true);
        }
    };

}
