package com.brirara.rest;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.message.BasicNameValuePair;

/**
 * Rest Class for easy REST calls using the RestExecutor.
 */
public class Rest
{

    // <editor-fold> VARIABLES
    private String mUrl;
    /**
     * Query parameters, which getUrl appends to the URL without encoding.
     */
    private List<NameValuePair> mGetData;
    /**
     * Handed to HttpHelper as its params and form-encoded ahead of the body.
     */
    private List<NameValuePair> mPostData;
    protected int mType = HttpHelper.TYPE_GET;
    protected int mSocketTimeout = 45000;
    protected int mConnectionTimeout = 45000;
    protected UsernamePasswordCredentials mCredentials;
    private OnFinishListener mOnFinishListener;
    private HttpHelper.HttpObject mResponse;
    private RestExecutor mExecutor;
    private Object mTag;
    private Object mBodyData;
    private List<NameValuePair> mHeaderData;
    // </editor-fold>

    // <editor-fold> INTERFACES
    public interface OnFinishListener
    {

        public void onFinish(Rest rest);
    }

    // </editor-fold>
    // <editor-fold> Constructors
    public Rest()
    {
        init();
    }

    public Rest(String url)
    {
        init();
        mUrl = url;
    }

    /**
     * Called by every constructor so the lists are never null.
     */
    private void init()
    {
        mGetData = new ArrayList<NameValuePair>();
        mPostData = new ArrayList<NameValuePair>();
        mHeaderData = new ArrayList<NameValuePair>();
        mCredentials = new UsernamePasswordCredentials("");
    }

    // </editor-fold>
    /**
     * Set username and password
     *
     * @param username
     * @param password
     */
    public void setCredentials(String username, String password)
    {
        mCredentials = new UsernamePasswordCredentials(username, password);
    }

    /**
     * Used to set the base url.
     *
     * @param url
     */
    public void setUrl(String url)
    {
        mUrl = url;
    }

    /**
     * Add query paramaters to the GET request as a key-value pair
     *
     * @param key
     * @param value
     */
    public void addGetData(String key, String value)
    {
        mGetData.add(new BasicNameValuePair(key, value));
    }

    /**
     * Add query paramater to the GET request key-only
     *
     * @param key
     */
    public void addGetData(String key)
    {
        // A null value makes getUrl emit the key without "=".
        mGetData.add(new BasicNameValuePair(key, null));
    }

    public void addGetData(String key, Integer value)
    {
        // String concatenation turns a null value into the text "null".
        mGetData.add(new BasicNameValuePair(key, value + ""));
    }

    /**
     * Adds post data.
     *
     * @param key
     * @param value
     */
    public void addPostData(String key, String value)
    {
        mPostData.add(new BasicNameValuePair(key, value));
        checkType();
    }

    public void addPostData(String key, Integer value)
    {
        mPostData.add(new BasicNameValuePair(key, value + ""));
        checkType();
    }

    /**
     * Checks to see if the Type should be changed to POST
     */
    protected void checkType()
    {
        // Only GET and DELETE are switched; PUT and other types keep their method. A later setType
        // call overrides this change.
        if (mType == HttpHelper.TYPE_GET || mType == HttpHelper.TYPE_DELETE)
        {
            mType = HttpHelper.TYPE_POST;
        }
    }

    /**
     * Sets the type of request being used.
     *
     * @param type
     */
    public void setType(int type)
    {
        mType = type;
    }

    /**
     * Sets the body of the request
     *
     * @param data
     */
    public void setBody(Object data)
    {
        mBodyData = data;
    }

    /**
     * Gets the body of the request
     *
     * @return Object
     */
    public Object getBody()
    {
        return mBodyData;
    }

    /**
     * Add header key-value pairs
     *
     * @param key
     * @param value
     */
    public void addHeader(String key, String value)
    {
        mHeaderData.add(new BasicNameValuePair(key, value));
    }

    /**
     * Set the OnFinishListener. This will be called when the request finishes
     * successfully or not.
     *
     * @param onFinishListener
     */
    public void setFinishListener(OnFinishListener onFinishListener)
    {
        mOnFinishListener = onFinishListener;
    }

    /**
     * Sets the HTTP response to the Rest object.
     *
     * @param response
     */
    protected void setResponse(HttpHelper.HttpObject response)
    {
        mResponse = response;
    }

    /**
     * Used to set a tag to identify the Rest object.
     *
     * @param tag
     */
    public void setTag(Object tag)
    {
        mTag = tag;
    }

    // <editor-fold> GETTERS
    public List<NameValuePair> getHeaders()
    {
        // The live lists are returned, so changes made through them alter this request.
        return mHeaderData;
    }

    public int getType()
    {
        return mType;
    }

    public HttpHelper.HttpObject getResponse()
    {
        return mResponse;
    }

    /**
     * Get the full URL including the URL parameters
     *
     * @return
     */
    public String getUrl()
    {
        String newUrl = mUrl.replaceAll(" ", "%20");
        for (int i = 0; i < mGetData.size(); i++)
        {
            if (i == 0)
            {
                if (!newUrl.contains("?"))
                {
                    newUrl += "?";
                }
                else
                {
                    newUrl += "&";
                }
            }
            else
            {
                newUrl += "&";
            }
            newUrl += mGetData.get(i).getName();
            if (mGetData.get(i).getValue() != null)
            {
                newUrl += "=" + mGetData.get(i).getValue();
            }
        }
        return newUrl;
    }

    public List<NameValuePair> getGetData()
    {
        return mGetData;
    }

    public List<NameValuePair> getPostData()
    {
        return mPostData;
    }

    /**
     * Runs on the Handler's thread after the response is set. It does nothing once cancelled.
     */
    public void finish()
    {
        if (mOnFinishListener != null)
        {
            mOnFinishListener.onFinish(this);
        }
    }

    public Rest getContext()
    {
        return this;
    }

    public Object getTag()
    {
        return mTag;
    }

    public UsernamePasswordCredentials getCredentials()
    {
        return mCredentials;
    }

    // </editor-fold>
    /**
     * Executes the request. Rest class will create the RestExecutor with a
     * parent Handler.
     */
    public void execute()
    {
        // new Handler() binds to the calling thread's Looper, so execute must run on a thread that
        // has one; the listener is called back on that thread.
        mExecutor = new RestExecutor(this, new Handler());
        mExecutor.start();
    }

    /**
     * Sets the OnFinishListener to null so it is not called when the
     * request finishes.
     */
    public void cancel()
    {
        // The request keeps running and its response is still stored; only the callback is
        // dropped.
        mOnFinishListener = null;
    }

    /**
     * Gets the connection timeout for the request
     *
     * @return
     */
    public int getConnectionTimeout()
    {
        return mConnectionTimeout;
    }

    /**
     * Gets the socket timeout for the request
     *
     * @return
     */
    public int getSocketTimeout()
    {
        // Passed to HttpHelper as the read timeout, in milliseconds.
        return mSocketTimeout;
    }

    /**
     * Sets the connection timeout for the request
     *
     * @param connectionTimeout
     */
    public void setConnectionTimeout(int connectionTimeout)
    {
        mConnectionTimeout = connectionTimeout;
    }

    /**
     * Sets the socket timeout for the request
     *
     * @param socketTimeout
     */
    public void setSocketTimeout(int socketTimeout)
    {
        mSocketTimeout = socketTimeout;
    }
}
