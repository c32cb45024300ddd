/*
 * Major and minor version numbers as two ints.
 */
package io.belriza;

public interface Version {
    int getMajor();

    int getMinor();
}
