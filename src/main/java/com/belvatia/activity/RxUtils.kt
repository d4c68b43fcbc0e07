/*
 * Small helpers shared by screens: hashing, toasts, a phone check, and two Observable extensions.
 * The extensions move work to the io scheduler and deliver on the main thread. bindLifecycle
 * builds on applySchedulers and ends the stream when the lifecycle owner reaches ON_DESTROY.
 */
package com.belvatia.activity

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import java.security.MessageDigest

object RxUtils {

    /** Lowercase hex MD5 of the text: the digest that request tokens carry. */
    fun hash(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    fun toast(context: Context, msg: String?) {
        // Uses the application context so the toast keeps no reference to an activity; null or
        // empty text shows nothing.
        if (!msg.isNullOrEmpty()) Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * True both for a null collection and for one with no elements.
     */
    fun isNullOrEmpty(collection: Collection<*>?) = collection == null || collection.isEmpty()

    /** A mainland number has 11 digits and starts with 1; others have 5 to 15 digits. */
    fun isPhoneValid(phone: CharSequence, isChina: Boolean): Boolean =
        if (isChina) Regex("1\\d{10}").matches(phone) else Regex("\\d{5,15}").matches(phone)

    /** A main-thread coroutine scope cancelled when the owner is destroyed. */
    fun scopeOf(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope
}

/** Subscribes on the io scheduler and delivers on the main thread. */
fun <T> Observable<T>.applySchedulers(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** As applySchedulers, and stops delivering when the owner is destroyed. */
fun <T> Observable<T>.bindLifecycle(lifecycleOwner: LifecycleOwner): Observable<T> {
    // Emits once, from the lifecycle observer below, when the owner is destroyed.
    val destroyed = PublishSubject.create<Unit>()
    lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) destroyed.onNext(Unit)
        }
    })
    // takeUntil sits after observeOn, so items still queued for the main thread are dropped once
    // the destroy signal has completed the stream.
    return applySchedulers().takeUntil(destroyed)
}
