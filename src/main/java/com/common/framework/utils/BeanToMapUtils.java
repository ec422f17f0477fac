package com.common.framework.utils;

import java.util.Map;

public class BeanToMapUtils {

    /**
     * The bean's readable properties as a map, by property name.
     */
    public static Map<String, Object> convertBean(Object bean) {
        // Goes through Jackson, so property names and values follow Jackson's bean serialization.
        return JsonUtils.toMap(bean);
    }
}
