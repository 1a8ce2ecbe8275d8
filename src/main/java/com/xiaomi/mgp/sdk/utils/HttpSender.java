/*
 * Static helpers that post a JSON body to a URL, each call creating its own connection object.
 * sendSynPost runs the request on a new background thread. sendTargetPost runs it through a
 * listener without starting a thread. The remaining methods block and return the result.
 */
package com.xiaomi.mgp.sdk.utils;

import com.xiaomi.mgp.sdk.utils.net.ConnectionTar;
import com.xiaomi.mgp.sdk.utils.net.ConnectionV3;
import com.xiaomi.mgp.sdk.utils.net.NetworkSuccessStatus;
import com.xiaomi.mgp.sdk.utils.net.RequestResult;

import org.json.JSONObject;

public class HttpSender {

    /**
     * 发送异步的http请求
     * @param uriStr URL
     * @param jo json格式的请求内容
     * @param httpListener 请求响应的回调接口
     */
    public static void sendSynPost(final String uriStr, final JSONObject jo, final HttpListener httpListener){
        // A new raw thread is started for every call, with no pool, so this method returns at once
        // and the listener is the only way the outcome reaches the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectionV3 connection = new ConnectionV3();
                connection.setUrlString(uriStr);
                connection.setListener(httpListener);
                connection.execute(jo,true);
            }
        }).start();
    }
    /**
     * 在当前线程发送http请求，结果通过回调返回
     * @param uriStr URL
     * @param jo json格式的请求内容
     * @param httpListener 请求响应的回调接口
     */
    public static void sendTargetPost(final String uriStr, final JSONObject jo, final HttpListener httpListener){
        // Unlike the other methods, this uses ConnectionTar and passes false to execute, and it
        // starts no thread of its own.
        ConnectionTar connection = new ConnectionTar();
        connection.setUrlString(uriStr);
        connection.setListener(httpListener);
        connection.execute(jo,false);
    }

    /**
     * 以同步的方式发送http请求
     * @param uriStr URL
     * @param jo json格式的请求内容
     * @return 返回请求的响应Json字符串
     */
    public static String httpSyncPost(final String uriStr, final JSONObject jo){
        ConnectionV3 connection = new ConnectionV3();
        connection.setUrlString(uriStr);
        RequestResult mResult = connection
                .execute(jo, true);
        // Any status other than OK becomes null, so the cause of a failure is lost;
        // syncPostForResult returns the full RequestResult when the caller needs to inspect it.
        if(mResult.getStatus() == NetworkSuccessStatus.OK){
            return mResult.getmResponseJson().toString();
        }else{
            return null;
        }
    }

    public static RequestResult syncPostForResult(final String uriStr, final JSONObject jo){
        ConnectionV3 connection = new ConnectionV3();
        connection.setUrlString(uriStr);
        return connection
                .execute(jo, true);
    }

    public static RequestResult synHttpPost(String url, JSONObject jo){
        ConnectionV3 connection = new ConnectionV3();
        connection.setUrlString(url);
        return connection
                .execute(jo, true);
    }
}
