/*
 * Wraps NUICart calls so callers get the older callback result types instead of a Kotlin Result.
 * Each method starts a new coroutine on the main dispatcher, creates a fresh NUICart, and turns
 * success or failure into one callback. The cartId that initCart reports is the value that
 * addCartItem and showCart take. No state is kept between calls.
 */
package kr.co.callalin.npaccount.cart

import android.app.Activity
import android.content.Context

import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.cart.NUICart
import com.callalin.platform.ui.model.NUIError

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kr.co.callalin.npaccount.auth.result.NPInitCartResult
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.listener.NPCloseListener

@ExcludeFromDocs
class NPCart {
    fun initCart(context: Context, shopId: String = "1", callback: (NPInitCartResult) -> Void) {
        CoroutineScope(Dispatchers.Main).launch {
            val result = NUICart().initCart(context, shopId)
            result.onFailure {
                // The failure is taken to be an NUIError, and its code, message and detail become
                // the result's fields.
                val error = (it as NUIError)
                callback(NPInitCartResult(error.code, error.message, error.detail))
            }

            // On success the new cart id is the only value passed to NPInitCartResult.
            result.onSuccess { cartId ->
                callback(NPInitCartResult(cartId))
            }
        }
    }

    fun addCartItem(
        context: Context,
        cartId: String,
        items: List<NPCartItem>,
        callback: (NXToyResult) -> Void
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            // Each item becomes a string map, e.g. NPCartItem("a", 2) gives
            // {"productId":"a","quantity":"2"}; NPStoreDelegateImpl.purchase reads the quantity
            // back with toInt.
            val products = items.map { item ->
                mapOf("productId" to item.productId, "quantity" to item.quantity.toString())
            }
            val result = NUICart().addCartItem(context, cartId, products)
            result.onFailure {
                val error = (it as NUIError)
                callback(NXToyResult(error.code, error.message, error.detail))
            }

            result.onSuccess {
                // A default NXToyResult is what signals success here.
                callback(NXToyResult())
            }
        }
    }

    fun showCart(activity: Activity, cartId: String, closeListener: NPCloseListener?) {
        CoroutineScope(Dispatchers.Main).launch {
            val cart = NUICart()
            // The delegate carries the cartId so the cart screen can call back for purchase and
            // product lookup.
            val delegate = NPStoreDelegateImpl(cartId)

            val result = cart.showCart(activity, delegate)
            result.onFailure {
                val error = (it as NUIError)
                // Both paths tag the close result with screenName "ShowCart"; if closeListener is
                // null the outcome is dropped.
                NXToyCloseResult(error.code, error.message, error.detail).also { result ->
                    result.screenName = "ShowCart"
                    closeListener?.onClose(result)
                }
            }

            result.onSuccess {
                NXToyCloseResult().also { result ->
                    result.screenName = "ShowCart"
                    closeListener?.onClose(result)
                }
            }
        }
    }
}
