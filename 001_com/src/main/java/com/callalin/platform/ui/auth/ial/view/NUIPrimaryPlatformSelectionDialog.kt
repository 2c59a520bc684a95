/*
 * Shows a dialog that asks the user to pick one of two accounts as the primary platform, then
 * reports the outcome through two callbacks. newInstance packs the selection type, a token and two
 * platform type/user-id pairs into the arguments bundle, and lazy properties read them back when
 * first used. Tapping an option marks it selected and enables confirm. Confirm hands the token and
 * the chosen pair to the view model, whose observable progress, error and platform-type fields
 * drive the progress bar and the result. One shared observer is attached in onViewCreated and
 * detached in onDestroyView, and either result invokes its callback and then dismisses.
 */
package com.callalin.platform.ui.auth.ial.view

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.ial.viewmodel.NUIPrimaryPlatformViewModel
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.databinding.NuiPrimaryPlatformSelectionViewBinding
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager

class NUIPrimaryPlatformSelectionDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar> {

    /**
     * Each constant carries the Int written into the arguments bundle under KEY_SELECTION_TYPE,
     * and the constant picks which alert and selection texts are shown.
     */
    enum class NUISelectionType(val value: Int) {
        General(1210),
        WithoutGuid(1211),
        AccountChange(1212);

        companion object {
            @JvmStatic
            fun fromInt(value: Int): NUISelectionType {
                // Any Int that matches no constant falls back to General, so a missing key, which
                // reads as General.value, and an unknown value both yield General.
                return values().firstOrNull { it.value == value } ?: General
            }
        }
    }

    // Operations
    var successCallback: ((String) -> Unit)? = null
    /**
     * Both callbacks are optional; a result that arrives while the matching callback is null still
     * dismisses the dialog.
     */
    var failureCallback: ((NUIError) -> Unit)? = null

    /**
     * Set in createView so click handling and onViewCreated can reach the views; it is null before
     * inflation, which is why each click branch checks it.
     */
    private var binding: NuiPrimaryPlatformSelectionViewBinding? = null
    /**
     * Created together with the dialog, so its observable fields already exist when the observer
     * is attached in onViewCreated.
     */
    private val primaryPlatformViewModel = NUIPrimaryPlatformViewModel()
    /**
     * Seeded with isLandscape on first access and changed only by onConfigurationChanged; the
     * layout binds to it through setIsLandscape.
     */
    private val isLandScapeObservable by lazy { ObservableBoolean(isLandscape) }

    /**
     * Arguments must be present, and the !! throws if they are missing. Fragments made by
     * newInstance always have them. The resolved type is logged on first read.
     */
    private val selectionType by lazy { NUISelectionType.fromInt(arguments!!.getInt(KEY_SELECTION_TYPE, NUISelectionType.General.value)).also { ToyLog.dd("selectionType:$it") } }
    /**
     * Each string argument defaults to empty if its key is absent, and each is read once and
     * cached for the dialog's lifetime.
     */
    private val ppToken by lazy { arguments!!.getString(KEY_PP_TOKEN, "") }
    private val primaryPlatformType by lazy { arguments!!.getString(KEY_PRIMARY_PLATFORM_TYPE, "") }
    private val primaryPlatformUserId by lazy { arguments!!.getString(KEY_PRIMARY_PLATFORM_USER_ID, "") }
    private val nexonPlatformType by lazy { arguments!!.getString(KEY_NEXON_PLATFORM_TYPE, "") }
    private val nexonPlatformUserId by lazy { arguments!!.getString(KEY_NEXON_PLATFORM_USER_ID, "") }

    /**
     * Used for the button and message texts; the nexonTextView label uses a separate EN_US context
     * instead.
     */
    private val localizedContext by lazy {
        NUILocaleManager.localizedContext(applicationContext)
    }

    /**
     * Needs a live activity on first access; it starts hidden and fills its parent so showProgress
     * can cover the whole dialog.
     */
    override val progressView: NUIProgressBar by lazy {
        NUIProgressBar(activity!!).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            visibility = View.GONE
        }
    }

    /**
     * One observer serves three view-model fields, told apart by the identity of the sender. A
     * null value in error or primaryPlatformType is ignored, so clearing either field does not end
     * the dialog.
     */
    private val propertyChangeObserver = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, propertyId: Int) {
            if (sender == primaryPlatformViewModel.isInProgress) {
                if ((sender as ObservableBoolean).get()) {
                    showProgress()
                } else {
                    hideProgress()
                }
            } else if (sender == primaryPlatformViewModel.error) {
                val nuiError = (sender as ObservableField<NUIError?>).get() ?: return
                dispatchFailureResult(nuiError)
            } else if (sender == primaryPlatformViewModel.primaryPlatformType) {
                val platformType = (sender as ObservableField<String?>).get() ?: return
                dispatchSuccessResult(platformType)
            }
        }
    }

    /**
     * Acts as a two-option radio group: choosing one option deselects the other and enables
     * confirm, so confirm only sends a request after a choice has been made.
     */
    private val clickHandler: NUIClickListener = object : NUIClickListener() {
        override fun onSwallowClick(view: View) {
            // A local copy, so the null check holds for one stable reference throughout the
            // handler.
            val binding = binding
            when (view.id) {
                R.id.nexonLayout -> if (binding != null) {
                    binding.nexonLayout.isSelected = true
                    binding.nexonTextView.isSelected = true
                    binding.steamConsolePlatformLayout.isSelected = false
                    binding.steamConsolePlatformTextView.isSelected = false
                    binding.confirmButton.isEnabled = true
                }
                R.id.steamConsolePlatformLayout -> if (binding != null) {
                    binding.nexonLayout.isSelected = false
                    binding.nexonTextView.isSelected = false
                    binding.steamConsolePlatformLayout.isSelected = true
                    binding.steamConsolePlatformTextView.isSelected = true
                    binding.confirmButton.isEnabled = true
                }
                // Cancelling reports a UserCancel error through the failure path, not the success
                // path.
                R.id.cancelButton -> dispatchFailureResult(userCancelError)
                R.id.confirmButton -> if (binding != null) {
                    // The selection state of nexonLayout decides which pair is sent. If it is
                    // selected, the nexon type and user id go with the token; otherwise the
                    // primary platform pair does.
                    if (binding.nexonLayout.isSelected) {
                        primaryPlatformViewModel.updatePrimaryPlatform(ppToken, nexonPlatformType, nexonPlatformUserId)
                    } else {
                        primaryPlatformViewModel.updatePrimaryPlatform(ppToken, primaryPlatformType, primaryPlatformUserId)
                    }
                }
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        // attachToParent is false, so the root is returned unattached for the caller to place.
        val binding: NuiPrimaryPlatformSelectionViewBinding = DataBindingUtil.inflate(inflater, R.layout.nui_primary_platform_selection_view, container, false)
        this.binding = binding
        // The progress bar is added as the last child so it draws over the content. If the root is
        // not a ViewGroup, no progress bar is attached.
        binding.root.let {
            if (it is ViewGroup) {
                it.addView(progressView)
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The whole setup is skipped if createView did not set binding.
        binding?.run {
            primaryPlatformViewModel.run {
                isInProgress.addOnPropertyChangedCallback(propertyChangeObserver)
                error.addOnPropertyChangedCallback(propertyChangeObserver)
                primaryPlatformType.addOnPropertyChangedCallback(propertyChangeObserver)
            }

            setIsLandscape(isLandScapeObservable)

            alertMessage.text = localizedAlertMessage()

            selectionMessage.text = localizedSelectionMessage()

            nexonLayout.setOnClickListener(clickHandler)
            steamConsolePlatformLayout.setOnClickListener(clickHandler)

            // The label comes from an EN_US-localized context, so unlike the other texts it does
            // not follow the user's locale.
            nexonTextView.text = NUILocaleManager.localizedContext(applicationContext, NXPLocale.LOCALE.EN_US).getString(R.string.npres_default_company_name)
            // getDisplayName and getDisplayIconResourceID both match case-insensitively, because
            // each lowercases the type first.
            steamConsolePlatformTextView.text = getDisplayName(primaryPlatformType)
            steamConsoleIconImageView.setImageResource(getDisplayIconResourceID(primaryPlatformType))

            cancelButton.run {
                text = localizedContext.getString(R.string.npres_cancel)
                setOnClickListener(clickHandler)
            }

            confirmButton.run {
                text = localizedContext.getString(R.string.confirm)
                setOnClickListener(clickHandler)
            }
        }
    }

    /**
     * Two localized strings are joined with a single space. The first part differs only for
     * AccountChange, and the second part differs for every type.
     */
    private fun localizedAlertMessage(): String {
        return when (selectionType) {
            NUISelectionType.General -> {
                localizedContext.getString(R.string.npres_ial_account_linking_alert_message) + " " +
                        localizedContext.getString(R.string.npres_ial_account_conflict_alert_message)
            }
            NUISelectionType.WithoutGuid -> {
                localizedContext.getString(R.string.npres_ial_account_linking_alert_message) + " " +
                        localizedContext.getString(R.string.npres_ial_account_selection_message)
            }
            NUISelectionType.AccountChange -> {
                localizedContext.getString(R.string.npres_ial_account_resolving_alert_message) + " " +
                        localizedContext.getString(R.string.npres_ial_account_change_alert_message)
            }
        }
    }

    /**
     * For WithoutGuid and AccountChange, the creation message is a format string filled with the
     * platform's display name; for example, the type "STEAM" is lowercased to "steam" and its
     * mapped name is inserted.
     */
    private fun localizedSelectionMessage(): String {
        return when (selectionType) {
            NUISelectionType.General -> {
                localizedContext.getString(R.string.npres_ial_account_selection_message)
            }
            NUISelectionType.WithoutGuid, NUISelectionType.AccountChange -> {
                String.format(localizedContext.getString(R.string.npres_ial_account_creation_message), getDisplayName(primaryPlatformType))
            }
        }
    }

    // Helpers
    private fun dispatchSuccessResult(platformType: String) {
        // The callback runs before dismiss, so it executes while the dialog is still showing.
        successCallback?.invoke(platformType)
        dismiss()
    }

    private fun dispatchFailureResult(error: NUIError) {
        failureCallback?.invoke(error)
        dismiss()
    }

    /**
     * An unknown type is shown exactly as passed in; for example, "Foo" stays "Foo".
     */
    private fun getDisplayName(platformType: String): String {
        return when (platformType.lowercase()) {
            "psn" -> "PlayStation™Network"
            "xbox" -> "XBOX"
            "steam" -> "STEAM"
            "nintendo" -> "Nintendo"
            "epicgames" -> "EpicGames"

            else -> {
                platformType
            }
        }
    }

    /**
     * Unlike getDisplayName, an unknown type logs an error and falls back to the steam drawable,
     * so the icon is never left empty.
     */
    private fun getDisplayIconResourceID(platformType: String): Int {
        return when (platformType.lowercase()) {
            "psn" -> R.drawable.ic_platform_ps
            "xbox" -> R.drawable.ic_platform_xbox
            "steam" -> R.drawable.ic_platform_steam
            "nintendo" -> R.drawable.ic_platform_switch
            "epicgames" -> R.drawable.ic_platform_epic

            else -> {
                ToyLog.e(Authentication.AUTHENTICATION, "PrimaryPlatformType is invalid.  type:$platformType")
                R.drawable.ic_platform_steam
            }
        }
    }

    /**
     * Detaching the shared observer stops later view-model changes from calling showProgress or
     * dismiss after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        primaryPlatformViewModel.run {
            isInProgress.removeOnPropertyChangedCallback(propertyChangeObserver)
            error.removeOnPropertyChangedCallback(propertyChangeObserver)
            primaryPlatformType.removeOnPropertyChangedCallback(propertyChangeObserver)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any orientation other than landscape, including undefined, sets the observable to false.
        val landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        isLandScapeObservable.set(landscape)
    }

    /**
     * Built fresh on each access, so the message comes from localizedContext at the moment of
     * cancelling.
     */
    private val userCancelError: NUIError
        get() = NUIError(AuthErrorCode.UserCancel.value, localizedContext.getString(R.string.npres_logincancel))

    companion object {
        const val TAG = "NUIPrimaryPlatformSelectionDialog"

        // These keys are shared by newInstance and the lazy readers. If one side is renamed, the
        // lookup misses and the reader silently gets its default.
        const val KEY_SELECTION_TYPE = "selectionType"
        const val KEY_PP_TOKEN = "ppToken"
        const val KEY_PRIMARY_PLATFORM_TYPE = "primaryPlatformType"
        const val KEY_PRIMARY_PLATFORM_USER_ID = "primaryPlatformUserId"
        const val KEY_NEXON_PLATFORM_TYPE = "nexonPlatformType"
        const val KEY_NEXON_PLATFORM_USER_ID = "nexonPlatformUserId"

        @JvmStatic
        fun newInstance(activity: Activity,
                        selectionType: NUISelectionType,
                        ppToken: String,
                        primaryPlatformType: String,
                        primaryPlatformUserId: String,
                        nexonPlatformType: String,
                        nexonPlatformUserId: String): NUIPrimaryPlatformSelectionDialog {
            val dialog = NUIPrimaryPlatformSelectionDialog()
            val arguments = Bundle().also {
                // The theme from getToyDefaultTheme is stored under "android:theme" in the same
                // bundle as the dialog's own keys.
                it.putInt("android:theme", getToyDefaultTheme(activity))
                it.putInt(KEY_SELECTION_TYPE, selectionType.value)
                it.putString(KEY_PP_TOKEN, ppToken)
                it.putString(KEY_PRIMARY_PLATFORM_TYPE, primaryPlatformType)
                it.putString(KEY_PRIMARY_PLATFORM_USER_ID, primaryPlatformUserId)
                it.putString(KEY_NEXON_PLATFORM_TYPE, nexonPlatformType)
                it.putString(KEY_NEXON_PLATFORM_USER_ID, nexonPlatformUserId)
            }
            // The bundle is attached before the dialog is returned, so the lazy readers find it
            // once the view is created.
            dialog.arguments = arguments
            return dialog
        }
    }
}
