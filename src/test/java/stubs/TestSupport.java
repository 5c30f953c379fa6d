// For tests: TestSupport.start() in @Before (stand-ins up, seeds reloaded); call(cb -> SupportServices.x(.., cb)) waits for the answer.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.compat.Compatibility;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.support.api.ApiError;
import app.support.api.SupportServices;
import app.support.api.SupportServices.ResponseCallback;

import com.bririlix.huetka.DefaultApplication;
import com.bririlix.libs.fetchig.InstagramFetcher;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

public final class TestSupport {
    private TestSupport() {
    }

    public static void start() {
        // As on a device for the app's target 28, SharedPreferences.clear() calls no listener with a null key.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(119147584L)));
        StandIns.start();
        StandIns.reset();
        dropStaleGuards();
    }

    /** The clients keep their interceptors in static lists: only this test's application guard stays. */
    static void dropStaleGuards() {
        int keep = RuntimeEnvironment.getApplication() instanceof DefaultApplication ? 1 : 0;
        try {
            for (Class<?> c : new Class<?>[] {SupportServices.class, InstagramFetcher.class}) {
                Field f = c.getDeclaredField("interceptors");
                f.setAccessible(true);
                List<?> list = (List<?>) f.get(null);
                while (list.size() > keep) list.remove(0);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores a signed-in Instagram session of a seeded user, as the sign-in does. */
    public static void signIn(String username) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("cookies", InstagramStandIn.sessionCookies(username))
                .putString("user_agent", "Mozilla/5.0 (test)").commit();
    }

    /** Idles the main looper until done holds; fails after 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Keeps the answer of a backend call. */
    public static final class Result<T> implements ResponseCallback<T> {
        public T value;
        public ApiError error;

        @Override
        public void onSuccess(T response) {
            value = response;
        }

        @Override
        public void onError(ApiError e) {
            error = e;
        }
    }

    /** Starts a backend call, waits for its callback and returns the answer (fails on onError). */
    public static <T> T call(Consumer<ResponseCallback<T>> request) {
        Result<T> r = new Result<>();
        request.accept(r);
        await(() -> r.value != null || r.error != null);
        if (r.error != null) throw new AssertionError(r.error.toString());
        return r.value;
    }
}
