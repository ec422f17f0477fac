/*
 * Produces random values: fixed-digit integers, zero-padded numeric strings, bounded ints, rounded
 * doubles and alphanumeric strings. Some methods share the static Random, and others create their
 * own per call.
 */
package com.common.framework.utils;

import java.math.BigDecimal;
import java.util.Random;

/**
 * 随机数相关
 *
 */
public class RandomUtils {

  public static final Random random = new Random();

  /**
   * 生成指定长度的随机数
   *
   * @param n 指定随机数的长度
   * @return 返回随机数
   */
  public static int randomNumber(int n) {
    // For n digits the range is [10^(n-1), 10^n); with n = 3, max is 900, nextInt gives 0..899,
    // and adding 100 yields 100..999.
    int max = (int) (Math.pow(10, n) - Math.pow(10, n - 1));
    return (int) ((new Random().nextInt(max)) + Math.pow(10, n - 1));
  }

  /**
   * 从seed中生成长度为len的数字字符串，如果随机出字符串长度小于len则在前边补０
   *
   * @param seed 随机数上限（不含）
   * @param len 字符串长度
   * @return 补零后的数字字符串
   */
  public static String randomString(int seed, int len) {
    int num = random.nextInt(seed);
    String result = String.valueOf(num);
    // The length is captured before padding because result grows in the loop; seed 1000, len 6 and
    // a draw of 42 give "000042", while a result already len or longer is returned as is.
    int len2 = result.length();
    if (result.length() < len) {
      for (int i = 0; i < len - len2; i++) {
        result = "0" + result;
      }
      return result;
    }
    return result;
  }

  /**
   * 按范围生成随机数
   *
   * @param range 范围大小
   * @param rangeStartFromZero true 则从０到range,false 则从０到range-1
   * @return random number
   */
  public static int randomNum(final int range, boolean rangeStartFromZero) {
    // true widens the bound by one so that range itself can be drawn; range 5 gives 0..5, or 0..4
    // when false.
    return random.nextInt(rangeStartFromZero ? range + 1 : range);
  }

  public static double randomDouble(int value, int newScale) {
    Random rand = new Random();
    double newValue = rand.nextDouble() * value;
    BigDecimal bdObj = new BigDecimal(newValue);
    // Rounds half-up to newScale decimals; value 10 and scale 2 turn 3.14159 into 3.14.
    return bdObj.setScale(newScale, BigDecimal.ROUND_HALF_UP).doubleValue();
  }

  /**
   * 生成由大小写字母和数字组成的随机字符串
   *
   * @param length 字符串长度
   * @return 随机字符串
   */
  public static String getRandomString(int length) {
    Random random = new Random();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < length; i++) {
      // Each character first picks one of three classes: case 0 maps to codes 65..90 (A-Z), case 1
      // to 97..122 (a-z), and case 2 to a single digit.
      int number = random.nextInt(3);
      long result = 0;
      switch (number) {
        case 0:
          result = Math.round(Math.random() * 25 + 65);
          sb.append(String.valueOf((char) result));
          break;
        case 1:
          result = Math.round(Math.random() * 25 + 97);
          sb.append(String.valueOf((char) result));
          break;
        case 2:
          sb.append(String.valueOf(new Random().nextInt(10)));
          break;
      }
    }
    return sb.toString();
  }
   public static void main(String[] args) {
    System.out.println(getRandomString(10));
  }

}
