// The host's part under Robolectric: launches the app as Android's launcher does and prints the screen.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bririlix.huetka.StartingActivity;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.user=demo_user] */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Deque<ActivityController<? extends Activity>> tasks = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        StandIns.start();
        StandIns.reset();
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) TestSupport.signIn(user);
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setClass(RuntimeEnvironment.getApplication(), StartingActivity.class));
        // Settled: no started activity, no background request, an idle looper, for half a second.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (long quiet = now(), end = now() + 20000; now() - quiet < 500 && now() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A finishing last activity is never popped and stays the one printed, unlike Android,
            // which destroys it.
            boolean back = next == null && tasks.size() > 1 && tasks.peek().get().isFinishing();
            if (next != null) launch(next);
            if (back) { // the front one ended: back to the activity below
                // Here the front one is destroyed before the one below resumes; Android resumes
                // the one below right after the front one's pause, then stops and destroys the
                // front one.
                tasks.pop().pause().stop().destroy();
                tasks.peek().restart().resume();
            }
            if (next != null || back || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) quiet = now();
        }
        System.out.println("== " + tasks.peek().get().getClass().getName());
        print(tasks.peek().get().getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                System.out.println("== dialog " + d.getClass().getName());
                print(d.getWindow().getDecorView());
            }
        }
        if (ShadowToast.getLatestToast() != null) System.out.println("== last toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** Opens the started activity over the front one, which is paused, then stopped (and ended if finishing). */
    private void launch(Intent intent) throws Exception {
        // Only the target class is read: flags such as FLAG_ACTIVITY_CLEAR_TOP are ignored and
        // each start is pushed, unlike Android, which applies them.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("-> " + cls.getName());
        ActivityController<? extends Activity> below = tasks.peek();
        if (below != null) below.pause();
        tasks.push(Robolectric.buildActivity(cls, intent).setup());
        if (below != null && below.stop().get().isFinishing()) tasks.remove(below.destroy());
    }

    /** Prints the visible texts, buttons, check boxes and fields (with hints) of the tree, in order. */
    private static void print(View v) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String kind = t instanceof EditText ? "field" : t instanceof CompoundButton ? "check" : t instanceof Button ? "button" : "text";
            String text = t.getText().toString();
            if (t instanceof EditText) text += (text.isEmpty() ? "" : " ") + "(hint: " + t.getHint() + ")";
            if (t instanceof CompoundButton) text = (((CompoundButton) t).isChecked() ? "[x] " : "[ ] ") + text;
            if (!text.isEmpty()) System.out.println("  " + kind + (t.isEnabled() ? "" : " (disabled)") + ": " + text);
        }
        if (v instanceof ImageButton) System.out.println("  button: [image] " + v.getContentDescription());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
