/*
 * Rx consumer that, when handed a Disposable, replaces the given TextView's text with the
 * inputting notice string.
 */
package com.drarezo.decorate

import android.widget.TextView

import com.solrorix.dc.R

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class InputtingConsumer(private val textView: TextView) : Consumer<Disposable> {

    override fun accept(disposable: Disposable) {
        textView.setText(R.string.mc_chat_notify_inputting)
    }

}
