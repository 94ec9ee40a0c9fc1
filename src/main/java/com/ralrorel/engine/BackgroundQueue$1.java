package com.ralrorel.engine;

/**
 * An empty class with no fields or methods.
 */
class BackgroundQueue$1 {
}
