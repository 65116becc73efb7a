package com.renrevia.app.pratibadikalam.network

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import kotlinx.coroutines.Deferred
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The news server's address is a setting: the system property "pratibadikalam.newsServer",
 * else the server on this machine.
 */
private val BASE_URL = System.getProperty("pratibadikalam.newsServer", "http://localhost:8089/")

/**
 * The pages of one paper on one date: the page PDFs' URLs in page order.
 */
data class NewsPaperProperty(
    val pages: List<String>?,
    val totalPages: String?,
    val publishedAt: String?
)

interface NewsApiService {
    // The call does not block; the response or failure arrives through the Deferred.
    @GET("newspaper")
    fun getNewsPaperAsync(
        @Query("paperName") paperName: String,
        @Query("date") date: String
    ): Deferred<NewsPaperProperty>
}

object NewsApi {
    /**
     * The service is built once on first use; later changes to the server property are not seen,
     * and Retrofit needs the base URL to end with a slash.
     */
    val retrofitService: NewsApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
            .create(NewsApiService::class.java)
    }
}
