/*
 * Runs one funds settlement request end to end and returns the platform's verified answer as a
 * sorted map. fundsSettle packages the caller's map with PayUtil, encrypt signs it and adds data,
 * encryptkey, the fundsSettleUrl and the merchant account, ask posts that map, and PayUtil.check
 * verifies the reply. Callers should test for error_code or status keys before reading the result,
 * since both failure cases return small maps instead of throwing.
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

public class FundsSettleUtil {

    private ResourceBundle resb = ResourceBundle.getBundle("bbpayapi");

    // 商家账号
    private String merchantaccount = resb.getString("merchantAccount");

    // 资金结算接口地址
    private String fundsSettleUrl ;

    // 商户私钥
    private String merchantPrivateKey ;

    // 平台公钥
    private String bbPublicKey ;

    // 商户密钥
    private String md5key ;

    /**
     * 资金结算业务处理
     * @param map
     * @return
     * @throws Exception
     */
    public  TreeMap<String, String> fundsSettle(Map<String, Object> map) throws Exception {

        PayUtil payUtil=new PayUtil();

        // 打包
        TreeMap<String, Object> treeMap = payUtil.packaging(map);

        // encrypt adds a sign entry to treeMap as a side effect, so treeMap no longer holds only
        // the caller's data after this line.
        String str = ask(encrypt(treeMap));

        RespondJson rj=JSONObject.parseObject(str,RespondJson.class);

        // Checked on the raw string rather than on rj.getError_code(), so the text error_code
        // appearing anywhere in the reply triggers this branch.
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

            // The signature is computed before the sign entry is put in, and that put replaces any
            // sign value the caller supplied.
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

            // The per-request AES key that encrypted data leaves this method only through this
            // value; check later treats any encryptkey other than "1" as such an RSA-wrapped key.
            encryptkey= RSA.encrypt(merchantAesKey,bbPublicKey);
        }else {

            md5key=resb.getString("md5key");

            // sign 签名
            String sign = EncryUtil.handleMD5(treeMap,md5key);

            // map 加入签名
            treeMap.put("sign",sign);

            data= JSON.toJSONString(treeMap);

            data= URLEncoder.encode(data, "UTF-8");

            // The literal "1" marks MD5 mode, the same marker PayUtil.check tests for on replies.
            encryptkey="1";
        }

        dataMap.put("data", data);//数据密文

        dataMap.put("encryptkey", encryptkey);//密钥密文

        fundsSettleUrl=resb.getString("fundsSettleUrl");

        dataMap.put("fundsSettleUrl",fundsSettleUrl);

        dataMap.put("merchantaccount", merchantaccount);

        return dataMap;
    }

    /**
     *请求资金结算接口返回json
     */
    public String ask(HashMap<String, String> dataMap) {
        String url = dataMap.get("fundsSettleUrl");
        return HttpXmlClient.post(url, dataMap);
    }
}
