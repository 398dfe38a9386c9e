/*
 * Declares the lookup, delete, save, update, paged listing and count operations that a service
 * offers for T.
 */
package com.lanvero.taobao.bookstore.db.service;

import java.util.List;

public interface BaseService<T> {
	T find(Integer id);
	
	void delete(Integer id);
	
	void save(T obj);
		
	void update(T obj);
	
	List<T> getData(long startIndex, long maxCount, String order);
	
	int getCount();
}
