/*
 * Declares one Retrofit endpoint that posts an email and password as form fields to sendmail.php
 * and returns the reply as a String call.
 */
package ralretia.tech.pinit.api

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiService {
    @FormUrlEncoded
    @POST("sendmail.php")
    fun sendForgotMail(@Field("email") email: String, @Field("password") password: String): Call<String>
}
