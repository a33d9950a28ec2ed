package console;

import android.content.DialogInterface;
import android.content.Intent;

import com.evdetra.project.activity.GuideActivity;
import com.qq.wx.voice.recognizer.VoiceRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import stubserver.ImServer;
import stubserver.PortalServer;

/**
 * The start command's console (README): the replacement servers start on loopback and the launcher
 * runs under Robolectric. After each step it prints the screen; it reads commands from the console:
 * click ID|TEXT|MENU ITEM, long ID|TEXT (long-press), hold ID|TEXT SECONDS (press, then let go),
 * scroll ID|TEXT (a swipe up over a list), type ID TEXT, draw 1235 (gesture pad), back, home
 * (leave the app and come back), ok, cancel (the permission question, else the dialog), pick FILE
 * (the other app hands a file back), shot FILE.png, say TEXT (what the voice recogniser hears
 * next), photo (a camera picture into the album), open CLASS [NAME=VALUE ...] (a screen started by
 * the system), page SERVICE ACTION [ARGS] (a call of the page's script), push JSON (a push
 * message), wait, quit.
 * It ends when the app's last screen closes.
 * Not a test: Surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortalConsole {

    @Test
    public void run() throws Exception {
        PortalServer.log = line -> System.out.println("[server] " + line);
        ImServer.start(PortalServer.start());
        // The native runtime fills its table of JNI classes (JniConstants) on the first call that
        // needs it, with the JNI environment of whichever thread called last: two picture-loading
        // threads making that first call together (BitmapFactory's check of a file descriptor) can
        // abort the JVM with "JniConstants: Class not found". Made here first, on the main thread.
        try (java.io.FileInputStream none = new java.io.FileInputStream("/dev/null")) {
            android.graphics.BitmapFactory.decodeFileDescriptor(none.getFD());
        }
        Driver d = new Driver();
        d.start(GuideActivity.class, new Intent());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        while (true) {
            if (d.current() == null) {
                System.out.println("the app has closed");
                return;
            }
            System.out.print(d.screen() + "> ");
            System.out.flush();
            String line = in.readLine();
            if (line == null || line.trim().equals("quit")) {
                return;
            }
            String[] w = line.trim().split(" ", 3);
            try {
                switch (w[0]) {
                    case "click": d.click(line.trim().substring(6)); break;
                    case "long": d.longClick(line.trim().substring(5)); break;
                    case "type": d.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "draw": d.draw(w[1]); break;
                    case "scroll": d.scroll(line.trim().substring(7)); break;
                    case "back": d.back(); break;
                    case "home": d.home(); break;
                    case "hold": {
                        String rest = line.trim().substring(5);
                        d.hold(rest.substring(0, rest.lastIndexOf(' ')), Double.parseDouble(rest.substring(rest.lastIndexOf(' ') + 1)));
                        break;
                    }
                    case "ok": if (!d.permission(true)) d.dialogButton(DialogInterface.BUTTON_POSITIVE); break;
                    case "cancel": if (!d.permission(false)) d.dialogButton(DialogInterface.BUTTON_NEGATIVE); break;
                    case "pick": d.pick(line.trim().substring(5)); break;
                    case "shot": d.picture(w[1]); System.out.println("saved " + w[1]); break;
                    case "say": VoiceRecognizer.feed(w.length > 1 ? line.trim().substring(4) : ""); System.out.println("the next recording hears it"); break;
                    case "photo": System.out.println("saved " + d.photo()); break;
                    case "open": d.open(w[1], w.length > 2 ? w[2].split(" ") : new String[0]); break;
                    case "page": {
                        String[] p = line.trim().split(" ", 4);
                        System.out.println("answer: " + d.page(p[1], p[2], p.length > 3 ? p[3] : "[]"));
                        break;
                    }
                    case "push": d.push(line.trim().substring(5)); break;
                    case "wait": d.settle(); break;
                    default: System.out.println("commands: click ID|TEXT|MENU ITEM, long ID|TEXT, hold ID|TEXT SECONDS, scroll ID|TEXT, type ID TEXT, draw 1235, back, home, ok, cancel, pick FILE, shot FILE, say TEXT, photo, open CLASS [NAME=VALUE ...], page SERVICE ACTION [ARGS], push JSON, wait, quit");
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
        }
    }
}
