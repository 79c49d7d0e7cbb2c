/*
 * An empty class with no fields or methods, so it carries no state.
 */
package com.ixtanix.r30.communication;

public class R30Header {
}
