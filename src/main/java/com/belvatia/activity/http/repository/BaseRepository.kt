/*
 * Base for repositories that share one OkHttp client and one Retrofit instance. Each subclass
 * names its service interface as the type argument, and api reads it by reflection on first use.
 * Calls go either through request, a suspend wrapper that returns a Resource, or through Rx
 * streams whose failures handleError turns into ApiException. Every request passes through an
 * interceptor that takes its host from HostConfig and adds the auth headers.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.config.HostConfig
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.http.auth.AuthProvider
import com.belvatia.activity.http.exception.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.ParameterizedType
import java.util.concurrent.TimeUnit

/**
 * A repository over the Retrofit service of its type argument.
 */
abstract class BaseRepository<Api : Any> {

    @Suppress("UNCHECKED_CAST")
    protected val api: Api by lazy {
        // Works only when the runtime class extends BaseRepository<SomeApi> directly; a deeper
        // subclass has no ParameterizedType superclass, and the cast throws.
        createService((javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<Api>)
    }

    /**
     * Runs the call on the io dispatcher: a successful answer with code 0 gives its value, anything
     * else (HTTP error, error code, no server) gives the exception.
     */
    protected suspend fun <T : BaseBean> request(call: suspend () -> Response<T>): Resource<T> =
        withContext(Dispatchers.IO) {
            try {
                val response = call()
                val body = response.body()
                // The checks run in order: an HTTP 200 whose body has code 1001 yields
                // ApiException(1001, msg), while a 500 never reaches the body.
                when {
                    !response.isSuccessful -> Resource(null, ApiException(response.code(), response.message()))
                    body == null -> Resource(null, ApiException(-1, "empty answer"))
                    body.code != 0 -> Resource(null, ApiException(body.code, body.msg))
                    else -> Resource(body, null)
                }
            } catch (e: Exception) {
                // Anything thrown, such as a socket timeout, becomes an ApiException with code -1,
                // unless it was already an ApiException or an HttpException.
                Resource(null, toApiException(e))
            }
        }

    protected fun handleError(error: (ApiException) -> Unit, throwable: Throwable) {
        error(toApiException(throwable))
    }

    /**
     * An HttpException keeps its status code; other throwables get -1 with their message, or their
     * class name when the message is null.
     */
    private fun toApiException(throwable: Throwable) = when (throwable) {
        is ApiException -> throwable
        is HttpException -> ApiException(throwable.code(), throwable.message())
        else -> ApiException(-1, throwable.message ?: throwable.javaClass.simpleName)
    }

    companion object {
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    // The host is read on every request, so a changed host setting applies at once.
                    val host = HttpUrl.get(HostConfig.instance.getHost() + "/")
                    // Only the scheme, host and port are replaced, so the path and query from the
                    // service annotations stay; a host setting without a port gets its scheme's
                    // default port.
                    val url = chain.request().url().newBuilder()
                        .scheme(host.scheme()).host(host.host()).port(host.port()).build()
                    val auth = AuthProvider.DEFAULT
                    // A token is created for every request, and header replaces any header of the
                    // same name that the call set.
                    val token = auth.createToken()
                    chain.proceed(chain.request().newBuilder().url(url)
                        .header("uid", auth.getUserId())
                        .header("device-id", auth.getDeviceId())
                        .header("key", token.key)
                        .header("token", token.token)
                        .build())
                }
                .build()
        }

        private val retrofit: Retrofit by lazy {
            Retrofit.Builder()
                .baseUrl("http://127.0.0.1/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }

        fun <S> createService(service: Class<S>): S = retrofit.create(service)
    }
}
