/*
 * Wraps the GL calls for external OES textures, which act on the current context, and turns a
 * pending EGL error into a RuntimeException carrying the caller's message and the code in hex.
 */
package com.qualerex.tool;

import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * EGL error checks and OES texture helpers; the texture calls need a current GL context.
 */
public class CRGLHelper {

    public static void checkEglError(String msg) {
        // eglGetError returns the thread's last EGL error and resets it to EGL_SUCCESS, so each
        // error is reported once.
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            // For example, msg "swap" with error 12291 gives "swap: EGL error: 0x3003".
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }

    public static int createOESTextureID() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        // External textures allow only NEAREST or LINEAR filtering and CLAMP_TO_EDGE wrapping,
        // with no mipmaps, so these settings stay within those rules.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    public static void deleteTextureID(int textureID) {
        // The ID must come from the context that is current on this thread.
        GLES20.glDeleteTextures(1, new int[]{textureID}, 0);
    }
}
