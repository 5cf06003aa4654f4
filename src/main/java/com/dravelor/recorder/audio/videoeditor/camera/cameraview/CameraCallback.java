package com.dravelor.recorder.audio.videoeditor.camera.cameraview;

/**
 * Told when a CameraView's camera opens, fails or closes. Each method does nothing here.
 */
public abstract class CameraCallback {
    public void onCameraOpened(CameraSession session) {
    }

    public void onCameraError(CameraException exception) {
    }

    public void onCameraClosed() {
    }
}
