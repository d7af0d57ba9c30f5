/*
 * Declares a final, empty public class with no members or behavior.
 */
package com.zalvonex.collection;

public final class CollectionUtils {
}
