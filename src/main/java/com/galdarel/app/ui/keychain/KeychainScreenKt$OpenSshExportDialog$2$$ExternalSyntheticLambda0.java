/*
 * Implements a no-argument function that stores a selector int, a Context and a String. When
 * invoked, it passes the Context and String to one of two static methods on
 * KeychainScreenKt$OpenSshExportDialog$2 and returns that method's result.
 */
package com.galdarel.app.ui.keychain;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class KeychainScreenKt$OpenSshExportDialog$2$$ExternalSyntheticLambda0 implements Function0 {
    /**
     * Only 0 matches the first branch; every other value, negative ones included, falls to the
     * default branch.
     */
    public final int classId;
    public final Context context;
    public final String text;

    public KeychainScreenKt$OpenSshExportDialog$2$$ExternalSyntheticLambda0(int classId, Context context, String text) {
        this.classId = classId;
        this.context = context;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        // Selects which of the dialog's two click handlers to run.
        switch (this.classId) {
            case 0:
                return KeychainScreenKt$OpenSshExportDialog$2.$r8$lambda$2_U_zsP1dbvWaP4whq6Qie3mVzs(this.context, this.text);
            default:
                return KeychainScreenKt$OpenSshExportDialog$2.$r8$lambda$Whqi_K0hD6dBIDDp_XewMRBCH8c(this.context, this.text);
        }
    }
}
