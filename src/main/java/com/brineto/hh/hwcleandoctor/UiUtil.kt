/*
 * Toast and dp helpers that take their Context from CleanApplication.instance, so they work only
 * after the application's onCreate.
 */
package com.brineto.hh.hwcleandoctor

import android.widget.Toast

object UiUtil {

    fun showToast(text: String) = Toast.makeText(CleanApplication.instance, text, Toast.LENGTH_SHORT).show()

    fun dp2px(dp: Float) = dp * CleanApplication.instance.resources.displayMetrics.density

    /** The same key gives the same code, cut to the lower 16 bits that FragmentActivity accepts. */
    fun requestCodeFor(key: String) = key.hashCode() and 0xFFFF
}
