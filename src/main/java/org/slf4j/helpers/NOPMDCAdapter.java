/*
 * Serves as one implementation of four unrelated callback interfaces. The per-instance $r8$classId
 * picks what create does, while getInstance and then ignore it. create either builds a Cleaner and
 * starts a background thread for it, or looks up an MlKitContext from the supplied components and
 * wraps it in a zzi. getInstance looks up a java.security.Signature engine. then turns a finished
 * Task into its Bundle result or into an IOException.
 */
package org.slf4j.helpers;

import android.os.Bundle;
import android.util.Log;

import androidx.compose.ui.text.font.PlatformResolveInterceptor;
import androidx.core.provider.FontRequest;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.zzc;
import com.google.crypto.tink.subtle.EngineWrapper;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.common.sdkinternal.Cleaner;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.common.sdkinternal.zza;
import com.google.mlkit.common.sdkinternal.zzd;
import com.google.mlkit.vision.barcode.internal.zzi;

import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Signature;
import java.util.Set;

public final class NOPMDCAdapter implements PlatformResolveInterceptor, Continuation, EngineWrapper, ComponentFactory {
    /**
     * Shared instance created with id 11, which takes the default branch of create.
     */
    public static final NOPMDCAdapter zza = new NOPMDCAdapter(11);
    public static NOPMDCAdapter DEFAULT;
    public final /* synthetic */ int $r8$classId;

    public NOPMDCAdapter(int i) {
        this.$r8$classId = i;
    }

    @Override // com.google.firebase.components.ComponentFactory
    public Object create(FontRequest components) {
        // Only id 14 builds a Cleaner; every other id, including the 11 of zza, falls through to
        // the MlKitContext lookup.
        switch (this.$r8$classId) {
            case 14:
                Cleaner cleaner = new Cleaner();
                zza cleanup = new zza(0);
                ReferenceQueue referenceQueue = cleaner.zza;
                Set references = cleaner.zzb;
                references.add(new zzd(cleaner, referenceQueue, references, cleanup));
                zzc cleanerTask = new zzc(referenceQueue, 21, references);
                // The thread runs zzc over the cleaner's reference queue and reference set, the
                // same two objects the entry above was built from.
                Thread thread = new Thread(cleanerTask, "MlKitCleaner");
                // As a daemon thread it does not keep the process alive once all other non-daemon
                // threads end.
                thread.setDaemon(true);
                thread.start();
                return cleaner;
            default:
                MlKitContext mlKitContext = (MlKitContext) components.get(MlKitContext.class);
                return new zzi(mlKitContext);
        }
    }

    @Override // com.google.crypto.tink.subtle.EngineWrapper
    public Object getInstance(String str, Provider provider) throws NoSuchAlgorithmException {
        // A null provider uses the platform's provider search order; otherwise the engine must
        // come from that exact provider, and either lookup throws NoSuchAlgorithmException when
        // the algorithm is unavailable.
        return provider == null ? Signature.getInstance(str) : Signature.getInstance(str, provider);
    }

    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) throws IOException {
        // A successful task must hold a Bundle, or the cast throws ClassCastException.
        if (task.isSuccessful()) {
            return (Bundle) task.getResult();
        }
        // Level 3 is Log.DEBUG, so the message is built only when debug logging is enabled for the
        // Rpc tag.
        if (Log.isLoggable("Rpc", 3)) {
            String exceptionText = String.valueOf(task.getException());
            // The capacity is the exception text length plus 22, which is the length of the
            // prefix; an exception that prints as 30 characters gives 52.
            StringBuilder sb = new StringBuilder(exceptionText.length() + 22);
            sb.append("Error making request: ");
            sb.append(exceptionText);
            Log.d("Rpc", sb.toString());
        }
        // This throw runs on every failure, whether or not it was logged, and keeps the task's
        // exception as the cause.
        throw new IOException("SERVICE_NOT_AVAILABLE", task.getException());
    }
}
