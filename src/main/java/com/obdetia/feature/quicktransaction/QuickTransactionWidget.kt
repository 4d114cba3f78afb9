/*
 * Renders a home-screen widget for entering a transaction amount, drawn from this widget
 * instance's Glance Preferences state. The widget shows one of three pages, picked by the value
 * under pageKey: the calculator, a category list or an account list. Each key and button only
 * sends an action callback with parameters; the screen reads its values from the preference keys
 * in the companion object and from the widget's current size. Before the UI starts, provideGlance
 * may write the default account into that state once, so that the account button starts out filled
 * in.
 */
package com.obdetia.feature.quicktransaction

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.ColorFilter
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.currentState
import androidx.glance.action.Action
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.lazy.LazyColumn
import androidx.glance.appwidget.lazy.items
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import androidx.glance.appwidget.cornerRadius
import com.obdetia.core.database.EvergreenDatabase
import kotlinx.coroutines.flow.first

/**
 * A widget providing an inline amount calculator and save button.
 *
 * The amount display height is proportional to the current widget height,
 * while the keypad rows share the remaining space equally.
 */
class QuickTransactionWidget : GlanceAppWidget() {

    /**
     * Each widget instance keeps its own Preferences; Content reads them through currentState, so
     * a change to them redraws the widget.
     */
    override val stateDefinition: GlanceStateDefinition<*> = PreferencesGlanceStateDefinition
    /**
     * Exact mode makes LocalSize report the widget's real size, which the display height and the
     * control widths below are computed from.
     */
    override val sizeMode: SizeMode = SizeMode.Exact

    /**
     * Runs on every session start, so the default-account step below repeats each time and relies
     * on the null check to stay a no-op after the first write.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Pre-select the default account the first time (state unset). The DAO's first answer is
        // read, as a repository snapshot may not have loaded yet in a new process.
        EvergreenDatabase.getInstance(context.applicationContext).accountDao().observeActiveAccounts()
            .first().firstOrNull { it.isDefault }?.let { default ->
            val prefs = getAppWidgetState(context, PreferencesGlanceStateDefinition, id)
            // Only an unset account is filled in, so an account the user picked later is never
            // replaced by the default; if no active account is marked default, nothing is written.
            if (prefs[selectedAccountIdKey] == null) {
                updateAppWidgetState(context, id) { state ->
                    state[selectedAccountIdKey] = default.id
                    // The name is stored with the id so the account button can show its label
                    // straight from state, without a database lookup while composing.
                    state[selectedAccountNameKey] = default.name
                }
                // The running session read its state before this write; update makes it read again.
                update(context, id)
            }
        }
        // Everything inside is drawn from state alone; the suspend work above has already finished
        // when this runs.
        provideContent {
            GlanceTheme {
                Content()
            }
        }
    }

    /**
     * Picks the page from pageKey and hands each page the state values it needs, with text
     * fallbacks for selections that are not set yet.
     */
    @Composable
    private fun Content() {
        val prefs = currentState<Preferences>()
        // A missing amount becomes the empty string, which the display shows as "$0".
        val amountText = prefs[amountTextKey] ?: ""
        val isIncome = prefs[isIncomeKey] ?: false

        Column(
            modifier = GlanceModifier
                .fillMaxSize()
                .cornerRadius(16.dp)
                .background(GlanceTheme.colors.surface)
                .padding(8.dp)
        ) {
            // A null or unknown page value falls through to the calculator, so a fresh widget
            // opens on the calculator.
            when (prefs[pageKey]) {
                // Picker data is stored as encoded strings; a missing entry is passed to the codec
                // as an empty string.
                PageCategoryPicker -> CategoryPickerContent(
                    list = CategoryTreeCodec.decode(prefs[categoriesTreeKey] ?: ""),
                    modifier = GlanceModifier.fillMaxWidth().defaultWeight(),
                )
                // Same layout as the category page, but a flat list with no group headers.
                PageAccountPicker -> AccountPickerContent(
                    list = AccountListCodec.decode(prefs[accountsKey] ?: ""),
                    modifier = GlanceModifier.fillMaxWidth().defaultWeight(),
                )
                else -> CalculatorContent(
                    amountText = amountText,
                    isIncome = isIncome,
                    categoryLabel = prefs[selectedSubcategoryNameKey] ?: "Category",
                    categorySelected = prefs[selectedSubcategoryIdKey] != null,
                    accountLabel = prefs[selectedAccountNameKey] ?: "Account",
                    accountSelected = prefs[selectedAccountIdKey] != null,
                    canSave = isSubmittable(
                        amountText,
                        prefs[selectedSubcategoryIdKey],
                        prefs[selectedAccountIdKey],
                    ),
                    modifier = GlanceModifier.fillMaxWidth().defaultWeight(),
                )
            }
        }
    }

    /**
     * Calculator + controls + keypad. The display height is a fraction of the
     * widget height, and the keypad keys are split equally using
     * `defaultWeight()`.
     */
    @Composable
    private fun CalculatorContent(
        amountText: String,
        isIncome: Boolean,
        categoryLabel: String,
        categorySelected: Boolean,
        accountLabel: String,
        accountSelected: Boolean,
        canSave: Boolean,
        modifier: GlanceModifier = GlanceModifier,
    ) {
        // With SizeMode.Exact this is the widget's real size, so the layout changes as the user
        // resizes it.
        val size = LocalSize.current
        // Example: a 300 dp tall widget gives 48 dp; at 200 dp the result of 32 dp is raised to 40
        // dp; at 500 dp the result of 80 dp is capped at 64 dp.
        val displayHeight = (size.height * DisplayHeightFraction).coerceIn(MinDisplayHeight, MaxDisplayHeight)

        // This top padding is added to the 8 dp outer padding from Content.
        Column(modifier = modifier.padding(top = 8.dp)) {
            // Amount display, height and font in proportion to the widget height
            Box(
                modifier = GlanceModifier
                    .fillMaxWidth()
                    .height(displayHeight)
                    .padding(horizontal = 4.dp),
                contentAlignment = Alignment.CenterEnd,
            ) {
                // The amount text is shown as stored after a dollar sign, e.g. "12.5" becomes
                // "$12.5"; the font is 55% of the display height, so 48 dp gives 26.4 sp.
                Text(
                    text = if (amountText.isEmpty()) {
                        "$0"
                    } else {
                        "$" + amountText
                    },
                    style = TextStyle(
                        color = GlanceTheme.colors.onSurface,
                        fontSize = (displayHeight.value * FontFraction).sp,
                        fontWeight = FontWeight.Medium,
                    ),
                    maxLines = 1,
                )
            }

            // The two fixed 8 dp spacers and the display height are subtracted first; the keypad's
            // weight takes whatever height is left.
            Spacer(modifier = GlanceModifier.height(8.dp))

            // Type, category and account controls
            ControlsRow(
                isIncome = isIncome,
                categoryLabel = categoryLabel,
                categorySelected = categorySelected,
                accountLabel = accountLabel,
                accountSelected = accountSelected,
            )

            // Both upper rows sit in one weighted column and the bottom block has an equal weight,
            // so each half gets about half the keypad height.
            Spacer(modifier = GlanceModifier.height(8.dp))

            // Keypad
            Column(modifier = GlanceModifier.fillMaxWidth().defaultWeight()) {
                // Row 1 & 2: three columns of digits, plus a Backspace and Clear column
                Column(modifier = GlanceModifier.fillMaxWidth().defaultWeight()) {
                    // Four keys per row: three digits and a command key, each about a quarter of
                    // the row width.
                    KeypadRow(
                        keys = listOf("7", "8", "9", BackspaceKey),
                        modifier = GlanceModifier.fillMaxWidth().defaultWeight(),
                    )
                    // With the spacer between the two weighted rows, each row gets half of this
                    // column less 2 dp.
                    Spacer(modifier = GlanceModifier.height(KeySpacing))
                    // The second row pairs the middle digits with Clear.
                    KeypadRow(
                        keys = listOf("4", "5", "6", ClearKey),
                        modifier = GlanceModifier.fillMaxWidth().defaultWeight(),
                    )
                }
                // The bottom block is as tall as both upper rows together, so Save covers two key
                // heights.
                Spacer(modifier = GlanceModifier.height(KeySpacing))

                // Row 3: three columns, and a Save column
                KeypadBottomRows(
                    canSave = canSave,
                    modifier = GlanceModifier.fillMaxWidth().defaultWeight(),
                )
            }
        }
    }

    /**
     * Places a spacer before every key but the first, so n keys get n-1 gaps of KeySpacing and
     * share the rest of the width equally.
     */
    @Composable
    private fun KeypadRow(keys: List<String>, modifier: GlanceModifier = GlanceModifier) {
        // The caller's weighted modifier sets the row height; each key fills that height.
        Row(modifier = modifier) {
            keys.forEachIndexed { index, key ->
                if (index > 0) Spacer(modifier = GlanceModifier.width(KeySpacing))
                // KeypadKey chooses the action from the key string.
                KeypadKey(key, GlanceModifier.defaultWeight().fillMaxHeight())
            }
        }
    }

    /**
     * Builds the bottom half as three two-key columns and a Save key that fills the full height of
     * both key rows, all four equally wide to match the rows above.
     */
    @Composable
    private fun KeypadBottomRows(canSave: Boolean, modifier: GlanceModifier = GlanceModifier) {
        Row(modifier = modifier) {
            // Every column gets an equal weight so its edges line up with the digit keys above.
            KeypadColumn(
                keys = listOf("1", "0"),
                modifier = GlanceModifier.defaultWeight().fillMaxHeight(),
            )
            Spacer(modifier = GlanceModifier.width(KeySpacing))
            // "000" is sent as a single digit value, not three separate presses.
            KeypadColumn(
                keys = listOf("2", "000"),
                modifier = GlanceModifier.defaultWeight().fillMaxHeight(),
            )
            Spacer(modifier = GlanceModifier.width(KeySpacing))
            // "." takes the dot branch in KeypadKey rather than the digit branch.
            KeypadColumn(
                keys = listOf("3", "."),
                modifier = GlanceModifier.defaultWeight().fillMaxHeight(),
            )
            // The fourth column lines up with Backspace and Clear in the rows above.
            Spacer(modifier = GlanceModifier.width(KeySpacing))
            // Save is styled with the primary colours while enabled; when canSave is false, Key
            // drops the click and fades it.
            Key(
                label = "Save",
                enabled = canSave,
                action = actionRunCallback<AddTransactionAction>(),
                modifier = GlanceModifier.defaultWeight().fillMaxHeight(),
                containerColor = GlanceTheme.colors.primary,
                contentColor = GlanceTheme.colors.onPrimary,
            )
        }
    }

    /**
     * The vertical version of KeypadRow: keys are stacked with KeySpacing gaps and share the
     * column height equally.
     */
    @Composable
    private fun KeypadColumn(keys: List<String>, modifier: GlanceModifier = GlanceModifier) {
        // The keys in this column are stacked vertically, so the gaps between them are vertical
        // too.
        Column(modifier = modifier) {
            keys.forEachIndexed { index, key ->
                if (index > 0) Spacer(modifier = GlanceModifier.height(KeySpacing))
                // Each key fills the column width and gets an equal share of its height.
                KeypadKey(key, GlanceModifier.fillMaxWidth().defaultWeight())
            }
        }
    }

    /**
     * Turns a key string into a Key with one AmountInputAction parameter: a flag for dot,
     * backspace or clear, or the key text itself for anything else.
     */
    @Composable
    private fun KeypadKey(key: String, modifier: GlanceModifier = GlanceModifier) {
        // "." sends a flag rather than a digit. "000" falls through to the digit branch and is
        // sent as one digitKey value.
        when (key) {
            "." -> Key(
                label = ".",
                action = actionRunCallback<AmountInputAction>(
                    actionParametersOf(AmountInputAction.dotKey to true)
                ),
                modifier = modifier,
            )

            // Backspace has no label, so Key draws the icon instead of text.
            BackspaceKey -> Key(
                isBackspace = true,
                action = actionRunCallback<AmountInputAction>(
                    actionParametersOf(AmountInputAction.backspaceKey to true)
                ),
                modifier = modifier,
            )

            // Clear sends only the flag; the key carries no digit value.
            ClearKey -> Key(
                label = "Clear",
                action = actionRunCallback<AmountInputAction>(
                    actionParametersOf(AmountInputAction.clearKey to true)
                ),
                modifier = modifier,
            )

            else -> Key(
                label = key,
                action = actionRunCallback<AmountInputAction>(
                    actionParametersOf(AmountInputAction.digitKey to key)
                ),
                modifier = modifier,
            )
        }
    }

    /**
     * Draws one rounded keypad cell; the click action is attached only while enabled, so a
     * disabled key ignores taps.
     */
    @Composable
    private fun Key(
        label: String? = null,
        isBackspace: Boolean = false,
        enabled: Boolean = true,
        action: Action,
        modifier: GlanceModifier = GlanceModifier,
        containerColor: ColorProvider = GlanceTheme.colors.secondaryContainer,
        contentColor: ColorProvider = GlanceTheme.colors.onSecondaryContainer,
    ) {
        // Needed to turn theme colour providers into concrete colours when building the faded
        // versions.
        val context = LocalContext.current
        // An enabled key uses the colour passed in.
        val effectiveBackground = if (enabled) {
            // Used unchanged only while the key is enabled.
            containerColor
        } else {
            // A disabled key always uses the secondaryContainer colour at half alpha, whatever
            // containerColor was passed, so a disabled Save looks like a faded plain key rather
            // than a faded primary one.
            ColorProvider(
                GlanceTheme.colors.secondaryContainer.getColor(context)
                    .copy(alpha = DisabledKeyAlpha)
            )
        }
        // The text and icon colours follow the same rule as the background.
        val effectiveText = if (enabled) {
            // The passed colour is used only while enabled.
            contentColor
        } else {
            // Faded text matches the faded secondaryContainer background.
            ColorProvider(
                GlanceTheme.colors.onSecondaryContainer.getColor(context)
                    .copy(alpha = DisabledKeyAlpha)
            )
        }

        // The modifier order puts the rounded corners before the background, so the fill is
        // clipped to the corners.
        Box(
            modifier = modifier
                .cornerRadius(6.dp)
                .background(effectiveBackground)
                .then(if (enabled) GlanceModifier.clickable(action) else GlanceModifier),
            contentAlignment = Alignment.Center,
        ) {
            // A label takes priority over isBackspace; if neither is set, the cell is drawn empty.
            if (label != null) {
                // Every key label uses a fixed 18 sp, unlike the amount display, which scales with
                // the widget.
                Text(
                    text = label,
                    style = TextStyle(
                        color = effectiveText,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium,
                    ),
                )
            } else if (isBackspace) {
                // Tinting with the effective text colour makes the icon fade in step with the text
                // when the key is disabled.
                Image(
                    provider = ImageProvider(R.drawable.ic_backspace),
                    contentDescription = "Backspace",
                    modifier = GlanceModifier.size(18.dp),
                    colorFilter = ColorFilter.tint(effectiveText),
                )
            }
        }
    }

    /**
     * The controls row: an income/expense type control, a category button, and
     * an account button, each in an equal third of the row width.
     */
    @Composable
    private fun ControlsRow(
        isIncome: Boolean,
        categoryLabel: String,
        categorySelected: Boolean,
        accountLabel: String,
        accountSelected: Boolean,
    ) {
        // Reads the real width because the buttons need fixed dp widths to be drawn as bitmap
        // backgrounds.
        val size = LocalSize.current
        // Subtract the widget padding (8 dp per side) and the two gaps from the row width,
        // then carve the remainder into three even slots.
        val totalSlotWidth = ((size.width - 16.dp - ControlsSpacing * 2) / 3f).coerceAtLeast(1.dp)
        // The 3 dp covers the type control's 1 dp border on each side plus the 1 dp divider, so
        // two 44.5 dp segments from a 92 dp slot make the control exactly 92 dp wide.
        val selectorButtonWidth = ((totalSlotWidth - SelectorChromeInset) / 2f).coerceAtLeast(1.dp)

        // Three fixed-width slots with two spacers fill the row width used in the calculation
        // above.
        Row(modifier = GlanceModifier.fillMaxWidth()) {
            // Only the segment width is passed; the outer border comes from padding inside the
            // type control.
            TypeSegmentedButtons(
                isIncome = isIncome,
                segmentWidth = selectorButtonWidth,
            )
            // This gap is one of the two subtracted from the row width above.
            Spacer(modifier = GlanceModifier.width(ControlsSpacing))
            // Opening a picker is left to the action; this button only sends the callback.
            PickerButton(
                label = categoryLabel,
                width = totalSlotWidth,
                selected = categorySelected,
                action = actionRunCallback<OpenCategoryPickerAction>(),
            )
            // This is the second gap in the width calculation.
            Spacer(modifier = GlanceModifier.width(ControlsSpacing))
            // The account button is the same width as the category button, so both slots match.
            PickerButton(
                label = accountLabel,
                width = totalSlotWidth,
                selected = accountSelected,
                action = actionRunCallback<OpenAccountPickerAction>(),
            )
        }
    }

    /** A bordered button in the controls row, labelled with the category or account name. */
    @Composable
    private fun PickerButton(
        label: String,
        width: Dp,
        selected: Boolean = false,
        action: Action,
    ) {
        // The outer box draws the outline; the inner rounded bitmap holds the fill.
        val glanceContext = LocalContext.current
        // Resolved to concrete colours because the fill is drawn into a bitmap, which needs an
        // ARGB value.
        val backgroundColor = if (selected) {
            GlanceTheme.colors.primary.getColor(glanceContext)
        } else {
            GlanceTheme.colors.surface.getColor(glanceContext)
        }
        // Text stays a theme provider, since Text can take it directly without building a bitmap.
        val textColor = if (selected) {
            GlanceTheme.colors.onPrimary
        } else {
            GlanceTheme.colors.onSurfaceVariant
        }
        // The inner fill is 2 dp smaller on each axis, so with the outer 1 dp padding the outline
        // shows as a 1 dp ring; e.g. 92 x 28 dp outer gives 90 x 26 dp inner.
        val innerWidth = (width - 2.dp).coerceAtLeast(1.dp)
        // SegmentHeight is shared with the type control, so both kinds of button are 28 dp tall.
        val innerHeight = (SegmentHeight - 2.dp).coerceAtLeast(1.dp)
        // The bitmap is rebuilt only when the size or the fill colour changes, not on every
        // recomposition.
        val selectionBackground = remember(
            innerWidth,
            innerHeight,
            backgroundColor,
        ) {
            // Both ends are rounded; the radius is 1 dp less than the outer 6 dp so the fill
            // follows the outline's curve inside the ring.
            roundedSegmentBackground(
                context = glanceContext,
                fillColor = backgroundColor.toArgb(),
                widthDp = innerWidth,
                heightDp = innerHeight,
                cornerRadiusDp = TypeSegmentRadius - 1.dp,
                roundLeft = true,
                roundRight = true,
            )
        }

        // The outer box is filled with the outline colour, and its 1 dp padding leaves that colour
        // visible around the inner box.
        Box(
            modifier = GlanceModifier
                .width(width)
                .height(SegmentHeight)
                .cornerRadius(TypeSegmentRadius)
                .background(GlanceTheme.colors.outline)
                .padding(1.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Clicks are attached to the inner box, so the 1 dp ring around it does not react to
            // taps.
            Box(
                modifier = GlanceModifier
                    .width(innerWidth)
                    .height(innerHeight)
                    .background(selectionBackground)
                    .clickable(action),
                contentAlignment = Alignment.Center,
            ) {
                // One line only; a long category or account name does not wrap the button to a
                // second line.
                Text(
                    text = label,
                    style = TextStyle(
                        color = textColor,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                    ),
                    maxLines = 1,
                )
            }
        }
    }

    /**
     * Draws the Expense and Income segments side by side; the one matching isIncome gets the
     * primary fill, and each segment sends SelectTypeAction with its own value.
     */
    @Composable
    private fun TypeSegmentedButtons(isIncome: Boolean, segmentWidth: Dp, modifier: GlanceModifier = GlanceModifier) {
        // Used to turn theme colours into ARGB values for the segment bitmaps.
        val context = LocalContext.current
        val primaryColor = GlanceTheme.colors.primary.getColor(context)
        val surfaceColor = GlanceTheme.colors.surface.getColor(context)

        // The outer box draws the outline; each segment sits 1 dp inside it.
        Box(
            modifier = modifier
                .cornerRadius(TypeSegmentRadius)
                .background(GlanceTheme.colors.outline)
                .padding(1.dp),
        ) {
            // The row holds the two segments inside the 1 dp outlined box.
            Row {
                // Index 0 is Expense and index 1 is Income; the index decides which outer corners
                // get rounded.
                listOf(false to "Expense", true to "Income").forEachIndexed { index, (segmentIsIncome, label) ->
                    val selected = isIncome == segmentIsIncome
                    // The 1 dp start padding on the second segment shows the outline colour as the
                    // divider line.
                    val mod = if (index > 0) GlanceModifier.padding(start = 1.dp) else GlanceModifier
                    // Only the segment whose value matches isIncome gets the primary colour.
                    val segColor = if (selected) primaryColor else surfaceColor
                    // 2 dp less than SegmentHeight, so with the outer padding the control is 28 dp
                    // tall like the picker buttons.
                    val innerHeight = SegmentHeight - 2.dp

                    // Pre-rasterise a rounded background for this segment, rounding
                    // only its outer corners so the middle divider edges stay sharp.
                    val innerBitmap = remember(segColor, index, segmentWidth) {
                        // The index is part of the remember key because the two segments round
                        // different corners.
                        roundedSegmentBackground(
                            context = context,
                            fillColor = segColor.toArgb(),
                            widthDp = segmentWidth,
                            heightDp = innerHeight,
                            cornerRadiusDp = TypeSegmentRadius - 1.dp,
                            roundLeft = index == 0,
                            roundRight = index == 1,
                        )
                    }

                    // The width is fixed so the two segments plus the chrome add up to one slot.
                    Box(
                        modifier = mod
                            .width(segmentWidth)
                            .height(innerHeight)
                            .background(innerBitmap)
                            .clickable(
                                actionRunCallback<SelectTypeAction>(
                                    actionParametersOf(SelectTypeAction.isIncomeKey to segmentIsIncome)
                                )
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Segment text is 12 sp like the picker buttons, and its colour follows
                        // the selection.
                        Text(
                            text = label,
                            style = TextStyle(
                                color = if (selected) GlanceTheme.colors.onPrimary else GlanceTheme.colors.onSurfaceVariant,
                                fontSize = 12.sp,
                            ),
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }

    /**
     * Shows a fixed-height header row, then a lazy list in which each category adds a name line
     * followed by its subcategory items.
     */
    @Composable
    private fun CategoryPickerContent(
        list: List<PickerCategory>,
        modifier: GlanceModifier = GlanceModifier,
    ) {
        // Same top padding as the calculator, so switching pages does not shift the content.
        Column(modifier = modifier.padding(top = 8.dp)) {
            // The header row is a fixed 28 dp high; the list takes the rest of the height.
            Row(
                modifier = GlanceModifier.fillMaxWidth().height(TopBarHeight),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The header content comes from another object and is given this row's scope.
                ComposableSingletons.categoryPickerHeader(this)
            }
            // The gap separates the header row from the list.
            Spacer(modifier = GlanceModifier.height(8.dp))
            // The weight gives the list all the height left below the header and the spacer.
            LazyColumn(modifier = GlanceModifier.fillMaxWidth().defaultWeight()) {
                // Each category adds one header item plus one item per subcategory, so a category
                // with no subcategories shows only its name.
                list.forEach { category ->
                    item {
                        // The category name is a plain, non-clickable header; only the subcategory
                        // items below it are separate item entries.
                        Text(
                            text = category.name,
                            modifier = GlanceModifier.padding(top = 8.dp),
                            style = TextStyle(
                                color = GlanceTheme.colors.primary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium,
                            ),
                            maxLines = 1,
                        )
                    }
                    // The subcategory items are drawn by the given item type, with ids from a
                    // matching key object, one entry per subcategory index.
                    items(
                        count = category.subcategories.size,
                        itemId = CategoryPickerKey(category.subcategories),
                    ) { index -> CategoryPickerItem(category.subcategories).invoke(this, index) }
                }
            }
        }
    }

    /**
     * Same structure as the category page, with one entry per account and no group headers.
     */
    @Composable
    private fun AccountPickerContent(
        list: List<PickerAccount>,
        modifier: GlanceModifier = GlanceModifier,
    ) {
        // Same padding as the other pages.
        Column(modifier = modifier.padding(top = 8.dp)) {
            // The header row has the same fixed height as on the category page.
            Row(
                modifier = GlanceModifier.fillMaxWidth().height(TopBarHeight),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The header content comes from another object and is given this row's scope.
                ComposableSingletons.accountPickerHeader(this)
            }
            // The gap separates the header row from the list.
            Spacer(modifier = GlanceModifier.height(8.dp))
            // The list takes the height left below the header.
            LazyColumn(modifier = GlanceModifier.fillMaxWidth().defaultWeight()) {
                // Each entry is drawn for its index in the decoded account list.
                items(count = list.size, itemId = AccountPickerKey(list)) { index ->
                    AccountPickerItem(list).invoke(this, index)
                }
            }
        }
    }

    /**
     * The preference keys are public so code outside this class can read and write the same widget
     * state; the layout constants are private.
     */
    companion object {
        // Amount-entry state
        val amountTextKey = stringPreferencesKey("quick_transaction_amount_text")
        /**
         * A missing value is read as false, so the Expense segment is selected by default.
         */
        val isIncomeKey = booleanPreferencesKey("quick_transaction_is_income")

        // Picker-page state
        val pageKey = stringPreferencesKey("quick_transaction_page")
        /**
         * Any other pageKey value, or none, shows the calculator.
         */
        const val PageCategoryPicker = "category_picker"
        /**
         * Compared against pageKey in Content; any other value, or none, shows the calculator.
         */
        const val PageAccountPicker = "account_picker"

        // Picker data (encoded lists)
        val categoriesTreeKey = stringPreferencesKey("quick_transaction_categories_tree")
        /**
         * An encoded account list, decoded only when the account page is shown.
         */
        val accountsKey = stringPreferencesKey("quick_transaction_accounts")

        // Selected category (sub-category id + name)
        val selectedSubcategoryIdKey = stringPreferencesKey("quick_transaction_selected_subcategory_id")
        /**
         * The name is kept next to the id so the button shows it; Content checks the id, not the
         * name, to decide whether a category is selected.
         */
        val selectedSubcategoryNameKey = stringPreferencesKey("quick_transaction_selected_subcategory_name")
        // Selected account
        val selectedAccountIdKey = stringPreferencesKey("quick_transaction_selected_account_id")
        /**
         * Written with the id by provideGlance the first time a default account is found.
         */
        val selectedAccountNameKey = stringPreferencesKey("quick_transaction_selected_account_name")

        /**
         * These markers go in the keypad lists next to digit strings, and KeypadKey checks for
         * them before the digit branch.
         */
        private const val BackspaceKey = "backspace"
        /**
         * It is checked in KeypadKey before the digit branch, so it is never sent as a digit.
         */
        private const val ClearKey = "clear"
        /** Alpha applied to a key's colour when the key is disabled (e.g. Save with no valid amount). */
        private const val DisabledKeyAlpha = 0.5f

        // Responsive layout fractions
        private const val DisplayHeightFraction = 0.16f   // ~16% of the widget height for display
        /**
         * Applied to the clamped display height, so the font ranges from 22 sp at 40 dp to 35.2 sp
         * at 64 dp.
         */
        private const val FontFraction = 0.55f             // 55% of display height

        // Fixed-dp constants
        private val KeySpacing = 4.dp
        /**
         * The header row height on both picker pages.
         */
        private val TopBarHeight = 28.dp
        // Spacing between the type control, category button, and account button.
        private val ControlsSpacing = 4.dp
        // Inset subtracted from a slot before splitting it into the two type segments.
        private val SelectorChromeInset = 3.dp
        /**
         * The outer height of both the type control and the picker buttons; their inner fills are
         * 2 dp smaller.
         */
        private val SegmentHeight = 28.dp
        // Corner radius of the type control and picker buttons.
        private val TypeSegmentRadius = 6.dp

        // Absolute display-height clamps.
        private val MinDisplayHeight = 40.dp
        /**
         * Caps the display on tall widgets so the keypad keeps most of the height.
         */
        private val MaxDisplayHeight = 64.dp
    }
}
