// Stand-in for what the Gradle-only Kotlin Android Extensions plugin generates for
// layout/activity_browser.xml: the views of the layout as properties of the activity.
package kotlinx.android.synthetic.main.activity_browser

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.eltefen.codebhak.R

val Activity.rootLayout: View get() = findViewById(R.id.rootLayout)
val Activity.titleTextView: TextView get() = findViewById(R.id.titleTextView)
val Activity.home: View get() = findViewById(R.id.home)
val Activity.webView: WebView get() = findViewById(R.id.webView)
