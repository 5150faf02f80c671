/*
 * Adds an 8dp gap below every RecyclerView item, converted through UiUtil.dp2px and truncated by
 * toInt.
 */
package com.brineto.hh.hwcleandoctor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = UiUtil.dp2px(8f).toInt()
    }
}
