package com.galdarel.app.ui.pairing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.util.ServiceLoader
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/** One camera frame: its luminance (the Y plane of a YUV frame), row by row. */
class CameraFrame(val width: Int, val height: Int, val luminance: ByteArray)

/**
 * The camera the scanner reads: start hands each frame to onFrame, on the camera's own thread,
 * until stop. The camera is the first one java.util.ServiceLoader finds; with none, the scanner
 * scans nothing.
 */
interface CameraFrameSource {
    fun start(onFrame: (CameraFrame) -> Unit)
    fun stop()
}

/**
 * Decodes QR codes in the camera's frames. Each code's text goes to onScanned once, when it is
 * first seen, so a code held in front of the camera does not start a second attempt.
 */
@Composable
fun QrScannerView(modifier: Modifier = Modifier, onScanned: (String) -> Unit) {
    val currentOnScanned by rememberUpdatedState(onScanned)
    LaunchedEffect(Unit) {
        val camera = ServiceLoader.load(CameraFrameSource::class.java, CameraFrameSource::class.java.classLoader)
            .firstOrNull() ?: return@LaunchedEffect
        callbackFlow {
            val reader = QRCodeReader()
            camera.start { frame -> decodeQr(reader, frame)?.let { trySend(it) } }
            awaitClose { camera.stop() }
        }.distinctUntilChanged().collect { currentOnScanned(it) }
    }
    Box(modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        Text("Point the camera at the code", color = Color.White)
    }
}

private fun decodeQr(reader: QRCodeReader, frame: CameraFrame): String? {
    val source = PlanarYUVLuminanceSource(
        frame.luminance, frame.width, frame.height, 0, 0, frame.width, frame.height, false,
    )
    return try {
        reader.decode(BinaryBitmap(HybridBinarizer(source))).text
    } catch (e: ReaderException) {
        null
    } finally {
        reader.reset()
    }
}
