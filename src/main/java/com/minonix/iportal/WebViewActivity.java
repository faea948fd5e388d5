/*
 * Shows a SeuWebView as the whole content of an activity, loading a fixed server page under window
 * id "w654". It also installs a LoginRedirectHandler on the client returned by
 * SeuHttpClient.getClient() and attaches a click handler to a button that posts to a second page
 * and logs the reply. Static helpers hex-encode MD5 and SHA-1 digests, and getSignature uses them
 * to print details of this app's signing certificates before returning the raw signatures joined
 * together.
 */
package com.minonix.iportal;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.service.js.JSAddress;
import com.minonix.iportal.service.login.LoginRedirectHandler;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.view.SeuWebView;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends SudyActivity {

	SeuWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new SeuWebView(this);
		// Gives the web view the window id under which it is tracked.
		webView.setCurWindowId("w654");

        Intent intent = new Intent();

        intent.putExtra("token", "");
        intent.putExtra("appName", "");
        intent.putExtra("appBundleId", "");
        intent.putExtra("timestamp", "");
            
        ComponentName component = new ComponentName("cn.edu.seu.iportal",
                "com.minonix.iportal.api.LoginActivity");
        intent.setComponent(component);
        
        
        SeuMobileUtil.updateUser("");

		webView.loadUrl("http://203.0.113.10:8080/TestServ/index.html");
		
		
		
		new JSAddress("w", String.valueOf(11));

        Button btn = new Button(this);
        // The setter is on DefaultHttpClient, so the shared client's underlying client must be
        // that type; otherwise the cast throws.
        DefaultHttpClient client = (DefaultHttpClient) SeuHttpClient.getClient()
                .getHttpClient();
        LoginRedirectHandler redirectHandler = new LoginRedirectHandler(true);
        client.setRedirectHandler(redirectHandler);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                RequestParams params = new RequestParams();
                SeuHttpClient.getClient().post("http://203.0.113.11:8080/TestServ/redirect/index.jsp", params,
                    new AsyncHttpResponseHandler() {
                    	@Override
    					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    						String response;
    						try {
    							// The body is decoded as UTF-8, and a missing body is logged as
    							// the text "null".
    							response = responseBody == null ? "null" : new String(responseBody, "UTF-8");
    							Log.i("onSuccess", response);
    						} catch (UnsupportedEncodingException e) {
    							SeuLogUtil.error(e);
    							e.printStackTrace();
    						}
    						Log.i("onSuccess", "queryIndexApps111111");
    					}

    					@Override
    					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    						Log.i("onFailure", "queryIndexApps");
    					}
                    });
            }
        });

		setContentView(webView);
	}

	/**
	 * Tries to open an explicit component in one package, passing this app's package name as
	 * extra_pkgname. When no such activity exists, it falls back to a launcher intent aimed at a
	 * class in a second package.
	 */
	private void startSecurity()
	{
		try{
			Intent intent = new Intent("miui.intent.action.OP_AUTO_START");
			intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
			intent.putExtra("extra_pkgname", getApplicationContext().getPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, which is set
			// just above.
			this.getApplicationContext().startActivity(intent);
		}catch (ActivityNotFoundException e){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName("com.lbe.security.miui", "com.lbe.security.ui.AutoStartAppList");
			Intent intent1  = getPackageManager().getLaunchIntentForPackage(getPackageName());
			Log.e("intent", intent1.getClass().getName());
			Log.e("intent",intent1.toString());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setPackage("com.lbe.security.miui");
			Log.e("intent",intent.toString());
			Log.e("intent",intent.getClass().getName());
			startActivity(intent);
		}
	}

	/**
	 * Returns every signature of this package as a char string, joined in the order the package
	 * manager lists them. It also prints each certificate's key, serial, subject, algorithm,
	 * digests and extended key usages. It returns null when the package name is empty or when any
	 * listed exception is thrown, even after some signatures were appended.
	 */
	public String getSignature() {
		StringBuilder builder = new StringBuilder();
		String pkgname = getPackageName();
		boolean isEmpty = TextUtils.isEmpty(pkgname);
		if (isEmpty) {
			toast("应用程序的包名不能为空！");
		} else {
			try {
				// GET_SIGNATURES is required, or packageInfo.signatures is not filled in.
				PackageInfo packageInfo = getPackageManager().getPackageInfo(pkgname, PackageManager.GET_SIGNATURES);
				Signature[] signatures = packageInfo.signatures;
				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
				for (Signature signature : signatures) {
					ByteArrayInputStream input = new ByteArrayInputStream(signature.toByteArray());
					// Each signature's bytes are parsed as a DER X.509 certificate so that its
					// fields and digests can be read.
					X509Certificate c = (X509Certificate) certFactory.generateCertificate(input);
					c.getIssuerX500Principal();
					System.out.println("publicKey:" + c.getPublicKey());
					System.out.println("serialNumber:" + c.getSerialNumber());
					System.out.println("subjectDN:" + c.getSubjectDN());
					System.out.println("SigAlgName:" + c.getSigAlgName());
					System.out.println("SigAlgOID:" + c.getSigAlgOID());
					System.out.println("MD5:" + getMD5ThumbPrint(c.getEncoded()));
					System.out.println("SHA1:" + getSHA1ThumbPrint(c.getEncoded()));
					// getExtendedKeyUsage returns null when the certificate has no such extension,
					// so the loop is guarded.
					if (c.getExtendedKeyUsage() != null) {
						for (String key : c.getExtendedKeyUsage()) {
							System.out.println(key + ":" + c.getExtensionValue(key));
						}
					}
					builder.append(signature.toCharsString());// 追加到字符串中
				}
				return builder.toString();
			} catch (PackageManager.NameNotFoundException e) {
				SeuLogUtil.error(e);
				e.printStackTrace();
			} catch (CertificateException e) {
				SeuLogUtil.error(e);
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				SeuLogUtil.error(e);
				e.printStackTrace();
			}

		}
		return null;
	}

	/**
	 * 生成签名信息MD5摘要
	 */
	public static String getMD5ThumbPrint(byte[] byts) throws NoSuchAlgorithmException, CertificateEncodingException {
		// Digests the given bytes and returns 32 lowercase hex characters for the 16-byte MD5
		// result.
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(byts);
		byte[] md5Bytes = md.digest();
		return hexify(md5Bytes);
	}

	/**
	 * 生成签名信息SHA1摘要
	 */
	public static String getSHA1ThumbPrint(byte[] byts) throws NoSuchAlgorithmException, CertificateEncodingException {
		// Same as the MD5 helper but with SHA-1, giving 40 hex characters for its 20-byte result.
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(byts);
		byte[] digest = md.digest();
		return hexify(digest);
	}

	/**
	 * 将指定byte数组转换成16进制字符串
	 */
	public static String hexify(byte[] bytes) {
		// Writes two lowercase digits per byte, high nibble first, with no separators. An empty
		// array gives an empty string.
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		StringBuffer buf = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// Masking before the shift keeps negative bytes in range. For example, byte 0xA3 gives
			// 0xA0 >> 4 = 10, which is 'a', then 0x03, which is '3', so "a3".
			buf.append(hexDigits[(bytes[i] & 0xf0) >> 4]);
			buf.append(hexDigits[bytes[i] & 0x0f]);
		}
		return buf.toString();
	}

	/**
	 * Builds a one-entry JSON object and prints it; the activity does not use it.
	 */
	public static void main(String[] args) {
		
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("abc", "hllo");
			System.out.println(jo);
		} catch (JSONException e) {
		    SeuLogUtil.error(e);
			e.printStackTrace();
		}
		
	}
}
