package net.torveza.pantry.data.api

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
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit interface for the Pantry server REST API.
 *
 * All endpoints are versioned under /api/v1/.
 */
interface PantryApiService {

    // --- System / Auth ---

    @GET("api/v1/system/info")
    suspend fun getSystemInfo(): SystemInfoDto

    // --- Scan / Batch ---

    @POST("api/v1/inventory/scan-in")
    suspend fun scanIn(@Body request: ScanInRequestDto): ScanResponseDto

    /** Remove or deplete stock. */
    @POST("api/v1/inventory/scan-out")
    suspend fun scanOut(@Body request: ScanOutRequestDto): ScanResponseDto

    /** Portion or trim an existing batch. */
    @POST("api/v1/inventory/portion")
    suspend fun portionInventory(@Body request: PortionBatchRequestDto): PortionBatchResponseDto

    // --- Products ---

    @GET("api/v1/products/")
    suspend fun getProducts(
        @Query("query") query: String? = null,
        @Query("category") category: String? = null,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0,
    ): List<ProductDto>

    /**
     * Paths have no leading slash, so Retrofit appends them to the base URL's path; a leading
     * slash would replace that path. The base URL must end in '/'. This single-product path has no
     * trailing slash, unlike the list route, and the same template serves the PUT and DELETE
     * below.
     */
    @GET("api/v1/products/{product_id}")
    suspend fun getProduct(@Path("product_id") productId: Int): ProductDto

    /** Look up product data by barcode. */
    @GET("api/v1/products/lookup/{ean}")
    suspend fun lookupBarcode(@Path("ean") ean: String): BarcodeLookupResultDto

    /** Create a custom product for manual entry. */
    @POST("api/v1/products/custom")
    suspend fun createCustomProduct(@Body request: ProductCustomCreateDto): ProductDto

    /** Edit an existing product. */
    @PUT("api/v1/products/{product_id}")
    suspend fun updateProduct(
        @Path("product_id") productId: Int,
        @Body body: ProductUpdateDto,
    ): ProductDto

    /** Delete a product. */
    @DELETE("api/v1/products/{product_id}")
    suspend fun deleteProduct(@Path("product_id") productId: Int)

    // --- Inventory ---

    @GET("api/v1/inventory/")
    suspend fun getInventory(
        @Query("location_id") locationId: Int? = null,
        @Query("product_id") productId: Int? = null,
    ): List<StockBatchDto>

    /**
     * When the caller omits days, the Kotlin default still fills it, so the request always carries
     * the query, for example expiring-soon?days=7. Zero or negative values are sent unchanged,
     * since nothing here checks the range.
     */
    @GET("api/v1/inventory/expiring-soon")
    suspend fun getExpiringSoon(@Query("days") days: Int = 7): List<StockBatchDto>

    /**
     * limit defaults to 20 the same way, so a call with no argument sends audit-log?limit=20.
     * There is no offset parameter, so a longer history can only be requested with a larger limit.
     */
    @GET("api/v1/inventory/audit-log")
    suspend fun getAuditLog(@Query("limit") limit: Int = 20): List<AuditEntryDto>

    /** Resolve a batch QR code to its batch. */
    @GET("api/v1/inventory/lookup/batch-qr")
    suspend fun lookupBatchByQr(@Query("qr") qr: String): StockBatchDto

    /** Edit an existing batch. */
    @PUT("api/v1/inventory/batches/{batch_id}")
    suspend fun updateBatch(
        @Path("batch_id") batchId: Int,
        @Body body: StockBatchUpdateDto,
    ): StockBatchDto

    /** Delete a batch. */
    @DELETE("api/v1/inventory/batches/{batch_id}")
    suspend fun deleteBatch(@Path("batch_id") batchId: Int)

    // --- Locations ---

    @GET("api/v1/locations/")
    suspend fun getLocations(): List<LocationDto>

    /**
     * This is the same locations resource as getLocations, returned as LocationTreeNodeDto instead
     * of LocationDto. Its path has no trailing slash while the collection route keeps one, and
     * Retrofit sends each path exactly as written.
     */
    @GET("api/v1/locations/tree")
    suspend fun getLocationTree(): List<LocationTreeNodeDto>

    /** Look up a location by its QR code string. */
    @GET("api/v1/locations/lookup/qr")
    suspend fun lookupLocationByQr(@Query("qr") qr: String): LocationDto

    /** Register a new location. */
    @POST("api/v1/locations/")
    suspend fun createLocation(@Body body: LocationCreateDto): LocationDto

    /** Edit an existing location. */
    @PUT("api/v1/locations/{location_id}")
    suspend fun updateLocation(
        @Path("location_id") locationId: Int,
        @Body body: LocationUpdateDto,
    ): LocationDto

    /** Delete a location. */
    @DELETE("api/v1/locations/{location_id}")
    suspend fun deleteLocation(@Path("location_id") locationId: Int)

    // --- Staging ---

    /** Fetches the staging queue, optionally filtered by status. */
    @GET("api/v1/staging/")
    suspend fun getStagingQueue(
        @Query("status") status: String? = null,
    ): List<StagingItemDto>

    /** Commits a staging item to the inventory. */
    @POST("api/v1/staging/{id}/commit")
    suspend fun commitStagingItem(
        @Path("id") id: Int,
        @Body request: StagingCommitRequestDto,
    ): StagingCommitResponseDto

    /** Records a portion event against a staging item. */
    @POST("api/v1/staging/{id}/portion")
    suspend fun portionStagingItem(
        @Path("id") id: Int,
        @Body request: StagingPortionRequestDto,
    ): PortionBatchResponseDto

    /** Rejects / discards a staging item. */
    @DELETE("api/v1/staging/{id}")
    suspend fun deleteStagingItem(
        @Path("id") id: Int,
    ): SimpleSuccessResponseDto

    // --- Mealie bridge ---

    /** Returns Mealie integration status. */
    @GET("api/v1/mealie/status")
    suspend fun getMealieStatus(): MealieSyncResultDto

    /** Adds an item to a Mealie shopping list. */
    @POST("api/v1/mealie/shopping/add")
    suspend fun addToShoppingList(
        @Body request: AddShoppingItemRequestDto,
    ): MealieSyncResultDto

    /** Fetches a page of Mealie food entries. */
    @GET("api/v1/mealie/foods")
    suspend fun getMealieFoods(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 100,
    ): List<MealieFoodDto>

    /** Links a Pantry product to a Mealie food. */
    @POST("api/v1/mealie/products/{product_id}/link")
    suspend fun linkProductToMealieFood(
        @Path("product_id") productId: Int,
        @Body request: LinkFoodRequestDto,
    ): ProductDto

    /** Fetches the available Mealie shopping lists. */
    @GET("api/v1/mealie/shopping/lists")
    suspend fun getMealieShoppingLists(): List<MealieShoppingListDto>

    // --- App settings ---

    @GET("api/v1/settings")
    suspend fun getAppSettings(): AppSettingsDto

    /**
     * GET and PUT share this path and neither has a trailing slash. The PUT returns an
     * AppSettingsDto, so the response can replace a cached copy without a second GET.
     */
    @PUT("api/v1/settings")
    suspend fun updateAppSettings(@Body body: AppSettingsUpdateDto): AppSettingsDto
}
