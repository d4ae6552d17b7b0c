/*
 * Queries one order on the platform and returns the verified reply as a sorted map. orderQuery
 * chains PayUtil.packaging, encrypt, ask and PayUtil.check in that order, creating a fresh PayUtil
 * each call. encrypt chooses RSA with AES or MD5 by the encry entry, adds sign, and stores data,
 * encryptkey, orderQueryUrl and merchantaccount; ask reads the URL back out and posts everything.
 * Failures come back as maps, not exceptions, when the platform reports error_code or verification
 * fails.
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

public class OrderQueryUtil {

    private ResourceBundle resb = ResourceBundle.getBundle("bbpayapi");

    // 商家账号
    private String merchantaccount = resb.getString("merchantAccount");

    // 订单查询地址
    private String orderQueryUrl ;

    // 商户私钥
    private String merchantPrivateKey ;

    // 平台公钥
    private String bbPublicKey ;

    // 商户密钥
    private String md5key ;


    /**
     * 订单查询业务处理
     * @param map
     * @return
     * @throws Exception
     */
    public  TreeMap<String, String> orderQuery(Map<String, Object> map) throws Exception {

        // Only packaging and check are used from this instance; constructing it also reads the
        // bundle, so it throws if merchantAccount is missing.
        PayUtil payUtil=new PayUtil();

        // 打包
        TreeMap<String, Object> treeMap = payUtil.packaging(map);

        String str = ask(encrypt(treeMap));

        RespondJson rj=JSONObject.parseObject(str,RespondJson.class);

        if(str.contains("error_code"))
        {
            String error_code=rj.getError_code();

            String error_msg=rj.getError_msg();

            TreeMap<String, String> errorMap = new TreeMap<>();

            errorMap.put("error_code",error_code);

            errorMap.put("error_msg",error_msg);

            // error_code and error_msg are copied as parsed; either may be null if the reply lacks
            // that field.
            return errorMap;
        }

        // 返回的data
        String retData=rj.getData();

        // 返回的encryptkey:1-MD5加密，否则为非对称加密的密钥
        String retEncryptkey=rj.getEncryptkey();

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

            // MD5 mode reads md5key afresh on each call, and the signature is computed over the
            // map before the sign entry is added.
            md5key=resb.getString("md5key");

            // sign 签名
            String sign = EncryUtil.handleMD5(treeMap,md5key);

            // map 加入签名
            treeMap.put("sign",sign);

            data= JSON.toJSONString(treeMap);

            data= URLEncoder.encode(data, "UTF-8");

            // This marker is what identifies MD5 mode in encryptkey; check reads replies by the
            // same rule.
            encryptkey="1";
        }

        dataMap.put("data", data);//数据密文

        dataMap.put("encryptkey", encryptkey);//密钥密文

        orderQueryUrl=resb.getString("orderQueryUrl");

        dataMap.put("orderQueryUrl", orderQueryUrl);

        dataMap.put("merchantaccount", merchantaccount);

        return dataMap;
    }

    /**
     *请求订单查询接口返回json
     */
    public String ask(HashMap<String, String> dataMap) {
        // With a map lacking orderQueryUrl, url is null and is still handed to HttpXmlClient.post.
        String url = dataMap.get("orderQueryUrl");
        return HttpXmlClient.post(url, dataMap);
    }
}
