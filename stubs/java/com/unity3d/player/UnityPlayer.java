/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (the engine is not part of this project).
 * It hosts the activity's view, plays the game's side from a script of FromGame messages and prints each
 * message that the SDK bridge sends back to the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "Unity";
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /** What the game receives: GameObject, method and message. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        System.out.println("[game <- SDK] " + line);
        Log.i(TAG, line);
    }

    /**
     * Plays the game's side: each line of the script is "MsgType" or "MsgType JSON", sent to the
     * activity's FromGame(msgType, msg) as the engine's scripts do. Blank lines and # comments are skipped.
     * afterEach lets the app run between two messages.
     */
    public void playScript(String path, Runnable afterEach) throws IOException, ReflectiveOperationException {
        Method fromGame = currentActivity.getClass().getMethod("FromGame", String.class, String.class);
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                int space = line.indexOf(' ');
                String type = space < 0 ? line : line.substring(0, space);
                String msg = space < 0 ? "" : line.substring(space + 1).trim();
                System.out.println("[game -> SDK] " + type + " " + msg);
                fromGame.invoke(currentActivity, type, msg);
                afterEach.run();
            }
        }
    }

    /**
     * Lifecycle calls below only log, where the engine itself would pause, resume or shut down.
     */
    public void quit() {
        Log.i(TAG, "quit");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void start() {
        Log.i(TAG, "start");
    }

    public void stop() {
        Log.i(TAG, "stop");
    }

    public void lowMemory() {
        Log.i(TAG, "lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i(TAG, "configurationChanged " + newConfig.orientation);
    }
}
