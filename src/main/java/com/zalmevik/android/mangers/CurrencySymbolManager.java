/*
 * Process-wide holder, created eagerly, for one currency symbol string that starts empty; any
 * caller can read or replace it, and the last value set wins.
 */
package com.zalmevik.android.mangers;

public class CurrencySymbolManager {

    private static CurrencySymbolManager instance = new CurrencySymbolManager();

    public static CurrencySymbolManager getInstance(){
        return instance;
    }

    private CurrencySymbolManager(){
    }

    private String moneySymbol = "";

    public String getMoneySymbol() {
        return moneySymbol;
    }

    public void setMoneySymbol(String money) {
        moneySymbol = money;
    }

}
