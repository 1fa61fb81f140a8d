package androidx.camera.core;

/**
 * Stand-in for CameraX's old alpha API (not served; the camera is a device): a use case bound to
 * a lifecycle.
 */
public abstract class UseCase {
}
