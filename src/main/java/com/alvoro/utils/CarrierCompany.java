/*
 * Lists the carrier companies as enum constants and turns a name string into its constant.
 */
package com.alvoro.utils;

/**
 * 物流公司
 */
public enum CarrierCompany {

    顺丰速运,
    EMS,
    申通快递,
    圆通速递,
    中通快递,
    韵达快递,
    宅急送,
    天天快递,
    德邦物流,
    百世汇通,
    新邦物流,
    优速快递,
    天地华宇,
    中铁快运,
    盛辉物流,
    全峰快递,
    全一快递,
    速尔快递,
    万象物流,
    中国邮政,
    FEDEX,
    TNT,
    UPS,
    DHL,
    其它;

    /**
     * Needs an exact constant name; any other string makes valueOf throw IllegalArgumentException.
     */
    public static CarrierCompany getcarrierNumber(String cCarrierNumber) {
        return valueOf(cCarrierNumber);
    }
}
