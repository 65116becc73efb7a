/*
 * Room access to the cached pages: insert overwrites any row with the same paper, date and page,
 * deleteAll empties the table, and getPaperPages returns one paper's pages for a date in ascending
 * page order.
 */
package com.renrevia.app.pratibadikalam.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.renrevia.app.pratibadikalam.model.NewsPaperListDB

@Dao
interface NewsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(page: NewsPaperListDB)

    @Query("DELETE FROM news_paper_list")
    fun deleteAll()

    @Query("SELECT * FROM news_paper_list WHERE paperDate = :date AND paperName = :paperName ORDER BY page")
    fun getPaperPages(date: String, paperName: String): List<NewsPaperListDB>
}
