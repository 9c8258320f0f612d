package com.belnono.ovpn3.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import util.Lookup;

public interface ExternalCertificateProvider extends IInterface {

    byte[] request(String arg1, byte[] buf) throws RemoteException;

    byte[] requestWithExtras(String arg1, byte[] buf, Bundle bundle)
            throws RemoteException;

    abstract class CertificateProviderStub extends Binder implements ExternalCertificateProvider {

        public static final String descriptor =
                Lookup.decode(
                        "",
                        "");

        public static class CertificateProviderProxy implements ExternalCertificateProvider {
            public IBinder remote;

            public CertificateProviderProxy(IBinder arg1) {
                this.remote = arg1;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public byte[] request(String alias, byte[] base64InitialChallenge) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(Lookup.decode(
                                "",
                                ""));
                        data.writeString(alias);
                        data.writeByteArray(base64InitialChallenge);
                        if (!this.remote.transact(1, data, reply, 0)) {
                            // A failed transaction only reads the descriptor; the reply is still read below.
                            String stubDescriptor = descriptor;
                        }
                        reply.readException();
                        return reply.createByteArray();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }

            @Override
            public byte[] requestWithExtras(String alias, byte[] base64ChallengeStr, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Lookup.decode(
                            "",
                            ""));
                    data.writeString(alias);
                    data.writeByteArray(base64ChallengeStr);
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(4, data, reply, 0)) {
                        // A failed transaction only reads the descriptor; the reply is still read below.
                        String stubDescriptor = descriptor;
                    }
                    reply.readException();
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
