// StubPantryServer: a small in-memory stand-in for the Pantry server and the Mealie instance behind
// it, for tests and the start command. It answers every endpoint of PantryApiService in the app's
// wire format (the DTOs' @SerialName keys) plus the label PNGs the UI loads, over HTTPS on
// localhost, with state seeded from stubs/seed.json (dates as day offsets from the start day).
// Its self-signed certificate is trusted through the JVM's javax.net.ssl.trustStore settings,
// never through a change to the app.
package net.torveza.pantry.stub

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLEncoder
import java.security.KeyStore
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.logging.Level
import java.util.logging.Logger
import javax.imageio.ImageIO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer

/**
 * One stored row (location, product, batch, staging item, request body) as its JSON fields, keyed
 * the way the wire format keys them.
 */
private class Rec(val id: Int, val f: MutableMap<String, JsonElement> = mutableMapOf()) {
    /** The field as text; absent, null and blank all read as null. */
    fun s(k: String): String? = (f[k] as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content?.ifBlank { null }
    fun d(k: String): Double? = s(k)?.toDoubleOrNull()
    fun i(k: String): Int? = s(k)?.toDoubleOrNull()?.toInt()
    fun req(k: String): String = s(k) ?: throw Http(422, "Field required: $k")
    operator fun set(k: String, v: Any?) { f[k] = el(v) }
    fun json(extra: JsonObjectBuilder.() -> Unit = {}) = buildJsonObject {
        put("id", id)
        f.forEach { (k, v) -> put(k, v) }
        extra()
    }
}

private fun el(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    else -> JsonPrimitive(v.toString())
}

/** An answer in FastAPI's error form: the status code and {"detail": message}. */
private class Http(val code: Int, message: String) : Exception(message)

private val PRODUCT = mapOf(
    "ean" to "", "name" to "", "brand" to null, "category" to null, "image_url" to null,
    "default_unit" to "stk", "default_shelf_life_days" to null, "minimum_stock" to 0.0,
    "mealie_food_id" to null, "notes" to null, "is_custom" to false, "storage_type" to "pantry",
)
private val LOCATION = mapOf("name" to "", "description" to null, "parent_id" to null, "type" to "general", "qr_tag" to "")
private val STAGING = mapOf(
    "product_id" to null, "product_brand" to null, "product_image_url" to null, "quantity" to 1.0,
    "unit" to "stk", "shopping_list_item_id" to null, "status" to "pending",
)

class StubPantryServer(seedFile: File = File("stubs/seed.json")) {
    private val seed = Json.parseToJsonElement(seedFile.readText()).jsonObject

    /** The start day: the seed's day offsets count from here. */
    private val startDay = LocalDate.now()
    val token: String = seed["token"]?.let { (it as JsonPrimitive).content }.orEmpty()

    private var port = 0
    private var web: MockWebServer? = null
    val baseUrl: String get() = "https://localhost:$port"
    val setupLink: String
        get() = "pantry://setup?url=${URLEncoder.encode(baseUrl, "UTF-8")}&token=${URLEncoder.encode(token, "UTF-8")}"

    private val locations = sortedMapOf<Int, Rec>()
    private val products = sortedMapOf<Int, Rec>()
    private val batches = sortedMapOf<Int, Rec>()
    private val staging = sortedMapOf<Int, Rec>()
    private val audit = mutableListOf<JsonObject>()
    private val lastId = mutableMapOf<String, Int>()
    private val catalogue = list("barcode_catalogue").associate { it["ean"]!!.let { e -> (e as JsonPrimitive).content } to Rec(0, it.toMutableMap()) }
    private val foods = list("mealie_foods")
    private val shoppingLists = list("shopping_lists")
    private val listItems = mutableMapOf<String, MutableList<String>>()
    private var chosenList: String? = null

    /** First answers of the writes that carried a client_op_id, so a replay gets the same answer. */
    private val applied = mutableMapOf<String, String>()

    init {
        list("locations").forEach { put(locations, "location", LOCATION, Rec(0, it.toMutableMap())) }
        list("products").forEach { put(products, "product", PRODUCT, Rec(0, it.toMutableMap())) }
        list("batches").forEach {
            val b = Rec(0, it.toMutableMap())
            addBatch(products[b.i("product_id")]!!, b.i("location_id")!!, b.d("quantity")!!, b.s("unit"),
                b.i("expires_in_days")?.let { n -> startDay.plusDays(n.toLong()).toString() }, b.s("notes"), b.i("id"))
        }
        list("staging").forEach {
            val r = Rec(0, it.toMutableMap())
            val daysAgo = r.i("scanned_days_ago")?.toLong() ?: 0L
            r.f.remove("scanned_days_ago")
            r["scanned_at"] = OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).minusDays(daysAgo)
            put(staging, "staging", STAGING, r)
        }
    }

    private fun list(key: String) = seed[key]?.jsonArray.orEmpty().map { it.jsonObject }

    fun start(): StubPantryServer {
        // A second start after shutdown() comes back on the same port with the same state.
        web = MockWebServer().apply {
            useHttps(tls.sslSocketFactory(), false)
            dispatcher = handler
            start(this@StubPantryServer.port)
        }
        port = web!!.port
        return this
    }

    fun shutdown() {
        web?.shutdown()
        web = null
    }

    /** Item names added to a Mealie shopping list so far. */
    @Synchronized
    fun shoppingListItems(listId: String): List<String> = listItems[listId].orEmpty().toList()

    private val handler = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@StubPantryServer) {
            try {
                answer(request)
            } catch (e: Http) {
                json(e.code, buildJsonObject { put("detail", e.message) }.toString())
            } catch (e: Exception) {
                e.printStackTrace()
                json(500, buildJsonObject { put("detail", e.toString()) }.toString())
            }
        }
    }

    private fun json(code: Int, text: String) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(text)

    private fun answer(r: RecordedRequest): MockResponse {
        val url = r.requestUrl!!
        val seg = url.pathSegments.filter { it.isNotEmpty() }
        if (seg.take(2) != listOf("api", "v1")) throw Http(404, "Not Found")
        val auth = r.getHeader("Authorization")
        if (token.isNotBlank() && auth != "Bearer $token") {
            throw Http(401, if (auth == null) "Not authenticated" else "Invalid API key")
        }
        val text = r.body.readUtf8()
        val b = Rec(0, if (text.isBlank()) mutableMapOf() else
            (runCatching { Json.parseToJsonElement(text) }.getOrNull() as? JsonObject ?: throw Http(422, "Body must be a JSON object")).toMutableMap())
        val op = b.s("client_op_id")
        if (op != null) applied[op]?.let { return json(200, it) }

        val path = seg.drop(2)
        var a = emptyList<String>()
        fun on(pattern: String): Boolean {
            val (method, p) = pattern.split(" ")
            val ps = p.split("/")
            if (method != r.method || ps.size != path.size || ps.indices.any { ps[it] != "*" && ps[it] != path[it] }) return false
            a = ps.indices.filter { ps[it] == "*" }.map { path[it] }
            return true
        }
        fun id() = a[0].toIntOrNull() ?: throw Http(422, "Not an id: ${a[0]}")
        fun q(k: String) = url.queryParameter(k)?.ifBlank { null }
        val ok = buildJsonObject { put("success", true) }

        val out: JsonElement = when {
            // The version and both flags are fixed here: version "stub", Mealie always configured
            // and Kassal never. A real server reports its own version and setup.
            on("GET system/info") -> buildJsonObject {
                put("service", "pantry"); put("version", "stub"); put("auth_enabled", token.isNotBlank())
                put("mealie_configured", true); put("kassal_configured", false)
            }
            on("POST inventory/scan-in") -> scanIn(b)
            on("POST inventory/scan-out") -> scanOut(b)
            on("POST inventory/portion") -> portion(b, productFor(b.req("ean"), b), b.i("location_id"))
            on("GET inventory") -> JsonArray(batches.values.filter {
                (q("location_id") == null || it.i("location_id") == q("location_id")!!.toInt()) &&
                    (q("product_id") == null || it.i("product_id") == q("product_id")!!.toInt())
            }.map(::bj))
            on("GET inventory/expiring-soon") -> {
                // Everything that expires on or before today + days: with days 0 or less only
                // what is already out of date (and, for 0, what expires today).
                val cutoff = LocalDate.now().plusDays((q("days") ?: "7").toLong()).toString()
                JsonArray(batches.values.filter { it.s("expiration_date")?.let { e -> e <= cutoff } == true }
                    .sortedBy { it.s("expiration_date") }.map(::bj))
            }
            on("GET inventory/audit-log") -> JsonArray(audit.take(q("limit")?.toInt() ?: 20))
            on("GET inventory/lookup/batch-qr") -> bj(batchByQr(q("qr") ?: throw Http(422, "Field required: qr")) ?: throw Http(404, "Batch not found"))
            on("PUT inventory/batches/*") -> updateBatch(batch(id()), b)
            on("DELETE inventory/batches/*") -> ok.also { removeBatch(batch(id())) }
            on("GET inventory/batches/*/label.png") -> batch(id()).let { bt ->
                val name = products[bt.i("product_id")]?.s("name").orEmpty()
                return png(bt.s("batch_qr")!!, listOfNotNull(name, bt.s("expiration_date")).joinToString("  "))
            }

            on("GET products") -> {
                val text = q("query")?.trim()?.lowercase()
                JsonArray(products.values.filter { p ->
                    (text == null || listOf("name", "ean", "brand").any { p.s(it)?.lowercase()?.contains(text) == true }) &&
                        (q("category") == null || p.s("category").equals(q("category"), ignoreCase = true))
                }.sortedBy { it.s("name")?.lowercase() }.drop(q("offset")?.toInt() ?: 0).take(q("limit")?.toInt() ?: 50).map(::pj))
            }
            on("GET products/lookup/*") -> lookup(a[0])
            on("POST products/custom") -> pj(put(products, "product", PRODUCT, Rec(0).also { p ->
                listOf("name", "category", "default_unit", "default_shelf_life_days", "storage_type", "notes").forEach { k -> b.f[k]?.let { p.f[k] = it } }
                p.req("name")
                p["is_custom"] = true
            }).also { it["ean"] = "CUSTOM-%05d".format(it.id) })
            on("GET products/*") -> pj(product(id()))
            on("PUT products/*") -> pj(product(id()).patch(b, "name", "brand", "category", "default_unit", "minimum_stock",
                "mealie_food_id", "notes", "default_shelf_life_days", "storage_type"))
            on("DELETE products/*") -> ok.also {
                val p = product(id())
                batches.values.filter { it.i("product_id") == p.id }.forEach(::removeBatch)
                products.remove(p.id)
            }

            on("GET locations") -> JsonArray(locations.values.map(::lj))
            on("GET locations/tree") -> JsonArray(locations.values.filter { it.i("parent_id") == null }.map(::node))
            on("GET locations/lookup/qr") -> {
                val tag = q("qr")?.trim() ?: throw Http(422, "Field required: qr")
                val full = if (tag.startsWith("loc:")) "pantry://loc/" + tag.removePrefix("loc:") else tag
                lj(locations.values.find { it.s("qr_tag").equals(full, ignoreCase = true) } ?: throw Http(404, "Location not found"))
            }
            on("POST locations") -> lj(createLocation(b))
            on("PUT locations/*") -> {
                val l = location(id())
                b.i("parent_id")?.let { if (it == l.id || it in subtree(l)) throw Http(400, "A location cannot sit inside itself"); location(it) }
                if ("name" in b.f) b.req("name")
                lj(l.patch(b, "name", "description", "parent_id", "type"))
            }
            on("DELETE locations/*") -> ok.also {
                // Sub-locations and the batches in them go with the location.
                val gone = subtree(location(id()))
                batches.values.filter { it.i("location_id") in gone }.forEach(::removeBatch)
                gone.forEach { locations.remove(it) }
            }
            on("GET locations/*/label.png") -> location(id()).let { return png(it.s("qr_tag")!!, it.s("name")!!) }

            on("GET staging") -> JsonArray(staging.values.filter { it.s("status") == (q("status") ?: "pending") }.map { it.json() })
            on("POST staging/*/commit") -> {
                val item = pending(id())
                val p = productFor(item.s("ean")!!, item)
                val l = location(b.i("location_id") ?: throw Http(422, "Field required: location_id"))
                val batch = addBatch(p, l.id, b.d("quantity") ?: item.d("quantity") ?: 1.0, b.s("unit") ?: item.s("unit"),
                    date(b, "expiration_date"), b.s("notes"))
                item["product_id"] = p.id
                item["status"] = "processed"
                buildJsonObject {
                    put("success", true); put("message", "${p.s("name")} put in ${l.s("name")}")
                    put("batch", bj(batch)); put("staging_item", item.json())
                }
            }
            on("POST staging/*/portion") -> {
                val item = pending(id())
                val p = productFor(item.s("ean")!!, item)
                portion(b, p, b.i("location_id")).also {
                    item["product_id"] = p.id
                    item["status"] = "processed"
                }
            }
            on("DELETE staging/*") -> buildJsonObject {
                staging.remove(id()) ?: throw Http(404, "Staging item not found")
                put("success", true); put("message", "Removed from the queue")
            }

            // Answers success with the count of seeded foods without reaching any Mealie instance,
            // where a real server must reach Mealie before it reports it as reachable.
            on("GET mealie/status") -> buildJsonObject {
                put("success", true); put("message", "Mealie is reachable"); put("foods_count", foods.size)
            }
            on("GET mealie/foods") -> {
                val per = q("per_page")?.toInt() ?: 100
                JsonArray(foods.drop(((q("page")?.toInt() ?: 1) - 1) * per).take(per))
            }
            on("GET mealie/shopping/lists") -> JsonArray(shoppingLists)
            on("POST mealie/shopping/add") -> {
                val listId = chosenList ?: throw Http(400, "No Mealie shopping list chosen")
                val name = b.req("item_name")
                listItems.getOrPut(listId) { mutableListOf() }.add(name)
                buildJsonObject { put("success", true); put("message", "Added $name to ${listName(listId)}") }
            }
            on("POST mealie/products/*/link") -> {
                val p = product(id())
                val food = b.req("mealie_food_id")
                if (foods.none { (it["id"] as JsonPrimitive).content == food }) throw Http(404, "Mealie food not found")
                p["mealie_food_id"] = food
                pj(p)
            }

            on("GET settings") -> settings()
            on("PUT settings") -> {
                val listId = b.s("mealie_shopping_list_id")
                if (listId != null && shoppingLists.none { (it["id"] as JsonPrimitive).content == listId }) {
                    throw Http(404, "Shopping list not found")
                }
                chosenList = listId
                settings()
            }
            else -> throw Http(404, "Not Found")
        }
        val answer = out.toString()
        if (op != null) applied[op] = answer
        return json(200, answer)
    }

    // --- Stock ---

    private fun scanIn(b: Rec): JsonObject {
        val l = location(b.i("location_id") ?: throw Http(422, "Field required: location_id"))
        val p = productFor(b.req("ean"), b)
        val qty = b.d("quantity") ?: 1.0
        val batch = addBatch(p, l.id, qty, b.s("unit"), date(b, "expiration_date"), b.s("notes"))
        return scanAnswer("Added ${fmt(qty)} ${batch.s("unit")} ${p.s("name")} to ${l.s("name")}", p, l, batch, "not_needed", null)
    }

    /**
     * Takes from the batch the code names, or else from the product's batches (at the location when
     * one is given), soonest expiry first. Stock at or below a set minimum goes on the chosen
     * shopping list.
     */
    private fun scanOut(b: Rec): JsonObject {
        val ean = b.req("ean")
        val named = batchByQr(ean)
        val p = byEan(ean) ?: throw Http(404, "Product not found: $ean")
        val l = if (named == null) b.i("location_id")?.let(::location) else null
        val from = named?.let(::listOf) ?: batches.values
            .filter { it.i("product_id") == p.id && (l == null || it.i("location_id") == l.id) }
            .sortedWith(compareBy(nullsLast()) { it.s("expiration_date") })
        if (from.isEmpty()) throw Http(400, "No ${p.s("name")} in stock" + (l?.let { " in ${it.s("name")}" } ?: ""))
        val wanted = b.d("quantity") ?: 1.0
        var left = wanted
        var last = from.first()
        for (x in from) {
            if (left <= 0.0) break
            val take = minOf(left, x.d("quantity")!!)
            left -= take
            last = x
            x["quantity"] = x.d("quantity")!! - take
            if (x.d("quantity")!! <= 1e-9) batches.remove(x.id)
            log("scan_out", x, -take, b.s("reason") ?: "consumed", b.s("notes"))
        }
        val remaining = stock(p.id)
        val minimum = p.d("minimum_stock") ?: 0.0
        val listId = chosenList
        val (push, reason) = when {
            minimum <= 0.0 || remaining > minimum -> "not_needed" to null
            listId == null -> "failed" to "No Mealie shopping list chosen"
            else -> {
                listItems.getOrPut(listId) { mutableListOf() }.add(p.s("name")!!)
                "added" to null
            }
        }
        val message = "Took ${fmt(wanted - left)} ${last.s("unit")} ${p.s("name")}, ${fmt(remaining)} left" +
            if (push == "added") "; added to ${listName(listId!!)}" else ""
        return scanAnswer(message, p, locations[last.i("location_id")], last, push, reason)
    }

    private fun portion(b: Rec, p: Rec, locationId: Int?): JsonObject {
        val l = location(locationId ?: throw Http(422, "Field required: location_id"))
        val count = b.i("count") ?: 1
        if (count < 1) throw Http(422, "count must be at least 1")
        val exp = date(b, "expiration_date")
        val made = (1..count).map { addBatch(p, l.id, b.d("portion_quantity") ?: 1.0, b.s("unit") ?: "stk", exp, b.s("notes")) }
        return buildJsonObject { put("batches", JsonArray(made.map(::bj))); put("product", pj(p)) }
    }

    private fun scanAnswer(message: String, p: Rec, l: Rec?, batch: Rec, push: String, reason: String?) = buildJsonObject {
        put("success", true); put("message", message); put("product", pj(p)); put("location", l?.let(::lj) ?: JsonNull)
        put("batch", bj(batch)); put("remaining_total_stock", stock(p.id))
        put("auto_added_to_mealie_shopping_list", push == "added"); put("mealie_push_status", push); put("mealie_push_reason", reason)
    }

    private fun addBatch(p: Rec, locationId: Int, qty: Double, unit: String?, exp: String?, notes: String?, id: Int? = null): Rec {
        val b = put(batches, "batch", emptyMap(), Rec(0).also { it["id"] = id })
        b["product_id"] = p.id; b["location_id"] = locationId; b["quantity"] = qty; b["unit"] = unit ?: p.s("default_unit")
        b["expiration_date"] = exp; b["opened_at"] = null; b["notes"] = notes; b["batch_qr"] = "pantry://batch/${b.id}"
        log("scan_in", b, qty, null, notes)
        return b
    }

    private fun updateBatch(bt: Rec, b: Rec): JsonObject {
        b.i("location_id")?.let(::location)
        val (qty, at) = bt.d("quantity")!! to bt.i("location_id")
        bt.patch(b, "location_id", "quantity", "unit", "notes")
        if ("expiration_date" in b.f) bt["expiration_date"] = date(b, "expiration_date")
        if (bt.d("quantity")!! != qty) log("adjust", bt, bt.d("quantity")!! - qty, "edited", null)
        if (bt.i("location_id") != at) log("move", bt, 0.0, "moved", null)
        return bj(bt)
    }

    private fun removeBatch(bt: Rec) {
        batches.remove(bt.id)
        log("adjust", bt, -bt.d("quantity")!!, "deleted", null)
    }

    private fun log(action: String, b: Rec, change: Double, reason: String?, notes: String?) {
        audit.add(0, buildJsonObject {
            put("id", newId("audit")); put("action", action); put("product_id", b.i("product_id")); put("location_id", b.i("location_id"))
            put("quantity_change", change); put("remaining_stock", stock(b.i("product_id"))); put("reason", reason); put("notes", notes)
            put("timestamp", OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).toString())
        })
    }

    private fun stock(productId: Int?) = batches.values.filter { it.i("product_id") == productId }.sumOf { it.d("quantity")!! }

    // --- Products ---

    private fun byEan(ean: String) =
        products.values.find { it.s("ean") == ean } ?: batchByQr(ean)?.let { products[it.i("product_id")] }

    /** The product for an EAN, made from [src]'s product_name/brand/unit or the catalogue when unknown. */
    private fun productFor(ean: String, src: Rec): Rec = byEan(ean) ?: put(products, "product", PRODUCT, Rec(0).also { p ->
        val known = catalogue[ean]
        p["ean"] = ean
        p["name"] = src.s("product_name") ?: known?.s("name") ?: ean
        p["brand"] = src.s("product_brand") ?: known?.s("brand")
        p["category"] = src.s("product_category") ?: known?.s("category")
        p["image_url"] = src.s("product_image_url")
        p["default_unit"] = src.s("unit") ?: known?.s("default_unit") ?: "stk"
    })

    private fun lookup(ean: String): JsonObject {
        val p = byEan(ean)
        val known = catalogue[ean]
        if (p == null && known == null) throw Http(404, "No product found for barcode $ean")
        val from = p ?: known!!
        return buildJsonObject {
            put("ean", ean); put("name", from.s("name")); put("brand", from.s("brand")); put("category", from.s("category"))
            put("image_url", from.s("image_url")); put("default_unit", from.s("default_unit") ?: "stk")
            put("source", if (p != null) "local" else "catalogue"); put("is_existing", p != null)
            put("existingProduct", p?.let(::pj) ?: JsonNull)
        }
    }

    // --- Locations ---

    private fun createLocation(b: Rec): Rec {
        val name = b.req("name")
        b.i("parent_id")?.let(::location)
        val l = put(locations, "location", LOCATION, Rec(0).also { l ->
            listOf("name", "description", "parent_id", "type").forEach { k -> b.f[k]?.let { l.f[k] = it } }
        })
        val slug = name.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-').ifEmpty { "location" }
        val taken = locations.values.any { it.s("qr_tag") == "pantry://loc/$slug" }
        l["qr_tag"] = "pantry://loc/$slug" + if (taken) "-${l.id}" else ""
        return l
    }

    private fun subtree(l: Rec): List<Int> = listOf(l.id) + locations.values.filter { it.i("parent_id") == l.id }.flatMap(::subtree)

    private fun node(l: Rec): JsonObject = l.json {
        put("item_count", subtree(l).let { ids -> batches.values.count { it.i("location_id") in ids } })
        put("children", JsonArray(locations.values.filter { it.i("parent_id") == l.id }.map(::node)))
    }

    // --- Wire form ---

    private fun pj(p: Rec) = p.json { put("total_stock", stock(p.id)) }

    private fun lj(l: Rec) = l.json()

    private fun bj(b: Rec) = b.json {
        put("product", products[b.i("product_id")]?.let(::pj) ?: JsonNull)
        put("location", locations[b.i("location_id")]?.let(::lj) ?: JsonNull)
        put("days_until_expiration", b.s("expiration_date")?.let { ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(it)).toInt() })
        put("label_png_url", "$baseUrl/api/v1/inventory/batches/${b.id}/label.png")
    }

    /**
     * The source reads "persisted" once a list is chosen, yet chosenList lives only in this
     * object's memory and is lost when the JVM exits.
     */
    private fun settings() = buildJsonObject {
        put("mealie_shopping_list_id", chosenList)
        put("mealie_shopping_list_id_source", if (chosenList == null) "unset" else "persisted")
    }

    private fun png(code: String, caption: String): MockResponse {
        val m = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240)
        val img = BufferedImage(m.width, m.height + 36, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, img.width, img.height)
        for (x in 0 until m.width) for (y in 0 until m.height) if (m[x, y]) img.setRGB(x, y, 0)
        g.color = Color.BLACK
        g.font = Font(Font.SANS_SERIF, Font.BOLD, 16)
        g.drawString(caption, maxOf(4, (img.width - g.fontMetrics.stringWidth(caption)) / 2), m.height + 20)
        g.dispose()
        val bytes = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(bytes))
    }

    // --- Helpers ---

    private fun location(id: Int) = locations[id] ?: throw Http(404, "Location not found")
    private fun product(id: Int) = products[id] ?: throw Http(404, "Product not found")
    private fun batch(id: Int) = batches[id] ?: throw Http(404, "Batch not found")
    private fun batchByQr(qr: String) = batches.values.find { it.s("batch_qr") == qr.trim() }
    private fun listName(id: String) = shoppingLists.first { (it["id"] as JsonPrimitive).content == id }["name"].let { (it as JsonPrimitive).content }

    private fun pending(id: Int): Rec {
        val item = staging[id] ?: throw Http(404, "Staging item not found")
        if (item.s("status") != "pending") throw Http(400, "Staging item $id is already processed")
        return item
    }

    /** Stores [r] under its "id" field (or a new id), with [defaults] for the fields it lacks. */
    private fun put(into: MutableMap<Int, Rec>, kind: String, defaults: Map<String, Any?>, r: Rec): Rec {
        val id = r.i("id") ?: newId(kind)
        lastId[kind] = maxOf(lastId[kind] ?: 0, id)
        val row = Rec(id, defaults.mapValuesTo(mutableMapOf()) { el(it.value) }.apply { putAll(r.f - "id") })
        into[id] = row
        return row
    }

    private fun newId(kind: String) = lastId.merge(kind, 1, Int::plus)!!

    private fun date(b: Rec, k: String): String? = b.s(k)?.let {
        runCatching { LocalDate.parse(it.take(10)).toString() }.getOrElse { _ -> throw Http(422, "Not a date: $it") }
    }

    private fun fmt(d: Double) = if (d % 1.0 == 0.0) d.toLong().toString() else d.toString()

    /** Sets the fields of [b] that are named in [keys]; a blank or null value clears the field. */
    private fun Rec.patch(b: Rec, vararg keys: String): Rec {
        keys.filter { it in b.f }.forEach { f[it] = if (b.s(it) == null) JsonNull else b.f[it]!! }
        return this
    }

    private companion object {
        /** The "localhost" certificate, made once per JVM and trusted through the JVM's trust store settings. */
        val tls: HandshakeCertificates by lazy {
            System.setProperty("java.awt.headless", "true")
            Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
            // Kept in a system property so every class loader in the JVM (Robolectric makes one
            // per sandbox) serves the same certificate that the trust store holds.
            val cert = System.getProperty("pantry.stub.cert")?.let { HeldCertificate.decode(it) } ?: HeldCertificate.Builder()
                .commonName("localhost").addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1")
                .build().also { cert ->
                    val file = File.createTempFile("pantry-stub-trust", ".p12").apply { deleteOnExit() }
                    val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("pantry-stub", cert.certificate) }
                    file.outputStream().use { store.store(it, "changeit".toCharArray()) }
                    System.setProperty("javax.net.ssl.trustStore", file.path)
                    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
                    System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
                    System.setProperty("pantry.stub.cert", cert.certificatePem() + cert.privateKeyPkcs8Pem())
                }
            HandshakeCertificates.Builder().heldCertificate(cert).build()
        }
    }
}
