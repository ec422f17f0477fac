package com.common.framework.base.test;

/**
 * Root of the CRUD test classes; it holds nothing of its own.
 */
public abstract class BaseTest {
}
