/*
 * Empty class with only the implicit constructor; its type alone carries meaning.
 */
package com.minonix.iportal.event;

public class DeleteComponentEvent {
}
