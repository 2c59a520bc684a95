/*
 * Serves the cart screen's store requests through NPStore. purchase turns the cart's string maps
 * into payment products, reads the user id from the session, builds payment params tagged with
 * this cartId and requests payment. getProducts passes product ids to NPStore.requestProduct. Both
 * report back as an error code, text and detail.
 */
package kr.co.callalin.npaccount.cart

import android.app.Activity
import android.content.Context

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.cart.NUIStoreDelegate
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIPaymentProduct
import com.callalin.platform.ui.store.model.NUIStoreSystemType

import kr.co.callalin.npaccount.store.NPStore

import org.json.JSONObject

@ExcludeFromDocs
class NPStoreDelegateImpl(override val cartId: String = "") : NUIStoreDelegate {

    private fun getSystemType(): NUIStoreSystemType {
        // The GAMANIA environment maps to the Gamania system type, and every other environment
        // maps to Universal.
        return when (NXPService.getAuthenticationEnvironment()) {
            NXPAuthenticationEnvironment.GAMANIA -> NUIStoreSystemType.Gamania
            else -> NUIStoreSystemType.Universal
        }
    }

    override fun purchase(
        activity: Activity,
        products: List<Map<String, String>>,
        meta: Map<String, String>,
        servicePayload: Map<String, String>,
        callback: (Int, String, String) -> Unit
    ) {
        val paymentProducts = products.map { product ->
            NUIPaymentProduct().apply {
                // A missing productId becomes an empty string and a missing quantity becomes 0;
                // "3" becomes 3, while a non-numeric quantity makes toInt throw
                // NumberFormatException.
                productId = product["productId"] ?: ""
                quantity = product["quantity"]?.toInt() ?: 0
            }
        }

        // The meta and service payload maps are copied into JSON objects with the same keys and
        // string values.
        val metaData = JSONObject(meta)

        val servicePayloadData = JSONObject(servicePayload)

        // The user id is read from the current session when purchase runs, not when the delegate
        // is created.
        val userId = NXToySessionManager.getInstance().session.userId

        // cartId is the last builder argument, so the payment is tied to the cart this delegate
        // was created for.
        val params = NUIPaymentParams.Builder(
            userId,
            paymentProducts,
            getSystemType(),
            null,
            metaData,
            servicePayloadData,
            false,
            null,
            cartId
        ).build()

        // The result's three error fields are passed on in every case, including success.
        NPStore().requestPayment(activity, params) { result ->
            callback(result.errorCode, result.errorText, result.errorDetail)
        }
    }

    override fun getProducts(
        context: Context,
        productIds: List<String>,
        callback: (Int, String, String, List<Any>) -> Unit
    ) {
        val store = NPStore()

        // The products list from the result is passed to the callback as is.
        store.requestProduct(
            context = context,
            productIds = productIds,
            listener = { result ->
                callback(result.errorCode, result.errorText, result.errorDetail, result.products)
            }
        )
    }
}
