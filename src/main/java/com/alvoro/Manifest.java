/*
 * Holds the custom permission string constant under the nested permission class.
 */
package com.alvoro;

public final class Manifest { 
  public static final class permission { 
    public static final String alvoro="getui.permission.GetuiService.com.alvoro";
  } 
}
