/*
 * Presenter contract for the dictionary detail page, extending BasePresenter unchanged.
 */
package com.belvatia.activity.ui.dictionary.detail

import com.belvatia.activity.ui.base.BasePresenter

interface DictionaryDetailPresenter : BasePresenter {

}
