// Starts and resets the stand-ins (remote hosts, Play billing) for a test or the start class.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import java.util.function.Function;

import org.robolectric.RuntimeEnvironment;

public final class StandIns {
    private StandIns() {
    }

    /**
     * Starts the server once per JVM (each Robolectric sandbox loads this class anew, so the server
     * is marked in a system property) and points it at this class loader's hosts; registers the
     * billing stand-in with the current application.
     */
    public static synchronized void start() {
        if (System.getProperties().get(StandInServer.HANDLER) == null) {
            try {
                new StandInServer(Integer.getInteger("standin.port", 18443));
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server", e);
            }
        }
        System.getProperties().put(StandInServer.HANDLER, (Function<Object[], Object[]>) StandInServer::serve);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), new BillingStandIn());
    }

    /** Reloads both seeds and forgets every purchase. */
    public static synchronized void reset() {
        BackendStandIn.reset();
        InstagramStandIn.reset();
        BillingStandIn.reset();
    }
}
