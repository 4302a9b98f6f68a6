/*
 * Defines a cross-process order service with four calls, initTaskList, order, cancelOrder and
 * isOrderExist, plus its Binder plumbing. A service subclasses Stub and implements them; a client
 * hands its IBinder to Stub.asInterface, which returns the local object in the same process and a
 * Proxy otherwise. Proxy writes the interface token and arguments into a Parcel and transacts
 * under a numbered code; onTransact checks the token, reads the arguments in the same order, calls
 * the method and writes back any exception and result.
 */
package com.dornero.tv.video.order;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IVideoOrderService extends IInterface
{
  public abstract void initTaskList()
    throws RemoteException;

  public abstract void order(VideoOrderInfo orderInfo)
    throws RemoteException;

  public abstract void cancelOrder(String beginTime, String productID, int index)
    throws RemoteException;

  public abstract boolean isOrderExist(String beginTime, String productID, int index)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IVideoOrderService
  {
    /**
     * Must match on both sides: Proxy writes it as the interface token, and enforceInterface in
     * onTransact rejects a Parcel carrying another name.
     */
    private static final String DESCRIPTOR = "com.dornero.tv.video.order.IVideoOrderService";
    /**
     * Transaction codes shared by Proxy and onTransact; renumbering one side only would route
     * calls to the wrong method.
     */
    static final int TRANSACTION_initTaskList = 1;
    static final int TRANSACTION_order = 2;
    static final int TRANSACTION_cancelOrder = 3;
    static final int TRANSACTION_isOrderExist = 4;

    public Stub()
    {
      // Registers this object under DESCRIPTOR so queryLocalInterface in asInterface finds it for
      // same-process callers.
      attachInterface(this, DESCRIPTOR);
    }

    public static IVideoOrderService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if ((iin != null) && (iin instanceof IVideoOrderService)) {
        return ((IVideoOrderService)iin);
      }
      // Another process's binder: calls are marshalled through a new Proxy wrapping it.
      return new Proxy(obj);
    }

    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code)
      {
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_initTaskList:
        data.enforceInterface(DESCRIPTOR);
        initTaskList();
        reply.writeNoException();
        return true;
      case TRANSACTION_order: {
        data.enforceInterface(DESCRIPTOR);
        VideoOrderInfo _arg0 = null;
        // The leading int is the null flag written by Proxy.order: 0 means null was passed,
        // anything else means a parceled VideoOrderInfo follows.
        if (data.readInt() != 0) {
          _arg0 = VideoOrderInfo.CREATOR.createFromParcel(data);
        }
        order(_arg0);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_cancelOrder: {
        data.enforceInterface(DESCRIPTOR);
        // Arguments are read in the exact order Proxy.cancelOrder wrote them: two strings, then an
        // int.
        String _arg0 = data.readString();
        String _arg1 = data.readString();
        int _arg2 = data.readInt();
        cancelOrder(_arg0, _arg1, _arg2);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_isOrderExist: {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();
        String _arg1 = data.readString();
        int _arg2 = data.readInt();
        boolean _result = isOrderExist(_arg0, _arg1, _arg2);
        reply.writeNoException();
        // Booleans travel as an int, 1 for true and 0 for false; Proxy turns any non-zero value
        // back into true.
        reply.writeInt(_result ? 1 : 0);
        return true;
      }
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements IVideoOrderService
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

      public void initTaskList() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_initTaskList, _data, _reply, 0);
          // Rethrows here an exception the remote implementation reported through the reply.
          _reply.readException();
        }
        finally {
          // Parcels come from a shared pool, so both are recycled in finally even when transact
          // throws.
          _reply.recycle();
          _data.recycle();
        }
      }

      public void order(VideoOrderInfo orderInfo) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if (orderInfo != null) {
            _data.writeInt(1);
            orderInfo.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          this.mRemote.transact(TRANSACTION_order, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void cancelOrder(String beginTime, String productID, int index) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(beginTime);
          _data.writeString(productID);
          _data.writeInt(index);
          this.mRemote.transact(TRANSACTION_cancelOrder, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public boolean isOrderExist(String beginTime, String productID, int index) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(beginTime);
          _data.writeString(productID);
          _data.writeInt(index);
          this.mRemote.transact(TRANSACTION_isOrderExist, _data, _reply, 0);
          _reply.readException();
          // Read only after readException, since the result follows the exception header in the
          // reply.
          _result = _reply.readInt() != 0;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
  }
}
