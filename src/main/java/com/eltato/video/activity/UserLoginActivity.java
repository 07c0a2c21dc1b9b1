/*
 * Runs a phone-number login screen: onCreate loads any saved number from DBAdapter into the phone
 * field, then wires the code, login and back buttons. When SysConstant.CLIENT_FLAG equals
 * Enums.CLIENT_FLAG_GanSu, tapping the code button starts a 60-second MyCount lockout and posts a
 * random numeric code with the number to SysConstant.Url_GetRandCode, keeping that code in
 * systemCode. Login then requires the typed code to match it. Other clients hide the code views
 * and log in on any 11-character number. A successful login stores the number through DBAdapter
 * and calls finish, which opens SplashActivity.
 */
package com.eltato.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.video.R;
import com.eltato.video.SplashActivity;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.dbHelper.DBAdapter;
import com.eltato.video.request.model.Request_GetRandCode;
import com.eltato.video.system.Enums;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.security.SecureRandom;

public class UserLoginActivity extends Activity {

	private Activity activity;
	private String userTel;
	private TextView userTelView;
	/**
	 * Code from the latest StartGetCode call; it is null until the code button is first tapped, so
	 * in code mode no typed code can match before then.
	 */
	private String systemCode;
	private ToastUtils toastUtils;

	/**
	 * Set once by checkShowSMSCode during onCreate; it chooses between code-checked login and
	 * number-only login.
	 */
	private boolean isGansu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		activity = this;
		
		// Must run after setContentView so the code views exist when they are hidden.
		checkShowSMSCode();
		
		DBAdapter adapter = DBAdapter.getInstance(activity);
		userTel = adapter.getUserTel();
		// The adapter is closed right after the read; each later use reopens it through
		// getInstance.
		adapter.close();

		userTelView = (TextView) this.findViewById(R.id.UserTelView);
		if (userTel != null && userTel.length() > 0) {
			userTelView.setText(userTel);
		}

		toastUtils = new ToastUtils(this);

		blindGetCodeBtn();
		ClickLoginBtn();
		setBackBtn();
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
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void finish() {
		// Both the back button and a successful login end here, so each path stops ToastUtils and
		// then opens SplashActivity.
		toastUtils.stop();
		
		Intent intent = new Intent(activity, SplashActivity.class);
		activity.startActivity(intent);

		super.finish();
	}

	private void checkShowSMSCode() {
		CheckIsGansu();
		
		if(isGansu == false){
			activity.findViewById(R.id.GetCodeBtn).setVisibility(View.GONE);
			activity.findViewById(R.id.CodeView).setVisibility(View.GONE);
		}
	}
	
	private void CheckIsGansu() {
		if(SysConstant.CLIENT_FLAG.equals(Enums.CLIENT_FLAG_GanSu)){
			isGansu = true;
		}else{
			isGansu = false;
		}
	}
	
	private void setBackBtn() {
		ImageView backBtn = (ImageView) activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void blindGetCodeBtn() {
		Button getCodeBtn = (Button) activity.findViewById(R.id.GetCodeBtn);
		getCodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Button btn = ((Button) v);
				if (userTelView.getText() != null
						&& userTelView.getText().length() == 11) {
					btn.setText("已发送验证码");
					btn.setClickable(false);

					// 60000 ms in total with 1000 ms ticks makes the label count down from about
					// 59 seconds until onFinish re-enables the button.
					MyCount timeCount = new MyCount(60000, 1000, btn);
					timeCount.start();// 开始计时

					StartGetCode();
				} else {
					toastUtils.show("请输入正确的手机号码", Toast.LENGTH_SHORT);
				}
			}
		});

	}

	class MyCount extends CountDownTimer {
		private Button sendSMSBtn;

		public MyCount(long millisInFuture, long countDownInterval,
				Button sendSMSBtn) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			this.sendSMSBtn = sendSMSBtn;
			// Locks the button for the whole countdown; onFinish is the only place that unlocks
			// it.
			sendSMSBtn.setClickable(false);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			sendSMSBtn.setText("重新发送验证码");
			sendSMSBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division, so 59999 ms left shows as 59.
			sendSMSBtn.setText(millisUntilFinished / 1000 + "秒重新发送");
		}
	}

	private void StartGetCode() {
		// nextInt(999) yields 0 to 998, so the code is a four-digit number from 1000 to 1998.
		int randomNub = new SecureRandom().nextInt(999) + 1000;
		systemCode = randomNub + "";

		Request_GetRandCode requestModel = new Request_GetRandCode(activity);
		requestModel.RandCode = systemCode;
		requestModel.customUserTel(userTelView.getText().toString());

		Gson gson = new Gson();
		String requestStr = gson.toJson(requestModel);

		AjaxParams params = new AjaxParams();
		// The whole model is sent as JSON in a single form field named req.
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();

		// Only failure is handled; a success reply is ignored, and systemCode keeps the value that
		// login compares against.
		fh.post(SysConstant.Url_GetRandCode, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				toastUtils.show(getString(R.string.net_error), Toast.LENGTH_SHORT);
			}
		});
	}

	private void ClickLoginBtn() {
		Button loginBtn = (Button) activity.findViewById(R.id.StartLoginBtn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputTelStr = userTelView.getText().toString();
				// Login checks only the length; a code is needed only when isGansu is true.
				if (inputTelStr.length() != 11) {
					toastUtils.show("手机号码错误", Toast.LENGTH_SHORT);
				} else if(isGansu == false){
					toastUtils.show("登录成功", Toast.LENGTH_SHORT);
					
					DBAdapter adapter = DBAdapter.getInstance(activity);
					adapter.insertUserInfo(inputTelStr);
					adapter.close();

					finish();
				}else {
					EditText codeView = (EditText) activity.findViewById(R.id.CodeView);
					if (codeView.getText() != null
							&& codeView.getText().length() != 0) {
						String inputCodeStr = codeView.getText().toString();
						// The typed code is compared with the locally held systemCode, so only the
						// code from the latest tap is accepted.
						if (inputCodeStr.equals(systemCode)) {
							toastUtils.show("登录成功", Toast.LENGTH_SHORT);
							
							DBAdapter adapter = DBAdapter.getInstance(activity);
							adapter.insertUserInfo(inputTelStr);
							adapter.close();

							finish();
						} else {
							toastUtils.show("验证码错误", Toast.LENGTH_SHORT);
						}
					} else {
						toastUtils.show("验证码错误", Toast.LENGTH_SHORT);
					}

				}
			}
		});
	}

	/**
	 * Starts this screen from another activity without passing any extras.
	 */
	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, UserLoginActivity.class);
		activity.startActivity(intent);
	}

}
