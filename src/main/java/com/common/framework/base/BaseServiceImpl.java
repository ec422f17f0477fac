/*
 * Implements each service call by passing the same arguments to the mapper from getMapper and
 * returning its result unchanged. A subclass supplies only getMapper, which is called anew on
 * every operation, so it must give back a ready mapper whenever any method runs.
 */
package com.common.framework.base;

import com.common.framework.exception.AppException;
import com.common.framework.pagination.Pager;

import java.util.List;

public abstract class BaseServiceImpl<T> implements BaseService<T> {

    /**
     * A null return makes the calling operation fail with a NullPointerException.
     */
    protected abstract BaseMapper getMapper();

 	
    @Override
	public int add(T model) throws AppException {
		return getMapper().add(model);
	}

	@Override
	public int addBatch(List<T> list) throws AppException {
		return getMapper().addBatch(list);
	}

	@Override
	public int deleteById(Object id) throws AppException {
		return getMapper().deleteById(id);
	}

    @Override
    public int deleteBySelective(T model) {
        return getMapper().deleteBySelective(model);
    }

    @Override
	public int update(T model) throws AppException {
		return getMapper().update(model);
	}

	@Override
	public int updateBySelective(T model) throws AppException {
		return getMapper().updateBySelective(model);
	}

	@Override
	public T getById(Object id) throws AppException{
		return getMapper().getById(id);
	}

	@Override
	public T getOneBySelective(T model) {
		return getMapper().getOneBySelective(model);
	}

	@Override
	public int queryCount(T model) throws AppException {
		return getMapper().queryCount(model);
	}

	@Override
	public List<T> queryList(T model, Pager pager) throws AppException {
		return getMapper().queryList(model, pager);
	}

}
