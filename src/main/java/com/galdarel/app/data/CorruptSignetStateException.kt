/*
 * Illegal-state error raised for corrupt stored state, keeping the cause.
 */
package com.galdarel.app.data

class CorruptSignetStateException(
    message: String,
    cause: Throwable,
) : IllegalStateException(message, cause)
