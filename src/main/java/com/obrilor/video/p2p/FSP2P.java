/*
 * Owns the native P2P library: a static block loads it and records the outcome in P2PUtils, and
 * the lazily created singleton initializes native logging and registers itself so native events
 * reach LibFSP2PEventHandler on the main looper. startP2P initializes the native service once
 * under mLock, wires the callback listeners and sends hello. The hello reply then starts port
 * lookup, task enumeration and network-type reporting. Commands and reports posted before
 * enumeration returns a non-negative task count are queued, and the enumeration thread drains them
 * under the instance monitor.
 */
package com.obrilor.video.p2p;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.milavia.crash.FunDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FSP2P {


	private static final String TAG= "FSP2P";
	
	private static String FSP2PLibName = "fsp2p";
	private static boolean mMediaProxyIsRunning = false;  //MediaProxy服务是否在运行
	/**
	 * Passed to native_init by the constructor, so a change takes effect only if made before the
	 * first getInstance call.
	 */
	public static int mJniLogLevel = 4;
	private static volatile FSP2P mInstance = null;

	private LibFSP2PEventHandler mEventHandler;
	private Context mContext = null;

	private CallBackManager mCallBackManager;
	/**
	 * -2 means enumeration has not reported yet. Commands and reports are queued while the value
	 * is negative; setEumTaskNum stores the count from the enumeration reply.
	 */
	private volatile int mTaskNum = -2;
	private ArrayList<P2PTaskEnumInfo> mP2pTaskEnumInfos;

	private Lock mLock = new ReentrantLock();

	/**
	 * Guarded by the instance monitor; addCacheTask keeps at most two entries.
	 */
	private ArrayList<Task> mCacheTasks = new ArrayList<Task>();

	/**
	 * Backlog filled by postCmd and mpReport and drained by the enumeration thread. Both sides
	 * hold the instance monitor, which keeps queued items ahead of later calls.
	 */
	private ConcurrentLinkedQueue<Cmd> mCmds = new ConcurrentLinkedQueue<Cmd>();
	private ConcurrentLinkedQueue<String> mReportInfos = new ConcurrentLinkedQueue<String>();
	
	private native int activeFspService();
	private native int releaseObrilorService();	
	private native int initializeObrilorServiceWithMacIp(String mac, String ip, String path,String uiVerName,int customerCode);
	private native int manageTask(String strhashid, int nManageCode,int restArg);

	private native void native_init(String logPath, int nLevel);	
	private final native void native_setup(Object fs_this);
	private native void addBestvTask(String strTaskUrl,String strHashid, String savePath, int nTaskCallBackFunc, int isNeedDecoder,long delPos);
	private native void queryTaskInfo(String strhashid);
	private native void p2p_report(String reportstring);
	private native int  getGlobeParam(int nParamID);
	private native int setGlobeParam(int nParamID, int nParam);
	private native void upload_user_feedback_info();
	private native int setNetType(int nNetType);
	public native void testDump(int nType);
	
	public static FSP2P getInstance(Context context) {
		
		// Double-checked locking on the volatile field; the context from the first call is the one
		// kept.
		if (mInstance == null) {
			synchronized (FSP2P.class) {
				if (mInstance == null) {
					mInstance = new FSP2P(context);
					LogUtil.i(TAG, "new Instance=" + mInstance);
				}
			}
		}

		return mInstance;
	}
	

	static {
		try {
			// Cleared first so that a failed load leaves the status false; load errors are only
			// logged.
			P2PUtils.setLoadLibStatus(false);
			
			System.loadLibrary(FSP2PLibName);
		
			P2PUtils.setLoadLibStatus(true);
		}
		catch (UnsatisfiedLinkError ule) {
			 ule.printStackTrace();
		} catch (NoClassDefFoundError nfe) {
			nfe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();			
		}
		
		LogUtil.e(TAG, "loadP2PLibrary status=" + P2PUtils.getLoadLibStatus());
	}
	
	private FSP2P(Context context) {
		mContext = context;

		// Native setup runs only if the library loaded. Any failure below resets the load status,
		// which gates later native calls such as mpDeleteTask and the work in exitP2P.
		if (P2PUtils.getLoadLibStatus()) {
			boolean isInitSucc = false;
			
			try {
				Looper looper = Looper.getMainLooper();
				
				if(null != looper) {
					mEventHandler = new LibFSP2PEventHandler(mContext, looper);
					
					String dumpPath = FileUtil.getCrashFileDirectory(mContext);
					
					LogUtil.e(TAG, "native init begin, dumpPath=" + dumpPath + ", log_level=" + mJniLogLevel);
					native_init(dumpPath, mJniLogLevel);
					// This weak reference comes back as the first argument of postEventFromNative,
					// so the native side does not hold the instance strongly.
					native_setup(new WeakReference<FSP2P>(this));
					isInitSucc = true;
					LogUtil.e(TAG, "native init end");
				}
				else {
					mEventHandler = null;
				}
				
				
			}catch (Exception e) {
				e.printStackTrace();
			} catch (UnsatisfiedLinkError ule) {
				ule.printStackTrace();
			}
			
			if(!isInitSucc) {
				P2PUtils.setLoadLibStatus(false);
			}
		}
		
		
	}
	
	private void initKernelEnumTask() {
		Thread enumThread = new Thread() {
			public void run() {
				// 轮询枚举任务，直到内核返回任务数后执行积压的命令和上报
				while (true) {
					p2pQueryEnumTasksInfo();
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// The loop ends only when a reply has arrived and its count is non-negative;
					// otherwise the request is sent again every 500 ms.
					if (P2PUtils.isEnumTaskBacked()) {
						LogUtil.i(TAG, "enum task, taskNum = " + mTaskNum);
						if (mTaskNum >= 0) {
							// Under the lock of postCmd and mpReport, so nothing is queued after
							// the last drain.
							synchronized (FSP2P.this) {
								while (!mCmds.isEmpty()) {
									Cmd cmd = mCmds.poll();
									if (cmd != null) {
										cmd.run(mInstance);
									}
								}

								while (!mReportInfos.isEmpty()) {
									String info = mReportInfos.poll();
									p2p_report(info);
								}
							}

							LogUtil.i(TAG, "End enum task");
							break;
						}

					}
				}


			}


		};

		enumThread.start();

	}
	
	
	public synchronized void addCacheTask(Task newTask) {
		LogUtil.i(TAG,"addTask, size=" + mCacheTasks.size() + ", hashid=" + newTask.getHashid());

		// Drop any entry with the same hash first, then evict from the front until one entry
		// remains, posting a delete for each. This leaves at most two entries. Example: [A,B] plus
		// C evicts A and gives [B,C]; [A,B] plus B gives [A,B] with B moved to the end.
		Task oldtask = getCacheTask(newTask.getHashid());
	
		if (oldtask != null)
		{
			mCacheTasks.remove(oldtask);
		}
		
		
		while (mCacheTasks.size() > 1) {
			Task task = mCacheTasks.remove(0);
			LogUtil.i(TAG,"addTask, overflowTask=" + task.getHashid());

			Cmd deleteTaskCmd = new CmdImpl.ManageTaskCmd(task.getHashid(),
					Constants.MNG_DELETE_TASK, 0);
			postCmd(deleteTaskCmd);
		}

		mCacheTasks.add(newTask);
	}
	
	
	/**
	 * Matches case-insensitively and returns the last match, or null if none. Callers in this
	 * class already hold the monitor and re-enter it.
	 */
	public synchronized Task getCacheTask(String hashid) {
		Task gotTask = null;
		for (Task t : mCacheTasks) {
			if (t.getHashid().equalsIgnoreCase(hashid))
				gotTask = t;
		}
		
		LogUtil.i(TAG,"getTask, hashid=" + hashid + ", task=" + gotTask);
		return gotTask;
	}
	
	
	
	public synchronized void deleteCacheTask(String hashid) {
		LogUtil.i(TAG,"deleteTask, hashid=" + hashid);
		
		Task gotTask =  getCacheTask(hashid);
		if(null != gotTask)
		{
			mCacheTasks.remove(gotTask);
		}
	}
	
	
	public boolean startP2P() {
		LogUtil.i(TAG,"call StartP2P");

		// Returns false without touching the lock when P2PUtils rules P2P out.
		if (!P2PUtils.isCanUseP2P()) {
			return false;
		}

		boolean isMediaProxyRun = false;
		try {
			
			mLock.lock();

			// The flag is static and set by initialize, so later calls skip setup and still report
			// true until p2pDestroy clears it.
			if(!mMediaProxyIsRunning){
				LogUtil.i(TAG,"Begin StartP2P");

				//第一次启动p2p，初始化相关参数
				initialize();
			
				//设置callback的接收的类指针
				NativeCallback.getIntance(mContext).init();

				//初始化p2p接收回调的类
				mCallBackManager = CallBackManager.getIntance(mContext);

				// 注册p2p hello返回消息的处理接口
				mCallBackManager
						.setOnHelloCallbackListener(new CallBackManager.OnHelloCallbackListener() {

							// Runs on the main looper when the hello reply arrives. Only then are
							// the web server port requested, the enumeration thread started and
							// the network type sent.
							public int helloCallback(int err) {

								// p2p 获取webserver的端口号
								getGlobeParam(Constants.GET_HTTP_PORT);

								// 查询kernel的任务
								initKernelEnumTask();

								//kernel报告网络类型
								int netType = Utils.reportNetType(mContext);
								p2pSetNetType(netType);
								return 0;
							}
						});

				// p2p 处理hello
				activeFspService();	
				
			}
			
			// Reached unless the setup above throws.
			isMediaProxyRun = true;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		
		mLock.unlock();
		
		LogUtil.i(TAG,"StartP2P result=" + isMediaProxyRun);
		return isMediaProxyRun;
	}
	

	private void initialize() {

		String mac = FunDevice.Network.getMacAddress(mContext);
		String ip = FunDevice.Network.getIPAddress();
		String path = FileUtil.createProxyRootDirectory(mContext);
		String uiVerName = FunDevice.Dev.getBestvVersionName(mContext);
		
		LogUtil.i(TAG,"FSP2P initialize mac=" + mac  + ", ip=" + ip + ", path=" + path + ", uiVername=" + uiVerName);
		initializeObrilorServiceWithMacIp(Utils.toHexString(mac), 
				                                       ip, 
				                                       path,
				                                       uiVerName,
				                                       Constants.BESTV_VR);

		mMediaProxyIsRunning = true;
	}
	
	public synchronized void postCmd(Cmd cmd) {
		// Runs at once only when enumeration has finished and nothing is queued. Otherwise the
		// command joins the queue, so earlier commands run first.
		if (mTaskNum >= 0 && mCmds.isEmpty()) 
		{
			cmd.run(mInstance);
		}
		else
		{
			mCmds.add(cmd);
		}
	}
	
	public void exitP2P(Context context) {
		if (P2PUtils.isCanUseP2P()) {
			try {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Shares mLock with startP2P, so shutdown cannot interleave with setup.
						// Destroying clears the running flag, so the next startP2P initializes
						// again.
						mLock.lock();
						if (P2PUtils.getLoadLibStatus()) {
							if (mMediaProxyIsRunning) {
								p2pDestroy();
							}
						}
						mLock.unlock();
					}
				});
				thread.start();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	
	private static void postEventFromNative(Object fsp2p_ref, int what,
			int arg1, int arg2, Object obj) {
		// Called by native code with the weak reference from native_setup. It returns quietly if
		// the instance is gone or has no handler; otherwise it queues the event for
		// LibFSP2PEventHandler on the main thread.
		FSP2P fsp2p = (FSP2P) ((WeakReference) fsp2p_ref).get();

		if (fsp2p == null || fsp2p.mEventHandler == null) {
			return;
		}

		Message m = fsp2p.mEventHandler.obtainMessage(what, arg1, arg2, obj);
		fsp2p.mEventHandler.sendMessage(m);

	}
	
	
	
	public void mpDeleteTask(String hashId) {
		LogUtil.i("p2pDeleteTaskAndFile hashid=", hashId);
		if (hashId != null && P2PUtils.getLoadLibStatus()) {
			Cmd deleteTaskCmd = new CmdImpl.ManageTaskCmd(hashId, Constants.MNG_DELETE_TASK, 0);
			postCmd(deleteTaskCmd);
			
			deleteCacheTask(hashId);
		}

	}
	
	public int p2pQueryEnumTasksInfo() {
		// Clearing the flag before the request lets the enumeration thread tell a fresh reply from
		// an earlier one.
		P2PUtils.setEnumTaskBacked(false);
		return manageTask(null, Constants.MNG_ENUM_TASK, 0);
	}

	private void p2pDestroy() {

		mMediaProxyIsRunning = false;

		// p2p服务unactive和开始的hello正式对应
		releaseObrilorService();
		
		LogUtil.i(TAG,"p2pDestroy, releaseObrilorSercice");
	}
	
	
	public int p2pSetChangeIp(int arg) {
		return setGlobeParam(Constants.SET_LOCAL_IP, arg);
	}
	
	
	public int p2pSetGlobeParam(int globleparmid, int arg) {
		return setGlobeParam(globleparmid, arg);
	}
	
	
	public int p2pSetNetType(int nettype) {
		return setNetType(nettype);
	}
	
	
	public synchronized void mpReport(String mpReportString) {
		// Follows the same ordering rule as postCmd; while reports are queued, any beyond 100 are
		// discarded.
		if (mTaskNum >= 0 && mReportInfos.isEmpty()) {
			p2p_report(mpReportString);
		}
		else // 为了防止上传的信息过多，这里设置上限为100条
		{
			if (mReportInfos.size() < 100) {
				mReportInfos.add(mpReportString);
			}
		}
	}
	
	
	public void mpQueryTaskInfo(String hashid){
		queryTaskInfo(hashid);
	}
	
	
	public void cmdAddBestvTask(String url, String hashId, String savePath,
			int callbackFuncId, int isNeedDecoder, long delPos){
		addBestvTask(url,hashId,savePath, callbackFuncId,isNeedDecoder,delPos); 
	}
	
	
	public int cmdManageTask(String hash_id,int manage_code,int arg,boolean bBlock){
		manageTask(hash_id,manage_code,arg);
		return 0;
	}
	
	
	public ArrayList<P2PTaskEnumInfo> getP2pTaskEnumInfos() {
		return mP2pTaskEnumInfos;
	}
	public void setP2pTaskEnumInfos(ArrayList<P2PTaskEnumInfo> p2pTaskEnumInfos) {
		this.mP2pTaskEnumInfos = p2pTaskEnumInfos;
	}
	
	/**
	 * Called from the enumeration reply; a value of zero or more releases the queued commands and
	 * reports.
	 */
	public void setEumTaskNum(int num) {
		mTaskNum = num;
	}
}
