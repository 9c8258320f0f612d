package com.belnono.ovpn3.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import util.Lookup;

public interface ExternalCertificateProvider extends IInterface {

    byte[] request(String alias, byte[] challenge) throws RemoteException;

    byte[] requestWithExtras(String alias, byte[] challenge, Bundle extras)
            throws RemoteException;

    abstract class CertificateProviderStub extends Binder implements ExternalCertificateProvider {

        public static final String descriptor =
                Lookup.decode(
                        "",
                        "");

        public static class CertificateProviderProxy implements ExternalCertificateProvider {
            public IBinder remote;

            public CertificateProviderProxy(IBinder remote) {
                this.remote = remote;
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
                        this.remote.transact(1, data, reply, 0);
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
                    this.remote.transact(4, data, reply, 0);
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
