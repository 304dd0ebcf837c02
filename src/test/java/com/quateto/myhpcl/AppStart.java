/*
 * Drives the app as an interactive text session inside a single Robolectric test. run starts the
 * backend, silences System.out and System.err, and then loops through settle, show and a prompt
 * until act returns false or input ends. Open activities sit on a stack of controllers: open
 * pushes onto it, and settle and act pop from it. The top controller is the screen that show
 * lists. Each show rebuilds the numbered targets that target resolves "#n" against, and settle and
 * the wait command share jobsScheduled through due.
 */
package com.quateto.myhpcl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import standin.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here, with the backend stand-in: it launches the
 * activity the manifest marks MAIN/LAUNCHER through the manifest's application class and prints
 * what the screen shows, with each call that reaches the stand-in. Lines on standard input then act
 * as a user and the device would: "type TARGET TEXT", "click TARGET", "back", "wait SECONDS",
 * "offline", "online", "reopen", "finger", "finger other", "quit", where TARGET is a #number from
 * the listing, a view id or a shown text. The device has a fingerprint sensor with one enrolled
 * finger, and its job scheduler runs the jobs the app schedules. WorkManager's classes are
 * instrumented so that they read the device's clock, which "wait" moves on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class AppStart {

    /**
     * Holds the real standard output, captured when the object is built and before run redirects
     * System.out, so the session still reaches the terminal while the app's own printing is
     * dropped.
     */
    private final PrintStream screen = System.out;
    /**
     * Controllers of the open activities, oldest first; the last entry is the screen that show
     * lists and current returns.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * What the latest listing numbered, in order: views, drawer menu items and dialog buttons.
     * Entry #n sits at index n-1, and the list is only valid until the next show.
     */
    private final List<Object> targets = new ArrayList<>();
    /**
     * Text of the latest toast at the previous listing, so a toast is printed once and not
     * repeated at later prompts while it stays the latest.
     */
    private String lastToast;
    /**
     * The backend's call hook adds to this queue and printServerCalls drains it; a concurrent
     * queue lets both sides use it without a lock.
     */
    private final Queue<String> serverCalls = new ConcurrentLinkedQueue<>();
    /** When the device's clock saw each pending job scheduled. */
    private final Map<JobInfo, Long> jobsScheduled = new IdentityHashMap<>();

    /**
     * Starts the session as a plain Java program: JUnit runs this class, and the exit status is 0
     * only when the run test passed.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    /**
     * Starts the backend and hooks its calls, mutes both standard streams, and gives the device a
     * fingerprint sensor with one enrolled finger and the fingerprint permission. It then opens
     * the launcher activity and repeats settle, list and one command. The finally block restores
     * the streams and stops the backend even when a step throws.
     */
    @Test
    public void run() throws Exception {
        Backend backend = Backend.start(new File("stubs/backend.json"), Backend.PORT);
        backend.calls = serverCalls::add;
        PrintStream errors = System.err;
        // From here on, the session writes only through screen.
        System.setOut(new PrintStream(OutputStream.nullOutputStream()));
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        try {
            Context app = RuntimeEnvironment.getApplication();
            ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
            sensor.setIsHardwareDetected(true);
            sensor.setDefaultFingerprints(1);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
            // getLaunchIntentForPackage yields the MAIN/LAUNCHER intent; open builds that activity
            // with setup, so it is created, started and resumed before the first listing.
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            // Settling before each listing means every prompt shows a screen where pending work
            // has finished. The loop ends at end of input, or when act returns false for quit.
            do {
                settle();
                show();
                screen.print("> ");
            } while ((line = input.readLine()) != null && act(line.trim()));
            // Ends the prompt line left open by the last "> ".
            screen.println();
        } finally {
            System.setOut(screen);
            System.setErr(errors);
            backend.stop();
        }
    }

    /**
     * The stack must not be empty here, which is why reopen opens the launcher activity again
     * straight after clearing it.
     */
    private Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TASK, every activity is torn down, oldest first, before the new
     * one. Otherwise only the top is paused and stopped, as it goes behind. The activity class is
     * loaded from the intent's component, so the intent must name one explicitly, and the new
     * activity is built with setup and pushed.
     */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ClassNotFoundException {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(0).pause().stop().destroy();
            }
        } else if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** Lets background work come back, then does what the host would with what the app asked. */
    private void settle() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // At most 200 rounds, each sleeping 50 ms, so a few seconds of real time unless jobs take
        // longer. Rounds 0 to 5 always continue.
        for (int round = 0; round < 200; round++) {
            // idle runs what is already queued on the main looper without moving the clock. The
            // sleep gives work on other threads time to post its results back.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            printServerCalls();
            boolean ran = runDueJobs();
            // Only one started service and one started activity are taken per round; any further
            // ones are picked up in later rounds. A service gets onCreate and one onStartCommand
            // with flags 0 and start id 1.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service)
                        .create().startCommand(0, 1);
            }
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Activities of this package go on the stack. A permission request is answered by
            // granting every requested permission and calling onRequestPermissionsResult with all
            // zeros, which equals PERMISSION_GRANTED. Any other intent is only printed, as it
            // would leave the app.
            if (started != null && started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName())) {
                open(started);
            } else if (started != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
                ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                screen.println("| permission granted: " + String.join(", ", request.requestedPermissions));
                int[] results = new int[request.requestedPermissions.length];
                current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            } else if (started != null) {
                screen.println("| opens outside the app: " + started.getAction() + " " + started.getType() + " " + started.getDataString());
            }
            // Walks from the top down, so removing an entry does not shift indexes still to be
            // visited. A finishing activity is destroyed unless it is the only one left. When it
            // was the top, the one below is restarted and resumed, as when a user returns to it.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing() && stack.size() > 1) {
                    boolean top = i == stack.size() - 1;
                    stack.remove(i).pause().stop().destroy();
                    if (top) {
                        stack.get(stack.size() - 1).restart().start().resume();
                    }
                }
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean busy = dialog instanceof ProgressDialog && dialog.isShowing();
            // Ends at the first round from the seventh on where no ProgressDialog is showing,
            // nothing was started and no job ran; a visible ProgressDialog counts as work still in
            // flight.
            if (round > 5 && !busy && started == null && service == null && !ran) {
                return;
            }
        }
    }

    /**
     * Drains the queue in arrival order; calls that arrive while it prints are printed too, since
     * poll keeps returning them.
     */
    private void printServerCalls() {
        for (String call; (call = serverCalls.poll()) != null; ) {
            screen.println("| server: " + call);
        }
    }

    /**
     * True only when there is an active network and it reports connected; the offline command sets
     * the active network to null.
     */
    private static boolean online() {
        NetworkInfo network = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** When the job may run: once its delay is over, and while the network is up if it needs one. */
    private long due(JobInfo job) {
        // The first call for a job records the current uptime as its scheduling moment, so its
        // delay counts from then. Example: first seen at uptime 10000 with 30000 ms of latency, it
        // falls due at 40000. A job needing a network is given Long.MAX_VALUE while offline, so it
        // is never due.
        long due = jobsScheduled.computeIfAbsent(job, scheduled -> SystemClock.uptimeMillis()) + job.getMinLatencyMillis();
        return job.getNetworkType() == JobInfo.NETWORK_TYPE_NONE || online() ? due : Long.MAX_VALUE;
    }

    /**
     * Earliest due time among pending jobs, or Long.MAX_VALUE when none is pending or each one
     * needs a network while offline. The wait command uses it to stop at each job.
     */
    private long nextJobDue() {
        long next = Long.MAX_VALUE;
        for (JobInfo job : RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs()) {
            next = Math.min(next, due(job));
        }
        return next;
    }

    /** The device's job scheduler's part: runs each job whose delay is over while its network is up. */
    private boolean runDueJobs() throws Exception {
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        boolean ran = false;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (due(job) > SystemClock.uptimeMillis()) {
                continue;
            }
            // Cancelling first takes the job off the pending list, so each scheduling of it runs
            // once here.
            scheduler.cancel(job.getId());
            // A fresh service instance for each job; it is created but given no start command, and
            // onStartJob is called on it directly.
            ServiceController<? extends JobService> service = Robolectric.buildService(
                    Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create();
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Parameters carry the job's id and extras, an empty transient bundle and the current
            // active network; the remaining fields are left null or false.
            JobParameters parameters = new JobParameters(null, null, job.getId(), job.getExtras(), new Bundle(), null, 0,
                    false, false, false, null, null, connectivity.getActiveNetwork());
            // A true return means the work goes on in the background. The loop then waits up to
            // 400 rounds of 50 ms, about 20 seconds, for jobFinished, idling the main looper so
            // posted results are handled. A false return means the job finished inside onStartJob.
            if (service.get().onStartJob(parameters)) {
                ShadowJobService shadow = Shadow.extract(service.get());
                for (int round = 0; round < 400 && !shadow.getIsJobFinished(); round++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
            }
            // The service is destroyed whether or not the job finished within the wait.
            service.destroy();
            printServerCalls();
            // Tells settle that this round did work, so the round does not count as quiet.
            ran = true;
        }
        return ran;
    }

    /**
     * Lays out the top activity's decor view at 1080 by 1920 pixels so views have sizes, then
     * lists it. After that come the newest toast if it changed, and the positive and negative
     * buttons of a showing alert dialog. targets is cleared first, so numbering restarts at #1 on
     * each listing.
     */
    private void show() throws Exception {
        targets.clear();
        Activity activity = current();
        screen.println("=== " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        print(activity, root, "");
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            screen.println("| toast: " + toast);
        }
        lastToast = toast;
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog extends AlertDialog, so it is excluded here; settle already treats it as
        // busy.
        if (dialog instanceof AlertDialog && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
            screen.println("| dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " | " + shadowOf((AlertDialog) dialog).getMessage());
            // Dialog buttons continue the same numbering as the screen's views, after them.
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    targets.add(button);
                    screen.println("|   #" + targets.size() + " [" + button.getText() + "]");
                }
            }
        }
    }

    /**
     * Depth-first walk that prints a line for each visible view worth showing and adds the ones a
     * user can act on to targets. Each level adds one space of indent. List rows are shown whole.
     * A NavigationView lists its first header and its visible menu items, and its child views are
     * not walked.
     */
    private void print(Activity activity, View view, String indent) throws Exception {
        // The closed drawer is listed too: a user opens it with the menu button.
        if (view.getVisibility() != View.VISIBLE && !(view instanceof NavigationView)) {
            return;
        }
        // Ids from 1 up to below 0x7f000000 are left unnamed; only ids that are not positive or
        // that are in the app resource range get a name lookup. NO_ID (-1) comes back null from
        // idName.
        String id = view.getId() > 0 && view.getId() < 0x7f000000 ? null : idName(activity, view.getId());
        // A row of an AdapterView becomes one target, shown with all its texts joined, and its
        // children are not listed separately.
        if (view.getParent() instanceof AdapterView) {
            targets.add(view);
            screen.println("| " + indent + "#" + targets.size() + " " + texts(view).trim());
            return;
        } else if (view instanceof WebView) {
            // The page is fetched again from the last loaded URL and printed as text, with tags
            // replaced by spaces and runs of whitespace collapsed to one space.
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            screen.println("| " + indent + "web page " + url);
            try (InputStream in = new URL(url).openStream()) {
                screen.println("| " + indent + "  " + new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            }
        } else if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            // A text view counts as actionable when it has a click listener, takes input, is a
            // CompoundButton, or sits in a clickable parent that has an id. In that last case the
            // click command clicks the parent.
            boolean acts = view.hasOnClickListeners() || view instanceof EditText || view instanceof CompoundButton
                    || (view.getParent() instanceof View && ((View) view.getParent()).isClickable() && ((View) view.getParent()).getId() != View.NO_ID);
            if (acts) {
                targets.add(view);
            }
            // Checkboxes show [x] or [ ]. An edit field shows its text between underscores, or its
            // hint when the text is empty, followed by any error in parentheses. Example: an empty
            // field with hint Name and no error prints as _Name_.
            String mark = view instanceof CheckBox ? (((CheckBox) view).isChecked() ? "[x] " : "[ ] ")
                    : view instanceof EditText ? "_" + (text.isEmpty() && ((EditText) view).getHint() != null ? ((EditText) view).getHint() : text) + "_ " + (((EditText) view).getError() == null ? "" : "(" + ((EditText) view).getError() + ") ") : text + " ";
            // Views with nothing to act on and no text are skipped; the {id} suffix lets a user
            // name a view by its id.
            if (acts || !text.isEmpty()) {
                screen.println("| " + indent + (acts ? "#" + targets.size() + " " : "") + mark + (id == null ? "" : "{" + id + "}"));
            }
        } else if (view instanceof NavigationView) {
            // Only the header at index 0 is listed.
            print(activity, ((NavigationView) view).getHeaderView(0), indent);
            Menu menu = ((NavigationView) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    targets.add(menu.getItem(i));
                    screen.println("| " + indent + "#" + targets.size() + " (drawer) " + menu.getItem(i).getTitle());
                }
            }
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Cells of a TableRow stay at the row's indent; other children go one space
                // deeper.
                print(activity, group.getChildAt(i), view instanceof android.widget.TableRow || view instanceof NavigationView ? indent : indent + " ");
            }
        }
    }

    /**
     * Concatenates the texts of every descendant TextView, depth first, each followed by a space.
     * A view with no text views gives an empty string. Used both to print list rows and to match
     * targets by what they show.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /**
     * Resource entry name of an id, or null for NO_ID or for an id the resources do not know,
     * whose lookup throws Resources.NotFoundException, a RuntimeException.
     */
    private static String idName(Activity activity, int id) {
        try {
            return id == View.NO_ID ? null : activity.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * "#n" picks entry n of the last listing; for example, #2 returns targets.get(1), and #0 or a
     * number past the count throws. Otherwise the first listed target whose id name matches
     * exactly, or whose texts or menu title match ignoring case, is used. Failing that, a view in
     * the top activity is looked up by id name, even one that was not listed.
     */
    private Object target(String name) {
        if (name.startsWith("#")) {
            return targets.get(Integer.parseInt(name.substring(1)) - 1);
        }
        for (Object target : targets) {
            if (target instanceof View && name.equals(idName(current(), ((View) target).getId()))
                    || target instanceof View && name.equalsIgnoreCase(texts((View) target).trim())
                    || target instanceof android.view.MenuItem && name.equalsIgnoreCase(String.valueOf(((android.view.MenuItem) target).getTitle()))) {
                return target;
            }
        }
        // This fallback reaches views that are not listed; when none is found, the error names
        // what was asked for.
        View view = current().findViewById(current().getResources().getIdentifier(name, "id", current().getPackageName()));
        if (view == null) {
            throw new IllegalArgumentException("nothing on the screen is called " + name);
        }
        return view;
    }

    /**
     * Runs one command and returns false only for quit. The split keeps at most three parts, so
     * the text given to type keeps its spaces. Runtime errors such as an unknown target, a bad
     * number or a wrong type are printed and the session goes on; checked exceptions pass up to
     * run.
     */
    private boolean act(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        try {
            switch (words[0]) {
                case "quit":
                    return false;
                case "type":
                    ((TextView) target(words[1])).setText(words.length > 2 ? words[2] : "");
                    break;
                case "click": {
                    // Everything after "click " is the target, so texts with spaces work.
                    Object target = target(line.substring(6).trim());
                    if (target instanceof android.view.MenuItem) {
                        // Drawer items are run through the drawer's menu with R.id.nav_view, as a
                        // tap in the drawer would.
                        NavigationView drawer = current().findViewById(R.id.nav_view);
                        ((MenuBuilder) drawer.getMenu()).performItemAction((android.view.MenuItem) target, 0);
                    } else if (((View) target).getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) ((View) target).getParent();
                        // The row's position comes from the view itself, and the click reaches the
                        // list's item listener with that position and its item id.
                        int position = list.getPositionForView((View) target);
                        list.performItemClick((View) target, position, list.getItemIdAtPosition(position));
                    } else if (((View) target).hasOnClickListeners() || target instanceof CompoundButton) {
                        ((View) target).performClick();
                    } else {
                        ((View) ((View) target).getParent()).performClick();
                    }
                    break;
                }
                case "back":
                    current().onBackPressed();
                    break;
                case "wait": {
                    // Time passes to each moment a job falls due, where the device's job scheduler runs it.
                    long end = SystemClock.uptimeMillis() + 1000 * Long.parseLong(words[1]);
                    for (long due; (due = nextJobDue()) <= end; ) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(due - SystemClock.uptimeMillis()));
                        settle();
                    }
                    // Moves the clock the rest of the way, running looper tasks that fall due on
                    // the way.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()));
                    break;
                }
                case "reopen": {
                    // The user leaves the app and opens it again from the launcher.
                    while (!stack.isEmpty()) {
                        // Each activity, top first, is finished and then torn down, leaving the
                        // stack empty for the fresh launch.
                        ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
                        top.get().finish();
                        top.pause().stop().destroy();
                    }
                    Context app = RuntimeEnvironment.getApplication();
                    open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                    break;
                }
                // Without "other", the enrolled finger is read and authentication succeeds; with
                // "other", the scan fails as an unknown finger would.
                case "finger": {
                    ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
                    if (words.length > 1 && words[1].equals("other")) {
                        sensor.authenticationFails();
                    } else {
                        sensor.authenticationSucceeds();
                    }
                    break;
                }
                case "offline":
                case "online": {
                    ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
                    // online installs a connected Wi-Fi NetworkInfo as the active network, and
                    // offline removes it. The broadcast lets the app's receivers see the change,
                    // and online() reads the same state, so network-bound jobs wait while offline.
                    shadowOf(manager).setActiveNetworkInfo("online".equals(words[0]) ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
                    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                    break;
                }
                default:
                    // An empty line just settles and lists the screen again.
                    if (!line.isEmpty()) {
                        screen.println("| say type, click, back, wait, offline, online, reopen, finger, finger other or quit");
                    }
            }
        } catch (RuntimeException e) {
            // For example, the "nothing on the screen is called" message from target, or an index
            // out of range for "#n".
            screen.println("| " + e.getMessage());
        }
        return true;
    }
}
