/*
 * A dialog that shows thumbnails of the looks being unlocked, with a title and an OK button that
 * closes it. onCreateView inflates the layout and reads the image URIs and look names from the
 * makeup item metadata held by Globals. onActivityCreated runs after it: it adds a
 * DownloadItemLayout to the scroll view, starts loading the images and fills in the title. Each
 * image is downloaded to a file with Glide and, once ready, matched back to its look name by file
 * name before the layout receives it as a thumbnail.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.pages.moreview.DownloadGridItem;
import com.torletro.youcammakeup.pages.moreview.DownloadItemLayout;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;

import java.io.File;
import java.net.URI;
import java.util.List;

import app.multilayer.BaseDialogFragment;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.Glide;

public class UnlockLookDialog extends BaseDialogFragment {

    public View rootView = null;
    public DownloadItemLayout lookAdapter;
    public HorizontalScrollView lookScrollView;
    public View okButton;
    /**
     * Parallel to lookNames: the same index in both lists describes the same look, so lookNames
     * must be at least as long as this list.
     */
    public List<URI> imageUris;
    public List<String> lookNames;
    public TextView titleView;
    public MakeupItemMetadata makeupMetadata;
    /**
     * Must be set before onActivityCreated, which copies it into the title view.
     */
    public String unlockTitle;

    public void loadLookImages() {
        // Skips all loading when the guard rejects the current activity, since Glide.with needs
        // that activity.
        if (!ConditionalGuards.isActivityAlive(getActivity())) {
            return;
        }

        // Starts one download per URI; the downloads can complete in any order, so the callback
        // does not rely on i.
        for (int i = 0; i < imageUris.size(); i++) {

            Glide.with(getActivity())
                    .downloadOnly()
                    .load(imageUris.get(i).toString())
                    .into(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                            String path = resource.getPath();
                            // Keeps the last path segment together with its leading slash; for
                            // example, a file at /cache/a1.jpg gives /a1.jpg, which then matches a
                            // URI ending in /a1.jpg.
                            String imageName = path.substring(path.lastIndexOf("/"));
                            // Falls back to the first look name when no URI contains the file
                            // name.
                            int valueIndex = 0;

                            // Find the look whose image URI matches the downloaded file name
                            for (int j = 0; j < imageUris.size(); j++) {
                                if (imageUris.get(j).toString().contains(imageName)) {
                                    valueIndex = j;
                                    break;
                                }
                            }

                            if (lookScrollView != null) {
                                // The thumbnail goes to the layout inside the scroll view at 330
                                // by 400, labelled with the matched look name.
                                lookAdapter.loadThumbnail(330, 400, path, lookNames.get(valueIndex), true);
                            }
                        }
                    });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Depends on onCreateView having already set rootView and lookScrollView.
        lookAdapter = new DownloadItemLayout(getActivity(), DownloadGridItem.LayoutType.LOOK);
        lookScrollView.addView(lookAdapter, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Must come after lookAdapter is created, because the download callbacks pass their
        // thumbnails to it.
        loadLookImages();
        titleView = (TextView) rootView.findViewById(R.id.series_for_unlock);
        titleView.setText(unlockTitle);
        okButton = rootView.findViewById(R.id.OKBtn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes the container with attachToRoot false, so the inflated view is not attached to it.
        rootView = inflater.inflate(R.layout.congratulation_unlock_look_dialog, container, false);
        lookScrollView = (HorizontalScrollView) rootView.findViewById(R.id.LockLooksScrollView);
        // Read each time the view is created, so a recreated view uses whatever metadata Globals
        // holds at that moment.
        makeupMetadata = Globals.getInstance().getMakeupItemMetadata();
        imageUris = makeupMetadata.getImageUris();
        lookNames = makeupMetadata.getLookNames();

        return rootView;
    }
}
