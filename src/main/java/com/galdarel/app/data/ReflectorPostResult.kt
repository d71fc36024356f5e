/*
 * Outcome of posting a decision: success, or failure with a code.
 */
package com.galdarel.app.data

sealed class ReflectorPostResult {
    object Success : ReflectorPostResult()
    data class Failure(val code: Int) : ReflectorPostResult()
}
