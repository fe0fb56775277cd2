package com.caldaza.phobos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (UnityPlayerActivity) under Robolectric; the Unity stand-in plays the game's side from the
 * script named by -Dgame.script and prints what the SDK sends back. Not part of the test suite:
 * mvn -B test -Dtest=PlayGame -Dgame.script=stubs/game-script.txt
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {

    @Test
    public void play() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        activity.mUnityPlayer.playScript(System.getProperty("game.script", "stubs/game-script.txt"),
                () -> shadowOf(Looper.getMainLooper()).idle());
    }
}
