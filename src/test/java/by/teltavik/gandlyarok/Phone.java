package by.teltavik.gandlyarok;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.mca.McaServer;
import stubs.mca.Terminal;

/**
 * Plays the phone's part for the start command and the tests: starts the activities and services
 * the app asks for (Robolectric runs none by itself), delivers results, lets the clock run, and
 * reads the screen. The app's own code decides every result.
 */
public class Phone {
    private static final long STEP_MS = 20;
    /** How long a step waits for its view to show, as a person waits for the screen. */
    private static final int VIEW_SECONDS = 20;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final PrintStream out;
    private final java.util.Set<View> surfaces = new java.util.HashSet<>();
    private int toasts;
    private int startId;
    private String lastToast;
    private Activity returned;
    private final List<Intent> outside = new ArrayList<>();

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    public Phone(PrintStream out) {
        this.out = out;
    }

    /** The activity on top, or null. */
    public Activity activity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The activities of the task, the bottom one first. */
    public List<Activity> screens() {
        List<Activity> screens = new ArrayList<>();
        for (Screen screen : stack) {
            screens.add(screen.controller.get());
        }
        return screens;
    }

    /** The code of the SMS the processing server sent to this phone last, or null. */
    public String sms() {
        for (Terminal t : McaServer.start().terminals()) {
            if (t.smsCode != null) {
                return t.smsCode;
            }
        }
        return null;
    }

    public String lastToast() {
        return lastToast;
    }

    /** The last launched activity (not one started for a result) that finished with a result, printed as [result]; or null. */
    public Activity returned() {
        return returned;
    }

    /** The intents the app started for other apps (no activity of this app takes them), oldest first. */
    public List<Intent> outside() {
        return new ArrayList<>(outside);
    }

    /**
     * Launches the given activity, or the manifest's launcher when cls is null, with a string extra
     * for each "KEY=VALUE" given.
     */
    public void launch(Class<? extends Activity> cls, String... extras) {
        Intent intent = cls == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(app, cls);
        for (String extra : extras) {
            String[] keyValue = extra.split("=", 2);
            intent.putExtra(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        start(intent, -1);
        step();
        print();
        settle(1000);
    }

    public void launch(Intent intent) {
        start(intent, -1);
        settle(1000);
    }

    /**
     * Runs the main looper and the app's started activities and services for about ms of time: of
     * the outside world's clock and of the app's (the looper's) clock both, so that a busy machine,
     * which gets through fewer steps, still lets the app's timers run their time.
     */
    public void settle(long ms) {
        until(() -> false, ms);
        step();
    }

    /** Settles until the condition holds or seconds pass on both clocks; true when it holds. */
    public boolean waitFor(java.util.function.BooleanSupplier condition, int seconds) {
        return until(condition, seconds * 1000L);
    }

    /** Steps until the condition holds or ms pass on the real clock and the looper's clock both; true when it holds. */
    private boolean until(java.util.function.BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms, appEnd = android.os.SystemClock.uptimeMillis() + ms;
        while (System.currentTimeMillis() < end || android.os.SystemClock.uptimeMillis() < appEnd) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        boolean changed;
        do {
            changed = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> s = services.remove(intent.getComponent().getClassName());
                if (s != null) {
                    s.destroy();
                }
                changed = true;
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                runService(intent);
                changed = true;
            }
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
                start(started.intent, started.requestCode);
                changed = true;
            }
            changed |= popFinished();
            changed |= showSurfaces();
            changed |= scan();
            shadowOf(Looper.getMainLooper()).idle();
        } while (changed);
        int count = ShadowToast.shownToastCount();
        if (count != toasts) {
            toasts = count;
            lastToast = ShadowToast.getTextOfLatestToast();
            out.println("  [toast] " + lastToast);
        }
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The phone's radio: a scan the app started finds the stand-in devices in reach, then ends. */
    private boolean scan() {
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isDiscovering()) {
            return false;
        }
        for (android.bluetooth.BluetoothDevice device : StandIns.nearby) {
            Intent found = new Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND);
            found.putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, device);
            found.putExtra(android.bluetooth.BluetoothDevice.EXTRA_NAME, device.getName());
            app.sendBroadcast(found);
        }
        adapter.cancelDiscovery();
        app.sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        return true;
    }

    /** Gives each new SurfaceView of the top activity its surface, as the window manager would. */
    private boolean showSurfaces() {
        Activity activity = activity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        List<View> views = new ArrayList<>();
        collectType(activity.getWindow().getDecorView(), SurfaceView.class, views);
        boolean changed = false;
        for (View view : views) {
            if (surfaces.add(view)) {
                shadowOf((SurfaceView) view).getFakeSurfaceHolder()
                        .emitSurfaceChanged(PixelFormat.TRANSPARENT, view.getWidth(), view.getHeight());
                changed = true;
            }
        }
        return changed;
    }

    private void hideSurfaces(Activity activity) {
        List<View> views = new ArrayList<>();
        collectType(activity.getWindow().getDecorView(), SurfaceView.class, views);
        for (View view : views) {
            if (surfaces.remove(view)) {
                SurfaceHolder holder = ((SurfaceView) view).getHolder();
                for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceDestroyed(holder);
                }
            }
        }
    }

    private static void collectType(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectType(group.getChildAt(i), type, found);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> s = services.get(name);
        if (s != null && shadowOf(s.get()).isStoppedBySelf()) {
            // a service that stopped itself is gone: Android makes a new one for the next start
            s.destroy();
            s = null;
        }
        if (s == null) {
            try {
                s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, s);
        }
        s.withIntent(intent).startCommand(0, ++startId);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(app.getPackageManager());
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            out.println("  [phone] no app here for " + intent);
            outside.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int flags = intent.getFlags();
        int newTask = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        if ((flags & newTask) == newTask) {
            // Android clears the task only when NEW_TASK comes with CLEAR_TASK
            while (!stack.isEmpty()) {
                close(stack.remove(stack.size() - 1));
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).controller.get().getClass() == cls) {
                    while (stack.size() > i) {
                        close(stack.remove(stack.size() - 1));
                    }
                    break;
                }
            }
        }
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.pause();
        }
        Screen screen = new Screen(Robolectric.buildActivity(cls, intent), requestCode);
        stack.add(screen);
        screen.controller.setup();
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.stop();
        }
    }

    /** Closes finished activities, handing results to the ones below as Android does. */
    private boolean popFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            boolean top = i == stack.size() - 1;
            stack.remove(i);
            changed = true;
            Screen below = top && !stack.isEmpty() ? stack.get(stack.size() - 1) : null;
            if (below != null) {
                below.controller.restart();
                if (screen.requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(below.controller.get()).callOnActivityResult(
                            screen.requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
                below.controller.resume();
            }
            Intent result = shadowOf(activity).getResultIntent();
            if (screen.requestCode < 0 && result != null && result.getExtras() != null) {
                // a result nobody asked for (an activity opened by `launch`) is shown instead
                returned = activity;
                StringBuilder extras = new StringBuilder();
                for (String key : result.getExtras().keySet()) {
                    extras.append(' ').append(key).append('=').append(String.valueOf(result.getExtras().get(key)).replace('\n', ' '));
                }
                out.println("  [result] " + shadowOf(activity).getResultCode() + extras);
            }
            close(screen);
        }
        return changed;
    }

    private void close(Screen screen) {
        hideSurfaces(screen.controller.get());
        if (!screen.controller.get().isDestroyed()) {
            screen.controller.pause().stop().destroy();
        }
    }

    // ---- steps ----

    /** Runs one step of the start command's language; false when it is not understood. */
    public boolean run(String line) {
        String[] p = line.trim().split("\\s+", 3);
        switch (p[0]) {
            case "click":
                click(p[1]);
                break;
            case "type":
                type(p[1], p.length > 2 ? p[2] : "");
                break;
            case "back":
                back();
                break;
            case "menu":
                menu(p[1]);
                break;
            case "swipe":
                swipe(p[1]);
                break;
            case "select":
                select(p[1], Integer.parseInt(p[2]));
                break;
            case "launch":
                // optional string extras after the activity: KEY=VALUE, each up to the next KEY=
                launch(p.length > 1 ? activityClass(p[1]) : null,
                        p.length > 2 ? p[2].split("\\s+(?=[\\w.]+=)") : new String[0]);
                return true;
            case "link":
                launch(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(p[1])));
                return true;
            case "wait":
                settle((long) (Double.parseDouble(p[1]) * 1000));
                return true;
            case "finger":
                // a finger on the sensor (StandIns: phone.fingerprint) that the phone recognizes
                ((org.robolectric.shadows.ShadowFingerprintManager) org.robolectric.shadow.api.Shadow.extract(
                        app.getSystemService(android.hardware.fingerprint.FingerprintManager.class))).authenticationSucceeds();
                break;
            default:
                return false;
        }
        settle(500);
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        String[] candidates = {name, "by.teltavik.gandlyarok.screen." + name, "by.teltavik.gandlyarok." + name};
        for (String c : candidates) {
            try {
                return (Class<? extends Activity>) Class.forName(c);
            } catch (ClassNotFoundException ignored) {
                // try the next form of the name
            }
        }
        throw new IllegalArgumentException("no activity " + name);
    }

    /** The n-th (from 1) shown view with the given id name, dialogs first; "id#n" picks n. */
    public View find(String idAndIndex) {
        String[] p = idAndIndex.split("#");
        int id = id(p[0]);
        int n = p.length > 1 ? Integer.parseInt(p[1]) : 1;
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            collect(root, id, found);
        }
        if (found.size() < n) {
            throw new IllegalArgumentException("no view " + idAndIndex + " on the screen");
        }
        return found.get(n - 1);
    }

    /** Whether find would find such a view. */
    public boolean has(String idAndIndex) {
        try {
            find(idAndIndex);
            return true;
        } catch (IllegalArgumentException notShown) {
            return false;
        }
    }

    /** The view that find finds, once it shows: a step waits for its view as a person waits for the screen. */
    private View await(String idAndIndex) {
        if (!has(idAndIndex)) {
            waitFor(() -> has(idAndIndex), VIEW_SECONDS);
        }
        return find(idAndIndex);
    }

    /** Whether a touch reaches a view or item: a disabled one ignores it, and the step says so. */
    private boolean touchable(boolean enabled, String idAndIndex) {
        if (!enabled) {
            out.println("  [phone] " + idAndIndex + " is disabled: the touch does nothing");
        }
        return enabled;
    }

    public void click(String idAndIndex) {
        View view = await(idAndIndex);
        // a ListView is clicked on its first row, as a finger would pick an item
        if (view instanceof android.widget.AbsListView && ((android.widget.AbsListView) view).getChildCount() > 0) {
            android.widget.AbsListView list = (android.widget.AbsListView) view;
            if (!touchable(list.isEnabled(), idAndIndex)) {
                return;
            }
            int position = list.getFirstVisiblePosition();
            list.performItemClick(list.getChildAt(0), position, list.getItemIdAtPosition(position));
            return;
        }
        // a text in a list row is clicked through the row that listens
        View target = view;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        View clicked = target.hasOnClickListeners() ? target : view;
        if (touchable(clicked.isEnabled(), idAndIndex)) {
            clicked.performClick();
        }
    }

    public void type(String idAndIndex, String text) {
        View view = await(idAndIndex);
        EditText field = view instanceof EditText ? (EditText) view : firstEditText(view);
        if (field == null) {
            throw new IllegalArgumentException(idAndIndex + " takes no text");
        }
        if (!touchable(field.isEnabled(), idAndIndex)) {
            return;
        }
        field.requestFocus();
        field.setText(text.replace("$sms", String.valueOf(sms())));
    }

    /** Picks the entry at position (from 0) of a spinner, or of the spinner inside the view. */
    public void select(String idAndIndex, int position) {
        View view = await(idAndIndex);
        List<View> spinners = new ArrayList<>();
        collectType(view, android.widget.AbsSpinner.class, spinners);
        if (spinners.isEmpty()) {
            throw new IllegalArgumentException(idAndIndex + " is no spinner");
        }
        if (touchable(spinners.get(0).isEnabled(), idAndIndex)) {
            ((android.widget.AbsSpinner) spinners.get(0)).setSelection(position);
        }
    }

    /**
     * A finger swipes leftwards across the view. A row of a list with an ItemTouchHelper is swiped
     * as that helper would report a finished swipe (when its callback allows one); any other view
     * (a signature pad) gets the stroke's touch events.
     */
    public void swipe(String idAndIndex) {
        View view = await(idAndIndex);
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) row.getParent();
            for (int i = 0; i < list.getItemDecorationCount(); i++) {
                if (list.getItemDecorationAt(i) instanceof androidx.recyclerview.widget.ItemTouchHelper) {
                    androidx.recyclerview.widget.ItemTouchHelper.Callback callback;
                    try {
                        java.lang.reflect.Field f = androidx.recyclerview.widget.ItemTouchHelper.class.getDeclaredField("mCallback");
                        f.setAccessible(true);
                        callback = (androidx.recyclerview.widget.ItemTouchHelper.Callback) f.get(list.getItemDecorationAt(i));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                    androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
                    int swipeDirs = callback.convertToAbsoluteDirection(
                            (callback.getMovementFlags(list, holder) >> 8) & 0xFF, list.getLayoutDirection());
                    if ((swipeDirs & androidx.recyclerview.widget.ItemTouchHelper.LEFT) != 0) {
                        callback.onSwiped(holder, androidx.recyclerview.widget.ItemTouchHelper.LEFT);
                    }
                    return;
                }
            }
        }
        float w = Math.max(view.getWidth(), 100), h = Math.max(view.getHeight(), 100);
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            // right to left, a wave up and down on the way
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 20, action,
                    w * (0.8f - 0.06f * i), h * (0.5f + 0.2f * (i % 2 == 0 ? -1 : 1)), 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    public void back() {
        for (Dialog dialog : dialogs()) {
            dialog.onBackPressed();
            return;
        }
        Activity activity = activity();
        if (activity != null) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    public void menu(String idName) {
        int id = id(idName);
        if (menuAction(id, idName) == null) {
            waitFor(() -> menuAction(id, idName) != null, VIEW_SECONDS);
        }
        Runnable action = menuAction(id, idName);
        if (action == null) {
            throw new IllegalArgumentException("no menu item " + idName);
        }
        action.run();
    }

    /** Selects the shown toolbar or drawer item with that id (a disabled one ignores it); null when there is none. */
    private Runnable menuAction(int id, String idName) {
        Activity activity = activity();
        if (activity == null) {
            return null;
        }
        List<View> toolbars = new ArrayList<>();
        collectType(activity.getWindow().getDecorView(), Toolbar.class, toolbars);
        for (View toolbar : toolbars) {
            MenuItem item = ((Toolbar) toolbar).getMenu().findItem(id);
            if (item != null && item.isVisible()) {
                return () -> {
                    if (touchable(item.isEnabled(), idName)) {
                        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                    }
                };
            }
        }
        for (View root : roots()) {
            List<View> navs = new ArrayList<>();
            collectNavigation(root, navs);
            for (View nav : navs) {
                MenuItem item = ((NavigationView) nav).getMenu().findItem(id);
                if (item != null) {
                    return () -> {
                        if (touchable(item.isEnabled(), idName)) {
                            ((NavigationView) nav).getMenu().performIdentifierAction(id, 0);
                        }
                    };
                }
            }
        }
        return null;
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(0, dialog);
            }
        }
        return shown;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        Activity activity = activity();
        if (activity != null) {
            roots.add(activity.getWindow().getDecorView());
        }
        return roots;
    }

    private static void collect(View view, int id, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, found);
            }
        }
    }

    private static void collectNavigation(View view, List<View> found) {
        if (view instanceof NavigationView) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectNavigation(group.getChildAt(i), found);
            }
        }
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- the screen ----

    /** Every shown text of the top activity and its open dialogs, one "id: text" line each. */
    public List<String> texts() {
        List<String> lines = new ArrayList<>();
        for (View root : roots()) {
            texts(root, lines);
        }
        return lines;
    }

    /** True when some shown text on the screen contains the given text. */
    public boolean shows(String text) {
        for (String line : texts()) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private void texts(View view, List<String> lines) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            if (text != null && text.length() > 0) {
                lines.add(name(view) + ": " + text.toString().replace('\n', ' '));
            } else if (tv.getError() != null) {
                lines.add(name(view) + ": (error) " + tv.getError());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), lines);
            }
        }
    }

    private String name(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getId() != View.NO_ID) {
                try {
                    String name = app.getResources().getResourceEntryName(v.getId());
                    return v == view ? name : name + "/" + view.getClass().getSimpleName();
                } catch (RuntimeException e) {
                    // an id that no resource names: look at the parent
                }
            }
        }
        return "-";
    }

    /** Prints the screen: the activity, its texts and the open dialogs. */
    public void print() {
        Activity activity = activity();
        out.println("== " + (activity == null ? "(no activity)" : activity.getClass().getSimpleName()
                + (activity.getTitle() != null && activity.getTitle().length() > 0 ? " \"" + activity.getTitle() + "\"" : "")));
        List<Dialog> dialogs = dialogs();
        if (activity != null) {
            List<String> lines = new ArrayList<>();
            texts(activity.getWindow().getDecorView(), lines);
            for (String line : lines) {
                out.println("  " + line);
            }
        }
        for (Dialog dialog : dialogs) {
            List<String> lines = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), lines);
            out.println("  [dialog]");
            for (String line : lines) {
                out.println("    " + line);
            }
        }
        // the status bar: the app's notifications
        android.app.NotificationManager nm =
                (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification n : nm.getActiveNotifications()) {
            Bundle extras = n.getNotification().extras;
            CharSequence title = extras.getCharSequence(android.app.Notification.EXTRA_TITLE_BIG,
                    extras.getCharSequence(android.app.Notification.EXTRA_TITLE));
            CharSequence text = extras.getCharSequence(android.app.Notification.EXTRA_BIG_TEXT,
                    extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            out.println("  [notification] " + title + (text != null ? ": " + text : ""));
        }
        out.flush();
    }
}
