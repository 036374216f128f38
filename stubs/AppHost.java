// Stand-in for the Android device that hosts the app: Robolectric creates MainActivity, frames are
// drawn by calling MRenderer with the GL10 stand-in, and standard input gives what the user does,
// a line at a time: "x y" taps that point, "type TEXT" types TEXT into the open text field, an
// empty line draws a frame. After each line it prints the screen that shows and its texts. The
// app's files stay on the device, the folder that -Ddevice names (target/device), between starts.
package com.galsatix.chess.google.free;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.microedition.khronos.opengles.GL10;

import stubs.GLStub;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppHost.class).wasSuccessful() ? 0 : 1);
    }

    MainActivity activity;
    MRenderer renderer = new MRenderer();
    GL10 gl = GLStub.create();

    /** Starts the app as the launcher does and draws its first frame. */
    public AppHost start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, MainActivity.awidth, MainActivity.aheight);
        frame();
        return this;
    }

    public void frame() {
        shadowOf(Looper.getMainLooper()).idle();
        renderer.onDrawFrame(gl);
    }

    public void tap(int x, int y) {
        for (int action = MotionEvent.ACTION_DOWN; action <= MotionEvent.ACTION_UP; action++) {
            long t = SystemClock.uptimeMillis();
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        frame();
    }

    public void type(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d != null && d.isShowing()) {
            ((EditText) d.findViewById(android.R.id.edit)).setText(text);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        frame();
    }

    /** The device keeps the app's files between starts, in the folder that -Ddevice names. */
    static void copy(File from, File to) throws Exception {
        from.mkdirs();
        to.mkdirs();
        for (File f : from.listFiles()) {
            Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void run() throws Exception {
        File device = new File(System.getProperty("device", "target/device"));
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        copy(device, files);
        start();
        System.out.println(screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!MainActivity.exited && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("type ")) {
                type(line.substring(5));
            } else if (line.matches("\\d+ +\\d+")) {
                String[] xy = line.split(" +");
                tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                Thread.sleep(300);
            }
            frame();
            copy(files, device);
            System.out.println(MainActivity.exited ? "== exited" : screen());
        }
    }

    /** The name of the screen that shows, its texts, and where to tap. */
    public static String screen() throws Exception {
        CApp a = CApp.app;
        String name = new String[]{"intro", "start menu", "instructions", "options", "login"}[a.screen];
        for (Field f : nForm.class.getDeclaredFields()) {
            if (a.state != 0 && f.getName().startsWith("S_") && f.getInt(null) == a.state) {
                name = f.getName();
            }
        }
        name = a.state == 2 ? "refused" : a.state == NetClientConst.ERROR_NET ? "no connection" : name;
        StringBuilder s = new StringBuilder("== " + name + "\n");
        if (a.title != null) {
            s.append("title: ").append(a.title).append('\n');
        }
        for (int i = 0; i < a.nbody; i++) {
            s.append(CApp.strings[a.body[i]]).append('\n');
        }
        for (int i = 0; i < a.nfield; i++) {
            s.append(CApp.strings[a.fieldLabel[i]]).append(": [").append(CApp.strings[a.field[i]])
                    .append("] tap 40 ").append(a.fieldY[i] + 15).append('\n');
        }
        if (a.list >= 0) {
            String[] rows = CApp.strings[a.list].split("\n");
            for (int i = 0; i < rows.length; i++) {
                s.append(i == a.mark ? "* " : "  ").append(rows[i].replace('\r', '|')).append("  tap 40 ")
                        .append(a.firstLine + i * a.lineH + a.lineH / 2).append('\n');
            }
        }
        if (a.state == nForm.S_GAME) {
            s.append(CApp.strings[Strings.IDS_NET_NAME_UP]).append("\n   ");
            for (int c = 0; c < 8; c++) {
                s.append(String.format("%4d", a.bx + c * a.cell + a.cell / 2));
            }
            for (int r = 0; r < 8; r++) {
                s.append(String.format("%n%3d", a.by + r * a.cell + a.cell / 2));
                for (int c = 0; c < 8; c++) {
                    s.append("   ").append(".KQRBNPkqrbnp".charAt(a.sq[a.square(r, c)]));
                }
            }
            s.append('\n').append(CApp.strings[Strings.IDS_NET_NAME_DOWN]).append("  ").append(a.status).append('\n');
        }
        for (int i = 0; i < a.nb; i++) {
            s.append('[').append(CApp.strings[a.btn[i]]).append("] tap ").append(MainActivity.awidth / 2)
                    .append(' ').append(a.btnY[i] + 18).append('\n');
        }
        return s.toString().trim();
    }
}
