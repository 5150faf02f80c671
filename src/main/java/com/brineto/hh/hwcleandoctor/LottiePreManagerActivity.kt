/*
 * Shows one of three jobs chosen by the type extra. The title text appears at once, and the result
 * text appears only when the LottieAnimationView from the layout finishes playing.
 */
package com.brineto.hh.hwcleandoctor

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.spuerclean.greenspirit.R

class LottiePreManagerActivity : BaseActivity(R.layout.activity_lottie) {

    companion object {
        /** Each type's name and result, from type 1. */
        private val names = arrayOf("极速清理" to "清理完成", "一键加速" to "加速完成", "CPU降温" to "降温完成")

        /**
         * type is 1-based, from 1 to 3, in the order of names.
         */
        fun start(context: Context, type: Int) {
            context.startActivity(Intent(context, LottiePreManagerActivity::class.java).putExtra("type", type))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Type 1 maps to index 0, and a missing extra falls back to the first job. A value outside
        // 1 to 3 makes names[index] throw ArrayIndexOutOfBoundsException.
        val index = intent.getIntExtra("type", 1) - 1
        findViewById<ImageView>(R.id.lottie_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.lottie_title).text = names[index].first
        val result = findViewById<TextView>(R.id.lottie_result)
        findViewById<LottieAnimationView>(R.id.lottie_view).addAnimatorListener(object : AnimatorListenerAdapter() {
            // Runs on every end of the animation and writes the same result text each time.
            override fun onAnimationEnd(animation: Animator) {
                result.text = names[index].second
            }
        })
    }
}
