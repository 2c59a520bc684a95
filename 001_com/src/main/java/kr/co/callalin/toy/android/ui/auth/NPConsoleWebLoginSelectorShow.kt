/*
 * Wraps an activity and a login listener as a no-argument function; calling it shows the default
 * login selector and passes each result, cast to ToyLoginResult, to the listener.
 */
package kr.co.callalin.toy.android.ui.auth

import android.app.Activity

import kr.co.callalin.npaccount.auth.NXToyAuthManager
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult

private class NPConsoleWebLoginSelectorShow(private val activity: Activity, private val loginListener: (ToyLoginResult) -> Unit) : () -> Unit {

    override fun invoke() {
        showLoginSelector()
    }

    fun showLoginSelector() {
        NXToyAuthManager.getInstance().showDefaultLoginSelector(activity){
            loginListener(it as ToyLoginResult)
        }
    }
}
