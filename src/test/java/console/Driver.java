package console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.evdetra.project.push.MyPushMessageReceiver;

import org.apache.cordova.CordovaBridge;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part for the app under Robolectric: starts the launcher, follows the activities
 * it starts and finishes, lets the main looper and the app's background threads run, and finds,
 * clicks and types into views. The console (PortalConsole) and the tests drive the app through it.
 */
public class Driver {

    /**
     * Controllers of the live activities, the top one last.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Created services by class name; each class is created once.
     */
    private final java.util.Map<String, android.app.Service> services = new java.util.HashMap<>();
    /** Activities started for a result, with the intent that started them. */
    private final java.util.Map<Activity, Intent> forResult = new java.util.HashMap<>();
    /** The latest intent for another app (a share, a mail...), which nothing here answers; shown
     *  on the screen until the screen changes. */
    public Intent outside;
    /** The last call made as a page's script makes it (see page()): its callback id, the web view
     *  it went to, and the first answer handed back, which is the one the page's script keeps. */
    private int calls;
    private String callId;
    private WebView callView;
    private String answer;
    /**
     * The extra under which a permission request carries the permission names, both when it is
     * asked and when it is answered.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /** The system's permission questions not yet answered, each over the screen that asked (see permission()). */
    private final List<Question> questions = new ArrayList<>();

    /** A permission request of an activity's: what it asks for, with its request code. */
    private static final class Question {
        final Activity asker;
        final String[] names;
        final int code;

        Question(Activity asker, String[] names, int code) {
            this.asker = asker;
            this.names = names;
            this.code = code;
        }
    }

    public Driver() {
        // The system's media store, listing the pictures on the device (see photo()).
        Robolectric.setupContentProvider(PhotoAlbum.class, android.provider.MediaStore.AUTHORITY);
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        // The device's storage is mounted, as on a phone (downloads and caches go there).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Services asked for by earlier steps are created before the new screen starts, so it can
        // bind to them.
        startServices();
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        // Whatever the new screen starts or finishes at once is followed before returning.
        settle();
        return c.get();
    }

    public Activity current() {
        // Null once every activity has finished.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper while background work finishes, then follows started and finished
     *  activities, until nothing changes. */
    public void settle() {
        // A round is 10 steps of 40 ms on the clock and 20 ms of real time: 400 ms and 200 ms. At
        // least 4 rounds run, so 1.6 s on the clock; 40 rounds at most, so 16 s.
        for (int round = 0; round < 40; round++) {
            boolean changed = false;
            for (int i = 0; i < 10; i++) {
                // The clock moves on too, so animations and delayed posts run; a step with nothing
                // more to do takes 1.6 s of it, so two quick presses (back twice) fall within 2 s.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(40));
                frame();
                try {
                    // Real sleep lets the app's background threads run and post back to the main
                    // looper.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Runs what is due now without moving the clock.
            shadowOf(Looper.getMainLooper()).idle();
            startServices();
            Activity top = current();
            // Only one started activity is followed per round; any further ones wait for later
            // rounds.
            Intent next = top == null ? null : shadowOf(top).getNextStartedActivity();
            // An activity may start the next one and finish before the round ends (a fast reply
            // during its own start-up), leaving no activity here: the application has the start.
            android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            // The same start with its request code (-1 for a plain start): both lists grow together.
            org.robolectric.shadows.ShadowActivity.IntentForResult asked =
                    next == null || top == null ? null : shadowOf(top).getNextStartedActivityForResult();
            // A permission request goes to the system's question, not to another app.
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                // The question keeps the asking screen and its request code, so permission() can
                // answer it.
                questions.add(new Question(top, next.getStringArrayExtra(PERMISSION_NAMES), asked.requestCode));
                next = null;
                changed = true;
            }
            // An intent without a component, or for another package's screen, goes to another app.
            if (next != null && (next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(app.getPackageName()))) {
                // Kept for screen() and pick(); it is never pushed onto the stack.
                outside = next;
            }
            // A start of one of the app's own screens.
            if (next != null && next != outside) {
                // A top that is finishing is not stopped here; the loop below destroys it.
                if (top != null && !top.isFinishing()) {
                    stack.get(stack.size() - 1).pause().stop();
                }
                // The class is loaded from the component's name and built with the intent, so the
                // new screen's getIntent sees it.
                stack.add(Robolectric.buildActivity(activity(next.getComponent().getClassName()), next).setup());
                // The same intent object, with a request code of 0 or more, means
                // startActivityForResult; the screen is remembered to hand its result back.
                if (asked != null && asked.intent == next && asked.requestCode >= 0) {
                    forResult.put(current(), next);
                }
                // A screen of the app now covers what was shown to another app.
                outside = null;
                changed = true;
            }
            // Walks from the top down, so removing index i does not shift the ones still to check.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    ActivityController<? extends Activity> gone = stack.remove(i);
                    gone.pause().stop().destroy();
                    Intent request = forResult.remove(gone.get());
                    // After the removal, i equal to the size means the removed screen was on top;
                    // only then does the one below come to the front.
                    if (i == stack.size() && !stack.isEmpty()) {
                        // An activity started for a result hands it back before the one below resumes.
                        ActivityController<? extends Activity> below = stack.get(stack.size() - 1).restart();
                        if (request != null) {
                            shadowOf(below.get()).receiveResult(request, shadowOf(gone.get()).getResultCode(),
                                    shadowOf(gone.get()).getResultIntent());
                        }
                        below.resume();
                    }
                    // An app started as this one closes stays in front.
                    if (outside != next) {
                        outside = null;
                    }
                    changed = true;
                }
            }
            // Stops only after at least 4 rounds (0 to 3) and a round in which nothing changed.
            if (!changed && round > 2) {
                return;
            }
        }
    }

    /** Creates the services the app started, as the system would, and hands their binders to
     *  bindService. */
    @SuppressWarnings("unchecked")
    private void startServices() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent i;
        // Drains every started-service intent; a class already created is skipped, so a repeated
        // start neither creates a second instance nor runs its start command again.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            String name = i.getComponent().getClassName();
            if (services.containsKey(name)) {
                continue;
            }
            try {
                Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(name);
                // Start flags 0 and start id 1.
                android.app.Service s = Robolectric.buildService(cls, i).create().startCommand(0, 1).get();
                services.put(name, s);
                // bindService to this component then gets the created service's binder.
                shadowOf(app).setComponentNameAndServiceForBindService(i.getComponent(), s.onBind(i));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Draws the screen once, as the display would each frame (scrolls and drawers move on). */
    private void frame() {
        Activity top = current();
        // Before layout the window has no width; there is nothing to draw.
        if (top == null || top.getWindow().getDecorView().getWidth() == 0) {
            return;
        }
        View root = top.getWindow().getDecorView();
        // A fresh full-size ARGB bitmap each frame; the pixels are thrown away.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    public View find(String idOrText) {
        // What lies on top is searched first: the dialog, then the popup, then the screen.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            View v = find(d.getWindow().getDecorView(), idOrText);
            if (v != null) {
                return v;
            }
        }
        android.widget.PopupWindow pw = popup();
        if (pw != null) {
            View v = find(pw.getContentView(), idOrText);
            if (v != null) {
                return v;
            }
        }
        return find(current().getWindow().getDecorView(), idOrText);
    }

    /** The popup window on screen (a drop-down menu), or null. */
    private android.widget.PopupWindow popup() {
        android.widget.PopupWindow pw = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pw != null && pw.isShowing() ? pw : null;
    }

    /** The shown view with that id name or text, which a step acts on; none is an error. */
    private View view(String idOrText) {
        View v = find(idOrText);
        if (v == null) {
            throw new IllegalArgumentException("no view " + idOrText);
        }
        return v;
    }

    /** Long-presses a view (a grid or list cell hands it to its list as an item long click). */
    public void longClick(String idOrText) {
        View v = view(idOrText);
        // Climbs to the first long-clickable view, or to a cell of a list, stopping at the root.
        while (!v.isLongClickable() && !(v.getParent() instanceof android.widget.AdapterView) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        settle();
    }

    /** The shown tool bar with a menu, or null. */
    private static Toolbar toolbar(View v) {
        // A subtree that is not VISIBLE (invisible or gone) is skipped whole.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof Toolbar && ((Toolbar) v).getMenu().hasVisibleItems()) {
            return (Toolbar) v;
        }
        // Depth first; the first tool bar found wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Toolbar bar = toolbar(((ViewGroup) v).getChildAt(i));
            if (bar != null) {
                return bar;
            }
        }
        return null;
    }

    private View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches by resource entry name or by exact text; the first match depth first wins.
        if (key.equals(idName(v)) || (v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText())))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    public void click(String idOrText) {
        View v = find(idOrText);
        // An item of the shown tool bar's menu is clicked as its overflow menu does.
        Toolbar bar = v == null ? toolbar(current().getWindow().getDecorView()) : null;
        for (int i = 0; bar != null && i < bar.getMenu().size(); i++) {
            android.view.MenuItem item = bar.getMenu().getItem(i);
            // contentEquals, as a menu title is a CharSequence.
            if (item.isVisible() && idOrText.contentEquals(item.getTitle())) {
                bar.getMenu().performIdentifierAction(item.getItemId(), 0);
                settle();
                return;
            }
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + idOrText);
        }
        // Under Robolectric a tab's indicator stands in its TabHost after the layout's one child.
        if (v.getParent() instanceof TabHost) {
            TabHost host = (TabHost) v.getParent();
            // Minus one for the layout's child, so the indicator at index 1 is tab 0.
            host.setCurrentTab(host.indexOfChild(v) - 1);
            // A TabActivity's tab shows its own activity; Robolectric's TabHost only keeps its intent.
            ShadowTabHost shadow = Shadow.extract(host);
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadow.getCurrentTabSpec());
            if (spec.getContentAsIntent() != null) {
                // The tab's activity is pushed onto the stack like any other start.
                start(activity(spec.getContentAsIntent().getComponent().getClassName()), spec.getContentAsIntent());
            }
            settle();
            return;
        }
        // A view whose own click does nothing hands the click to its nearest clickable parent; a
        // row of a list hands it to the list as an item click.
        while (!v.performClick() && v.getParent() instanceof View) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                // Climbing stops at the list.
                break;
            }
            v = (View) v.getParent();
        }
        settle();
    }

    public void type(String id, String text) {
        View v = find(id);
        // Only an EditText takes text; any other view, or none, is an error.
        if (!(v instanceof EditText)) {
            throw new IllegalArgumentException("no text field " + id);
        }
        ((EditText) v).setText(text);
        settle();
    }

    /** Presses a view, keeps it pressed for that long on the device's clock, then lets go. */
    public void hold(String idOrText, double seconds) {
        View v = view(idOrText);
        long down = SystemClock.uptimeMillis();
        // Both touches land at the view's centre and share the down time.
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        // The clock moves by the hold: 1.5 s is 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.round(seconds * 1000)));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                v.getWidth() / 2f, v.getHeight() / 2f, 0));
        settle();
    }

    /** Swipes a list or a scrolling view up by its own height, as a finger does to see what lies below. */
    public void scroll(String idOrText) {
        View v = view(idOrText);
        if (v instanceof android.widget.AbsListView) {
            ((android.widget.AbsListView) v).scrollListBy(v.getHeight());
        } else {
            v.scrollBy(0, v.getHeight());
        }
        settle();
    }

    /** Draws a pattern ("1235": points numbered 1-9, row by row) on the gesture pad on screen. */
    public void draw(String pattern) {
        View pad = find(com.evdetra.project.view.NinePointLineView.class);
        if (pad == null) {
            throw new IllegalArgumentException("no gesture pad");
        }
        // The pad is the square of the smaller side, centred, in 3 by 3 cells. For a 600 by 900
        // view: size 600, cell 200, and point 5 (p 4) is at x = 0 + 200 + 100 = 300, y = 150 + 200
        // + 100 = 450.
        float size = Math.min(pad.getWidth(), pad.getHeight()), cell = size / 3f;
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            // '1' to '9' become 0 to 8, counted row by row.
            int p = pattern.charAt(i) - '1';
            float x = (pad.getWidth() - size) / 2f + cell * (p % 3) + cell / 2f;
            float y = (pad.getHeight() - size) / 2f + cell * (p / 3) + cell / 2f;
            // Every event carries the same time t; the first goes down, the rest move.
            pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, i == 0
                    ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == pattern.length() - 1) {
                // The finger lifts at the last point.
                pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        settle();
    }

    /** The first view of a class on the current screen, shown or not (the gesture pad, a web view). */
    public <T extends View> T find(Class<T> cls) {
        // Unlike find(String), views that are not shown are found too.
        return find(current().getWindow().getDecorView(), cls);
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The back key as a device sends it: down, then up, through the screen's own key handling. */
    public void back() {
        Activity top = current();
        // Sent through dispatchKeyEvent, so the screen's own key handling sees both the down and
        // the up.
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Starts a declared screen (its full or simple class name) by an explicit Intent with string
     *  extras ("NAME=VALUE"), as the system does for a screen that nothing in the app opens. */
    public void open(String name, String... extras) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        List<String> found = new ArrayList<>();
        for (android.content.pm.ActivityInfo a : shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(
                app.getPackageName()).activities) {
            // A simple name matches any declared name ending in "." plus it: "MainActivity"
            // matches "com.x.MainActivity".
            if (a.name.equals(name) || a.name.endsWith("." + name)) {
                found.add(a.name);
            }
        }
        // A simple name that matches several screens is an error unless one of them is that exact
        // full name.
        if (found.size() != 1 && !found.contains(name)) {
            throw new IllegalArgumentException(found.isEmpty() ? "no screen " + name : "give the full name of one of " + found);
        }
        Intent intent = new Intent().setClassName(app, found.contains(name) ? name : found.get(0))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (String e : extras) {
            // Each extra needs an '='; it splits at the first one, so "id=a=b" gives id the value
            // "a=b".
            intent.putExtra(e.substring(0, e.indexOf('=')), e.substring(e.indexOf('=') + 1));
        }
        app.startActivity(intent);
        settle();
    }

    /** Delivers a push message (JSON) as the push service does. */
    public void push(String message) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Limited to this app's package.
        app.sendBroadcast(new Intent(MyPushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(MyPushMessageReceiver.KEY_MESSAGE, message));
        settle();
    }

    /** cordova.exec(ok, fail, service, action, args) of the page on screen, through the bridge of its
     *  own web view; returns "true,message" or "false,message" as the page's callback gets it, or
     *  null while nothing came back (see answer()). */
    public String page(String service, String action, String args) {
        callView = find(WebView.class);
        if (callView == null || shadowOf(callView).getJavascriptInterface("cordovaBridge") == null) {
            throw new IllegalArgumentException("no page with the Cordova bridge on screen");
        }
        // The action plus a running count: the third call of this driver, a getTicket, gets
        // "getTicket3".
        callId = action + (++calls);
        // Cleared, so answer() takes the reply to this call only.
        answer = null;
        ((CordovaBridge) shadowOf(callView).getJavascriptInterface("cordovaBridge")).exec(service, action, args, callId);
        // An answer handed back during exec itself is caught before settle can evaluate other
        // script over it.
        answer();
        settle();
        return answer();
    }

    /** The answer to the last page call, or null while none came back. */
    public String answer() {
        // Only the last evaluated script is checked; an answer followed by other script before
        // this read is not seen.
        String js = callView == null ? null : shadowOf(callView).getLastEvaluatedJavascript();
        String head = "cordova.callbackFromNative(" + JSONObject.quote(callId) + ",";
        if (answer == null && js != null && js.startsWith(head)) {
            // Keeps what lies between the head and the last two characters that close the call.
            answer = js.substring(head.length(), js.length() - 2);
        }
        return answer;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activity(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Leaves the app for the launcher and comes back to it a second later (home key, then the
     *  app's icon): meanwhile the system reports the app's process as in the background. */
    public void home() {
        // The screen that leaves and later comes back.
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        android.app.ActivityManager am = (android.app.ActivityManager) top.get()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);
        // The real process list, restored on coming back.
        List<android.app.ActivityManager.RunningAppProcessInfo> fore = new ArrayList<>(am.getRunningAppProcesses());
        List<android.app.ActivityManager.RunningAppProcessInfo> away = new ArrayList<>();
        for (android.app.ActivityManager.RunningAppProcessInfo p : fore) {
            android.app.ActivityManager.RunningAppProcessInfo b =
                    new android.app.ActivityManager.RunningAppProcessInfo(p.processName, p.pid, p.pkgList);
            b.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            away.add(b);
        }
        // Threads alive before leaving; only those started afterwards are waited for.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        shadowOf(am).setProcesses(away);
        top.pause().stop();
        // Away for a second, and until what the app started on leaving is done (5 s at most).
        long end = System.currentTimeMillis() + 5000;
        try {
            Thread.sleep(1000);
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Each new thread is joined for whatever is left of the 5 s, counted from before
                // the one-second sleep.
                if (!before.contains(t) && System.currentTimeMillis() < end) {
                    t.join(Math.max(1, end - System.currentTimeMillis()));
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The process list is back to the foreground before the screen resumes, so on resuming the
        // app sees itself in front.
        shadowOf(am).setProcesses(fore);
        top.restart().resume();
        settle();
    }

    /** Answers the system's permission question on top, if one is open (returns false if none):
     *  each permission is granted or refused, and the activity that asked gets the answer with its
     *  request code, as the system hands it back. */
    public boolean permission(boolean allow) {
        Question q = question();
        if (q == null) {
            return false;
        }
        questions.remove(q);
        // One result per asked name, all the same.
        int[] results = new int[q.names.length];
        java.util.Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED
                : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(q.names);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(q.names);
        }
        // Handed back under the key the platform uses for permission results, with the asked names
        // and their results.
        shadowOf(q.asker).internalCallDispatchActivityResult("@android:requestPermissions:", q.code, Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, q.names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        settle();
        return true;
    }

    /** The latest open permission question of the screen on top; those of closed screens are gone. */
    private Question question() {
        // Questions of screens that finished or were destroyed are dropped first.
        questions.removeIf(q -> q.asker.isFinishing() || q.asker.isDestroyed());
        // The latest first.
        for (int i = questions.size() - 1; i >= 0; i--) {
            if (questions.get(i).asker == current()) {
                return questions.get(i);
            }
        }
        return null;
    }

    /** The other app that the app waits on hands FILE back with RESULT_OK: the gallery and the
     *  file chooser as the result's data (a file Uri), the camera by writing it to the
     *  EXTRA_OUTPUT that it was given. */
    public void pick(String file) {
        if (outside == null || !new java.io.File(file).isFile()) {
            throw new IllegalArgumentException(outside == null ? "no other app is open" : "no file " + file);
        }
        Intent request = outside;
        // A chooser carries the real request in EXTRA_INTENT.
        Intent in = request.hasExtra(Intent.EXTRA_INTENT) ? request.getParcelableExtra(Intent.EXTRA_INTENT) : request;
        Uri output = in.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            if (output != null) {
                // An existing file at the camera's output is overwritten.
                java.nio.file.Files.copy(java.nio.file.Paths.get(file), java.nio.file.Paths.get(output.getPath()),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        outside = null;
        // The result goes with the original request, chooser and all; its data is null when the
        // file was written to EXTRA_OUTPUT.
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK,
                output != null ? null : new Intent().setData(Uri.fromFile(new java.io.File(file))));
        settle();
    }

    public void dialogButton(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        // which is a DialogInterface button constant; a dialog that is not an AlertDialog is not
        // clicked, but the driver still settles.
        if (d instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        }
        settle();
    }

    public void picture(String file) throws Exception {
        View root = current().getWindow().getDecorView();
        // At least 1 by 1, as a bitmap cannot have a zero size (before layout the screen has
        // none).
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality argument has no effect on it.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Takes a picture as the device's camera would (of the screen as it is now), into the camera
     *  folder, where the album finds it. */
    public java.io.File photo() throws Exception {
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        // Named from the folder's entry count: an empty folder gives IMG_1.png, one with two
        // entries IMG_3.png.
        java.io.File f = new java.io.File(dir, "IMG_" + (dir.list().length + 1) + ".png");
        picture(f.getPath());
        return f;
    }

    /** The screen as text: the activity, the latest dialog and toast, and each visible view. */
    public String screen() {
        StringBuilder sb = new StringBuilder("== " + current().getClass().getSimpleName() + "\n");
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            sb.append("[dialog]\n");
            dump(d.getWindow().getDecorView(), sb, 1);
        }
        if (popup() != null) {
            sb.append("[popup]\n");
            dump(popup().getContentView(), sb, 1);
        }
        Question q = question();
        if (q != null) {
            sb.append("[permission] ").append(q.asker.getClass().getSimpleName()).append(" asks for ")
                    .append(String.join(", ", q.names)).append(" (ok allows, cancel refuses)\n");
        }
        Toolbar bar = toolbar(current().getWindow().getDecorView());
        for (int i = 0; bar != null && i < bar.getMenu().size(); i++) {
            if (bar.getMenu().getItem(i).isVisible()) {
                sb.append("[menu] ").append(bar.getMenu().getItem(i).getTitle()).append('\n');
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            sb.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        if (outside != null) {
            Intent in = outside.hasExtra(Intent.EXTRA_INTENT) ? outside.getParcelableExtra(Intent.EXTRA_INTENT) : outside;
            sb.append("[to another app] ").append(in.getAction() != null ? in.getAction()
                    : in.getComponent().flattenToShortString()).append(' ')
                    .append(in.getType() != null ? in.getType() : in.getDataString()).append(' ')
                    .append(in.hasExtra(Intent.EXTRA_TEXT) ? in.getStringExtra(Intent.EXTRA_TEXT) : "").append('\n');
        }
        // Shown only while the web view that was called is still the one on screen.
        if (answer() != null && find(WebView.class) == callView) {
            sb.append("[page] answer to ").append(callId).append(": ").append(answer).append('\n');
        }
        dump(current().getWindow().getDecorView(), sb, 0);
        return sb.toString();
    }

    private void dump(View v, StringBuilder sb, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()) : null;
        // Only views with an id name or some text are listed; the children of the rest are still
        // walked.
        if (id != null || (text != null && !text.isEmpty())) {
            sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (id != null) {
                sb.append(" #").append(id);
            }
            if (text != null && !text.isEmpty()) {
                sb.append(" \"").append(text).append('"');
            }
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), sb, depth + 1);
            }
        }
    }

    private static String idName(View v) {
        // Only ids of the app's own resources (package 0x7f) have names here; framework and
        // generated ids give null.
        if (v.getId() == View.NO_ID || v.getId() >>> 24 != 0x7f) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }
}
