/*
 * Shows the picker's album list as a vertical RecyclerView backed by AlbumAdapter and handles a
 * tap on a row according to its kind. The camera row calls the library fragment's openCamera. The
 * two promote rows either add a GooglePhotoFragment or show a promote dialog, and any other row
 * shows that album's photos. The context must be a LibraryPickerActivity: its picker config builds
 * the adapter, and it receives photos chosen through GooglePhotoFragment. setLibraryViewFragment
 * must be called before a row is tapped, and setQueryType starts loading the albums.
 */
package com.torletro.youcammakeup.pages.librarypicker.albumpage;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import album.model2.AlbumItem;

import com.pf.common.AppContext;

import com.torletro.youcammakeup.activity.GooglePhotoFragment;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.clflurry.CrossPromote;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.pages.librarypicker.LibraryViewFragment;
import com.torletro.youcammakeup.widgetpool.dialogs.PromoteNoticeDialog;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ResourceHelper;

import com.torletro.beautycircle.Intents;

public final class AlbumView extends RecyclerView {
    public LibraryViewFragment libraryViewFragment;
    public LibraryPickerActivity activity;
    public AlbumAdapter adapter;

    public AlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        // In the layout editor the context is not the picker activity, so setup stops before the
        // cast and the adapter stays null.
        if (isInEditMode()) {
            return;
        }
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.VERTICAL);
        setLayoutManager(manager);
        addItemDecoration(new AlbumAdapter.DividerDecoration(R.dimen.t1dp));
        // Throws ClassCastException if this view is inflated under any activity other than
        // LibraryPickerActivity.
        LibraryPickerActivity pickerActivity = (LibraryPickerActivity) context;
        activity = pickerActivity;
        (adapter = new AlbumAdapter(context, pickerActivity.getPickerConfig())).setHasStableIds(true);
        setAdapter(adapter);
        adapter.setListener(new AlbumAdapter.OnAlbumClickListener() {
            @Override
            public void onAlbumClick(int position) {
                AlbumItem item = AlbumView.this.adapter.getAlbum(position);
                if (item.isCameraItem()) {
                    AlbumView.this.libraryViewFragment.openCamera();
                } else if (item.isPromoteItem()) {
                    // Promote rows are told apart by comparing albumId with the adapter's two
                    // source ids; a promote row matching neither does nothing.
                    if (item.albumId == AlbumView.this.adapter.googlePhotosSource.id) {
                        openGooglePhoto();
                    } else if (item.albumId == AlbumView.this.adapter.ycaPickerSource.id) {
                        showYcaDialog();
                    }
                } else {
                    long albumId = item.getAlbumId();
                    AlbumView.this.libraryViewFragment.showAlbumPhotos(albumId, true);
                }
            }

            public final void openGooglePhoto() {
                GooglePhotoFragment.PhotoSelectionCallback callback = new GooglePhotoFragment.PhotoSelectionCallback() {
                    @Override
                    public void onCancelled() {}

                    @Override
                    public void onPhotoLoaded(long photoId, long largeImageId) {
                        // Only the photo id is forwarded. The large image id from the download is not
                        // used.
                        AlbumView.this.activity.onCustomImageSelected(photoId);
                    }
                };
                GooglePhotoFragment fragment = new GooglePhotoFragment();
                fragment.setCallbacks(callback);
                // Added through the library fragment's child manager with no container view, so
                // the helper fragment is tied to that fragment's lifecycle.
                FragmentTransaction transaction = AlbumView.this.libraryViewFragment.getChildFragmentManager().beginTransaction();
                transaction.add(fragment, "googlePhotoFragment");
                transaction.commit();
            }

            public final void showYcaDialog() {
                String imageUri = "android.resource://" + AppContext.getContext().getPackageName() + "/drawable/2131233165";
                PromoteNoticeDialog dialog = new PromoteNoticeDialog(pickerActivity);
                dialog.setTitles(ResourceHelper.getString(R.string.yca_dialog_title),
                        ResourceHelper.getString(R.string.yca_dialog_description));
                dialog.setCancelable(false);
                dialog.setImagePath(imageUri);
                // Before the link is opened in the other app, a CrossType query parameter is
                // appended to it.
                dialog.setTryButton(ResourceHelper.getString(R.string.yca_dialog_go),
                        "yca://action/aiArt", link -> Intents.openCrossApp(pickerActivity,
                                Uri.parse(link).buildUpon()
                                .appendQueryParameter("CrossType", CrossPromote.UtmSource.YMK_CROSS_PROMOTE.getValue()).build(),
                                CrossPromote.UtmSource.YMK.getValue(), CrossPromote.getUtmSource().getValue()));
                dialog.show();
                // The new-icon flag is cleared once the dialog has been shown.
                PreferenceHelper.hideYcaPickerNewIcon();
            }
        });
    }

    /**
     * adapter is null only when init returned early in edit mode, so the call is then skipped.
     */
    public void setQueryType(LibraryPickerActivity.QueryType type) {
        AlbumAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.loadAlbums(type);
        }
    }

    public void setLibraryViewFragment(LibraryViewFragment libraryViewFragment) {
        this.libraryViewFragment = libraryViewFragment;
    }
}
