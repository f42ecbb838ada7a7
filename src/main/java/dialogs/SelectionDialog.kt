/*
 * Material dialog that lists strings as radio rows; the marked row lives in local state until the
 * button confirms it.
 */
package dialogs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.AlertDialog
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Single-choice dialog: the action button hands the chosen index to onSelect and closes it;
 * dismissing closes it without a choice.
 */
@Composable
fun SelectionDialog(
    title: String,
    items: List<String>,
    selectedIndex: Int,
    actionText: String,
    onSelect: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // Seeded from selectedIndex only on first composition, so later changes to selectedIndex are
    // ignored while the dialog stays shown. An index of -1 starts with no row marked, and
    // confirming at once then passes -1.
    val selected = remember { mutableStateOf(selectedIndex) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                items.forEachIndexed { index, item ->
                    Row(
                        Modifier.fillMaxWidth().selectable(index == selected.value) { selected.value = index },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick is null because the row's selectable modifier takes the click,
                        // so tapping either the text or the button selects the row.
                        RadioButton(selected = index == selected.value, onClick = null)
                        Text(item)
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                onSelect(selected.value)
                onDismiss()
            }) {
                Text(actionText)
            }
        },
    )
}
