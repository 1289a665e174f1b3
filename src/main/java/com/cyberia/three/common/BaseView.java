/*
 * Empty parent type for each contract's View interface.
 */
package com.cyberia.three.common;

public interface BaseView {
}
