/*
 * Carries MarketBillingService calls across Android Binder. The store's service extends this stub,
 * and onTransact turns each incoming transaction into a sendBillingRequest call. A client in
 * another process gets a Proxy, which packs the request into a Parcel and blocks on transact until
 * the reply comes back. Both sides share the descriptor and the single transaction code. Both
 * write a Bundle as an int flag (0 for null, 1 followed by the Bundle), so a null request or
 * response survives the trip.
 */
package com.market.billing.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The Binder side of {@link MarketBillingService}: the store extends it, and a client turns
 * the binder it was given into the interface with {@link #asInterface(IBinder)}.
 */
public abstract class MarketBillingServiceStub extends Binder implements MarketBillingService {
    /**
     * Interface token that Proxy writes first and onTransact checks with enforceInterface; the
     * call is refused if the two differ.
     */
    private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
    static final int TRANSACTION_sendBillingRequest = IBinder.FIRST_CALL_TRANSACTION;

    public MarketBillingServiceStub() {
        // Registers this object under the descriptor, so that asInterface in the same process
        // finds it through queryLocalInterface and skips the Parcel round trip.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * @return the service itself when it lives in this process, else a proxy to it; null for null.
     */
    public static MarketBillingService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof MarketBillingService) {
            return (MarketBillingService) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Other codes, such as the framework's own interface queries, go to Binder's default
        // handling.
        if (code != TRANSACTION_sendBillingRequest) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        // Mirrors writeBundle: a 0 flag gives a null request.
        Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        Bundle response = sendBillingRequest(request);
        // Written before the Bundle because Proxy calls readException before it reads the result.
        reply.writeNoException();
        writeBundle(reply, response, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        return true;
    }

    private static void writeBundle(Parcel parcel, Bundle bundle, int flags) {
        if (bundle == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            bundle.writeToParcel(parcel, flags);
        }
    }

    /** Calls a service in another process through its binder. */
    private static final class Proxy implements MarketBillingService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public Bundle sendBillingRequest(Bundle request) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                writeBundle(data, request, 0);
                remote.transact(TRANSACTION_sendBillingRequest, data, reply, 0);
                reply.readException();
                return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
            } finally {
                // Both parcels go back to the pool even when transact or readException throws.
                reply.recycle();
                data.recycle();
            }
        }
    }
}
