/*
 * Checks where CRLog sends a message. With CAN_LOG false it goes to the Android log under tag
 * "CRLog" at INFO, with the level as a text prefix. After SDK init the formatted text reaches the
 * engine's javaLog, with the level as a number.
 */
package com.qualerex.tool;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import stubs.engine.ShadowCRLog;

@RunWith(RobolectricTestRunner.class)
public class CRLogTest {

    @Test
    public void logsToAndroidBeforeTheStartAndToTheEngineAfter() {
        CRLog.CAN_LOG = false;
        CRLog.w("camera %s open", "front");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CRLog");
        assertEquals("WARN:camera front open", logs.get(logs.size() - 1).msg);
        // A warning is still logged at INFO; only the "WARN:" prefix carries its level.
        assertEquals(Log.INFO, logs.get(logs.size() - 1).type);

        QualerexVideoSDK.getInstance().init(RuntimeEnvironment.getApplication());
        CRLog.w("camera %d open", 2);
        // The engine gets the formatted text without the level prefix.
        assertEquals("camera 2 open", ShadowCRLog.lastMessage);
    }

    @Test
    public void theEngineGetsTheLevelOrdinal() {
        CRLog.CAN_LOG = true;
        CRLog.d("d");
        assertEquals(0, ShadowCRLog.lastLevel);
        CRLog.e("e");
        // Debug arrives as 0 and error as 3.
        assertEquals(3, ShadowCRLog.lastLevel);
    }
}
