/*
 * Implements the platform UI login delegate by passing each sign-in, sign-out, account change,
 * credential cleanup and password-reset request to the NXToyAuthManager singleton. The caller's
 * listener gets the manager's result unchanged. The other methods open screens: the ban popup, the
 * terms or privacy web page, the login history dialog and the arena account migration dialog.
 * Migration is the one path with ordered steps: it checks the result type, stores the new guid and
 * token in the session, and only then shows the dialog. The class keeps no state of its own and
 * looks up the singleton on every call.
 */
package kr.co.callalin.npaccount.auth

import android.app.Activity

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.toylog.ToyLog
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener

import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil
import kr.co.callalin.mdev.android.web.NXPWebInfo
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import kr.co.callalin.npaccount.board.NXBoardManager
import kr.co.callalin.npaccount.services.NXPBanUserHandler
import kr.co.callalin.toy.android.ui.auth.arena.migration.NUIArenaAccountMigrationDialog
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryAlertType
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryDialog

class NXPLoginViewDelegateImpl : NUILoginViewDelegate {
    override fun loginWithType(
        activity: Activity,
        providerCode: Int,
        loginListener: (NXToyResult) -> Unit
    ) {
        // Each forwarding lambda like this one hands the result to the listener untouched, so
        // error codes come from NXToyAuthManager alone.
        NXToyAuthManager.getInstance().loginWithType(activity, providerCode) { result ->
            loginListener(result)
        }
    }

    override fun signInWithPendingAuthenticationInfo(activity: Activity, loginListener: (NXToyResult) -> Unit) {
        NXToyAuthManager.getInstance().signInWithPendingAuthenticationInfo(activity) { result ->
            loginListener(result)
        }
    }

    override fun signInWithAuthInfo(activity: Activity, authInfo: NXPProviderAuthenticationInfo, loginListener: (NXToyResult) -> Unit) {
        // postSignInRequest takes the auth info before the activity, the reverse of this method's
        // parameter order.
        NXToyAuthManager.getInstance().postSignInRequest(authInfo, activity) { result ->
            loginListener(result)
        }
    }

    override fun showBannedUserPopup(activity: Activity, result: NXToyResult) {
        // The handler is built and given the result at once, so the handler alone decides from the
        // result what the popup shows.
        NXPBanUserHandler(activity) {
            // The ban popup's result needs no handling here
        }.onResult(result)
    }

    override fun showTermsAndPrivacyPolicyWeb(activity: Activity, clickedText: String, termsLinkText: String) {
        // Plain string equality picks the page: clicked "Terms" with termsLinkText "Terms" opens
        // the terms URL, and any other text, including an empty string, opens the privacy policy
        // URL.
        val url = if (clickedText == termsLinkText) {
            NXPArenaUtil.getTermURL()
        } else {
            NXPArenaUtil.getPolicyURL()
        }
        val webInfo = NXPWebInfo(url).apply {
            // The web page is shown without a title bar.
            setTitleBar(false)
        }
        NXBoardManager.getInstance().showWeb(activity, webInfo, true, null)
    }

    override fun showLoginHistoryDialog(activity: Activity) {
        // The dialog is always created with the AGREE alert type and shown under the tag
        // "NPDialogBase".
        NXPLoginHistoryDialog.newInstance(activity, NXPLoginHistoryAlertType.AGREE).showDialog(activity, "NPDialogBase")
    }

    override fun showArenaMigrationDialog(activity: Activity, result: NXToyResult, lastTriedProviderCode: Int, successCallback: () -> Unit, failCallback: (Int, String) -> Unit) {
        // On any other result type the method logs and returns, and neither successCallback nor
        // failCallback is called, so the caller hears nothing back.
        if (result !is ToyLoginResult) {
            ToyLog.e("[LoginSelector] signInResult type is unexpected. resultClass:${result::class.java.name}")
            return
        }
        val resultSet = result.result

        // The session gets the new guid and token before the dialog opens, and nothing here undoes
        // this if the migration later fails.
        NXToySessionManager.getInstance().onUpdateCredential(
            NXPAuthRequestCredential(
                resultSet.guid, resultSet.token
            )
        )
        // The prev fields describe the account being migrated from; the token is the same one just
        // stored in the session.
        NUIArenaAccountMigrationDialog.newInstance(
            activity = activity,
            prevGuid = resultSet.prevGuid,
            prevMemberId = resultSet.prevMemberId,
            prevMemberType = resultSet.prevMemberType,
            token = resultSet.token,
            lastTriedProviderCode = lastTriedProviderCode
        ).apply {
            // The dialog's callback interface is adapted onto the two lambdas, and the error code
            // and message pass through unchanged.
            setCallback(object : NUIArenaAccountMigrationDialog.Callback {
                override fun onSuccess() {
                    successCallback()
                }

                override fun onFailure(errorCode: Int, errorMessage: String) {
                    failCallback(errorCode, errorMessage)
                }
            })
        }.showDialog(activity, "NUIArenaAccountMigrationDialog")
    }

    /**
     * The listener is nullable; when it is null the sign-out still runs and its result is dropped.
     */
    override fun signOut(activity: Activity, listener: NUILegacyListener?) {
        NXToyAuthManager.getInstance().logout(activity) { result ->
            listener?.onResult(result)
        }
    }

    override fun internalSignOut(listener: NUILegacyListener?) {
        NXToyAuthManager.getInstance().internalSignOut { result ->
            listener?.onResult(result)
        }
    }

    override fun changeAccount(
        activity: Activity,
        providerCode: Int,
        loginListener: (NXToyResult) -> Unit
    ) {
        NXToyAuthManager.getInstance().changeAccount(activity, providerCode) { result ->
            loginListener(result)
        }
    }

    override fun deleteLocalCredential(activity: Activity) {
        // Only the application context is passed on, not the activity itself.
        NXToyAuthManager.getInstance().deleteLocalCredential(activity.applicationContext)
    }

    override fun deleteGuestUserId() {
        NXToyAuthManager.getInstance().deleteGuestUserId()
    }

    override fun disconnectAuthProvider(initialProviderCode: Int) {
        NXToyAuthManager.getInstance().disconnectAuthProvider(initialProviderCode, null)
    }

    override fun showResetPasswordViewForNModeUser(
        activity: Activity,
        loginListener: (NXToyResult) -> Unit
    ) {
        NXToyAuthManager.getInstance().showResetPasswordViewForNModeUser(activity) { result ->
            loginListener(result)
        }
    }

    override fun showResetPasswordViewForSModeUser(
        activity: Activity,
        loginListener: (NXToyResult) -> Unit
    ) {
        NXToyAuthManager.getInstance().showResetPasswordViewForSModeUser(activity) { result ->
            loginListener(result)
        }
    }
}
