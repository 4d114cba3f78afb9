package com.obdetia.feature.quicktransaction

import com.obdetia.core.model.Account

/**
 * Serializes the account list Glance state has to carry into a compact, single-string form.
 *
 * Entries are separated by [EntrySeparator] (U+0001) and an entry's fields by [FieldSeparator] (U+0003) —
 * non-printing control characters a real budget account name never contains; every field is also sanitized
 * of control characters on encode as a belt-and-suspenders measure.
 */
internal object AccountListCodec {

    private const val EntrySeparator = "\u0001"
    private const val FieldSeparator = "\u0003"

    fun encode(accounts: List<PickerAccount>): String =
        accounts.joinToString(EntrySeparator) { account ->
            account.id.sanitized() + FieldSeparator + account.name.sanitized() + FieldSeparator + account.typeLabel.sanitized()
        }

    fun decode(raw: String): List<PickerAccount> {
        if (raw.isEmpty()) return emptyList()
        return raw.split(EntrySeparator).mapNotNull { entry ->
            val fields = entry.split(FieldSeparator, limit = 3)
            // An entry without exactly three fields is dropped rather than failing the whole list.
            if (fields.size != 3) null else PickerAccount(id = fields[0], name = fields[1], typeLabel = fields[2])
        }
    }

    /**
     * Strips every character below U+0020, including both separators, so no field can split an
     * entry or another field on decode.
     */
    private fun String.sanitized(): String = filter { it.code >= 0x20 }
}

internal fun List<Account>.toPickerAccounts(): List<PickerAccount> =
    map { account -> PickerAccount(account.id, account.name, account.type.label) }
