/*
 * Declares an empty constants class with no fields or methods.
 */
package com.minonix.iportal.util.constant;

public class APPConstant {
}
