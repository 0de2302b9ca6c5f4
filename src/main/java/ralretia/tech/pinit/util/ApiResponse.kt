/*
 * Turns a Retrofit result into one of three cases, so callers can branch with when on ApiResponse.
 */
package ralretia.tech.pinit.util

import retrofit2.Response

/**
 * The result of one Retrofit call: a body, no body (HTTP 204 or a null body), or an error message.
 */
sealed class ApiResponse<T> {
    companion object {
        fun <T> create(error: Throwable): ApiErrorResponse<T> {
            // A throwable with no message becomes Constants.ERROR_UNKNOWN.
            return ApiErrorResponse(error.message ?: Constants.ERROR_UNKNOWN)
        }

        fun <T> create(response: Response<T>): ApiResponse<T> {
            return if (response.isSuccessful) {
                val body = response.body()
                // A successful 204 counts as empty whatever body() returns.
                if (body == null || response.code() == 204) {
                    ApiEmptyResponse()
                } else {
                    ApiSuccessResponse(body)
                }
            } else {
                val msg = response.errorBody()?.string()
                // The error body's text is preferred; e.g. a 404 with an empty error body yields
                // response.message() instead.
                val errorMsg = if (msg.isNullOrEmpty()) response.message() else msg
                ApiErrorResponse(errorMsg ?: Constants.ERROR_UNKNOWN)
            }
        }
    }
}

class ApiEmptyResponse<T> : ApiResponse<T>()

data class ApiSuccessResponse<T>(val body: T) : ApiResponse<T>()

data class ApiErrorResponse<T>(val errorMessage: String) : ApiResponse<T>()
