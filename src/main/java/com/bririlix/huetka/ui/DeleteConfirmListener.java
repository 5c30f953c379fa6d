/*
 * Dialog listener that runs a new DeleteTask of the FollowFragment for the id array it was given.
 * It ignores which button was pressed.
 */
package com.bririlix.huetka.ui;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final FollowFragment fragment;
    final long[] ids;

    DeleteConfirmListener(FollowFragment fragment, long[] ids) {
        this.fragment = fragment;
        this.ids = ids;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.new DeleteTask(this.ids).execute();
    }
}
