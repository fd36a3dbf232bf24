package net.torveza.pantry

import android.app.Application
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import androidx.work.Configuration
import coil.ImageLoader
import coil.ImageLoaderFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import net.torveza.pantry.data.repository.PantryRepository
import net.torveza.pantry.notifications.createExpiryNotificationChannel
import okhttp3.OkHttpClient

class PantryApplication : Application(), ImageLoaderFactory, Configuration.Provider, CameraXConfig.Provider {
    lateinit var repository: PantryRepository
        private set

    override fun onCreate() {
        super.onCreate()
        // Assigned first: newImageLoader reads repository, and reading it before this assignment
        // throws UninitializedPropertyAccessException.
        repository = PantryRepository(applicationContext)
        repository.schedulePeriodicDrain()
        createExpiryNotificationChannel(this)
        // Fire-and-forget digest scheduling on a background scope.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            repository.scheduleExpiryDigest()
        }
    }

    // WorkManager initialises on demand from this configuration; no startup provider runs for it.
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    // CameraX takes its configuration from here; no library manifest entry supplies it.
    override fun getCameraXConfig(): CameraXConfig = Camera2Config.defaultConfig()

    // Coil's HTTP client carries the Pantry auth interceptor.
    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this)
            .okHttpClient {
                // Image requests to hosts other than the configured server pass through without
                // the bearer key; see PantryAuth.
                OkHttpClient.Builder()
                    .addInterceptor(repository.authInterceptor())
                    .build()
            }
            .build()
    }
}
