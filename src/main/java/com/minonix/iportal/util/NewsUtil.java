/*
 * Empty utility class with no fields or methods.
 */
package com.minonix.iportal.util;

public class NewsUtil {
}
