/*
 * Set-up hook plus five tests for add, delete, update, list and fetch by id.
 */
package com.common.framework.base.test;

public interface IBaseTest {

	public void setUp();

	public void testAdd();

	public void testDelete();

	public void testUpdate();

	public void testQueryList();

	public void testGetById();

}
