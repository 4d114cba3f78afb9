/*
 * Declares the Room database of seven tables at schema version 1 and hands out one shared
 * instance. getInstance builds it on first use from the application context, with a callback that
 * seeds categories when the file is first created. The DAO accessors are abstract and are supplied
 * by the database's implementing class.
 */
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
        /**
         * Categories are inserted before subcategories because each subcategory's categoryId
         * refers to a category row.
         */
        override fun onCreate(connection: SQLiteConnection) {
            val (categories, subcategories) = SeedCategories.entities()
            CategoryDao_Impl.__insertAdapterOfCategoryEntity
                .insert(connection, categories + SystemCategories.categoryEntity())
            CategoryDao_Impl.__insertAdapterOfSubcategoryEntity
                .insert(connection, subcategories + SystemCategories.subcategoryEntity())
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
