/*
 * Keeps its own stack of activity controllers and moves it the way the system would. launch and
 * follow push a started intent, pausing and stopping the screen below; follow also pops a
 * finishing top and restarts the screen beneath it. Every user action (click, type, key, dialog
 * button, tap) ends with settle, which idles the main looper, follows activity changes and waits
 * until the threads started after the first launch stop running. The wait helpers poll a condition
 * between waitFor calls and take a missing view's AssertionError as "not yet". A launch must come
 * before any settle, since settle reads the baseline thread set that the first launch records.
 */
package com.unionpay.minipay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.TerminalManage.bt.BluetoothLeService;
import com.unionpay.minipay.newUI.user.model.RecvFetchKey;
import com.unionpay.minipay.newUI.user.model.SendFetchKey;
import com.unionpay.minipay.newUI.user.util.DesCipher;
import com.unionpay.minipay.newUI.user.util.HexDecoder;

/**
 * Drives the app's screens as a user would under Robolectric: keeps the activity stack, follows the
 * activities that the screens start and finish, and lets the main looper and the app's threads run.
 * Used by the start (Start) and by the tests.
 */
public class AppDriver {

    /**
     * The head is the screen in front, since push and peek work on the head; the last element is
     * the first screen launched.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The threads that run before the first launch (the host's and the stand-ins'), which settle does not wait for. */
    private Set<Thread> baseline;

    public Activity launch(Class<? extends Activity> screen) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    public Activity launch(Intent intent) {
        // Done once: the BLE binding is registered, then every thread alive at that point is
        // recorded, so settle waits only for threads started later.
        if (baseline == null) {
            hostServices();
            baseline = new HashSet<>(Thread.getAllStackTraces().keySet());
        }
        push(intent);
        settle();
        return current();
    }

    /** As the system does: a bindService to the app's BLE service reaches that service's binder. */
    private static void hostServices() {
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), BluetoothLeService.class);
        // The binder comes from a created instance of the app's own service, so the app's
        // bindService call receives that service's onBind result.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(BluetoothLeService.class, bind).create().get().onBind(bind));
    }

    /**
     * As the system does when the user allows the app to use a USB device it asked for: grants the
     * permission and sends the app's own answer intent with the device and the grant.
     */
    public void allowUsb(UsbDevice device) {
        // Settle first, so the app has already made its permission request and the shadow has
        // recorded its answer intent before it is looked up.
        settle();
        PendingIntent answer = UsbPermissionShadow.asked.remove(device.getDeviceName());
        if (answer == null) {
            throw new AssertionError("the app did not ask for " + device.getDeviceName());
        }
        Context context = RuntimeEnvironment.getApplication();
        ((UsbManager) context.getSystemService(Context.USB_SERVICE)).grantPermission(device);
        try {
            answer.send(context, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // Settle afterwards, so the receiver runs and any screen it starts is followed.
        settle();
    }

    /** Starts the activity on top of the stack: the one below pauses, the new one comes up, the one below stops. */
    private void push(Intent intent) {
        // The screen below pauses, the new one is set up (created, started and resumed), then the
        // one below stops; this is the order Android uses for a new activity on top.
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            below.pause();
        }
        stack.push(Robolectric.buildActivity(activityClass(intent), intent).setup());
        if (below != null) {
            below.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Only explicit intents work here, because the activity class is loaded by the name of
            // the intent's component.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The key exchange that the home screen runs before it opens a portal screen
     * (HomeActivity.fetchConversationKey), for screens started by name.
     */
    public void fetchConversationKey() {
        CommonApplication app = CommonApplication.getInstance();
        // A random 64-bit value as 16 upper-case hex digits, with negatives in two's complement:
        // -1 gives FFFFFFFFFFFFFFFF and 255 gives 00000000000000FF. Its ASCII bytes are the key
        // that decrypts the reply.
        String tempKey = String.format("%016X", new java.security.SecureRandom().nextLong());
        SendFetchKey request = new SendFetchKey();
        request.setKey(tempKey);
        request.setSource(app.getAppVersion());
        request.setVersion(app.getSdkBuild());
        RecvFetchKey reply = app.getUserService().fetchKey(request);
        String key = reply.getData().getConversationKey();
        // The reply's key string goes through HexDecoder.hexToBytes, is decrypted with the
        // temporary key's bytes and is stored as a string; the device identifier comes from the
        // same reply.
        app.setConversationKey(new String(DesCipher.decrypt(HexDecoder.hexToBytes(key.getBytes(), key.length()), tempKey.getBytes())));
        app.setDeviceSerial(reply.getData().getUniIdentifier());
    }

    public Activity current() {
        // Null before the first launch or after every screen has finished.
        return stack.isEmpty() ? null : stack.peek().get();
    }

    public View view(String idName) {
        Activity activity = current();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        // The latest dialog is searched first, and only while it is showing, so an id that exists
        // both in a dialog and in the activity below it resolves to the dialog's view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() && dialog.getWindow() != null
                ? dialog.getWindow().getDecorView().findViewById(id) : null;
        if (view == null) {
            view = activity.findViewById(id);
        }
        // Views the app adds to the window manager by itself (the PIN keypad), newest first.
        String[] windows = android.view.WindowManagerGlobal.getInstance().getViewRootNames();
        // From the last root name back, so the most recently added window wins; the loop stops at
        // the first match.
        for (int i = windows.length - 1; view == null && i >= 0; i--) {
            View root = android.view.WindowManagerGlobal.getInstance().getRootView(windows[i]);
            view = root == null ? null : root.findViewById(id);
        }
        if (view == null) {
            // An AssertionError, not null, so awaitUntil treats a missing view as not yet there.
            throw new AssertionError("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    public void click(String idName) {
        view(idName).performClick();
        settle();
    }

    public void type(String idName, String text) {
        // A user taps the field first, which gives it the focus.
        View field = view(idName);
        // Focus is set both on the view and in the activity's shadow, so code that asks the
        // activity for its current focus gets this field.
        field.requestFocus();
        shadowOf(current()).setCurrentFocus(field);
        ((TextView) field).setText(text);
        settle();
    }

    public void clickItem(String idName, int position) {
        AdapterView<?> list = (AdapterView<?>) view(idName);
        // A Spinner is driven by changing its selection, not by an item click.
        if (list instanceof android.widget.Spinner) {
            list.setSelection(position);
        } else {
            // Rows that carry their own click listener are clicked as a user would; others through the list.
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            if (row != null && list.getOnItemClickListener() == null) {
                row.performClick();
            } else {
                list.performItemClick(row, position, list.getAdapter().getItemId(position));
            }
        }
        settle();
    }

    /** Presses a button of the open dialog: positive, negative or neutral. */
    public void dialogButton(String which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Any text other than "positive" or "negative" presses the neutral button.
        int button = which.equals("positive") ? AlertDialog.BUTTON_POSITIVE
                : which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
        dialog.getButton(button).performClick();
        settle();
    }

    public void key(int keyCode) {
        Activity activity = current();
        // Down and then up, as with a real key press; Activity finishes its back handling on the
        // up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
    }

    public void back() {
        key(KeyEvent.KEYCODE_BACK);
    }

    public void waitFor(long millis) {
        // Waits by wall-clock time, idling the main looper every 20 ms so posted work runs while
        // the app's threads do real work, then settles once more.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        settle();
    }

    /** Runs the main looper and waits for the app's own threads until all are idle, at most 10 s. */
    public void settle() {
        // Three passes in a row with no activity change and no app thread running count as
        // settled; any change sets the count back to 0. Each pass moves the looper's clock on by
        // 20 ms, so delayed posts come due. If the app never settles, the method returns quietly
        // after 10 s.
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            boolean moved = follow();
            // Thread states are checked only when nothing moved, because of the short-circuit.
            quiet = !moved && appThreadsIdle() ? quiet + 1 : 0;
            if (quiet < 3) {
                sleep(10);
            }
        }
    }

    private boolean appThreadsIdle() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads that are RUNNABLE or BLOCKED hold settle back; sleeping or waiting
            // ones, daemons and baseline threads count as idle.
            if (!baseline.contains(thread) && thread.isAlive() && !thread.isDaemon()
                    && (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED)) {
                return false;
            }
        }
        return true;
    }

    /** Starts the activity the top one asked for, or drops the top one once it finishes. */
    private boolean follow() {
        ActivityController<? extends Activity> top = stack.peek();
        if (top == null) {
            return false;
        }
        // The top activity's own start requests come first, then those made through the
        // application context. Each call takes one intent off the queue, so one pass follows at
        // most one start.
        Intent next = shadowOf(top.get()).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next != null) {
            push(next);
            return true;
        }
        // The finished screen pauses first, the one below restarts and resumes, and only then is
        // the finished one stopped and destroyed, as Android does when going back.
        if (top.get().isFinishing()) {
            stack.pop();
            top.pause();
            ActivityController<? extends Activity> below = stack.peek();
            if (below != null) {
                below.restart().resume();
            }
            top.stop().destroy();
            return true;
        }
        return false;
    }

    /** Types into the text field of the open dialog (one the app builds without an id). */
    public void typeInDialog(String text) {
        // The latest dialog must exist and have a window. The first EditText found, depth-first,
        // takes the text.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText field = firstField(root);
        if (field == null) {
            throw new AssertionError("no text field in the open dialog");
        }
        field.setText(text);
        settle();
    }

    private static EditText firstField(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstField(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lets the app run (at most 30 s) until the condition holds, and gives its last answer; a view
     * that is not there yet counts as not yet.
     */
    public boolean awaitUntil(java.util.function.BooleanSupplier condition) {
        // 120 rounds of waitFor(250) make about 30 s, more when the settle after each round waits.
        // The condition is checked once more after the last round, so a late change still counts.
        for (int i = 0; i < 120; i++) {
            if (holds(condition)) {
                return true;
            }
            waitFor(250);
        }
        return holds(condition);
    }

    private static boolean holds(java.util.function.BooleanSupplier condition) {
        try {
            // Only an AssertionError, which view and the lookups built on it throw, means "not
            // yet"; other exceptions pass through.
            return condition.getAsBoolean();
        } catch (AssertionError notYet) {
            return false;
        }
    }

    /** Waits (at most 30 s) until the screen is in front. */
    public void awaitScreen(Class<? extends Activity> screen) {
        if (!awaitUntil(() -> screen.isInstance(current()))) {
            throw new AssertionError("expected " + screen.getSimpleName() + " but was " + current().getClass().getSimpleName());
        }
    }

    /** Waits (at most 30 s) until the view is shown, in a dialog, the activity or a window of its own. */
    public void awaitView(String idName) {
        awaitUntil(() -> view(idName).isShown());
        // The result of the wait is not used. This second lookup throws if the view is still
        // missing after the timeout.
        view(idName);
    }

    /** Waits (at most 30 s) until the view shows the text, which the app sets when its work is done. */
    public void awaitText(String idName, String text) {
        if (!awaitUntil(() -> text.equals(text(idName)))) {
            throw new AssertionError("expected \"" + text + "\" in " + idName + " but was \"" + text(idName) + "\"");
        }
    }

    /** On Home with a reader connected: the user menu's login with the user and password, and the captcha shown. */
    public void loginFromHome(String user, String password, java.util.function.Supplier<String> captcha) {
        click("ll_home_layout_1_user_manage");
        click("ll_user_manage_login");
        // The user name is typed only when its field is enabled; otherwise the login uses whatever
        // the field already holds.
        if (view("et_user_manage_login_activity_input_userName").isEnabled()) {
            type("et_user_manage_login_activity_input_userName", user);
        }
        type("et_user_manage_login_activity_input_password", password);
        type("et_user_manage_login_activity_input_checkcode", captcha.get());
        click("tv_user_manage_login_activity_login");
        back();
    }

    /** Home with the reader plugged in over USB (and allowed), then the seed user's login from the user menu. */
    public void usbReaderAndLogin(reader.ReaderDevice reader, portal.PortalServer portal) {
        launch(com.unionpay.minipay.newUI.HomeActivity.class);
        allowUsb(reader.attachUsb(RuntimeEnvironment.getApplication()));
        loginFromHome("13800000001", "pass1234", () -> portal.lastCaptcha);
    }

    /** The BLE session reader connected from Home's terminal screen, then the seed user's login from the user menu. */
    public void bleSessionReaderAndLogin(reader.ReaderDevice reader, portal.PortalServer portal) {
        reader.attachBle();
        // The card number from index 12 on: for a 16-digit number, its last four digits.
        connectBleSession(reader.card.number.substring(12));
        loginFromHome("13800000001", "pass1234", () -> portal.lastCaptcha);
    }

    /** Waits for the failure screen and gives the text its dialog shows. */
    public String failureShown() {
        awaitScreen(com.unionpay.minipay.newUI.Transactions.TransactionFailureActivity.class);
        // String.valueOf turns a missing message into "null" rather than failing.
        return String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Home, the terminal screen and the BLE session reader picked from the scan, its card's last digits confirmed. */
    public void connectBleSession(String cardTail) {
        launch(com.unionpay.minipay.newUI.HomeActivity.class);
        click("ll_home_layout_1_terminal_manage");
        // Gives the scan time to list the reader before the first row is clicked.
        waitFor(300);
        clickItem("listview_terminal_manage_bt_activity_scanned", 0);
        awaitView("et_input_card_tail_input");
        type("et_input_card_tail_input", cardTail);
        // The card-tail dialog is closed with its negative button.
        dialogButton("negative");
    }

    /** Types a PIN on the phone's keypad once it is shown, and confirms it. */
    public void enterPinOnKeypad(String pin) {
        awaitView("digitkeypad_ok");
        for (char digit : pin.toCharArray()) {
            // Each digit has its own view id, with the digit as suffix: '4' is digitkeypad_4.
            click("digitkeypad_" + digit);
        }
        click("digitkeypad_ok");
    }

    /** The phone's NFC: present or not, on or off (Robolectric has none until told). */
    public static void nfc(boolean present, boolean on) {
        // NFC hardware is set both on the NFC shadow and as a package manager feature, so
        // getDefaultAdapter and feature checks agree. The on/off state is set only when an adapter
        // exists.
        org.robolectric.shadows.ShadowNfcAdapter.setNfcHardwareExists(present);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(
                android.content.pm.PackageManager.FEATURE_NFC, present);
        if (present) {
            shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(on);
        }
    }

    /** As Android does with a tag while the activity in front has NFC dispatch on: it gets the tag in onNewIntent. */
    public void tap(android.nfc.Tag tag) {
        android.nfc.NfcAdapter adapter = android.nfc.NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        // Only the activity that the adapter's shadow records as having turned on foreground
        // dispatch may get the tag.
        if (adapter == null || current() == null || shadowOf(adapter).getEnabledActivity() != current()) {
            throw new AssertionError("the screen in front does not take NFC tags");
        }
        // The intent is a copy of the one saved in the pending intent given to foreground
        // dispatch, with the tag-discovered action and the tag added; it goes to the top
        // controller's newIntent.
        Intent intent = new Intent(shadowOf(shadowOf(adapter).getIntent()).getSavedIntent())
                .setAction(android.nfc.NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(android.nfc.NfcAdapter.EXTRA_TAG, tag);
        stack.peek().newIntent(intent);
        settle();
    }

    /** The scanner's preview comes up (its surface callbacks fired) and the camera shows a QR code of the text. */
    public void showQrCode(String text) {
        android.view.SurfaceView preview = (android.view.SurfaceView) view("preview_view");
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The callbacks are run over a copy of the list, so a callback that adds or removes
        // callbacks does not disturb the loop.
        for (android.view.SurfaceHolder.Callback callback : new java.util.ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        try {
            camera.CameraShadow.showQrCode(text);
        } catch (com.google.zxing.WriterException e) {
            throw new AssertionError(e);
        }
        settle();
    }

    public String latestToast() {
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // Null when no toast has been shown.
        return toast == null ? null : toast.toString();
    }

    /** What the screen shows: the activity, its visible texts with their ids, the open dialog, the latest toast. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity activity = current();
        out.append("activity: ").append(activity == null ? "(none)" : activity.getClass().getName()).append('\n');
        if (activity != null) {
            texts(activity.getWindow().getDecorView(), out);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is described. An AlertDialog also gets its title,
        // its message and each visible button that has text.
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:");
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                out.append(" title=\"").append(shadowOf(alert).getTitle()).append('"');
                out.append(" message=\"").append(shadowOf(alert).getMessage()).append('"');
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    Button button = alert.getButton(which);
                    if (button != null && button.getVisibility() == View.VISIBLE && button.getText().length() > 0) {
                        out.append(" [").append(which == AlertDialog.BUTTON_POSITIVE ? "positive"
                                : which == AlertDialog.BUTTON_NEGATIVE ? "negative" : "neutral")
                                .append(": ").append(button.getText()).append(']');
                    }
                }
            }
            out.append('\n');
            if (dialog.getWindow() != null) {
                texts(dialog.getWindow().getDecorView(), out);
            }
        }
        out.append("toast: ").append(latestToast()).append('\n');
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String kind = view instanceof EditText ? "EditText" : view instanceof Button ? "Button" : "TextView";
            String id = view.getId() == View.NO_ID ? "-" : idName(view);
            out.append("  ").append(kind).append(' ').append(id).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        // AdapterViews are ViewGroups too. They are reported as a list with the adapter's item
        // count, then only their on-screen children, which may be fewer.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            out.append("  list ").append(idName(view)).append(": ").append(list.getCount()).append(" items\n");
            for (int i = 0; i < list.getChildCount(); i++) {
                texts(list.getChildAt(i), out);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }

    /** Writes a PNG of the screen (needs @GraphicsMode(NATIVE)). */
    public void snapshot(File file) throws Exception {
        View root = current().getWindow().getDecorView();
        // A root that has not been laid out (width or height 0) is drawn into a 480 × 800 bitmap
        // instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, so the thread still reads as interrupted afterwards.
            Thread.currentThread().interrupt();
        }
    }
}
