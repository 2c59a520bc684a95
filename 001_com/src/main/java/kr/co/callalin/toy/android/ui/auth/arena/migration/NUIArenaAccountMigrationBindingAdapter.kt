package kr.co.callalin.toy.android.ui.auth.arena.migration

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.databinding.BindingAdapter
import com.callalin.platform.ui.R
import kr.co.callalin.npaccount.NXToyLocaleManager
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil

@BindingAdapter("arenaAccountLastAccessDate")
fun setLastAccessDate(textview: TextView, lastAccessDate: String?) {
    // A null or empty date skips the update entirely, so the view keeps whatever text it showed
    // before.
    if (!TextUtils.isEmpty(lastAccessDate)) {
        val text = String.format(
            NXToyLocaleManager.getInstance(textview.context)
                .getString(R.string.npres_auth_arena_prev_account_last_access_date_text),
            lastAccessDate
        )
        textview.text = text
    }
}

@BindingAdapter("providerCodeForMigration", "maskedEmailForMigration")
fun setArenaAccountMigrationNoticeDescription(
    textview: TextView,
    providerCodeForMigration: Int,
    maskedEmailForMigration: String?
) {
    // 로그인 타입 이름, 마스킹된 이메일이 있으면 "+"로 이어 붙인다
    val idWithProviderName = if (maskedEmailForMigration.isNullOrBlank()) {
        // Blank emails count as absent too, so an email of "   " gives just the provider name with
        // no "+".
        NPLoginUIUtil.getNameFromLoginType(providerCodeForMigration)
    } else {
        NPLoginUIUtil.getNameFromLoginType(providerCodeForMigration) + "+" + maskedEmailForMigration
    }

    val text = String.format(
        NXToyLocaleManager.getInstance(textview.context).getString(R.string.npres_auth_arena_account_migration_notice_description_text),
        idWithProviderName
    )
    textview.text = text
}

@BindingAdapter("migrationCompletedProviderCode", "migrationCompletedTPAEmail")
fun setArenaAccountMigrationCompletionDescription(
    textview: TextView,
    providerCodeForMigration: Int,
    maskedEmailForMigration: String?
) {
    // 로그인 타입 이름, 마스킹된 이메일이 있으면 "+"로 이어 붙인다
    val idWithProviderName = if (maskedEmailForMigration.isNullOrBlank()) {
        NPLoginUIUtil.getNameFromLoginType(providerCodeForMigration)
    } else {
        NPLoginUIUtil.getNameFromLoginType(providerCodeForMigration) + "+" + maskedEmailForMigration
    }

    val descriptionLines = arrayOf(
        NXToyLocaleManager.getInstance(textview.context).getString(R.string.npres_auth_arena_account_creation_completion_text),
        String.format(
            NXToyLocaleManager.getInstance(textview.context).getString(R.string.npres_auth_arena_account_migration_completion_text),
            idWithProviderName
        )
    )
    // Puts the account-creation line first and the migration line second, joined by a newline.
    textview.text = String.format("%s\n%s", *descriptionLines)
}

/**
 * 에러 메시지를 표시하고, hideWhenEmpty 이면 메시지가 비었을 때 뷰를 숨긴다.
 */
@BindingAdapter(value = ["errorMessage", "hideWhenEmpty"], requireAll = false)
fun setErrorMessage(textview: TextView, errorMessage: String?, hideWhenEmpty: Boolean? = true) {
    textview.text = errorMessage
    // When false, only the text changes and the view's visibility is left as it was. A layout that
    // leaves the attribute out passes null, which hides as the default does.
    if (hideWhenEmpty != false) {
        // Only null or "" hides the view. A whitespace-only message stays visible.
        textview.visibility = if (errorMessage.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
