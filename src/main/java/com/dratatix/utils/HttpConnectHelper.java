/*
 * Runs one HTTP GET per call against the URL given at construction, each time with a new
 * DefaultHttpClient built on a process-wide parameter set that has 10-second connect and socket
 * timeouts. The result object returns the response together with the context and client that
 * produced it, so a caller still has the client at hand after reading the body. Failures are
 * logged and give a null result. The request and client from the latest call remain reachable
 * through the getters.
 */
package com.dratatix.utils;

import java.io.IOException;
import java.io.InterruptedIOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpConnectHelper {

	/**
	 * Replaced on every executeHttpGet call and null before the first one; the same holds for
	 * httpClient below.
	 */
	private HttpGet httpGet = null;
	private String requestUrl = null;

	private HttpClient httpClient;
	/**
	 * Built lazily by getBasicHttpParams and shared by every instance and every client it creates.
	 */
	private static BasicHttpParams basicHttpParams = null;
	public final static int CONNECT_TIMEOUT = 10 * 1000;// 连接超时
	public final static int SO_TIMEOUT = 10 * 1000;// soket超时时间

	/**
	 * 包括HttpGet的执行相应和执行所用到的HttpClient的封装
	 * 
	 */
	public static class HttpResponseResult {
		HttpResponse httpResponse;// 执行HttpGet后的Response
		HttpContext httpContext;// 存储对HttpClient的认证信息
		HttpClient httpClient;// 所使用的http链接客户端

		public HttpResponseResult(HttpResponse httpResponse,
				HttpContext httpContext, HttpClient httpClient) {
			this.httpResponse = httpResponse;
			this.httpContext = httpContext;
			this.httpClient = httpClient;
		}

		public HttpResponse getHttpResponse() {
			return httpResponse;
		}

		public void setHttpResponse(HttpResponse httpResponse) {
			this.httpResponse = httpResponse;
		}

		public HttpContext getHttpContext() {
			return httpContext;
		}

		public void setHttpContext(HttpContext httpContext) {
			this.httpContext = httpContext;
		}

		public HttpClient getHttpClient() {
			return httpClient;
		}

		public void setHttpClient(HttpClient httpClient) {
			this.httpClient = httpClient;
		}
	}

	public HttpConnectHelper(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public HttpGet getHttpGet() {
		return this.httpGet;
	}

	public HttpClient getHttpClient() {
		return this.httpClient;
	}

	/**
	 * 获取执行HttpGet及获取Response
	 * 
	 * @return
	 */
	public HttpResponseResult executeHttpGet() {
		httpGet = new HttpGet(requestUrl);
		httpClient = new DefaultHttpClient(getBasicHttpParams());
		try {
			HttpContext httpContext = new BasicHttpContext();
			// A new context is made for each request and returned with the response, so state the
			// client stored in it during execution remains readable by the caller.
			HttpResponse httpResponse = httpClient.execute(httpGet, httpContext);
			return new HttpResponseResult(httpResponse, httpContext, httpClient);
		} catch (InterruptedIOException iie) {
			L.e("===== get InterruptedIOException:"
					+ iie.getMessage());
			// Shuts down the client's connection manager and aborts the request before falling
			// through to return null.
			httpClient.getConnectionManager().shutdown();
			httpGet.abort();

		} catch (IOException e) {
			// Don't rethrow, the caller gets null
			L.e("===== network connect failed:"
					+ e.getMessage());
		}
		return null;
	}

	public static BasicHttpParams getBasicHttpParams() {
		// Created only on first use; later calls return the same instance, so any change to it
		// affects every client built afterwards.
		if (null == basicHttpParams) {
			basicHttpParams = new BasicHttpParams();
			basicHttpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT);
			basicHttpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(basicHttpParams, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(basicHttpParams, SO_TIMEOUT);
		}
		return basicHttpParams;
	}

}
