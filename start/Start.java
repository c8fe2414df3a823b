/*
 * The start command (see README.md): brings up the stand-ins of stubs/ with the data of stubs/data,
 * launches the manifest's launcher activity under Robolectric and prints the texts on the screen.
 * Each label of -Dtaps="A|B|…" is then tapped in turn (a button, a grid cell, a tab title, a list
 * row; "retour" is the device's back key) and the screen printed again once its network answers
 * have come. Not a test: it asserts nothing, and the test command does not run it.
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import standin.MailStandIn;
import standin.StandIn;

/**
 * Runs as a JUnit test so that Robolectric supplies the application, its manifest and its
 * resources.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class Start {
    /**
     * Activities opened so far, the top one first: open pushes, follow pops those that finish, and
     * an empty stack means the application has closed.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Last toast text printed, so that show prints a toast only when its text differs from the
     * previous one.
     */
    private String toast;

    @Test
    public void run() throws Exception {
        // Both servers are stopped in finally, even if a tap throws.
        StandIn site = StandIn.start(Paths.get("stubs", "data"));
        MailStandIn mail = MailStandIn.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Starts at the manifest's launcher activity, as the device's launcher would.
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            show();
            String taps = System.getProperty("taps", "");
            // Labels are split on |; an empty or unset property gives no taps, so only the first
            // screen is printed.
            for (String label : taps.isEmpty() ? new String[0] : taps.split("\\|")) {
                // Stops tapping once every activity has finished, since nothing is left on screen.
                if (screens.isEmpty()) {
                    break;
                }
                System.out.println("> " + label);
                tap(label);
                show();
            }
        } finally {
            mail.stop();
            site.stop();
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        // The intent must name a component whose class is an Activity, else asSubclass throws
        // ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** Opens the activity that the screen started, drops those that finished with their dialogs. */
    private void follow() throws ClassNotFoundException {
        // Takes only the top activity's next started intent, one per call; show calls this every
        // 50 ms, so a chain of starts is followed over several rounds.
        Intent next = screens.isEmpty() ? null : shadowOf(screens.peek().get()).getNextStartedActivity();
        if (next != null) {
            open(next);
        }
        // Finished activities are popped, several in a row if need be, after pause, stop and
        // destroy; shown dialogs are dismissed so that front does not return a dialog left by a
        // closed screen.
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            screens.pop().pause().stop().destroy();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                dialog.dismiss();
            }
        }
    }

    /** The dialog in front, else the activity on top. */
    private View front() {
        // Only the latest dialog is checked; callers must make sure screens is not empty before
        // the fallback to the top activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return screens.peek().get().getWindow().getDecorView();
    }

    /** Prints the screen once its text has stayed the same for a second (20 s at most). */
    private void show() throws Exception {
        List<String> text = null;
        // Each change to the text restarts the one-second count: text that changes at 0.3 s and
        // then holds is printed around 1.3 s, and text that keeps changing is printed as it stands
        // after 20 s.
        long end = System.currentTimeMillis() + 20_000, stable = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - stable < 1_000) {
            // Advances the main looper's clock by 50 ms to run due posts and timers, then sleeps
            // so that background threads can post their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            follow();
            // texts needs a front view, so an empty stack gets a fixed line instead.
            List<String> now = screens.isEmpty() ? List.of("(l'application est fermée)") : texts(front(), new ArrayList<>());
            if (!now.equals(text)) {
                text = now;
                stable = System.currentTimeMillis();
            }
        }
        System.out.println("=== " + (screens.isEmpty() ? "" : screens.peek().get().getClass().getSimpleName()));
        System.out.println(String.join("\n", text));
        String latest = ShadowToast.getTextOfLatestToast();
        if (latest != null && !latest.equals(toast)) {
            System.out.println("(toast) " + latest);
            toast = latest;
        }
    }

    /** Shown and on screen; Robolectric gives a WebView no size. */
    private static boolean visible(View view) {
        // A shown WebView counts as visible despite having no size; other views need a non-empty
        // on-screen rectangle.
        return view.isShown() && (view instanceof WebView || view.getGlobalVisibleRect(new Rect()));
    }

    /** The words on the screen: texts, and the descriptions of images, in view order. */
    private static List<String> texts(View view, List<String> words) {
        // An invisible view hides its whole subtree, so its children are not visited.
        if (!visible(view)) {
            return words;
        }
        String word = word(view);
        if (word != null && !word.isEmpty()) {
            words.add(word);
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), words);
            }
        }
        return words;
    }

    /**
     * A WebView gives its last loaded HTML with tags turned into spaces and whitespace collapsed,
     * e.g. "<p>Bonjour <b>à tous</b></p>" gives "Bonjour à tous", or its last URL when no HTML was
     * loaded; an empty TextView gives its hint in parentheses, and an ImageView its description in
     * brackets.
     */
    private static String word(View view) {
        if (view instanceof WebView web) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
            return page == null ? shadowOf(web).getLastLoadedUrl() : page.data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        }
        if (view instanceof TextView text) {
            return text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? null : "(" + text.getHint() + ")";
        }
        return view instanceof ImageView && view.getContentDescription() != null ? "[" + view.getContentDescription() + "]" : null;
    }

    /**
     * Depth-first search in view order for the first visible view whose word is the label, or the
     * label in brackets, so that an image can be named by its description alone.
     */
    private static View find(View view, String label) {
        if (!visible(view)) {
            return null;
        }
        if (label.equals(word(view)) || ("[" + label + "]").equals(word(view))) {
            return view;
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view that shows label, as a finger would reach it. */
    private void tap(String label) {
        // "retour" presses back on the top activity without looking for a view.
        if (label.equals("retour")) {
            screens.peek().get().onBackPressed();
            return;
        }
        // Walks from the matched view up through its ancestors until one can be acted on: a row of
        // an AdapterView gets an item click, a child of a RecyclerView a touch at its centre, a
        // tab title switches its ViewPager, and otherwise the first clickable view is clicked.
        for (View view = find(front(), label); view != null; view = view.getParent() instanceof View parent ? parent : null) {
            if (view.getParent() instanceof AdapterView<?> list) {
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            if (view.getParent() instanceof RecyclerView list) {
                long time = SystemClock.uptimeMillis();
                // The centre is taken in the list's coordinates, since the child's left and top
                // are relative to its parent, the list.
                float x = view.getLeft() + view.getWidth() / 2f, y = view.getTop() + view.getHeight() / 2f;
                list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
            if (view.getParent() instanceof PagerTitleStrip strip) {
                ViewPager pager = (ViewPager) strip.getParent();
                // Every page whose title equals the label is selected without animation; if
                // several match, the last one stays current.
                for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                    if (label.equals(String.valueOf(pager.getAdapter().getPageTitle(i)))) {
                        pager.setCurrentItem(i, false);
                    }
                }
                return;
            }
            if (view.isClickable()) {
                view.performClick();
                return;
            }
        }
        // Reached when nothing matches the label or no ancestor can be acted on; the next show
        // prints the screen as it is.
        System.out.println("(rien à toucher : " + label + ")");
    }
}
