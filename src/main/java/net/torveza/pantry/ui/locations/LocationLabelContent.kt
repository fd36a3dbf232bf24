/*
 * Shows a location's label in a centred column: a subtitle, then either the bitmap passed in or,
 * when that bitmap is null, the label image loaded from the server by location id. The PNG, WebP
 * and SVG export buttons appear only when a local bitmap is present, because each export function
 * is handed that bitmap together with the location. The server address is read from the shared
 * screen state during composition, so a change to that state recomposes the content and builds a
 * new image URL.
 */
package net.torveza.pantry.ui.locations

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import net.torveza.pantry.R
import net.torveza.pantry.data.model.LocationTreeNodeDto

internal class LocationLabelContent(
    private val bitmap: Bitmap?,
    private val loc: LocationTreeNodeDto,
    private val screenState: State<LocationUiState>,
    private val context: Context,
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.locations_qr_dialog_subtitle),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(14.dp))
            // A non-null bitmap is drawn directly and uses the location name as its content
            // description, while the server image has none. Both branches share the clip, white
            // background and padding so the two sources look alike. In the server branch, trailing
            // slashes are trimmed from serverBaseUrl before the path is appended. For example, a
            // base ending in "/" or "//" with id 7 gives exactly one slash before "api", ending in
            // "/api/v1/locations/7/label.png".
            if (bitmap != null) {
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = loc.name,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.White)
                        .padding(4.dp),
                )
            } else {
                // No local label bitmap: load the rendered label from the server
                AsyncImage(
                    model = "${screenState.value.serverBaseUrl.trimEnd('/')}/api/v1/locations/${loc.id}/label.png",
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.White)
                        .padding(4.dp),
                )
            }
            Spacer(Modifier.height(16.dp))
            // Exports need pixel data in hand, so these buttons are left out entirely while the
            // label comes from the server.
            if (bitmap != null) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // PNG is the filled primary button; WebP and SVG below use outlined buttons as
                    // secondary choices.
                    Button(
                        onClick = { exportLabelPng(context, bitmap, loc) },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(stringResource(R.string.action_save_as_png))
                    }
                    OutlinedButton(
                        onClick = { exportLabelWebp(context, bitmap, loc) },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(stringResource(R.string.locations_qr_export_webp))
                    }
                    // The SVG export receives the same raster bitmap as the other two exports.
                    OutlinedButton(
                        onClick = { exportLabelSvg(context, bitmap, loc) },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(stringResource(R.string.locations_qr_export_svg))
                    }
                }
            }
        }
    }
}
