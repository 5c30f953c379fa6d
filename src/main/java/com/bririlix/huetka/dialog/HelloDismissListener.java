/*
 * Passes any dismissal of the hello dialog on to the owning dialog's host by calling onDone.
 */
package com.bririlix.huetka.dialog;

import android.content.DialogInterface;

class HelloDismissListener implements DialogInterface.OnDismissListener
{
    final HelloDialog owner;

    HelloDismissListener(HelloDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        owner.host.onDone();
    }
}
