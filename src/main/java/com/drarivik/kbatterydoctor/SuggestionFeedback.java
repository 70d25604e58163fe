/*
 * Feedback form that sends the user's text over HTTP. On submit, onClick checks for text and a
 * usable network, then prefixes the text with model, SDK level, app version code and contact. It
 * builds a key=value datagram holding the Base64 text, the time, the device id, the subscriber id
 * and fixed fields. An eight-character MD5 check over the datagram and the current hour count is
 * prepended, and separators are rewritten. UrlFetchThread then fetches the URL in the background
 * while the screen shows success and closes without waiting for a reply.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.SystemInfo;
import com.drarivik.kbatterydoctor_jp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 *	问题反馈Activity
 *
 */
public class SuggestionFeedback extends Activity implements View.OnClickListener{
	
	/**
	 * 提交意見按鈕
	 */
	private Button submitButton = null;
	
	/**
	 * 返回按鈕
	 */
	private Button returnButton = null;
	
	/**
	 * 问题描述输入
	 */
	private EditText suggestionEdit = null;
	
	/**
	 * 联系方式输入
	 */
	private EditText connectionEdit = null;
	
	/**
	 * 连接管理者
	 */
	private ConnectivityManager connectivityManager = null;
	
	/**
	 * Returns the trimmed subscriber id. It returns "-1" when there is no telephony service, when
	 * reading the id throws SecurityException, or when the id is null, so the datagram always gets
	 * a value.
	 */
	private static synchronized String getImsi(Context ctx) {
        String strIImsi = null;
        TelephonyManager mTelephonyManager = (TelephonyManager) ctx
        		.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == mTelephonyManager) {
            return "-1";
        }

        try {
            strIImsi = mTelephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            e.printStackTrace();
            strIImsi = null;
        }
        if (strIImsi == null) {
            strIImsi = "-1";
        } else {
            strIImsi = strIImsi.trim();
        }

        return strIImsi;
    }
	
	private final static char[] hex_tab = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Turns the checked NoSuchAlgorithmException into an unchecked one, so callers need no try
	 * block.
	 */
	private static MessageDigest getMessageDigest(final String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (final NoSuchAlgorithmException nsae) {
			throw new RuntimeException(nsae.getMessage());
		}
	}

	/**
	 * A null string gives null rather than throwing. An unknown encoding name becomes an
	 * IllegalStateException.
	 */
	private static byte[] getBytes(String s, final String encoding) {
		try {
			return (s == null) ? null : s.getBytes(encoding);
		} catch (final UnsupportedEncodingException uee) {
			throw new IllegalStateException(encoding + ": " + uee);
		}
	}

	/**
	 * Writes two lower-case hex characters per byte, high nibble first, so the result is twice the
	 * input length. Masking strips the sign extension of negative bytes: byte 0xAB (-85) gives
	 * indexes 10 then 11, so the output is "ab".
	 */
	private static char[] toHexChars(final byte[] digest, final char[] hex) {
		int j = 0;
		final int i = digest.length;
		final char[] hexchars = new char[i << 1];
		for (int n = 0; n < i; n++) {
			final int k = digest[n];
			hexchars[j++] = hex[(0xF0 & k) >>> 4];
			hexchars[j++] = hex[0x0F & k];
		}
		return hexchars;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.feedback_submit_button:
				// An empty suggestion is refused with a toast. An empty contact field is allowed
				// and is replaced by a placeholder text below.
				if (TextUtils.isEmpty(suggestionEdit.getText().toString())) {
					Toast.makeText(this, getString(R.string.feedback_suggestion_submit_empty_fail), Toast.LENGTH_SHORT)
						.show();
				} else {
					// No active network, or a network reported unavailable, stops here with the
					// same toast.
					NetworkInfo network = connectivityManager.getActiveNetworkInfo();
					if (network == null) {
						Toast.makeText(this, getString(R.string.feedback_suggestion_submit_null_network_fail), Toast.LENGTH_SHORT)
						.show();
						return;
					}
					if (network != null && !network.isAvailable()) {
						Toast.makeText(this, getString(R.string.feedback_suggestion_submit_null_network_fail), Toast.LENGTH_SHORT)
						.show();
						return;
					}
					
					String content = suggestionEdit.getText().toString();
					
					StringBuilder strBuilder = new StringBuilder();
					
					strBuilder.append(getString(R.string.phone_model, android.os.Build.MODEL) + "\n");
					strBuilder.append(getString(R.string.sdk_version, android.os.Build.VERSION.SDK) + "\n");
					
					try {
						// If the package lookup fails, the version line is left out and the rest
						// of the message is still built.
						strBuilder.append(getString(
								R.string.mguard_version, 
								getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) + "\n"
								);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					if (TextUtils.isEmpty(connectionEdit.getText().toString())) {
						strBuilder.append(getString(R.string.contact_way, getString(R.string.contact_way_null)) + "\n");
					} else {
						strBuilder.append(getString(R.string.contact_way, connectionEdit.getText().toString()) + "\n");
					}
					
					// 把详细信息附加到content部分
					content = strBuilder.append(content).toString();

					String note = "";
					
					
					StringBuilder pmsDatagram = new StringBuilder();

					String srcTelNumber = "";
					String telNum = "";

					if (TextUtils.isEmpty(srcTelNumber)) {
						telNum = "";
					} else {
						telNum = srcTelNumber.replaceAll("[^0-9]", "");
						if (TextUtils.isEmpty(telNum.trim())) {
							telNum = "";
						} else {
							telNum = telNum.trim();
							int numLen = telNum.length();

							if (numLen == 19 && telNum.indexOf("12520") == 0
									&& telNum.charAt(8) == '1') {
								telNum = telNum.substring(8);
							} else if (numLen == 16
									&& telNum.indexOf("12520") == 0
									&& telNum.charAt(5) == '1') {
								telNum = telNum.substring(5);
							} else if (numLen > 15
									&& ((telNum.indexOf("17951") == 0)
											|| (telNum.indexOf("17911") == 0)
											|| (telNum.indexOf("17909") == 0)
											|| (telNum.indexOf("11808") == 0) || (telNum
											.indexOf("12593") == 0))) {
								telNum = telNum.substring(5, numLen);
							}

							switch (telNum.length()) {
							case 5:
							case 7:
								if (telNum.startsWith("86")) {
									telNum = telNum.substring(2);
								}
								break;
							case 12:
								if (telNum.startsWith("01")) {
									telNum = telNum.substring(1);
								} else if (telNum.startsWith("86")) {
									telNum = telNum.substring(2);
								}

								break;
							case 13:
								if (telNum.startsWith("86")) {
									telNum = telNum.substring(2);
								}
								break;
							case 15:
								if (telNum.startsWith("0086")) {
									telNum = telNum.substring(4);
								}
								break;
							default:
								break;
							}
						}
					}

					String imeiStr = DeviceUtils.getDeviceId(this);

					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String timeStr = formatter.format(new Date(System
							.currentTimeMillis()));

					final String IDX = "i";

					int PMS_TYPE = 117;
					String imsi = getImsi(this);

					// type 业务ID
					pmsDatagram.append("type=");
					pmsDatagram.append(String.valueOf(PMS_TYPE));

					// num 手机号码
					pmsDatagram.append("&num=");
					pmsDatagram.append(URLEncoder.encode(telNum));

					// ctent 用户反馈内容(Base64)
					// 不为空
					if (!TextUtils.isEmpty(content)) {
						// Flag value 11 is Base64.NO_PADDING | NO_WRAP | URL_SAFE (1 + 2 + 8). It
						// gives one line with no '=' padding and with '-' and '_' in place of '+'
						// and '/', and URLEncoder is applied afterwards as well.
						content = new String(Base64.encode(
								content.getBytes(), 11)).trim();
					}

					pmsDatagram.append("&ctent=");
					pmsDatagram.append(URLEncoder.encode(content));

					// time 事件发生时间
					pmsDatagram.append("&time=");
					// The time is appended unencoded and contains a space, which the '%20'
					// replacement further down covers.
					pmsDatagram.append(timeStr);

					pmsDatagram.append("&drect=");
					pmsDatagram.append(IDX);

					// note 备注信息(Base64)
					// 不为空
					if (!TextUtils.isEmpty(note)) {
						note = new String(Base64.encode(note.getBytes(), 11))
								.trim();
					}
					pmsDatagram.append("&note=");
					pmsDatagram.append(URLEncoder.encode(note));

					pmsDatagram.append("&dver=");
					pmsDatagram.append("2");

					pmsDatagram.append("&imei=");
					pmsDatagram.append(imeiStr);

					pmsDatagram.append("&imsi=");
					pmsDatagram.append(String.valueOf(imsi));

					// check值
					long val = System.currentTimeMillis() / 3600000L;
					// The datagram is joined with a dot to the hours since the epoch (milliseconds
					// / 3600000), so the same datagram gives a different check after each hour
					// boundary.
					final String value = pmsDatagram.toString() + "." + val;
					MessageDigest md5Md = getMessageDigest("MD5");
					byte[] md5DigestByte = getBytes(value, "UTF-8");
					char[] md5check = toHexChars(md5Md.digest(md5DigestByte),
							hex_tab);

					// The 32-character hex MD5 is cut to characters 3 through 10, eight in all,
					// and sent as check.
					String checkStr = new String(md5check).substring(3, 11);

					// The leading s= segment ends in a pipe instead of an ampersand. The rest
					// joins the check, the datagram and the app version name with ampersands.
					StringBuilder url = new StringBuilder();
					url.append("s=");
					url.append("YOUR_STAT_SOURCE_ID");
					url.append("|");
					url.append("idx=");
					url.append("1");
					url.append("&");
					url.append("verx=");
					url.append("1");
					url.append("&");
					url.append("check=");
					url.append(checkStr);
					url.append("&");
					url.append(pmsDatagram.toString());

					url.append("&ver=");
					url.append(SystemInfo.getVersionName(this));

					String temp = url.toString().replaceAll("|", "");
					// Every ampersand becomes a pipe, so the whole query travels as one param
					// value. Spaces become %20 afterwards.
					temp = temp.replaceAll("&", "|");
					temp = temp.replaceAll(" ", "%20");

					url = new StringBuilder("http://feedback.example/collect/?param=");
					url.append(temp);

					String urlString = url.toString();

					// The request runs on its own thread and its outcome is not checked. The
					// success toast and finish follow at once.
					UrlFetchThread urlFetchProvider = new UrlFetchThread(
							urlString);
					urlFetchProvider.start();
					Toast.makeText(this, getString(R.string.feedback_suggestion_submit_success), Toast.LENGTH_SHORT)
					.show();
					finish();
				}
				break;
			case R.id.feedback_return_button:
				finish();
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature is called before any content is set, which the window requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion_feedback);
		//设置标题
		TextView titleTxtView = (TextView) this.findViewById(R.id.custom_title_txt);
		titleTxtView.setText(R.string.feedback_suggestion_title);
		
		submitButton = (Button) findViewById(R.id.feedback_submit_button);
		returnButton = (Button) findViewById(R.id.feedback_return_button);
		suggestionEdit = (EditText) findViewById(R.id.feedback_suggestion_edittext);
		connectionEdit = (EditText) findViewById(R.id.feedback_suggestion_connection_edittext);
		
		//设置用于反馈意见超链接
		SpannableString str = new SpannableString(getString(R.string.feedback_suggestion_website));
		// The span covers the whole string. LinkMovementMethod is set below so that taps on the
		// text reach the clickable span.
		str.setSpan(new FeedbackLinkSpan(SuggestionFeedback.this), 0, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tab_pressed_font_color)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		TextView websiteTxtView = (TextView) findViewById(R.id.feedback_suggestion_website_txt);
		websiteTxtView.setText(str);
		websiteTxtView.setMovementMethod(LinkMovementMethod.getInstance());
		
		submitButton.setOnClickListener(this);
		returnButton.setOnClickListener(this);
		
		// Fetched last but used only on submit, which can only happen after onCreate has finished.
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
