/*
 * Builds a BarcodeLookupResultDto from a ProductDto, copying its product fields.
 */
package net.torveza.pantry.ui.scanner

import net.torveza.pantry.data.model.BarcodeLookupResultDto
import net.torveza.pantry.data.model.ProductDto

/**
 * Source is always "search" and foundInDigi always true.
 */
fun ProductDto.toScanCandidate(): BarcodeLookupResultDto = BarcodeLookupResultDto(
    ean = ean,
    name = name,
    brand = brand,
    category = category,
    image_url = imageUrl,
    default_unit = defaultUnit,
    source = "search",
    foundInDigi = true,
)
