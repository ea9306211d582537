/*
 * Base for the data classes: Serializable, and toString renders the object as pretty-printed JSON
 * through fastjson.
 */
package com.lorderel.profyteacher.entity;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public abstract class Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return JSON.toJSONString(this, true);
	}

}
