package com.torletro.youcammakeup.widgetpool.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import face.data.FaceData;

/**
 * The manual face adjustment dialog that EditViewActivity shows when a face has to be placed by
 * hand: it shows the full-scale image of the face to adjust (R.layout.manual_adjust_dialog).
 */
public class ManualAdjustDialog extends Dialog {

    /** Told about the manual adjustment; EditViewActivity hands it in. */
    public interface ManualAdjustListener {
        /** The adjustment was cancelled; no face was placed. */
        default void onCancel() {
        }

        /** A face was placed by hand. */
        default void onFaceAdded(FaceData face) {
        }
    }

    @Nullable
    private ManualAdjustListener listener;
    private int faceIndex;
    @Nullable
    private Bitmap bitmap;
    @Nullable
    private ImageView imageView;

    public ManualAdjustDialog(Context context) {
        super(context);
    }

    public void setListener(@Nullable ManualAdjustListener listener) {
        this.listener = listener;
    }

    /** The index of the face to adjust. */
    public void setFaceIndex(int faceIndex) {
        this.faceIndex = faceIndex;
    }

    public void setBitmap(@Nullable Bitmap bitmap) {
        this.bitmap = bitmap;
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_adjust_dialog);
        // The layout's root LinearLayout holds the image.
        ViewGroup content = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        content.addView(imageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
