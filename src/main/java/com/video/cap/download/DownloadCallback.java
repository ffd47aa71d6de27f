/*
 * Defines callbacks that report a download's pre-start, start, progress and completion to a
 * client, possibly in another process, over Binder. Stub is the receiving side: its onTransact
 * checks the interface token, unpacks arguments from the Parcel in a fixed order and calls the
 * matching abstract method. Proxy is the sending side: each method writes the token and the
 * arguments in that same order, calls transact with the matching code and reads the reply.
 * asInterface chooses between the local object and a Proxy, and EmptyCallback gives a do-nothing
 * implementation.
 */
package com.video.cap.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.video.cap.download.contentprovider.DownloadHistory;

public interface DownloadCallback extends IInterface {

    void basicTypes(
            int anInt, long aLong,
            boolean aBoolean,
            float aFloat,
            double aDouble,
            String aString) throws RemoteException;

    long getId() throws RemoteException;

    void onComplete(DownloadHistory history) throws RemoteException;

    void onPreStart(DownloadHistory history) throws RemoteException;

    /**
     * url identifies the download; the two longs travel as raw values with no null marker, unlike
     * the DownloadHistory arguments.
     */
    void onProgress(final String url, long completeSize, long remainingTimeMs)
            throws RemoteException;

    void onStart(DownloadHistory history) throws RemoteException;

    abstract class Stub extends Binder implements DownloadCallback {
        /**
         * Interface token written by every Proxy call and checked by enforceInterface on receipt.
         * It is also the key attachInterface registers so that queryLocalInterface can find the
         * local object, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.video.cap.download.DownloadCallback";

        /**
         * Transaction codes: Proxy and onTransact must agree on each number, so renumbering only
         * one side sends calls to the wrong method or to Binder's default handling.
         */
        static final int TRANSACTION_basicTypes = 1;

        static final int TRANSACTION_getId = 2;

        static final int TRANSACTION_onPreStart = 3;

        static final int TRANSACTION_onStart = 4;

        static final int TRANSACTION_onProgress = 5;

        static final int TRANSACTION_onComplete = 6;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that a same-process asInterface call gets
            // it back directly instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an DownloadCallback interface.
         * @param obj The binder object.
         * @return Return null if the IBinder nothing.
         */
        public static DownloadCallback asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns an object only when the binder lives in this process and
            // was attached with this descriptor, and the instanceof check guards against a
            // different type attached under it. Any other binder is wrapped in a Proxy that
            // marshals every call.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof DownloadCallback)) {
                return (DownloadCallback) iin;
            }
            return new Proxy(obj);
        }

        /**
         * Retrieve the default implementation for this interface.
         *
         * @return The default implementation.
         */
        public static DownloadCallback getDefaultImpl() {
            // Every Proxy method reads this as its fallback target when transact returns false.
            return Proxy.sDefaultImpl;
        }

        /**
         * Sets the default implementation for the DownloadCallback interface.
         *
         * @param impl The default implementation.
         * @return If already exist a default implementation will throw
         * {@link IllegalStateException}.
         */
        public static boolean setDefaultImpl(final DownloadCallback impl) {
            // The first non-null impl is stored and the call returns true. A null impl returns
            // false and leaves the slot unset, so a later call can still set it. Once the slot is
            // set, any further call throws, even one passing null.
            if (Proxy.sDefaultImpl == null) {
                if (impl != null) {
                    Proxy.sDefaultImpl = impl;
                    return true;
                }
                return false;
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }

        @Override
        public boolean onTransact(final int code,
                                  final Parcel data,
                                  final Parcel reply,
                                  final int flags) throws RemoteException {
            switch (code) {
                // Answers an interface query with the descriptor; no token is checked for this
                // code.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_basicTypes: {
                    // Throws if the caller wrote a different interface token, before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    long _arg1;
                    _arg1 = data.readLong();
                    boolean _arg2;
                    // Booleans travel as ints; any nonzero value reads as true, which matches the
                    // Proxy's 1/0 encoding.
                    _arg2 = 0 != data.readInt();
                    float _arg3;
                    _arg3 = data.readFloat();
                    double _arg4;
                    _arg4 = data.readDouble();
                    String _arg5;
                    _arg5 = data.readString();
                    this.basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    // Writes the no-exception marker that the Proxy's readException consumes; it
                    // must come before any result written to reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getId: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = this.getId();
                    reply.writeNoException();
                    // The result follows the exception marker, which is the order Proxy.getId
                    // reads them in: readException, then readLong.
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_onPreStart: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadHistory _arg0;
                    // A leading int says whether a DownloadHistory follows: 0 means null, and any
                    // other value means the object's fields come next for CREATOR to rebuild.
                    if (0 != data.readInt()) {
                        _arg0 = DownloadHistory.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onPreStart(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStart: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadHistory _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = DownloadHistory.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onStart(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    long _arg2;
                    _arg2 = data.readLong();
                    this.onProgress(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadHistory _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = DownloadHistory.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onComplete(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            // A local stub is its own binder, so asBinder returns this object.
            return this;
        }

        /**
         * Sending side used for a binder from another process; it holds the remote binder and
         * turns each call into a transaction.
         */
        private static class Proxy implements DownloadCallback {
            /**
             * Fallback shared by all Proxy instances, set through Stub.setDefaultImpl.
             */
            public static DownloadCallback sDefaultImpl;
            private IBinder mRemote;

            /**
             * Construct the proxy at via the given BinderProxy.
             */
            Proxy(final IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void basicTypes(final int anInt,
                                   final long aLong,
                                   final boolean aBoolean,
                                   final float aFloat,
                                   final double aDouble,
                                   final String aString) throws RemoteException {
                // Both parcels come from a pool and are returned in the finally block whether the
                // call succeeds, throws or takes the fallback.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(anInt);
                    _data.writeLong(aLong);
                    // Encodes the boolean as 1 or 0 for the stub's nonzero test.
                    _data.writeInt(((aBoolean) ? (1) : (0)));
                    _data.writeFloat(aFloat);
                    _data.writeDouble(aDouble);
                    _data.writeString(aString);

                    // Flags 0 makes this a two-way call that waits for the reply.
                    boolean status = mRemote.transact(Stub.TRANSACTION_basicTypes, _data, _reply, 0);

                    // When transact reports false and a default implementation exists, the call is
                    // redirected to it and the reply parcel is never read.
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().basicTypes(anInt, aLong, aBoolean, aFloat, aDouble, aString);
                        return;
                    }
                    // Rethrows an exception the remote side wrote into the reply; on the
                    // no-exception marker it returns normally.
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getId, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // getId also falls back to the default implementation and returns its
                        // value instead of reading the reply.
                        return getDefaultImpl().getId();
                    }
                    _reply.readException();
                    // Read after readException, in the order the stub wrote them.
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onComplete(final DownloadHistory history) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the null marker the stub expects: 1 followed by the history's fields,
                    // or 0 alone for null.
                    if ((history != null)) {
                        _data.writeInt(1);
                        history.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onComplete, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onComplete(history);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPreStart(final DownloadHistory history) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((history != null)) {
                        _data.writeInt(1);
                        history.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPreStart, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onPreStart(history);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProgress(final String url,
                                   final long completeSize,
                                   final long remainingTimeMs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeLong(completeSize);
                    _data.writeLong(remainingTimeMs);
                    // Arguments are written in the order the stub reads them: url, completeSize,
                    // remainingTimeMs. Swapping the two longs would not fail; it would only
                    // deliver the wrong values.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onProgress, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onProgress(url, completeSize, remainingTimeMs);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStart(final DownloadHistory history) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((history != null)) {
                        _data.writeInt(1);
                        history.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onStart, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onStart(history);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Returns the same descriptor that the remote stub sends back for an interface query.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    /**
     * Do-nothing implementation: every callback is ignored, getId returns 0 and asBinder returns
     * null, so it has no binder to hand to another process.
     */
    class EmptyCallback implements DownloadCallback {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void basicTypes(final int anInt,
                               final long aLong,
                               final boolean aBoolean,
                               final float aFloat,
                               final double aDouble,
                               final String aString) throws RemoteException {

        }

        @Override
        public long getId() throws RemoteException {
            return 0;
        }

        @Override
        public void onComplete(final DownloadHistory history) throws RemoteException {

        }

        @Override
        public void onPreStart(final DownloadHistory history) throws RemoteException {

        }

        @Override
        public void onProgress(final String url,
                               final long completeSize,
                               final long remainingTimeMs) throws RemoteException {

        }

        @Override
        public void onStart(final DownloadHistory history) throws RemoteException {

        }
    }
}
