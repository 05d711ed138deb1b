/*
 * Listener given to CameraCtrl.setupFavoriteMenu for one long-pressed look. When the camera is
 * ready it turns on the adapter's edit mode and loads the pressed look's preview, and when closed
 * it turns edit mode off. On an error it removes the look from favorites if wasFavorite was set,
 * otherwise adds it, and updates the adapter's pendingKeys to match.
 */
package com.torletro.youcammakeup.camera.panel.paging;

import com.torletro.youcammakeup.camera.CameraStateListener;

public class LookActionCallback implements CameraStateListener {

	public final LongPressRunnable longPressRunnable;
	public final boolean wasFavorite;
	public final LookEffectItem item;

	public LookActionCallback(LongPressRunnable longPressRunnable, boolean wasFavorite, LookEffectItem item) {
		this.longPressRunnable = longPressRunnable;
		this.wasFavorite = wasFavorite;
		this.item = item;
	}

	@Override
	public void onCameraReady() {
		showPreview();
	}

	@Override
	public void onCameraClosed() {
		if (longPressRunnable.touchHandler.panel.adapter.isEditMode()) {
			longPressRunnable.touchHandler.panel.adapter.setEditMode(false);
		}
	}

	@Override
	public void onCameraError() {
		if (wasFavorite) {
			LongPressRunnable.removeLookFromFavorite(longPressRunnable, item);
			longPressRunnable.touchHandler.panel.adapter.pendingKeys.remove(item.getId());
		} else {
			LongPressRunnable.addLookToFavorite(longPressRunnable, item);
			longPressRunnable.touchHandler.panel.adapter.pendingKeys.add(item.getId());
		}
	}

	public final void showPreview() {
		// Skipping when edit mode is already on keeps repeated ready callbacks from reloading the
		// preview.
		if (longPressRunnable.touchHandler.panel.adapter.isEditMode()) {
			return;
		}
		longPressRunnable.touchHandler.panel.adapter.setEditMode(true);
		final int lastPressedPosition = LookTouchHandler.getPressedPosition(longPressRunnable.touchHandler);
		longPressRunnable.touchHandler.panel.loadLookPreview(lastPressedPosition);
	}
}
