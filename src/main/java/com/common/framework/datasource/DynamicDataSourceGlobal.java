/*
 * The two data source kinds a method can pick through ChooseDataSource.
 */
package com.common.framework.datasource;

public enum DynamicDataSourceGlobal {
	//静态DynamicGlobal变量,代表需要实例化读库连接
	READ, 
	
	//静态DynamicGlobal变量,代表需要实例化写库连接
	WRITE
}
