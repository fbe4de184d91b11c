/*
 * Sends Request objects over a shared pooled Apache HttpClient. toHttpRequest picks GET, form POST
 * or multipart POST; execute runs it and turns the JSON reply into a Response. Transport failures
 * and non-JSON replies become error codes instead of exceptions. download fetches raw bytes for
 * images and throws on failure.
 */
package com.dortafen.childay.remote;

import android.util.Log;

import com.dortafen.childay.common.MessageCodes;
import com.dortafen.childay.common.ProgressCallbackHelper;
import com.dortafen.childay.common.ProgressSupportByteArrayBody;
import com.dortafen.childay.util.JsonUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 实现: 查询为带 UTF-8 参数的 GET, 提交为 UTF-8 表单 POST, 带二进制项时为 multipart POST.
 * 服务器返回 {"code":0,"message":"...","sessionId":"...","model":{...}}
 */
public class HttpRemoteManager extends RemoteManager {

	private static final String TAG = "HttpRemoteManager";

	/**
	 * Used for both the connect timeout and the socket read timeout, in milliseconds.
	 */
	private static final int TIMEOUT_MILLIS = 30000;

	/**
	 * Android 自带旧版的 org.apache.http.conn.ssl 类, 与 httpclient 4.5 的 SSL 工厂不能共存,
	 * 所以连接池只注册 http; 服务器地址都是 http.
	 */
	private static final CloseableHttpClient HTTP_CLIENT = HttpClients.custom()
			.setConnectionManager(createConnectionManager())
			.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT_MILLIS)
					.setSocketTimeout(TIMEOUT_MILLIS).build())
			.build();

	private static PoolingHttpClientConnectionManager createConnectionManager() {
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(RegistryBuilder
				.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory())
				.build());
		// At most 40 open connections in total and 20 to any single host.
		manager.setMaxTotal(40);
		manager.setDefaultMaxPerRoute(20);
		return manager;
	}

	/**
	 * 读取地址的全部内容, 非 200 应答视为失败
	 */
	public static byte[] download(String url) throws IOException {
		try (CloseableHttpResponse response = HTTP_CLIENT.execute(new HttpGet(url))) {
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status check, so the entity is consumed whether the
			// method returns or throws.
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			if (status != 200) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			return data;
		}
	}

	@Override
	public Request createPostRequest(String url) {
		return new Request(url, true);
	}

	@Override
	public Request createQueryRequest(String url) {
		return new Request(url, false);
	}

	@Override
	public Response execute(Request request) {
		String body;
		// First phase: any exception while sending or reading is reported as CONNECT_FAILED.
		try (CloseableHttpResponse response = HTTP_CLIENT.execute(toHttpRequest(request))) {
			body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			Log.w(TAG, "request failed: " + request, e);
			return new Response(MessageCodes.CONNECT_FAILED, null, null, null);
		}
		try {
			// Second phase: a body that is not JSON, or one with no integer "code", is reported as
			// JSON_PARSE_FAILED.
			JSONObject json = new JSONObject(body);
			// message, sessionId and model are optional and become null when absent.
			return new Response(json.getInt("code"), JsonUtil.getString(json, "message", null),
					JsonUtil.getString(json, "sessionId", null), JsonUtil.getJSONObject(json, "model"));
		} catch (JSONException e) {
			Log.w(TAG, "reply is not json: " + request, e);
			return new Response(MessageCodes.JSON_PARSE_FAILED, null, null, null);
		}
	}

	private List<NameValuePair> textParameters(Request request) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (String[] parameter : request.getParameters()) {
			pairs.add(new BasicNameValuePair(parameter[0], parameter[1]));
		}
		// The session id travels as an ordinary parameter named sessionId, added after the
		// request's own parameters.
		if (request.getSessionId() != null) {
			pairs.add(new BasicNameValuePair("sessionId", request.getSessionId()));
		}
		return pairs;
	}

	private HttpUriRequest toHttpRequest(Request request) {
		List<NameValuePair> pairs = textParameters(request);
		if (!request.isPost()) {
			// Parameters are URL-encoded as UTF-8; for example, a=1 and b="x y" become a=1&b=x+y.
			String query = URLEncodedUtils.format(pairs, StandardCharsets.UTF_8);
			String url = request.getUrl();
			// Uses "&" when the URL already has a query string and "?" otherwise.
			return new HttpGet(url + (url.contains("?") ? "&" : "?") + query);
		}
		HttpPost post = new HttpPost(request.getUrl());
		// Multipart is used only when at least one binary item exists; otherwise the body is a
		// UTF-8 form.
		if (request.getBinaryItems().isEmpty()) {
			post.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
		} else {
			post.setEntity(multipart(request, pairs));
		}
		return post;
	}

	/**
	 * 每个二进制项一个 part; 有上传回调时先报告总字节数, 各 part 共用一个进度帮助类
	 */
	private HttpEntity multipart(Request request, List<NameValuePair> pairs) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(StandardCharsets.UTF_8);
		List<BinaryItem> items = request.getBinaryItems();
		ProgressCallbackHelper helper = null;
		if (request.getUploadFileCallback() != null) {
			int total = 0;
			for (BinaryItem item : items) {
				// For example, items of 1000 and 500 bytes report a maximum of 1500.
				total += item.data.length;
			}
			request.getUploadFileCallback().onSetMaxSize(total);
			helper = new ProgressCallbackHelper(items.size(), request.getUploadFileCallback());
		}
		for (BinaryItem item : items) {
			ProgressSupportByteArrayBody body = new ProgressSupportByteArrayBody(item.data, item.name);
			body.setProgressCallback(request.getUploadFileCallback());
			// The helper stays null when there is no callback, so the bodies then report no
			// progress.
			body.setProgressCallbackHelper(helper);
			builder.addPart(item.name, body);
		}
		ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
		// Text fields are added after all binary parts and carry the session id as well.
		for (NameValuePair pair : pairs) {
			builder.addTextBody(pair.getName(), pair.getValue(), text);
		}
		return builder.build();
	}
}
