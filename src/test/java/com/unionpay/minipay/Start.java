/*
 * Runs the app by hand under Robolectric, with everything chosen by system properties. run starts
 * the portal server and optionally plugs a ReaderDevice in over the link named. It then sets the
 * phone's NFC and an optional terminal serial, launches a screen, and replays the steps one by
 * one. launchIntent turns the screen name into an Intent, and perform maps each step's verb onto
 * one AppDriver call. report prints the screen and saves a numbered PNG after the launch and after
 * every step. heldCard is filled in run before any step, so "tap" presents the same card the
 * reader holds.
 */
package com.unionpay.minipay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.unionpay.minipay.newUI.CommonApplication;

import portal.PortalServer;
import reader.ReaderDevice;

/**
 * The start: runs the app under Robolectric, its host here. Left out of the ordinary test run.
 *
 * mvn -q test -Dtest=Start -Dscreen=SetupManage.SetupManageActivity -Dsteps="click:ll_setup_activity_interface;back"
 *
 * screen: the activity to open (a class name, in full or under com.unionpay.minipay.newUI); the
 * manifest's launcher when left out. steps, separated by ';':
 *   click:ID  type:ID=TEXT (type:=TEXT: the open dialog's field)  item:ID=N  dialog:positive|negative|neutral
 *   back  enter  wait:MILLIS  tap (the card tapped on the phone)  scan:TEXT (the camera shows a QR code of TEXT)
 * {captcha} and {sms} in a step stand for the latest captcha code and SMS code of the portal stand-in.
 * reader: plugs the reader stand-in (holding the card stand-in) in over usb, spp or ble; model: its model name
 * (CUP010 unless given). nfc: on (default), off or none. serial: the terminal serial of the connected reader.
 * After the launch and after each step it prints what the screen shows and writes target/start/NN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The card the user holds: in the reader, and tapped on the phone by the step "tap". */
    private static card.BankCard heldCard;

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        // The stand-ins of stubs/, on the addresses that the build gives the app's settings.
        PortalServer portal = PortalServer.startOnce();
        // The reader stand-in, plugged in over the link named: usb, spp (serial profile) or ble.
        String link = System.getProperty("reader", "");
        // A fresh reader with its own default model name; the model property below overrides that
        // name only when it is set.
        ReaderDevice reader = new ReaderDevice();
        // The reader's model: CUP010 (a BLE session reader over BLE) unless another is named.
        reader.name = System.getProperty("model", reader.name);
        // usb stays null unless the link is usb; after the launch it decides whether a permission
        // request must be answered.
        android.hardware.usb.UsbDevice usb = null;
        // Any other value, including the empty default, attaches nothing, so the app starts with
        // no reader.
        if (link.equals("usb")) {
            // The device is plugged in before the launch, but permission is given only after it,
            // because the app's request waits in UsbPermissionShadow.asked until allowUsb answers
            // it.
            usb = reader.attachUsb(RuntimeEnvironment.getApplication());
        } else if (link.equals("spp")) {
            reader.attachSpp();
        } else if (link.equals("ble")) {
            reader.attachBle();
        }
        // The phone's NFC: on (the default), off, or none.
        String nfc = System.getProperty("nfc", "on");
        // The first flag is whether the phone has NFC (false only for "none") and the second
        // whether it is on (true only for "on"). So "off", and any unknown value, give NFC that is
        // present but switched off.
        AppDriver.nfc(!nfc.equals("none"), nfc.equals("on"));
        // Set even when no link is named, so "tap" always has the reader's card to present.
        heldCard = reader.card;
        String serial = System.getProperty("serial", "");
        // With no serial the application keeps no session token and is not marked ready.
        if (!serial.isEmpty()) {
            // As the reader code does once it has read the terminal's serial.
            CommonApplication.getInstance().setSessionToken(serial);
            CommonApplication.getInstance().setReady(true);
        }
        String screen = System.getProperty("screen", "");
        // Only a named screen gets a conversation key fetched before the launch; the launcher path
        // leaves that to the app.
        if (!screen.isEmpty()) {
            app.fetchConversationKey();
        }
        app.launch(launchIntent(screen));
        if (usb != null) {
            // The user allows the app to use the reader it asks for.
            app.allowUsb(usb);
        }
        // The launch is reported as step 0, which writes 00.png.
        report(app, 0, "launch");
        String steps = System.getProperty("steps", "");
        int n = 0;
        // Trimming and skipping blanks make a trailing ';' or ";;" harmless. n counts only real
        // steps, so "click:x;;back" writes 01.png and 02.png.
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            n++;
            // What the user reads off the captcha image and the SMS (the stand-in prints both).
            step = step.replace("{captcha}", String.valueOf(portal.lastCaptcha)).replace("{sms}", String.valueOf(portal.lastSms));
            perform(app, step);
            report(app, n, step);
        }
    }

    /**
     * An empty name asks the package manager for the app's launcher activities and takes the
     * first; get(0) throws if there is none. Otherwise the name is tried as given, then under the
     * newUI package.
     */
    private static Intent launchIntent(String screen) throws ClassNotFoundException {
        if (screen.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            return main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        }
        Class<?> screenClass;
        try {
            screenClass = Class.forName(screen);
        } catch (ClassNotFoundException e) {
            // For example "SetupManage.SetupManageActivity" becomes
            // com.unionpay.minipay.newUI.SetupManage.SetupManageActivity; a second failure ends
            // the run with ClassNotFoundException.
            screenClass = Class.forName("com.unionpay.minipay.newUI." + screen);
        }
        // asSubclass throws ClassCastException when the class found is not an Activity.
        return new Intent(RuntimeEnvironment.getApplication(), screenClass.asSubclass(Activity.class));
    }

    private static void perform(AppDriver app, String step) {
        // The verb ends at the first colon and the argument keeps any later ones, so "scan:a:b"
        // scans the text "a:b"; a step with no colon gets an empty argument.
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        switch (verb) {
            case "click":
                app.click(arg);
                break;
            case "type":
                if (arg.startsWith("=")) {
                    app.typeInDialog(arg.substring(1));
                } else {
                    // Split at the first '=', so TEXT may itself contain '='. With no '=', indexOf
                    // gives -1 and substring throws.
                    app.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                }
                break;
            case "item":
                // "item:list=2" clicks position 2; a non-number throws NumberFormatException.
                app.clickItem(arg.substring(0, arg.indexOf('=')), Integer.parseInt(arg.substring(arg.indexOf('=') + 1)));
                break;
            case "dialog":
                app.dialogButton(arg);
                break;
            case "back":
                app.back();
                break;
            case "enter":
                app.key(KeyEvent.KEYCODE_ENTER);
                break;
            case "wait":
                app.waitFor(Long.parseLong(arg));
                break;
            case "scan":
                app.showQrCode(arg);
                break;
            case "tap":
                // Each tap builds a new tap of the same held card.
                app.tap(card.CardIsoDepShadow.tap(heldCard));
                break;
            default:
                // An unknown verb stops the whole run at that step.
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /**
     * The header and description are always printed. The PNG is written only when an activity is
     * showing, with %02d padding, so step 3 writes target/start/03.png.
     */
    private static void report(AppDriver app, int n, String step) throws Exception {
        System.out.println("=== " + n + ": " + step);
        System.out.print(app.describe());
        if (app.current() != null) {
            File png = new File(String.format("target/start/%02d.png", n));
            app.snapshot(png);
            System.out.println("screen: " + png);
        }
    }
}
