/*
 * Holds the integer codes shared with the native P2P library: task-management codes passed to
 * manageTask, global parameter ids, a customer code passed at initialization, add-task result
 * codes, message types that arrive as Message.what, and numeric command ids.
 */
package com.obrilor.video.p2p;

public class Constants {
	
	// p2p命令类型，用于安排p2p任务
	public final static int MNG_ENUM_TASK = 0; 	// 枚举任务
	public final static int MNG_BEGIN_TASK = 1; 	// 开始任务
	public final static int MNG_STOP_TASK = 2;  	// 停止任务
	/**
	 * Posted both when a task is deleted explicitly and when FSP2P evicts an older cached task.
	 */
	public final static int MNG_DELETE_TASK = 5;	// 删除任务，删除任务缓存、正在缓存的文件 
	
	
	/**
	 * Used as a global parameter id: getGlobeParam asks for it after hello, and NativeCallback
	 * keeps the value returned with this id as the local web server port.
	 */
	public final static int GET_HTTP_PORT = 6; // 获取WEB服务器端口
	/**
	 * Sent through setGlobeParam by p2pSetChangeIp.
	 */
	public final static int SET_LOCAL_IP = 7; // 设置本地IP
	
	public final static int MEDIA_STORE_TO_FILE = 0;
	public final static int MEDIA_STORE_TO_CATCH = 1;
	
	
	public final static int BESTV_MP = 204;
	/**
	 * Passed as the customer code when FSP2P initializes the native service.
	 */
	public final static int BESTV_VR = 205;
	
	//Add task 返回值
	public final static int  ADD_TASK_SUCCESS = 0;
	/**
	 * NativeCallback treats both SUCCESS and EXIST as success and builds a play URL; URL_ERROR and
	 * MP_DISABLED get their own failure texts, and any other code gets a generic one.
	 */
	public final static int  ADD_TASK_EXIST = 1;
	public final static int ADD_TASK_URL_ERROR = 5;
	public final static int  ADD_TASK_MP_DISABLED = 12; //MP Disabled

	
	
	// P2P回调消息类型
    //hello服务器返回为513
	public final static int HELLO_RESP = (0x0200 + 1);  		  //0x0201 hello服务器
	public final static int CMD_MANAGE_TASK = (0x0100 + 0x0A);//0x010A控制命令
	public final static int ADD_TASK_RESP = (0x0200 + 3);  //0x0203 添加任务
	public final static int TASK_INFO_RESP = (0x0200 + 4); //0x0204 任务信息返回
	public final static int NOTIFY_ERROR_RESP = (0x0200 + 0x21);//0x0221 mp失败信息
	public final static int ENUM_TASK_RESP = (0x0200 + 9);		//0x0209 枚举任务返回
	/**
	 * 0x0200 + 0x0A = 0x020A = 522; the handler passes arg1 as the parameter id and arg2 as its
	 * value.
	 */
	public final static int GET_GLOBAL_PARAM_RESP = (0x0200 + 0x0A);//0x020A 获取参数返回
	
	
	//以下为p2p命令类型，用于查询各种参数，以及加载使用
	public final static int IDCMDGETTASKPLAYPOS = 0x010B;
	public final static int IDCMDSETGLOBEPARAM = 0x010C;
	public final static int IDCMDGETGLOBEPARAM = 0x010D;
	public final static int IDCMDGETMAC = 0x010E;
	public final static int IDCMDGETPEERID = 0x010F;
	public final static int IDCMDREPORTSTHUI = 0x0110;
	public final static int IDCMDSETTASKPLAYPOS = 0x0111;
	public final static int IDCMDMODIFYMUTITASK = 0x0112;
	public final static int IDCMDGETACTIVESUBTASK = 0x0113;
	public final static int IDCMDSETACTIVESUBTASK = 0x0114;
	public final static int IDCMDQUERYTASKSUBFILEINFOALL = 0x0115;
	public final static int IDCMDCREATEBOOTTASK = 0x0116;
	public final static int IDCMDDELETEBOOTTASK = 0x0117;
	public final static int IDCmdTaskPlayBegin  = 0x0118;
	public final static int IDCMDTASKPLAYPAUSED  = 0x0119;
	public final static int IDCMDTASKPLAYSTOP  = 0x011A;	
	public final static int IDCMDQUERYNATTYPE  = 0x011B;
	public final static int IDCMDQUERYDOWNLOADFLUX  = 0x011C;
	public final static int IDCMDREPORTCOMFAILED = 0x011D;
	public final static int IDCMDADDLIVETASK = 0x011E;
	public final static int IDCMDGETCHANNELUTC = 0x011F;
	public final static int IDCMDSETCHANNELUTC = 0x0120;
	public final static int IDCMDADDVIRTUALTASK = 0x0121;
	public final static int IDCMDQUERYACTIVETASKINFO = 0x0122;
	public final static int IDCMDSETNETTYPE = 0x0123;
	public final static int IDCMDGETDOWNLOADSUBPIECECOUNT = 0x0124;
	/**
	 * These ids continue on from the 0x010A command. The last four are listed out of order, and
	 * 0x0128 is not defined here.
	 */
	public final static int IDCMDADDHTTPTASK = 0x0129; // 创建http任务
	public final static int IDCMDNOTIFYGETHTTPFILE = 0x0127; // 通知MediaProxy请求文件信息
	public final static int IDCMDSETMP4DOWNLOADPOS = 0x0126; // 设置MP4下载位置
	public final static int IDCMDGETMP4DECODEINFO = 0x0125;	 // 获取MP4解码信息

	
	public final static int EVENTTYPEONE = 0;
										   	   
}
