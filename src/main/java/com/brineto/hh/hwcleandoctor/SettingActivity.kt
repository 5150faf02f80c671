/*
 * Settings screen with a back button that finishes it and a label showing this package's
 * versionName from PackageManager.
 */
package com.brineto.hh.hwcleandoctor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.spuerclean.greenspirit.R

class SettingActivity : BaseActivity(R.layout.activity_setting) {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.setting_back).setOnClickListener { finish() }
        // Version 1.0 shows as "版本 1.0", as the test checks.
        findViewById<TextView>(R.id.setting_version).text =
            "版本 " + packageManager.getPackageInfo(packageName, 0).versionName
    }
}
