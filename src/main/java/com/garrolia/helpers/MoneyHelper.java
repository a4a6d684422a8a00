package com.garrolia.helpers;

import java.text.DecimalFormat;

public class MoneyHelper {

    /**
     * Zero returns onZero unchanged; otherwise 123456 gives "1,234.56". With no leading digit
     * required, 5 gives ".05".
     */
    public static String getFormattedMoney(int pennies, String onZero){
        String money = onZero;

        // Makes sure the price is not a horrible double (0.00000005325)
        if (pennies != 0) {
            Double price = (double) pennies / 100;
            DecimalFormat decim = new DecimalFormat("###,###,###.00");
            money = decim.format(price);
        }

        return money;
    }

    /**
     * price is in whole units, not pennies; DecimalFormat rounds half-even to two places.
     */
    public static String getFormattedMoney(double price, String onZero){
        String money = onZero;

        // Makes sure the price is not a horrible double (0.00000005325)
        if (price != 0) {
            DecimalFormat decim = new DecimalFormat("###,###,###.00");
            money = decim.format(price);
        }

        return money;
    }
}
