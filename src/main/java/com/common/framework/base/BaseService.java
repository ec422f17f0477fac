/*
 * Typed service contract for one model type T, covering create, delete, update, single fetch,
 * count and a list paged by a Pager. Most calls declare AppException; deleteBySelective, getById
 * and getOneBySelective do not.
 */
package com.common.framework.base;

import com.common.framework.exception.AppException;
import com.common.framework.pagination.Pager;

import java.util.List;

public interface BaseService<T> {
	
    public int add(T model) throws AppException;
    
    public int addBatch(List<T> list) throws AppException;
    
    public int deleteById(Object id) throws AppException;
    
    public int deleteBySelective(T model);
    
    public int update(T model) throws AppException;
    
    public int updateBySelective(T model) throws AppException;
    
    public T getById(Object id);

    public T getOneBySelective(T model);

    public int queryCount(T model) throws AppException;

    public List<T> queryList(T model, Pager pager) throws AppException;

}
