package com.bririlix.huetka.ui;

import com.bririlix.libs.fetchig.FetchError;
import com.bririlix.libs.fetchig.InstagramFetcher;
import com.bririlix.libs.fetchig.model.MediaItem;

/**
 * Loads the thumbnail of the current item, or decides whether to skip it.
 */
class OrderDetailsCallback implements InstagramFetcher.ResponseCallback<MediaItem> {
	final WinOneFragment owner;

	OrderDetailsCallback(WinOneFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(MediaItem item) {
		owner.loadImage(item.getThumbnailUrl());
	}

	@Override
	public void onError(FetchError error) {
		// A 404 records currentOrderId in selectedIds. Any error not marked as other moves to the
		// next item. An other error stays on the current one.
		if (error.getResponseCode() == 404) {
			owner.selectedIds.add(owner.currentOrderId);
		}
		if (!error.isOtherError()) {
			owner.nextItem();
		}
	}
}
