/*
 * Runs the home screen: a cache-size figure and clean button, a three-column tool grid and a
 * two-row function list. The figure's state comes from the "scanStp" timestamp kept in
 * SharedPreferences named after the app. Both adapters report taps back through invoke as (id,
 * position), and onFunctionSelected routes them: id 1 selects the overlay and battery entries, any
 * other id the six grid tools. The QR tool needs camera and storage permission;
 * onRequestPermissionsResult passes the answer to handlePermissions, which opens the scanner only
 * when nothing was denied.
 */
package com.brineto.hh.hwcleandoctor

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.spuerclean.greenspirit.R

import java.util.LinkedList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implementing Function2<Int, Int, Unit> lets the activity itself be set as the listener of both
 * adapters.
 */
class MainActivity : BaseActivity(R.layout.activity_main), Function2<Int, Int, Unit> {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    /**
     * Built once on first use and reused; handlePermissions overwrites its message before each
     * show.
     */
    private val permissionDialog by lazy {
        AlertDialog.Builder(this)
            .setMessage("没有该权限，此应用程序可能无法正常工作。打开应用设置以修改应用权限")
            .setNegativeButton("取消") { d, _ -> d.dismiss() }
            .setPositiveButton("开启") { d, _ ->
                d.dismiss()
                PermissionHelper.jumpSysSetting(this)
            }
            .create()
    }
    /**
     * Set after a scan result is displayed, so that the next tap in startScanAndClean cleans it.
     */
    private var pendingReset: Boolean = false
    /**
     * True for each new activity instance, so the first tap after the cooldown cleans at once
     * instead of running the half-second scan.
     */
    private var scanReady: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the starting text from the stored timestamp before any tap can change it.
        refreshCacheSize()
        findViewById<LottieAnimationView>(R.id.top_lottie).setOnClickListener { startScanAndClean() }
        findViewById<TextView>(R.id.tv_cache_clean).setOnClickListener { startScanAndClean() }
        findViewById<ImageView>(R.id.home_setting).setOnClickListener { SettingActivity.start(this) }
        setupToolGrid()
        setupFunctionList()
    }

    override fun invoke(p1: Int, p2: Int) {
        onFunctionSelected(p1, p2)
    }

    fun onFunctionSelected(id: Int, position: Int) {
        when (id) {
            1 -> {
                when (position) {
                    0 -> // 悬浮窗管理
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION))
                        } else {
                            UiUtil.showToast("您的手机不支持该功能")
                        }
                    1 -> { // 电池性能
                        val intent = Intent(Intent.ACTION_POWER_USAGE_SUMMARY)
                        // Checking resolveActivity first keeps startActivity from throwing on
                        // devices that have no power usage screen.
                        if (packageManager.resolveActivity(intent, 0) != null) {
                            startActivity(intent)
                        } else {
                            UiUtil.showToast("您的手机不支持该功能")
                        }
                    }
                }
            }
            else -> {
                when (position) {
                    0 -> // 极速清理
                        LottiePreManagerActivity.start(this, 1)
                    1 -> // 一键加速
                        LottiePreManagerActivity.start(this, 2)
                    2 -> // CPU降温
                        LottiePreManagerActivity.start(this, 3)
                    3 -> { // 应用管理
                        val intent = Intent(Settings.ACTION_APPLICATION_SETTINGS)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                    4 -> { // 扫描二维码
                        // Both permissions must be granted before the scanner opens.
                        val permissions = arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                        )
                        if (PermissionHelper.hasPermissions(this, permissions)) {
                            ScanQrCodeActivity.start(this)
                        } else {
                            PermissionHelper.requestPermissions(
                                this, permissions,
                                UiUtil.requestCodeFor("SCAN_QR_CODE")
                            )
                        }
                    }
                    5 -> PoetryActivity.start(this)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            UiUtil.requestCodeFor("SCAN_QR_CODE") -> {
                handlePermissions(
                    permissions, grantResults,
                    message = "没有此权限，此应用程序可能无法正常工作。打开应用设置以修改应用权限",
                    requestCode = requestCode
                ) {
                    ScanQrCodeActivity.start(this)
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setupFunctionList() {
        // Insertion order must match positions 0 and 1 of the id 1 branch in onFunctionSelected.
        val list = LinkedList<FunctionItem>().apply {
            add(
                FunctionItem(
                    "悬浮窗管理",
                    "悬浮窗管家",
                    R.drawable.icon_xuanfu,
                    R.color.white
                )
            )
            add(
                FunctionItem(
                    "电池性能",
                    "电池使用详细",
                    R.drawable.icon_battery,
                    R.color.white
                )
            )
        }
        val adapter = FunctionAdapter(this, list)
        adapter.listener = this
        findViewById<RecyclerView>(R.id.fun_recycle).run {
            this.adapter = adapter
            addItemDecoration(SpacingDecoration())
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@MainActivity)
            this.adapter?.notifyDataSetChanged()
        }
    }

    private fun setupToolGrid() {
        // Order must match positions 0 to 5 of the else branch in onFunctionSelected; with three
        // columns the six items fill two rows.
        val functions = LinkedList<ItemData>().apply {
            add(ItemData("极速清理", R.drawable.icon_clean))
            add(ItemData("一键加速", R.drawable.icon_add))
            add(ItemData("CPU降温", R.drawable.icon_cool))
            add(ItemData("应用管理", R.drawable.icon_app))
            add(ItemData("极速扫描", R.drawable.icon_scan))
            add(ItemData("诗歌鉴赏", R.drawable.icon_poetry))
        }
        val adapter = ItemAdapter(this, functions)
        adapter.listener = this
        findViewById<RecyclerView>(R.id.fun_recycle_1).run {
            this.adapter = adapter
            setHasFixedSize(true)
            layoutManager = GridLayoutManager(this@MainActivity, 3)
            this.adapter?.notifyDataSetChanged()
        }
    }

    private fun refreshCacheSize() {
        // When expired, shows a random size of 100000 to 700000 times 1024 bytes and the optimise
        // label; otherwise 0KB and the rescan label.
        if (isScanExpired()) {
            findViewById<TextView>(R.id.tv_cache_size).text = FileSizeFormatter.format(
                (100000..700000).random() * 1024L)
            findViewById<TextView>(R.id.tv_cache_clean).text = "立即优化"
        } else {
            findViewById<TextView>(R.id.tv_cache_size).text = "0KB"
            findViewById<TextView>(R.id.tv_cache_clean).text = "重新扫描"
        }
    }

    private fun isScanExpired(): Boolean {
        val preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE)
        val stp = preferences.getLong("scanStp", 0)
        // 180 * 1000 ms is three minutes; with no stored stamp the default 0 makes this true, so a
        // first launch always counts as expired.
        return (System.currentTimeMillis() - stp) > 180 * 1000
    }

    private fun handlePermissions(
        permissions: Array<out String>,
        results: IntArray,
        message: String,
        requestCode: Int,
        onGranted: (() -> Unit)?
    ) {
        // An interrupted request (empty results) or a single denied permission withholds onGranted.
        var ok = results.isNotEmpty()
        for (index in permissions.indices) {
            if (results[index] == PackageManager.PERMISSION_DENIED) {
                // The settings dialog appears only when the system says no rationale should be
                // shown for a denied permission; otherwise the denial only clears ok.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this, permissions[index])
                ) {
                    permissionDialog.setMessage(message)
                    permissionDialog.show()
                    // The buttons exist only after show(), so the 20dp padding is applied after
                    // showing the dialog.
                    val padding = UiUtil.dp2px(20f).toInt()
                    permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setPadding(padding, padding, padding, padding)
                    permissionDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setPadding(padding, padding, padding, padding)
                }
                ok = false
            }
        }
        if (ok) onGranted?.invoke()
    }

    /**
     * Example of the flow once three minutes have passed and scanReady is false: the first tap
     * shows "扫描中...", then a random size, and sets pendingReset. The next tap opens the clean
     * screen, resets the text and stamps the time. Any tap in the following 180 seconds only shows
     * the toast.
     */
    private fun startScanAndClean() {
        // Launching on the main dispatcher lets delay suspend without blocking the UI while the
        // view updates stay on the main thread. The job is cancelled with the activity's
        // lifecycle.
        lifecycleScope.launch(Dispatchers.Main) {
            // A shown scan result is cleaned on the next tap; within the cooldown nothing else is
            if (!isScanExpired() || pendingReset) {
                if (pendingReset) {
                    // The clean screen is started with the same argument 1 as the grid's first
                    // tool; the stamp written below starts a new three-minute cooldown.
                    LottiePreManagerActivity.start(this@MainActivity, 1)
                    pendingReset = false
                    findViewById<TextView>(R.id.tv_cache_size).text = "0KB"
                    findViewById<TextView>(R.id.tv_cache_clean).text = "重新扫描"
                    getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE)
                        .edit()
                        .putLong("scanStp", System.currentTimeMillis())
                        .apply()
                } else {
                    UiUtil.showToast("手机很干净，请稍后再试")
                }
            } else {
                // The first tap after expiry in this instance cleans directly, and clearing the
                // flag routes later expired taps to the scan below.
                if (scanReady) {
                    LottiePreManagerActivity.start(this@MainActivity, 1)
                    scanReady = false
                    findViewById<TextView>(R.id.tv_cache_size).text = "0KB"
                    findViewById<TextView>(R.id.tv_cache_clean).text = "重新扫描"
                    getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE)
                        .edit()
                        .putLong("scanStp", System.currentTimeMillis())
                        .apply()
                    // Skips the simulated scan so pendingReset stays false.
                    return@launch
                }
                findViewById<TextView>(R.id.tv_cache_clean).text = "扫描中..."
                // The half-second pause keeps the scanning label visible before the result
                // replaces it.
                delay(500)
                findViewById<TextView>(R.id.tv_cache_size).text = FileSizeFormatter.format(
                    (100000..700000).random() * 1024L)
                findViewById<TextView>(R.id.tv_cache_clean).text = "立即优化"
                // Set last so only a tap after the result is shown takes the clean branch.
                pendingReset = true
            }
        }
    }
}
