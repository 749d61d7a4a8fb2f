package app.chat.events

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * This is a helper class to manage the life cycle of the disposables.
 *
 *
 * Usage
 *
 *
 * <br/>`
 * public myMethod(){
 * disposableManager.add(disposable);
 * }
 *
 * public void onCreate(){
 * disposableManager = new DisposableManager();
 * }
 *
 * public void onDestroy(){
 * disposableManager.clear();
 * }
` *
 */
class DisposableManager {

    private var disposables: CompositeDisposable? = null

    /**
     * A new composite is created when none exists or the old one was disposed, because a disposed
     * CompositeDisposable disposes anything added to it at once.
     */
    private fun ensureDisposables(): CompositeDisposable {
        if (disposables == null || disposables!!.isDisposed) {
            disposables = CompositeDisposable()
        }
        return disposables as CompositeDisposable
    }

    /**
     * Add a disposable to track its life cycle
     */
    fun add(disposable: Disposable) {
        ensureDisposables().add(disposable)
    }

    /**
     * Removes all the disposables being tracked by this class.
     */
    fun clear() {
        // Calling this before any add still creates an empty composite first.
        ensureDisposables().clear()
    }
}
