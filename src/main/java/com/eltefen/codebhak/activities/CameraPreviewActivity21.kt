/*
 * Shows a back-camera preview, takes one still photo when the user taps the capture button, runs
 * on-device text recognition on it, and returns the text and the language mode to the caller.
 * onCreate reads the language mode from the shared Settings object, sets the icons, and posts
 * startCamera so the camera starts once the view finder has a display. captureImage starts the
 * scanner line and sound and runs the capture on a single-thread executor; success and failure
 * both go through stopScanning and then startTranslation, which sets the result and finishes. The
 * language mode is stored in the Settings singleton, and switchLanguage(Boolean) can force it back
 * and close the screen through a dialog.
 */
package com.eltefen.codebhak.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.TextureView
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraX
import androidx.camera.core.FlashMode
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureConfig
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.PreviewConfig
import androidx.lifecycle.LifecycleOwner
import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.R
import com.eltefen.codebhak.data.Mode.ModeLanguage
import com.eltefen.codebhak.tesstwo.AutoFitPreviewBuilder
import com.eltefen.codebhak.utils.Utils
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Callers must only launch this activity on API 21 or higher.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class CameraPreviewActivity21 : AppCompatActivity(), LifecycleOwner {

    /**
     * Assigned in onCreate before the posted camera start reads its display.
     */
    private lateinit var viewFinder: TextureView
    /**
     * Tracks only the on/off state of the flash icons; the capture click reads it.
     */
    private var flashIsOn = false
    /**
     * Stays null until startCamera runs in the posted block, so the safe calls on it do nothing
     * before then.
     */
    private var imageCapture: ImageCapture? = null
    private var preview: Preview? = null
    /**
     * Stays null until the first capture and is never reset, so it also makes sure captureImage
     * only takes one picture.
     */
    private var executor: ExecutorService? = null
    private var displayId: Int = -1
    /**
     * Assigned in startScanning; stopScanning reads it, so stopScanning must only run after
     * startScanning.
     */
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * The mode as it was when the screen opened, before switchLanguage(false) can change it; the
     * dialog reads it.
     */
    private var initialLanguageMode: ModeLanguage? = null
    /**
     * The mode read at the start of the check in switchLanguage(Boolean), before any forced
     * change; it is sent back as the "language" extra.
     */
    private var mLanguage: ModeLanguage? = null

    /**
     * The two icons overlap and only one is shown at a time; a tap swaps which one is visible and
     * flips the flag, without touching the camera.
     */
    private fun configureFlash() {
        findViewById<ImageView>(R.id.flash_21_off).setOnClickListener {
            flashIsOn = true
            findViewById<ImageView>(R.id.flash_21_off).visibility = View.GONE
            findViewById<ImageView>(R.id.flash_21_on).visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.flash_21_on).setOnClickListener {
            flashIsOn = false
            findViewById<ImageView>(R.id.flash_21_off).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.flash_21_on).visibility = View.GONE
        }
    }

    /**
     * newDrawable gives each use its own Drawable built from the shared constant state; the !!
     * throws if a drawable has no constant state.
     */
    private fun setLanguageIcon(mModeLanguage: ModeLanguage) {
        findViewById<ImageView>(R.id.languageImage)
            .setImageDrawable(when (mModeLanguage) {
                ModeLanguage.MODE_ANOTHER_TO_MAIN ->
                    Settings.sharedInstance().SWICH_AB.constantState!!.newDrawable()
                ModeLanguage.MODE_MAIN_TO_ANOTHER ->
                    Settings.sharedInstance().SWICH_BA.constantState!!.newDrawable()
            })

    }

    /**
     * Flips the stored mode, validates it, and then draws the icon from whatever Settings holds
     * after validation. For example, from MAIN_TO_ANOTHER it flips to ANOTHER_TO_MAIN; if that
     * direction is rejected, it is set back to MAIN_TO_ANOTHER, the BA icon is shown and the
     * dialog appears.
     */
    private fun switchLanguage() {
        Settings.sharedInstance().mModeLanguage =
            if (Settings.sharedInstance().mModeLanguage == ModeLanguage.MODE_ANOTHER_TO_MAIN) {
                ModeLanguage.MODE_MAIN_TO_ANOTHER
            } else {
                ModeLanguage.MODE_ANOTHER_TO_MAIN
            }
        switchLanguage(true)
        setLanguageIcon(Settings.sharedInstance().mModeLanguage)
    }

    private fun switchLanguage(isButton: Boolean) {
        mLanguage = Settings.sharedInstance().mModeLanguage
        // Only the ANOTHER_TO_MAIN direction is checked. It is rejected when the detection
        // language is unsupported or the language is Latin-script.
        if (mLanguage == ModeLanguage.MODE_ANOTHER_TO_MAIN) {
            if (!Utils.isSupportLanguage(Settings.sharedInstance().DETECTION_LANGUAGE) ||
                Utils.isLanguageLatin(Settings.sharedInstance().LANGUAGE_NAME, this)
            ) {
                Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_MAIN_TO_ANOTHER
                showLanguageDialog()
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which finishes the activity
     * without calling setResult. The caller therefore receives RESULT_CANCELED.
     */
    private fun showLanguageDialog() {
        AlertDialog.Builder(this)
            .setTitle("Notice!!!")
            .setMessage("Text detection available only in english.")
            .setPositiveButton("Ok") { di, _ ->
                di.dismiss()
                if (initialLanguageMode == ModeLanguage.MODE_MAIN_TO_ANOTHER) {
                    Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_MAIN_TO_ANOTHER
                }
                finish()

            }
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setCancelable(false)
            .show()
    }

    /**
     * Each pass takes 500 ms and reverses direction, so the line sweeps down and back up until
     * stopScanning cancels the animation.
     */
    private fun startAnimation(scannerAnimation: TranslateAnimation) {
        scannerAnimation.duration = 500
        scannerAnimation.repeatCount = Animation.INFINITE
        scannerAnimation.repeatMode = Animation.REVERSE
        findViewById<ImageView>(R.id.lineTextScanner).startAnimation(scannerAnimation)
    }

    /**
     * Both use cases share the screen aspect ratio and rotation. They are bound to this activity's
     * lifecycle, so CameraX opens and closes the camera with it. The display must be attached,
     * which is why this method runs from viewFinder.post.
     */
    @SuppressLint("RestrictedApi")
    private fun startCamera() {
        val metrics = DisplayMetrics().also { viewFinder.display.getRealMetrics(it) }
        val screenAspectRatio = Utils.aspectRatio(metrics.widthPixels, metrics.heightPixels)
        val previewConfig = PreviewConfig.Builder().apply {
            setLensFacing(CameraX.LensFacing.BACK)
            // We request aspect ratio but no resolution to match preview config but letting
            // CameraX optimize for whatever specific resolution best fits requested capture mode
            setTargetAspectRatio(screenAspectRatio)
            // Set initial target rotation, we will have to call this again if rotation changes
            // during the lifecycle of this use case
            setTargetRotation(viewFinder.display.rotation)
        }.build()
        // Use the auto-fit preview builder to automatically handle size and orientation changes
        preview = AutoFitPreviewBuilder.build(previewConfig, viewFinder)

        // Create configuration object for the image capture use case
        val imageCaptureConfig = ImageCaptureConfig.Builder()
            .apply {
                setLensFacing(CameraX.LensFacing.BACK)
                // We don't set a resolution for image capture; instead, we
                // select a capture mode which will infer the appropriate
                // resolution based on aspect ration and requested mode
                setCaptureMode(ImageCapture.CaptureMode.MIN_LATENCY)
                setTargetAspectRatio(screenAspectRatio)
                // Set initial target rotation, we will have to call this again if rotation changes
                // during the lifecycle of this use case
                setTargetRotation(viewFinder.display.rotation)
            }.build()

        // Built directly from the config; startCamera must have run before a capture can happen.
        imageCapture = ImageCapture(imageCaptureConfig)

        // Bind use cases to lifecycle
        CameraX.bindToLifecycle(this, preview, imageCapture)

    }

    /**
     * Creates a new MediaPlayer on every call for the scanner sound, then shows the line and
     * starts its animation.
     */
    private fun startScanning(
        scannerAnimation: TranslateAnimation
    ) {
        mediaPlayer = MediaPlayer.create(this, R.raw.scanner)
        mediaPlayer.start()
        findViewById<ImageView>(R.id.lineTextScanner).visibility = View.VISIBLE
        startAnimation(scannerAnimation)
    }

    /**
     * Stops the sound only if it is still playing.
     */
    fun stopScanning(scannerAnimation: TranslateAnimation) {
        findViewById<ImageView>(R.id.lineTextScanner).visibility = View.GONE
        scannerAnimation.cancel()
        if (mediaPlayer.isPlaying)
            mediaPlayer.stop()
    }

    private fun captureImage() {
        if (executor == null) {
            // Moves only on Y, from 0 down to 200 dp converted to pixels.
            val scannerAnimation = TranslateAnimation(0f, 0f, 0f, Utils.convertDpToPixel(200f, this))
            startScanning(scannerAnimation)
            executor = Executors.newSingleThreadExecutor()
            imageCapture?.takePicture(executor as ExecutorService,
                object : ImageCapture.OnImageCapturedListener() {
                    // Maps the capture rotation to the ML Kit constant; any angle other than the
                    // four right angles throws.
                    private fun degreesToFirebaseRotation(degrees: Int): Int = when (degrees) {
                        0 -> FirebaseVisionImageMetadata.ROTATION_0
                        90 -> FirebaseVisionImageMetadata.ROTATION_90
                        180 -> FirebaseVisionImageMetadata.ROTATION_180
                        270 -> FirebaseVisionImageMetadata.ROTATION_270
                        else -> throw Exception("Rotation must be 0, 90, 180, or 270.")
                    }

                    override fun onCaptureSuccess(
                        imageProxy: ImageProxy,
                        rotationDegrees: Int
                    ) {
                        // If the proxy has no image, the let block is skipped and no recognition
                        // runs.
                        val mediaImage = imageProxy.image
                        val imageRotation = degreesToFirebaseRotation(rotationDegrees)
                        mediaImage?.let {
                            val image = FirebaseVisionImage.fromMediaImage(mediaImage, imageRotation)
                            // Pass image to an ML Kit Vision API
                            FirebaseVision.getInstance().onDeviceTextRecognizer
                                .processImage(image)
                                .addOnSuccessListener { firebaseVisionText ->
                                    stopScanning(scannerAnimation)
                                    // The regex replaces each run of exactly two whitespace
                                    // characters with one space. For example, "a\n\nb" becomes "a
                                    // b", "a\nb" stays the same, and three spaces become two,
                                    // because one pair is replaced and the third space is kept.
                                    startTranslation(
                                        firebaseVisionText
                                            .text
                                            .replace("([\\s]){2}+".toRegex(), " ")
                                    )
                                }.addOnFailureListener {
                                    // A recognition failure still returns RESULT_OK, with empty
                                    // text.
                                    stopScanning(scannerAnimation)
                                    startTranslation("")
                                }
                        }

                    }

                    // A capture error also returns empty text with RESULT_OK.
                    override fun onError(
                        imageCaptureError: ImageCapture.ImageCaptureError, message: String,
                        cause: Throwable?
                    ) {
                        // Called on the capture thread; the views change on the UI thread.
                        runOnUiThread {
                            stopScanning(scannerAnimation)
                            startTranslation("")
                        }
                    }
                })

        }
    }

    /**
     * The enum mLanguage goes into the Intent as a Serializable extra next to the text under
     * "result"; the activity then finishes.
     */
    fun startTranslation(detectedText: String) {
        val data = Intent()
        data.putExtra("result", detectedText)
        data.putExtra("language", mLanguage)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_preview21)
        // Must be captured before switchLanguage(false) can change the shared mode.
        initialLanguageMode = Settings.sharedInstance().mModeLanguage
        findViewById<ImageView>(R.id.capture)
            .setImageResource(Settings.sharedInstance().PHOTO_ICON_3X)
        findViewById<ImageView>(R.id.flash_21_on)
            .setImageResource(Settings.sharedInstance().LIGHTNING_ON_2X)
        findViewById<ImageView>(R.id.flash_21_off)
            .setImageResource(Settings.sharedInstance().LIGHTNING_OFF_2X)
        // The icon is drawn before validation; if validation rejects the mode, the dialog closes
        // the screen anyway.
        setLanguageIcon(Settings.sharedInstance().mModeLanguage)
        switchLanguage(false)
        viewFinder = findViewById(R.id.view_finder)

        // Start the camera once the texture view is attached to a display
        viewFinder.post {
            // Recorded here once the view is attached and its display is known.
            displayId = viewFinder.display.displayId

            // Set up the camera and its use cases
            startCamera()
        }

        configureFlash()
        // When the flash toggle is on, each tap flips the capture's flash mode between ON and OFF
        // before capturing. Later taps still reach captureImage, but the executor check stops any
        // second capture.
        findViewById<ImageView>(R.id.capture).setOnClickListener {
            if (flashIsOn) {
                if (imageCapture?.flashMode == FlashMode.ON)
                    imageCapture?.flashMode = FlashMode.OFF
                else
                    imageCapture?.flashMode = FlashMode.ON
            }
            captureImage()
        }

        // Finishes without setting a result.
        findViewById<ImageView>(R.id.closeCamera).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.languageImage).setOnClickListener {
            switchLanguage()
        }
    }
}
