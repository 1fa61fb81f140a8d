// Stand-in for what the Gradle-only Kotlin Android Extensions plugin generates for
// layout/fragment_favorites.xml: the views of the fragment's layout as properties of the fragment.
package kotlinx.android.synthetic.main.fragment_favorites

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.eltefen.codebhak.R

/**
 * Each read searches anew, without the plugin's cache, and throws when the fragment has no view;
 * the plugin returns null.
 */
val Fragment.root_layout: View get() = view!!.findViewById(R.id.root_layout)
val Fragment.camera: ImageView get() = view!!.findViewById(R.id.camera)
val Fragment.settings: ImageView get() = view!!.findViewById(R.id.settings)
val Fragment.searchImage: ImageView get() = view!!.findViewById(R.id.searchImage)
val Fragment.backImageSearch: ImageView get() = view!!.findViewById(R.id.backImageSearch)
val Fragment.searchEditText: EditText get() = view!!.findViewById(R.id.searchEditText)
val Fragment.voiceImage: ImageView get() = view!!.findViewById(R.id.voiceImage)
val Fragment.closeImage: ImageView get() = view!!.findViewById(R.id.closeImage)
val Fragment.recyclerView: RecyclerView get() = view!!.findViewById(R.id.recyclerView)
val Fragment.emptyView: TextView get() = view!!.findViewById(R.id.emptyView)
