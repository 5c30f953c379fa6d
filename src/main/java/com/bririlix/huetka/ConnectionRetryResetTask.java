/*
 * Passed to ContinueDialog by ConnectionGuard. Running it re-enables connectivity checks and
 * clears the dialog flag, so a later failure can show a new dialog.
 */
package com.bririlix.huetka;

class ConnectionRetryResetTask implements Runnable {

    final ConnectionGuard connectionGuard;

    ConnectionRetryResetTask(ConnectionGuard connectionGuard) {
        this.connectionGuard = connectionGuard;
    }

    @Override
    public void run() {
        connectionGuard.checkEnabled = true;
        connectionGuard.dialogShowing = false;
    }

}
