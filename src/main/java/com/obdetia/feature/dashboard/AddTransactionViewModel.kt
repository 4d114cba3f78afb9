package com.obdetia.feature.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdetia.core.database.AccountRepository
import com.obdetia.core.database.TransactionRepository
import com.obdetia.core.model.Account
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * State holder for the manual transaction entry screen.
 *
 * Holds the built amount as a string (decimal construction at the source — no float
 * reconstruction after the fact) plus the entry selections: subcategory,
 * account, income/expense sign, date (defaulted to today), and optional note.
 */
class AddTransactionViewModel(
    private val repository: TransactionRepository = TransactionRepository.getInstance(),
    private val accountRepository: AccountRepository = AccountRepository.getInstance(),
    private val today: () -> LocalDate = { LocalDate.now() },
) : ViewModel() {

    /** All accounts. */
    val accounts: StateFlow<List<Account>> = accountRepository.accounts

    /**
     * Raw digit entry for the amount display, e.g. "42.50". Decimal because it
     * is CONSTRUCTED entry, not a measurement parsed from floats.
     */
    private val _amountText = MutableStateFlow("")
    val amountText: StateFlow<String> = _amountText

    /** Selected subcategory id, or null if not yet chosen. */
    private val _selectedSubcategoryId = MutableStateFlow<String?>(null)
    val selectedSubcategoryId: StateFlow<String?> = _selectedSubcategoryId

    /**
     * Selected account id. Initialized to the default account's id once accounts are loaded.
     */
    internal val _selectedAccountId = MutableStateFlow<String?>(null)
    val selectedAccountId: StateFlow<String?> = _selectedAccountId

    /**
     * Explicit sign toggle: false = expense, true = income.
     * Signs are explicit; this value is captured at save time.
     */
    private val _isIncome = MutableStateFlow(false)
    val isIncome: StateFlow<Boolean> = _isIncome

    /**
     * The structural date field, defaulted to today when the screen
     * opens; users retro-enter by changing it. Local date, no time.
     */
    private val _selectedDate = MutableStateFlow(today())
    val selectedDate: StateFlow<LocalDate> = _selectedDate

    /** Optional free-text note (max 50 chars); null when blank at save. */
    private val _note = MutableStateFlow("")
    val note: StateFlow<String> = _note

    /** True once the user has manually picked an account; prevents auto-override. */
    internal var accountManuallySelected = false

    private var saving = false

    init {
        // Initialize selected account to the default account once accounts are loaded.
        // Only set if the user hasn't manually selected yet.
        viewModelScope.launch {
            // Keeps collecting for the ViewModel's lifetime, so a list that loads late still fills
            // in the default account.
            accountRepository.accounts.collect { accountList ->
                if (!accountManuallySelected && _selectedAccountId.value == null) {
                    // If several accounts are flagged default, the first in list order wins.
                    val default = accountList.firstOrNull { it.isDefault }
                    if (default != null) {
                        _selectedAccountId.value = default.id
                    }
                }
            }
        }
    }

    /** Append a digit to the amount, respecting integer/decimal digit limits. */
    fun onDigit(digit: String) {
        val current = _amountText.value
        val dotIndex = current.indexOf('.')
        // For "42.5", dotIndex is 2, so 4 - 2 - 1 = 1 fractional digit.
        val fractionalDigits = if (dotIndex >= 0) current.length - dotIndex - 1 else 0

        if (dotIndex >= 0) {
            // Already has a decimal point — only allow adding to the fractional part
            // if under the limit.
            if (fractionalDigits >= MAX_DECIMAL_DIGITS) return
        } else {
            // No decimal point yet — only allow adding to the integer part if under
            // the limit.
            if (current.length >= MAX_INTEGER_DIGITS) return
        }

        // Leading zeros are kept, so "007" is later parsed as 7.0.
        _amountText.value = current + digit
    }

    /** Add a decimal point (once). A leading "." becomes "0.". */
    fun onDot() {
        val current = _amountText.value
        if (current.contains('.')) return
        // The text is never just ".", and a dot is never added after the eight-digit limit is
        // reached.
        _amountText.value = if (current.isEmpty()) "0." else "$current."
    }

    /** Remove the last entry character. */
    fun onBackspace() {
        val current = _amountText.value
        if (current.isEmpty()) return
        val trimmed = current.dropLast(1)
        // Never leave a dangling trailing "."
        _amountText.value = if (trimmed.endsWith('.')) trimmed.dropLast(1) else trimmed
    }

    /** Select a subcategory for this transaction. */
    fun selectSubcategory(id: String) {
        _selectedSubcategoryId.value = id
    }

    /**
     * Select an account and mark it as manually chosen, preventing auto-override
     * by the initializer.
     */
    fun selectAccount(id: String) {
        // This flag is never cleared, so the init collector never replaces the selection
        // afterwards.
        accountManuallySelected = true
        _selectedAccountId.value = id
    }

    /** Set the income (true) / expense (false) sign toggle. */
    fun setIncome(isIncome: Boolean) {
        _isIncome.value = isIncome
    }

    /** Change the transaction date (retro-entry). */
    fun selectDate(date: LocalDate) {
        _selectedDate.value = date
    }

    /** Update the optional note, capped at [NOTE_MAX_LENGTH] characters. */
    fun updateNote(text: String) {
        // Longer input, such as pasted text, is cut to the first 50 characters rather than
        // rejected.
        _note.value = text.take(NOTE_MAX_LENGTH)
    }

    /**
     * Persist the transaction (async) and reset the form on completion. [onSaved]
     * fires after the insert + reset land — the UI dismisses the sheet from
     * there, so the just-logged transaction is visible the moment the dashboard
     * updates. Returns true when a save was launched, false if
     * the input wasn't submittable or a save is already in flight.
     *
     * Amount, date, and note are captured synchronously before the coroutine so
     * the final values are persisted even though the form reset clears them afterward.
     */
    fun addTransaction(onSaved: () -> Unit = {}): Boolean {
        val sub = _selectedSubcategoryId.value
        val acc = _selectedAccountId.value
        // The null checks repeat isSubmittable so that sub and acc smart-cast to String for the
        // insert below.
        if (saving || !isSubmittable(_amountText.value, sub, acc) || sub == null || acc == null) {
            return false
        }
        // Set before launching, so repeat taps during the insert return false; cleared only after
        // the reset.
        saving = true
        // Capture values before launching the coroutine — the reset happens after
        // the insert completes and would clear them if read lazily inside.
        val amount = parsedAmount()
        val date = _selectedDate.value
        // A whitespace-only note is stored as null. Any other note is stored untrimmed.
        val capturedNote = _note.value.ifBlank { null }
        val capturedIsIncome = _isIncome.value
        viewModelScope.launch {
            repository.addTransaction(
                amount = amount,
                subcategoryId = sub,
                date = date,
                note = capturedNote,
                isIncome = capturedIsIncome,
                accountId = acc,
            )
            // Reset back to a blank form: zero amount, no subcategory, the default
            // account, expense sign, today's date, no note.
            _amountText.value = ""
            _selectedSubcategoryId.value = null
            // Reads the current snapshot. With no default account the selection becomes null, and
            // saving is blocked until one is picked.
            val defaultAccount = accountRepository.accounts
                .value.firstOrNull { it.isDefault }
            _selectedAccountId.value = defaultAccount?.id
            _isIncome.value = false
            // today() is called again, so a form left open past midnight resets to the new date.
            _selectedDate.value = today()
            _note.value = ""
            saving = false
            onSaved()
        }
        return true
    }

    // A trailing dot is dropped first, so "42." gives 42.0. Unparseable text gives 0.0, which
    // isSubmittable has already rejected.
    private fun parsedAmount(): Double {
        val text = _amountText.value
        if (text.isEmpty()) return 0.0
        val normalized = if (text.endsWith('.')) text.dropLast(1) else text
        return normalized.toDoubleOrNull() ?: 0.0
    }
}

/** UI cap on the optional note. */
const val NOTE_MAX_LENGTH = 50

/** Integer-part digit limit for the numeric keypad entry. */
private const val MAX_INTEGER_DIGITS = 8

/** Decimal-part digit limit for the numeric keypad entry. */
private const val MAX_DECIMAL_DIGITS = 2

/**
 * A saveable transaction needs a STRICTLY positive amount, a chosen subcategory,
 * and an account. Blank or zero amounts do not submit.
 */
fun isSubmittable(amountText: String, subcategoryId: String?, accountId: String?): Boolean {
    // "5." counts as 5.0. Blank text yields null and then 0.0, which fails the strictly-positive
    // check.
    val value = amountText.removeSuffix(".").toDoubleOrNull() ?: 0.0
    return value > 0.0 && subcategoryId != null && accountId != null
}
