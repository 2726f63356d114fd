package com.daldavel.wrapper.module;

/**
 * A notice shown by the activity; none is made unless an activity sets one.
 */
public class Notice {
}
