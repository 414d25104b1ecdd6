/*
 * Formats wallet data for display: pay-method lists become JSON with readable names, card numbers
 * become a type label plus last four digits, and pay results become a user message.
 */
package com.baidu.wear.wallet;

import android.content.Context;

import com.baidu.wear.app.R;

class WalletUtil {

    /**
     * Returns null for a null or empty list. Entries with pay_type "1" get the balance label and
     * blank bank fields, pay_type "2" gets a built card name, and any other type passes through
     * unchanged.
     */
    public static String buildPayInfoJson(Context context, String payCode, BaiduWalletRefreshCodeModel.PayDetailInfo[] sourceInfos) {
        String json = null;
        if(sourceInfos != null && sourceInfos.length > 0) {
            BaiduWalletRefreshCodeModel.PayDetailInfo[] payInfos = sourceInfos.clone();

            for (int i = 0; i < payInfos.length; i++) {
                if (payInfos[i].pay_type.equals("1")) {
                    payInfos[i].display_name = context.getApplicationContext().getString(R.string.wallet_balance_type);
                    payInfos[i].bank_url = "";
                    payInfos[i].card_no = "";
                    payInfos[i].bank_name = "";
                } else if (payInfos[i].pay_type.equals("2")) {
                    payInfos[i].display_name = buildDisplayName(context.getApplicationContext(), payInfos[i].card_no, payInfos[i].card_type);
                }
            }

            json = new BaiduWalletPayInfo(payCode, payInfos).toString();
        }

        return json;
    }

    public static String buildDisplayName(Context context, String cardNo, String cardType) {
        // Takes the last four characters, e.g. "xxxxxxxx1234" gives "1234"; cardNo must be at
        // least four long or substring throws.
        String cardNumber = cardNo.substring(cardNo.length() - 4);
        String cardName = "";

        // Any cardType other than "2" or "1" leaves only the four digits, e.g. type "3" with
        // "1234" gives "1234".
        if (cardType.equals("2")) {
            cardName = context.getApplicationContext().getString(R.string.wallet_normal_card);
        } else if (cardType.equals("1")) {
            cardName = context.getApplicationContext().getString(R.string.wallet_credit_card);
        }

        return new StringBuilder(cardName).append(cardNumber).toString();
    }

    /**
     * Maps trans_status to text: 65215 gives the amount, three groups of codes give fixed resource
     * strings, and anything else falls back to trans_err_msg.
     */
    public static String getPayResultMessage(Context context, BaiduWalletPayResultModel.PayResultInfo payResultInfo) {
        int paystatus = payResultInfo.trans_status;
        String msg = "";

        WalletLog.logInfo("BaiduWalletUtil", "payResultInfo: " + payResultInfo +
                "paystatus: " + paystatus);

        switch (paystatus) {
            // Example: total_amount "1250" becomes 1250 / 100f = 12.5, shown after the prefix
            // character as "12.5", and "1200" shows "12.0"; a non-numeric amount throws
            // NumberFormatException.
            case 65215:
                // total_amount is given in cents
                msg = new StringBuilder("\uffe5").append(
                        Integer.valueOf(payResultInfo.total_amount).intValue() / 100f).toString();
                break;
            case 20220:
                msg = context.getApplicationContext().getString(R.string.wallet_less_balance);
                break;
            case 65222:
                msg = context.getApplicationContext().getString(R.string.wallet_over_limit);
                break;
            case 65235:
            case 69511:
                msg = context.getApplicationContext().getString(R.string.wallet_paycode_overtime);
                break;
            default:
                msg = payResultInfo.trans_err_msg;
                break;
        }

        return msg;
    }
}
