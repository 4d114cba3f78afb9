/*
 * Holds account screen state: the shared repository's account list and per-account balances are
 * exposed directly as StateFlows, and each edit is forwarded to that repository in a coroutine on
 * viewModelScope. Writes return nothing, so callers see results only when those flows emit again.
 */
package com.obdetia.feature.accounts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdetia.core.database.AccountBalance
import com.obdetia.core.database.AccountRepository
import com.obdetia.core.model.Account
import com.obdetia.core.model.AccountType
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AccountsViewModel : ViewModel() {
    val accounts: StateFlow<List<Account>> = AccountRepository.getInstance().accounts
    val accountBalances: StateFlow<Map<String, AccountBalance>> = AccountRepository.getInstance().accountBalances

    fun addAccount(name: String, type: AccountType, initialBalance: Double? = null) {
        viewModelScope.launch {
            AccountRepository.getInstance().addAccount(name, type, initialBalance)
        }
    }

    fun updateAccount(accountId: String, name: String, type: AccountType) {
        viewModelScope.launch {
            AccountRepository.getInstance().updateAccount(accountId, name, type)
        }
    }

    fun setDefaultAccount(accountId: String, makeDefault: Boolean) {
        viewModelScope.launch {
            val repo = AccountRepository.getInstance()
            // When makeDefault is false the repository call takes no id, so accountId goes unused.
            if (makeDefault) repo.setDefaultAccount(accountId) else repo.clearDefaultAccount()
        }
    }

    fun deleteAccount(accountId: String, deleteTransactions: Boolean) {
        viewModelScope.launch {
            // Routes removal to softDeleteAccount, passing the deleteTransactions flag through
            // unchanged.
            AccountRepository.getInstance().softDeleteAccount(accountId, deleteTransactions)
        }
    }
}
