package com.caldaza.phobos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.fenranix.auth.SuperSDKManager;
import com.fenranix.gwld.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    static List<String> gameMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("GameManager.CallFromSDK ")).collect(Collectors.toList());
    }

    @Test
    public void startInitialisesTheSdkAndInitSendsGidPid() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        assertEquals(activity.getString(R.string.gameId), SuperSDKManager.gameID);
        assertEquals(activity.getString(R.string.gameKey), SuperSDKManager.gameKey);
        assertEquals(SuperSDKManager.Orientation.LANDSCAPE, SuperSDKManager.screenOrientation);
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        activity.FromGame("Init", "");

        List<String> sent = gameMessages();
        assertTrue(sent.toString(), sent.get(0).contains("\"action\":\"GidPid\", \"gid\":\"0\", \"pid\":\"65535\""));
        assertTrue(sent.toString(), sent.get(1).contains("\"action\":\"InitOK\""));
    }
}
