package com.common.framework.utils;

import java.math.BigDecimal;

public  class MoneyUtils {


    /**
     * 将以元为单位的单位，转换为百分位，用于存储在数据库中。按百分计算，防止了操作过程中的精度问题。
     * @param money 以元为单位的金额
     * @return 以分为单位的存储值
     */
    public static Integer getDbValue(Double money){
        // Going through toString keeps the decimal form, so 19.99 gives 1999. intValue drops
        // anything below one cent.
        BigDecimal big=new BigDecimal(money.toString());
        big=big.multiply(new BigDecimal(100));
        return big.intValue();
    }

    /**
     *  显示用数值转换，以元为单位 = 原值/100
     * @param dbValue 内部存储值
     * @return 以元为单位的金额
     */
    public static double getMoneyValue(Integer dbValue){
        BigDecimal big=new BigDecimal(dbValue.toString());
        big=big.divide(new BigDecimal(100));
        return big.doubleValue();
    }
}
