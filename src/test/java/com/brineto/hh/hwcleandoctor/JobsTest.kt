/*
 * Drives the app under Robolectric. Each test launches the package's launcher activity, acts
 * through clicks, row taps and permission answers, and then checks shown text, toasts and started
 * intents. Started activities are not run: next pops a recorded intent and open builds its
 * activity, so each hop is done by hand. Time moves only through idle.
 */
package com.brineto.hh.hwcleandoctor

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.*
import android.content.pm.*
import android.os.Looper
import android.provider.Settings
import android.view.*
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.*
import com.google.zxing.*
import com.google.zxing.qrcode.QRCodeWriter
import com.spuerclean.greenspirit.R
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

@RunWith(RobolectricTestRunner::class)
class JobsTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The intent must name a component or !! throws. setup takes the activity through create,
     * start and resume until visible.
     */
    private fun <T : Activity> open(intent: Intent?): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent!!.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun launch(): MainActivity = open(app.packageManager.getLaunchIntentForPackage(app.packageName))

    /**
     * Collects text depth-first in child order, so list indices follow layout order. Buttons count
     * as TextViews, and other views give nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

    /**
     * Each call removes and returns the oldest started-activity intent not yet taken, or null.
     */
    private fun Activity.next(): Intent? = shadowOf(this).nextStartedActivity

    /**
     * Works only for rows already laid out, since findViewHolderForAdapterPosition returns null
     * for others.
     */
    private fun MainActivity.tap(list: Int, position: Int) =
        findViewById<RecyclerView>(list)!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    /**
     * Stores a scan time secondsAgo before now under scanStp in preferences named after app_name.
     * commit writes at once, so the cooldown counts from that moment.
     */
    private fun saveScanTime(secondsAgo: Long) =
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE)
            .edit().putLong("scanStp", System.currentTimeMillis() - secondsAgo * 1000).commit()

    /**
     * With 0, it runs only tasks already due; a span also runs tasks posted with delays up to it.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun startShowsCacheSizeFunctionsAndTools() {
        val main = launch()
        val shown = main.window.decorView.texts()
        println("Main screen: " + shown.joinToString(" | "))
        // The first text is the cache size, a whole or decimal MB value, and the rest follow in
        // layout order.
        assertTrue(shown[0].matches(Regex("\\d+(\\.\\d+)?MB")))
        assertEquals(listOf("立即优化", "悬浮窗管理", "悬浮窗管家", "电池性能", "电池使用详细",
            "极速清理", "一键加速", "CPU降温", "应用管理", "极速扫描", "诗歌鉴赏"), shown.drop(1))
        assertEquals(3, (main.findViewById<RecyclerView>(R.id.fun_recycle_1)!!.layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun scanAndCleanKeepsA180SecondCooldown() {
        val main = launch()
        main.click(R.id.tv_cache_clean)
        idle()
        // A first clean on a fresh launch opens type 1 and switches the main screen to 0KB and the
        // rescan label.
        assertEquals(1, main.next()!!.getIntExtra("type", 0))
        assertEquals(listOf("0KB", "重新扫描"), main.window.decorView.texts().take(2))
        // 170 seconds is inside the 180-second window, so a fresh launch still shows that state.
        saveScanTime(170)
        assertEquals(listOf("0KB", "重新扫描"), launch().window.decorView.texts().take(2))

        // During the cooldown, tapping the animation only toasts.
        main.click(R.id.top_lottie)
        idle()
        assertEquals("手机很干净，请稍后再试", getTextOfLatestToast())
        // 190 seconds is past the window, so the next tap scans.
        saveScanTime(190)
        main.click(R.id.tv_cache_clean)
        idle()
        assertEquals("扫描中...", main.text(R.id.tv_cache_clean))
        // After 600 ms the scan has ended with an MB size and started no activity.
        idle(600)
        assertTrue(main.text(R.id.tv_cache_size).endsWith("MB"))
        assertEquals("立即优化", main.text(R.id.tv_cache_clean))
        assertNull(main.next())
        main.click(R.id.tv_cache_clean)
        idle()
        // A tap after a finished scan cleans, opening type 1 again.
        assertEquals(1, main.next()!!.getIntExtra("type", 0))
        assertEquals("重新扫描", main.text(R.id.tv_cache_clean))
    }

    @Test
    fun settingsOpenFromGearAndCloseWithBack() {
        val main = launch()
        main.click(R.id.home_setting)
        val settings = open<SettingActivity>(main.next())
        assertEquals("版本 1.0", settings.text(R.id.setting_version))
        settings.click(R.id.setting_back)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun overlayBatteryAndAppEntriesOpenSystemScreens() {
        val main = launch()
        // fun_recycle position 0 and fun_recycle_1 position 3 open system settings screens.
        main.tap(R.id.fun_recycle, 0)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, main.next()!!.action)
        main.tap(R.id.fun_recycle_1, 3)
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, main.next()!!.action)
        main.tap(R.id.fun_recycle, 1)
        // While no activity resolves ACTION_POWER_USAGE_SUMMARY, the battery entry toasts and
        // starts nothing. Once a ResolveInfo is registered, the same tap starts it.
        assertEquals("您的手机不支持该功能", getTextOfLatestToast())
        assertNull(main.next())
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_POWER_USAGE_SUMMARY),
            ResolveInfo().apply { activityInfo = ActivityInfo() })
        main.tap(R.id.fun_recycle, 1)
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, main.next()!!.action)
    }

    @Test
    fun cleanBoostAndCoolPlayThenShowTheirResult() {
        val main = launch()
        // Tool positions 0 to 2 open the screens whose title and result pairs follow this order.
        val screens = listOf("极速清理" to "清理完成", "一键加速" to "加速完成", "CPU降温" to "降温完成")
        for ((position, screen) in screens.withIndex()) {
            main.tap(R.id.fun_recycle_1, position)
            val lottie = open<LottiePreManagerActivity>(main.next())
            assertEquals(screen.first, lottie.text(R.id.lottie_title))
            assertEquals("", lottie.text(R.id.lottie_result))
            // Robolectric's window manager never reports the window as shown, which Lottie waits for.
            (lottie.window.decorView.parent as ViewRootImpl).dispatchAppVisibility(true)
            // Three seconds of looper time let the animation end and set the result.
            idle(3000)
            assertEquals(screen.second, lottie.text(R.id.lottie_result))
        }
    }

    @Test
    fun scanAsksForPermissionsAndSendsAPermanentDenialToSettings() {
        val main = launch()
        main.tap(R.id.fun_recycle_1, 4)
        // A permission request shows up as a started ACTION_REQUEST_PERMISSIONS intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, main.next()!!.action)
        val request = shadowOf(main).lastRequestedPermission
        // Answers the last request with result for two permissions, the count this request asks
        // for.
        fun answer(result: Int) = main.onRequestPermissionsResult(request.requestCode,
            request.requestedPermissions, IntArray(2) { result })
        answer(PackageManager.PERMISSION_GRANTED)
        assertEquals(ScanQrCodeActivity::class.java.name, main.next()!!.component!!.className)

        answer(PackageManager.PERMISSION_DENIED)
        // A denial shows an AlertDialog whose positive button opens this app's details screen,
        // matched by its package: data string.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("package:" + app.packageName, main.next()!!.dataString)
        answer(PackageManager.PERMISSION_DENIED)
        // The negative button dismisses the dialog and starts nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertNull(main.next())
    }

    @Test
    fun scannerShowsTheTextOfAQrCodeFromTheCamera() {
        // With both permissions granted beforehand, the tap opens the scanner directly.
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE)
        val main = launch()
        main.tap(R.id.fun_recycle_1, 4)
        val scanner = open<ScanQrCodeActivity>(main.next())
        val holder = shadowOf(scanner.findViewById<SurfaceView>(R.id.scan_surface)).fakeSurfaceHolder
        // Robolectric's SurfaceView makes no surface: the test says when it is made and gone.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        val camera = scanner.camera
        val text = "SCAN ME"
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        // A 640x480 NV21 frame: light but for the code's dark modules.
        val frame = ByteArray(640 * 480 * 3 / 2) { -1 }
        // The 400x400 code is centred at x 120 to 519 and y 40 to 439 of the 640x480 luminance
        // plane. Dark modules become 0, and the rest stays -1, which reads as 255 unsigned.
        for (y in 0 until 400) for (x in 0 until 400) if (code[x, y]) frame[(y + 40) * 640 + x + 120] = 0
        // Hands the frame to the activity's onPreviewFrame.
        shadowOf(camera).invokePreviewCallback(frame)
        assertEquals(text, scanner.text(R.id.scan_result))
        holder.callbacks.forEach { it.surfaceDestroyed(holder) }
        assertTrue(shadowOf(camera).isReleased)
    }

    @Test
    fun poetryShowsNextCopiesAndCloses() {
        val main = launch()
        main.tap(R.id.fun_recycle_1, 5)
        val poetry = open<PoetryActivity>(main.next())
        val poems = app.resources.getStringArray(R.array.poetry)
        poetry.click(R.id.poetry_next)
        // Next shows one entry of the poetry string array.
        assertTrue(poetry.text(R.id.poetry_content) in poems)
        poetry.click(R.id.poetry_copy)
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0)
        // Copy puts the shown poem in the clipboard's first item and toasts.
        assertEquals(poetry.text(R.id.poetry_content), clip.text.toString())
        assertEquals("复制成功", getTextOfLatestToast())
        poetry.click(R.id.poetry_back)
        assertTrue(poetry.isFinishing)
    }
}
