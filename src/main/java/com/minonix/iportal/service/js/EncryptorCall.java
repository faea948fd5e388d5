/*
 * RSA-encrypts a string from the page with a public key also supplied by the page and returns the
 * Base64 ciphertext under "code". encryptByPublicKey decodes the Base64 X.509 key and runs
 * RSA/ECB/PKCS1Padding, and success or the exception text goes back through the callback.
 */
package com.minonix.iportal.service.js;

import android.util.Base64;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.minonix.iportal.util.SeuLogUtil;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.Cipher;

public class EncryptorCall implements JsCall {
	public static final String KEY_ALGORTHM = "RSA";

	@Override
	public Result call(WebView webView, String input,
					   Map<String, String> actionParams, Callback callback) {
		String pubKey = actionParams.get("pubKey");
		String data = actionParams.get("data");
		if ("RSA".equals(input)) {
			JSONObject result = new JSONObject();
			try {
				// Missing data or pubKey throws and is reported as ERROR; PKCS#1 padding also
				// limits input to the key size minus 11 bytes, e.g. 117 bytes for a 1024-bit key.
				String resData = Base64.encodeToString(encryptByPublicKey(data.getBytes(), pubKey), Base64.NO_WRAP);
				result.put("code", resData);
				callback.sendResult(new Result(Result.SUCCESS, "", result));
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
				String error = e.toString();
				callback.sendResult(new Result(Result.ERROR, error, result));
			}

		}
		return null;
	}

	private byte[] encryptByPublicKey(byte[] data, String key) throws Exception {
		// 解码公钥
		byte[] keyBytes = Base64.decode(key, 0);
		// 取公钥
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORTHM);
		PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
		// 对数据加密
		Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm() + "/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);

		return cipher.doFinal(data);
	}

}
