/*
 * Empty marker class; its type is the only information it carries.
 */
package com.minonix.iportal.event;

public class RefreshIndexComponentEvent {
}
