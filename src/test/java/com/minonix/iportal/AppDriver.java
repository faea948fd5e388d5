/*
 * Simulates a person using the app inside Robolectric. launch installs the providers and opens the
 * launcher activity. Every action (click, hold, swipe, scroll, enter, type, back, answer) then
 * ends in settle, which runs the main looper, opens the activities and services the app asked for,
 * and tears down finished screens. The Screen stack is the shared state: open pushes onto it,
 * bringForward and closeTop pop from it, and settle removes finished screens. find, view and reach
 * resolve a name against the dialog in front, else the top activity.
 */
package com.minonix.iportal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.minonix.iportal.util.Urls;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app under Robolectric the way a person does, for the launcher and the tests: keeps the stack of started
 * screens (each activity the app starts is built and resumed, the one below paused; a finished one is destroyed and
 * its result handed back), lets the main looper and the clock run until the app is quiet, and acts on the screen in
 * front (the open dialog, else the top activity) by view id name or by shown text.
 */
public class AppDriver {

    /**
     * Robolectric's application for this sandbox; package manager lookups, the shadow queues of
     * started activities and services, and permission grants all go through it.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The front screen is the head: push, peek and pop work on it, so iterating the deque (as
     * bringForward and answer do) walks from the top down.
     */
    private final Deque<Screen> stack = new ArrayDeque<>();
    /**
     * Service controllers keyed by class name, so a later start of the same service reuses the
     * created instance instead of creating it again.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Running start id given to onStartCommand, counted across all services, so the first start
     * anywhere gets 1.
     */
    private int starts;
    /**
     * The toast count newToast has already reported.
     */
    private int toasts;
    /**
     * Applies to the next activity open builds only; open clears it after that build, so later
     * starts are not given this caller.
     */
    private ComponentName caller;
    /**
     * The pending permission-request intent; while it is non-null, touches are refused and back
     * answers it with a denial.
     */
    private Intent prompt;

    static { // the app's local page server (HttpService) listens on a free port: each app under test is a phone of its own
        // Binding port 0 asks the system for a free port; closing the socket at once frees it for
        // the app to bind. This runs once per class load, before any driver exists.
        try (ServerSocket free = new ServerSocket(0)) {
            Urls.HTTPPORT = free.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Pairs a running activity's controller with the intent that started it; closeTop passes that
     * intent to receiveResult on the screen below.
     */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;

        Screen(ActivityController<? extends Activity> controller, Intent intent) {
            this.controller = controller;
            this.intent = intent;
        }
    }

    /** Puts the phone on a Wi-Fi network, with its shared storage mounted (what installing an app needs). */
    public static void onWifi() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's NetworkInfo has no type name by default, so mTypeName is set by reflection
        // to make getTypeName report WIFI; launch later leaves a non-null name alone.
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
                .setActiveNetworkInfo(wifi);
    }

    /**
     * Starts the app as the platform does: installs the manifest's content providers (Robolectric does not), then starts
     * the launcher activity of the manifest, as the home screen does, and waits until the app is quiet. The phone's shared
     * storage is mounted, as on every device (Robolectric's default is removed), and its media player plays the app's sounds.
     */
    public AppDriver launch() throws Exception {
        // a start is a new process: the screens of an earlier start in this sandbox get none of the app's events
        org.robolectric.util.ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's media player knows no sound until told: MediaPlayer.create (e.g. voice search's prompt tones) would give null
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(sound -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        // Robolectric's default network (mobile, connected) has no type name; a device's says MOBILE
        android.net.NetworkInfo net = ((android.net.ConnectivityManager) app.getSystemService(
                android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (net != null && net.getTypeName() == null) { // a network the test set up (Wi-Fi) keeps its name
            org.robolectric.util.ReflectionHelpers.setField(net, "mTypeName", "MOBILE");
        }
        // Each manifest provider class is loaded by name and created with its ProviderInfo, so its
        // authority resolves before the first activity queries it. A class missing from the
        // classpath makes launch throw ClassNotFoundException.
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
        // getLaunchIntentForPackage yields the MAIN/LAUNCHER intent; open then builds that
        // activity with setup, so it is created, started and resumed before settle runs.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return settle();
    }

    /** Opens a screen as another app's activity {@code caller} does that starts it for a result. */
    public AppDriver openFrom(ComponentName caller, Intent intent) {
        // Kept until open builds the next activity, which then reports it as its calling activity.
        this.caller = caller;
        open(intent);
        return settle();
    }

    /** The activity in front, or null when the app has closed. */
    public Activity activity() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** The dialog in front, or null. */
    public Dialog dialog() {
        // Walks from the most recently shown dialog backwards and returns the first that is still
        // showing, so a dialog opened over another wins and dismissed ones are skipped.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The text of the toast shown since the last call, or null. */
    public String newToast() {
        // Compares counts, not texts. For example, 3 shown against 2 seen returns the latest text
        // and records 3; if two toasts arrive between calls, only the last is returned.
        int n = ShadowToast.shownToastCount();
        String t = n > toasts ? ShadowToast.getTextOfLatestToast() : null;
        toasts = n;
        return t;
    }

    /**
     * Turns an intent the app started into a screen. A permission request becomes the prompt, an
     * intent without a component is resolved by the package manager, and a running singleTask
     * activity is reused. Otherwise a new activity is built on top, in the platform's order: the
     * screen below is paused before the new one is created and stopped only after it has resumed.
     */
    private void open(Intent intent) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) { // the system's permission prompt
            prompt = intent;
            return;
        }
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            c = ri == null ? null : new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        Class<? extends Activity> cls;
        try {
            // An intent that resolves to nothing maps to the empty class name, which Class.forName
            // rejects, so it takes the same not-an-activity path as intents for other apps.
            cls = Class.forName(c == null ? "" : c.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("(not an activity of this app: " + intent + ")");
            return;
        }
        if (bringForward(cls, c, intent)) {
            return;
        }
        Screen below = stack.peek();
        if (below != null) {
            below.controller.pause();
        }
        ActivityController<? extends Activity> built = Robolectric.buildActivity(cls, intent);
        if (caller != null) {
            shadowOf(built.get()).setCallingActivity(caller);
            caller = null;
        }
        // setup drives create, start and resume and makes the window visible before the screen is
        // pushed.
        stack.push(new Screen(built.setup(), intent));
        if (below != null) {
            below.controller.stop();
        }
    }

    /**
     * A singleTask activity already running is brought forward as the platform does: the screens above it close, it
     * gets the intent in onNewIntent and is resumed.
     */
    private boolean bringForward(Class<? extends Activity> cls, ComponentName c, Intent intent) {
        // Iteration runs from top to bottom and the loop keeps overwriting, so target ends as the
        // bottom-most screen of that class.
        Screen target = null;
        for (Screen s : stack) {
            target = s.controller.get().getClass() == cls ? s : target;
        }
        try {
            // Only an activity already on the stack whose manifest launch mode is singleTask is
            // reused; any other mode gets a fresh instance.
            if (target == null || app.getPackageManager().getActivityInfo(c, 0).launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Screen top = stack.peek();
        // The top is always paused; when it is the target itself, only newIntent and resume
        // follow, as for an activity that receives an intent while in front.
        top.controller.pause();
        if (top != target) {
            top.controller.stop();
            // Pops every screen above the target, finishing any that is not already finishing
            // before destroying it.
            while (stack.peek() != target) {
                Screen done = stack.pop();
                if (!done.controller.get().isFinishing()) {
                    done.controller.get().finish();
                }
                done.controller.destroy();
            }
            // restart brings the stopped target back to started before it receives the new intent.
            target.controller.restart();
        }
        target.controller.newIntent(intent).resume();
        return true;
    }

    /**
     * Removes the finished front screen in the platform's order. It is paused, its result code and
     * data go to the screen below, that screen is restarted and resumed, and only then is the
     * finished one stopped and destroyed.
     */
    private void closeTop() {
        Screen done = stack.pop();
        Screen back = stack.peek();
        done.controller.pause();
        if (back != null) {
            try {
                // receiveResult matches the finished screen's starting intent against the result
                // requests the screen below made.
                shadowOf(back.controller.get()).receiveResult(done.intent, shadowOf(done.controller.get()).getResultCode(),
                        shadowOf(done.controller.get()).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // started with startActivity: nothing to hand back
            }
            back.controller.restart().resume();
        }
        done.controller.stop().destroy();
    }

    /**
     * Runs the main looper with the clock moving until nothing has happened for a second of app time (at most 15 s of
     * app time), starting the activities and services the app starts and closing the activities it finishes; background
     * work (HTTP to the stub server, parsing, the database) gets real time in between, with the app's clock standing (at
     * most 60 s).
     */
    public AppDriver settle() {
        // Each pass either waits for background work or advances the clock by 100 ms. The loop
        // ends after 10 quiet passes in a row (a second of app time) or after 150 counted passes
        // (15 s). Waiting passes undo their count with i--, so only the 60 s real-time limit ends
        // the waiting.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long giveUp = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        for (int quiet = 0, i = 0; quiet < 10 && i < 150; i++) {
            // Pending looper messages count as busy, which also skips the background wait so that
            // due work runs first.
            boolean busy = !looper.isIdle();
            if (!busy && System.nanoTime() < giveUp && working()) {
                quiet = 0;
                i--;
                pause(20);
                // idle runs only what is due now without moving the clock, so callbacks that
                // background threads posted meanwhile are handled.
                looper.idle();
                continue;
            }
            looper.idleFor(Duration.ofMillis(100));
            // Only one started activity is taken per pass; any further ones are picked up in later
            // passes, each of which counts as busy.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                open(next);
                busy = true;
            }
            busy |= startServices();
            // A finishing screen below the top is destroyed and dropped in place. A finishing top
            // goes through closeTop so its result is handed back, and the loop breaks because
            // closeTop changed the deque under the iterator.
            for (Iterator<Screen> it = stack.iterator(); it.hasNext(); ) {
                Screen s = it.next();
                if (s.controller.get().isFinishing()) {
                    busy = true;
                    if (s == stack.peek()) {
                        closeTop();
                        break;
                    }
                    s.controller.destroy();
                    it.remove();
                }
            }
            if (busy) {
                quiet = 0;
            } else {
                quiet++;
                // The real-time pause on a quiet pass gives newly started threads a chance to run
                // before the next check.
                pause(50);
            }
        }
        return this;
    }

    /**
     * Whether an HTTP request of the app is under way (for at most 20 s), or a thread other than this one is running
     * code (a parse, a database write): a thread that waits in a native call for a socket, a connection or a file event
     * is not, nor one that has run without a pause for 5 s (a loop that never waits).
     */
    private static boolean working() {
        // RUNNING records when each thread was first seen busy, so a busy streak is timed across
        // calls. For example, a request thread first seen at t counts until t+20 s and an ordinary
        // runnable thread until t+5 s; a thread seen idle even once is forgotten and gets a fresh
        // budget.
        long now = System.nanoTime();
        boolean working = false;
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = t.getValue();
            boolean request = java.util.Arrays.stream(stack).anyMatch(f -> REQUESTS.contains(f.getClassName()));
            // A request frame anywhere on the stack counts even when the thread is blocked. For
            // other threads, the top frame must not be one of the native waits, because a thread
            // blocked in a socket read still reports RUNNABLE.
            if (request || t.getKey() != Thread.currentThread() && t.getKey().getState() == Thread.State.RUNNABLE
                    && stack.length > 0 && !(stack[0].isNativeMethod() && WAITS.contains(stack[0].getMethodName()))) {
                long since = RUNNING.computeIfAbsent(t.getKey(), k -> now);
                working |= now - since < Duration.ofSeconds(request ? 20 : 5).toNanos();
            } else {
                RUNNING.remove(t.getKey());
            }
        }
        // Dead threads are dropped so that the static map does not keep growing across runs.
        RUNNING.keySet().removeIf(t -> !t.isAlive());
        return working;
    }

    /** The app's HTTP requests (android-async-http, the httpclient it runs on, OkHttp) on their threads. */
    private static final Set<String> REQUESTS = Set.of("com.loopj.android.http.AsyncHttpRequest",
            "cz.msebera.android.httpclient.impl.client.AbstractHttpClient", "okhttp3.RealCall", "okhttp3.RealCall$AsyncCall");

    /** The threads seen running code or a request, since when. */
    private static final Map<Thread, Long> RUNNING = new HashMap<>();

    /** Native calls that wait for the outside (sockets, selectors, file events, the JVM's reference queue). */
    private static final Set<String> WAITS = Set.of("accept", "poll", "wait", "epollWait", "readBytes",
            "read0", "waitForReferencePendingList");

    /**
     * Restores the interrupt flag instead of throwing, so settle keeps looping while the interrupt
     * stays visible to callers.
     */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the services the app has asked to start, as the platform does: a service is created on its first start, and
     * each start hands its intent to onStartCommand. Whether one was started.
     */
    private boolean startServices() {
        // Drains the shadow's queue of started services, in the order the app started them.
        boolean started = false;
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            ComponentName c = s.getComponent();
            if (c == null) {
                ResolveInfo ri = app.getPackageManager().resolveService(s, 0);
                c = ri == null ? null : new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
            }
            if (c == null) {
                continue;
            }
            ServiceController<? extends Service> sc = services.get(c.getClassName());
            if (sc == null) {
                try {
                    sc = Robolectric.buildService(Class.forName(c.getClassName()).asSubclass(Service.class), s).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(c.getClassName(), sc);
            }
            // withIntent sets the intent that onStartCommand receives; the flags are 0 and the
            // start id comes from the shared counter.
            sc.withIntent(s).startCommand(0, ++starts);
            started = true;
        }
        return started;
    }

    /** The root view of the screen in front. */
    public View root() {
        // A showing dialog takes precedence over the activity, matching where touches go on a
        // device.
        Dialog d = dialog();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        Activity a = activity();
        if (a == null) {
            throw new IllegalStateException("the app has closed");
        }
        return a.getWindow().getDecorView();
    }

    /** The views named {@code name} (an id name of the app or of android, else a shown text), visible ones first. */
    public List<View> find(String name) {
        Resources res = app.getResources();
        // getIdentifier returns 0 for an unknown name, so android's ids are tried next; if both
        // give 0, collect matches by shown text instead.
        int id = res.getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = res.getIdentifier(name, "id", "android");
        }
        List<View> found = new ArrayList<>();
        collect(root(), id, name, found);
        // List.sort is stable, so tree order is kept within the shown views and within the hidden
        // ones; hidden views go last because false orders before true.
        found.sort((a, b) -> Boolean.compare(!a.isShown(), !b.isShown()));
        return found;
    }

    private static void collect(View v, int id, String text, List<View> out) {
        // EditText is left out of text matching, so a field's typed contents are never taken for a
        // label.
        if (id != 0 ? v.getId() == id
                : v instanceof TextView && !(v instanceof EditText) && text.equals(((TextView) v).getText().toString())) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, text, out);
            }
        }
    }

    /** The view {@code name}, {@code name#n} for the n-th (from 1) of several. */
    public View view(String name) {
        // A '#' at index 0 counts as part of the name. For example, "Open#2" finds the views named
        // Open and returns the second; a non-numeric suffix makes parseInt throw
        // NumberFormatException.
        int hash = name.lastIndexOf('#');
        int n = hash > 0 ? Integer.parseInt(name.substring(hash + 1)) : 1;
        List<View> found = find(hash > 0 ? name.substring(0, hash) : name);
        if (found.size() < n) {
            throw new IllegalArgumentException("no view " + name + " on this screen");
        }
        return found.get(n - 1);
    }

    /**
     * Clicks the view as a finger does: the nearest clickable one at or above it, if it is enabled. A view that a person
     * can't see or reach (not shown, no width or height, or outside the screen) is refused.
     */
    public AppDriver click(String name) {
        // A row of an AdapterView counts as clickable even without a listener, because the list
        // handles taps on its rows.
        View v = nearest(reach(name), c -> c.getParent() instanceof AdapterView || c.hasOnClickListeners() || c.isClickable());
        if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) { // a row with its own listener takes the tap
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            // getPositionForView gives the row's adapter position, and the item id is read from
            // the adapter at that position.
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
            return settle();
        }
        // Unlike the row path, this path throws for a disabled view before clicking.
        enabled(v, name).performClick();
        return settle();
    }

    /** The nearest view at or above {@code v} that {@code takes} the touch, else {@code v}. */
    private static View nearest(View v, java.util.function.Predicate<View> takes) {
        // Climbs through parents while they are views; the root view's parent is not a View, so
        // the walk stops there.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (takes.test(c)) {
                return c;
            }
        }
        return v;
    }

    private static View enabled(View v, String name) {
        if (!v.isEnabled()) {
            throw new IllegalStateException(name + " is disabled");
        }
        return v;
    }

    /** The view {@code name}, scrolled to as a finger does; refused when a person can't see or reach it. */
    private View reach(String name) {
        unprompted();
        View v = view(name);
        // With immediate set to true, an enclosing scroll view jumps to the view before its
        // visibility is checked.
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true); // scrolled to first, as a finger does
        // getGlobalVisibleRect returns false when no part of the view lies within the window,
        // which catches views laid out or scrolled off the screen.
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0 || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
            throw new IllegalStateException(name + " is not shown on the screen (" + v.getWidth() + "x" + v.getHeight()
                    + (v.isShown() ? "" : ", hidden") + ")");
        }
        return v;
    }

    /**
     * A long press on the view as a finger gives it: taken by the nearest long-clickable view at or above it, or by the
     * row of a list (through the row's long-press path: the list's item long click, else its context menu).
     */
    public AppDriver hold(String name) {
        // The row test lets a list item take the long press when nothing above it is
        // long-clickable.
        View v = nearest(reach(name), c -> c.isLongClickable() || c.getParent() instanceof AdapterView);
        enabled(v, name).performLongClick();
        return settle();
    }

    /**
     * A finger drawn right to left across the view (across its row, when it is in a list), as touch events on the
     * screen's root, so the list under it (a swipe-menu list opens the row's menu) takes the move.
     */
    public AppDriver swipe(String name) {
        // Climbs to the row of a list or RecyclerView, so the swipe spans the full row width.
        View v = nearest(reach(name), c -> c.getParent() instanceof AdapterView
                || c.getParent() instanceof androidx.recyclerview.widget.RecyclerView);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x runs from 19/20 of the width down to 1/20: i=0 sits at 95%, each move goes 10%
            // further left, and i=9 and i=10 both sit at 5%, so the up event lands where the last
            // move ended. Events are 16 ms apart.
            MotionEvent e = MotionEvent.obtain(down, down + i * 16, action, at[0] + v.getWidth() * (19 - 2 * Math.min(i, 9)) / 20f, y, 0);
            // Dispatching at the root lets every ViewGroup on the way intercept the move, as
            // touches on a device do.
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        return settle();
    }

    /**
     * The keyboard's action key on the input field: the field's listener gets the action the keyboard is given for it
     * (its imeOptions, e.g. search), as a keyboard hands it on.
     */
    public AppDriver enter(String name) {
        TextView field = (TextView) reach(name);
        android.view.inputmethod.EditorInfo keyboard = new android.view.inputmethod.EditorInfo();
        // onCreateInputConnection fills the EditorInfo with the field's imeOptions; the mask keeps
        // only the action bits, e.g. IME_ACTION_SEARCH.
        field.onCreateInputConnection(keyboard);
        field.onEditorAction(keyboard.imeOptions & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        return settle();
    }

    /**
     * A finger moving up across the list or scroll view (the nearest one at or above the view), from near its bottom to
     * near its top as touch events on the screen's root, and then lifted where it stopped (no fling): the rows below
     * come into view.
     */
    public AppDriver scroll(String name) {
        // Climbs to the first view that can scroll in either direction; if none can, the reached
        // view itself is used.
        View v = nearest(reach(name), c -> c.canScrollVertically(1) || c.canScrollVertically(-1));
        android.graphics.Rect r = new android.graphics.Rect();
        v.getGlobalVisibleRect(r);
        float x = r.exactCenterX();
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // y = bottom - h*(1+8*min(i,9)/9)/10, so i=0 starts 10% above the bottom and i=9
            // reaches 90%. i=10 and i=11 hold there, 300 ms later, so the velocity decays and no
            // fling follows.
            float y = r.bottom - r.height() * (1 + 8 * Math.min(i, 9) / 9f) / 10f;
            MotionEvent e = MotionEvent.obtain(down, down + i * 16 + (i >= 10 ? 300 : 0), action, x, y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        return settle();
    }

    /** Refuses a touch while the permission prompt is open: on a phone it is in front and takes the taps. */
    private void unprompted() {
        if (prompt != null) {
            throw new IllegalStateException("the permission prompt is in front: allow or deny it (back denies it)");
        }
    }

    /** The permissions the open permission prompt asks for (as the phone's prompt shows them), or null when none is open. */
    public String[] permissionPrompt() {
        return prompt == null ? null : prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    }

    /**
     * Answers the permission prompt as a person does on a phone: {@code allow} grants the permissions asked, else they
     * are denied; the screen that asked gets the prompt's result (its onRequestPermissionsResult).
     */
    public AppDriver answer(boolean allow) {
        String[] asked = permissionPrompt();
        if (asked == null) {
            throw new IllegalStateException("no permission prompt on the screen");
        }
        if (allow) {
            // The grants or denials are recorded on the application shadow, so later permission
            // checks in the app see them.
            shadowOf(app).grantPermissions(asked);
        } else {
            shadowOf(app).denyPermissions(asked);
        }
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        for (Screen s : stack) {
            // The first screen from the top whose shadow holds a requested permission is the one
            // that asked. Clearing that field by reflection keeps a later prompt from being routed
            // to it again.
            if (shadowOf(s.controller.get()).getLastRequestedPermission() != null) { // the screen that asked
                org.robolectric.util.ReflectionHelpers.setField(shadowOf(s.controller.get()), "lastRequestedPermission", null);
                // The result carries the permission names and grant arrays, keyed by the prompt
                // intent that was recorded when the request was made.
                shadowOf(s.controller.get()).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                break;
            }
        }
        // Cleared before settling, so the settled screen no longer has the prompt in front.
        prompt = null;
        return settle();
    }

    /** Types the text into the input field, its cursor after the text, as a person's typing leaves it. */
    public AppDriver type(String name, String text) {
        unprompted();
        // Typing uses view, not reach, so the field need not be visible or scrolled to; a view
        // that is not an EditText throws ClassCastException.
        EditText field = (EditText) view(name);
        field.setText(text);
        field.setSelection(field.length());
        return settle();
    }

    /** The back key: denies the open permission prompt, else closes the open dialog (if it may be cancelled), else goes to the activity. */
    public AppDriver back() {
        if (prompt != null) {
            return answer(false);
        }
        Dialog d = dialog();
        if (d != null) {
            // Dialog.onBackPressed cancels only a cancelable dialog; otherwise the dialog stays
            // open.
            d.onBackPressed();
        } else {
            activity().onBackPressed();
        }
        return settle();
    }

    /** Writes the screen in front as a PNG: the activity, dimmed under the open dialog if there is one. */
    public void shot(File file) throws IOException {
        View main = activity().getWindow().getDecorView();
        // Each side is at least 1 px, because createBitmap rejects zero dimensions, as seen before
        // the first layout.
        Bitmap bm = Bitmap.createBitmap(Math.max(main.getWidth(), 1), Math.max(main.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(Color.WHITE);
        main.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            // 0x99000000 is black at alpha 0x99 (about 60%), dimming the activity under the
            // dialog.
            canvas.drawColor(0x99000000);
            // The dialog is drawn centred in the bitmap, whatever its real window position.
            canvas.translate((bm.getWidth() - dv.getWidth()) / 2f, (bm.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        // getAbsoluteFile gives a bare name such as shot.png a parent directory to create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The view tree of the screen in front: each shown view with an id, a text or a click, indented by depth. */
    public String tree() {
        StringBuilder sb = new StringBuilder();
        tree(root(), "", sb);
        return sb.toString();
    }

    private void tree(View v, String indent, StringBuilder sb) {
        // A view that is not VISIBLE hides its whole subtree from the listing.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        // NO_ID and other non-positive ids are skipped; an id with no resource entry prints no
        // name.
        if (v.getId() > 0) {
            try {
                id = " #" + app.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException e) {
                id = "";
            }
        }
        String text = "";
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            text = t.getText().length() > 0 ? " \"" + t.getText() + "\""
                    : t.getHint() != null && t instanceof EditText ? " hint \"" + t.getHint() + "\"" : "";
        }
        boolean click = v.hasOnClickListeners() || v.getParent() instanceof AdapterView;
        String next = indent;
        // Views with nothing to show are left out and their children keep the same indent, so
        // layout wrappers don't deepen the tree.
        if (!id.isEmpty() || !text.isEmpty() || click || v instanceof EditText) {
            sb.append(indent).append(v.getClass().getSimpleName()).append(id).append(text)
                    .append(click ? " [click]" : "").append(v.isEnabled() ? "" : " (disabled)").append('\n');
            next = indent + "  ";
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                tree(((ViewGroup) v).getChildAt(i), next, sb);
            }
        }
    }
}
