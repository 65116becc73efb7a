package com.renrevia.app.pratibadikalam.model

import androidx.room.Entity

/**
 * One page of a paper on a date; the pages of other dates and papers are separate rows.
 */
@Entity(tableName = "news_paper_list", primaryKeys = ["paperName", "paperDate", "page"])
data class NewsPaperListDB(
    val page: Int,
    val url: String,
    val paperName: String,
    val paperDate: String
)
