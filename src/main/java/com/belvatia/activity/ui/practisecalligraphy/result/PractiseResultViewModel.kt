/*
 * Supplies the view model that the result activity gets from ViewModelProvider and loads on start
 * and on retry.
 */
package com.belvatia.activity.ui.practisecalligraphy.result

import com.belvatia.activity.ui.base.BaseViewModel

class PractiseResultViewModel: BaseViewModel() {
    fun load(){

    }
}
