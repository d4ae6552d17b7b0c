/*
 * Talks to the service set up in the 5dd bundle: a signed GET query whose pipe-separated reply
 * becomes a map, and a payout post whose DATA is DES-CBC encrypted. Both sign with MD5 over a
 * field followed by the caller's key, keep key out of the request, and add SIGN to the caller's
 * map, which they modify.
 */
package com.jalrivik.component.util;

import com.jalrivik.component.httpclient.HttpClient4Util;
import com.jalrivik.component.httpclient.HttpParameter;
import com.jalrivik.component.httpclient.HttpResp;
import com.jalrivik.component.httpclient.HttpXmlClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;

import java.util.Base64;

public class UDDUtil {
	private ResourceBundle resb = ResourceBundle.getBundle("5dd");
	private String desiv = resb.getString("desiv");

	/**
	 * 5DD查询接口
	 * 
	 * @param queryMap
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public HashMap<String, String> uddQuery(String queryUrl,
			HashMap<String, String> queryMap) throws ClientProtocolException,
			IOException {
		String str = doGet(queryUrl, queryMap);
		return dealStr(str);
	}

	/**
	 * get请求计算
	 * 
	 * @param queryMap
	 * @return
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	private String doGet(String queryUrl, HashMap<String, String> queryMap)
			throws ClientProtocolException, IOException {
		StringBuffer str = new StringBuffer();
		str.append(queryMap.get("BN")).append(queryMap.get("key"));
		// SIGN is the MD5 of BN followed by key; a missing entry appends the text null.
		String SIGN = MD5.getMD5Str(str.toString());
		queryMap.put("SIGN", SIGN);
		HttpClient4Util util = new HttpClient4Util(30000, false);
		HttpParameter httpParameter = new HttpParameter();
		Set<String> keySet = queryMap.keySet();
		for (String key : keySet) {
			if (!"key".equals(key)) {
				httpParameter.add(key, queryMap.get(key));
			}
		}
		try {
			HttpResp httpRes = util.doGet(queryUrl, httpParameter, "utf-8");
			return httpRes.getText("utf-8");
		} finally {
			// Shutting down in finally releases the client even when the request or reading the
			// text throws.
			util.shutdown();
		}
	}

	/**
	 * 5DD返回数据处理
	 * 
	 * @param str
	 * @return
	 */
	private HashMap<String, String> dealStr(String str) {
		// Strips the first and last character, splits on |, then splits each part at its first
		// colon; {A:1|B:x:y} gives A=1 and B=x:y. A part with no colon makes substring throw, and
		// a repeated key keeps the later value.
		str = str.substring(1, str.length() - 1);
		String[] array = str.split("\\|");
		HashMap<String, String> backMap = new HashMap<String, String>();
		for (int i = 0; i < array.length; i++) {
			System.out.println("array1[i]=====" + array[i]);
			int colonIndex = array[i].indexOf(":");
			String keyStr = array[i].substring(0, colonIndex);
			String valueStr = array[i].substring(colonIndex + 1);
			backMap.put(keyStr, valueStr);
		}
		return backMap;
	}

	/**
	 * 代付
	 * 
	 * @param dataMap
	 * @throws UnsupportedEncodingException
	 */
	public String settleOut(String url, HashMap<String, String> dataMap)
			throws UnsupportedEncodingException {
		StringBuffer str = new StringBuffer();
		String DATA = dataMap.get("DATA");
		String key = dataMap.get("key");
		// Spaces in DATA become + for both the signature and the encrypted bytes.
		str.append(DATA.replace(" ", "+")).append(key);
		String SIGN = MD5.getMD5Str(str.toString());
		// The DES key is the first 8 characters of key, so a shorter key throws.
		byte[] keyByte = key.substring(0, 8).getBytes();
		byte[] ivByte = desiv.getBytes();
		byte[] data = DesUtil.CBCEncrypt(DATA.replace(" ", "+").getBytes("utf-8"),
				keyByte, ivByte);
		dataMap.remove("DATA");
		// The MIME encoder splits its Base64 output into lines of at most 76 characters.
		Base64.Encoder enc = Base64.getMimeEncoder();
		DATA = enc.encodeToString(data);
		dataMap.put("SIGN", SIGN);
		dataMap.put("DATA", DATA);
		// The copy without key is posted, while the caller's map keeps key and now holds the
		// encrypted DATA and SIGN.
		HashMap<String, String> postMap = new HashMap<String, String>(dataMap);
		postMap.remove("key");
		return HttpXmlClient.post(url, postMap);
	}

}
