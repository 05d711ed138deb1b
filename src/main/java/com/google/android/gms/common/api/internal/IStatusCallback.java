/*
 * Declares a Binder-style callback that carries a single Status. Stub is the receiving side and
 * routes transaction code 1 to onResult. Its nested zaa class is the sending side: it writes the
 * status and issues code 1, so both sides rely on that same code number.
 */
package com.google.android.gms.common.api.internal;

import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public interface IStatusCallback extends IInterface {
    void onResult(Status status) throws RemoteException;

    abstract public static class Stub extends com.google.android.gms.internal.base.zab implements IStatusCallback {
        public Stub() {
            // The descriptor string handed to the superclass matches this interface's full name.
            super("com.google.android.gms.common.api.internal.IStatusCallback");
        }

        @Override
        protected boolean zaa(int code, Parcel parcel1, Parcel parcel2, int flags)
                throws RemoteException {
            // Only code 1 is recognised; any other code returns false without calling onResult.
            switch (code) {
                case 1:
                    onResult(com.google.android.gms.internal.base.zac.zaa(parcel1, Status.CREATOR));
                    return true;

                default:
                    return false;
            }
        }

        public static final class zaa extends com.google.android.gms.internal.base.zaa implements IStatusCallback {
            @Override
            public final void onResult(Status status) throws RemoteException {
                Parcel parcel = zaa();
                com.google.android.gms.internal.base.zac.zad(parcel, status);
                zac(1, parcel);
            }

            protected zaa() {
                super(null, null);
            }
        }
    }
}
