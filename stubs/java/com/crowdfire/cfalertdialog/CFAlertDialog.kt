// Stand-in for CFAlertDialog: a plain Dialog whose content is built in code (optional header
// layout, title, message, then one Button per action, each calling its listener).
@file:Suppress("UNUSED_PARAMETER")

package com.crowdfire.cfalertdialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class CFAlertDialog private constructor(context: Context, builder: Builder) : Dialog(context) {

    enum class CFAlertStyle { NOTIFICATION, ALERT, BOTTOM_SHEET }
    enum class CFAlertActionStyle { DEFAULT, NEGATIVE, POSITIVE }
    enum class CFAlertActionAlignment { START, END, CENTER, JUSTIFIED }

    internal class Action(
        val text: String,
        val textColor: Int,
        val backgroundColor: Int,
        val alignment: CFAlertActionAlignment,
        val listener: DialogInterface.OnClickListener
    )

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val layout = LinearLayout(getContext())
        layout.orientation = LinearLayout.VERTICAL
        val pad = (16 * getContext().resources.displayMetrics.density).toInt()
        layout.setPadding(pad, pad, pad, pad)
        if (builder.headerLayout != 0) {
            layout.addView(LayoutInflater.from(getContext()).inflate(builder.headerLayout, layout, false))
        }
        builder.title?.let { layout.addView(TextView(getContext()).apply { text = it; textSize = 20f }) }
        builder.message?.let { layout.addView(TextView(getContext()).apply { text = it }) }
        builder.actions.forEachIndexed { which, action ->
            val button = Button(getContext())
            button.text = action.text
            if (action.textColor != -1) button.setTextColor(action.textColor)
            if (action.backgroundColor != -1) button.setBackgroundColor(action.backgroundColor)
            button.setOnClickListener { action.listener.onClick(this, which) }
            val justified = action.alignment == CFAlertActionAlignment.JUSTIFIED
            val params = LinearLayout.LayoutParams(if (justified) MATCH_PARENT else WRAP_CONTENT, WRAP_CONTENT)
            params.gravity = when (action.alignment) {
                CFAlertActionAlignment.START -> Gravity.START
                CFAlertActionAlignment.END -> Gravity.END
                else -> Gravity.CENTER_HORIZONTAL
            }
            layout.addView(button, params)
        }
        setContentView(layout)
        setCancelable(builder.cancelable)
        setCanceledOnTouchOutside(builder.cancelable)
        window?.setGravity(
            when (builder.style) {
                CFAlertStyle.NOTIFICATION -> Gravity.TOP
                CFAlertStyle.BOTTOM_SHEET -> Gravity.BOTTOM
                CFAlertStyle.ALERT -> Gravity.CENTER
            }
        )
    }

    class Builder(context: Context?) {
        private val context: Context = requireNotNull(context) { "CFAlertDialog needs a context" }
        internal var cancelable = true
        internal var style = CFAlertStyle.ALERT
        internal var title: CharSequence? = null
        internal var message: CharSequence? = null
        internal var headerLayout = 0
        internal val actions = ArrayList<Action>()

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setDialogStyle(style: CFAlertStyle) = apply { this.style = style }
        fun setTitle(title: CharSequence) = apply { this.title = title }
        fun setMessage(message: CharSequence) = apply { this.message = message }
        fun setHeaderView(layoutId: Int) = apply { headerLayout = layoutId }

        /** A colour of -1 keeps the button's default; the action style is not drawn differently. */
        fun addButton(
            text: String,
            textColor: Int,
            backgroundColor: Int,
            style: CFAlertActionStyle,
            alignment: CFAlertActionAlignment,
            listener: DialogInterface.OnClickListener
        ) = apply { actions.add(Action(text, textColor, backgroundColor, alignment, listener)) }

        fun show(): CFAlertDialog {
            val dialog = CFAlertDialog(context, this)
            dialog.show()
            return dialog
        }
    }
}
