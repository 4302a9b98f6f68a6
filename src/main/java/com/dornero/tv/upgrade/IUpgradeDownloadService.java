/*
 * Binder IPC contract for the upgrade download service. Stub is the service-side Binder, and
 * asInterface gives callers either the local Stub object or a Proxy over a remote binder. Each
 * Proxy method writes the interface token and its arguments into a Parcel in a fixed order and
 * sends them with a transaction code. It then reads the exception marker and any result.
 * Stub.onTransact reads in exactly the same order and writes replies the same way, so both sides
 * must change together.
 */
package com.dornero.tv.upgrade;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IUpgradeDownloadService extends IInterface
{
  public abstract void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString)
    throws RemoteException;

  public abstract void startDownload(String url, String version, String md5, int verCode)
    throws RemoteException;

  public abstract int getProgress()
    throws RemoteException;

  public abstract void setAutoUpgrade(boolean isAutoUpgrade)
    throws RemoteException;

  public abstract void stop()
    throws RemoteException;

  public abstract boolean checkMd5()
    throws RemoteException;

  public abstract boolean checkNetworkIsError()
	    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IUpgradeDownloadService
  {
    /**
     * Every Proxy call writes this token and every onTransact case checks it with
     * enforceInterface, so both processes must use the same string.
     */
    private static final String DESCRIPTOR = "com.dornero.tv.upgrade.IUpgradeDownloadService";
    /**
     * Each code links a Proxy method to its case in onTransact; changing a number on only one side
     * sends calls to the wrong method.
     */
    static final int TRANSACTION_basicTypes = 1;
    static final int TRANSACTION_startDownload = 2;
    static final int TRANSACTION_getProgress = 3;
    static final int TRANSACTION_setAutoUpgrade = 4;
    static final int TRANSACTION_stop = 5;
    static final int TRANSACTION_checkMd5 = 6;
    static final int TRANSACTION_checkNetworkIsError = 7;

    public Stub()
    {
      // Registering the descriptor lets queryLocalInterface return this object to callers in the
      // same process.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder in the same process returns the Stub itself, so calls run
     * directly with no parcelling. Any other binder is wrapped in a Proxy.
     */
    public static IUpgradeDownloadService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if ((iin != null) && (iin instanceof IUpgradeDownloadService)) {
        return ((IUpgradeDownloadService)iin);
      }
      return new Proxy(obj);
    }

    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code)
      {
      // Answers the framework's interface query with the descriptor and no token check.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_basicTypes: {
        // The token is read first, then the fields in the order Proxy.basicTypes wrote them: int,
        // long, boolean as int, float, double, string.
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        long _arg1 = data.readLong();
        // Booleans travel as ints, and any non-zero value reads as true.
        boolean _arg2 = data.readInt() != 0;
        float _arg3 = data.readFloat();
        double _arg4 = data.readDouble();
        String _arg5 = data.readString();
        basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_startDownload: {
        data.enforceInterface(DESCRIPTOR);
        // The read order must match Proxy.startDownload: url, version, md5, then verCode.
        String _arg0 = data.readString();
        String _arg1 = data.readString();
        String _arg2 = data.readString();
        int _arg3 = data.readInt();
        startDownload(_arg0, _arg1, _arg2, _arg3);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_getProgress:
    	  data.enforceInterface(DESCRIPTOR);
          int _result = getProgress();
          // The reply carries the no-exception marker before the int, which is the order
          // Proxy.getProgress reads.
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
      case TRANSACTION_setAutoUpgrade: {
    	  data.enforceInterface(DESCRIPTOR);
          boolean _arg0 = data.readInt() != 0;
          setAutoUpgrade(_arg0);
          reply.writeNoException();
          return true;
      }
      case TRANSACTION_stop:
        data.enforceInterface(DESCRIPTOR);
        stop();
        reply.writeNoException();
        return true;
      case TRANSACTION_checkMd5:
        data.enforceInterface(DESCRIPTOR);
        boolean _result1 = checkMd5();
        reply.writeNoException();
        // Written as 1 or 0; Proxy.checkMd5 treats non-zero as true.
        reply.writeInt(_result1 ? 1 : 0);
        return true;
      case TRANSACTION_checkNetworkIsError:
          data.enforceInterface(DESCRIPTOR);
          boolean _result2 = checkNetworkIsError();
          reply.writeNoException();
          reply.writeInt(_result2 ? 1 : 0);
          return true;
      }
      // Unknown codes go to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements IUpgradeDownloadService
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

      public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString)
        throws RemoteException
      {
        // Both parcels are recycled in finally, so they go back to the pool even when transact or
        // readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(anInt);
          _data.writeLong(aLong);
          _data.writeInt(aBoolean ? 1 : 0);
          _data.writeFloat(aFloat);
          _data.writeDouble(aDouble);
          _data.writeString(aString);
          // Flags 0 means a normal two-way call rather than one-way, so a reply parcel is filled
          // before transact returns.
          this.mRemote.transact(TRANSACTION_basicTypes, _data, _reply, 0);
          // readException rethrows any exception the service wrote into the reply; otherwise it
          // consumes the no-exception marker.
          _reply.readException();
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void startDownload(String url, String version,String md5,int verCode)
          throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(url);
          _data.writeString(version);
          _data.writeString(md5);
          _data.writeInt(verCode);
          this.mRemote.transact(TRANSACTION_startDownload, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

	@Override
	public int getProgress() throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_getProgress, _data, _reply, 0);
          _reply.readException();
          // The result is read only after the exception marker, matching the order in which
          // onTransact writes the reply.
          int _result = _reply.readInt();
          return _result;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
	}
	
	@Override
    public void setAutoUpgrade(boolean isAutoUpgrade) throws RemoteException {
      Parcel _data = Parcel.obtain();
      Parcel _reply = Parcel.obtain();
      try {
        _data.writeInterfaceToken(DESCRIPTOR);
        // The flag is encoded as 1 or 0, the same way onTransact decodes it.
        _data.writeInt(isAutoUpgrade ? 1 : 0);
        this.mRemote.transact(TRANSACTION_setAutoUpgrade, _data, _reply, 0);
        _reply.readException();
      }
      finally {
        _reply.recycle();
        _data.recycle();
      }

    }

	
      public void stop()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_stop, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean checkMd5() throws RemoteException {
    	  Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          boolean _result;
          try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_checkMd5, _data, _reply, 0);
            _reply.readException();
            // Non-zero reads as true, mirroring the 1/0 written by onTransact.
            _result = _reply.readInt() != 0;
          }
          finally {
            _reply.recycle();
            _data.recycle();
          }
          return _result;
      }
      @Override
      public boolean checkNetworkIsError() throws RemoteException {
    	  Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          boolean _result;
          try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_checkNetworkIsError, _data, _reply, 0);
            _reply.readException();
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
