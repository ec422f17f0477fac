/*
 * Sends form-encoded POST requests through a caller-supplied Apache HttpClient, and builds form
 * bodies and query strings from maps, arrays and collections. Each post overload builds an
 * HttpPost and attaches a UTF-8 UrlEncodedFormEntity only when there are parameters. It then hands
 * the request to execute, which reads the body and turns any status other than 200 into an
 * IOException. The addParameter overloads expand array and collection values into repeated
 * same-name parameters, while setParams and toURI make one parameter per map entry.
 * getNamesFromQueryString works the other way, pulling parameter names back out of a raw query
 * string.
 */
package com.common.framework.utils;

import java.io.IOException;
import java.lang.reflect.Array;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpRequest;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestWrapper;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

  /**
   * 编码UTF-8
   */
  private static final String CHAR_SET = "UTF-8";

  /**
   * Follows the getOriginal chain through HttpRequestWrapper and RequestWrapper layers until it
   * reaches a request that is neither, so a request wrapped twice is unwrapped twice.
   */
  private static HttpRequest getOriginal(HttpRequest request) {
    if (request instanceof HttpRequestWrapper) {
      request = ((HttpRequestWrapper) request).getOriginal();
    } else if (request instanceof RequestWrapper) {
      request = ((RequestWrapper) request).getOriginal();
    } else {
      return request;
    }
    // The unwrapped request may itself be a wrapper, so the same check is repeated on it.
    return getOriginal(request);
  }


  /**
   * 执行请求
   *
   * @param client 请求客户端
   * @param context HTTP上下文
   * @param request 请求
   * @return 返回响应正文
   */
  public static String execute(CloseableHttpClient client, HttpContext context,
      HttpUriRequest request) throws IOException {
    // try-with-resources closes the response both when the body is returned and when the
    // IOException below is thrown.
    try (final CloseableHttpResponse res = client.execute(request, context)) {
      final StatusLine statusLine = res.getStatusLine();
      // 读取服务器的HTTP响应
      String html = EntityUtils.toString(res.getEntity(), CHAR_SET);
      // Only exactly 200 counts as success; 201, 204 or a redirect the client does not follow
      // still raises an IOException.
      if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
        throw new IOException(statusLine + "\n" + html);
      }
      return html;
    }
  }

  /**
   * 执行POST请求
   *
   * @param client 请求客户端
   * @param context HTTP上下文
   * @param url 请求地址
   * @param params 请求参数
   * @return 返回响应正文
   */
  public static String post(CloseableHttpClient client, HttpContext context, String url,
      Map<String, Object> params) throws IOException {
    HttpPost request = new HttpPost(url);
    // params must not be null; an empty map sends the POST with no entity at all rather than an
    // empty form.
    if (!params.isEmpty()) {
      setParams(request, params);
    }
    return execute(client, context, request);
  }

  /**
   * 执行POST请求
   *
   * @param client 请求客户端
   * @param context HTTP上下文
   * @param url 请求地址
   * @param pairs 请求参数
   * @return 返回响应正文
   */
  public static String post(CloseableHttpClient client, HttpContext context, String url,
      final NameValuePair... pairs) throws IOException {
    HttpPost request = new HttpPost(url);
    // With no pairs the request goes out without an entity.
    if (pairs.length > 0) {
      request.setEntity(new UrlEncodedFormEntity(Arrays.asList(pairs), CHAR_SET));
    }
    return execute(client, context, request);
  }

  /**
   * 执行POST请求
   *
   * @param client 请求客户端
   * @param context HTTP上下文
   * @param url 请求地址
   * @param parameters 请求参数
   * @return 返回响应正文
   */
  public static String post(CloseableHttpClient client, HttpContext context, String url,
      final Object... parameters) throws IOException {
    // Arguments alternate name and value, so an odd count cannot be paired and is rejected before
    // any request is built.
    if (parameters.length % 2 != 0) {
      throw new IllegalArgumentException("提交的参数键值对，必须成对: " + Arrays.toString(parameters));
    }
    HttpPost request = new HttpPost(url);
    if (parameters.length > 0) {
      List<NameValuePair> pairs = new ArrayList<>(parameters.length / 2);
      // Both i++ run in each pass, reading the name at an even index and its value at the next odd
      // one; ("a", 1, "b", 2) yields a=1 and b=2.
      for (int i = 0; i < parameters.length; ) {
        pairs.add(new BasicNameValuePair(MyStringUtils.toString(parameters[i++], ""),
            MyStringUtils.toString(parameters[i++], "")));
      }
      request.setEntity(new UrlEncodedFormEntity(pairs, CHAR_SET));
    }
    return execute(client, context, request);
  }

  /**
   * 设置HTTP POST请求参数
   *
   * @param request 请求
   * @param params 需要设置的参数
   * @throws IOException IO异常
   */
  public static void setParams(HttpPost request, Map<String, Object> params) throws IOException {
    // Each entry becomes exactly one pair, so an array or collection value is sent as a single
    // converted string; the new entity replaces any the request already had.
    List<NameValuePair> formParams = new ArrayList<>(params.size());
    for (Map.Entry<String, Object> entry : params.entrySet()) {
      BasicNameValuePair nvp = new BasicNameValuePair(entry.getKey(),
          MyStringUtils.toString(entry.getValue(), ""));
      formParams.add(nvp);
    }
    request.setEntity(new UrlEncodedFormEntity(formParams, CHAR_SET));
  }

  /**
   * 添加参数
   *
   * @param request 请求
   * @param params 参数
   * @throws IllegalArgumentException 非法的参数
   * @throws IOException IO异常
   */
  public static void addParameter(HttpPost request, final Map<String, ?> params)
      throws IllegalArgumentException, IOException {
    // With nothing to add, the request keeps its current entity untouched.
    if (params == null || params.isEmpty()) {
      return;
    }
    List<NameValuePair> pairs = new ArrayList<>(params.size());
    for (Map.Entry<String, ?> param : params.entrySet()) {
      String key = MyStringUtils.toString(param.getKey());
      Object value = param.getValue();
      // A null value still sends the name, as a pair whose value is null.
      if (value == null) {
        pairs.add(new BasicNameValuePair(param.getKey(), null));
        continue;
      }
      // Arrays, including primitive arrays read through java.lang.reflect.Array, and the
      // collections below expand into one pair per element under the same name, so {"id": [1, 2]}
      // sends id=1&id=2; an empty one sends nothing for that name.
      if (value.getClass().isArray()) {
        for (int i = 0, len = Array.getLength(value); i < len; i++) {
          pairs.add(new BasicNameValuePair(key, MyStringUtils.toString(Array.get(value, i))));
        }
        continue;
      }
      if (value instanceof Collection) {
        Iterator<?> iter = ((Collection<?>) value).iterator();
        while (iter.hasNext()) {
          pairs.add(new BasicNameValuePair(key, MyStringUtils.toString(iter.next())));
        }
        continue;
      }
      pairs.add(new BasicNameValuePair(key, MyStringUtils.toString(value)));
    }
    // The entity is built from the whole map at once and replaces any earlier one.
    request.setEntity(new UrlEncodedFormEntity(pairs, CHAR_SET));
  }

  /**
   * 设置请求参数
   *
   * @param request 请求
   * @param formParams 请求参数
   * @throws IOException IO异常
   */
  public static void setParams(HttpPost request, List<NameValuePair> formParams)
      throws IOException {
    // Replaces any existing entity with the given pairs encoded as UTF-8.
    request.setEntity(new UrlEncodedFormEntity(formParams, CHAR_SET));
  }

  /**
   * 获取请求参数的列表
   *
   * @param httpPost Post请求
   * @param params 提交的参数
   * @return 返回NameValuePair的请求参数
   */
  public static List<NameValuePair> getPairList(HttpPost httpPost, Map<String, Object> params) {
    // Builds pairs without touching the request: null values are dropped, arrays are expanded into
    // repeated names, and any other value, collections included, becomes one pair.
    List<NameValuePair> formParams = new ArrayList<>(params.size());
    for (Map.Entry<String, Object> entry : params.entrySet()) {
      NameValuePair nvp;
      if (entry.getValue() != null) {
        if (entry.getValue().getClass().isArray()) {
          for (int i = 0; i < Array.getLength(entry.getValue()); i++) {
            nvp = new BasicNameValuePair(entry.getKey(), MyStringUtils.toString(Array.get(entry.getValue(), i), ""));
            formParams.add(nvp);
          }
        } else {
          nvp = new BasicNameValuePair(entry.getKey(),
              MyStringUtils.toString(entry.getValue(), ""));
          formParams.add(nvp);
        }
      }
    }
    return formParams;
  }

  /**
   * 添加请求参数
   *
   * @param builder URI构建器
   * @param name 参数名
   * @param values 参数值
   * @return 添加参数后的URI构建器
   * @throws IllegalArgumentException 非法的参数
   */
  public static <T> URIBuilder addParameter(URIBuilder builder, String name, T[] values)
      throws IllegalArgumentException {
    // A null or empty array still adds the name once with a null value, so the parameter appears
    // in the query with no elements.
    if (values == null || values.length == 0) {
      builder.addParameter(name, null);
      return builder;
    }
    // One parameter per element in array order; values {"x", "y"} for name "t" append t=x&t=y to
    // whatever the builder already holds.
    for (T value : values) {
      builder.addParameter(name, MyStringUtils.toString(value));
    }
    return builder;
  }

  /**
   * 添加请求参数
   *
   * @param builder URI构建器
   * @param params 参数
   * @return 添加参数后的URI构建器
   * @throws IllegalArgumentException 非法的参数
   */
  public static URIBuilder addParameter(URIBuilder builder, final Map<String, ?> params)
      throws IllegalArgumentException {
    // Same expansion rules as the HttpPost overload, but parameters are appended to the builder,
    // which is returned for chaining.
    if (params == null || params.isEmpty()) {
      return builder;
    }
    for (Map.Entry<String, ?> param : params.entrySet()) {
      String key = MyStringUtils.toString(param.getKey());
      Object value = param.getValue();
      if (value == null) {
        builder.addParameter(key, null);
        continue;
      }
      if (value.getClass().isArray()) {
        for (int i = 0, len = Array.getLength(value); i < len; i++) {
          builder.addParameter(key, MyStringUtils.toString(Array.get(value, i)));
        }
        continue;
      }
      if (value instanceof Collection) {
        Iterator<?> iter = ((Collection<?>) value).iterator();
        while (iter.hasNext()) {
          builder.addParameter(key, MyStringUtils.toString(iter.next()));
        }
        continue;
      }
      builder.addParameter(key, MyStringUtils.toString(value));
    }
    return builder;
  }

  /**
   * 转换为GET请求的URI
   *
   * @param string 基本的请求地址
   * @param params 请求参数
   * @return 带有请求参数的URI
   * @throws IllegalArgumentException 无效的请求地址
   */
  public static URI toURI(final String string, final Map<String, Object> params)
      throws IllegalArgumentException {
    try {
      // Parameters already in the base string are kept, and each map entry is appended once;
      // arrays are not expanded here.
      URIBuilder builder = new URIBuilder(string);
      for (Map.Entry<String, Object> param : params.entrySet()) {
        builder.addParameter(param.getKey(), MyStringUtils.toString(param.getValue(), ""));
      }
      return builder.build();
    } catch (URISyntaxException e) {
      // The checked URISyntaxException from a malformed base address is rethrown unchecked.
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * 从请求参数中获取请求参数名
   *
   * @param queryString 请求参数
   * @return 返回所有请求参数名
   */
  public static Set<String> getNamesFromQueryString(String queryString) {
    // LinkedHashSet keeps names in first-seen order and drops repeats, so "a=1&b&a=2" gives [a,
    // b].
    Set<String> set = new LinkedHashSet<>();
    if (queryString == null || queryString.isEmpty()) {
      return set;
    }
    // 截取参数名字
    for (String param : queryString.split("&")) {
      if (param == null) {
        continue;
      }
      // Only the first '=' splits; names are returned as written, without URL decoding.
      int pos = param.indexOf('=');
      if (pos == -1) {
        // 没有等号分隔
        set.add(param);
      } else {
        set.add(param.substring(0, pos));
      }
    }
    return set;
  }
}
