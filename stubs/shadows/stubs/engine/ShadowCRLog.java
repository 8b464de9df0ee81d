/*
 * Part of the engine stand-in: the engine's logger behind CRLog.javaLog. It prints the level and
 * the message and keeps the last of each.
 */
package stubs.engine;

import com.qualerex.tool.CRLog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CRLog.class)
public class ShadowCRLog {
    public static volatile int lastLevel = -1;
    public static volatile String lastMessage = null;

    @Implementation
    protected static void javaLog(int level, String msg) {
        lastLevel = level;
        lastMessage = msg;
        System.out.println("engine log [" + level + "] " + msg);
    }
}
