/*
 * Keeps one Room database for the whole process, stored as news_database and holding only the page
 * table, which getInstance builds on first use and returns after that.
 */
package com.renrevia.app.pratibadikalam.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.renrevia.app.pratibadikalam.model.NewsPaperListDB

@Database(entities = [NewsPaperListDB::class], version = 1, exportSchema = false)
abstract class NewsDatabase : RoomDatabase() {

    abstract val newsDao: NewsDao

    companion object {
        @Volatile
        private var INSTANCE: NewsDatabase? = null

        fun getInstance(context: Context): NewsDatabase {
            synchronized(this) {
                // Built on the application context so the held instance outlives no activity, and
                // inside the lock so concurrent first calls build only one database.
                return INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    NewsDatabase::class.java,
                    "news_database"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
