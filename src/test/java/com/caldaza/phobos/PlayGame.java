package com.caldaza.phobos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenranix.auth.SdkTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (UnityPlayerActivity) under Robolectric against the SDK vendor stand-in server; the Unity
 * stand-in plays the game's side from the script named by -Dgame.script and prints what the SDK sends back,
 * and this run prints each screen the app opens. Not part of the test suite:
 * mvn -B test -Dtest=PlayGame -Dgame.script=stubs/game-script.txt
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {

    @Test
    public void play() throws Exception {
        // Started before the activity, so the activity's startup can reach it.
        SdkTest.startServer();
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The callback drives the app while the script runs. It does 50 rounds of running queued
        // main-thread work and printing started screens, at least 20 ms apart, so about one second
        // or more.
        activity.mUnityPlayer.playScript(System.getProperty("game.script", "stubs/game-script.txt"), () -> {
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                // Drains every screen started since the last round, not only the first.
                for (Intent screen; (screen = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    System.out.println("[screen] " + (screen.getComponent() != null ? screen.getComponent().getShortClassName() : screen));
                }
                SdkTest.sleep(20);
            }
        });
    }
}
