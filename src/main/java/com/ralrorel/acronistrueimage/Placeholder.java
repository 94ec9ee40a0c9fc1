/*
 * Empty package-private class with no members or behavior.
 */
package com.ralrorel.acronistrueimage;

class Placeholder {}
