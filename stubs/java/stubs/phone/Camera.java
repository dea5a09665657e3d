package stubs.phone;

import android.graphics.Bitmap;

/**
 * Stand-in for the phone's camera, which these machines lack: it keeps showing the picture that the run
 * hands it (a scene in front of the lens); with none it gives no frames.
 */
public final class Camera {
    private static volatile Bitmap sPicture;

    private Camera() {
    }

    /** Puts the picture in front of the camera; null takes it away. */
    public static void give(Bitmap picture) {
        sPicture = picture;
    }

    /** The current frame, or null when the camera sees nothing. */
    public static Bitmap frame() {
        return sPicture;
    }
}
