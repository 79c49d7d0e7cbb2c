/*
 * Contract shared by the converter classes. Its one untyped method means callers cast both input
 * and output themselves.
 */
package com.jallania.caster;

public interface ValueCaster {

    /**
     * 进行类型转换
     */
    Object to(Object value);
}
