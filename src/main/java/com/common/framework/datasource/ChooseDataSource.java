/*
 * Method annotation, kept at run time, that names which kind of data source, READ or WRITE, the
 * method should use.
 */
package com.common.framework.datasource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ChooseDataSource {
	
	//默认构造一个DynamicDataSourceGlobal给值属性为DynamicDataSourceGlobal.WRITE
	//DynamicDataSourceGlobal.WRITE代表主库
	//DynamicDataSourceGlobal.READ代表从库
	DynamicDataSourceGlobal value() default DynamicDataSourceGlobal.WRITE;
}
