/*
 * Binder interface for the download service, callable in the same process or from another one.
 * Callers register and unregister IRemoteServiceCallback objects and queue a Book for download.
 * Stub is the service side: a subclass implements the three methods, and onTransact unpacks each
 * incoming Parcel by transaction code and calls them. Proxy is the client side: each method writes
 * the interface token and its argument, sends them with transact and rethrows any exception
 * written into the reply. asInterface picks the Stub itself for a binder in this process and a
 * Proxy otherwise.
 */
package com.lanvero.taobao.bookstore.download.service;

import android.os.IBinder;

/**
 * 下载服务远程接口--该文件为*.aidl自动生成的类
 */

public interface IRemoteService extends android.os.IInterface {

    /**
     * 注册下载状态回调
     *
     * @param cb---回调接口
     */
    public void registerCallback(com.lanvero.taobao.bookstore.download.service.IRemoteServiceCallback cb) throws android.os.RemoteException;

    /**
     * 注销下载状态回调
     *
     * @param cb---回调接口
     */
    public void unregisterCallback(com.lanvero.taobao.bookstore.download.service.IRemoteServiceCallback cb) throws android.os.RemoteException;

    /**
     * 添加下载图书
     *
     * @param book---要下载的图书
     */
    public void addDownloadBook(com.lanvero.taobao.bookstore.domain.Book book) throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.lanvero.taobao.bookstore.download.service.IRemoteService {
        /**
         * Interface token: writeInterfaceToken on the client and enforceInterface on the service
         * must see this same string or the call is rejected. It is also the key passed to
         * queryLocalInterface.
         */
        private static final java.lang.String DESCRIPTOR = "com.lanvero.taobao.bookstore.download.service.IRemoteService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // attachInterface lets queryLocalInterface on this binder return the Stub itself,
            // which is how asInterface spots a same-process caller.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IRemoteService interface,
         * generating a proxy if needed.
         */
        public static com.lanvero.taobao.bookstore.download.service.IRemoteService asInterface(android.os.IBinder obj) {
            // A null binder gives a null interface rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same process: the object is returned directly, so calls are plain Java calls with no
            // parceling.
            if (((iin != null) && (iin instanceof com.lanvero.taobao.bookstore.download.service.IRemoteService))) {
                return ((com.lanvero.taobao.bookstore.download.service.IRemoteService) iin);
            }
            // Otherwise the binder is wrapped in a Proxy that parcels every call through transact.
            return new com.lanvero.taobao.bookstore.download.service.IRemoteService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query, answered with the
                // token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // enforceInterface reads and checks the token the Proxy wrote first, which
                    // leaves the read position at the argument.
                    data.enforceInterface(DESCRIPTOR);
                    com.lanvero.taobao.bookstore.download.service.IRemoteServiceCallback _arg0;
                    // The callback arrives as a binder; asInterface turns it into the local object
                    // or a proxy back to the caller, and a null binder becomes null.
                    _arg0 = com.lanvero.taobao.bookstore.download.service.IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    // writeNoException puts the success marker that the Proxy's readException
                    // expects.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    com.lanvero.taobao.bookstore.download.service.IRemoteServiceCallback _arg0;
                    _arg0 = com.lanvero.taobao.bookstore.download.service.IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addDownloadBook: {
                    data.enforceInterface(DESCRIPTOR);
                    com.lanvero.taobao.bookstore.domain.Book _arg0;
                    // Book is Parcelable: a leading 1 marks a book written by writeToParcel, 0 a
                    // null book.
                    if ((0 != data.readInt())) {
                        _arg0 = com.lanvero.taobao.bookstore.domain.Book.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The implementation can receive null here when the client passed a null book.
                    this.addDownloadBook(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.lanvero.taobao.bookstore.download.service.IRemoteService {
            /**
             * Binder of the service in the other process; every call goes through its transact.
             */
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
            public void registerCallback(com.lanvero.taobao.bookstore.download.service.IRemoteServiceCallback cb) throws android.os.RemoteException {
                // The Parcels come from a shared pool and must be recycled; the finally block does
                // this even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, so the service side receives null.
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    // Flags 0 make a two-way call: the caller blocks until the service's
                    // onTransact returns.
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    // readException rethrows here any exception the service wrote into the reply;
                    // on success it reads past the no-exception marker.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(com.lanvero.taobao.bookstore.download.service.IRemoteServiceCallback cb) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same encoding as registerCallback; only the transaction code differs.
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addDownloadBook(com.lanvero.taobao.bookstore.domain.Book book) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Mirrors the Stub's read: the flag int has to come before the book's own
                    // data.
                    if ((book != null)) {
                        _data.writeInt(1);
                        book.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_addDownloadBook, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION in declaration order; client
         * and service must use the same values, so changing them breaks calls between the two
         * sides.
         */
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_addDownloadBook = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }

}
