/*
 * Tags a method with three required strings, module, function and operation type, kept at run time
 * so reflection can read them.
 */
package com.common.framework.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface OperateLogAnnotation {

    String module();

    String function();

    String operateType();

}
