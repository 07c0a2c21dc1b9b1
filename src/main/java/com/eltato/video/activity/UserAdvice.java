/*
 * Collects user feedback and posts it as JSON in the form field "req". The commit button rejects
 * empty text, starts the post and clears the box straight away. A failed post puts the text back
 * and shows a network error dialog, and a successful one shows a thank-you dialog. Every message
 * appears through popMsgBox as an OK-only dialog, which is skipped once the screen is finishing.
 */
package com.eltato.video.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltato.video.R;
import com.eltato.video.request.model.Request_AddCustomerEngoy;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UserAdvice extends Activity {

	private Button adviceCommit;
	private EditText tvAdvice;
	private TextView tvTitle;
	
	private Activity activity;
	private ImageView ivLeftImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useradvice);
		this.activity = this;

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("意见反馈");
		this.ivLeftImage = (ImageView) findViewById(R.id.ivLeftImage);
		this.ivLeftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserAdvice.this.activity.finish();
			}
		});

		adviceCommit = (Button) findViewById(R.id.advicCommit);
		// The commit listener is the inner class btncommite below.
		adviceCommit.setOnClickListener(new btncommite());

		EditText userInputEditText = (EditText) findViewById(R.id.tvAdvice);
		// The first tap on the box clears its hint for the rest of the screen's life.
		userInputEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((EditText) v).setHint("");
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	/**
	 * Handles the commit button: it validates the text, sends it and manages the box's text around
	 * the asynchronous reply.
	 */
	class btncommite implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			UserAdvice.this.tvAdvice = (EditText) findViewById(R.id.tvAdvice);
			final String adviceText = UserAdvice.this.tvAdvice.getText().toString();
			// Only exactly empty text is rejected; text made only of spaces is sent.
			if ("".equals(adviceText)) {
				UserAdvice.this.popMsgBox("请输入您的建议和意见");
			} else {
				Request_AddCustomerEngoy requestModel = new Request_AddCustomerEngoy(
						activity);
				requestModel.Content = adviceText;

				Gson gson = new Gson();
				String requestStr = gson.toJson(requestModel);
				// Prints the URL followed by the full request JSON, including the feedback text,
				// to standard output.
				System.out.println(SysConstant.Url_AddCustomerEngoy
						+ "req=" + requestStr);
				AjaxParams params = new AjaxParams();
				params.put("req", requestStr);
				FinalHttp fh = new FinalHttp();
				fh.post(SysConstant.Url_AddCustomerEngoy, params,
						new AjaxCallBack<String>() {
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								// adviceText is captured as final before the box is cleared, so a
								// failed post can restore exactly what the user typed.
								UserAdvice.this.tvAdvice.setText(adviceText);
								UserAdvice.this.popMsgBox(getString(R.string.net_error));
							}

							@Override
							public void onSuccess(String t) {
								UserAdvice.this.popMsgBox("意见反馈已提交至手机台产品团队，感谢您的关注与支持！");
							}
						});
				// This runs right after the post starts, before any reply, so the box is empty
				// while the request is in flight.
				UserAdvice.this.tvAdvice.setText("");
			}

		}

	}

	private void popMsgBox(String msg) {
		if (this.activity.isFinishing()) // the post's answer may come after the screen has closed
			return;
		// Each message is shown as a modal dialog with one OK button that only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setMessage(msg);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

}
