// Stand-in for the Huawei HMS agent (sign-in and billing services, not rebuilt here).
// The signature check is real: SHA256withRSA over the result's fields, verified with the given key.
package com.huawei.android.hms.agent.pay;

import android.util.Base64;

import com.huawei.hms.support.api.pay.PayResultInfo;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

public class PaySignUtil {
	/** The signed text: the non-empty fields but sign, sorted by name, as k=v joined by &. */
	public static String getSignData(PayResultInfo info) {
		Map<String, String> fields = new TreeMap<>();
		fields.put("returnCode", String.valueOf(info.getReturnCode()));
		fields.put("orderID", info.getOrderID());
		fields.put("amount", info.getAmount());
		fields.put("currency", info.getCurrency());
		fields.put("time", info.getTime());
		fields.put("requestId", info.getRequestId());
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			if (e.getValue() == null || e.getValue().isEmpty()) {
				continue;
			}
			sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	public static boolean checkSign(PayResultInfo info, String publicKey) {
		if (info == null || info.getSign() == null || publicKey == null) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(key);
			signature.update(getSignData(info).getBytes("UTF-8"));
			return signature.verify(Base64.decode(info.getSign(), Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
