/*
 * Empty package-private class with no fields or methods.
 */
package com.ralrorel.acronistrueimage.password;

class PlaceholderHolder {
}
