/*
 * Retrofit GET call that fetches ad settings as JSON from a caller-supplied URL.
 */
package com.eltefen.codebhak.interfaces

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface BackendApiInterface {
    @GET
    fun getAdSettings(@Url url: String): Call<JsonObject>
}
