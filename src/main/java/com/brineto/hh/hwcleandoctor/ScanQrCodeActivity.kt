/*
 * Shows the camera preview on a SurfaceView and tries ZXing's QR reader on every preview frame,
 * writing the decoded text into scan_result. The surface callbacks bound the camera's life: it is
 * opened and sized when the surface is created and released when it is destroyed. After the first
 * successful read the preview callback is removed, so later frames are not decoded.
 */
package com.brineto.hh.hwcleandoctor

import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.spuerclean.greenspirit.R

@Suppress("DEPRECATION")
class ScanQrCodeActivity : BaseActivity(R.layout.activity_scan), SurfaceHolder.Callback, Camera.PreviewCallback {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ScanQrCodeActivity::class.java))
        }
    }

    internal var camera: Camera? = null
    private lateinit var size: Camera.Size

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.scan_back).setOnClickListener { finish() }
        findViewById<SurfaceView>(R.id.scan_surface).holder.addCallback(this)
    }

    /** The camera is held while the preview's surface exists. */
    override fun surfaceCreated(holder: SurfaceHolder) {
        // Camera.open() returns null when there is no back-facing camera, leaving camera null with
        // no preview and no frames.
        camera = Camera.open()?.apply {
            // size must be set before startPreview, since onPreviewFrame reads it to shape every
            // frame.
            size = parameters.previewSize
            setPreviewDisplay(holder)
            setPreviewCallback(this@ScanQrCodeActivity)
            startPreview()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.run {
            // The callback is cleared before release so no frame arrives for a released camera.
            setPreviewCallback(null)
            release()
        }
        camera = null
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        // Only the first width*height bytes, the luminance plane of the NV21 preview buffer, are
        // read from corner 0,0, unflipped.
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        try {
            // decode throws a ReaderException subclass when the frame holds no readable code, so
            // the text only changes on success.
            findViewById<TextView>(R.id.scan_result).text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
            camera.setPreviewCallback(null)
        } catch (e: ReaderException) {
            // none in this frame
        }
    }
}
