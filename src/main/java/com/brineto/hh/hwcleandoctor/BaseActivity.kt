/*
 * Subclasses pass their layout, which AppCompatActivity sets as content view.
 */
package com.brineto.hh.hwcleandoctor

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity(layoutId: Int) : AppCompatActivity(layoutId)
