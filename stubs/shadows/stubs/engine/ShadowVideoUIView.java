/*
 * Part of the engine stand-in: VideoUIView's native snapshot, made from the latest frame the
 * meeting stand-in holds for the stream the view watches (main or sub stream, getCamID()).
 */
package stubs.engine;

import android.graphics.Bitmap;

import com.qualerex.cloudroomvideosdk.VideoUIView;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(VideoUIView.class)
public class ShadowVideoUIView extends ShadowViewGroup {

    @RealObject
    private VideoUIView mView;

    @Implementation
    protected Bitmap getVideoBitmap(UsrVideoId videoID) {
        return ShadowQualerexVideoMeeting.latestVideoBitmap(new UsrVideoId(videoID.userId, mView.getCamID()));
    }
}
