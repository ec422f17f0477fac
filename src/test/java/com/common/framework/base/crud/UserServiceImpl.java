/*
 * Binds BaseServiceImpl to User by handing it, through getMapper, the UserMapper given at
 * construction.
 */
package com.common.framework.base.crud;

import com.common.framework.base.BaseMapper;
import com.common.framework.base.BaseServiceImpl;

public class UserServiceImpl extends BaseServiceImpl<User> {

    private final UserMapper userMapper;

    public UserServiceImpl(UserMapper userMapper) {
        this.userMapper = userMapper;
    }

    @Override
    protected BaseMapper getMapper() {
        return userMapper;
    }
}
