/*
 * Sends a refund-order query to the payment platform set up in the bbpayapi bundle and unpacks its
 * reply. returnOrderQuery has PayUtil build a sorted parameter map, encrypt signs and packs it as
 * data plus encryptkey, ask posts it, and PayUtil checks the reply. Keys and the endpoint are read
 * from the bundle into fields during encrypt, not at construction.
 */
package com.jalrivik.component.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrivik.component.comm.RandomUtil;
import com.jalrivik.component.encrypt.AES;
import com.jalrivik.component.encrypt.EncryUtil;
import com.jalrivik.component.encrypt.RSA;
import com.jalrivik.component.httpclient.HttpXmlClient;
import com.jalrivik.component.model.RespondJson;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

public class ReturnOrderQueryUtil {
	private ResourceBundle resb = ResourceBundle.getBundle("bbpayapi");
	private String merchantaccount = resb.getString("merchantAccount");
	/**
	 * These four fields stay null until encrypt has run at least once.
	 */
	private String returnOrderQueryUrl;
	private String merchantPrivateKey;
	private String bbPublicKey;
	private String md5key;

	/**
	 * 退单查询
	 * 
	 * @param map
	 * @return
	 * @throws Exception
	 */
	public TreeMap<String, String> returnOrderQuery(Map<String, Object> map)
			throws Exception {
		// 1、拼装入参
		PayUtil util = new PayUtil();
		TreeMap<String, Object> treeMap = util.packaging(map);
		HashMap<String, String> submitMap = encrypt(treeMap);
		// 2、发起请求
		String str = ask(submitMap);
		// 3、贝贝付平台返回结果，进行解密
		RespondJson rj = JSONObject.parseObject(str, RespondJson.class);
		// 验证请求是否有误
		if (str.contains("error_code")) {
			// The test looks at the raw reply text, so any reply containing error_code returns
			// only error_code and error_msg, with no decryption.
			String error_code = rj.getError_code();
			String error_msg = rj.getError_msg();
			TreeMap<String, String> errorMap = new TreeMap<String, String>();
			errorMap.put("error_code", error_code);
			errorMap.put("error_msg", error_msg);
			return errorMap;
		}
		String retData = rj.getData();
		String retEncryptkey = rj.getEncryptkey();
		System.out.println("retData==" + retData);
		System.out.println("retEncryptkey==" + retEncryptkey);
		// The reply's data and encryptkey go to PayUtil.check, and the sign entry is dropped from
		// its result before returning.
		TreeMap<String, String> backMap = util.check(retData, retEncryptkey);
		System.out.println("backMap==" + backMap);
		backMap.remove("sign");
		return backMap;
	}

	/**
	 * 加密
	 * 
	 * @param treeMap
	 * @return
	 * @throws Exception
	 */
	public HashMap<String, String> encrypt(TreeMap<String, Object> treeMap)
			throws Exception {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		String data;
		String encryptkey;
		// Only the String "0" selects RSA signing with AES encryption; a missing encry, another
		// value, or a non-String such as Integer 0 takes the MD5 branch.
		if (treeMap.get("encry") != null && treeMap.get("encry").equals("0")) {
			// 加密方式为RSA加密
			merchantPrivateKey = resb.getString("merchantPrivateKey");
			String sign = EncryUtil.handleRSA(treeMap, merchantPrivateKey);
			// The signature is put into the map before serialization, so it travels inside the
			// JSON payload.
			treeMap.put("sign", sign);

			// 生成密钥
			String merchantAesKey = RandomUtil.getRandom(16);
			String info = JSON.toJSONString(treeMap);
			// A fresh AES key is made per request, and only its RSA-encrypted form is sent, as
			// encryptkey.
			data = AES.encryptToBase64(info, merchantAesKey);
			// 对商户请求密钥进行加密
			bbPublicKey = resb.getString("jalrivikPublicKey");
			encryptkey = RSA.encrypt(merchantAesKey, bbPublicKey);
		} else {
			md5key = resb.getString("md5key");
			String sign = EncryUtil.handleMD5(treeMap, md5key);
			treeMap.put("sign", sign);
			data = JSON.toJSONString(treeMap);
			data = URLEncoder.encode(data, "UTF-8");
			// In the MD5 branch the payload is URL-encoded plain JSON, and encryptkey is the fixed
			// value "1".
			encryptkey = "1";
		}
		dataMap.put("data", data);
		dataMap.put("encryptkey", encryptkey);
		returnOrderQueryUrl = resb.getString("returnOrderQueryUrl");
		dataMap.put("returnOrderQueryUrl", returnOrderQueryUrl);
		dataMap.put("merchantaccount", merchantaccount);
		return dataMap;
	}

	/**
	 * 请求贝贝付退单查询接口
	 * 
	 * @param dataMap
	 * @return
	 */
	public String ask(HashMap<String, String> dataMap) {
		String url = dataMap.get("returnOrderQueryUrl");
		// The whole map is posted, including the returnOrderQueryUrl entry next to data,
		// encryptkey and merchantaccount.
		return HttpXmlClient.post(url, dataMap);
	}

}
