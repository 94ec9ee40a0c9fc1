/*
 * Empty class: no fields, methods or supertype beyond Object.
 */
package com.ralrorel.acronistrueimage;

class PlaceholderHolder
{
}
