/*
 * Makes SHA1withRSA signatures with a private key that is given as Base64 text.
 */
package com.game.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class Rsa {
	/**
	 * SHA1withRSA签名，privateKey为base64的PKCS#8私钥，返回base64签名
	 */
	public static String sign(String content, String privateKey) throws Exception {
		// The Base64 text is decoded and parsed as a PKCS#8 key. Bad text or a key that is not RSA
		// makes this throw.
		PrivateKey key = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(content.getBytes(StandardCharsets.UTF_8));
		// NO_WRAP keeps the Base64 signature on a single line, with no line breaks inside it.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
