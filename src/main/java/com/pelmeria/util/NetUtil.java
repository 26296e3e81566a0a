/*
 * Sends HTTP requests and returns the response body as a UTF-8 string, or null when no successful
 * body arrives. The constructor builds one pooled, thread-safe client through getHttpClient, and
 * executePost and execute share that client across calls. executeGet instead builds its own client
 * on each call and shuts it down afterwards. Each request method makes up to three attempts,
 * counting a non-200 status or an IOException as one failure and stopping at the first 200, so a
 * call blocks until it succeeds or fails a third time.
 */
package com.pelmeria.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetUtil {
	/**
	 * Fully qualified class name, used as the tag for every log line written here.
	 */
	private String TAG = NetUtil.class.getName();
	/**
	 * Built once in the constructor; its thread-safe connection manager lets several threads call
	 * executePost and execute at the same time.
	 */
	private HttpClient mHttpClient; 
	/**
	 * Connect, read and pool-wait limit used only by executePost, where it takes the place of the
	 * shared client's 10000 ms values for that request.
	 */
	private int timeoutMillis = 6000;
	
	/**
	 * The context argument is not read; construction only creates the shared client.
	 */
	public NetUtil(Context context){
		mHttpClient = getHttpClient();
	}
	
	/**
	 * 执行POST方法，带表单参数，失败最多重试3次
	 * */
	public String executePost(String serverUrl, List<NameValuePair> nameValuePairs) {  
        // Stays null unless an attempt returns 200 with an entity, so null means either that all
        // three attempts failed or that the body was absent.
        String strRet = null;  
        int nErrCount = 0;  
        Log.i(TAG,"executePost");
        // Example: attempts 1 and 2 return 500 and attempt 3 returns 200, so nErrCount goes 0, 1,
        // 2 and the third body is returned; three failures end the loop with null. Runtime
        // exceptions, such as one from an invalid URL, are not caught and leave the method.
        while(nErrCount < 3){  
            try{
            	// A new request is created on each attempt because an aborted request is not
            	// reused.
            	HttpPost httpPost = new HttpPost(serverUrl);
            	
            	// 设置请求参数项  
        		HttpParams httpParameters = new BasicHttpParams();
	            // Request-level parameters take precedence over the client's, so this call waits
	            // at most 6000 ms to connect, between reads and for a pooled connection.
	            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutMillis);  
	            HttpConnectionParams.setSoTimeout(httpParameters, timeoutMillis);  
	            ConnManagerParams.setTimeout(httpParameters, timeoutMillis);
	            httpPost.setParams(httpParameters);
	            
	            // Form-encodes the pairs as UTF-8; an encoding failure is an IOException and
	            // counts as a failed attempt, just like a network error.
	            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8);
	            httpPost.setEntity(entity);
            	
                
            	HttpResponse httpResponse = mHttpClient.execute(httpPost);
                if( HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode() ) {  
                    // Aborting hands the connection held by the unread response back to the pool
                    // before the next attempt.
                    httpPost.abort();  
                    nErrCount++;  
                    Log.e(TAG, serverUrl + " code:" + httpResponse.getStatusLine().getStatusCode() + " ERROR!");  
                    continue;  
                }  
                HttpEntity entity2 = httpResponse.getEntity();        
                if (entity2 != null) {
                	strRet = EntityUtils.toString(entity2, HTTP.UTF_8);
                	// Makes sure the entity stream is fully consumed so the connection returns to
                	// the shared pool for reuse.
                	entity2.consumeContent();
                }  
                break;
                    
            }  
            catch(IOException ex)
            {  
            	nErrCount++;  
                Log.e(TAG, serverUrl + " ERROR! " + ex.getMessage());
            } 
        }  
        return strRet;  
    }
	
	/**
	 * 执行POST方法，不带参数，失败最多重试3次
	 */
	public String execute(String address) {
    	// Uses the same three-attempt loop as executePost, but the POST has no body and no request
    	// parameters, so the shared client's 10 s limits apply.
    	String str=null;
    	int n=0;//错误次数
        while(n < 3){//3次机会由于请求错误
        	try {  
                HttpPost req = new HttpPost(address);  
                HttpResponse res = mHttpClient.execute(req);  
                if (HttpStatus.SC_OK != res.getStatusLine().getStatusCode()) {  
                    req.abort();  
                    n++;//失败次数加1  
                    Log.e(TAG, address + " code:" + res.getStatusLine().getStatusCode() + " ERROR!");  
                    continue;  
                }  
                HttpEntity e = res.getEntity();  
                if (e != null) {  
                    str = EntityUtils.toString(e, "UTF-8");  
                    e.consumeContent();  
                }  
                break;//跳出循环
            } catch (IOException e) {  
                n++;//失败次数加1  
                Log.e(TAG, address + " ERROR! " + e.getMessage());  
            } 
        }
        return str;
	}
    
    /**
     * execute Get
     * */
    public String executeGet(String strUrl){
    	// Each call gets a separate client that sits outside the shared pool and uses library
    	// defaults instead of the settings from getHttpClient.
    	HttpClient httpClient = new DefaultHttpClient();
    	String str=null;
    	int n=0;//错误次数
        while(n < 3){//3次机会由于请求错误
        	try {
                // 创建HttpGet对象。  
                HttpGet request = new HttpGet(strUrl);
                
                // 发送GET请求  
                HttpResponse response = httpClient.execute(request);  
                // 如果服务器成功地返回响应  
                if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                	// A non-200 status is aborted and retried without logging, unlike in the two
                	// POST methods.
                	request.abort();
                	n++;
                	continue;
                }else{
                	// 获取服务器响应字符串  
                    HttpEntity entity = response.getEntity();
                    // The entity is read but not separately consumed; the shutdown below closes
                    // this client's connections.
                    str = EntityUtils.toString(entity, HTTP.UTF_8);
            		break;
                }
            } catch(IOException e) {
            	n++;
                Log.e(TAG, strUrl + " ERROR! " + e.getMessage());
            }
        }
        // Runs both after a success and after three failures, releasing every connection this
        // per-call client opened.
        httpClient.getConnectionManager().shutdown();
        
        return str;
    }
    
    /**
     * Builds the shared client with 10 s connect, read and pool-wait limits, 8192-byte socket
     * buffers, UTF-8 content charset and HTTP/1.1. Automatic redirects are off, so a 3xx reply
     * counts as a failed attempt in the retry loops. Stale checking tests a pooled connection
     * before reusing it.
     */
    private HttpClient getHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        // 设置一些基本参数
        HttpConnectionParams.setStaleCheckingEnabled(params, true);
        HttpConnectionParams.setConnectionTimeout(params, 10000);   // 连接创建超时10秒
        HttpConnectionParams.setSoTimeout(params, 10000);           // 响应数据超时10秒
        HttpConnectionParams.setSocketBufferSize(params, 8192);    // socket缓冲区大小
        HttpClientParams.setRedirecting(params, false); // 不自动处理重定向
        // 设置每个route最多连接与总共最多连接
        ConnPerRouteBean connPerRouteBean = new ConnPerRouteBean(20);
        connPerRouteBean.setDefaultMaxPerRoute(20);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRouteBean);
        ConnManagerParams.setTimeout(params, 10000);           // 连接管理中，分配一个连接的超时为10秒
        ConnManagerParams.setMaxTotalConnections(params, 1000);    // 连接池中最大连接数
        // 设置HTTP协议参数
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUserAgent(params, "Apache-HttpClient/Android");
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        // 支持https
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Registers http on port 80 and https on 443, the latter through the default SSL socket
        // factory.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);//多线程安全，可以共用该对象
        return new DefaultHttpClient(manager, params);
    }
    
}
