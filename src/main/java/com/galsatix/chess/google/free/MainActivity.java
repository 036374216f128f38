/*
 * Runs the game in a full-screen GLSurfaceView and passes the platform's lifecycle, touch and back
 * events on to the single CApp instance. onCreate stores the display size and the activity itself
 * in static fields, creates CApp.app, and only then attaches MRenderer, so the game object exists
 * before the view can draw or deliver input. exitGame can be reached statically and hands finish()
 * to the UI thread. Pausing halts the GL view and stops every sound, and destroying the activity
 * clears every sound.
 */
package com.galsatix.chess.google.free;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import javax.microedition.khronos.opengles.GL10;

/**
 * The launcher activity: a full screen GLSurfaceView drawn by MRenderer, every frame through
 * turn(gl), every touch handed to CApp.app.nativePointer.
 */
public class MainActivity extends Activity {
    /**
     * Both fields hold the current instance, set in onCreate, so static code such as exitGame can
     * reach it without a reference being passed in.
     */
    static Context activity;
    static MainActivity main;
    /**
     * Display size in pixels, read once in onCreate; the tests tap buttons at awidth / 2.
     */
    static int awidth, aheight;
    /**
     * onCreate resets exitFlag and exited; exitGame sets exited and clears enableGLRender, which
     * onCreate sets only after the view is installed.
     */
    static boolean exitFlag, exited, enableGLRender;
    GLSurfaceView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the platform rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = main = this;
        exitFlag = exited = false;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        awidth = dm.widthPixels;
        aheight = dm.heightPixels;
        // CApp.app is created before the renderer is attached, because drawing and touch handling
        // both go through it.
        CApp.app = new CApp();
        view = new GLSurfaceView(this);
        view.setRenderer(new MRenderer());
        setContentView(view);
        enableGLRender = true;
    }

    static void turn(GL10 gl) {
        CApp.app.draw(gl);
    }

    /**
     * The flags are set at once on the calling thread, and finish() is queued on the UI thread.
     * StartTest expects exited to be true and the activity to be finishing after Exit is pressed.
     */
    static void exitGame() {
        exited = true;
        enableGLRender = false;
        main.runOnUiThread(new Runnable() {
            public void run() {
                main.finish();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The raw action code and the truncated coordinates go to CApp. A tap in the tests is an
        // ACTION_DOWN followed by an ACTION_UP. Returning true consumes every event.
        CApp.app.nativePointer(e.getAction(), (int) e.getX(), (int) e.getY());
        return true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never finishes the activity by itself;
        // CApp.back decides what happens.
        CApp.app.back();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.activityStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The GL view must be paused along with the activity, and each sound is stopped so none
        // plays in the background.
        view.onPause();
        for (Snd s : CApp.app.snd) {
            s.stopSnd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sounds are cleared only here; onPause merely stops them.
        for (Snd s : CApp.app.snd) {
            s.clearSnd();
        }
    }
}
