/*
 * Asks the Matter product service whether a product id checks out, retrying up to four times with
 * doubling waits on a background IO coroutine. checkProduct turns the callback-based MatterModel
 * query into a suspending call that returns a Result. checkProductWithRetry loops over it and
 * calls the listener once: with true on the first success, or with an error after the last
 * attempt.
 */
package com.calverex.sdk.matter.activator

import com.calverex.sdk.matter.config.MatterErrorCode
import com.calverex.sdk.matter.model.bean.ProductResult
import com.calverex.sdk.matterlib.MatterModel
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.sdk.api.IThingDataCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class ProductChecker {
    /**
     * Each attempt uses a fresh MatterModel. Both callback branches resume the continuation, so
     * the suspension ends either way.
     */
    private suspend fun checkProduct(pid: String, options: String): Result = suspendCancellableCoroutine { continuation ->
        val model = MatterModel()
        model.getProductResult(pid, options, object : IThingDataCallback<ProductResult> {
            override fun onSuccess(result: ProductResult?) {
                if (result != null) {
                    L.i("thing_matter_pair ", "checkProduct: $result")
                    // A non-null result whose success flag is false still counts as a failed
                    // attempt and is retried.
                    continuation.resume(Result.success(result.success))
                } else {
                    continuation.resume(Result.failure("Result is null"))
                }
            }

            override fun onError(errorCode: String?, errorMessage: String?) {
                continuation.resume(Result.failure(errorMessage ?: "Unknown error"))
            }
        })
    }

    fun checkProductWithRetry(pid: String, options: String, listener: IThingDataCallback<Boolean>) {
        val maxRetries = 4
        val baseDelay = 2000L

        // The listener is called on an IO dispatcher thread, not on the caller's thread.
        CoroutineScope(Dispatchers.IO).launch {
            for (i in 0 until maxRetries) {
                if (i > 0) {
                    // Waits before attempts 1, 2 and 3 are 2000, 4000 and 8000 ms, so at most 14 s
                    // of waiting in total.
                    val delayTime = baseDelay * (1 shl (i - 1))
                    delay(delayTime)
                }
                val result = checkProduct(pid, options)
                if (result.isSuccess) {
                    listener.onSuccess(true)
                    return@launch
                }
                // Only the final attempt's failure is reported, with that attempt's message.
                if (i == maxRetries - 1) {
                    listener.onError(MatterErrorCode.PID_NOT_EXIST, result.errorMsg)
                }
            }
        }
    }

    data class Result(
        val isSuccess: Boolean,
        val errorMsg: String? = null
    ) {
        companion object {
            fun success(isSuccess: Boolean): Result = Result(isSuccess)
            fun failure(errorMsg: String): Result = Result(false, errorMsg)
        }
    }
}
