/*
 * Holds no state; loadData returns without doing anything.
 */
package com.belvatia.activity.ui.practisecalligraphy.range

import com.belvatia.activity.ui.base.BaseViewModel

class PractiseRangeViewModel: BaseViewModel() {

    fun loadData() {
    }

}
