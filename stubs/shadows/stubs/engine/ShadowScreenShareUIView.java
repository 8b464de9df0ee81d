/*
 * Part of the engine stand-in: ScreenShareUIView's native snapshot, made from the latest shared
 * screen frame the meeting stand-in holds.
 */
package stubs.engine;

import android.graphics.Bitmap;

import com.qualerex.cloudroomvideosdk.ScreenShareUIView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ScreenShareUIView.class)
public class ShadowScreenShareUIView extends ShadowViewGroup {

    @Implementation
    protected Bitmap getShareScreenBitmap(boolean isMasterShare) {
        return ShadowQualerexVideoMeeting.shareScreenBitmap();
    }
}
