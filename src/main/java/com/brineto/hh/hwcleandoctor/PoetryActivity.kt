/*
 * Shows one random entry from the poetry string array. The next button draws again and can repeat
 * the current entry. The copy button puts the text shown on the clipboard and confirms with a
 * toast. The back button finishes the activity.
 */
package com.brineto.hh.hwcleandoctor

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.spuerclean.greenspirit.R

class PoetryActivity : BaseActivity(R.layout.activity_poetry) {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PoetryActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.poetry_back).setOnClickListener {
            finish()
        }
        // Read once in onCreate and shared by the initial pick and every later press of the next
        // button.
        val datasource = resources.getStringArray(R.array.poetry)
        findViewById<AppCompatTextView>(R.id.poetry_content).run {
            setText(datasource.random())
        }
        findViewById<TextView>(R.id.poetry_next).setOnClickListener {
            findViewById<AppCompatTextView>(R.id.poetry_content).run {
                setText(datasource.random())
            }
        }
        findViewById<TextView>(R.id.poetry_copy).setOnClickListener {
            try {
                // Any exception from the clipboard call is caught below and only printed, so a
                // failed copy shows no toast.
                val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText("诗词赏析",
                    findViewById<AppCompatTextView>(R.id.poetry_content).text))
                UiUtil.showToast("复制成功")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
