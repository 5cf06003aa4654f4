package com.dravelor.recorder.audio.videoeditor.camera.cameraview;

/**
 * An opened camera: which way it faces and the preview size in use.
 */
public class CameraSession {
    public final CameraView.Facing facing;
    public final int previewWidth;
    public final int previewHeight;

    CameraSession(CameraView.Facing facing, int previewWidth, int previewHeight) {
        this.facing = facing;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }
}
