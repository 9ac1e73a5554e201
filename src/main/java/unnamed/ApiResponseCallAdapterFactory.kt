/*
 * Lets Retrofit suspend methods declared to return ApiResponse<T> (which Retrofit sees as
 * Call<ApiResponse<T>>) receive every HTTP reply as a value. The factory checks the declared type
 * and tells Retrofit to convert the body as T. It then wraps each raw call in WrapCall. WrapCall
 * forwards the control methods to the wrapped call and rewraps results in execute and enqueue.
 */
package unnamed

import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Lets service methods return ApiResponse<T>: every HTTP reply (2xx or not) becomes an ApiResponse;
 * transport failures are still thrown. Other return types (retrofit2.Response) are left to Retrofit.
 */
class ApiResponseCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try its other adapters; a raw Call with no type argument is
        // skipped as well.
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val wrapper = getParameterUpperBound(0, returnType)
        // Only a parameterised ApiResponse is adapted, so methods returning Response<T>, such as
        // submitGameBids, fall through to Retrofit's own handling.
        if (getRawType(wrapper) != ApiResponse::class.java || wrapper !is ParameterizedType) return null
        // bodyType is the T the converter parses, e.g. BalanceData for ApiResponse<BalanceData>.
        val bodyType = getParameterUpperBound(0, wrapper)
        return object : CallAdapter<Any, Call<ApiResponse<Any>>> {
            override fun responseType(): Type = bodyType
            override fun adapt(call: Call<Any>): Call<ApiResponse<Any>> = WrapCall(call)
        }
    }
}

private class WrapCall<T>(private val delegate: Call<T>) : Call<ApiResponse<T>> {
    /**
     * Every reply becomes a successful Response, so a suspend caller never gets an HttpException;
     * a 404 yields ApiResponse(false, null body, 404, message), since Retrofit gives no body() for
     * non-2xx replies.
     */
    private fun wrap(r: Response<T>): Response<ApiResponse<T>> =
        Response.success(ApiResponse(r.isSuccessful, r.body(), r.code(), r.message()))

    override fun enqueue(callback: Callback<ApiResponse<T>>) {
        delegate.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // The wrapper, not the inner call, is reported so the callback sees the Call it
                // was handed.
                callback.onResponse(this@WrapCall, wrap(response))
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // Network and conversion failures pass through unchanged, so coroutine callers
                // still get the exception.
                callback.onFailure(this@WrapCall, t)
            }
        })
    }

    override fun execute(): Response<ApiResponse<T>> = wrap(delegate.execute())
    /**
     * A Call runs only once, so a clone wraps a fresh clone of the wrapped call.
     */
    override fun clone(): Call<ApiResponse<T>> = WrapCall(delegate.clone())
    override fun isExecuted(): Boolean = delegate.isExecuted
    override fun cancel() = delegate.cancel()
    override fun isCanceled(): Boolean = delegate.isCanceled
    override fun request(): Request = delegate.request()
    override fun timeout(): Timeout = delegate.timeout()
}
