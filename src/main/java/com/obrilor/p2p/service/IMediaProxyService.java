/*
 * Defines the Binder interface of MediaProxyService together with both of its ends. Stub turns
 * incoming transactions into calls of the abstract methods, reading each argument in the order
 * Proxy writes it and writing return values after the no-exception marker. Proxy does the reverse
 * for a caller in another process. Callbacks cross as binders: registerCallback sends the binder
 * of an ILoadP2PCallBack, and the receiving side rebuilds it with
 * ILoadP2PCallBack.Stub.asInterface, so the service can call back into the process that registered
 * it.
 */
package com.obrilor.p2p.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of MediaProxyService: starts P2P, runs plays through the kernel and answers
 * task questions.
 */
public abstract interface IMediaProxyService extends IInterface
{
  /**
   * Booleans cross as an int, 1 or 0, and the reader treats any non-zero value as true.
   */
  public abstract void startP2P(boolean enableCache)
    throws RemoteException;

  public abstract void registerCallback(ILoadP2PCallBack loadP2PCallBack)
    throws RemoteException;

  public abstract void unregisterCallback(ILoadP2PCallBack loadP2PCallBack)
    throws RemoteException;

  public abstract String getHashId(String bestvUrl)
    throws RemoteException;

  public abstract void executeP2pPlay(String bestvUrl, String nextBestvUrl, boolean isLive, Bundle headers, boolean isAD)
    throws RemoteException;

  public abstract void seekToPostion(long position)
    throws RemoteException;

  public abstract void deleteTask(String hashId)
    throws RemoteException;

  public abstract void reportNetRequestToKernel(String content)
    throws RemoteException;

  public abstract String getTaskInfo(String hash, String key)
    throws RemoteException;

  public abstract void testDump()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IMediaProxyService
  {
    /**
     * Both ends must agree on this interface token; enforceInterface rejects a transaction whose
     * token differs.
     */
    private static final String DESCRIPTOR = "com.obrilor.p2p.service.IMediaProxyService";
    /**
     * Each method has a fixed code from 1 to 10. Proxy sends these numbers and Stub switches on
     * them, so any renumbering must be done on both ends at once.
     */
    static final int TRANSACTION_startP2P = 1;
    static final int TRANSACTION_registerCallback = 2;
    static final int TRANSACTION_unregisterCallback = 3;
    static final int TRANSACTION_getHashId = 4;
    static final int TRANSACTION_executeP2pPlay = 5;
    static final int TRANSACTION_seekToPostion = 6;
    static final int TRANSACTION_deleteTask = 7;
    static final int TRANSACTION_reportNetRequestToKernel = 8;
    static final int TRANSACTION_getTaskInfo = 9;
    static final int TRANSACTION_testDump = 10;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static IMediaProxyService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // When the binder lives in this process, the local implementation is returned and no parcel
      // is built.
      if ((iin != null) && (iin instanceof IMediaProxyService)) {
        return ((IMediaProxyService)iin);
      }
      return new Proxy(obj);
    }

    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code)
      {
      // Answers the framework's query for the interface descriptor without a token check.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_startP2P: {
        data.enforceInterface(DESCRIPTOR);
        // Any non-zero int reads as true, matching the 1/0 that Proxy writes.
        boolean _arg0 = data.readInt() != 0;
        startP2P(_arg0);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_registerCallback: {
        data.enforceInterface(DESCRIPTOR);
        // The callback arrives as a binder. A null binder gives a null callback, and a binder from
        // another process is wrapped in an ILoadP2PCallBack proxy.
        ILoadP2PCallBack _arg0 = ILoadP2PCallBack.Stub.asInterface(data.readStrongBinder());
        registerCallback(_arg0);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_unregisterCallback: {
        data.enforceInterface(DESCRIPTOR);
        // Rebuilt the same way as in registerCallback.
        ILoadP2PCallBack _arg0 = ILoadP2PCallBack.Stub.asInterface(data.readStrongBinder());
        unregisterCallback(_arg0);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_getHashId: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();
        String _result = getHashId(_arg0);
        // The no-exception marker goes before the result because Proxy calls readException before
        // readString.
        reply.writeNoException();
        reply.writeString(_result);
        return true;
      }
      case TRANSACTION_executeP2pPlay: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();
        String _arg1 = data.readString();
        boolean _arg2 = data.readInt() != 0;
        // A leading int of 0 stands for a null Bundle. An int of 1 means a Bundle follows in the
        // same parcel, which is why isAD is read only after it.
        Bundle _arg3 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        boolean _arg4 = data.readInt() != 0;
        executeP2pPlay(_arg0, _arg1, _arg2, _arg3, _arg4);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_seekToPostion: {
        data.enforceInterface(DESCRIPTOR);
        long _arg0 = data.readLong();
        seekToPostion(_arg0);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_deleteTask: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();
        deleteTask(_arg0);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_reportNetRequestToKernel: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();
        reportNetRequestToKernel(_arg0);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_getTaskInfo: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();
        String _arg1 = data.readString();
        // The arguments arrive as hash, then key, in the order Proxy writes them.
        String _result = getTaskInfo(_arg0, _arg1);
        reply.writeNoException();
        reply.writeString(_result);
        return true;
      }
      case TRANSACTION_testDump: {
        data.enforceInterface(DESCRIPTOR);
        testDump();
        reply.writeNoException();
        return true;
      }
      }
      // Unknown codes go to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements IMediaProxyService
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      /**
       * Returns the remote binder, so passing this proxy on sends the original service object.
       */
      public IBinder asBinder() {
        return this.mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      public void startP2P(boolean enableCache)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(enableCache ? 1 : 0);
          // Flags 0 makes this a two-way call: the caller blocks until the service has run
          // startP2P, and readException then rethrows any exception the service reported.
          this.mRemote.transact(TRANSACTION_startP2P, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          // The parcels are recycled in finally, so they go back to the pool even when transact or
          // readException throws.
          _reply.recycle();
          _data.recycle();
        }
      }

      public void registerCallback(ILoadP2PCallBack loadP2PCallBack)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null callback is sent as a null binder instead of failing here.
          _data.writeStrongBinder(loadP2PCallBack != null ? loadP2PCallBack.asBinder() : null);
          this.mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void unregisterCallback(ILoadP2PCallBack loadP2PCallBack)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder(loadP2PCallBack != null ? loadP2PCallBack.asBinder() : null);
          this.mRemote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public String getHashId(String bestvUrl)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(bestvUrl);
          this.mRemote.transact(TRANSACTION_getHashId, _data, _reply, 0);
          _reply.readException();
          // The result is read only after readException, in the order Stub writes them.
          return _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void executeP2pPlay(String bestvUrl, String nextBestvUrl, boolean isLive, Bundle headers, boolean isAD)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // writeString and readString carry null strings as null, so nextBestvUrl may be absent.
          _data.writeString(bestvUrl);
          _data.writeString(nextBestvUrl);
          _data.writeInt(isLive ? 1 : 0);
          // Writes the presence flag that Stub reads to decide whether to unpack a Bundle; flag 0
          // passed to writeToParcel asks for no special write behaviour.
          if (headers != null) {
            _data.writeInt(1);
            headers.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          // isAD must come after the optional Bundle, since Stub reads it last.
          _data.writeInt(isAD ? 1 : 0);
          this.mRemote.transact(TRANSACTION_executeP2pPlay, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void seekToPostion(long position)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The position is sent as a 64-bit long and read back with readLong.
          _data.writeLong(position);
          this.mRemote.transact(TRANSACTION_seekToPostion, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void deleteTask(String hashId)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(hashId);
          this.mRemote.transact(TRANSACTION_deleteTask, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void reportNetRequestToKernel(String content)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(content);
          this.mRemote.transact(TRANSACTION_reportNetRequestToKernel, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public String getTaskInfo(String hash, String key)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(hash);
          // Writes hash, then key, the order in which Stub reads them.
          _data.writeString(key);
          this.mRemote.transact(TRANSACTION_getTaskInfo, _data, _reply, 0);
          _reply.readException();
          return _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void testDump()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Sends nothing but the interface token.
          this.mRemote.transact(TRANSACTION_testDump, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

    }
  }
}
