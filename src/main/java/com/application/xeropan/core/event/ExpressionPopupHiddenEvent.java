/*
 * Data-free Event; subscribers tell it apart by its type.
 */
package com.application.xeropan.core.event;

public class ExpressionPopupHiddenEvent extends Event {
}
