/*
 * Camera capture result for a failed capture, keeping the CaptureFailure, its reason and whether
 * an image was captured.
 */
package unnamed;

import android.hardware.camera2.CaptureFailure;

public final class CaptureFailureResult implements CaptureResult {
    public final CaptureFailure failure;
    public final int reason;
    public final boolean imageCaptured;

    /**
     * The reason and the image flag are read once here; the request is only null-checked and is
     * not kept.
     */
    public CaptureFailureResult(CaptureRequest captureRequest, CaptureFailure captureFailure) {
        captureRequest.getClass();
        this.failure = captureFailure;
        captureFailure.getFrameNumber();
        this.reason = captureFailure.getReason();
        this.imageCaptured = captureFailure.wasImageCaptured();
    }

    @Override
    public final int getReason() {
        return this.reason;
    }

    @Override
    public final Object getByKey(ClassKey key) {
        // Any key other than the CaptureFailure class key yields null.
        if (key.equals(ClassKeys.forClass(CaptureFailure.class))) {
            return this.failure;
        }
        return null;
    }

    @Override
    public final boolean isImageCaptured() {
        return this.imageCaptured;
    }
}
