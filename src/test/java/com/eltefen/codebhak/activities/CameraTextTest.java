/*
 * Drives the camera screens end to end under Robolectric: most tests draw text into a JPEG, put
 * its path in a system property, open a camera screen, take a shot and wait for the screen to
 * finish with the recognized text. The newer screen is reached through the main screen's camera
 * button, and its result is handed back to the main screen, which fills the translate page. The
 * older screen is built directly and fed by the PictureCamera shadow, which reads the same
 * property. Language direction and detection language live in the shared Settings instance, so a
 * test that changes them must put them back.
 */
package com.eltefen.codebhak.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.camera.core.ImageCapture;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.R;
import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.eltefen.codebhak.tesstwo.CameraPreview;
import com.zalmevik.dictionary.Laotian.AppProcess;
import com.zalmevik.dictionary.Laotian.MainScreenCase;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;


/** The camera reads the text of a picture into the translate page. */
@RunWith(RobolectricTestRunner.class)
public class CameraTextTest extends MainScreenCase {
    @Before
    public void allowTheCamera() {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppProcess.playSounds();
    }

    /** The camera's picture: black text on white, or a blank page. */
    private static void photograph(String text) throws Exception {
        // A 640 by 200 white page with 48-point black text whose baseline is at y 120, starting 40
        // pixels in; an empty string draws nothing and leaves the page blank.
        BufferedImage picture = new BufferedImage(640, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 640, 200);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 48));
        g.drawString(text, 40, 120);
        g.dispose();
        File file = File.createTempFile("picture", ".jpg");
        ImageIO.write(picture, "jpg", file);
        // The picture is passed by file path through a system property, which PictureCamera reads
        // back when a shot is taken.
        System.setProperty(ImageCapture.PICTURE_PROPERTY, file.getPath());
    }

    /** The home page's camera button, then a capture on the camera screen. */
    private Intent capture() throws Exception {
        main.findViewById(R.id.camera).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        CameraPreviewActivity21 camera = Robolectric.buildActivity(CameraPreviewActivity21.class, request).setup().get();
        AppProcess.settle();
        camera.findViewById(R.id.capture).performClick();
        // Settles repeatedly until the screen finishes, at most 300 rounds, so a screen that never
        // finishes reaches the assertion below and fails instead of looping forever.
        for (int i = 0; i < 300 && !camera.isFinishing(); i++) {
            AppProcess.settle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // Delivers the camera's result to the main screen as the answer to its own request, which
        // is how the translate page receives the recognized text.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        AppProcess.settle();
        return shadowOf(camera).getResultIntent();
    }

    @Test
    public void textInAPictureIsTranslated() throws Exception {
        photograph("hello friend");
        assertEquals("hello friend", capture().getStringExtra("result"));
        TextView translated = main.findViewById(R.id.translatedText);
        assertEquals("ສະບາຍດີ ເພື່ອນ", translated.getText().toString());
    }

    @Test
    public void laoTextInAPictureIsTranslatedToEnglish() throws Exception {
        // In the Lao-to-English direction the same capture path reads Lao text and the translate
        // page shows English.
        Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_ANOTHER_TO_MAIN;
        photograph("ສະບາຍດີ");
        assertEquals("ສະບາຍດີ", capture().getStringExtra("result"));
        assertEquals("hello", ((TextView) main.findViewById(R.id.translatedText)).getText().toString());
    }

    @Test
    public void aPictureWithoutTextGivesAnEmptyResult() throws Exception {
        photograph("");
        // A blank picture still finishes with RESULT_OK and an empty, not missing, result string.
        assertEquals("", capture().getStringExtra("result"));
    }

    /**
     * Robolectric's old camera, whose shot is the picture file that the camera stand-in also takes,
     * as a back camera mounted at 90 degrees sees it (the old screen turns it upright).
     */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                BufferedImage scene = ImageIO.read(new File(System.getProperty(ImageCapture.PICTURE_PROPERTY)));
                // The sensor frame swaps the scene's sides: a 640 by 200 scene becomes a 200 by
                // 640 frame.
                BufferedImage sensor = new BufferedImage(scene.getHeight(), scene.getWidth(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = sensor.createGraphics();
                g.translate(0, scene.getWidth());
                // Translating by the scene width and then rotating by minus a quarter turn maps
                // scene point (x, y) to (y, width - x): the top right corner (640, 0) lands at (0,
                // 0) and the top left (0, 0) at (0, 640), a counterclockwise quarter turn that a
                // 90-degree mount turns back upright.
                g.rotate(-Math.PI / 2);
                g.drawImage(scene, 0, 0, null);
                g.dispose();
                ByteArrayOutputStream shot = new ByteArrayOutputStream();
                ImageIO.write(sensor, "jpg", shot);
                // Only the JPEG callback runs; the shutter and raw callbacks are ignored, and the
                // camera argument is null.
                jpeg.onPictureTaken(shot.toByteArray(), null);
            } catch (IOException e) {
                // takePicture declares no checked exceptions, so a failed read or write is
                // rethrown unchecked and fails the test.
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Below Android 5 the main screen starts the old camera screen, with the app's files folder as "path". */
    @Test
    @Config(shadows = PictureCamera.class)
    public void theOldCameraScreenReadsThePictureToo() throws Exception {
        photograph("hello friend");
        CameraPreviewActivity camera = Robolectric.buildActivity(CameraPreviewActivity.class,
                new Intent(main, CameraPreviewActivity.class).putExtra("path", main.getFilesDir().getPath())).setup().get();
        AppProcess.settle();
        readsThePicture(camera);
    }

    private static void readsThePicture(CameraPreviewActivity camera) throws Exception {
        // The preview must be the first child of the screen's layout; the cast fails the test
        // otherwise.
        CameraPreview preview = (CameraPreview) ((ViewGroup) camera.findViewById(R.id.layout)).getChildAt(0);
        // The device's surface comes up, and is sized again after the preview's layout changed.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
            callback.surfaceChanged(preview.getHolder(), PixelFormat.RGBA_8888, 480, 640);
            callback.surfaceChanged(preview.getHolder(), PixelFormat.RGBA_8888, 480, 640);
        }
        camera.findViewById(R.id.getImage).performClick();
        for (int i = 0; i < 300 && !camera.isFinishing(); i++) {
            AppProcess.settle();
        }
        // The same 300-round wait as in capture; the older screen's result carries the text under
        // the same result extra.
        assertEquals("hello friend", shadowOf(camera).getResultIntent().getStringExtra("result"));
    }

    /** A stop and start puts one new preview in place of the old; a pause and resume starts the camera again. */
    @Test
    @Config(shadows = PictureCamera.class)
    public void theOldCameraScreenComesBackAfterAStopAndAPause() throws Exception {
        photograph("hello friend");
        ActivityController<CameraPreviewActivity> controller = Robolectric.buildActivity(CameraPreviewActivity.class,
                new Intent(main, CameraPreviewActivity.class).putExtra("path", main.getFilesDir().getPath())).setup();
        AppProcess.settle();
        controller.pause().stop().start().resume();
        AppProcess.settle();
        ViewGroup layout = controller.get().findViewById(R.id.layout);
        int previews = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            previews += layout.getChildAt(i) instanceof CameraPreview ? 1 : 0;
        }
        // Exactly one preview: a count of two would mean the restart added a new preview without
        // removing the old one.
        assertEquals(1, previews);
        controller.pause().resume();
        AppProcess.settle();
        readsThePicture(controller.get());
    }

    private static boolean onlyEnglishNoticeShown() {
        // Reads the newest dialog Robolectric recorded and looks for the notice text in its
        // standard message view.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return dialog.isShowing() && message != null && message.getText().toString().contains("only in english");
    }

    @Test
    public void laoToEnglishIsOfferedForLaoButNotForAnUnsupportedLanguage() throws Exception {
        Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_ANOTHER_TO_MAIN;
        // With the configured detection language, opening the screen in the Lao-to-English
        // direction must show no notice.
        Robolectric.buildActivity(CameraPreviewActivity21.class).setup();
        assertFalse(onlyEnglishNoticeShown());

        String supported = Settings.sharedInstance().DETECTION_LANGUAGE;
        // "xyz" is a detection language the screen does not support, which must bring up the
        // only-English notice.
        Settings.sharedInstance().DETECTION_LANGUAGE = "xyz";
        try {
            Robolectric.buildActivity(CameraPreviewActivity21.class).setup();
            assertTrue(onlyEnglishNoticeShown());
            // The next opening starts in the direction that can be read.
            assertEquals(ModeLanguage.MODE_MAIN_TO_ANOTHER, Settings.sharedInstance().mModeLanguage);
        } finally {
            // Both shared settings are restored even when an assertion fails, so later tests see
            // the supported language and the English-to-Lao direction.
            Settings.sharedInstance().DETECTION_LANGUAGE = supported;
            Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_MAIN_TO_ANOTHER;
        }
    }
}
