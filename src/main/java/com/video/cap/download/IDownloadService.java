/*
 * Binder contract between download clients and the download service, plus both ends of its wire
 * protocol. Stub is the service-side base: onTransact reads a transaction code, checks the
 * interface token, reads arguments in the order Proxy wrote them, calls the matching abstract
 * method, then writes a no-exception header followed by any result. Proxy is the client side: each
 * method writes the token and arguments, makes a blocking transact, rethrows any remote exception
 * and reads the result, recycling both parcels in a finally block. asInterface chooses between the
 * local Stub and a Proxy, and a static default implementation can take over calls whose transact
 * returns false. EmptyDownloadService is an implementation whose methods do nothing.
 */
package com.video.cap.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.video.cap.download.contentprovider.DownloadHistory;

import java.util.List;

public interface IDownloadService extends IInterface {
    /**
     * Demonstrates some basic types that you can use as parameters
     * and return values in AIDL.
     */
    public void basicTypes(int anInt, long aLong,
            boolean aBoolean, float aFloat, double aDouble, String aString)
            throws RemoteException;

    /**
     * A null history is allowed; it travels as a 0 presence flag and arrives as null on the
     * service side.
     */
    public void resume(DownloadHistory history) throws RemoteException;

    public void pause(String url) throws RemoteException;

    public void pauseAll(List<DownloadHistory> list) throws RemoteException;

    public void delete(String url, long localId) throws RemoteException;

    /**
     * The boolean travels back as an int, 1 for true and 0 for false.
     */
    public boolean isPendingOrRunningTask(String url) throws RemoteException;

    /**
     * The callback travels as a binder, so the service can call back into the client's process
     * through it.
     */
    public void addDownloadCallback(DownloadCallback callback) throws RemoteException;

    public void removeDownloadCallback(DownloadCallback callback) throws RemoteException;

    public boolean syncFileToAlbum(DownloadHistory history) throws RemoteException;

    /**
     * Service implementations extend this; the constructor registers the object under DESCRIPTOR
     * so same-process asInterface returns it directly.
     */
    abstract class Stub extends Binder implements IDownloadService{

        /**
         * Written as the interface token by every Proxy call, checked by enforceInterface in
         * onTransact and returned for INTERFACE_TRANSACTION; client and service must use the
         * identical string.
         */
        private static final String DESCRIPTOR="com.video.cap.download.IDownloadService";

        /**
         * The codes are numbered consecutively from FIRST_CALL_TRANSACTION and form the wire
         * protocol; client and service must agree on every value, so renumbering one breaks calls
         * between them.
         */
        static final int TRANSACTION_basicTypes = (IBinder.FIRST_CALL_TRANSACTION + 0);
        //开启下载
        static final int TRANSACTION_resume = (IBinder.FIRST_CALL_TRANSACTION + 1);
        //单一暂停下载
        static final int TRANSACTION_pause = (IBinder.FIRST_CALL_TRANSACTION + 2);
        //暂停下载
        static final int TRANSACTION_pauseAll = (IBinder.FIRST_CALL_TRANSACTION + 3);
        //删除下载
        static final int TRANSACTION_delete = (IBinder.FIRST_CALL_TRANSACTION + 4);
        //检测任务是否在下载队列里面
        static final int TRANSACTION_isPendingOrRunningTask = (IBinder.FIRST_CALL_TRANSACTION + 5);

        /**
         * Codes 6 to 8 cover the callback registration pair and the album sync, continuing the
         * same sequence.
         */
        static final int TRANSACTION_addDownloadCallback = (IBinder.FIRST_CALL_TRANSACTION + 6);

        static final int TRANSACTION_removeDownloadCallback = (IBinder.FIRST_CALL_TRANSACTION + 7);

        static final int TRANSACTION_syncFileToAlbum = (IBinder.FIRST_CALL_TRANSACTION + 8);


        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; queryLocalInterface finds the Stub itself when the service
         * lives in this process, which skips parceling entirely, and any other binder is wrapped
         * in a new Proxy.
         */
        public static IDownloadService asInterface(IBinder iBinder) {
            if (iBinder ==null){
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof IDownloadService){
                return (IDownloadService) localInterface;
            }
            return new Stub.Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, which is what gets returned to clients from the service.
            return this;
        }

        /**
         * Client-side marshaller: every call is two-way (flags 0), so the caller blocks until the
         * service replies, and readException rethrows any exception the service reported.
         */
        private static class Proxy implements IDownloadService {

            /**
             * Fallback used only when transact returns false; it can be set once through
             * setDefaultImpl.
             */
            public static IDownloadService sDefaultImpl;

            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public void addDownloadCallback(DownloadCallback callback) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    // The callback is sent as a binder object (or a null binder) so the service
                    // receives something it can call back through, not a copy.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    // If transact returns false and a default implementation exists, the call is
                    // delegated to it; otherwise execution continues to readException on the
                    // reply.
                    if (!remote.transact(TRANSACTION_addDownloadCallback,data,reply,0)){
                        if (getDefaultImpl()!=null){
                            getDefaultImpl().addDownloadCallback(callback);
                            return;
                        }
                    }
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(anInt);
                    data.writeLong(aLong);
                    // Booleans are sent as ints, and onTransact maps any non-zero value back to
                    // true.
                    data.writeInt(aBoolean ? 1 : 0);
                    data.writeFloat(aFloat);
                    data.writeDouble(aDouble);
                    data.writeString(aString);

                    if (!remote.transact(TRANSACTION_basicTypes,data,reply,0)){
                        if (getDefaultImpl()!=null){
                            getDefaultImpl().basicTypes(anInt, aLong, aBoolean, aFloat, aDouble, aString);
                            return;
                        }
                    }

                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resume(DownloadHistory history) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    // Presence flag: 1 followed by the history's own fields, or 0 alone; the
                    // service reads the flag before calling CREATOR, so the two steps must stay in
                    // this order.
                    if (history != null) {
                        data.writeInt(1);
                        history.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }


                    if (!remote.transact(TRANSACTION_resume,data,reply,0)){
                        if (getDefaultImpl()!=null){
                            getDefaultImpl().resume(history);
                            return;
                        }
                    }

                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pause(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeString(url);


                    if (!remote.transact(TRANSACTION_pause,data,reply,0)){
                        if (getDefaultImpl()!=null){
                            getDefaultImpl().pause(url);
                            return;
                        }
                    }

                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pauseAll(List<DownloadHistory> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    // writeTypedList accepts null, and the service's createTypedArrayList then
                    // yields null rather than an empty list.
                    data.writeTypedList(list);

                    if (!remote.transact(TRANSACTION_pauseAll,data,reply,0)){
                        if (getDefaultImpl()!=null){
                            getDefaultImpl().pauseAll(list);
                            return;
                        }
                    }

                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeDownloadCallback(DownloadCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);


                    if (!remote.transact(TRANSACTION_removeDownloadCallback,data,reply,0)){
                        if (getDefaultImpl()!=null){
                            getDefaultImpl().removeDownloadCallback(callback);
                            return;
                        }
                    }

                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean syncFileToAlbum(DownloadHistory history) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                // Stays false if the reply is never read, for example when the default
                // implementation answers instead.
                boolean result = false;
                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    if (history != null) {
                        data.writeInt(1);
                        history.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    if (!remote.transact(TRANSACTION_syncFileToAlbum,data,reply,0)){
                        if (getDefaultImpl()!=null){
                            // Here the fallback's answer is returned directly instead of reading
                            // the reply.
                            return Stub.getDefaultImpl().syncFileToAlbum(history);
                        }
                    }

                    reply.readException();
                    // Any non-zero int in the reply is true; the service writes 1 or 0.
                    result = reply.readInt()
                    == 0 ? false : true;

                }finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public boolean isPendingOrRunningTask(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result=false;
                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeString(url);


                    if (!remote.transact(TRANSACTION_isPendingOrRunningTask,data,reply,0)){
                        if (getDefaultImpl()!=null){
                            return getDefaultImpl().isPendingOrRunningTask(url);
                        }
                    }

                    reply.readException();
                    // Decoded the same way as syncFileToAlbum: 0 is false, anything else true.
                    result = reply.readInt() == 0 ? false : true;

                }finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void delete(String url, long localId) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeString(url);
                    // The URL is written before the id; onTransact reads them in that same order,
                    // so reordering one side corrupts both values.
                    data.writeLong(localId);

                    if (!remote.transact(TRANSACTION_delete,data,reply,0)){
                        if (getDefaultImpl()!=null){
                            getDefaultImpl().delete(url,localId);
                            return;
                        }
                    }

                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor(){
                return DESCRIPTOR;
            }

        }

        /**
         * The first non-null implementation is stored and true returned; a null argument before
         * that returns false and stores nothing; any call after one is stored throws, even with
         * null.
         */
        public static boolean setDefaultImpl(IDownloadService impl){
            if (Proxy.sDefaultImpl == null){
                if (impl !=null){
                    Proxy.sDefaultImpl=impl;
                    return true;
                }
            }else {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            return false;
        }

        public static IDownloadService getDefaultImpl(){
            return Proxy.sDefaultImpl;
        }


        /**
         * Returning true marks the code as handled; unknown codes go to Binder.onTransact, which
         * handles the framework's standard codes.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code){

                // Answered before any token check, so callers can ask for the descriptor without
                // knowing it.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                return true;

                case TRANSACTION_basicTypes:
                {
                    // enforceInterface rejects a parcel whose token does not match DESCRIPTOR
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    long _arg1 = data.readLong();
                    boolean _arg2 = (0!=data.readInt());
                    float _arg3 = data.readFloat();
                    double _arg4 = data.readDouble();
                    java.lang.String _arg5 = data.readString();
                    this.basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    // The no-exception header is written first, because the proxy's readException
                    // expects it before any result.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_resume:
                {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadHistory history=null;

                    // Mirrors the proxy's presence flag: only a non-zero flag is followed by
                    // history data to read.
                    if (data.readInt()!=0){
                         history = DownloadHistory.CREATOR.createFromParcel(data);
                    }

                    this.resume(history);

                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_pause:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0 = data.readString();
                    this.pause(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_pauseAll:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilds the list from its typed form; a list sent as null arrives as null.
                    List<DownloadHistory> createTypedArrayList = data.createTypedArrayList(DownloadHistory.CREATOR);

                    this.pauseAll(createTypedArrayList);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_delete:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 =data.readString();
                    long _arg1=data.readLong();
                    this.delete(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_isPendingOrRunningTask:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0 = data.readString();

                    // The result is written after the no-exception header as 1 or 0, matching how
                    // the proxy decodes it.
                    boolean _result = this.isPendingOrRunningTask(_arg0);

                    reply.writeNoException();

                    reply.writeInt(((_result)?(1):(0)));

                    return true;
                }

                case TRANSACTION_addDownloadCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.video.cap.download.DownloadCallback _arg0;
                    // The received binder becomes the local callback object when the client is in
                    // this process, otherwise a proxy to the client's stub.
                    _arg0 = com.video.cap.download.DownloadCallback.Stub.asInterface(data.readStrongBinder());
                    this.addDownloadCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_removeDownloadCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.video.cap.download.DownloadCallback _arg0;
                    _arg0 = com.video.cap.download.DownloadCallback.Stub.asInterface(data.readStrongBinder());
                    this.removeDownloadCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_syncFileToAlbum:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Uses the same presence-flag encoding as resume before reading the history.
                    DownloadHistory history=null;
                    if ((0!=data.readInt())) {
                        history = DownloadHistory.CREATOR.createFromParcel(data);
                    }

                    boolean _result = this.syncFileToAlbum(history);

                    reply.writeNoException();

                    reply.writeInt(((_result)?(1):(0)));

                    return true;
                }

                default:
                    // Codes this switch does not know are left to the Binder base class.
                    return super.onTransact(code, data, reply, flags);
            }
        }

    }

    /**
     * Every method does nothing and the boolean queries answer false; asBinder returns null, so an
     * instance cannot be sent across processes, but it can stand behind setDefaultImpl.
     */
    class EmptyDownloadService implements IDownloadService {

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {

        }

        @Override
        public void resume(DownloadHistory history) throws RemoteException {

        }

        @Override
        public void pause(String url) throws RemoteException {

        }

        @Override
        public void pauseAll(List<DownloadHistory> list) throws RemoteException {

        }

        @Override
        public void delete(String url, long localId) throws RemoteException {

        }

        @Override
        public boolean isPendingOrRunningTask(String url) throws RemoteException {
            return false;
        }

        @Override
        public void addDownloadCallback(DownloadCallback callback) throws RemoteException {

        }

        @Override
        public void removeDownloadCallback(DownloadCallback callback) throws RemoteException {

        }

        @Override
        public boolean syncFileToAlbum(DownloadHistory history) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
