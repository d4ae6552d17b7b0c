/*
 * Sends one bill download request and returns the platform's verified reply as a sorted map.
 * billDownload copies the input through PayUtil.packaging, encrypt signs and seals it, ask posts
 * it to the URL taken from the bbpayapi bundle, and PayUtil.check decrypts and verifies the reply.
 * Results take three shapes: error_code with error_msg, a lone status entry when verification
 * fails, or the reply fields without sign. Key and URL fields are reloaded from the bundle on
 * every call.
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

public class BillDownloadUtil {

    /**
     * Read at construction, so a missing bundle, or a missing merchantAccount key on the next
     * field, makes new BillDownloadUtil() throw MissingResourceException.
     */
    private ResourceBundle resb = ResourceBundle.getBundle("bbpayapi");

    // 商家账号
    private String merchantaccount = resb.getString("merchantAccount");

    // 下载账单地址
    private String billDownloadUrl ;

    // 商户私钥
    private String merchantPrivateKey ;

    // 平台公钥
    private String bbPublicKey ;

    // 商户密钥
    private String md5key ;


    /**
     * 下载对账单业务处理
     * @param map
     * @return
     * @throws Exception
     */
    public  TreeMap<String, String> billDownload(Map<String, Object> map) throws Exception {

        PayUtil payUtil=new PayUtil();

        // 打包
        TreeMap<String, Object> treeMap = payUtil.packaging(map);

        String str = ask(encrypt(treeMap));

        RespondJson rj=JSONObject.parseObject(str,RespondJson.class);

        // Any reply whose raw text contains error_code anywhere is treated as an error, before
        // decryption is tried.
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

        // When check fails it returns only a status entry, so this removal then changes nothing.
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

        // Only the String "0" selects RSA plus AES; null, "1" or an Integer 0 all take the MD5
        // branch, since equals compares against a String.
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

        // The URL is stored in dataMap so ask can find it there; ask passes the whole map, URL
        // entry included, to HttpXmlClient.post.
        billDownloadUrl=resb.getString("billDownloadUrl");

        dataMap.put("billDownloadUrl",billDownloadUrl);

        dataMap.put("merchantaccount", merchantaccount);

        return dataMap;
    }

    /**
     *请求下载账单接口返回json
     */
    public String ask(HashMap<String, String> dataMap) {
        String url = dataMap.get("billDownloadUrl");
        return HttpXmlClient.post(url, dataMap);
    }
}
