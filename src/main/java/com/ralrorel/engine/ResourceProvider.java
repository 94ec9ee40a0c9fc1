/*
 * Empty marker interface; it declares no methods for implementers to supply.
 */
package com.ralrorel.engine;

public interface ResourceProvider {
}
