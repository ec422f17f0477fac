/*
 * Signs and checks parameter maps with MD5. Parameters are sorted by name and joined as name=value
 * pairs, "privateKey=<key>" is appended, and the result is hashed by MD5Utils. Generating and
 * validating both go through getSignStr, so both sides must agree on the key, the names and how
 * values are formatted. Bean and JSON inputs are first converted to maps.
 */
package com.common.framework.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基础签名验证工具
 *
 */
public class SignUtils {

  private static final Logger logger =
      LoggerFactory.getLogger(SignUtils.class);

  /**
   * 签名字段
   */
  private static final String SIGN = "sign";
  /**
   * 私钥
   */
  private static final String PRIVATE_KEY = "privateKey";

  /**
   * 生成签名
   *
   * @param params 参数
   * @param privateKey 私钥
   * @return 32位MD5签名密文
   */
  public static String getSign(Map<String, Object> params, String privateKey) {
    return MD5Utils.md5(getSignStr(params, privateKey));
  }

  /**
   * 生成签名
   *
   * @param obj 指定obj对象,将obj 对象转换成Map
   * @param privateKey 私钥
   * @return 32位MD5签名密文
   */
  public static String getSign(Object obj, String privateKey) {
    return SignUtils.getSign(BeanToMapUtils.convertBean(obj), privateKey);
  }


  /**
   * 验证签名
   *
   * @param params 请求参数,需要包含sign字段
   * @param privateKey 私钥
   * @return 如果验证签名成功返回<b>true</b>,失败返回<b>false</b>
   * @throws IllegalArgumentException 不存在请求参数名为<b>sign</b>的数据
   */
  public static boolean validSign(Map<String, ?> params, String privateKey) {
    if (params.get(SIGN) == null) {
      throw new IllegalArgumentException("sign not exist");
    }
    String signIn = params.get(SIGN).toString();
    // The incoming sign field is left out of the recomputed string, so the same map that carried
    // the signature can be checked directly.
    String expected = MD5Utils.md5(getSignStr(params, privateKey));
    if (expected == null) {
      return false;
    }
    // MessageDigest.isEqual compares without stopping at the first differing byte; the comparison
    // is case-sensitive, so the sender's hex case must match MD5Utils output.
    return MessageDigest.isEqual(signIn.getBytes(StandardCharsets.UTF_8),
        expected.getBytes(StandardCharsets.UTF_8));
  }


  /**
   * 验证JSON格式参数的签名
   *
   * @param json JSON格式的请求参数,需要包含sign字段
   * @param privateKey 私钥
   * @return 验证签名成功返回true,失败返回false
   */
  public static boolean validSign(String json, String privateKey) {
    // A blank string is rejected with NullPointerException rather than parsed.
    if (MyStringUtils.isBlank(json)) {
      throw new NullPointerException("Validtion string cannot be empty");
    } else {
      Map<String, ?> paramsMap = JsonUtils.convertValue(json, Map.class);
      return validSign(paramsMap, privateKey);
    }
  }


  /**
   * 按参数名排序拼接待签名字符串,末尾追加私钥
   *
   * @param params 参数
   * @param privateKey 私钥
   * @return 待签名字符串
   */
  private static String getSignStr(Map<String, ?> params, String privateKey) {
    logger.debug("params  ={}", params.toString());
    // TreeMap orders keys naturally; with key K, {b=2, a=1, sign=x, c=""} becomes
    // "a=1&b=2&privateKey=K". A null key makes the TreeMap constructor throw.
    TreeMap<String, Object> treeMap = new TreeMap<String, Object>(params); //对方法参数进行排序
    StringBuilder buf = new StringBuilder(params.size() * 20);
    String key = "";
    String value = "";
    Object valueObj = null;
    for (Map.Entry<String, Object> entry : treeMap.entrySet()) {
      key = entry.getKey(); //属性名作为key
      value = "";
      valueObj = entry.getValue();
      if (((valueObj instanceof List) || (valueObj instanceof Map))) {
        value = treeMap.get(key).toString();
      } else {
        value = entry.getValue() == null ? "" : entry.getValue().toString();
      }
      // The sign field and blank values are skipped, so adding an empty parameter does not change
      // the signature.
      if (!(SIGN.equals(key)) && (!MyStringUtils.isBlank(value))) {
        buf.append(key).append('=').append(value).append('&');
      }
    }
    // This line is logged before the key is appended, so the debug output leaves out the private
    // key.
    logger.debug("secretStr ={}", buf.toString());
    buf.append(PRIVATE_KEY).append("=").append(privateKey);
    return buf.toString();
  }


}
