/*
 * Shows the user's accounts with formatted balances and routes add, edit, set-default and delete
 * actions to AccountsViewModel. The screen collects the account list and a balance map keyed by
 * account id, then renders either an empty-state prompt or a segmented list of AccountRow items.
 * Rows never touch the view model for edit or delete. They set local state that opens an
 * AddAccountSheet or a DeleteAccountDialog, and those overlays call the view model on confirm and
 * then clear the state that opened them. Only the set-default toggle goes from a row straight to
 * the view model.
 */
package com.obdetia.feature.accounts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obdetia.core.database.AccountBalance
import com.obdetia.core.designsystem.getImageVector
import com.obdetia.core.model.Account
import java.text.NumberFormat

/**
 * Accounts list & management. Shows all accounts with their current balances and
 * provides add / edit / delete actions.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountsScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: AccountsViewModel = viewModel(),
) {
    // Collection is lifecycle-aware, so the screen stops receiving updates while it is below the
    // started state and recomposes when accounts are added, renamed or deleted.
    val accounts by viewModel.accounts.collectAsStateWithLifecycle()
    // A map from account id to AccountBalance. An account with no entry is shown with a zero
    // balance below.
    val balances by viewModel.accountBalances.collectAsStateWithLifecycle()
    // Remembered so one formatter for the default locale's currency is built per composition
    // instead of once per row on every recomposition.
    val currencyFormat = remember { NumberFormat.getCurrencyInstance() }

    // The add-sheet flag uses rememberSaveable, so an open add sheet reopens after a configuration
    // change.
    var showAddSheet by rememberSaveable { mutableStateOf(false) }
    // Plain remember, so an open edit sheet is closed if the activity is recreated.
    var editingAccount by remember { mutableStateOf<Account?>(null) }
    // Also plain remember, so a pending delete confirmation is dropped on recreation.
    var deletingAccount by remember { mutableStateOf<Account?>(null) }

    // Zero insets for both the scaffold content and the top bar.
    val excluding = WindowInsets(0, 0, 0, 0)
    // With zero content insets, innerPadding carries only the top app bar's space and no
    // system-bar insets.
    Scaffold(
        modifier = modifier,
        contentWindowInsets = excluding,
        topBar = {
            TopAppBar(
                title = {},
                windowInsets = excluding,
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
                    }
                },
                actions = {
                    IconButton(onClick = { showAddSheet = true }) {
                        Icon(Icons.Filled.Add, "Add account")
                    }
                },
            )
        },
    ) { innerPadding ->
        if (accounts.isEmpty()) {
            // Empty state. It is shown whenever the collected list is empty, including before the
            // first emission if the flow starts empty.
            Box(
                Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    Modifier.padding(horizontal = 32.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("No accounts yet", style = MaterialTheme.typography.titleMedium)
                    Text(
                        "Add your checking, savings, and credit card accounts so every transaction shows exactly where it came from.",
                        textAlign = TextAlign.Center,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Sets the same flag as the top-bar add button, so both entry points open the
                    // same sheet.
                    Button(onClick = { showAddSheet = true }, shape = MaterialTheme.shapes.medium) {
                        Text("Add account")
                    }
                }
            }
        } else {
            // innerPadding goes into contentPadding rather than a padding modifier, so the list
            // fills the whole area while its first item still starts below the top bar. The 16dp
            // side padding replaces innerPadding's start and end values.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = 16.dp,
                    top = innerPadding.calculateTopPadding(),
                    end = 16.dp,
                    bottom = innerPadding.calculateBottomPadding(),
                ),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Keying by id keeps each row's saved menu state with its account when the list
                // reorders. index and count feed the row's segmented shape.
                itemsIndexed(accounts, key = { _, a -> a.id }) { index, account ->
                    val bal: AccountBalance? = balances[account.id]
                    // A missing balance formats as 0.0. In a US locale that gives "$0.00", and a
                    // net of -12.5 gives "-$12.50".
                    AccountRow(
                        account = account,
                        index = index,
                        count = accounts.size,
                        balanceLabel = currencyFormat.format(bal?.net ?: 0.0),
                        onEditClick = { editingAccount = account },
                        onDeleteClick = { deletingAccount = account },
                        onSetDefaultClick = { isDefault -> viewModel.setDefaultAccount(account.id, isDefault) },
                    )
                }
            }
        }
    }

    // Add sheet
    if (showAddSheet) {
        // Only the add flow passes the opening balance to the view model. The edit flow below
        // ignores it.
        AddAccountSheet(
            onConfirm = { name, type, openingBalance ->
                viewModel.addAccount(name, type, openingBalance)
                showAddSheet = false
            },
            onDismiss = { showAddSheet = false },
        )
    }

    // Edit sheet
    editingAccount?.let { account ->
        AddAccountSheet(
            editableAccount = account,
            onConfirm = { name, type, _ ->
                viewModel.updateAccount(account.id, name, type)
                editingAccount = null
            },
            onDismiss = { editingAccount = null },
        )
    }

    // Delete dialog
    deletingAccount?.let { account ->
        DeleteAccountDialog(
            accountName = account.name,
            onDismiss = { deletingAccount = null },
            onConfirm = { deleteWithTransactions ->
                viewModel.deleteAccount(account.id, deleteWithTransactions)
                deletingAccount = null
            },
        )
    }
}

/**
 * One account row: a type icon, an optional default marker, the balance label, the account name
 * and an overflow menu. Every menu action closes the menu before calling its callback.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AccountRow(
    account: Account,
    index: Int,
    count: Int,
    balanceLabel: String,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onSetDefaultClick: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Saved per row, and the row is keyed by account id, so an open menu survives recomposition
    // and configuration changes for that account.
    var menuExpanded by rememberSaveable { mutableStateOf(false) }
    // The shape depends on the row's position and the total count, so adding or removing an
    // account can change the shapes of its neighbours.
    val shape = ListItemDefaults.segmentedShapes(index, count)
    val itemColors = ListItemDefaults.segmentedColors(
        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    )
    ListItem(
        modifier = modifier.fillMaxWidth(),
        leadingContent = {
            Icon(
                imageVector = account.type.getImageVector(),
                contentDescription = account.type.label,
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier.size(20.dp),
            )
        },
        overlineContent = if (account.isDefault) {
            { Text("Default account") }
        } else null,
        content = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The formatted balance is the main content. The account name is shown as
                // supporting text below it.
                Text(
                    balanceLabel,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Box gives the DropdownMenu an anchor, so the menu opens at the overflow button.
                Box {
                    IconButton(onClick = { menuExpanded = true }) {
                        // Including the account name gives each row's button a distinct
                        // accessibility label.
                        Icon(Icons.Filled.MoreVert, "Options for ${account.name}")
                    }
                    DropdownMenu(
                        expanded = menuExpanded,
                        onDismissRequest = { menuExpanded = false },
                    ) {
                        // Passes the negation of the current flag. A default account sends false
                        // ("Remove as default"), and any other account sends true.
                        DropdownMenuItem(
                            text = { Text(if (account.isDefault) "Remove as default" else "Set as default") },
                            onClick = {
                                menuExpanded = false
                                onSetDefaultClick(!account.isDefault)
                            },
                        )
                        // Edit only reports the click. The screen then opens the sheet prefilled
                        // with this account.
                        DropdownMenuItem(
                            text = { Text("Edit") },
                            onClick = {
                                menuExpanded = false
                                onEditClick()
                            },
                        )
                        // Delete only asks the screen to show the confirmation dialog. Deletion
                        // happens when that dialog is confirmed.
                        DropdownMenuItem(
                            text = { Text("Delete") },
                            onClick = {
                                menuExpanded = false
                                onDeleteClick()
                            },
                        )
                    }
                }
            }
        },
        supportingContent = {
            Text(
                text = account.name,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        },
        shapes = shape,
        colors = itemColors,
    )
}
