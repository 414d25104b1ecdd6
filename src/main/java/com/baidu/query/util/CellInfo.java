package com.baidu.query.util;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

/**
 * The cell the phone is in, sent with a lookup to tell the caller's region.
 */
public class CellInfo {
    public String iccid;
    public String mcc;
    public String mnc;
    public int lac;
    public int cid;

    /** The current cell, or null without a mobile network. */
    public static CellInfo getCurrent(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getNetworkOperator();
        if (operator == null || operator.length() < 5) {
            return null;
        }
        CellInfo info = new CellInfo();
        info.mcc = operator.substring(0, 3);
        info.mnc = operator.substring(3);
        try {
            info.iccid = telephony.getSimSerialNumber();
            CellLocation location = telephony.getCellLocation();
            if (location instanceof GsmCellLocation) {
                info.lac = ((GsmCellLocation) location).getLac();
                info.cid = ((GsmCellLocation) location).getCid();
            }
        } catch (SecurityException e) {
            // without the phone permission the cell is told by its network alone
        }
        return info;
    }
}
