// Stand-in for OkGo (com.lzy.okgo, not served): GET requests over OkHttp, answered through an
// AbsCallback. Only the members that the project calls.
package com.lzy.okgo

import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.HttpUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

object OkGo {
    private val client = OkHttpClient()

    fun <T> get(url: String) = GetRequest<T>(url)

    class GetRequest<T>(url: String) {
        private val request = Request.Builder().url(url)

        fun headers(key: String, value: String) = apply { request.header(key, value) }

        fun tag(tag: Any) = apply { request.tag(tag) }

        /** convertResponse runs on OkHttp's thread; onSuccess or onError then on the main thread. */
        fun execute(callback: AbsCallback<T>) {
            client.newCall(request.build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    HttpUtils.runOnUiThread { callback.onError(Response(null, e)) }
                }

                override fun onResponse(call: Call, response: okhttp3.Response) {
                    val body = try {
                        response.use {
                            if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                            callback.convertResponse(it)
                        }
                    } catch (e: Throwable) {
                        HttpUtils.runOnUiThread { callback.onError(Response(null, e)) }
                        return
                    }
                    HttpUtils.runOnUiThread { callback.onSuccess(Response(body)) }
                }
            })
        }
    }
}
