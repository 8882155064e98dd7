// Stand-in for OkGo's AbsCallback (com.lzy.okgo, not served): how a request's answer is turned
// into T and handed back. Only the members that the project calls.
package com.lzy.okgo.callback

import com.lzy.okgo.model.Response

abstract class AbsCallback<T> {

    abstract fun convertResponse(response: okhttp3.Response): T

    abstract fun onSuccess(response: Response<T>)

    open fun onError(response: Response<T>) {
        response.exception?.printStackTrace()
    }
}
