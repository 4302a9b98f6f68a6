/*
 * Shows a transparent-style dialog with one login button; pressing it closes the dialog and then
 * notifies the listener set through setListener, if one is set.
 */
package com.dornero.tv.children;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dornero.tv.R;

/*
 * 儿女帮购弹出登陆按钮对话框 
 * 
 * */

public class ChildrenBuyLoginDialog extends Dialog {

	public interface ChildrenBuyLoginListener {
		public void onChildrenBuyLogin();
	}

	// 登陆按钮
	private Button mLogin;
	private ChildrenBuyLoginListener mListener; // 监听对象

	public void setListener(ChildrenBuyLoginListener listener) {
		this.mListener = listener;
	}

	public ChildrenBuyLoginDialog(Context context) {

		super(context, R.style.TransparentDialog);

		setContentView(R.layout.children_buy_login_dialog);

		this.mLogin = (Button) findViewById(R.id.children_buy_login_button);

		this.mLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog is dismissed before the callback runs, so it is already closing when
				// the listener starts its login step; with no listener the click only closes it.
				dismiss();

				// 登陆
				if (mListener != null) {
					mListener.onChildrenBuyLogin();
				}
			}
		});
	}

}
