/*
 * Shows one label image per batch, each with print and share buttons that stay disabled until that
 * batch's image has loaded. A successful load stores the bitmap in a state map keyed by batch id.
 * That write recomposes the row, which enables its buttons and hands the bitmap to
 * QrCodeGenerator. The map is remembered only while the dialog is in composition, so reopening it
 * starts with no stored bitmaps.
 */
package net.torveza.pantry.ui.scanner.components

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import coil.compose.AsyncImage
import coil.request.ImageRequest
import net.torveza.pantry.R
import net.torveza.pantry.data.model.StockBatchDto
import net.torveza.pantry.util.QrCodeGenerator

/**
 * The labels of freshly created batches, loaded from the server through the app's image loader
 * (which carries the API key). A label can be printed or shared once its image has loaded.
 */
@Composable
fun BatchLabelViewerDialog(
    batches: List<StockBatchDto>,
    serverBaseUrl: String,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // Loaded label bitmaps by batch id; software bitmaps, so printing can draw them.
    val bitmaps = remember { mutableStateMapOf<Int, Bitmap>() }

    // The close button and any outside dismissal both call onDismiss, and the dialog has no
    // separate confirm action.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_close)) }
        },
        title = { Text(stringResource(R.string.label_viewer_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The count is the size of the list passed in, not the number of labels loaded so
                // far.
                Text(
                    text = stringResource(R.string.label_viewer_count, batches.size),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Capped at 480dp so many batches scroll inside the dialog instead of stretching
                // it.
                LazyColumn(
                    modifier = Modifier.heightIn(max = 480.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Rows are keyed by batch id, which also keys the bitmap map, so ids must be
                    // unique in the list; the lazy list rejects duplicate keys.
                    items(batches, key = { it.id }) { batch ->
                        Column {
                            val name = batch.product?.name ?: stringResource(R.string.item_fallback_name)
                            // One title serves both print and share, formatted from the name above
                            // and the batch id.
                            val printTitle = stringResource(R.string.label_viewer_print_title, name, batch.id)
                            // When the batch has no labelPngUrl, batchLabelUrl trims trailing
                            // slashes from the base before appending the label path, so a base
                            // with or without a final slash gives exactly one slash. A failed load
                            // never reaches onSuccess, so that row's buttons stay disabled.
                            AsyncImage(
                                model = ImageRequest.Builder(context)
                                    .data(batchLabelUrl(serverBaseUrl, batch))
                                    .allowHardware(false)
                                    .build(),
                                contentDescription = name,
                                onSuccess = { bitmaps[batch.id] = it.result.drawable.toBitmap() },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(Color.White)
                                    .padding(4.dp),
                            )
                            // Reading the state map here subscribes this row, so the write in
                            // onSuccess re-runs it and flips both enabled flags.
                            val bitmap = bitmaps[batch.id]
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // The !! relies on enabled: the click lambda captures this
                                // composition's bitmap, and the button is only clickable when that
                                // bitmap is not null.
                                TextButton(
                                    onClick = { QrCodeGenerator.printLabelBitmap(context, bitmap!!, printTitle) },
                                    enabled = bitmap != null,
                                ) { Text(stringResource(R.string.label_viewer_print)) }
                                // Uses the same bitmap, title and guard as the print button.
                                TextButton(
                                    onClick = { QrCodeGenerator.shareLabelBitmap(context, bitmap!!, printTitle) },
                                    enabled = bitmap != null,
                                ) { Text(stringResource(R.string.label_viewer_share)) }
                            }
                        }
                    }
                }
            }
        },
    )
}

/** The label URL the server gives for the batch, or its label path under the server's base URL. */
private fun batchLabelUrl(serverBaseUrl: String, batch: StockBatchDto): String =
    batch.labelPngUrl ?: "${serverBaseUrl.trimEnd('/')}/api/v1/inventory/batches/${batch.id}/label.png"
