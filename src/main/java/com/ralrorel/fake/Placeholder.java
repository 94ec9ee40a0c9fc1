/*
 * Package-private empty class with no fields, methods or constructor.
 */
package com.ralrorel.fake;

class Placeholder { }
