/*
 * Serializable holder of two public strings, param and param_value.
 */
package com.alvoro.model;

import java.io.Serializable;

public class Param implements Serializable {

	public String param;
	public String param_value;
}
