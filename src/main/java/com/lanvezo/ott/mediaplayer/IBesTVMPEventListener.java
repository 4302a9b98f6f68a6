package com.lanvezo.ott.mediaplayer;

/**
 * 播放器事件接收接口
 */
public interface IBesTVMPEventListener {

	/**
	 * One player event. param1 is 2; param2 is 6 for a status event (param3 = status code, see
	 * BesTVPlayerStatus) or 8 for a playlist event. The meaning of param4..param8 depends on the
	 * status.
	 */
	public static class BesTVMediaPlayerEvent {
		public int param1;
		public int param2;
		public int param3;
		public int param4;
		public int param5;
		public int param6;
		public int param7;
		public int param8;

		public BesTVMediaPlayerEvent() {
		}

		public int getParam1() {
			return param1;
		}

		public int getParam2() {
			return param2;
		}

		public int getParam3() {
			return param3;
		}

		public int getParam4() {
			return param4;
		}

		public int getParam5() {
			return param5;
		}

		public int getParam6() {
			return param6;
		}

		public int getParam7() {
			return param7;
		}

		public int getParam8() {
			return param8;
		}
	}

	public void onBesTVMediaPlayerEvent(BesTVMediaPlayerEvent event);
}
