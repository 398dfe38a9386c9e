/*
 * Defines a one-method cross-process callback that reports a downloading book's id, local status
 * and progress, plus the Binder code that carries it. A receiver subclasses Stub and implements
 * onDownloadBookStatusChanged; a sender wraps the receiver's IBinder with Stub.asInterface and
 * calls the method. Across processes, Proxy writes the three ints into a Parcel tagged with
 * DESCRIPTOR and sends it one-way, and Stub.onTransact checks the tag, reads the ints back in the
 * same order and invokes the implementation.
 */
package com.lanvero.taobao.bookstore.download.service;

import android.os.IBinder;

/**
 * 远程服务回调接口--该文件为*.aidl自动生成的类
 */

public interface IRemoteServiceCallback extends android.os.IInterface {

    /**
     * 下载图书状态变化时的回调
     *
     * @param id---正在下载的图书id
     * @param localStatus---状态值
     * @param downloadprogress---进度值
     */
    public void onDownloadBookStatusChanged(int id, int localStatus, int downloadprogress) throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.lanvero.taobao.bookstore.download.service.IRemoteServiceCallback {
        /**
         * Interface token that Proxy writes first and onTransact enforces, so both sides must hold
         * the identical string.
         */
        private static final java.lang.String DESCRIPTOR = "com.lanvero.taobao.bookstore.download.service.IRemoteServiceCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IRemoteServiceCallback interface,
         * generating a proxy if needed.
         */
        public static com.lanvero.taobao.bookstore.download.service.IRemoteServiceCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A matching local interface means caller and Stub share a process, so the Stub itself
            // is returned and calls go direct without parceling; otherwise a Proxy is wrapped
            // around the binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.lanvero.taobao.bookstore.download.service.IRemoteServiceCallback))) {
                return ((com.lanvero.taobao.bookstore.download.service.IRemoteServiceCallback) iin);
            }
            return new com.lanvero.taobao.bookstore.download.service.IRemoteServiceCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDownloadBookStatusChanged: {
                    // Rejects a parcel whose token is not DESCRIPTOR before any of the ints are
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    // No reply is written, which fits the one-way send in Proxy.
                    this.onDownloadBookStatusChanged(_arg0, _arg1, _arg2);
                    return true;
                }
            }
            // Any unrecognised code falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.lanvero.taobao.bookstore.download.service.IRemoteServiceCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onDownloadBookStatusChanged(int id, int localStatus, int downloadprogress) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeInt(localStatus);
                    _data.writeInt(downloadprogress);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, so the
                    // caller gets no result and exceptions thrown by the receiver never reach it;
                    // that is also why reply is null.
                    mRemote.transact(Stub.TRANSACTION_onDownloadBookStatusChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pooled Parcel is returned even when transact
                    // throws.
                    _data.recycle();
                }
            }

        }

        /**
         * Code that Proxy sends and onTransact matches; FIRST_CALL_TRANSACTION is the lowest code
         * Binder leaves for user calls.
         */
        static final int TRANSACTION_onDownloadBookStatusChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

}
