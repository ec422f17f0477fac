/*
 * Declares generic insert, delete, update and query calls for a mapper, each taking or returning
 * whatever model type the caller uses.
 */
package com.common.framework.base;

import com.common.framework.pagination.Pager;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface BaseMapper {

    public <T> int add(T model);
    
    public <T> int addBatch(List<T> list);
    
    public int deleteById(Object id);
    
    public <T> int deleteBySelective(@Param("model")T model);
    
    public <T> int update(T model);
    
    public <T> int updateBySelective(T model);
    
    public <T> T getById(Object id);

    public <T> T getOneBySelective(@Param("model")T model);

    public <T> int queryCount(@Param("model")T model);

    public <T> List<T> queryList(@Param("model")T model, @Param("pager") Pager pager);

}
