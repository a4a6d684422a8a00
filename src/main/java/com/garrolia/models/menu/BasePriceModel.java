/*
 * Formats a stored price as currency text, and returns an empty string when the price is exactly
 * zero.
 */
package com.garrolia.models.menu;

import com.garrolia.helpers.MoneyHelper;
import com.garrolia.models.BaseModel;

public class BasePriceModel extends BaseModel {
    protected double price;

    public String getPrice(String currency) {
        if(price == 0) {
            return "";
        }
        return currency + MoneyHelper.getFormattedMoney(price, "");
    }
}
