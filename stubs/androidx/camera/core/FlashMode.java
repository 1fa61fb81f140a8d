package androidx.camera.core;

/** Stand-in for CameraX's old alpha API (not served): the flash modes. */
public enum FlashMode { AUTO, ON, OFF }
