/*
 * Stores the Application in instance during onCreate; reading it earlier throws
 * UninitializedPropertyAccessException.
 */
package com.brineto.hh.hwcleandoctor

import android.app.Application

class CleanApplication : Application() {

    companion object {
        lateinit var instance: CleanApplication
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
