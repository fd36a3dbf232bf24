/*
 * Keeps the server URL, API key and expiry-notification settings in a Preferences DataStore, and
 * exposes every server call through one cached Retrofit service that is rebuilt only when the URL
 * or key changes. The init block copies the stored URL and key into volatile fields and then
 * completes a deferred, so the non-suspending auth interceptor can read them. Scan-in, scan-out
 * and portion writes each get a client op id, and a transient failure moves them into a
 * Room-backed outbox instead of failing outright. Each queued row is tagged with a SHA-256
 * credential identity, and drainPendingWrites replays only the rows for the current URL and key
 * through send(). All other calls go straight to the API and let failures propagate.
 */
package net.torveza.pantry.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import net.torveza.pantry.data.api.CleartextServerUrlException
import net.torveza.pantry.data.api.PantryApiService
import net.torveza.pantry.data.api.PantryAuthInterceptor
import net.torveza.pantry.data.api.isCleartextServerUrl
import net.torveza.pantry.data.local.PantryOutboxDatabase
import net.torveza.pantry.data.local.PendingWriteEntity
import net.torveza.pantry.data.model.AddShoppingItemRequestDto
import net.torveza.pantry.data.model.AppSettingsDto
import net.torveza.pantry.data.model.AppSettingsUpdateDto
import net.torveza.pantry.data.model.AuditEntryDto
import net.torveza.pantry.data.model.BarcodeLookupResultDto
import net.torveza.pantry.data.model.LinkFoodRequestDto
import net.torveza.pantry.data.model.LocationCreateDto
import net.torveza.pantry.data.model.LocationDto
import net.torveza.pantry.data.model.LocationTreeNodeDto
import net.torveza.pantry.data.model.LocationUpdateDto
import net.torveza.pantry.data.model.MealieFoodDto
import net.torveza.pantry.data.model.MealieShoppingListDto
import net.torveza.pantry.data.model.MealieSyncResultDto
import net.torveza.pantry.data.model.PortionBatchRequestDto
import net.torveza.pantry.data.model.PortionBatchResponseDto
import net.torveza.pantry.data.model.ProductCustomCreateDto
import net.torveza.pantry.data.model.ProductDto
import net.torveza.pantry.data.model.ProductUpdateDto
import net.torveza.pantry.data.model.ScanInRequestDto
import net.torveza.pantry.data.model.ScanOutRequestDto
import net.torveza.pantry.data.model.ScanResponseDto
import net.torveza.pantry.data.model.SimpleSuccessResponseDto
import net.torveza.pantry.data.model.StagingCommitRequestDto
import net.torveza.pantry.data.model.StagingCommitResponseDto
import net.torveza.pantry.data.model.StagingItemDto
import net.torveza.pantry.data.model.StagingPortionRequestDto
import net.torveza.pantry.data.model.StockBatchDto
import net.torveza.pantry.data.model.StockBatchUpdateDto
import net.torveza.pantry.data.model.SystemInfoDto
import net.torveza.pantry.data.sync.DrainSummary
import net.torveza.pantry.data.sync.OutboxQueue
import net.torveza.pantry.data.sync.OutboxSender
import net.torveza.pantry.data.sync.PendingWriteType
import net.torveza.pantry.data.sync.QueuedOfflineException
import net.torveza.pantry.data.sync.RoomOutboxQueue
import net.torveza.pantry.data.sync.SyncScheduler
import net.torveza.pantry.data.sync.WorkManagerSyncScheduler
import net.torveza.pantry.data.sync.drainOutbox
import net.torveza.pantry.data.sync.isTransient
import net.torveza.pantry.notifications.ExpiryDigestScheduler
import net.torveza.pantry.notifications.WorkManagerExpiryDigestScheduler
import net.torveza.pantry.notifications.expiryThresholdDays
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/**
 * Declared once at top level so the process has a single DataStore for this file, which the
 * preferencesDataStore delegate requires.
 */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "pantry_settings")

@Suppress("TooManyFunctions")
class PantryRepository(
    private val context: Context,
    private val scheduler: SyncScheduler = WorkManagerSyncScheduler(context),
    private val expiryScheduler: ExpiryDigestScheduler = WorkManagerExpiryDigestScheduler(context),
) : OutboxSender {
    // Records the URL and key the service was built with, so getApiService can tell whether the
    // cached service is stale.
    private data class CachedApi(
        val baseUrl: String,
        val apiKey: String,
        val service: PantryApiService,
    )

    // Volatile so the lock-free read at the top of getApiService sees an entry written inside the
    // synchronized block.
    @Volatile
    private var cachedApi: CachedApi? = null

    // These key strings are the stored names, so changing one loses the values already saved under
    // it.
    private val serverUrlKey = stringPreferencesKey("server_url")
    private val apiKeyKey = stringPreferencesKey("api_key")
    private val expiryNotificationsKey = booleanPreferencesKey("expiry_notifications_enabled")
    private val expiryNotificationDaysKey = intPreferencesKey("expiry_notification_days")

    // Lazy, so the Room database is built only on first outbox use, by pendingWriteCount,
    // sendOrQueue or a drain.
    val outbox: OutboxQueue by lazy {
        RoomOutboxQueue(PantryOutboxDatabase.build(context).outboxDao())
    }

    // One config is used both by the Retrofit converter and for outbox payloads, so queued JSON
    // decodes the same way it was encoded. encodeDefaults and explicitNulls write every field,
    // clientOpId included, into the stored payload.
    private val json =
        Json {
            ignoreUnknownKeys = true
            coerceInputValues = true
            encodeDefaults = true
            explicitNulls = true
        }

    // Falls back to a fixed default URL when none is stored.
    val serverUrlFlow: Flow<String> =
        context.dataStore.data.map { preferences ->
            preferences[serverUrlKey] ?: "https://server.example"
        }

    // An empty key stands for no key stored.
    val apiKeyFlow: Flow<String> =
        context.dataStore.data.map { preferences ->
            preferences[apiKeyKey] ?: ""
        }

    // Copies for the interceptor, which runs on OkHttp threads and cannot suspend to read the
    // flows.
    @Volatile
    private var inMemoryServerUrl: String = "https://server.example"

    @Volatile
    private var inMemoryApiKey: String = ""

    // Completed once, after both stored values have been copied into memory.
    private val initialLoadDeferred = CompletableDeferred<Unit>()

    // SupervisorJob lets either collector fail without cancelling the other.
    private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        // Load the stored values once, then keep the in-memory copies in sync.
        repositoryScope.launch {
            inMemoryServerUrl = serverUrlFlow.first()
            inMemoryApiKey = apiKeyFlow.first()
            // Completion comes after both assignments, so an interceptor released by the deferred
            // reads stored values, not the field defaults.
            initialLoadDeferred.complete(Unit)
            launch { serverUrlFlow.collect { inMemoryServerUrl = it } }
            launch { apiKeyFlow.collect { inMemoryApiKey = it } }
        }
    }

    // A getter, so each access asks the outbox for a fresh flow.
    val pendingWriteCount: Flow<Int>
        get() = outbox.pendingCount()

    val expiryNotificationsEnabledFlow: Flow<Boolean> =
        context.dataStore.data.map { preferences ->
            preferences[expiryNotificationsKey] ?: false
        }

    // The stored value, null when unset, passes through expiryThresholdDays on every read.
    val expiryNotificationDaysFlow: Flow<Int> =
        context.dataStore.data.map { preferences ->
            expiryThresholdDays(preferences[expiryNotificationDaysKey])
        }

    // One-shot read of the current stored flag.
    suspend fun expiryNotificationsEnabled(): Boolean = expiryNotificationsEnabledFlow.first()

    suspend fun expiryNotificationDays(): Int = expiryNotificationDaysFlow.first()

    suspend fun setExpiryNotificationsEnabled(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[expiryNotificationsKey] = enabled
        }
        // Schedules the next digest or cancels it, according to the flag just written.
        scheduleExpiryDigest()
    }

    suspend fun setExpiryNotificationDays(days: Int) {
        // The value is normalized before storing, so the stored value matches what the flow
        // reports. This setter does not reschedule the digest.
        context.dataStore.edit { preferences ->
            preferences[expiryNotificationDaysKey] = expiryThresholdDays(days)
        }
    }

    suspend fun saveServerUrl(url: String) {
        val cleanUrl = url.trim().trimEnd('/')
        // Reject cleartext (HTTP) server URLs.
        if (isCleartextServerUrl(cleanUrl)) throw CleartextServerUrlException(cleanUrl)
        context.dataStore.edit { preferences ->
            preferences[serverUrlKey] = cleanUrl
        }
        // Set at once so the interceptor sees the new URL without waiting for the collector, which
        // later writes the same value.
        inMemoryServerUrl = cleanUrl
    }

    suspend fun saveApiKey(key: String) {
        // Trimmed here and again in getApiService and credentialIdentity, so all three agree on
        // the key.
        val cleanKey = key.trim()
        context.dataStore.edit { preferences ->
            preferences[apiKeyKey] = cleanKey
        }
        inMemoryApiKey = cleanKey
    }

    /**
     * Interceptor that reads the server URL and API key from memory, blocking only
     * until the initial DataStore load has finished.
     */
    fun authInterceptor(): PantryAuthInterceptor =
        PantryAuthInterceptor(
            {
                // After the first load this check skips runBlocking. Before it, the calling thread
                // blocks until the stored values are in memory.
                if (!initialLoadDeferred.isCompleted) {
                    runBlocking { initialLoadDeferred.await() }
                }
                inMemoryServerUrl
            },
            {
                if (!initialLoadDeferred.isCompleted) {
                    runBlocking { initialLoadDeferred.await() }
                }
                inMemoryApiKey
            },
        )

    // Guards the build of a new client, so concurrent callers do not each construct one.
    private val apiServiceLock = Any()

    // One client per (base URL, API key) pair, reused until either changes.
    private suspend fun getApiService(): PantryApiService {
        val baseUrl = serverUrlFlow.first().trimEnd('/') + "/"
        val apiKey = apiKeyFlow.first().trim()

        // Lock-free fast path for the common case where nothing has changed.
        cachedApi?.let {
            if (it.baseUrl == baseUrl && it.apiKey == apiKey) return it.service
        }

        return synchronized(apiServiceLock) {
            // Checked again under the lock, because another caller may have built the service
            // while this one waited.
            cachedApi?.let {
                if (it.baseUrl == baseUrl && it.apiKey == apiKey) return it.service
            }

            // The interceptor captures this build's baseUrl and apiKey rather than the memory
            // copies, so requests always match the cache entry.
            val client =
                OkHttpClient
                    .Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(PantryAuthInterceptor({ baseUrl }, { apiKey }))
                    .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC })
                    .build()

            val service =
                Retrofit
                    .Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
                    .build()
                    .create(PantryApiService::class.java)

            // Replaces any previous entry, so a later URL or key change triggers another rebuild.
            cachedApi = CachedApi(baseUrl, apiKey, service)
            service
        }
    }

    // --- Locations ---

    suspend fun getLocationTree(): List<LocationTreeNodeDto> = getApiService().getLocationTree()

    // These reads go straight to the API with no outbox fallback, and any exception reaches the
    // caller.
    suspend fun getLocations(): List<LocationDto> = getApiService().getLocations()

    suspend fun createLocation(dto: LocationCreateDto): LocationDto = getApiService().createLocation(dto)

    suspend fun lookupLocationByQr(qrTag: String): LocationDto = getApiService().lookupLocationByQr(qrTag)

    suspend fun updateLocation(
        locationId: Int,
        update: LocationUpdateDto,
    ): LocationDto = getApiService().updateLocation(locationId, update)

    suspend fun deleteLocation(locationId: Int) = getApiService().deleteLocation(locationId)

    // --- Products ---

    suspend fun lookupBarcode(barcode: String): BarcodeLookupResultDto = getApiService().lookupBarcode(barcode)

    // Page size defaults to 50 starting at offset 0. Callers page by raising offset.
    suspend fun getProducts(
        query: String? = null,
        category: String? = null,
        limit: Int = 50,
        offset: Int = 0,
    ): List<ProductDto> = getApiService().getProducts(query, category, limit, offset)

    suspend fun getProduct(productId: Int): ProductDto = getApiService().getProduct(productId)

    suspend fun updateProduct(
        productId: Int,
        update: ProductUpdateDto,
    ): ProductDto = getApiService().updateProduct(productId, update)

    suspend fun deleteProduct(productId: Int) = getApiService().deleteProduct(productId)

    // --- Inventory (StockBatches) ---

    suspend fun getInventory(
        locationId: Int? = null,
        productId: Int? = null,
    ): List<StockBatchDto> = getApiService().getInventory(locationId, productId)

    // This window defaults to 7 days and is separate from the stored notification threshold.
    suspend fun getExpiringSoon(days: Int = 7): List<StockBatchDto> = getApiService().getExpiringSoon(days)

    suspend fun lookupBatchByQr(qrTag: String): StockBatchDto = getApiService().lookupBatchByQr(qrTag)

    suspend fun updateBatch(
        batchId: Int,
        update: StockBatchUpdateDto,
    ): StockBatchDto = getApiService().updateBatch(batchId, update)

    suspend fun deleteBatch(batchId: Int) = getApiService().deleteBatch(batchId)

    // --- Write operations ---
    //
    // Every mutating write gets a client_op_id before it is attempted, and that
    // keyed DTO is what gets queued and later replayed. On a transient failure the
    // write is queued and a QueuedOfflineException is thrown; any other failure is
    // rethrown unchanged.

    suspend fun scanIn(request: ScanInRequestDto): ScanResponseDto {
        // A caller-supplied clientOpId is kept, so a retried request reuses its id. Otherwise a
        // new UUID is assigned, which makes the !! below non-null. The payload is encoded before
        // the attempt, so a queued replay carries the same id as the first try.
        val withKey = request.copy(clientOpId = request.clientOpId ?: newClientOpId())
        return sendOrQueue(
            PendingWriteType.SCAN_IN,
            withKey.clientOpId!!,
            json.encodeToString(ScanInRequestDto.serializer(), withKey),
        ) { getApiService().scanIn(withKey) }
    }

    suspend fun scanOut(request: ScanOutRequestDto): ScanResponseDto {
        // Same keying and queueing as scanIn, for scan-out requests.
        val withKey = request.copy(clientOpId = request.clientOpId ?: newClientOpId())
        return sendOrQueue(
            PendingWriteType.SCAN_OUT,
            withKey.clientOpId!!,
            json.encodeToString(ScanOutRequestDto.serializer(), withKey),
        ) { getApiService().scanOut(withKey) }
    }

    suspend fun portionInventory(request: PortionBatchRequestDto): PortionBatchResponseDto {
        // Same keying and queueing as scanIn, for portion requests.
        val withKey = request.copy(clientOpId = request.clientOpId ?: newClientOpId())
        return sendOrQueue(
            PendingWriteType.PORTION,
            withKey.clientOpId!!,
            json.encodeToString(PortionBatchRequestDto.serializer(), withKey),
        ) { getApiService().portionInventory(withKey) }
    }

    /** A random UUID used as the write's client_op_id. */
    private fun newClientOpId(): String = UUID.randomUUID().toString()

    /**
     * Runs [call] and, on a transient failure, enqueues the already-keyed write
     * for later replay instead of dropping it. Returns the server response on
     * success. Non-transient failures propagate unchanged.
     */
    private suspend fun <T> sendOrQueue(
        type: PendingWriteType,
        clientOpId: String,
        payloadJson: String,
        call: suspend () -> T,
    ): T =
        try {
            // The cancellation catch must come before the generic Exception catch, or a cancelled
            // coroutine would be judged by isTransient and possibly queued.
            call()
        } catch (ce: CancellationException) {
            throw ce // never swallow cancellation — structured concurrency
        } catch (e: Exception) {
            // isTransient alone decides whether to queue. Any other error is rethrown with nothing
            // written to the outbox.
            if (!isTransient(e)) throw e
            // The queued write is tagged with the current credential identity.
            outbox.enqueue(
                PendingWriteEntity(
                    type = type.name,
                    clientOpId = clientOpId,
                    payloadJson = payloadJson,
                    identity = credentialIdentity(),
                    createdAt = System.currentTimeMillis(),
                ),
            )
            // Schedule a background drain of the queue.
            scheduler.schedule()
            // The caller never gets a response in this case. The exception carries the queue size
            // after the enqueue, and the original error as its cause.
            throw QueuedOfflineException(outbox.pendingCountNow(), e)
        }

    // --- Outbox drain + scheduling ---

    /**
     * Fingerprints the current server URL + API key as an opaque credential
     * identity, used to scope the outbox. Empty string = no server URL configured.
     * Only a SHA-256 digest is returned, never the raw key.
     */
    suspend fun credentialIdentity(): String {
        val baseUrl = serverUrlFlow.first().trim().trimEnd('/')
        if (baseUrl.isEmpty()) return ""
        val apiKey = apiKeyFlow.first().trim()
        // The newline separates URL from key in the hashed input.
        val digest = MessageDigest.getInstance("SHA-256").digest("$baseUrl\n$apiKey".toByteArray(Charsets.UTF_8))
        // Keeps the first 16 of the 32 digest bytes, giving a 32-character lowercase hex string. A
        // byte of -1 formats as "ff".
        return digest.take(16).joinToString("") { "%02x".format(it) }
    }

    /** Drains the queued writes for the current credential identity. */
    suspend fun drainPendingWrites(): DrainSummary {
        // The identity is computed once at the start, and this repository is passed as the
        // OutboxSender, so replays go through send().
        return drainOutbox(credentialIdentity(), outbox, this)
    }

    /** (Re)arms the periodic background drain. */
    fun schedulePeriodicDrain() {
        // The periodic counterpart to the one-shot schedule() called from sendOrQueue.
        scheduler.schedulePeriodic()
    }

    suspend fun scheduleExpiryDigest() {
        // Reads the stored flag, so this method can be called at any time to bring the schedule in
        // line with the setting.
        if (expiryNotificationsEnabled()) {
            expiryScheduler.scheduleNext()
        } else {
            expiryScheduler.cancel()
        }
    }

    /** Replays one queued write against the current server/token. Throws on failure. */
    override suspend fun send(op: PendingWriteEntity) {
        // Responses are discarded; the drain only needs success or failure.
        val api = getApiService()
        // Matches on the enum name string that sendOrQueue stored. Renaming a PendingWriteType
        // constant would leave existing rows matching none of these branches.
        when (op.type) {
            PendingWriteType.SCAN_IN.name -> {
                // Decoded with the same Json that encoded the payload, so the replayed request
                // keeps its original clientOpId.
                api.scanIn(json.decodeFromString(ScanInRequestDto.serializer(), op.payloadJson))
            }

            PendingWriteType.SCAN_OUT.name -> {
                api.scanOut(json.decodeFromString(ScanOutRequestDto.serializer(), op.payloadJson))
            }

            PendingWriteType.PORTION.name -> {
                api.portionInventory(json.decodeFromString(PortionBatchRequestDto.serializer(), op.payloadJson))
            }

            else -> {
                // A type string with no branch here ends in an exception rather than being
                // silently skipped.
                throw IllegalArgumentException("Unknown queued write type: ${op.type}")
            }
        }
    }

    // --- Audit + Mealie ---

    suspend fun getAuditLog(limit: Int = 20): List<AuditEntryDto> = getApiService().getAuditLog(limit)

    // The Mealie calls below are plain pass-throughs, and their failures propagate.
    suspend fun getMealieStatus(): MealieSyncResultDto = getApiService().getMealieStatus()

    suspend fun getMealieFoods(
        page: Int = 1,
        perPage: Int = 100,
    ): List<MealieFoodDto> = getApiService().getMealieFoods(page, perPage)

    // Wraps the food id in a request body for the link call.
    suspend fun linkProductToMealieFood(
        productId: Int,
        mealieFoodId: String,
    ): ProductDto = getApiService().linkProductToMealieFood(productId, LinkFoodRequestDto(mealieFoodId))

    // Wraps the item name in a request body. The result reports the sync outcome, not the added
    // item.
    suspend fun addToShoppingList(itemName: String): MealieSyncResultDto = getApiService().addToShoppingList(AddShoppingItemRequestDto(itemName))

    suspend fun getMealieShoppingLists(): List<MealieShoppingListDto> = getApiService().getMealieShoppingLists()

    // App settings.
    suspend fun getAppSettings(): AppSettingsDto = getApiService().getAppSettings()

    /** Stores the Mealie shopping list id in the app settings; returns the updated settings. */
    suspend fun setMealieShoppingListId(listId: String?): AppSettingsDto = getApiService().updateAppSettings(AppSettingsUpdateDto(listId))

    // Custom products.
    suspend fun createCustomProduct(dto: ProductCustomCreateDto): ProductDto = getApiService().createCustomProduct(dto)

    // Staging queue.
    suspend fun getStagingQueue(status: String? = null): List<StagingItemDto> = getApiService().getStagingQueue(status)

    // Staging commits bypass sendOrQueue, so a network failure here is thrown rather than queued.
    suspend fun commitStagingItem(
        id: Int,
        request: StagingCommitRequestDto,
    ): StagingCommitResponseDto = getApiService().commitStagingItem(id, request)

    suspend fun portionStagingItem(
        id: Int,
        request: StagingPortionRequestDto,
    ): PortionBatchResponseDto = getApiService().portionStagingItem(id, request)

    // Returns the server's success response. Nothing is cached locally to clear.
    suspend fun deleteStagingItem(id: Int): SimpleSuccessResponseDto = getApiService().deleteStagingItem(id)

    // System info.
    suspend fun getSystemInfo(): SystemInfoDto = getApiService().getSystemInfo()
}
