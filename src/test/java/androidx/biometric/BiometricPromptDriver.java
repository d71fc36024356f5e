package androidx.biometric;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

/**
 * Completes the BiometricPrompt an activity shows, as a recognised fingerprint would: the result
 * carries the CryptoObject the app asked to unlock. (Robolectric's ShadowBiometricPrompt reports
 * success without one.)
 */
public final class BiometricPromptDriver {
    private BiometricPromptDriver() {}

    public static void succeed(FragmentActivity activity) {
        BiometricViewModel model = new ViewModelProvider(activity).get(BiometricViewModel.class);
        model.setAuthenticationResult(new BiometricPrompt.AuthenticationResult(
            model.getCryptoObject(), BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
    }
}
