/*
 * Turns raw touches on a RecyclerView into tap and long-press callbacks that carry the touched
 * row's adapter position and the Phrase stored in its view tag. A GestureDetector built in init
 * classifies the events. onInterceptTouchEvent feeds every event to it and reports a tap when
 * onSingleTapUp makes the detector return true. Long presses are reported from the detector's own
 * onLongPress. The listener always returns false, so scrolling and the rows' own clicks still
 * receive events.
 */
package com.eltefen.codebhak.interfaces

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.eltefen.codebhak.models.Phrase

class RecyclerViewTouchListener(context: Context, recyclerView: RecyclerView, private val clickListener: OnWordClickListener?) : RecyclerView.OnItemTouchListener {
    private val gestureDetector: GestureDetector

    interface OnWordClickListener {
        fun onClick(view: View, position: Int, phrase: Phrase)
        fun onLongClick(view: View?, position: Int, phrase: Phrase)
    }

    init {
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                val child: View? = recyclerView.findChildViewUnder(e.x, e.y)
                if (child != null && child.tag != null && clickListener != null) {
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child), child.tag as Phrase)
                }
            }
        })
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child: View? = rv.findChildViewUnder(e.x, e.y)
        // Rows without a tag are skipped, and a tag of any other type fails the Phrase cast.
        if (child != null && child.tag != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildAdapterPosition(child), child.tag as Phrase)
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
