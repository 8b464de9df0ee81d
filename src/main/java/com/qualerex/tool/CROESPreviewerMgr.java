/*
 * Singleton registry that maps OES texture ids to live CROESPreviewer instances and holds
 * factories for each preview type. Previewers add themselves from their constructor's posted task
 * and remove themselves in release, so an entry may appear only after a create method has
 * returned. Every method touching the map is synchronized on the manager.
 */
package com.qualerex.tool;

import java.util.ArrayList;
import java.util.HashMap;

public class CROESPreviewerMgr {
    private static final String TAG = "CROESPreviewerMgr";

    private static CROESPreviewerMgr mInstance;
    private HashMap<Integer, CROESPreviewer> mOESPreviewers = new HashMap<>();

    public static synchronized CROESPreviewerMgr getInstance() {
        if (mInstance == null) {
            mInstance = new CROESPreviewerMgr();
        }

        return mInstance;
    }

    private CROESPreviewerMgr() {
    }

    /**
     * A second previewer with the same id replaces the first; returns the count after the insert.
     */
    public synchronized int addPreviewer(int textureID, CROESPreviewer previewer) {
        mOESPreviewers.put(textureID, previewer);
        return mOESPreviewers.size();
    }

    public CROESPreviewer createCamera1Previewer(long handlerPtr) {
        return new CROESPreviewer(handlerPtr, CROESPreviewer.PREVIEW_TYPE.CATCH_CAMERA1);
    }

    public CROESPreviewer createCamera2Previewer(long handlerPtr) {
        return new CROESPreviewer(handlerPtr, CROESPreviewer.PREVIEW_TYPE.CATCH_CAMERA2);
    }

    public CROESPreviewer createMediaPreviewer(long handlerPtr) {
        return new CROESPreviewer(handlerPtr, CROESPreviewer.PREVIEW_TYPE.DECODER_MEDIA);
    }

    public CROESPreviewer createScreenSharePreviewer(long handlerPtr) {
        return new CROESPreviewer(handlerPtr, CROESPreviewer.PREVIEW_TYPE.DECODER_SCREENSHARE);
    }

    public CROESPreviewer createVideoPreviewer(long handlerPtr) {
        return new CROESPreviewer(handlerPtr, CROESPreviewer.PREVIEW_TYPE.DECODER_VIDEO);
    }

    public synchronized CROESPreviewer getPreviewer(Integer textureID)
    {
        return mOESPreviewers.get(textureID);
    }

    public synchronized void releasePreviewer(CROESPreviewer previewer)
    {
        if (previewer == null)
            return;

        // release calls back into removePreviewer on this same object; Java monitors are
        // reentrant, so holding the lock here doesn't block that call.
        previewer.release();
    }

    public synchronized void removeAllPreviewer() {
        // A copy, because each release removes its own entry from the map.
        for (CROESPreviewer sc : new ArrayList<>(mOESPreviewers.values())) {
            if (sc == null) {
                continue;
            }

            sc.release();
        }

        // Logs whatever is left after the releases, then clears the map regardless.
        CRLog.i("CROESPreviewerMgr removeAllPreviewer:" + mOESPreviewers.size());
        mOESPreviewers.clear();
    }

    /**
     * An unknown id leaves the map unchanged; the return value is the remaining count.
     */
    public synchronized int removePreviewer(Integer textureID) {
        if (mOESPreviewers.containsKey(textureID)) {
            mOESPreviewers.remove(textureID);
        }

        return mOESPreviewers.size();
    }
}
