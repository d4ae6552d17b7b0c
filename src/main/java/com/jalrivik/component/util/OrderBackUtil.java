/*
 * Performs one order refund call: the caller's map is copied into a sorted map by
 * PayUtil.packaging, signed and sealed by encrypt, posted by ask to the orderBackUrl from the
 * bbpayapi bundle, and the reply is verified by PayUtil.check. Before verification it prints the
 * reply's data and encryptkey to standard output. Returned maps hold either the reply fields,
 * error_code with error_msg, or a single status entry.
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

public class OrderBackUtil {

    private ResourceBundle resb = ResourceBundle.getBundle("bbpayapi");

    // 商家账号
    private String merchantaccount = resb.getString("merchantAccount");

    // 订单退款地址
    private String orderBackUrl ;

    // 商户私钥
    private String merchantPrivateKey ;

    // 平台公钥
    private String bbPublicKey ;

    // 商户密钥
    private String md5key ;

    /**
     * 订单退款业务处理
     * @param map
     * @return
     * @throws Exception
     */
    public  TreeMap<String, String> orderBack(Map<String, Object> map) throws Exception {

        PayUtil payUtil=new PayUtil();

        // 打包
        TreeMap<String, Object> treeMap = payUtil.packaging(map);

        // The request is built and sent in one step; a null reply throws by the contains check
        // below at the latest, before any map is returned.
        String str = ask(encrypt(treeMap));

        RespondJson rj=JSONObject.parseObject(str,RespondJson.class);

        if(str.contains("error_code"))
        {
            String error_code=rj.getError_code();

            String error_msg=rj.getError_msg();

            TreeMap<String, String> errorMap = new TreeMap<>();

            errorMap.put("error_code",error_code);

            errorMap.put("error_msg",error_msg);

            return errorMap;
        }

        // 返回的data
        String retData=rj.getData();

        // 返回的encryptkey:1-MD5加密，否则为非对称加密的密钥
        String retEncryptkey=rj.getEncryptkey();

        // Writes the reply data and encryptkey, before decryption, to standard output on every
        // reply that is not an error.
        System.out.println("retData==="+retData);
        System.out.println("retEncryptkey==="+retEncryptkey);

        // 解密并验签，去掉返回数据中的sign
        TreeMap<String, String> backMap= payUtil.check(retData,retEncryptkey);

        backMap.remove("sign");

        return backMap;
    }

    /**
     * 加密
     * @param treeMap
     * @return
     * @throws Exception
     */
    public HashMap<String, String> encrypt(TreeMap<String, Object> treeMap) throws Exception {

        HashMap<String, String> dataMap = new HashMap<>();

        String data ;

        String encryptkey ;

        // By example: encry "0" signs with the merchant private key and AES-encrypts; encry "1",
        // missing, or a non-String 0 signs with md5key and only URL-encodes the JSON.
        if (treeMap.get("encry")!=null && treeMap.get("encry").equals("0"))
        {
            // sign 签名
            merchantPrivateKey = resb.getString("merchantPrivateKey");

            String sign = EncryUtil.handleRSA(treeMap,merchantPrivateKey);

            // map 加入签名
            treeMap.put("sign",sign);

            // aes 对称密钥
            String merchantAesKey=RandomUtil.getRandom(16);

            // json ---> String
            String info = JSON.toJSONString(treeMap);

            // jsonString64
            data=AES.encryptToBase64(info, merchantAesKey);

            //加密密钥 merchantAesKey
            bbPublicKey=resb.getString("jalrivikPublicKey");

            encryptkey= RSA.encrypt(merchantAesKey,bbPublicKey);
        }else {

            md5key=resb.getString("md5key");

            // sign 签名
            String sign = EncryUtil.handleMD5(treeMap,md5key);

            // map 加入签名
            treeMap.put("sign",sign);

            data= JSON.toJSONString(treeMap);

            // URLEncoder with UTF-8 turns braces, quotes and non-ASCII text into percent escapes,
            // so { becomes %7B.
            data= URLEncoder.encode(data, "UTF-8");

            encryptkey="1";
        }

        dataMap.put("data", data);//数据密文

        dataMap.put("encryptkey", encryptkey);//密钥密文

        orderBackUrl=resb.getString("orderBackUrl");

        dataMap.put("orderBackUrl",orderBackUrl);

        dataMap.put("merchantaccount", merchantaccount);

        return dataMap;
    }

    /**
     *请求订单退款接口返回json
     */
    public String ask(HashMap<String, String> dataMap) {
        // The URL is read back out of the map built by encrypt, so ask needs encrypt's output or
        // another map holding orderBackUrl.
        String url = dataMap.get("orderBackUrl");
        return HttpXmlClient.post(url, dataMap);
    }
}
