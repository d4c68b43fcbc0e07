/*
 * Gives every screen's view model the same two channels. The screen observes them, and subclasses
 * push page states and toasts into them.
 */
package com.belvatia.activity.ui.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * A view model with one page state and one toast message, which bindViewModel hands to the
 * screen. Page states: 1 loading page, 2 content, 4 error, 5 no network, 6 show the loading
 * overlay, 7 hide it.
 */
open class BaseViewModel : ViewModel() {

    class PageState : MutableLiveData<Int>() {
        /**
         * postValue can be called from any thread and is delivered on the main thread later. If
         * two states are posted before delivery, only the last one reaches the observer.
         */
        fun setState(state: Int) = postValue(state)
    }

    /**
     * Private, and exposed only through pageState(), so subclasses and screens share this one
     * instance.
     */
    private val pageState = PageState()
    private val toastLiveData = MutableLiveData<String>()

    fun pageState() = pageState

    fun toastLiveData() = toastLiveData
}
