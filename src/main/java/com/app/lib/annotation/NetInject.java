/*
 * Field annotation that carries the same request settings and defaults as Net: post method, map
 * parameters, no request or response encryption, and a String response model.
 */
package com.app.lib.annotation;

import com.app.lib.core.Constant;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so the values can be read by reflection from the annotated field.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NetInject {
	/**
	 * 请求方式
	 */
	 Constant.NetArg req() default Constant.NetArg.post;
	/**
	 * 请求参数格式
	 */

	 Constant.NetArg reqParam() default Constant.NetArg.map;
	/**
	 * 请求加密
	 */
	 Constant.NetArg reqEncrypt() default Constant.NetArg.normal;
	/**
	 * 请求结果加密
	 */
	 Constant.NetArg repEncrypt() default Constant.NetArg.normal;
	/**
	 * 对应请求的Bean
	 */
	 Class<? extends Object> repModel() default String.class;

}
