/*
 * Shows a configurable alert dialog as a fragment. Callers chain the setters to store the title,
 * body, button labels, colours and callbacks, then call show or showWithContext. When the fragment
 * creates its dialog, onCreateDialog reads that stored state into an AlertDialog.Builder and wires
 * each button to its callback. onStart then recolours the built buttons and applies the
 * outside-tap rule, and onDismiss fires the dismiss callback. The builder reads the fields only at
 * creation, so setters must run before the dialog is created to take effect.
 */
package io.lorralor.sdk.common.widget

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spanned

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import io.lorralor.sdk.common.R

class SimplePopup: DialogFragment() {
    private var _spannedText: Spanned? = null
    private var _text: String? = null
    private var _title: String? = null

    var positive: String? = null
    var negative: String? = null
    var thirdText: String? = null

    var positiveColor: Int? = null
    var negativeColor: Int? = null
    var thirdColor: Int? = null

    var outsideTapToDismiss = true

    private var _confirmBlock: (() -> Unit)? = null
    private var _cancelBlock: (() -> Unit)? = null
    private var _dismissBlock: (() -> Unit)? = null
    private var _thirdButtonBlock: (() -> Unit)? = null

    /**
     * Needs an attached activity; without one it throws IllegalAccessException instead of
     * returning a dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            AlertDialog.Builder(it).apply {
                // The title is optional. For the body, a String set through setBodyText takes
                // precedence, and the Spanned body is used only when no String is set.
                _title?.let { title -> setTitle(title) }
                (_text?.let { body ->
                    setMessage(body)
                } ?: _spannedText?.let { spanned ->
                    setMessage(spanned)
                })
                // A positive button is always added, using either the given label or the default
                // OK string, and its handler runs the confirm block first.
                positive?.let {
                    setPositiveButton(it) { dialog, which ->
                        _confirmBlock?.invoke()
                        // When outside taps are disabled, the handler also dismisses the dialog
                        // explicitly after the callback; the other button handlers below follow
                        // the same rule.
                        if(!outsideTapToDismiss) {
                            dialog.dismiss()
                        }
                    }
                } ?: kotlin.run {
                    // No confirm text given: fall back to the default OK label
                    setPositiveButton(getString(R.string.common_text_ok), { dialog, _ ->
                        _confirmBlock?.invoke()
                        if(!outsideTapToDismiss) {
                            dialog.dismiss()
                        }
                    })
                }
                // The neutral button appears only when a label is set, so setting only a third
                // block adds no button.
                thirdText?.let {
                    setNeutralButton(it) { dialog, _ ->
                        _thirdButtonBlock?.invoke()
                        if(!outsideTapToDismiss) {
                            dialog.dismiss()
                        }
                    }
                }
                // An explicit cancel label always adds the button, even when no cancel block is
                // set; tapping it then runs nothing.
                negative?.let {
                    setNegativeButton(it) { dialog, which ->
                        _cancelBlock?.invoke()
                        if(!outsideTapToDismiss) {
                            dialog.dismiss()
                        }
                    }
                } ?: kotlin.run {
                    // Default cancel button only shows when a cancel block is set
                    _cancelBlock?.let {
                        setNegativeButton(getString(R.string.common_text_cancel), { dialog, which ->
                            it()
                            if(!outsideTapToDismiss) {
                                dialog.dismiss()
                            }
                        })
                    }
                }
            }.create()
        } ?: throw IllegalAccessException("need")
    }

    /**
     * Fires the dismiss block after the superclass handling, so it also runs after any button
     * callback that closed the dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        _dismissBlock?.invoke()
    }

    fun setTitleText(title: String?): SimplePopup {
        _title = title
        return this
    }

    fun setBodyText(body: String?): SimplePopup {
        _text = body
        return this
    }

    /**
     * Stored separately from the String body and ignored at build time if a String body is also
     * set.
     */
    fun setBodyText(body: Spanned): SimplePopup {
        _spannedText = body
        return this
    }

    fun setConfirmBlock(confirm: (() -> Unit)?): SimplePopup {
        _confirmBlock = confirm
        return this
    }

    fun setCancelBlock(cancel: (() -> Unit)?): SimplePopup {
        _cancelBlock = cancel
        return this
    }

    fun setDismissBlock(dismiss: (() -> Unit)?): SimplePopup {
        _dismissBlock = dismiss
        return this
    }

    fun setThirdButtonBlock(third: (() -> Unit)?): SimplePopup {
        _thirdButtonBlock = third
        return this
    }

    fun setConfirmButtonText(confirm: String?): SimplePopup {
        positive = confirm
        return this
    }

    /**
     * A null label is ignored, so unlike the other text setters this cannot clear a label set
     * earlier.
     */
    fun addCancelButtonText(cancelText: String?): SimplePopup {
        cancelText?.let { negative = it }
        return this
    }

    fun setThirdButtonText(third: String?): SimplePopup {
        thirdText = third
        return this
    }

    fun setConfirmButtonColor(color: Int): SimplePopup {
        positiveColor = color
        return this
    }

    fun setCancelButtonColor(color: Int): SimplePopup {
        negativeColor = color
        return this
    }

    fun setThirdButtonColor(color: Int): SimplePopup {
        thirdColor = color
        return this
    }

    /**
     * Read in onStart for setCanceledOnTouchOutside and by every button handler.
     */
    fun setDismissOnOutSideTap(tapToDismiss: Boolean): SimplePopup {
        outsideTapToDismiss = tapToDismiss
        return this

    }

    /**
     * The context must be a FragmentActivity; any other Context fails the cast with
     * ClassCastException.
     */
    fun showWithContext(context: Context) {
        show((context as FragmentActivity).supportFragmentManager, "")
    }

    /**
     * Colours are applied here rather than in the builder, because the button views can be fetched
     * only once the dialog has been created.
     */
    override fun onStart() {
        super.onStart()

        positiveColor?.let {
            (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(it)
        }

        negativeColor?.let {
            (dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(it)
        }

        thirdColor?.let {
            (dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(it)
        }

        (dialog as AlertDialog).setCanceledOnTouchOutside(outsideTapToDismiss)

    }

    /**
     * Commits with commitAllowingStateLoss, so showing after the activity has saved its state does
     * not throw, though the transaction may be lost on restore.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        manager.beginTransaction().apply {
            add(this@SimplePopup, tag)
            commitAllowingStateLoss()
        }
    }

}
