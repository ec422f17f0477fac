/*
 * Abstract test base joining BaseTest and IBaseTest, with a logger named after the concrete
 * subclass.
 */
package com.common.framework.base.test;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTestImpl extends BaseTest implements IBaseTest{

	protected Logger logger = LoggerFactory.getLogger(getClass());
}
