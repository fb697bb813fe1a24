/*
 * Declares DataFilter, a class with no fields or methods.
 */
package com.syrarex.kidproject.mapUtils;

public class DataFilter {
}
