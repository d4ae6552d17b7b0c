import com.alibaba.fastjson.JSON;
import com.jalrivik.component.model.QueryObject;
import com.jalrivik.component.model.RespondJson;
import com.jalrivik.component.model.ReturnMoneyObject;
import com.jalrivik.component.model.SettleMoneyObject;
import com.jalrivik.component.util.BillDownloadUtil;
import com.jalrivik.component.util.FundsSettleUtil;
import com.jalrivik.component.util.OrderBackUtil;
import com.jalrivik.component.util.OrderQueryUtil;
import com.jalrivik.component.util.PayUtil;
import com.jalrivik.component.util.ReturnOrderQueryUtil;
import com.jalrivik.component.util.UDDUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * A merchant back end's calls, one of each job, against the stand-ins (start them first, see README).
 */
public class Example {

    /**
     * This covers the casts of JSON.toJSON results: fastjson turns a bean into a JSONObject, which
     * is a Map<String, Object>, but the compiler cannot check the generic type.
     */
    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        String run = String.valueOf(System.currentTimeMillis());
        PayUtil payUtil = new PayUtil();
        for (String orderid : new String[]{"A" + run, "B" + run}) {
            Map<String, Object> pay = new HashMap<>();
            pay.put("encry", "0");
            pay.put("orderid", orderid);
            pay.put("amount", "100.00");
            // ask sends the assembled request and returns the reply text, and check needs both
            // data and encryptkey from that reply; with encry 0 and 1 the loop gets an answer in
            // each of the two reply forms.
            RespondJson rj = JSON.parseObject(payUtil.ask(payUtil.assemble(pay)), RespondJson.class);
            System.out.println("pay: " + payUtil.check(rj.getData(), rj.getEncryptkey()));
        }

        QueryObject query = new QueryObject();
        query.setEncry("1");
        query.setOrderid("A" + run);
        System.out.println("order query: " + new OrderQueryUtil().orderQuery((Map<String, Object>) JSON.toJSON(query)));

        ReturnMoneyObject refund = new ReturnMoneyObject();
        refund.setEncry("0");
        refund.setMerOrderid("A" + run);
        refund.setMerOutOrderid("R" + run);
        refund.setAmount("30.00");
        System.out.println("refund: " + new OrderBackUtil().orderBack((Map<String, Object>) JSON.toJSON(refund)));

        Map<String, Object> refundQuery = new HashMap<>();
        refundQuery.put("encry", "1");
        refundQuery.put("merOutOrderid", "R" + run);
        System.out.println("refund query: " + new ReturnOrderQueryUtil().returnOrderQuery(refundQuery));

        SettleMoneyObject settle = new SettleMoneyObject();
        settle.setEncry("1");
        settle.setAmount("150.00");
        settle.setTake_user("张三");
        settle.setBank_config("B1");
        System.out.println("funds settle: " + new FundsSettleUtil().fundsSettle((Map<String, Object>) JSON.toJSON(settle)));

        Map<String, Object> bill = new HashMap<>();
        bill.put("encry", "0");
        System.out.println("bill download: " + new BillDownloadUtil().billDownload(bill));

        // 5DD: the merchant's 5DD key, here the stand-in's development one
        String uddUrl = "http://127.0.0.1:18686/5dd/";
        HashMap<String, String> payout = new HashMap<>();
        payout.put("BN", "P" + run);
        payout.put("key", ResourceBundle.getBundle("stub").getString("uddKey"));
        payout.put("DATA", "6222000011112222,张三,100.00");
        // The fixed port 18686 must match the port in payUrl of bbpayapi.properties, because
        // PlatformStub.start puts the 5DD handlers on that same server.
        System.out.println("5DD payout: " + new UDDUtil().settleOut(uddUrl + "settleOut", payout));
        HashMap<String, String> uddQuery = new HashMap<>();
        uddQuery.put("BN", "P" + run);
        // The query must use the key that signed the payout; UDDUtilTest shows that a payout
        // signed with another key reads back as FAIL.
        uddQuery.put("key", payout.get("key"));
        System.out.println("5DD query: " + new UDDUtil().uddQuery(uddUrl + "query", uddQuery));
    }
}
