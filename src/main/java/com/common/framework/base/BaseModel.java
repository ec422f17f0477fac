/*
 * Serializable base for model classes, with a fixed serial version id.
 */
package com.common.framework.base;

import java.io.Serializable;

public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

}
