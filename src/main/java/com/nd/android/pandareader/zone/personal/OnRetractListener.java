/*
 * Defines the callback contract for personal-centre pulls: onPulled receives the parsed data and
 * onError receives a negative ECODE value, both tagged with the request type qt and an optional
 * PullFlag. Enta bundles those arguments into one object so a Handler message can carry them,
 * together with the target listener, to the thread that delivers the callback.
 */
package com.nd.android.pandareader.zone.personal;

import com.nd.netprotocol.BaseNdData;

public interface OnRetractListener {
	/**
	 * Every error code here is negative, so it cannot collide with 0, which checkCondition returns
	 * when the login and network checks pass.
	 */
	public static final int ECODE_PARSE_DATA_ERROR = -108;
	public static final int ECODE_RESPONES_ERROR = -102;
	public static final int ECODE_NONE_LOGIN = -103;
	public static final int ECODE_ARGS_ERROR = -104;
	public static final int ECODE_REQUEST_ERROR = -101;
	public static final int ECODE_NETWORK_NOT_ALIVE = -100;
	public static final int ECODE_OTHER_ERROR = -109;

	/**
	 * 拉取到个人信息、完成消息列表拉取
	 * 
	 * @param qt
	 *            请求类型
	 * 
	 * @param ndData
	 *            从网络获取到的数据
	 * @param flag
	 *            拉取列表标示符(拉取列表根据实际情况会使用到)
	 */
	public void onPulled(int qt, BaseNdData ndData, PullFlag flag);

	/**
	 * 拉取用户信息、用户消息列表时，出现错误回调
	 * 
	 * @param qt
	 *            请求类型
	 * @param resultCode
	 *            返回错误代码
	 * @param flag
	 *            拉取列表标示符(删除列表根据实际情况会使用到)
	 */
	public void onError(int qt, int resultCode, PullFlag flag);

	/**
	 * 操作标示符（删除不同情况下的Message，拉取列表）
	 */
	public abstract class PullFlag {

	}

	/**
	 * Carries one callback's arguments inside Message.obj. The first constructor is for a
	 * successful pull and leaves resultCode at 0. The second is for an error and leaves ndData
	 * null, so a reader must use the field that matches the message type.
	 */
	public class Enta {
		/**
		 * 拉取类型
		 */
		public int qt;

		/**
		 * 拉取到的数据
		 */
		public BaseNdData ndData;

		/**
		 * 错误状态
		 */
		public int resultCode;

		public PullFlag flag;

		public OnRetractListener retractListener;

		public Enta(int qt, BaseNdData ndData, PullFlag flag, OnRetractListener retractListener) {
			super();
			this.qt = qt;
			this.ndData = ndData;
			this.flag = flag;
			this.retractListener = retractListener;
		}

		public Enta(int qt, int resultCode, PullFlag flag, OnRetractListener retractListener) {
			super();
			this.qt = qt;
			this.resultCode = resultCode;
			this.flag = flag;
			this.retractListener = retractListener;
		}
	}

}
