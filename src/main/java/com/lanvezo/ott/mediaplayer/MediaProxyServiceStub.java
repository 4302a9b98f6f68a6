/*
 * Wraps a bound remote P2P media proxy service for the player. init starts and binds the service;
 * the connection callback then stores the remote interface, starts P2P with caching off and tells
 * the listener; uninit unbinds and stops the service. Every public call first checks that the
 * remote interface has arrived. If it has not, or the remote call throws RemoteException, the call
 * logs and returns false, null or an empty string instead of throwing. Callers should wait for
 * MediaProxyServiceListener.onServiceConnected, or check isServiceBound, before relying on the
 * other calls.
 */
package com.lanvezo.ott.mediaplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.obrilor.p2p.service.ILoadP2PCallBack;
import com.obrilor.p2p.service.IMediaProxyService;
import com.obrilor.p2p.service.MediaProxyService;

import java.util.HashMap;

public class MediaProxyServiceStub
{
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Set only in onServiceConnected and null until the binder arrives; the null check in each
     * wrapper depends on it.
     */
    private IMediaProxyService mIMediaProxyService = null;
    private final String mActionName = "com.lanvezo.market" + ".obrilor.p2p.service.mediaproxy.service";
    /**
     * A non-null value means init has already started and bound the service; both init and uninit
     * decide what to do from it.
     */
    private Context mContext = null;
    /**
     * Kept so that uninit stops the same service that init started.
     */
    private Intent mIntent = null;
    private MediaProxyServiceListener mListener = null;

    /**
     * Connection callback passed to bindService; the same instance must be passed to unbindService
     * in uninit.
     */
    private ServiceConnection mBinderConenct = new ServiceConnection()
    {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            Log.i(TAG, "onServiceConnected(" + name + "," + service + ")");
            // asInterface turns the raw binder into the typed remote interface; the result can be
            // null, and that case is handled below.
            mIMediaProxyService = IMediaProxyService.Stub.asInterface(service);

            if (mIMediaProxyService == null)
            {
                Log.i(TAG, "mIMediaProxyService == null");
                return;
            } else
            {
                try
                {
                    // P2P is started here with caching off, before the listener is told of the
                    // connection; a RemoteException is only printed, and the listener is still
                    // notified.
                    mIMediaProxyService.startP2P(false);
                } catch (RemoteException e)
                {
                    e.printStackTrace();
                }

                // The listener is read at connection time, so it is null if setListener was never
                // called before the connection arrived.
                if (mListener != null)
                {
                    mListener.onServiceConnected();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only logs; the stored remote interface is left as it was.
            Log.i(TAG, "onServiceDisconnected(" + name + ")");
        }
    };

    public MediaProxyServiceStub()
    {
    }

    public interface MediaProxyServiceListener
    {
        /**
         * MediaProxyService Service连接成功的回调. <br>
         */
        public void onServiceConnected();

    }

    /**
     * Call this before init so the listener is already in place when the connection arrives.
     */
    public void setListener(MediaProxyServiceListener listener)
    {
        mListener = listener;
    }

    /**
     * A null context is ignored. While a context is held, a second call logs and returns, so the
     * service is started and bound only once until uninit.
     */
    public void init(Context context)
    {
        if (null != context)
        {
            if (null != mContext)
            {
                Log.i(TAG, "service is running. return.");
                return;
            } else
            {
                mContext = context;
                mIntent = new Intent(mContext, MediaProxyService.class);
                mContext.startService(mIntent);
                // Calling startService before bindService keeps the service running apart from the
                // binding, and BIND_AUTO_CREATE creates the service if it is not running yet.
                mContext.bindService(mIntent, mBinderConenct, Context.BIND_AUTO_CREATE);

            }
        }
    }

    public void uninit()
    {
        // Does nothing unless init has run; clearing mContext afterwards lets a later init start
        // and bind the service again.
        if (null != mContext)
        {
            mContext.unbindService(mBinderConenct);
            mContext.stopService(mIntent);
            mContext = null;
        }
    }
    
    /**
     * True once onServiceConnected has stored a non-null interface.
     */
    public boolean isServiceBound()
    {
        return mIMediaProxyService != null;
    }

    /**
     * 开启P2P服务<br>
     * 
     * @return {@link true}:执行；{@link false}:未执行<br>
     */
    public boolean startP2P(boolean enableCache)
    {
        Log.i(TAG,"startP2P("+enableCache+")");
        // false covers both the not-connected case and a RemoteException; true only means the call
        // was delivered to the service.
        boolean ret = false;
        try
        {
            if (null == mIMediaProxyService)
            {
                Log.i(TAG, "in startP2P mIMediaProxyService == null");
            } else
            {
                mIMediaProxyService.startP2P(enableCache);
                ret = true;
            }
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 添加连接服务器回调<br>
     * 
     * @param loadP2PCallBack
     *            服务连接器回调
     * @return {@link true}:执行；{@link false}:未执行<br>
     */
    public boolean registerCallback(ILoadP2PCallBack loadP2PCallBack)
    {
        Log.i(TAG,"registerCallback("+loadP2PCallBack+")");
        boolean ret = false;
        try
        {
            if (null == mIMediaProxyService)
            {
                Log.i(TAG, "in registerCallback mIMediaProxyService == null");
            } else
            {
                mIMediaProxyService.registerCallback(loadP2PCallBack);
                ret = true;
            }
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 移除连接服务器回调<br>
     * 
     * @param loadP2PCallBack
     *            服务连接器回调
     * @return {@link true}:执行；{@link false}:未执行<br>
     */
    public boolean unregisterCallback(ILoadP2PCallBack loadP2PCallBack)
    {
        Log.i(TAG,"unregisterCallback("+loadP2PCallBack+")");
        boolean ret = false;
        try
        {
            if (null == mIMediaProxyService)
            {
                Log.i(TAG, "in unregisterCallback mIMediaProxyService == null");
            } else
            {
                mIMediaProxyService.unregisterCallback(loadP2PCallBack);
                ret = true;
            }
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns null when not connected or when the remote call throws; otherwise returns whatever
     * the service gives back.
     */
    public String getHashId(String bestvUrl)
    {
        Log.i(TAG,"getHashId("+bestvUrl+")");
        String strRet = null;
        try
        {
            if (null == mIMediaProxyService)
            {
                Log.i(TAG, "in getHashId mIMediaProxyService == null");
            } else
            {
                strRet = mIMediaProxyService.getHashId(bestvUrl);
            }
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return strRet;
    }

    /**
     * 执行P2P播放<br>
     * 
     * @return {@link true}:执行；{@link false}:未执行<br>
     */
    public boolean executeP2pPlay(String bestvUrl,String nextBestvUrl,boolean isLive, HashMap<String, String> headers,boolean isAD)
    {
        Log.i(TAG,"executeP2pPlay("+bestvUrl+")");
        boolean ret = false;
        try
        {
            if (null == mIMediaProxyService)
            {
                Log.i(TAG, "in executeP2pPlay mIMediaProxyService == null");
            } else
            {
                // Each header pair is copied into the Bundle as a string entry. Null headers give
                // an empty Bundle, so the remote call always receives a non-null Bundle.
                Bundle bundle = new Bundle();
                if (headers != null)
                {
                    for (String k : headers.keySet())
                    {
                        String v = headers.get(k);
                        bundle.putString(k, v);
                    }
                }
                mIMediaProxyService.executeP2pPlay(bestvUrl,nextBestvUrl, isLive,bundle,isAD);
                ret = true;
            }
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 拖动到指定的播放位置<br>
     * 
     * @param pos
     *            播放位置(ms)
     * @return {@link true}:执行；{@link false}:未执行<br>
     */
    public boolean seekToPostion(long pos)
    {
        Log.i(TAG,"seekToPostion("+pos+")");
        boolean ret = false;
        try
        {
            if (null == mIMediaProxyService)
            {
                Log.i(TAG, "in seekToPostion mIMediaProxyService == null");
            } else
            {
                mIMediaProxyService.seekToPostion(pos);
                ret = true;
            }
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 删除缓存<br>
     * 
     * @param hashId
     *            视频缓存id
     * @return {@link true}:执行；{@link false}:未执行<br>
     */
    public boolean deleteTask(String hashId)
    {
        Log.i(TAG,"deleteTask("+hashId+")");
        boolean ret = false;
        try
        {
            if (null == mIMediaProxyService)
            {
                Log.i(TAG, "in deleteTask mIMediaProxyService == null");
            } else
            {
                mIMediaProxyService.deleteTask(hashId);
                ret = true;
            }
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 向P2P内核上报网络请求<br>
     * 
     * @param content
     *            上报的内容
     * @return {@link true}:执行；{@link false}:未执行<br>
     */
    public boolean reportNetRequestToKernel(String content)
    {
        Log.i(TAG,"reportNetRequestToKernel("+content+")");
        boolean ret = false;
        try
        {
            if (null == mIMediaProxyService)
            {
                Log.i(TAG, "in reportNetRequestToKernel mIMediaProxyService == null");
            } else
            {
                mIMediaProxyService.reportNetRequestToKernel(content);
                ret = true;
            }
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Unlike getHashId, a failure here returns an empty string rather than null, so an empty
     * result can also mean the call did not go through.
     */
    public String getTaskInfo(String strTaskID,String strKey)
    {
        Log.i(TAG,"getTaskInfo("+strTaskID+", "+strKey+")");
        String strRet = "";
        try
        {
            if (null == mIMediaProxyService)
            {
                Log.i(TAG, "in getTaskInfo mIMediaProxyService == null");
            } else
            {
                strRet = mIMediaProxyService.getTaskInfo(strTaskID, strKey);
            }
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return strRet;
    }
    
    /**
     * Calls the remote dump only when connected and discards any RemoteException; nothing is
     * returned.
     */
    private void testDump()
    {
        Log.i(TAG,"testDump()");
        if (null != mIMediaProxyService)
        {
            try
            {
                mIMediaProxyService.testDump();
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }
}
