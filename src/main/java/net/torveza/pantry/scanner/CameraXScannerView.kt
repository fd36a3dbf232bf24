package net.torveza.pantry.scanner

import android.util.Log
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.zxing.BarcodeFormat
import java.util.concurrent.Executors

/**
 * Camera preview with barcode analysis, bound to the composition's lifecycle. Codes reach
 * [onBarcodeDetected] on the main thread, and only while [isActive]; a code that stays in view is
 * reported once (see [BarcodeAnalyzer]). Without a usable camera nothing is bound and no preview
 * is shown.
 */
@Composable
fun CameraXScannerView(
    modifier: Modifier = Modifier,
    isActive: Boolean,
    onBarcodeDetected: (value: String, format: BarcodeFormat) -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The analyzer outlives recompositions, so it reads the newest flag and callback through these.
    val currentIsActive by rememberUpdatedState(isActive)
    val currentOnBarcodeDetected by rememberUpdatedState(onBarcodeDetected)
    // Made only once a camera is bound, so a device without one shows no preview at all.
    var previewView by remember { mutableStateOf<PreviewView?>(null) }

    DisposableEffect(lifecycleOwner) {
        val mainExecutor = ContextCompat.getMainExecutor(context)
        val analysisExecutor = Executors.newSingleThreadExecutor()
        val preview = Preview.Builder().build()
        val analysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        analysis.setAnalyzer(
            analysisExecutor,
            BarcodeAnalyzer { value, format ->
                mainExecutor.execute { if (currentIsActive) currentOnBarcodeDetected(value, format) }
            },
        )
        val providerFuture = ProcessCameraProvider.getInstance(context)
        var provider: ProcessCameraProvider? = null
        var isDisposed = false
        providerFuture.addListener({
            if (isDisposed) return@addListener
            try {
                val cameraProvider = providerFuture.get().also { provider = it }
                val selector = listOf(CameraSelector.DEFAULT_BACK_CAMERA, CameraSelector.DEFAULT_FRONT_CAMERA)
                    .firstOrNull { cameraProvider.hasCamera(it) }
                if (selector != null) {
                    val view = PreviewView(context)
                    preview.setSurfaceProvider(view.surfaceProvider)
                    cameraProvider.bindToLifecycle(lifecycleOwner, selector, preview, analysis)
                    previewView = view
                }
            } catch (e: Exception) {
                // No camera service or a failed binding: the scanner stays without a preview.
                Log.w(TAG, "Camera could not be bound", e)
            }
        }, mainExecutor)

        onDispose {
            isDisposed = true
            provider?.unbind(preview, analysis)
            analysis.clearAnalyzer()
            analysisExecutor.shutdown()
            previewView = null
        }
    }

    previewView?.let { view ->
        AndroidView(factory = { view }, modifier = modifier)
    }
}

private const val TAG = "CameraXScannerView"
