/*
 * Routes one argument to a DetailViewModel method chosen by classId: 0 takes received characters,
 * 1 an error, and any other id a failure Throwable.
 */
package com.galdarel.app.ui.detail

// Kotlin types: (Any?) -> Any?
class DetailScreenModelLambda
    (private val model: DetailViewModel,
     private val classId: Int,
) : Function1<Any?, Any?> {
    override operator fun invoke(p: Any?): Any? {
        return when (classId) {
            0 -> model.onCharsReceived(p as CharArray)
            1 -> model.handleError(p as Throwable)
            else -> model.handleFailure(p as Throwable)
        }
    }
}
