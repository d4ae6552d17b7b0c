/*
 * Holds the shared request plumbing: packaging copies a parameter map into key-sorted order,
 * encrypt signs it and produces data and encryptkey, ask posts to the payment URL, and check
 * decrypts and verifies a reply. assemble runs packaging then encrypt for a payment, so a caller
 * goes assemble, ask, then check on the parsed reply. The other request classes create a PayUtil
 * only for packaging and check. Keys and URLs come from the bbpayapi bundle and are re-read into
 * fields on every call.
 */
package com.jalrivik.component.util;

import com.alibaba.fastjson.JSON;
import com.jalrivik.component.comm.RandomUtil;
import com.jalrivik.component.encrypt.AES;
import com.jalrivik.component.encrypt.EncryUtil;
import com.jalrivik.component.encrypt.RSA;
import com.jalrivik.component.httpclient.HttpXmlClient;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

public class PayUtil {

    private ResourceBundle resb = ResourceBundle.getBundle("bbpayapi");

    // 商家账号
    private String merchantaccount = resb.getString("merchantAccount");

    // 商户私钥
    private String merchantPrivateKey ;

    // 平台公钥
    private String bbPublicKey ;

    // 支付接口地址
    private String payUrl ;

    // 商户密钥
    private String md5key ;

    /**
     * 各项加密签名参数生成
     * @param map
     * @return
     * @throws Exception
     */
    public HashMap<String, String> assemble(Map<String, Object> map) throws Exception {

        // Produces the request map only; nothing is sent until ask is called with the result.
        return encrypt(packaging(map));
    }

    /**
     * 打包
     * @param map
     * @return
     */
    public TreeMap<String, Object> packaging(Map<String, Object> map)
    {
        // A TreeMap with natural order sorts String keys, so orderid, amount and encry iterate as
        // amount, encry, orderid; a null key throws NullPointerException.
        TreeMap<String, Object> treeMap = new TreeMap<>();

        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();

        while(it.hasNext()){

            Map.Entry<String, Object> entry = it.next();

            // A duplicate key is impossible since the source is a Map.
            treeMap.put(entry.getKey(), entry.getValue());
        }

        // Values are the same object references as in the input; an empty input gives an empty
        // map, which encrypt then handles in MD5 mode.
        return treeMap;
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

            md5key=resb.getString("md5key");

            // sign 签名
            String sign = EncryUtil.handleMD5(treeMap,md5key);

            // map 加入签名
            treeMap.put("sign",sign);

            data= JSON.toJSONString(treeMap);

            data= URLEncoder.encode(data, "UTF-8");

            encryptkey="1";
        }

        dataMap.put("data", data);//数据密文

        dataMap.put("encryptkey", encryptkey);//密钥密文

        payUrl=resb.getString("payUrl");

        dataMap.put("payUrl",payUrl);

        dataMap.put("merchantaccount", merchantaccount);

        return dataMap;
    }

    /**
     *请求支付接口返回json
     */
    public String ask(HashMap<String, String> dataMap) {
        String url = dataMap.get("payUrl");
        return HttpXmlClient.post(url, dataMap);
    }

    /**
     * 解密，以及验签
     * @param data
     * @return
     * @throws Exception
     */
    public TreeMap<String, String> check(String data, String encryptkey) throws Exception {

        TreeMap<String, String> map;

        // A null encryptkey throws NullPointerException here; "1" selects MD5 verification, and
        // any other value is passed on as the RSA-encrypted AES key.
        if (encryptkey.equals("1"))
        {
            md5key=resb.getString("md5key");

            map = EncryUtil.checkMD5Sign(data, md5key);

        }else {
            merchantPrivateKey = resb.getString("merchantPrivateKey");

            bbPublicKey=resb.getString("jalrivikPublicKey");

            map = EncryUtil.checkDecryptAndSign(data,encryptkey,bbPublicKey,merchantPrivateKey);
        }

        // A null from either EncryUtil check is turned into a map holding only a status entry, so
        // callers see failure as a map, not an exception.
        if(map !=null) {
            return map;
        }else{

            // 验证错误!
            TreeMap<String, String> failMap = new TreeMap<>();

            failMap.put("status","验签失败！");

            return failMap;
        }
    }
}
