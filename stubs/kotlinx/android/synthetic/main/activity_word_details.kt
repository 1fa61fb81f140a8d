// Stand-in for what the Gradle-only Kotlin Android Extensions plugin generates for
// layout/activity_word_details.xml: the views of the layout as properties of the activity.
package kotlinx.android.synthetic.main.activity_word_details

import android.app.Activity
import android.view.View
import com.eltefen.codebhak.R

val Activity.root_layout: View get() = findViewById(R.id.root_layout)
val Activity.details: View get() = findViewById(R.id.details)
val Activity.wikipedia: View get() = findViewById(R.id.wikipedia)
val Activity.google: View get() = findViewById(R.id.google)
val Activity.settings: View get() = findViewById(R.id.settings)
