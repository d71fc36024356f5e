package com.galdarel.app.ui.detail

import com.galdarel.app.signer.SignerCancelledException
import com.galdarel.app.signer.SignerUi

/**
 * A [SignerUi] whose PIN prompt is [collectPin]. A null PIN means the entry was given up, which
 * ends the signing with [SignerCancelledException].
 */
interface PinCollector : SignerUi {
    suspend fun collectPin(): CharArray?

    override suspend fun requestPin(retries: Int?): CharArray =
        collectPin() ?: throw SignerCancelledException("PIN entry cancelled")
}
