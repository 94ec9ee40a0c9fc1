package com.ralrorel.engine.calendar;

/**
 * Declares no fields or methods and carries no state.
 */
class Event$1 {
}
