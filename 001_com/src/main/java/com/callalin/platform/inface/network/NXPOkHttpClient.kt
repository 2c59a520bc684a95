/*
 * Builds an OkHttpClient from the default client's settings with a 60-second connect timeout, no
 * retry on connection failure and header-level logging. When a request is given, an interceptor
 * also adds that request's headers to every outgoing call.
 */
package com.callalin.platform.inface.network

import com.callalin.platform.inface.log.NXPInfaceLog
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

class NXPOkHttpClient(val request: NXPRequest? = null) : OkHttpClient() {
    /**
     * Declared before builder so it is already set when builder's initializer adds it, because
     * property initializers run in order.
     */
    private val networkLogger = HttpLoggingInterceptor { message ->
        NXPInfaceLog.dd("LivestreamOkHttpClient HttpLoggingInterceptor : $message")
    }.apply {
        level = HttpLoggingInterceptor.Level.HEADERS
    }

    override fun clone(): Any {
        return super.clone()
    }

    private val builder = newBuilder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)
        .addInterceptor(networkLogger)

    internal fun build(): OkHttpClient {
        request?.let { optionalRequest: NXPRequest ->
            val interceptor: Interceptor = Interceptor { chain ->
                val builder = chain.request().newBuilder()
                // Headers are added, not replaced, so a name already on the call ends up with both
                // values.
                optionalRequest.headers?.forEach {
                    builder.addHeader(it.key, it.value)
                }
                chain.proceed(builder.build())
            }

            builder.addInterceptor(interceptor)
        }
        return builder.build()
    }
}
