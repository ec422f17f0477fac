/*
 * Mapper for User that declares nothing beyond BaseMapper.
 */
package com.common.framework.base.crud;

import com.common.framework.base.BaseMapper;

public interface UserMapper extends BaseMapper {
}
