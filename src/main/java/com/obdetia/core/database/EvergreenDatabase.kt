package com.obdetia.core.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection

@Database(
    entities = [
        CategoryEntity::class,
        SubcategoryEntity::class,
        TransactionEntity::class,
        AccountEntity::class,
        RecurringJobEntity::class,
        PendingRecurringEntity::class,
        MonthlySnapshotEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
abstract class EvergreenDatabase : RoomDatabase() {
    abstract fun accountDao(): AccountDao
    abstract fun transactionDao(): TransactionDao
    abstract fun categoryDao(): CategoryDao
    abstract fun snapshotDao(): SnapshotDao
    abstract fun recurringJobDao(): RecurringJobDao
    abstract fun pendingRecurringDao(): PendingRecurringDao

    /** The first creation of the database stores the seed categories and the system category. */
    private object SeedCallback : Callback() {
        override fun onCreate(connection: SQLiteConnection) {
            val (categories, subcategories) = SeedCategories.entities()
            connection.prepare(
                "INSERT INTO categories (id, name, icon_key, sort_order) VALUES (?, ?, ?, ?)",
            ).use { statement ->
                for (category in categories + SystemCategories.categoryEntity()) {
                    statement.bindText(1, category.id)
                    statement.bindText(2, category.name)
                    statement.bindText(3, category.iconKey)
                    statement.bindLong(4, category.sortOrder.toLong())
                    statement.step()
                    statement.reset()
                }
            }
            connection.prepare(
                "INSERT INTO subcategories (id, categoryId, name, monthlyBudget, sortOrder) VALUES (?, ?, ?, ?, ?)",
            ).use { statement ->
                for (subcategory in subcategories + SystemCategories.subcategoryEntity()) {
                    statement.bindText(1, subcategory.id)
                    statement.bindText(2, subcategory.categoryId)
                    statement.bindText(3, subcategory.name)
                    statement.bindDouble(4, subcategory.monthlyBudget)
                    statement.bindLong(5, subcategory.sortOrder.toLong())
                    statement.step()
                    statement.reset()
                }
            }
        }
    }

    companion object {
        @Volatile
        private var instance: EvergreenDatabase? = null

        fun getInstance(context: Context): EvergreenDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    EvergreenDatabase::class.java,
                    "evergreen.db",
                ).addCallback(SeedCallback).build().also { instance = it }
            }
    }
}
