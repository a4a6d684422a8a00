/*
 * Runs a Rest request on a new thread and hands completion back through a Handler. doInBackground
 * builds an HttpHelper or HttpsHelper from the Rest settings, runs it and stores the response on
 * the Rest. The thread then posts rest.finish, so the listener runs on the handler's thread.
 */
package com.brirara.rest;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;

public class RestExecutor extends Thread
{

        public RestExecutor(final Rest rest, final Handler handler)
        {
                super(new Runnable()
                {
                        @Override
                        public void run()
                        {
                                doInBackground(rest);

                                // Posted only after doInBackground returns, so the response is set
                                // before finish runs on the Handler's thread.
                                handler.post(new Runnable()
                                {
                                        @Override
                                        public void run()
                                        {
                                                rest.finish();
                                        }
                                });
                        }
                });
        }

        protected static void doInBackground(Rest rest)
        {

                HttpHelper http;
                // A case-sensitive prefix check on the full URL with its query appended; both
                // branches pass the same arguments, with the post data as the params.
                if (rest.getUrl().startsWith("https"))
                {
                        http = new HttpsHelper(rest.getUrl(), rest.getConnectionTimeout(), rest.getSocketTimeout(), rest.getPostData(), rest.getBody(), rest.getHeaders(), rest.getType());
                }
                else
                {
                        http = new HttpHelper(rest.getUrl(), rest.getConnectionTimeout(), rest.getSocketTimeout(), rest.getPostData(), rest.getBody(), rest.getHeaders(), rest.getType());
                }

                try
                {
                        HttpHelper.HttpObject httpObject = http.execute();
                        rest.setResponse(httpObject);
                }
                catch (IOException e)
                {
                        if (BuildConfig.DEBUG)
                        {
                                Log.d("RestExecutor", "IO Exception");
                        }
                        // Only IOException is caught here; it stores a default HttpObject whose
                        // code -1 tells the listener that no response arrived.
                        rest.setResponse(new HttpHelper.HttpObject());
                        e.printStackTrace();
                }
        }

}
