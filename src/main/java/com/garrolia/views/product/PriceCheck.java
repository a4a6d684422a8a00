/*
 * Callback that lets other components trigger a price recalculation.
 */
package com.garrolia.views.product;

public interface PriceCheck
{
    public void doPriceCheck();
}
