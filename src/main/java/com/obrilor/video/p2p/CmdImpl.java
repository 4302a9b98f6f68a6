package com.obrilor.video.p2p;

public class CmdImpl {

	/** Begins, stops, deletes or enumerates kernel tasks (Constants.MNG_*). */
	public static class ManageTaskCmd implements Cmd {
		private String mHashId;
		private int mManageCode;
		private int mArg;

		public ManageTaskCmd(String hashId, int manageCode, int arg) {
			mHashId = hashId;
			mManageCode = manageCode;
			mArg = arg;
		}

		@Override
		public void run(FSP2P p2p) {
			p2p.cmdManageTask(mHashId, mManageCode, mArg, false);
		}
	}

	/**
	 * Hands a task to the kernel; it answers with ADD_TASK_RESP. The arguments follow the native
	 * addBestvTask: task URL, hash id, save path, callback id, decoder flag, delete position.
	 */
	public static class AddTaskCmd implements Cmd {
		private Task mTask;
		private String mSavePath;

		public AddTaskCmd(Task task, String savePath) {
			mTask = task;
			mSavePath = savePath;
		}

		@Override
		public void run(FSP2P p2p) {
			p2p.cmdAddBestvTask(mTask.getPrivateFspUrl(), mTask.getHashid(), mSavePath,
					Constants.EVENTTYPEONE, 0, 0L);
		}
	}
}
