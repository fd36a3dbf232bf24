package net.torveza.pantry.ui.products

import net.torveza.pantry.data.model.MealieFoodDto

/** Filter Mealie foods by substring on name, plural name or description. */
fun filterMealieFoods(foods: List<MealieFoodDto>, query: String): List<MealieFoodDto> {
    // Query and fields are both lowercased, so matching ignores case.
    val q = query.trim().lowercase()
    // A blank query returns the list unfiltered.
    if (q.isEmpty()) return foods
    return foods.filter { food ->
        val n = food.name.lowercase()
        n.contains(q) ||
            (food.pluralName?.lowercase()?.contains(q) == true) ||
            (food.description?.lowercase()?.contains(q) == true)
    }
}

/** Resolve a Mealie food id to a food; returns display name or the trimmed id if unknown. */
fun mealieLinkLabel(mealieFoodId: String?, foods: List<MealieFoodDto>): String? {
    // Null or blank ids give null; an unmatched " x1 " shows as "x1".
    val id = mealieFoodId?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return foods.find { it.id == id }?.name ?: id
}
