/*
 * Exception for a blocked PIN; its default message calls for an admin/PUK reset.
 */
package com.galdarel.app.signer

class PinBlockedException(
    message: String = "PIN is blocked — device requires admin/PUK reset",
) : Exception(message)
