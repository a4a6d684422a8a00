/*
 * Posts a payment choice for an order, using the payment model's toString output as the body. The
 * URL's first %s takes the store id and its second the order id. On success it skips the base
 * class's onSuccess and reloads the order through GetOrderRest with save set to true and the same
 * listener, so the refreshed order reaches Order.setOrder unless that reply is 304.
 */
package com.garrolia.controllers.web.order;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.order.OrderModel;
import com.garrolia.models.order.SimpleOrderModel;

public class SetPaymentRest extends BaseRest
{
    /**
     * Both ids are copied out of the order so the follow-up fetch in onSuccess can rebuild the
     * order URL.
     */
    protected int mStoreId;
    protected int mOrderId;

    public SetPaymentRest(Context context, RestListener listener, OrderModel order, SimpleOrderModel.PaymentModel payment)
    {
        super(context, listener);
        mStoreId = order.getStoreId();
        mOrderId = order.getId();

        setUrl(context.getString(R.string.url_v1_checkout_payment).replaceFirst("%s", "" + mStoreId).replaceFirst("%s", "" + mOrderId));
        setType(HttpHelper.TYPE_POST);
        setBody(payment.toString());
    }

    @Override
    protected boolean useCache()
    {
        return false;
    }

    @Override
    public void onSuccess(HttpHelper.HttpObject httpObject, Rest rest)
    {
        GetOrderRest getOrder = new GetOrderRest(mContext, mListener, mStoreId, mOrderId, true);
        getOrder.execute();
    }

    @Override
    public void onFailure(HttpHelper.HttpObject httpObject, Rest rest)
    {
        super.onFailure(httpObject, rest);
    }
}
