/*
 * Defines a Binder callback that reports the outcome of a P2P play to whoever registered it. Stub
 * is the receiving side: onTransact matches the transaction code, checks the interface token and
 * reads the strings back in the order Proxy wrote them. Proxy is the sending side that asInterface
 * returns for a binder from another process. Each Proxy call blocks until the receiver has run the
 * method.
 */
package com.obrilor.p2p.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result of a P2P play: the local URL to play, or the failure with the original URL.
 */
public abstract interface ILoadP2PCallBack extends IInterface
{
  public abstract void loadP2PDataSuccess(String privateFspUrl, String hashId, String localPlayUrl)
    throws RemoteException;

  public abstract void loadP2PDataFail(String failDetail, String originPlayUrl)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ILoadP2PCallBack
  {
    /**
     * Proxy writes this token and enforceInterface checks it, so both sides must use the same
     * string.
     */
    private static final String DESCRIPTOR = "com.obrilor.p2p.service.ILoadP2PCallBack";
    /**
     * Both sides share these codes; changing one on only one side would send calls to the wrong
     * method.
     */
    static final int TRANSACTION_loadP2PDataSuccess = 1;
    static final int TRANSACTION_loadP2PDataFail = 2;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static ILoadP2PCallBack asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // A binder from this process yields the local object itself, so calls skip parcelling.
      if ((iin != null) && (iin instanceof ILoadP2PCallBack)) {
        return ((ILoadP2PCallBack)iin);
      }
      return new Proxy(obj);
    }

    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code)
      {
      // Answers the framework's query for the interface descriptor.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_loadP2PDataSuccess: {
        data.enforceInterface(DESCRIPTOR);
        // Reads privateFspUrl, hashId and localPlayUrl in the order Proxy writes them.
        String _arg0 = data.readString();
        String _arg1 = data.readString();
        String _arg2 = data.readString();
        loadP2PDataSuccess(_arg0, _arg1, _arg2);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_loadP2PDataFail: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();
        String _arg1 = data.readString();
        loadP2PDataFail(_arg0, _arg1);
        reply.writeNoException();
        return true;
      }
      }
      // Unknown codes fall through to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements ILoadP2PCallBack
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder() {
        return this.mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      public void loadP2PDataSuccess(String privateFspUrl, String hashId, String localPlayUrl)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(privateFspUrl);
          _data.writeString(hashId);
          _data.writeString(localPlayUrl);
          // Flags 0 makes the call wait for the reply, and readException rethrows any exception
          // the receiver reported.
          this.mRemote.transact(TRANSACTION_loadP2PDataSuccess, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          // Both parcels go back to the pool even when transact throws.
          _reply.recycle();
          _data.recycle();
        }
      }

      public void loadP2PDataFail(String failDetail, String originPlayUrl)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(failDetail);
          _data.writeString(originPlayUrl);
          this.mRemote.transact(TRANSACTION_loadP2PDataFail, _data, _reply, 0);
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
