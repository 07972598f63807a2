/*
 * Performs blocking HTTP GET and POST requests through one shared, multithreaded
 * commons-httpclient client that a static initialiser configures. fetchGet and fetchPost build a
 * method with common headers and run it, throwing NetworkException on any status other than 200.
 * On success they save the session token and cookies through Properties, buffer the whole body in
 * memory and then release the connection. The returned HttpResponse wraps that buffer, gunzipped
 * when the server declared gzip, so fetchGetString and fetchPostString can read it afterwards with
 * progress callbacks. Later requests send the saved cookie and token back in their headers.
 */
package com.fenvivex.network;

import android.net.Uri;

import com.fenvivex.database.Properties;
import com.fenvivex.json.JsonMapper;
import com.fenvivex.network.param.FileEntry;
import com.fenvivex.network.param.NameValuePair;
import com.fenvivex.util.Logger;
import com.fenvivex.util.TextUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;

/**
 * 网络请求 具体实现 url请求
 * 
 * 
 */
public class HttpUtils {

	/**
	 * Holds a finished response: the buffered, possibly gunzipped body and the headers keyed by
	 * exact name, where a repeated header name keeps only its last value.
	 */
	public static class HttpResponse {
		private InputStream body;
		private Map<String, Header> headers;
		/**
		 * Comes from getResponseContentLength, so it is -1 when no Content-Length was sent. For
		 * gzip it counts compressed bytes while the body yields decompressed ones.
		 */
		private long contentLength;

		private HttpResponse(InputStream body, Map<String, Header> headers,
				long contentLength) {
			this.body = body;
			this.headers = headers;
			this.contentLength = contentLength;
		}

		public InputStream getBody() {
			return body;
		}

	}

	/**
	 * Called from readResponseBody on the reading thread; returning true stops the read and keeps
	 * only the bytes received so far.
	 */
	public interface ProgressListener {

		/**
		 * 进度条
		 * 
		 * @param percent
		 *            请求完成的百分比
		 * @return 是否终止该请求
		 */
		boolean onProgress(double percent, long curSize, long totalSize);

	}

	/**
	 * Shared by every request; the multithreaded manager lets concurrent calls each borrow a
	 * pooled connection, and initClient replaces it whenever it runs.
	 */
	private static HttpClient client;
	/**
	 * In milliseconds: 15 s to connect and 30 s of read inactivity.
	 */
	private static int connectTimeout = 15 * 1000;
	private static int soTimeout = 30 * 1000; // 读取超时
	/**
	 * Numbers each request so that the start and end log lines of one request can be matched
	 * across threads.
	 */
	private static AtomicLong requestCounter = new AtomicLong(0);
	public static final String TAG = HttpUtils.class.getSimpleName();

	static {
		// Runs once when the class loads, so the https registration and the client exist before
		// any fetch method runs.
		initClient();
	}

	public static void initClient() {
		// The registration is global to commons-httpclient, so every https URL in the process uses
		// HttpsSocketFactory, with 443 as the default port.
		Protocol.registerProtocol("https", new Protocol("https",
				new HttpsSocketFactory(), 443));

		MultiThreadedHttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
		client = new HttpClient(httpConnectionManager);

		HttpConnectionManagerParams connectionParams = httpConnectionManager
				.getParams();
		connectionParams.setConnectionTimeout(connectTimeout);
		connectionParams.setSoTimeout(soTimeout);
		httpConnectionManager.setParams(connectionParams);

		HttpClientParams params = client.getParams();
		// NoRetryHandler makes a failed request throw at once instead of being sent again.
		params.setParameter(HttpMethodParams.RETRY_HANDLER,
				new NoRetryHandler());
		params.setContentCharset("UTF-8");
		// Cookies collect in the client's shared state, which saveCookies reads after each
		// request.
		params.setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		client.setParams(params);
	}

	/**
	 * Builds a GET. The form Content-Type is set after the caller's headers, so it replaces any
	 * caller value under that name.
	 */
	private static GetMethod newGetMethod(String url, Map<String, Object> headers) {
		GetMethod getMethod = new GetMethod(url);
		applyCommonHeaders(getMethod, headers, false);
		getMethod.setRequestHeader("Content-Type",
				"application/x-www-form-urlencoded");
		return getMethod;
	}

	/**
	 * 初始化一个Post请求，需要根据request来决定头部。 app特有header、 cookie、token等
	 */
	private static PostMethod newPostMethod(String url,
			Map<String, Object> headers, boolean streamMode) {
		PostMethod postMethod = new PostMethod(url);
		applyCommonHeaders(postMethod, headers, streamMode);
		return postMethod;
	}

	/**
	 * setRequestHeader replaces same-named headers, so caller headers, applied last, override the
	 * defaults, the stored cookie and the token. Cookie and token are sent only when non-blank, and
	 * only to the host of Properties.getHost(), the app's server that issued them.
	 */
	private static void applyCommonHeaders(HttpMethodBase method,
			Map<String, Object> headers, boolean additional) {
		HttpMethodParams params = method.getParams();
		// The per-method read timeout repeats the manager's 30 s value.
		params.setSoTimeout(soTimeout);

		method.setRequestHeader("Connection", "Keep-Alive");
		// gzip
		method.setRequestHeader("Accept-Encoding", "gzip");
		// 用户浏览器的用户代理
		method.setRequestHeader("User-Agent",
				"Mozilla/5.0 (Linux; U; Android 4.1.1; ja-jp; Galaxy Nexus Build/JRO03H) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
		method.setRequestHeader("Platform", "Android");
		// The request host is compared without regard to case. If the configured value has no host
		// part, Uri.getHost returns null and the comparison is false, so neither the cookie nor
		// the token is sent.
		boolean appHost = method.getHostConfiguration().getHost()
				.equalsIgnoreCase(Uri.parse(Properties.getHost()).getHost());
		String cookies = Properties.getCookies();
		if (appHost && !TextUtils2.isBlank(cookies)) {
			method.setRequestHeader("Cookie", cookies);
		}
		String token = Properties.getToken();
		if (appHost && !TextUtils2.isBlank(token)) {
			method.setRequestHeader("Fenvivex-Ring", token);
		}
		if (headers != null) {
			// Values pass through String.valueOf, so a null value is sent as the text null.
			for (String key : headers.keySet()) {
				method.setRequestHeader(key, String.valueOf(headers.get(key)));
			}
		}
	}

	/**
	 * GET请求getbody并得到String
	 */
	public static String fetchGetString(String url,
			List<NameValuePair> params, Map<String, Object> headers,
			ProgressListener listener) throws NetworkException {
		// The IOException caught here comes only from reading the already buffered body, for
		// example corrupt gzip data. Request failures arrive from fetchGet as NetworkException.
		try {
			return readResponseBody(fetchGet(url, params, headers), listener);
		} catch (IOException e) {
			throw NetworkException.network(e);
		}

	}

	/**
	 * 读取响应体并返回String
	 */
	private static String readResponseBody(HttpResponse response,
			ProgressListener listener) throws IOException {
		// Copies the body into memory in 512-byte reads, reporting progress as bytes read over
		// contentLength, and decodes the result as UTF-8.
		InputStream in = response.body;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte buffer[] = new byte[512];
		long count = response.contentLength;
		int num1 = 0;
		long total = 0;
		double percent = 0f;
		boolean isCanceled = false;
		while (!isCanceled) {
			int bytesRead = in.read(buffer);
			if (bytesRead <= 0) {
				break;
			}
			total += bytesRead;
			output.write(buffer, 0, bytesRead);
			// Example: 1024 bytes read of 4096 gives 0.25. Values above 1, which are possible when
			// a gzip body expands, are capped to 1.
			percent = ((double) total) / (double) count;
			percent = percent >= 1 ? 1 : percent;
			// num1 counts reads, so the listener is called on the 1st, 11th, 21st read and so on,
			// about every 5120 bytes, and also whenever percent is 1.
			if ((num1++ % 10 == 0 || percent == 1) && null != listener) {
				isCanceled = listener.onProgress(percent, total, count);
			}
		}
		output.close();
		in.close();
		return output.toString("UTF-8");
	}

	/**
	 * Get请求
	 * 
	 * @throws NetworkException
	 */
	public static HttpResponse fetchGet(String url, List<NameValuePair> params,
			Map<String, Object> headers) throws NetworkException {
		// The body is copied into a byte array before finally releases the connection, so the
		// returned stream stays readable after the connection goes back to the pool.
		GetMethod response = null;
		try {
			// executeGet throws for any status other than 200 and releases that connection itself,
			// so only a 200 response reaches the next line.
			response = executeGet(url, params, headers);
			// 用于decode buffer流
			Header contentEncodingHeader = response
					.getResponseHeader("Content-Encoding");
			ByteArrayInputStream inn = new ByteArrayInputStream(
					response.getResponseBody());
			// 响应头信息
			Map<String, Header> headersMap = new HashMap<String, Header>();
			// The HashMap lookups are case-sensitive.
			for (Header h : response.getResponseHeaders()) {
				headersMap.put(h.getName(), h);
			}
			return new HttpResponse(decodeGzip(contentEncodingHeader, inn),
					headersMap, response.getResponseContentLength());
		} catch (IOException e) {
			Logger.printStackTrace(e);
			throw NetworkException.network(e);
		} finally {
			if (response != null) {
				response.releaseConnection();
			}
		}
	}

	/**
	 * 
	 * decode buffer流
	 * 
	 * @throws NetworkException
	 */
	private static InputStream decodeGzip(Header header, InputStream inputStream)
			throws NetworkException {

		// Wraps the stream only when Content-Encoding mentions gzip. GZIPInputStream reads the
		// gzip header at construction, so a body that is not gzip, or an empty one, fails here
		// with an IOException that is mapped to a NetworkException.
		if (inputStream != null && null != header
				&& header.getValue().contains("gzip")) {
			try {
				inputStream = new GZIPInputStream(inputStream);
			} catch (IOException e) {
				Logger.printStackTrace(e);
				throw NetworkException.network(e);
			}
		}
		return inputStream;
	}

	/**
	 * Each pair is appended as &key=value, as given and without escaping, and a null value becomes
	 * the text null. Example: /a with (x,1),(y,2) becomes /a?&x=1&y=2, and the replace turns it
	 * into /a?x=1&y=2; /a?z=0 gives /a?z=0&x=1&y=2.
	 */
	private static String appendQuery(String url, List<NameValuePair> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder newUrl = new StringBuilder(url);
		int pos = newUrl.indexOf("?");
		if (pos < 0) {
			newUrl.append('?');
		}
		for (NameValuePair param : params) {
			newUrl.append('&');
			newUrl.append(param.getKey()).append('=').append(param.getValue());
		}
		return newUrl.toString().replace("?&", "?");
	}

	/**
	 * 发送通讯POST请求(HTTP POST)
	 */
	public static HttpResponse fetchPost(String url, List<NameValuePair> params,
			List<FileEntry> fileParams, String requestBody,
			Map<String, Object> headers, boolean streamMode)
			throws NetworkException {
		PostMethod postMethod = null;
		try {
			postMethod = executePost(url, params, fileParams, requestBody,
					headers, streamMode);
			// 响应体
			InputStream body = new ByteArrayInputStream(
					postMethod.getResponseBody());
			// header中的Content-Encoding字段。buffer流的编码方式
			Header contentEncodingHeader = postMethod
					.getResponseHeader("Content-Encoding");

			Map<String, Header> headersMap = new HashMap<String, Header>();
			for (Header h : postMethod.getResponseHeaders()) {
				headersMap.put(h.getName(), h);
			}
			return new HttpResponse(decodeGzip(contentEncodingHeader, body),
					headersMap, postMethod.getResponseContentLength());
		} catch (IOException e) {
			Logger.printStackTrace(e);
			throw NetworkException.network(e);
		} finally {
			if (postMethod != null) {
				postMethod.releaseConnection();
			}
		}
	}

	/**
	 * 发送通讯POST请求(HTTP POST)
	 * 
	 * @throws NetworkException
	 */
	public static String fetchPostString(String url, List<NameValuePair> params,
			List<FileEntry> fileParams, String requestBody,
			Map<String, Object> headers, boolean streamMode,
			ProgressListener listener) throws NetworkException {
		try {
			return readResponseBody(
					fetchPost(url, params, fileParams, requestBody, headers,
							streamMode), listener);
		} catch (IOException e) {
			Logger.printStackTrace(e);
			throw NetworkException.network(e);
		}
	}

	/**
	 * 
	 * 创建一个Post请求。 对构造好的PostMethod进行网络请求
	 * 
	 * @throws NetworkException
	 */
	private static PostMethod executePost(String url,
			List<NameValuePair> params, List<FileEntry> fileParams,
			String requestBody, Map<String, Object> headers, boolean streamMode)
			throws NetworkException {
		// 设置头
		PostMethod postMethod = newPostMethod(url, headers, streamMode);
		// 设置请求参数
		long requestIndex = requestCounter.getAndIncrement();

		Logger.i(TAG, String.valueOf(requestIndex) + "发出Post请求URL：" + url);
		// Without streamMode the body is chosen in order. A non-blank requestBody is sent as
		// form-urlencoded text. Otherwise non-null params are sent as JSON. With neither, no
		// entity is set; fileParams are never sent in this mode.
		if (!streamMode) {
			if (!TextUtils2.isBlank(requestBody)) {
				try {
					postMethod
							.setRequestEntity(new StringRequestEntity(
									requestBody,
									"application/x-www-form-urlencoded",
									"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					Logger.printStackTrace(e);
					throw NetworkException.network(e);
				}
			} else if (params != null) {
				// toParamMap merges repeated keys into lists, so a=1, a=2, b=3 become a map of a
				// to [1, 2] and b to 3 before serialising.
				Map<String, Object> paramsMap = toParamMap(params);
				String paramsJsonStr = JsonMapper.toJsonString(paramsMap);
				Logger.i(TAG, "发出Post请求，普通表单：" + paramsJsonStr);
				try {

					postMethod.setRequestEntity(new StringRequestEntity(
							paramsJsonStr.toString(), "application/json",
							"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					Logger.printStackTrace(e);
					throw NetworkException.network(e);
				}
			}
		} else {
			// The array holds every string pair and then every file, filled in that order.
			int paramSize = params == null ? 0 : params.size();
			int fileSize = fileParams == null ? 0 : fileParams.size();
			Part[] parts = new Part[paramSize + fileSize];
			int index = 0;
			if (params != null) {
				for (NameValuePair param : params) {
					// String parts declare UTF-8.
					StringPart part = new StringPart(
							param.getKey(),
							param.getValue() == null ? "null" : param
									.getValue().toString(), "UTF-8");
					parts[index++] = part;
					Logger.i(TAG, "发出Post请求，Mulitpart中的字符表单：key="
							+ param.getKey() + " value=" + param.getValue());
				}
			}
			if (fileParams != null) {
				StringBuilder builder = new StringBuilder();
				// 整体组装Part[]。文件Part和普通表单Part
				for (FileEntry file : fileParams) {
					try {
						FilePart part = null;

						// FilePart checks the file now, so a missing file throws
						// FileNotFoundException and the whole request fails before anything is
						// sent.
						part = new FilePart(file.getKey(), file.getFile());

						// With no charset, the part's Content-Type is the entry's type, with meta
						// appended after a semicolon when meta is not blank, e.g.
						// image/png;name=a.
						part.setCharSet(null);
						String contentType = file.getContentType();
						if (!TextUtils2.isBlank(file.getMeta())) {
							contentType += ";" + file.getMeta();
						}
						part.setContentType(contentType);
						parts[index++] = part;
						builder.append("key=" + file.getKey() + ";文件="
								+ file.getFile().getPath() + ";meta=" + file.getMeta()
								+ "/n");
					} catch (FileNotFoundException e) {
						Logger.printStackTrace(e);
						throw NetworkException.network(e);
					}
				}
				Logger.i(TAG, "发出Post请求，Mulitpart中的文件表单:/n" + builder.toString());
			}
			// Passing the method's params lets the multipart entity use its settings.
			postMethod.setRequestEntity(new MultipartRequestEntity(parts,
					postMethod.getParams()));
		}
		// Lists the headers set so far; any that the client adds while sending are not shown.
		for (Header h : postMethod.getRequestHeaders()) {
			String value = h.getValue();
			// cookie和token不写入日志
			if ("Cookie".equalsIgnoreCase(h.getName())
					|| "Fenvivex-Ring".equalsIgnoreCase(h.getName())) {
				value = "***";
			}
			Logger.i(TAG,
					"Http请求头: key=" + h.getName() + "  value= " + value);
		}
		int statusCode;
		try {
			// executeMethod sends the request and reads the status line and headers, leaving the
			// body for getResponseBody. Any exception, including runtime ones, becomes a
			// NetworkException.
			statusCode = client.executeMethod(postMethod);
		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw NetworkException.network(e);
		}
		// Any other status, e.g. 201 or 404, releases the connection and throws with that code
		// before cookies or token are saved.
		if (statusCode != HttpStatus.SC_OK) {
			postMethod.releaseConnection();
			throw NetworkException.http(statusCode, null);
		} else {
			Logger.i(TAG, String.valueOf(requestIndex) + "Http Post请求完毕");
		}
		// Cookies come from the client's shared state rather than from this response, so the saved
		// string holds every cookie the client has collected.
		saveCookies(client);
		saveToken(postMethod);
		return postMethod;
	}

	private static Map<String, Object> toParamMap(List<NameValuePair> params) {
		// Remove followed by put moves a repeated key to the end: a=1, b=2, a=3 gives b=2 followed
		// by a=[1, 3].
		Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
		for (NameValuePair p : params) {
			String name = p.getKey();
			Object value = paramsMap.remove(name);
			if (value != null) {
				List<Object> l;
				if (value instanceof List<?>) {
					l = (List<Object>) value;
				} else {
					l = new ArrayList<Object>();
					l.add(value);
				}
				l.add(p.getValue());
				paramsMap.put(name, l);
			} else {
				paramsMap.put(name, p.getValue());
			}
		}
		return paramsMap;
	}

	/**
	 * 执行get请求
	 * 
	 * @throws NetworkException
	 */
	private static GetMethod executeGet(String url, List<NameValuePair> params,
			Map<String, Object> headers) throws NetworkException {
		GetMethod getMethod;
		long requestIndex = requestCounter.getAndIncrement();
		// The counter is read before the URL is built, so every log line of this request shares
		// one index.
		String getUrl = appendQuery(url, params);
		getMethod = newGetMethod(getUrl, headers);
		Logger.i(TAG, String.valueOf(requestIndex) + "发出Get请求:" + getUrl);

		int statusCode;
		try {
			statusCode = client.executeMethod(getMethod);
		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw NetworkException.network(e);
		}
		Logger.i(TAG, String.valueOf(requestIndex) + "发出Get请求被响应了，响应码：:"
				+ String.valueOf(statusCode));
		if (statusCode != HttpStatus.SC_OK) {
			getMethod.releaseConnection();
			throw NetworkException.http(statusCode, null);
		}
		// Saves the token before the cookies, the reverse of executePost; the two writes do not
		// depend on each other.
		saveToken(getMethod);
		saveCookies(client);
		return getMethod;
	}

	/**
	 * 保存token
	 */
	private static void saveToken(HttpMethodBase method) {
		// The stored token changes only when the response carries a Fenvivex-Ring header with a
		// value; otherwise it is kept.
		String token = null;
		Header header = method.getResponseHeader("Fenvivex-Ring");
		if (header != null) {
			token = header.getValue();
			if (token != null) {
				Properties.saveToken(token);
			}
		}
		// token本身不写入日志
		Logger.i(TAG, "服务器传回了Token=" + (token == null ? null : "***"));
	}

	/**
	 * 保存描述用户信息(cookie)
	 */
	private static void saveCookies(HttpClient client) {
		// Joins each cookie's toString text into one string separated by semicolons, replaces the
		// value when a name repeats, and stores the result even when it is empty.
		Cookie[] cookies = client.getState().getCookies();
		StringBuilder cookiesBuilder = new StringBuilder();
		for (Cookie cookie : cookies) {
			String name = cookie.getName();
			// Prefixing ";" lets a name match only at the start of an entry, so id does not match
			// inside sid. Example: builder sid=1;uid=2; with name uid gives index 6, the u in the
			// builder; v is 10 and the next ; is at 11, so only the value 2 is replaced.
			int index = (";" + cookiesBuilder).indexOf(";" + name + "=");
			if (index != -1) {
				int v = index + name.length() + 1; // cookie=value标记中的等号位置之后就是value
				cookiesBuilder.replace(v,
						cookiesBuilder.indexOf(";", index) /* 值的结束了 */,
						cookie.getValue());
			} else {
				cookiesBuilder.append(cookie.toString()).append(";");
			}
		}
		// Drops the trailing ; after the last entry. With no cookies the empty string is saved.
		if (cookies.length > 0) {
			int startPos = cookiesBuilder.lastIndexOf(";");
			cookiesBuilder.replace(startPos, cookiesBuilder.length(), "");
		}
		Properties.saveCookies(cookiesBuilder.toString());
	}
}
