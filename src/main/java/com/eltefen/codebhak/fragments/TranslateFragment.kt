/*
 * Runs a two-way translation screen between English and the language code held in Settings. Text
 * that is typed, spoken, or passed in from a camera result is sent to TranslateManager, and the
 * reply is shown in the lower field. The flag isEngToLanguage picks the direction, and
 * configureView swaps the two fields and the flag icons whenever it flips. startTranslate,
 * setTextToSpeechLanguage and the voice search all read the same flag. Every request reads
 * translateA, so callers set it before calling startTranslate. One TextToSpeech engine is created
 * with the view and released in onDestroy.
 */
package com.eltefen.codebhak.fragments

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.text.Html
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.R
import com.eltefen.codebhak.activities.SettingsActivity
import com.eltefen.codebhak.constant.Constant
import com.eltefen.codebhak.data.Mode.ModeLanguage
import com.eltefen.codebhak.helpers.TranslateManager
import com.eltefen.codebhak.interfaces.FragmentsCommunicationListener
import com.eltefen.codebhak.utils.Utils

import java.util.Locale

class TranslateFragment : Fragment(), View.OnClickListener {

    /**
     * translateA holds the source text for the next request, and translateB keeps the last
     * translation received.
     */
    private var translateA: String? = null
    private var translateB: String? = null
    /**
     * Created in onCreateView with a null init listener; the !! uses in setTextToSpeechLanguage
     * and speakText need the view to have been created first.
     */
    private var textToSpeech: TextToSpeech? = null
    /**
     * True means English is the source and LANGUAGE_CODE is the target. It starts from the
     * Settings mode and flips through the swap control or a camera result read in the other
     * direction.
     */
    private var isEngToLanguage = true
    /**
     * Gate for the translate button: onClick clears it before a request, and the early returns,
     * onError and the UI-thread block of onFinish set it back to true.
     */
    private var isTranslate = true
    /**
     * Kept as a field so that onFinish can cancel the pulse started by animateView once the result
     * arrives.
     */
    private val scaleDown = AnimatorSet()
    /**
     * The text actually sent: translateA cut to at most MAX_WORD_COUNT characters.
     */
    private var realTranslation: String? = null
    /**
     * Must be assigned by the host before the edit text gains focus or a settings result arrives,
     * because reading an unset lateinit throws.
     */
    lateinit var fragmentsCommunicationListener: FragmentsCommunicationListener

    /**
     * Pulses the translate button down to 60% scale and back. Each animator runs 100 ms and
     * repeats once in reverse, so the round trip takes about 200 ms.
     */
    private fun animateView() {
        val animateX = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.translate), "scaleX", 0.6f)
        val animateY = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.translate), "scaleY", 0.6f)
        animateX.duration = 100
        animateY.duration = 100
        animateX.repeatMode = ObjectAnimator.REVERSE
        animateY.repeatMode = ObjectAnimator.REVERSE
        animateX.repeatCount = 1
        animateY.repeatCount = 1
        scaleDown.playTogether(animateX, animateY)
        scaleDown.start()
    }

    private fun configureTextToTranslate() {
        // These two settings ask the keyboard for a Done key, which is the action the listener
        // below waits for.
        requireView().findViewById<EditText>(R.id.textToTranslate).imeOptions = EditorInfo.IME_ACTION_DONE
        requireView().findViewById<EditText>(R.id.textToTranslate).setRawInputType(InputType.TYPE_CLASS_TEXT)

        // Listen for done being pressed on the edit text
        requireView().findViewById<EditText>(R.id.textToTranslate).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // This path reads the text and translates without consulting or clearing
                // isTranslate.
                translateA = requireView().findViewById<EditText>(R.id.textToTranslate).text.toString()
                startTranslate()
                hideKeyboard(this@TranslateFragment)
                // Returning true consumes Done, so the keyboard skips its default handling; other
                // actions return false and pass through.
                true
            } else {
                false
            }
        }

        // Lock or unlock the drawer while the edit text has focus
        requireView().findViewById<EditText>(R.id.textToTranslate)
                .setOnFocusChangeListener { _, b -> fragmentsCommunicationListener.lockOrUnLockDrawer(b) }
    }

    /**
     * Swaps the two fields' contents, so the last result becomes the new source text; two calls
     * restore both. The local translateA shadows the field, so the stored request text is
     * unchanged.
     */
    private fun configureView() {
        val translateA = requireView().findViewById<EditText>(R.id.textToTranslate).text.toString()
        requireView().findViewById<EditText>(R.id.textToTranslate).setText(requireView().findViewById<TextView>(R.id.translatedText).text.toString())
        requireView().findViewById<TextView>(R.id.translatedText).text = translateA

        if (isEngToLanguage) {
            requireView().findViewById<ImageView>(R.id.firstLanguage).setImageDrawable(Settings.sharedInstance().SWICH_BA)
            requireView().findViewById<ImageView>(R.id.secondLanguage).setImageDrawable(Settings.sharedInstance().SWICH_AB)
            // Voice input is enabled only while English is the source; in the other direction the
            // icon is grey and the button is disabled.
            requireView().findViewById<ImageView>(R.id.voiceSearch).setImageResource(R.drawable.voice_yellow_3x)
            requireView().findViewById<ImageView>(R.id.voiceSearch).isEnabled = true

        } else {
            requireView().findViewById<ImageView>(R.id.secondLanguage).setImageDrawable(Settings.sharedInstance().SWICH_BA)
            requireView().findViewById<ImageView>(R.id.firstLanguage).setImageDrawable(Settings.sharedInstance().SWICH_AB)
            requireView().findViewById<ImageView>(R.id.voiceSearch).setImageResource(R.drawable.voice_grey_3x)
            requireView().findViewById<ImageView>(R.id.voiceSearch).isEnabled = false
        }
    }

    /**
     * An empty result leaves the clipboard untouched and only shows the notCopied message.
     */
    private fun copyText() {
        val colorize = requireView().findViewById<TextView>(R.id.translatedText).text
        val toast = if (colorize.isNotEmpty()) {
            val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // "key" is the clip's label and is not part of the copied text.
            val clip = ClipData.newPlainText("key", colorize.toString())
            clipboard.setPrimaryClip(clip)
            Toast.makeText(requireContext(), getString(R.string.copied), Toast.LENGTH_SHORT)
        } else
            Toast.makeText(requireContext(), getString(R.string.notCopied), Toast.LENGTH_SHORT)

        toast.show()

    }

    // Hide keyboard when triggered from fragment
    private fun hideKeyboard(fragment: Fragment) {
        // Without a view or an activity there is no window to hide the keyboard from
        val view = fragment.view ?: return
        val context = fragment.activity ?: return
        hideKeyboard(context, view)
    }

    // Hide keyboard for the given view
    private fun hideKeyboard(context: Context, view: View) {
        val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // The token comes from the view's window, so this only takes effect while the view is
        // attached.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * All seven controls share onClick, which dispatches on the view id.
     */
    private fun setListeners() {
        requireView().findViewById<LinearLayout>(R.id.changeLayout).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.speakText).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.translate).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.settings).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.voiceSearch).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.speakTranslatedText).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.copy).setOnClickListener(this)
    }

    /**
     * The source side is spoken with the device default locale rather than "en". For example, with
     * isEngToLanguage true, speakText uses Locale.getDefault() and speakTranslatedText uses
     * Locale(Language). Any other viewId leaves the engine's language unchanged.
     */
    private fun setTextToSpeechLanguage(Language: String, viewId: Int?) {
        // Pick the locale matching the side of the translation being spoken
        when (viewId) {
            R.id.speakText -> textToSpeech!!.language = if (isEngToLanguage)
                Locale.getDefault()
            else
                Locale(Language)

            R.id.speakTranslatedText -> textToSpeech!!.language = if (isEngToLanguage) Locale(Language)
            else
                Locale.getDefault()
        }

    }

    // Built in function for converting text to speech
    private fun speakText(text: String) {
        // QUEUE_FLUSH drops anything still being spoken, so a new tap replaces it. The
        // four-argument speak needs API 21, and older devices use the three-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textToSpeech!!.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
        } else {
            textToSpeech!!.speak(text, TextToSpeech.QUEUE_FLUSH, null)
        }
    }

    /**
     * Sends translateA asynchronously and shows a loading dialog, which the callback closes. Each
     * early return resets isTranslate so the button works again.
     */
    @SuppressLint("InflateParams")
    private fun startTranslate() {
        // Check if search value exists
        if (translateA == null || translateA!!.isEmpty()) {
            isTranslate = true
            return
        }

        // Check if you have internet connection and give a feedback if doesn't
        val context = requireContext()
        if (!Utils.isInternetAvailable(context)) {
            isTranslate = true
            Toast.makeText(context, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show()
            return
        }

        // Limit the length of the text sent for translation
        realTranslation = translateA
        // For example, a 500-character input sends only its first 450 characters.
        if (translateA!!.length > MAX_WORD_COUNT) {
            realTranslation = translateA!!.substring(0, MAX_WORD_COUNT)
        }

        // The list order is source then target, so English-first gives ["en", LANGUAGE_CODE].
        val languages: MutableList<String?> = ArrayList()

        if (isEngToLanguage) {
            languages.add("en")
            languages.add(Settings.sharedInstance().LANGUAGE_CODE)
        } else {
            languages.add(Settings.sharedInstance().LANGUAGE_CODE)
            languages.add("en")
        }

        val dialog = Dialog(context)
        Utils.showLoadingDialog(dialog, requireActivity())

        TranslateManager.sharedInstance()
                .translateText(realTranslation, languages, object : TranslateManager.TranslateInterface {
                    // No message is shown on error; the dialog is closed and the button is
                    // unlocked.
                    override fun onError(translate: String) {
                        if (dialog.isShowing)
                            dialog.dismiss()

                        isTranslate = true
                    }

                    override fun onFinish(translate: String) {
                        translateB = translate
                        // The UI block runs on the main thread and only if an activity is still
                        // attached; the ?. on view skips the text update once the view is gone.
                        activity?.runOnUiThread {
                            // Show the result, if the view is still there, and hide the progress
                            // indicator
                            view?.findViewById<TextView>(R.id.translatedText)?.text = translate

                            if (dialog.isShowing)
                                dialog.dismiss()

                            // Unlock button click
                            isTranslate = true
                            scaleDown.cancel()
                        }
                    }
                })
    }

    // Receiving speech input, camera text and settings changes
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // result[0] is the recognizer's first candidate.
        if (requestCode == Utils.VOICE_SEARCH_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The three checks are independent, each matching its own request code, and super is
            // called after all of them.
            val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            // When word is recognized
            if (result != null) {
                requireView().findViewById<EditText>(R.id.textToTranslate).setText(result[0])
                translateA = result[0]
                startTranslate()
            }
        }
        // Camera results go to translateText, which may flip the direction before translating.
        if (Constant.REQUEST_CAMERA_CODE != null && requestCode == Constant.REQUEST_CAMERA_CODE &&
                resultCode == Activity.RESULT_OK && data != null) {
            // When the result is recognized from image
            translateText(data)

        }
        if (Constant.SETTINGS_REQUEST_CODE != null && requestCode == Constant.SETTINGS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Reached when SettingsActivity returns RESULT_OK, so the host can react to changed
            // settings.
            fragmentsCommunicationListener.onFragmentsCommunication()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.changeLayout -> {
                // Flipping the direction also moves the last result into the input, ready to
                // translate back.
                isEngToLanguage = !isEngToLanguage
                configureView()
            }

            R.id.speakText,
            R.id.speakTranslatedText -> {
                val speakBtn = if (view.id == R.id.speakText) requireView().findViewById<ImageView>(R.id.speakText) else requireView().findViewById<ImageView>(R.id.speakTranslatedText)
                Utils.animateView(speakBtn)
                // The locale is set before each utterance because one engine speaks both sides.
                setTextToSpeechLanguage(Settings.sharedInstance().LANGUAGE_CODE, view.id)

                val textToSpeech = if (view.id == R.id.speakText) requireView().findViewById<TextView>(R.id.textToTranslate).text else requireView().findViewById<TextView>(R.id.translatedText).text
                speakText(textToSpeech.toString())
            }

            R.id.translate -> {
                // While a request is in flight, taps on the button are ignored.
                if (isTranslate) {
                    isTranslate = false
                    animateView()
                    // Get value from edit tex userinputfield
                    hideKeyboard(this@TranslateFragment)
                    translateA = requireView().findViewById<EditText>(R.id.textToTranslate).text.toString()
                    startTranslate()
                }
            }

            R.id.settings -> {
                val intent = Intent(context, SettingsActivity::class.java)
                // The !! throws if SETTINGS_REQUEST_CODE is null; onActivityResult matches the
                // same code.
                startActivityForResult(intent, Constant.SETTINGS_REQUEST_CODE!!)
                requireActivity().overridePendingTransition(R.anim.enter, R.anim.exit)
            }

            // Voice input
            R.id.voiceSearch -> {
                Utils.animateView(requireView().findViewById<ImageView>(R.id.voiceSearch))
                requireView().findViewById<EditText>(R.id.textToTranslate).requestFocus()
                val speechRecognizer = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                speechRecognizer.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                // The recognition language follows the source side. When the source is not
                // English, configureView disables this button.
                speechRecognizer.putExtra(RecognizerIntent.EXTRA_LANGUAGE, if (isEngToLanguage) "en" else Settings.sharedInstance().APP_LANGUAGE)
                speechRecognizer.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say Something!")
                // The spoken text comes back through onActivityResult under
                // VOICE_SEARCH_REQUEST_CODE.
                startActivityForResult(speechRecognizer, Utils.VOICE_SEARCH_REQUEST_CODE)

            }

            // Code block to copy result text
            R.id.copy -> {
                copyText()
                Utils.animateView(requireView().findViewById<ImageView>(R.id.copy))
            }

        }

    }

    /**
     * Seeds translateA from the TEXT argument without showing or translating it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            translateA = it.getString(TEXT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_translate, container, false)
        // The direction is reset from Settings whenever the view is created, so an earlier swap
        // does not survive view recreation.
        isEngToLanguage = Settings.sharedInstance().mModeLanguage == ModeLanguage.MODE_MAIN_TO_ANOTHER

        // Shutting down any earlier engine keeps only one alive when the view is recreated during
        // the fragment's life.
        textToSpeech?.shutdown()
        textToSpeech = TextToSpeech(context, null)
        return rootView
    }

    override fun onDestroy() {
        // The engine is released only here, not when the view is destroyed.
        textToSpeech?.let { tts ->
            tts.stop()
            tts.shutdown()
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ConstraintLayout>(R.id.root_layout).setBackgroundColor(Settings.sharedInstance().MAIN_COLOR)
        requireView().findViewById<View>(R.id.bottomView).setBackgroundColor(Settings.sharedInstance().SECONDARY_COLOR)
        requireView().findViewById<ImageView>(R.id.translate).setImageResource(Settings.sharedInstance().TRANSLATE_BUTTON_3X)

        // configureView runs once here to set the icons and voice-button state for the direction
        // chosen in onCreateView.
        setListeners()
        configureView()
        configureTextToTranslate()

    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Runs after the system restores field state, so any restored input text is cleared.
        requireView().findViewById<EditText>(R.id.textToTranslate).setText("")
    }

    /**
     * Acts only once the view exists. A hidden page loses focusability and hides the keyboard, so
     * it cannot take input offscreen.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser && view?.findViewById<EditText>(R.id.textToTranslate) != null) {
            requireView().findViewById<EditText>(R.id.textToTranslate)!!.isFocusableInTouchMode = true
            requireView().findViewById<EditText>(R.id.textToTranslate)!!.isFocusable = true
        } else if (!isVisibleToUser && view?.findViewById<EditText>(R.id.textToTranslate) != null) {
            requireView().findViewById<EditText>(R.id.textToTranslate)!!.isFocusableInTouchMode = false
            requireView().findViewById<EditText>(R.id.textToTranslate)!!.isFocusable = false
            hideKeyboard(this)
        }
    }

    // Text recognized from the camera
    fun translateText(dataIntent: Intent) {
        // Expects a "result" string and a "language" ModeLanguage extra; the cast throws if the
        // language extra is missing.
        val translate = dataIntent.getStringExtra("result")
        val language = dataIntent.getSerializableExtra("language") as ModeLanguage
        translateA = translate
        // The text is translated in the direction it was read in, as the swap button would set it.
        if (isEngToLanguage != (language == ModeLanguage.MODE_MAIN_TO_ANOTHER)) {
            // For example, a MODE_MAIN_TO_ANOTHER result while isEngToLanguage is false flips it
            // to true, and configureView then swaps the two fields.
            isEngToLanguage = !isEngToLanguage
            configureView()
        }

        // Show the part beyond the limit in red
        if (translate != null && translate.length > MAX_WORD_COUNT) {
            // Takes the characters past the limit. For 500 characters this is indices 450 to 499.
            val end = translate.substring(MAX_WORD_COUNT)
            // The field keeps the full text with the overflow styled apart, while startTranslate
            // sends only the first MAX_WORD_COUNT characters.
            val spannedTrue = "<font color=#000000>" + translate.substring(0, MAX_WORD_COUNT) + "</font>" + "<font color=#e50000>" + end + "</font>"

            // Html.fromHtml with a mode flag needs API 24, and older devices use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                requireView().findViewById<EditText>(R.id.textToTranslate).setText(Html.fromHtml(spannedTrue, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.EDITABLE)
            else
                requireView().findViewById<EditText>(R.id.textToTranslate).setText(Html.fromHtml(spannedTrue), TextView.BufferType.EDITABLE)

            startTranslate()
        } else {
            // If the text is empty, the field is left as it is and startTranslate returns early,
            // resetting isTranslate.
            if (translateA!!.isNotEmpty())
                requireView().findViewById<EditText>(R.id.textToTranslate).setText(translateA)

            startTranslate()
        }
    }

    companion object {
        /**
         * Counted in characters by the substring calls, not in words.
         */
        private const val MAX_WORD_COUNT = 450
        private const val TEXT = "text"
        private const val LANGUAGE = "language"

        /**
         * Both values go into the arguments bundle; onCreate reads only TEXT.
         */
        @JvmStatic
        fun newInstance(text: String?, language: String?) =
                TranslateFragment().apply {
                    arguments = Bundle().apply {
                        putString(TEXT, text)
                        putString(LANGUAGE, language)
                    }
                }
    }
}
