package androidx.camera.core;

import android.graphics.ImageFormat;
import android.media.Image;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's old alpha API (not served; the camera is a device). A capture delivers,
 * as a JPEG image the way CameraX does, the picture file named by the system property
 * "camera.picture".
 */
public class ImageCapture extends UseCase {
    public static final String PICTURE_PROPERTY = "camera.picture";

    public enum CaptureMode { MIN_LATENCY, MAX_QUALITY }

    public enum ImageCaptureError { UNKNOWN_ERROR, FILE_IO_ERROR }

    public abstract static class OnImageCapturedListener {
        public void onCaptureSuccess(ImageProxy image, int rotationDegrees) {
        }

        public void onError(ImageCaptureError imageCaptureError, String message, Throwable cause) {
        }
    }

    private FlashMode flashMode = FlashMode.OFF;

    public ImageCapture(ImageCaptureConfig config) {
    }

    public FlashMode getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(FlashMode flashMode) {
        this.flashMode = flashMode;
    }

    /**
     * Unlike CameraX, which captures from the bound camera with the config's settings, this reads
     * the file named by camera.picture and reports rotation 0. The image gives 0 for width, height
     * and timestamp, and its close does nothing.
     */
    public void takePicture(Executor executor, final OnImageCapturedListener listener) {
        executor.execute(() -> {
            String picture = System.getProperty(PICTURE_PROPERTY);
            byte[] jpeg;
            try {
                if (picture == null) {
                    throw new IOException("no picture: the system property " + PICTURE_PROPERTY + " is not set");
                }
                jpeg = Files.readAllBytes(Paths.get(picture));
            } catch (IOException e) {
                listener.onError(ImageCaptureError.FILE_IO_ERROR, e.getMessage(), e);
                return;
            }
            final Image image = new JpegImage(jpeg);
            listener.onCaptureSuccess(new ImageProxy() {
                @Override
                public Image getImage() {
                    return image;
                }

                @Override
                public void close() {
                    image.close();
                }
            }, 0);
        });
    }

    /** A JPEG image with one plane, the file's bytes. */
    private static final class JpegImage extends Image {
        private final ByteBuffer buffer;

        JpegImage(byte[] jpeg) {
            buffer = ByteBuffer.wrap(jpeg);
        }

        @Override
        public int getFormat() {
            return ImageFormat.JPEG;
        }

        @Override
        public int getWidth() {
            return 0;
        }

        @Override
        public int getHeight() {
            return 0;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return new Plane[]{new Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            }};
        }

        @Override
        public void close() {
        }
    }
}
