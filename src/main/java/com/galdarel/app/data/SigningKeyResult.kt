/*
 * Represents a signing outcome: a typed value, a duplicate marker, or a coded failure.
 */
package com.galdarel.app.data

sealed class SigningKeyResult<out T> {
    data class Success<out T>(val value: T) : SigningKeyResult<T>()
    object Duplicate : SigningKeyResult<Nothing>()
    data class Failure(val code: Int, val message: String) : SigningKeyResult<Nothing>()
}
