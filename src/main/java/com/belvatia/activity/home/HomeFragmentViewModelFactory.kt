package com.belvatia.activity.home

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds the home view model with the stored owner; the unchecked cast returns it whatever class
 * is asked for.
 */
@Suppress("UNCHECKED_CAST")
class HomeFragmentViewModelFactory(private val owner: LifecycleOwner) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T = HomeFragmentViewModel(owner) as T
}
