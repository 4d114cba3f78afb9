/*
 * Renders the budget dashboard in Compose: a stateful entry point collects DashboardUiState from
 * the view model and hands it to a stateless screen, which stacks an overall budget card above a
 * category breakdown inside one scrolling column. The breakdown keeps the set of expanded category
 * ids in saveable state. From that set it computes each visible row's absolute position, so
 * category and subcategory list items share one segmented shape sequence. Budget status maps to
 * theme colors used by the status chip, the subcategory bars and over-budget text, and currency
 * text comes from a NumberFormat remembered in each card or row.
 */
@file:OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3ExpressiveApi::class)

package com.obdetia.feature.dashboard

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.LinearWavyProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obdetia.core.designsystem.getImageVector
import java.text.NumberFormat

/**
 * Layout dimensions shared by the card, the list and the rows; ProgressMax turns a fraction where
 * 1.0 means the whole budget into a whole percent.
 */
private val DashboardScreenPadding = 16.dp
private val DashboardSectionSpacing = 16.dp
private val CategoryListSpacing = 2.dp
private val CategoryListBottomPadding = 72.dp
private val CategoryIconSize = 36.dp
private val CategoryHeaderRowSpacing = 4.dp
private val CategoryBarHeight = 4.dp
private const val ProgressMax = 100

/**
 * Tags for UI tests to find nodes; each subcategory row appends its subcategory id to the prefix,
 * giving one tag per row.
 */
const val DASHBOARD_SCREEN_TEST_TAG = "dashboard_screen"
const val DASHBOARD_BUDGET_CARD_TEST_TAG = "dashboard_budget_card"
const val DASHBOARD_CATEGORY_BREAKDOWN_TEST_TAG = "dashboard_category_breakdown"
const val DASHBOARD_SUBCATEGORY_BREAKDOWN_TEST_TAG = "dashboard_subcategory_breakdown"
const val DASHBOARD_SUBCATEGORY_ROW_TEST_TAG_PREFIX = "dashboard_subcategory_row_"

/**
 * Fill color per status, used for the chip background, the subcategory progress bar and
 * over-budget remaining text; each branch pairs with the matching "on" color in statusContentColor
 * so chip text stays readable.
 */
@Composable
private fun statusColor(status: BudgetStatus): Color = when (status) {
    BudgetStatus.OnTrack -> MaterialTheme.colorScheme.primary
    BudgetStatus.NearLimit -> MaterialTheme.colorScheme.tertiary
    BudgetStatus.OverBudget -> MaterialTheme.colorScheme.error
}

@Composable
private fun statusContentColor(status: BudgetStatus): Color = when (status) {
    BudgetStatus.OnTrack -> MaterialTheme.colorScheme.onPrimary
    BudgetStatus.NearLimit -> MaterialTheme.colorScheme.onTertiary
    BudgetStatus.OverBudget -> MaterialTheme.colorScheme.onError
}

/**
 * Stateful entry point: obtains the view model from the default viewModel() owner and recomposes
 * whenever uiState emits.
 */
@Composable
fun DashboardScreen(
    onNavigateToTransactions: () -> Unit = {},
    onSetUpBudgetsClick: () -> Unit = {},
    modifier: Modifier = Modifier,
    viewModel: DashboardViewModel = viewModel(),
) {
    // collectAsState is called without an initial value, which needs a StateFlow; its current
    // value is used on the first composition.
    val uiState by viewModel.uiState.collectAsState()
    DashboardScreen(
        uiState = uiState,
        onNavigateToTransactions = onNavigateToTransactions,
        onSetUpBudgetsClick = onSetUpBudgetsClick,
        modifier = modifier,
    )
}

/**
 * Stateless overload that takes state and callbacks directly, so the screen can be driven without
 * a view model; the two overloads are told apart by the uiState parameter.
 */
@Composable
fun DashboardScreen(
    uiState: DashboardUiState,
    onNavigateToTransactions: () -> Unit,
    onSetUpBudgetsClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Zero contentWindowInsets means the Scaffold adds no system-bar padding of its own, leaving
    // innerPadding to reserve the top bar. The content padding comes after verticalScroll, so it
    // sits inside the scrolled content and the 72 dp bottom gap scrolls into view instead of
    // shrinking the viewport.
    Scaffold(
        modifier = modifier.testTag(DASHBOARD_SCREEN_TEST_TAG),
        topBar = { TopAppBar(title = { Text(text = "Dashboard") }) },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                // Extra bottom padding keeps the last rows clear of overlaying content.
                .padding(
                    start = DashboardScreenPadding,
                    top = DashboardScreenPadding,
                    end = DashboardScreenPadding,
                    bottom = CategoryListBottomPadding,
                ),
            verticalArrangement = Arrangement.spacedBy(DashboardSectionSpacing),
        ) {
            // The card always comes first; the breakdown below it shows either the category list
            // or the set-up prompt, 16 dp apart.
            OverallBudgetCard(uiState = uiState)
            CategoryBreakdown(uiState = uiState, onSetUpBudgetsClick = onSetUpBudgetsClick)
        }
    }
}

@Composable
private fun OverallBudgetCard(
    uiState: DashboardUiState,
    modifier: Modifier = Modifier,
) {
    val format = rememberCurrencyFormat()
    Card(
        modifier = modifier
            .fillMaxWidth()
            .testTag(DASHBOARD_BUDGET_CARD_TEST_TAG),
    ) {
        Column(
            modifier = Modifier.padding(DashboardScreenPadding),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Headline reads spent of budget, e.g. totalSpending 450 and totalBudget 600 in a
                // US locale give "$450.00 of $600.00"; weight(1f) gives it whatever width the chip
                // leaves.
                Text(
                    text = "${format.format(uiState.totalSpending)} of ${format.format(uiState.totalBudget)}",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleLarge,
                )
                StatusChip(status = uiState.budgetStatus)
            }
            LinearWavyProgressIndicator(
                progress = {
                    // Capped at a full bar; the percentage text still shows overspending.
                    uiState.percentUsed.coerceAtMost(1.0).toFloat()
                },
                modifier = Modifier.fillMaxWidth(),
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // percentUsed is a fraction and toInt truncates, so 0.999 shows 99% and 1.25 shows
                // 125% while the bar above stays full.
                Text(
                    text = "${(uiState.percentUsed * ProgressMax).toInt()}%",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // remainingBalance can be negative when spending passes the budget; NumberFormat
                // then prints the locale's negative currency form.
                Text(
                    text = "${format.format(uiState.remainingBalance)} remaining · ${daysLeftLabel(uiState.daysLeftInMonth)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Chip label and colors both follow the status; the when is exhaustive over the three statuses, so
 * a new status must be added here and in both color functions.
 */
@Composable
private fun StatusChip(status: BudgetStatus, modifier: Modifier = Modifier) {
    val label = when (status) {
        BudgetStatus.OnTrack -> "On track"
        BudgetStatus.NearLimit -> "Near limit"
        BudgetStatus.OverBudget -> "Over budget"
    }
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        color = statusColor(status),
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = statusContentColor(status),
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * Shows a header, then either the expandable category list or, when there are no categories, a
 * prompt whose button calls onSetUpBudgetsClick.
 */
@Composable
private fun CategoryBreakdown(
    uiState: DashboardUiState,
    onSetUpBudgetsClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .testTag(DASHBOARD_CATEGORY_BREAKDOWN_TEST_TAG),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = "Categories",
            style = MaterialTheme.typography.titleMedium,
        )
        // The list branch calls last() on spendingByCategory, which throws on an empty list, so it
        // relies on hasCategories being false whenever that list is empty.
        if (uiState.hasCategories) {
            // Expanded ids are saved as a list of strings and restored into a set, so expansion
            // survives activity recreation; because the state is declared inside this branch, it
            // is forgotten whenever the empty prompt is shown instead.
            val expandedIds = rememberSaveable(
                saver = listSaver<MutableState<Set<String>>, String>(
                    save = { it.value.toList() },
                    restore = { mutableStateOf(it.toSet()) },
                ),
            ) { mutableStateOf(setOf<String>()) }
            val expanded = expandedIds.value

            // Segmented shapes need each row's absolute position: an expanded category pushes
            // every subsequent row down by its subcategory count.
            val categoryRowById: MutableMap<String, Int> = mutableMapOf()
            // Worked example: A expanded with 2 subcategories, B collapsed, C expanded with 1
            // gives A=0 (its rows 1 and 2), B=3, C=4 (its row 5), and cursor ends at 6.
            var cursor = 0
            uiState.spendingByCategory.forEach { categorySpending ->
                val id = categorySpending.category.id
                categoryRowById[id] = cursor
                cursor += 1 +
                    (if (id in expanded) categorySpending.subcategories.size else 0)
            }

            // Total rows are the last category's start, plus one for itself, plus its
            // subcategories if expanded; in the example that is 4 + 1 + 1 = 6, the same as the
            // final cursor.
            val lastCategory = uiState.spendingByCategory.last()
            val totalRows = categoryRowById.values.last() + 1 +
                (if (lastCategory.category.id in expanded) lastCategory.subcategories.size else 0)

            Column(verticalArrangement = Arrangement.spacedBy(CategoryListSpacing)) {
                uiState.spendingByCategory.forEach { categorySpending ->
                    val categoryId = categorySpending.category.id
                    val isExpanded = categoryId in expanded
                    // Every id was inserted from this same list above, so getValue finds it
                    // instead of throwing.
                    val categoryRowIndex = categoryRowById.getValue(categoryId)
                    // The toggle adds or removes this id from the set captured in this
                    // composition; writing a new set into expandedIds recomposes the breakdown,
                    // which recomputes every row index and the total.
                    CategoryBudgetRow(
                        spending = categorySpending,
                        index = categoryRowIndex,
                        count = totalRows,
                        expanded = isExpanded,
                        onToggleExpanded = {
                            expandedIds.value = if (isExpanded) {
                                expanded - categoryId
                            } else {
                                expanded + categoryId
                            }
                        },
                    )
                    // A category's subcategories count toward totalRows as soon as its id is in
                    // the set, so shapes switch at once while the rows expand or shrink.
                    AnimatedVisibility(
                        visible = isExpanded,
                        modifier = Modifier.testTag(DASHBOARD_SUBCATEGORY_BREAKDOWN_TEST_TAG),
                        enter = expandVertically(),
                        exit = shrinkVertically(),
                    ) {
                        Column(verticalArrangement = Arrangement.spacedBy(CategoryListSpacing)) {
                            categorySpending.subcategories.forEachIndexed { i, subcategorySpending ->
                                SubcategoryRow(
                                    spending = subcategorySpending,
                                    index = categoryRowIndex + 1 + i,
                                    count = totalRows,
                                )
                            }
                        }
                    }
                }
            }
        } else {
            // Empty state when hasCategories is false.
            Text(
                text = "No budgets or transactions yet.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Button(
                onClick = onSetUpBudgetsClick,
                shape = MaterialTheme.shapes.medium,
            ) {
                Text(text = "Set up budgets")
            }
        }
    }
}

/**
 * Header row for one category; tapping anywhere on it toggles expansion through the callback.
 */
@Composable
private fun CategoryBudgetRow(
    spending: CategorySpending,
    index: Int,
    count: Int,
    expanded: Boolean,
    onToggleExpanded: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val format = rememberCurrencyFormat()
    val barColor = statusColor(spending.status)
    val isOverBudget = spending.status == BudgetStatus.OverBudget
    // Rotates the chevron from 0 to 180 degrees when expanded, so the same ExpandMore icon points
    // the other way.
    val chevronRotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        label = "categoryChevronRotation",
    )
    // segmentedShapes(index, count) picks corner shapes from the row's place in the whole list,
    // which is why the breakdown passes absolute indices and one shared total.
    ListItem(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onToggleExpanded),
        leadingContent = {
            Box(
                modifier = Modifier
                    .size(CategoryIconSize)
                    .background(MaterialTheme.colorScheme.secondaryContainer, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The icon is decorative, so contentDescription is null; the category name is
                // announced from the text.
                Icon(
                    imageVector = getImageVector(spending.category.icon),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSecondaryContainer,
                )
            }
        },
        trailingContent = {
            Icon(
                imageVector = Icons.Filled.ExpandMore,
                contentDescription = if (expanded) "Collapse" else "Expand",
                modifier = Modifier.rotate(chevronRotation),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        },
        shapes = ListItemDefaults.segmentedShapes(index, count),
        colors = ListItemDefaults.segmentedColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
        ),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(CategoryHeaderRowSpacing)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = spending.category.name,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // Remaining is budget minus amount and goes negative when over, e.g. budget 200
                // and amount 230 show -30 in bold, in the error color.
                Text(
                    text = "${format.format(spending.budget - spending.amount)} Remaining",
                    color = if (isOverBudget) barColor else MaterialTheme.colorScheme.onSurface,
                    fontWeight = if (isOverBudget) FontWeight.Bold else null,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * Nested row with a progress bar; it has no click handling, and its test tag carries the
 * subcategory id.
 */
@Composable
private fun SubcategoryRow(
    spending: SubcategorySpending,
    index: Int,
    count: Int,
    modifier: Modifier = Modifier,
) {
    val format = rememberCurrencyFormat()
    val barColor = statusColor(spending.status)
    val isOverBudget = spending.status == BudgetStatus.OverBudget
    ListItem(
        modifier = modifier
            .fillMaxWidth()
            .testTag("$DASHBOARD_SUBCATEGORY_ROW_TEST_TAG_PREFIX${spending.subcategory.id}"),
        shapes = ListItemDefaults.segmentedShapes(index, count),
        colors = ListItemDefaults.segmentedColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
        ),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(CategoryHeaderRowSpacing)) {
            Text(
                text = spending.subcategory.name,
                style = MaterialTheme.typography.bodyMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // Bar capped at full like the overall card; the empty drawStopIndicator lambda draws
            // no stop mark at the end of the track.
            LinearProgressIndicator(
                progress = { spending.percentUsed.coerceAtMost(1.0).toFloat() },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(CategoryBarHeight),
                color = barColor,
                trackColor = MaterialTheme.colorScheme.surfaceVariant,
                drawStopIndicator = {},
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = "${format.format(spending.budget - spending.amount)} Remaining",
                    color = if (isOverBudget) barColor else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = if (isOverBudget) FontWeight.Bold else null,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The right side shows the subcategory's full budget, so remaining and total read
                // side by side.
                Text(
                    text = format.format(spending.budget),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Remembered [NumberFormat] so a fresh instance isn't allocated on every recomposition.
 */
@Composable
private fun rememberCurrencyFormat(): NumberFormat = remember { NumberFormat.getCurrencyInstance() }
