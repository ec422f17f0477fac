/*
 * Loads lianxian-blog.properties from the classpath once, into a lazily created singleton, and
 * serves every lookup from that shared Properties object. A missing file or a load failure leaves
 * the set empty and is logged only at debug level, so get then returns null. Changes made through
 * set or through the returned Properties are seen by all later callers.
 */
package com.common.framework.utils;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 读取classpath: lianxian-blog.properties
 */
public class PropertyUtils {

  private static Logger logger = LoggerFactory.getLogger(PropertyUtils.class);
  private static PropertyUtils instance = null;
  private Properties props;

  private PropertyUtils() {
    this.props = new Properties();
    ClassLoader classLoader = this.getClass().getClassLoader();
    // 获取classpath中类型配置文件
    try {
      URL url = classLoader.getResource("lianxian-blog.properties");
      if (url != null) {
        try (InputStream is = url.openStream()) {
          this.props.load(is);
        }
      }
    } catch (Exception e) {
      logger.debug("Load properties file failed!", e);
    }
  }

  private static PropertyUtils getInstance() {
    // The lock is held around the null check so that concurrent first calls create only one
    // instance.
    synchronized (PropertyUtils.class) {
      if (instance == null) {
        instance = new PropertyUtils();
      }
    }
    return instance;
  }

  public static Properties getProperties() {
    return getInstance().props;
  }

  public static boolean containsKey(String key) {
    return getInstance().props.containsKey(key);
  }


  public static String get(String key) {
    return getInstance().props.getProperty(key);
  }

  public static void set(String key, String value) {
    getInstance().props.setProperty(key, value);
  }

  public static String[] getArray(String key) {
    String value = get(key);
    if (value == null) {
      return new String[0];
    }
    // The commons-lang split drops empty tokens, so "a,,b" yields [a, b]; a missing key yields an
    // empty array.
    return StringUtils.split(value, ',');
  }

}
