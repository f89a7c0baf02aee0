/*
 * Runnable that stores a Bitmap in the photoItem of the OldProfileScreen held by a
 * PhotoDownloadTask. It then calls notifyItemChanged(0) on that screen's adapter so the first item
 * is rebound.
 */
package app.squadron.handlers;

import android.graphics.Bitmap;

import app.squadron.ui.OldProfileScreen;

public final class ProfileBitmapUpdater implements Runnable {
    public final OldProfileScreen.PhotoDownloadTask holder;
    public final Bitmap bitmap;

    public ProfileBitmapUpdater (OldProfileScreen.PhotoDownloadTask PhotoDownloadTask, Bitmap bitmap) {
        this.holder = PhotoDownloadTask;
        this.bitmap = bitmap;
    }

    @Override
    public final void run () {
        OldProfileScreen screen = holder.getScreen();
        screen.photoItem.image = bitmap;
        screen.adapter.notifyItemChanged(0);
    }
}
