/*
 * Gives each database table constant its table name, which toString returns.
 */
package com.zalmevik.android.utils;

public enum DBTblNames {
    CouponData("CouponData");
    private String tblName = "";

    DBTblNames(String tbl) {
        this.tblName = tbl;
    }

    @Override
    public String toString() {
        return tblName;
    }
}
