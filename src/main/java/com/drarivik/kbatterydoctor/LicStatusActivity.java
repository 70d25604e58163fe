/*
 * License entry screen: the typed serial is checked by LicenseManager.activate, and the outcome is
 * stored in PreferenceStore. On status 1 it saves the serial, marks the run state retail_valid and
 * the trial overdue flag, then starts KBatteryDoctorService and a BackgroundWorker. Any other
 * status marks retail_invalid and shows a toast. onCreate wires the OK, cancel, buy and optional
 * trial buttons, and the keyboard enter action, to listener classes that receive this activity.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.kbatterydoctor.service.KBatteryDoctorService;
import com.drarivik.kbatterydoctor.util.BackgroundWorker;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.LicenseManager;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

public class LicStatusActivity extends Activity {
	PreferenceStore settings;

	public final void validateLicense() {
		EditText edittext = (EditText) findViewById(R.id.edittext);
		// The serial is lowercased before checking, so the case of the typed letters does not
		// matter.
		String licCode = edittext.getText().toString().toLowerCase();
		LicenseManager lm = LicenseManager.getInstance(getApplicationContext());
		int status = lm.activate(licCode);
		if (status == 1) {
			// 激活成功
			settings.setVerSn(licCode);
			settings.setRunningStatus("retail_valid");
			settings.setTrialOverdueStatus(true);
			startKBatteryService();
		} else {
			// Refocuses the input field so the serial can be retyped.
			edittext.setFocusable(true);
			edittext.setFocusableInTouchMode(true);
			edittext.requestFocus();
			settings.setRunningStatus("retail_invalid");
			// Codes 2 to 8 each show a fixed message, and 6 and 7 share the same text. Any other
			// code falls to the default message asking to check the network connection.
			switch (status) {
			case 2:
				Toast.makeText(this, "入力いただいたシリアルで登録できるライセンス数を超えています。",
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(this, "入力いただいたシリアルは存在していません。",
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(this, "入力いただいたシリアルとアプリの バージョンが一致していません。",
						Toast.LENGTH_LONG).show();
				break;
			case 5:
				Toast.makeText(this, "入力いただいたシリアルは有効期限が切れています。",
						Toast.LENGTH_LONG).show();
				break;
			case 6:
				Toast.makeText(this, "入力いただいたシリアルは無効化されています。",
						Toast.LENGTH_LONG).show();
				break;
			case 7:
				Toast.makeText(this, "入力いただいたシリアルは無効化されています。",
						Toast.LENGTH_LONG).show();
				break;
			case 8:
				Toast.makeText(this, "シリアル番号を入力してください。",
						Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(this, "認証に失敗しました。ネットワーク接続状態をご確認ください。",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.japan_main);
		settings = PreferenceStore.getInstance(getApplicationContext());
		TextView title = (TextView) findViewById(R.id.import_title_txt);
		title.setText(getString(R.string.app_name));
		EditText edittext = (EditText) findViewById(R.id.edittext);
		edittext.setFocusable(true);
		edittext.setFocusableInTouchMode(true);
		edittext.requestFocus();
		edittext.setOnEditorActionListener(new EditorEnterListener(
				LicStatusActivity.this));

		Button btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new ActivateClickListener(this));

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new CloseClickListener(LicStatusActivity.this));
		Button btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(new BuyClickListener(LicStatusActivity.this));
		final String msgDesc = getIntent().getStringExtra("INPUTKEY");
		// 试用按钮的点击事件监听器
		Button btn_try = (Button) findViewById(R.id.btn_try);
		// The trial button is shown only when all three checks pass. TextUtils.equals accepts
		// null, so a missing INPUTKEY extra counts as not "inputkey".
		if (!TextUtils.equals(settings.getRunningStatus(), "trial_invalid") &&
				!settings.isTrialOverdueStatus() && !TextUtils.equals(msgDesc, "inputkey")) {
			btn_try.setVisibility(View.VISIBLE);
			btn_try.setOnClickListener(new TrialClickListener(LicStatusActivity.this));
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onStart() {
		super.onStart();
	}

	public final void startKBatteryService() {
		Intent i = new Intent(this, KBatteryDoctorService.class);
		// The NEW_TASK flag is set on the service intent.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(i);

		// Any failure while copying the database is swallowed, so the worker below still starts.
		try {
			DeviceUtils.copyAntivirusDb(getApplicationContext());
		} catch (Exception e) {
		}
		// The worker runs a timed job built with 1000L and reports to a LaunchHandler bound to
		// this activity.
		BackgroundWorker worker = new BackgroundWorker(BackgroundWorker
				.createTimedJob(1000L),
				new LaunchHandler(this));
		worker.start();
	}
}
