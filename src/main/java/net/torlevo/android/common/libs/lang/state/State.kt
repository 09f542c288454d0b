/*
 * Observable value holder: each observer gets the current value, if one is set, posted to the main
 * thread, and is notified again on the main thread whenever a subclass calls postValueUpdate.
 */
package net.torlevo.android.common.libs.lang.state

import android.view.View

import java.util.concurrent.CopyOnWriteArrayList

import net.torlevo.android.common.libs.lang.concurrent.postToMainThread

open class State<V> : MutableSource<V> {
   /**
    * Starts as the NOT_INITIALIZED marker, which value maps to null and which makes observe skip
    * the initial callback.
    */
   protected var _value: V = NOT_INITIALIZED as V
   protected val observers: MutableList<MutableObserver<V>> = CopyOnWriteArrayList()

   override fun dispose(observer: MutableObserver<V>) {
      observers.remove(observer)
      observer._source = null
   }

   override fun disposeAll(): List<MutableObserver<V>> {
      val disposed = observers.toList()
      observers.clear()
      // The remove inside dispose does nothing after clear, but dispose still clears each
      // observer's source.
      disposed.forEach { dispose(it) }
      return disposed
   }


   open fun observe(observer: (V) -> Unit): MutableObserver<V> {
      val mutableObserver = MutableObserver(this, observer)
      observers.add(mutableObserver)
      if (_value !== NOT_INITIALIZED)
         postToMainThread {
            observer(_value)
         }
      return mutableObserver
   }

   fun observeUntilViewDetached(view: View, observer: (V) -> Unit) = observe(observer).disposeOnDetached(view)

   protected fun postValueUpdate() {
      // The snapshot fixes who is notified, but _value is read when the posted block runs, so each
      // observer gets the latest value at that moment.
      val snapshot = observers.toList()
      postToMainThread {
         snapshot.forEach {
            it._observer(_value)
         }
      }
   }

   open val value: V?
      get() {
         derivedStack.get()?.lastOrNull()?.onAccessProducer(this)
         return if (_value === NOT_INITIALIZED) null else _value
      }

   //dispose the relay observer via relayObserver.dispose()
   fun relayTo(mutableState: MutableState<V>): MutableObserver<V> {
      return observe { mutableState.setValue(it) }
   }
}
