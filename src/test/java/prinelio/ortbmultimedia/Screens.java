package prinelio.ortbmultimedia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: waiting for network answers, and finding views on a screen. */
public final class Screens {
    private Screens() {
    }

    /**
     * Runs the main looper, its clock going on 20 ms a turn (the delayed messages of Picasso's and
     * the views' loopers wait for it), until condition holds, for ten seconds at most; tells
     * whether it held.
     */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** How many of Volley's dispatcher threads are alive in this JVM. */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().startsWith("com.android.volley")).count();
    }

    /** The toolbar's navigation (back) icon. */
    public static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation icon");
    }
}
