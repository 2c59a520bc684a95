package com.callalin.platform.inface.network

/**
 * What a call made through NXPOkHttpClient carries besides its own request: the headers added to
 * each call.
 */
class NXPRequest(val headers: Map<String, String>? = null)
